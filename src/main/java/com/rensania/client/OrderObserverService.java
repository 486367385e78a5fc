/*
 * Polls the server for the current order's status from a background thread started with the
 * service. Every 6.5 seconds it calls SendQueryCurrentOrderSubject, but only when the account has
 * a bind key, phone number and undone order, and its form data is present and not cancelled or
 * done. Stopping the service interrupts the thread, which ends the loop.
 */
package com.rensania.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.network.ProtocolManager;
import com.rensania.common.CommonConstants;

public class OrderObserverService extends Service implements Runnable {
	private Thread serviceThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The null check keeps a second poller thread from starting.
		if ( serviceThread == null ) {
			serviceThread = new Thread(this);
			serviceThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyInner();
	}
	
	private void destroyInner() {
		if ( serviceThread != null ) {
			serviceThread.interrupt();
			serviceThread = null;
			System.gc();
		}
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(6500L);
			} catch (InterruptedException e) {
				break;
			}
			
			// An interrupt that arrives after the sleep still stops the loop before a query is
			// sent.
			if (Thread.currentThread().isInterrupted()) break;
			
			Account account = Account.getInstance();
			if ( account.getBindKey() == null || account.getLatestUndoneOrder() == null || account.getBindPhoneNumber() == null ) continue;
			
			ClientFormData status = account.getFormData();
			// 订单状态为 5、6、7 时不再查询
			if ( status == null || status.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED || status.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE ||
				status.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DONE) continue;
			
			ProtocolManager.GetInstance().SendQueryCurrentOrderSubject();
		} 
		
		destroyInner();
	}

}
