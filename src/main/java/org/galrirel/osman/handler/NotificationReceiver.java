package org.galrirel.osman.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.galrirel.osman.R;
import org.galrirel.osman.reader.HTMLViewActivity;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives id 0, and that value is passed on to the viewer unchanged.
		int pageId= intent.getIntExtra("pageId", 0);
		String title=intent.getStringExtra("title");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon,
				context.getString(R.string.alarm),
				System.currentTimeMillis());

		// Hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent viewIntent = new Intent(context, HTMLViewActivity.class);
		viewIntent.putExtra("PAGEID", pageId);
		
		// Request code 0 reuses any existing matching PendingIntent; FLAG_UPDATE_CURRENT gives it
		// this page's id, since extras are not part of that match.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				 viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, context.getString(R.string.alarm),
				title, contentIntent);
		// A fixed notification id means each alarm replaces the previous notification rather than
		// adding a new one.
		notificationManager.notify(423422348, notification);

	}

}
