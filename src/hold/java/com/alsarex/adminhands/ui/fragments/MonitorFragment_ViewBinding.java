/*
 * Binds the fragment's button and header views and makes the button toggle monitoring. Stopping
 * sets running to false, disconnects and cancels the current task with interruption; starting sets
 * running to true and launches a new task.
 */
package com.alsarex.adminhands.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.alsarex.adminhands.R;

import d.b.b_2;
import d.b.c_2;

import me.syvavik.common.widgets.HeaderBar;

public class MonitorFragment_ViewBinding implements Unbinder {

  public MonitorFragment_ViewBinding(final MonitorFragment target, View source) {

    View view;
    view = c_2.a(source, R.id.button_stop_start, "field \'mButtonRefresh\' and method \'onOkClick\'");
    target.mButtonRefresh = c_2.a(view, R.id.button_stop_start, "field \'mButtonRefresh\'", Button.class);
    view.setOnClickListener(new b_2() {
          @Override
          public void a(View view) {
            // The button is looked up again through the activity rather than taken from the bound
            // field.
            Button mButtonRefresh = target.getActivity().findViewById(R.id.button_stop_start);
            if (target.running) {
              mButtonRefresh.setText(R.string.monitor_button_start);
              target.running = false;
              // Cancellation happens only while a connection exists; with no connection, only the
              // label and the flag change.
              if (target.sshConnection != null) {
                target.sshConnection.disconnect();
                target.sshConnection = null;
                target.monitorTask.cancel(true);
              }
            } else {
              mButtonRefresh.setText(R.string.monitor_button_stop);
              target.running = true;
              target.startMonitoring();
            }
          }
        });
    target.mHeaderBar = c_2.b(source, R.id.header, "field \'mHeaderBar\'", HeaderBar.class);
  }

  @Override
  public void unbind() {
  }

}
