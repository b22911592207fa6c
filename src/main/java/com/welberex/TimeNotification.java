/*
 * Posts a notification when its broadcast arrives, taking the title and text from the intent's
 * "title" and "message" extras. Tapping the notification opens the package's
 * TreasuresOfMontezumaActivity and dismisses the notification.
 */
package com.welberex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TimeNotification extends BroadcastReceiver {
	/**
	 * Because the id is fixed, each new broadcast replaces a notification that is still showing
	 * instead of adding a second one.
	 */
	private static final int NOTIFY_ID = 101;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NOTIFY", "Notify onReceive");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon)
								        .setAutoCancel(true)
										.setTicker(intent.getStringExtra("message"))
								        .setContentTitle(intent.getStringExtra("title"))
								        .setContentText(intent.getStringExtra("message"));
		Intent notificationIntent = new Intent();
		// The class name is built from the package name, so the activity must sit in the app's
		// root package.
		notificationIntent.setClassName(context, context.getPackageName() + ".TreasuresOfMontezumaActivity");
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(contentIntent);
		
		NotificationManager notificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

}
