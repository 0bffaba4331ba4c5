/*
 * Applies views sent for a provider to each of that provider's widget ids.
 */
package com.mellano.screenon;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the home screen's widget host, which Robolectric's AppWidgetManager leaves out:
 * updateAppWidget(ComponentName, RemoteViews) applies the views to every widget id of that
 * provider, as a launcher does on a phone.
 */
@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
