/*
 * On a JPush notification-opened broadcast, starts NotificationNewsDetailActivity with the
 * broadcast's extras copied over. Every other action is ignored.
 */
package com.ralridor.tax_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送：用户打开通知后，在NotificationNewsDetailActivity中显示推送的新闻
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent newsIntent = new Intent(context, NotificationNewsDetailActivity.class);
			newsIntent.putExtras(intent.getExtras());
			// This flag is needed because a receiver's context is not an Activity.
			newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newsIntent);
		}
	}
}
