/*
 * Binds a phone number to the account: the user requests a verification code, waits out a resend
 * countdown, then submits phone and code through ProtocolManager. A Handler holding the activity
 * weakly drives the countdown by calling updateResendCodeBtn once a second, and each call
 * schedules the next one. Results come back as broadcasts: a successful bind asks for a user-info
 * sync, and the activity finishes either when that sync cannot be sent or when its result
 * broadcast arrives.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;
import com.rensania.client.network.ProtocolManager;

import java.lang.ref.WeakReference;

public class LoginBindActivity extends Activity 
implements View.OnClickListener, TextWatcher{
	/**
	 * Countdown start in seconds; at one tick per second the code button stays disabled for about
	 * 90 seconds.
	 */
	private static final long MAX_TIME_VALUE_RESEND = 90L;
	/**
	 * Seconds left before a new code may be requested; zero or below means the button is enabled.
	 */
	private long timestampForResendCode = 0L;
	private EditText inputPhoneNumber;
	private EditText inputCheckNumber;
	private Button bindBtn;
	private LoginResendHandler resendHandler;
	private LoginBindReciever reciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resendHandler = new LoginResendHandler(this);
		setContentView(R.layout.activity_loginbind);
		inputPhoneNumber = (EditText) findViewById(R.id.input_phonenum);
		// Both fields share this activity as watcher, so a change to either one re-runs
		// afterTextChanged.
		inputPhoneNumber.addTextChangedListener(this);
		inputCheckNumber = (EditText) findViewById(R.id.input_checknum);	
		inputCheckNumber.addTextChangedListener(this);
		Button getCheckNum = (Button) findViewById(R.id.btn_get_checknum);
		getCheckNum.setOnClickListener(this);
		bindBtn = (Button) findViewById(R.id.btn_bindphone);
		bindBtn.setOnClickListener(this);
		TextView	eula=(TextView)findViewById(R.id.view_login_eula);
		eula.setOnClickListener(this);
		reciever = new LoginBindReciever();
		IntentFilter filter = new IntentFilter(Constants.Action.ACTION_BIND_PHONE_RESULT);
		filter.addAction(Constants.Action.ACTION_USER_INFO_RESULT);
		// Registered with the app's BROADCAST permission, so only senders holding it reach this
		// receiver; onDestroy unregisters it.
		registerReceiver(reciever, filter, Manifest.permission.BROADCAST, null);
		
	}
	
	@Override
	protected void onResume() {
		// Clears the code each time the screen comes back, so the user must enter it again after
		// returning.
		inputCheckNumber.setText(null);
		super.onResume();
	}
	
	/**
	 * One countdown tick shows the remaining seconds, decrements them and posts message 0 for the
	 * next tick a second later. Starting from 90 the button shows 90 down to 1, and the call that
	 * finds 0 restores the label and re-enables the button, which ends the chain because nothing
	 * more is posted.
	 */
	protected void updateResendCodeBtn() {
		Button btn = (Button) findViewById(R.id.btn_get_checknum);
		if(timestampForResendCode <= 0L) {
			btn.setText(R.string.login_get_checknum);
			btn.setEnabled(true);
		}else {
			try {
				btn.setText(getString(R.string.alert_resend_ckcode, String.valueOf(timestampForResendCode)));
				btn.setEnabled(false);
				timestampForResendCode--;
				resendHandler.sendEmptyMessageDelayed(0, 1000L);
			}catch(Exception e) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(resendHandler != null) {
			try {
				// Dropping pending message 0 stops the countdown so no tick runs after
				// destruction.
				resendHandler.removeMessages(0);
				resendHandler = null;
			}catch(Exception e) {
			}
		}
		if(reciever != null) {
			unregisterReceiver(reciever);
			reciever = null;
		}
		inputPhoneNumber = null;
		inputCheckNumber = null;
		bindBtn = null;
		super.onDestroy();
	}
	protected void showEula(){
		Intent intent = new Intent(this,EluaListActivity.class);
		startActivity(intent);
		
	}
	@Override
	public void onClick(View view) {
		InputMethodManager im = ((InputMethodManager) 	getSystemService(Context.INPUT_METHOD_SERVICE));  
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		if(view.getId() == R.id.btn_get_checknum) {
			String phone = inputPhoneNumber.getText().toString();
			if(phone != null) phone = phone.trim();
			if(TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.err_msg_pls_input_phone, Toast.LENGTH_SHORT).show();
				return;
			}
			// The countdown starts only when the request is sent; on false the button stays
			// enabled and no message is shown.
			if(ProtocolManager.GetInstance().SendRequestSendVerificationCode(phone)) {
				this.timestampForResendCode = MAX_TIME_VALUE_RESEND;
				updateResendCodeBtn();
				return;
			}
		}else if(view.getId() == R.id.view_login_eula) {
			showEula();
		}else if(view.getId() == R.id.btn_bindphone){
			String phone = inputPhoneNumber.getText().toString();
			if(phone != null) phone = phone.trim();
			String checknum = inputCheckNumber.getText().toString();
			if(checknum != null) checknum = checknum.trim();
			
			if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(checknum)) {
				Toast.makeText(this, R.string.err_msg_pls_input_phone_check, Toast.LENGTH_SHORT).show();
			}else {
				// The outcome arrives as ACTION_BIND_PHONE_RESULT in LoginBindReciever.
				ProtocolManager.GetInstance().SendBindPhonePkg(phone, checknum);
			}
			return;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
	
		if(inputCheckNumber == null || inputPhoneNumber == null)return;
		String loginName = inputPhoneNumber.getText().toString();
		String checkNumber = inputCheckNumber.getText().toString();
		// Only restyles the bind button; it stays clickable either way, and onClick does its own
		// empty check. For example an 11-character phone and a 6-character code give the orange
		// style.
		if (loginName != null && loginName.length() >= 10
				&& checkNumber != null && checkNumber.length() >= 6) {
			bindBtn.setBackgroundResource(R.drawable.orgbtn_selector);
			bindBtn.setTextColor(Color.WHITE);
		} else {
			int	c=getResources().getColor(R.color.text_color);
			bindBtn.setBackgroundResource(R.drawable.commbtn_selector);
			bindBtn.setTextColor(c);
		}
	
	}
	
	/**
	 * Static with a weak reference, so pending countdown messages do not keep a closed activity
	 * alive. Once the activity is gone or finishing, the reference is dropped and later messages
	 * do nothing, which ends the countdown.
	 */
	private static class LoginResendHandler extends Handler {
		private WeakReference<LoginBindActivity> acReference;
		public LoginResendHandler(LoginBindActivity activity) {
			acReference = new WeakReference<LoginBindActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if(acReference != null) {
				LoginBindActivity activity = acReference.get();
				if(activity == null || activity.isFinishing()) {
					acReference.clear();
					acReference = null;
				}else {
					activity.updateResendCodeBtn();
				}
			}
		}
	}

	private class LoginBindReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			if(Constants.Action.ACTION_BIND_PHONE_RESULT.equals(intent.getAction())) {
				boolean success = intent.getBooleanExtra(Constants.Extras.EXTRA_SUCCESS, false);
				if(success) {
					// Registers the user id as the push alias before marking registration done and
					// asking for a sync.
					JPushInterface.setAliasAndTags(getApplicationContext(), Account.getInstance().getUserId(), null, null );
					
					Account.getInstance().saveNotFirstReg();
					// If the sync request cannot be sent, the bind is reported and the screen
					// closes now; otherwise closing waits for ACTION_USER_INFO_RESULT.
					if(!ProtocolManager.GetInstance().SendSyncUserInfos()) {
						Toast.makeText(LoginBindActivity.this, R.string.alert_bind_ok, Toast.LENGTH_SHORT).show();
						finish();
					}
				}else {
					Toast.makeText(LoginBindActivity.this, R.string.err_msg_bind_failed, Toast.LENGTH_LONG).show();
				}
			}else if(Constants.Action.ACTION_USER_INFO_RESULT.equals(intent.getAction())) {
				// Ends the flow started by a successful bind, whatever the sync result holds.
				finish();
			}
		}
	}
}
