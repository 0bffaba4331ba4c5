/*
 * Invisible, fullscreen activity that toggles the keep-screen-on state once each time it is
 * launched, from the widget button or the notification. It reads the "active" flag in the
 * "screenon" preferences: when active it restores the saved screen-off timeout, draws the off
 * image and removes the notification; otherwise it saves the current timeout, sets a 24-hour one,
 * draws the on image and posts the notification. The activity finishes within onCreate after that
 * single toggle.
 */
package com.mellano.screenon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

public class ScreenOnHandler extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hidden and finished in the same onCreate, so the user sees only the toast and the
		// changed widget image.
		setVisible(false);		
		handle_screenON();
		finish();
		onDestroy();
	}
	
	@SuppressLint("WorldWriteableFiles")
	private void handle_screenON() {

		SharedPreferences settings = getSharedPreferences("screenon", Context.MODE_PRIVATE);
		// Same test as in ScreenON: any case of "yes" means active, and a missing key means "no".
		if(settings.getString("active", "no").equalsIgnoreCase("yes")) {
			
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.main); 		
			ComponentName thisWidget = new ComponentName(this, ScreenON.class);
			views.setImageViewResource(R.id.screenonB, R.drawable.off);
			views.setBoolean(R.id.screenonB, "setAdjustViewBounds", true);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, views);
			
			// handle screen timeout
			int screenTimeout = settings.getInt("screenTimeout", 3000);
			Editor editor = settings.edit();
			editor.putString("active", "no");
			editor.commit();
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
			
			Utility.dismiss_notification(this);
			Toast.makeText(this, getString(R.string.screen_on_de_activated_), Toast.LENGTH_SHORT).show();
		} else {
			
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.main); 		
			ComponentName thisWidget = new ComponentName(this, ScreenON.class);
			views.setImageViewResource(R.id.screenonB, R.drawable.on);
			views.setBoolean(R.id.screenonB, "setAdjustViewBounds", true);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, views);
			
			// handle screen timeout        	
			try {
				// The current timeout must be saved before the 24-hour value below overwrites it,
				// or deactivation would have nothing to restore. If the read throws, the trace is
				// printed and neither key is written, so the flag stays "no" while the 24-hour
				// timeout and the notification are still applied.
				int screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				Editor editor = settings.edit();
				editor.putInt("screenTimeout", screenTimeout);
				editor.putString("active", "yes");
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 24 hours
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 86400000);
			// Posts the ongoing notification; tapping it launches this activity again, which takes
			// the deactivate branch once the flag reads "yes".
			Utility.show_notification(this);
			Toast.makeText(this, R.string.screen_on_activated_, Toast.LENGTH_SHORT).show();
		}
	}
}
