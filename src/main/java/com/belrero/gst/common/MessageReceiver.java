/*
 * Receives the push library's callbacks. A pass-through text message with custom JSON becomes a
 * notification, chosen by its "type" field. Type 4 opens the message center. Type 1 goes straight
 * to a local broadcast while MainActivity is in the foreground, and otherwise becomes a
 * notification whose tap opens MainActivity with the JSON in the "message" extra. Other types, and
 * messages without custom content, produce nothing. The shown-notification callback sends a
 * broadcast, and the remaining callbacks do nothing.
 */
package com.belrero.gst.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.belrero.gst.MainActivity;
import com.belrero.gst.MessageCenterActivity;
import com.belrero.gst.R;
import com.belrero.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	private Intent intent = new Intent("");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		context.sendBroadcast(intent); // 发送广播
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	// 标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	// 标签删除
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	// 通知点击回调 actionType=1为该消息被清除，actionType=0为该消息被打开
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	// 注册
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (context == null || message == null) {
			return;
		}
		// A message without custom content is ignored, and JSON that fails to parse is only
		// printed and dropped.
		if (message.getCustomContent() != null) {
			try {
				JSONObject object = new JSONObject(message.getCustomContent());
				showNotification(context, object, message.getTitle(),
						message.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showNotification(Context context, JSONObject object,
			String title, String content) {
		if (title == null)
			title = "";
		if (content == null)
			content = "";

		// This object supplies only the icon, defaults and ticker to the builders below. Its flags
		// are not copied, and auto-cancel comes from setAutoCancel instead.
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = content;
		String type = JsonUtil.GetString(object, "type");

		// Types other than 4 and 1 fall through both branches, so nothing is shown for them.
		if (type.equalsIgnoreCase("4")) {
			Intent intent = new Intent(context, MessageCenterActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotification = new Notification.Builder(context).setSmallIcon(mNotification.icon)
					.setDefaults(mNotification.defaults).setAutoCancel(true).setTicker(content)
					.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both branches post with id 0, so each new notification replaces the previous one and
			// only the latest push stays visible.
			nm.notify(0, mNotification);

		} else if (type.equalsIgnoreCase("1")) {
			// The foreground flag is read when the message arrives. While it is true, no
			// notification is posted and the JSON is broadcast instead.
			if (MainActivity.isForeground) {
				processCustomMessage(context, object);
			} else {
				Intent intent = new Intent(context, MainActivity.class);
				// Uses the same "message" key as processCustomMessage, so the receiving side reads
				// the JSON text the same way on either path.
				intent.putExtra("message", object.toString());
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mNotification = new Notification.Builder(context).setSmallIcon(mNotification.icon)
						.setDefaults(mNotification.defaults).setAutoCancel(true).setTicker(content)
						.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();

				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(0, mNotification);
			}
		}
	}

	/**
	 * 智能广播透传消息返回处理
	 * 
	 * @param context
	 * @param obj
	 */
	private void processCustomMessage(Context context, JSONObject obj) {
		String message = obj.toString();
		if (!"".equals(message)) {
			// Listeners register for this action and read the JSON text from the "message" extra.
			Intent msgIntent = new Intent("com.belrero.push.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			context.sendBroadcast(msgIntent);
		}
	}
}
