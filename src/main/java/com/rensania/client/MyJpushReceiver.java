/*
 * Handles push broadcasts: a custom message flags the account as having a new coupon, saves that
 * flag and notifies MainActivity when it is in front, while an opened notification relaunches the
 * app at SplashActivity with the push extras.
 */
package com.rensania.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;

public class MyJpushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			//赋值优惠券状态
			Account account = Account.getInstance();
			// When no Account instance exists yet, one is initialized from the receiver's context.
			if(account == null) {
				Account.init(context);
				account = Account.getInstance();
			}
			if(account != null) {
				account.setNewCouponRecieved(true);
				account.persist();
			}
			
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClassName("com.rensania.client", "com.rensania.client.SplashActivity");
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is required because a receiver context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(bundle);
			context.startActivity(i);
		}
	}

	// Tells the foreground main screen that a custom message arrived
	private void processCustomMessage(Context context, Bundle bundle) {
		// Sent only while the main screen is in front; otherwise the saved flag is the only record
		// of the message.
		if (MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION_JPUSH);
			context.sendBroadcast(msgIntent);
		}
	}
}
