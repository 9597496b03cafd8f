/*
 * Serves the large widget's collection: when the system binds to it, the service returns a
 * LargeWidgetViewsFactory built from the application context and the incoming intent.
 */
package com.alsarex.adminhands.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.monitor.widget.LargeWidgetViewsFactory;

public class LargeWidgetRemoteService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// The application context outlives this service.
		return (new LargeWidgetViewsFactory(this.getApplicationContext(), intent));
	}

}
