/*
 * Home-screen widget provider that draws a toggle button whose image follows the "active" flag
 * kept in the "screenon" preferences. Taps go to ScreenOnHandler, which flips the flag and the
 * system screen-off timeout, while this provider only draws the button, resets the flag when the
 * first instance is placed, and, if an instance is removed while active, restores the saved
 * timeout and clears the notification through Utility. Deletion broadcasts are caught in onReceive
 * and passed to onDeleted one id at a time.
 */
package com.mellano.screenon;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
public class ScreenON extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each update redraws all instances in the stored state ("on" while active, else "off") and
		// makes a tap launch ScreenOnHandler, which does the toggling. The appWidgetIds passed in are
		// not used.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
		ComponentName thisWidget = new ComponentName(context, ScreenON.class);
		Intent intent = new Intent(context, ScreenOnHandler.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.screenonB, pendingIntent);
		SharedPreferences settings = context.getSharedPreferences("screenon", Context.MODE_PRIVATE);
		// The flag is stored as a string: any case of "yes" counts as active, and a missing key
		// reads as "no", so the off image shows until something writes "yes".
		views.setImageViewResource(R.id.screenonB, settings.getString("active", "no").equalsIgnoreCase("yes") ? R.drawable.on : R.drawable.off);
		views.setBoolean(R.id.screenonB, "setAdjustViewBounds", true);
		// Updating by ComponentName applies the same views to every instance of this provider at
		// once.
		appWidgetManager.updateAppWidget(thisWidget, views);
	}
	
	@Override
    public void onEnabled(Context context) {
        // first widget: sets stuff up
		SharedPreferences settings = context.getSharedPreferences("screenon", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// Resets the flag so the first instance starts in the off state, whatever value was left
    	// in the preferences before.
    	editor.putString("active", "no");
    	editor.commit();
    	
        super.onEnabled(context);
    }
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences settings = context.getSharedPreferences("screenon", Context.MODE_PRIVATE);
		// Nothing happens unless the feature is active; then removing any single instance, not
		// only the last, switches it off for all of them.
		if(settings.getString("active", "no").equalsIgnoreCase("yes")) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main); 		
			ComponentName thisWidget = new ComponentName(context, ScreenON.class);
			views.setImageViewResource(R.id.screenonB, R.drawable.off);
			views.setBoolean(R.id.screenonB, "setAdjustViewBounds", true);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, views);
			
			// handle screen timeout
			int screenTimeout = settings.getInt("screenTimeout", 3000);
			settings.edit().putString("active", "no").commit();
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
			
			// Removes the ongoing notification posted on activation; Utility uses the same fixed
			// id for posting and cancelling.
			Utility.dismiss_notification(context);
			Toast.makeText(context, R.string.screen_on_de_activated_, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // A missing id falls back to INVALID_APPWIDGET_ID, and such broadcasts are ignored
            // instead of reaching onDeleted.
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Because super.onReceive is skipped for this action, the parent does not dispatch
                // it too, so onDeleted runs once per broadcast.
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            // Let parent code handle everything else.
            super.onReceive(context, intent);
        }
    }
}
