/*
 * Splash screen that starts OrderObserverService, asks the server to check the bound account, and
 * then waits for two broadcasts. A new-version broadcast shows the upgrade dialog. An
 * account-check-done broadcast schedules the move to MainActivity after 800 ms, unless a mandatory
 * upgrade has been flagged. The dialog's buttons either open MainActivity or download the upgrade
 * and finish. The receiver registered in onCreate and any pending navigation are both removed in
 * onDestroy.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;
import com.rensania.client.network.ProtocolManager;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;

import vallaza.common.ui.img.ImageCache;
import vallaza.reference.dialog.VersionCheckDialog;

public class SplashActivity extends Activity implements VersionCheckDialog.OnUpgradeActionListener{

	private class SplashReciever extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				if(Constants.Action.ACTION_NEW_VERSION.equals(intent.getAction())) {
					showVersionCheckDialogByIntent(intent);
				} else if(Constants.Action.ACTION_CHECK_ACCOUNT_DONE.equals(intent.getAction()) && !mustUpgrade) {
					handler.postDelayed(runnableGotoMain, 800);
				}
			}
		}
		
	}
	
	/**
	 * Finishes the splash after launching MainActivity so that Back does not return to it.
	 */
	private class GotoMain implements Runnable {

		@Override
		public void run() {
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			
			finish();			
		}		
	}
	
	private SplashReciever receiver;
	private Handler handler;
	private VersionCheckDialog dialog;
	private GotoMain runnableGotoMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent(this,OrderObserverService.class));

		ViewGroup topGroup = (ViewGroup) View.inflate(this,
				R.layout.activity_splash, null);
		this.setContentView(topGroup);
		
		receiver = new SplashReciever();
		handler = new Handler();
		
		runnableGotoMain = new GotoMain();
		
		// The dialog reports its button presses back to this activity through upgrade() and
		// cancelUpgrade().
		dialog = new VersionCheckDialog(this,this, topGroup);
		View versionCheckView = View.inflate(this, R.layout.dialog_version_check, null);		
		dialog.setPositionY(0.282f);
		dialog.setDialogView(versionCheckView,
				R.id.upgrade_button, R.id.cancel_button, R.id.version_msg);
		
		ImageCache.setDiskCacheEnable(CommonConstants.PIC_DOWNLOAD_CACHE);
		
		IntentFilter filter = new IntentFilter(Constants.Action.ACTION_NEW_VERSION);
		filter.addAction(Constants.Action.ACTION_CHECK_ACCOUNT_DONE);
		// Only broadcasts from senders holding the app's Manifest.permission.BROADCAST permission
		// reach the receiver.
		registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null); 
	}

	protected void onStart() {
		Account account = Account.getInstance();
		// The account check is sent on every start; its reply presumably arrives as
		// ACTION_CHECK_ACCOUNT_DONE.
		ProtocolManager.GetInstance().SendCheckAccountPkg(account.getBindPhoneNumber(), account.getBindKey());

		super.onStart();
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		dialog.release();
		dialog = null;
		// Removing the pending GotoMain keeps MainActivity from being launched after the splash is
		// destroyed.
		handler.removeCallbacks(runnableGotoMain);
		runnableGotoMain = null;
		handler = null;
		
		super.onDestroy();
	}
	
	@Override
	public void cancelUpgrade() {
		Intent intent = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(intent);
		
		finish();		
	}

	@Override
	public void upgrade() {
		Utils.download(this, upgradeUrl);
		finish();
	}
	
	private String upgradeUrl;
	private boolean mustUpgrade;
	/**
	 * Reads the download URL, version (0 if absent) and mandatory flag from the broadcast. It
	 * prefixes the message according to mustUpgrade and passes that flag to the dialog. upgradeUrl
	 * is kept for upgrade().
	 */
	private void showVersionCheckDialogByIntent(Intent intent) {
		upgradeUrl = intent.getStringExtra(Constants.Extras.EXTRA_DOWNLOAD_URL);
		float newVersion = intent.getFloatExtra(
				Constants.Extras.EXTRA_VERSION, 0);
		mustUpgrade = intent.getBooleanExtra(
				Constants.Extras.EXTRA_MUST_UPGRADE, false);
		
		String msg = "\n\n" + getString(R.string.alert_latest_version)
		+ " V" + Utils.formatVersion(newVersion);
		
		String upgradeBtnName = getString(R.string.update);
		String cancelBtnName = getString(R.string.ignore);
		if (mustUpgrade) {
			msg = getString(R.string.alert_version_old_must_update)
					+ msg;
		} else {				
			msg = getString(R.string.alert_version_update_pre) + msg;
		}
		dialog.show(msg, upgradeBtnName, cancelBtnName,mustUpgrade);		
	}	
}
