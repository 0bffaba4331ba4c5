/*
 * Drives the ScreenON widget end to end under Robolectric: clicks on the widget views, or the
 * notification's pending intent, start ScreenOnHandler, and the tests then check the screen-off
 * timeout setting, the "screenon" preferences, the notification, the toasts and the image each
 * widget shows. Every test starts from a 60000 ms timeout and two inactive widgets. State passes
 * between steps only through the system setting and the preferences.
 */
package com.mellano.screenon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The widget's jobs, run through the widget host with two widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenAppWidgetManager.class)
public class ScreenONTest {
	private Application app;
	private HomeScreenAppWidgetManager host;
	private SharedPreferences prefs;
	private int[] ids;

	@Before
	public void addTwoWidgets() {
		app = RuntimeEnvironment.getApplication();
		// Seeds a known timeout so the tests can check that activation saves 60000 and
		// deactivation writes it back.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		// The cast holds only because @Config installs HomeScreenAppWidgetManager as the shadow of
		// AppWidgetManager.
		host = (HomeScreenAppWidgetManager) shadowOf(AppWidgetManager.getInstance(app));
		prefs = app.getSharedPreferences("screenon", Context.MODE_PRIVATE);
		ids = host.createWidgets(ScreenON.class, R.layout.main, 2);
	}

	@Test
	public void addingWidgetsStoresInactiveShowsTheStateAndRegistersTheProvider() {
		assertEquals("no", prefs.getString("active", null));
		assertWidgetsShow(R.drawable.off, ids);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
		assertEquals(ScreenON.class.getName(), receivers.get(0).activityInfo.name);
		assertEquals(R.xml.screenon_widget, receivers.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		assertEquals("ScreenON", app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
		assertEquals(R.drawable.icon, app.getApplicationInfo().icon);
		tap(ids[0]);
		// A widget added after activation must still show the bulb as on, so the provider must
		// draw from the stored state rather than from a default.
		int added = host.createWidgets(ScreenON.class, R.layout.main, 1)[0];
		assertWidgetsShow(R.drawable.on, ids[0], ids[1], added);
	}

	@Test
	public void tapWhileInactiveKeepsTheScreenOn() {
		// Only create() is run on the handler, so it must do its work and finish itself within
		// onCreate.
		assertTrue(tap(ids[0]).isFinishing());
		assertEquals(60000, prefs.getInt("screenTimeout", 0));
		assertEquals("yes", prefs.getString("active", null));
		// 86400000 ms is 24 × 60 × 60 × 1000, one day.
		assertEquals(86400000, screenTimeout());
		assertWidgetsShow(R.drawable.on, ids);
		Notification notification = notification();
		assertEquals(R.drawable.bulbon, notification.icon);
		assertEquals("Screen ON", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Click here to de-activate", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals(ScreenOnHandler.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Screen ON activated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnTheNotificationWhileActiveRestoresTheTimeout() throws Exception {
		tap(ids[0]);
		notification().contentIntent.send();
		assertTrue(startHandler().isFinishing());
		assertDeactivated(60000);
		assertWidgetsShow(R.drawable.off, ids);
		assertEquals("no", prefs.getString("active", null));
	}

	@Test
	public void removingAWidgetWhileActiveDeactivatesAndTheNextTapActivates() {
		tap(ids[0]);
		// Removing only one of the two widgets is enough to deactivate, even though another widget
		// remains.
		delete(ids[1]);
		assertDeactivated(60000);
		assertWidgetsShow(R.drawable.off, ids[0]);
		tap(ids[0]);
		assertEquals("yes", prefs.getString("active", null));
	}

	@Test
	public void removingAWidgetWhileInactiveChangesNothing() {
		delete(ids[1]);
		assertEquals(60000, screenTimeout());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("no", prefs.getString("active", null));
	}

	@Test
	public void deletionWithoutAValidIdIsDroppedAndOtherBroadcastsReachTheProvider() {
		tap(ids[0]);
		ScreenON provider = (ScreenON) host.getAppWidgetProviderFor(ids[0]);
		// An id equal to INVALID_APPWIDGET_ID, and below an ids array without a single id, must
		// both be ignored: the toast count stays at the one activation toast.
		provider.onReceive(app, deletion().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		provider.onReceive(app, deletion().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { ids[1] }));
		assertEquals("yes", prefs.getString("active", null));
		assertEquals(86400000, screenTimeout());
		assertEquals(1, ShadowToast.shownToastCount());
		// Changing the preference directly and then sending a plain update shows that an update
		// redraws from "active" alone.
		prefs.edit().putString("active", "no").commit();
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		assertWidgetsShow(R.drawable.off, ids);
	}

	@Test
	public void unreadableTimeoutStoresNothingYetAppliesADayAndUnsavedTimeoutRestores3000() {
		// With the setting unreadable, no timeout is saved and "active" stays "no", yet the
		// day-long timeout is still written.
		Settings.System.putString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, null);
		tap(ids[0]);
		assertFalse(prefs.contains("screenTimeout"));
		assertEquals("no", prefs.getString("active", null));
		assertEquals(86400000, screenTimeout());
		// Forcing "yes" with nothing saved makes the next tap deactivate and write 3000 as the
		// fallback.
		prefs.edit().putString("active", "yes").commit();
		tap(ids[0]);
		assertDeactivated(3000);
	}

	private ScreenOnHandler tap(int id) {
		host.getViewFor(id).performClick();
		return startHandler();
	}

	private ScreenOnHandler startHandler() {
		// getNextStartedActivity takes the start off the queue, so each click or notification send
		// must be matched by exactly one call here.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenOnHandler.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ScreenOnHandler.class, started).create().get();
	}

	private Intent deletion() {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
	}

	private void delete(int id) {
		host.getAppWidgetProviderFor(id).onReceive(app, deletion().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	private void assertDeactivated(int restoredTimeout) {
		assertEquals(restoredTimeout, screenTimeout());
		assertNull(notification());
		assertEquals("Screen ON de-activated.", ShadowToast.getTextOfLatestToast());
	}

	private void assertWidgetsShow(int drawable, int... widgetIds) {
		for (int id : widgetIds) {
			ImageView image = (ImageView) host.getViewFor(id);
			// Compares the resource id the drawable was created from, so the on and off images are
			// told apart by id.
			assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	private int screenTimeout() {
		// A default of -1 keeps a missing setting from matching any expected timeout.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks the notification up by the id the app posts it under; a null result means it was
		// cancelled.
		return shadowOf(nm).getNotification(24654);
	}
}
