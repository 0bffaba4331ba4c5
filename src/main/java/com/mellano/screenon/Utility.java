/*
 * Posts and removes the ongoing notification that marks the keep-screen-on state as active. Both
 * methods address it by the same fixed id, so dismiss_notification cancels what show_notification
 * posted.
 */
package com.mellano.screenon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Utility {

	/**
	 * Shared by both methods; notifying again with this id replaces the existing notification
	 * rather than adding a second one.
	 */
	private static final int NOTIFICATION_ID = 24654;
	
	public static void dismiss_notification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
	
	public static void show_notification(Context context) {
		
		int icon = R.drawable.bulbon;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = context.getString(R.string.screen_on);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = context.getString(R.string.screen_on);
		CharSequence contentText = context.getString(R.string.click_here_to_de_activate);

		Intent notificationIntent = new Intent(context, ScreenOnHandler.class);
		// Tapping the notification opens ScreenOnHandler, the same toggle the widget button
		// launches.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// FLAG_NO_CLEAR keeps the notification through a clear-all, so it stays until
		// dismiss_notification cancels it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
