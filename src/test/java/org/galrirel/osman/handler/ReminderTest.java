/*
 * Checks the reminder flow from stored page rows to an alarm, then a notification, then the
 * viewer. Pages go in through the provider, and broadcasts run by idling the main looper. The
 * alarm and notification manager shadows show what was scheduled and what was posted.
 */
package org.galrirel.osman.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.galrirel.osman.R;
import org.galrirel.osman.Rows;
import org.galrirel.osman.reader.HTMLViewActivity;
import org.galrirel.osman.tools.Reader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Inserts a page in category 1 whose path is "/" + title + ".html" and returns its id; isNew 1
     * marks it unread.
     */
    private static int page(String title, int isNew, long alarmTime) {
        return Rows.insert(Reader.Pages.CONTENT_URI, "title", title, "path", "/" + title + ".html",
                "category_id", 1, "isNew", isNew, "alarmTime", alarmTime);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the assertions look at the
        // alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void earliestNewPageComesBackAsNotificationThatOpensIt() throws Exception {
        int late = page("late", 1, 2_000_000L);
        // This page has isNew 0, so its alarmTime of 0 must not be the one chosen.
        page("plain", 0, 0);
        broadcast(new Intent(app, BootReceiver.class));
        int early = page("early", 1, 1_000_000L);
        broadcast(new Intent(app, BootReceiver.class));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Three broadcasts with two new pages still leave one alarm, so each reschedule replaces
        // the last one, and the earlier alarmTime wins even though that page was inserted last.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1_000_000L, alarm.triggerAtTime);
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(early, extras.getIntExtra("pageId", 0));
        assertEquals("early", extras.getStringExtra("title"));

        // Sends the scheduled PendingIntent as the alarm manager would at triggerAtTime.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("early", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        HTMLViewActivity viewer = Robolectric.buildActivity(HTMLViewActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/early.html"));

        // Once the viewer has opened early it is no longer new, so the next boot schedules late.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(late, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("pageId", 0));
    }

    @Test
    public void noAlarmWithoutNewPages() {
        page("read", 0, 1_000_000L);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
