package org.galrirel.osman.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.galrirel.osman.tools.Reader;

/**
 * Schedules one alarm for the earliest page still flagged as new, ordered by alarmTime. Only one
 * alarm is ever pending, because each call reuses request code 0 and replaces the previous one,
 * extras included.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String sel = "isNew== 1";
		String orderBy = "alarmTime";
		Cursor cursor = context.getContentResolver().query(
				Reader.Pages.CONTENT_URI, Reader.Pages.projection, sel, null,
				orderBy);

		// A null or empty cursor schedules nothing, and the cursor is still closed below.
		if (cursor != null)
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				AlarmManager alarmMgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				Intent notifyIntent = new Intent(context, NotificationReceiver.class);
				// Columns 0, 1 and 5 are read by position, so they must stay in step with the
				// order of Reader.Pages.projection.
				notifyIntent.putExtra("pageId", cursor.getInt(0));
				notifyIntent.putExtra("title", cursor.getString(1));
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
						0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Schedule the earliest pending page alarm
				long wakeTime = cursor.getLong(5);
				alarmMgr.set(AlarmManager.RTC_WAKEUP, wakeTime, alarmIntent);
			}
		if (cursor != null) {
			cursor.close();
		}

	}

}
