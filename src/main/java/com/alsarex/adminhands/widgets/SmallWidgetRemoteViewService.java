package com.alsarex.adminhands.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.monitor.widget.MonitorWidgetFactory;

/**
 * Serves the small widget's list rows, as LargeWidgetRemoteService does for the large widget.
 */
public class SmallWidgetRemoteViewService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new MonitorWidgetFactory(this.getApplicationContext(), intent);
	}

}
