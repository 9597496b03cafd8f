/*
 * Shows log text, handed over in the activity intent's "text" extra, in a selectable text box, and
 * saves that text to a file the user picks. onCreateView registers a CreateFileObserver on the
 * fragment lifecycle. saveLogs later asks it for a file and writes the text either to a returned
 * filesystem path or to a returned content Uri, showing a saved or an error dialog either way. The
 * header's action and back buttons go to LogsActionsClickListener and BackPressClickListener.
 */
package app.ui.hosts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.callback.UriPathListener;
import app.util2.Helpers;
import app.util3.DialogHelper;

import com.alsarex.adminhands.App;
import com.alsarex.adminhands.ui.activities.result.CreateFileObserver;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Date;

import me.syvavik.common.logger.Logger;
import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class LogsFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The log text exactly as received from the intent. This field, not the EditText content, is
     * what saveLogs writes.
     */
    public String text;

    public View rootView;
    public EditText logText;
    public HeaderBar headerBar;
    /**
     * Stays null when there was no activity during onCreateView. StoragePermissionCallback checks
     * it before calling saveLogs.
     */
    public CreateFileObserver fileObserver = null;

    /**
     * Does nothing when the context has been collected. The file name takes the form
     * logs_<formatted date>.xml, built with App's date file format when the call is made.
     */
    public final void saveLogs(WeakReference<Context> contextRef) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        final String fileName = "logs_"
                + App.getDateFileFormat().format(new Date())
                + ".xml";
        fileObserver.createFile(context, fileName, new UriPathListener() {
            @Override
            public void onPathPicked(String path) {
                // Joins the picked directory and the name. For example, path /sdcard/Download
                // gives /sdcard/Download/logs_<date>.xml.
                String fullPath = Helpers.newBuilderTwo(path, "/")
                        .append(fileName).toString();
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(fullPath));
                    bw.write(text);
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.logs_action_saved), getString(R.string.ok));
                } catch (IOException e) {
                    Logger.warn("Error in saving: " + e);
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.logs_action_save_error), getString(R.string.ok));
                } finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        Logger.warn("Error in closing file: " + e);
                    }
                }
            }

            @Override
            public void onUriPicked(Uri uri) {
                // Checked again because the pick result arrives later, when the context may
                // already be gone.
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                BufferedWriter bw = null;
                try {
                    // Closing bw below also closes this stream, through the writer chain.
                    OutputStream out =  context.getContentResolver().openOutputStream(uri);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
                    bw = new BufferedWriter(outputStreamWriter);
                    bw.write(text);
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.logs_action_saved), getString(R.string.ok));
                } catch (IOException e) {
                    Logger.warn("Error in saving: " + e);
                    DialogHelper.showMessageDialog(getContext(), getString(R.string.logs_action_save_error), getString(R.string.ok));
                } finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        Logger.warn("Error in closing file: " + e);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_logs, container, false);
        logText = rootView.findViewById(R.id.log);
        headerBar = rootView.findViewById(R.id.header);

        Intent intent = getActivity().getIntent();
        text = intent.getStringExtra("text");
        headerBar.setActionButton(R.drawable.ic_actions_more, new LogsActionsClickListener(this));
        headerBar.setOnBackClickListener(new BackPressClickListener(this));
        logText.setText(text);
        logText.setTextIsSelectable(true);
        ComponentActivity activity = getActivity();
        if (activity != null) {
            // Registers for the file-creation result with the activity's result registry. It is
            // tied to this fragment's lifecycle so the observer follows the fragment's states.
            final CreateFileObserver tmpFileObserver = new CreateFileObserver(activity.getActivityResultRegistry(), activity);
            getLifecycle().addObserver(tmpFileObserver);
            fileObserver = tmpFileObserver;
        }
        return rootView;
    }
}
