/*
 * Writes a message into the device SMS inbox with the platform title as sender, marked read,
 * holding the trial account name and password. It then posts a status-bar notification with the
 * same text, sound, a green blinking light and vibration, which opens the messaging app's
 * conversation list when tapped.
 */
package com.ralroto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

/**
 * 将短信插入本地短信库， 并给用户发送Notification提醒
 */
public class InsertLocalSms {

	private static String TITLE = "示例娱乐平台";

	public static void InsertSMS(Context context, String uname, String pwd) {
		int MESSAGE_TYPE_INBOX = 1;
		ContentValues values = new ContentValues();
		values.put("address", TITLE);
		values.put("date", System.currentTimeMillis());
		values.put("read", 1);
		values.put("status", -1);
		// 1 is the inbox message type in the SMS provider's table.
		values.put("type", MESSAGE_TYPE_INBOX);

		String body_data = "您本次登录的试玩账号是：" + uname + "   密码是:" + pwd
				+ "  如果您想拥有个性账号，请您自己注册游戏账号!";

		values.put("body", body_data);

		context.getContentResolver().insert(Uri.parse("content://sms/inbox"),
				values);

		notification(context, body_data);
	}

	private static void notification(Context context, String body) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.defaults = Notification.DEFAULT_SOUND;
		n.ledARGB = Color.GREEN;// 灯亮颜色
		n.ledOnMS = 300;
		n.ledOffMS = 1000;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		n.vibrate = new long[] { 0, 100, 200, 300 };

		n.icon = android.R.drawable.ic_menu_send;
		n.tickerText = TITLE + ":" + body;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent i = new Intent();
		i.setComponent(new ComponentName("com.android.mms",
				"com.android.mms.ui.ConversationList"));
		i.setAction(Intent.ACTION_VIEW);
		// FLAG_ONE_SHOT lets the pending intent be used only once.
		PendingIntent p = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_ONE_SHOT);
		n.setLatestEventInfo(context, TITLE, body, p);

		// Id 0 is fixed, so each new message replaces the previous notification.
		nm.notify(0, n);
	}

}
