/*
 * Collects mailing details for an invoice that covers the orders chosen on the previous screen,
 * then submits the request. onCreate fills the form from cached preferences, registers a receiver
 * for the bill result, and stores the number of comma-separated ids from the intent in Account.
 * The submit button checks the fields and opens a confirm dialog. The dialog's positive button
 * caches the recipient and sends the request through ProtocolManager. The receiver shows the
 * outcome, and on success it returns RESULT_OK and finishes; the list screen uses that result to
 * drop the billed orders.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.data.Account;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.CommonAlert;

public class BillActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	
	private EditText recvName, recvPhone, recvAddress, recvTitle;
	private TextView billAmountDesp;
	private View formPart;
	
	/**
	 * Comma-separated order ids from the intent extra, passed unchanged to SendNeedBill; null if
	 * the extra was absent.
	 */
	private String ids;
	
	private BillReciever billReciever;
	private CommonAlert commonAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_req_bill);
		
		billAmountDesp = (TextView) findViewById(R.id.desp2);
		formPart = findViewById(R.id.form_part);
		recvName = (EditText) formPart.findViewById(R.id.bill_recv_name_v);		
		recvPhone = (EditText) formPart.findViewById(R.id.bill_recv_phone_v);		
		recvAddress = (EditText) formPart.findViewById(R.id.bill_recv_addr_v);		
		recvTitle = (EditText) formPart.findViewById(R.id.bill_recv_title_v);		
		
		SharedPreferences pref = getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
		String value = pref.getString("recv.cache.name", null);
		if (!TextUtils.isEmpty(value)) {
			recvName.setText(value);;
		}
		
		value = pref.getString("recv.cache.phone", null);
		// The phone field uses the cached value first and otherwise the account's bound number, so
		// it is filled even when the cache is empty.
		if (TextUtils.isEmpty(value)) {
			value = Account.getInstance().getBindPhoneNumber();
		}
		recvPhone.setText(value);
		
		value = pref.getString("recv.cache.address", null);
		if (!TextUtils.isEmpty(value)) {
			recvAddress.setText(value);
		}
		
		
		// The invoice title always starts blank, and the positive-button handler does not cache
		// it.
		recvTitle.setText("");
		
		
		Button btn = (Button) findViewById(R.id.btn_submit);
		btn.setOnClickListener(this);
		
		commonAlert = new CommonAlert(this);
		commonAlert.setOnClickListener(this);
		
		billReciever = new BillReciever();
		IntentFilter filter = new IntentFilter(Constants.Action.ACTION_BILL_RESULT);
		// Only senders holding the app's BROADCAST permission can deliver the result; the receiver
		// is unregistered in onDestroy.
		registerReceiver(billReciever, filter, Manifest.permission.BROADCAST, null);
		
		Intent intent = getIntent();
		if (intent != null) {
			ids = intent.getStringExtra("extra.chosen.ids");
			int unbookingAmount = 0;
			// The count is the number of ids, e.g. "12,15,19" gives 3; without the extra the count
			// is 0.
			if (ids != null) {
				String[] idss = ids.split(",");
				unbookingAmount = idss.length;
			}
			Account.getInstance().setUnbookingAmount(unbookingAmount);
			String price = intent.getStringExtra("extra.chosen.money");
			String text = "您当前所选订单的合计金额是 " + price + " 元";
			billAmountDesp.setText(text);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (billReciever != null) {
			unregisterReceiver(billReciever);
			billReciever = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	private void refresh() {
		// The form is shown only for more than five orders; with exactly five it keeps the
		// layout's default visibility.
		if (Account.getInstance().getUnbookingAmount() > 5) {
			formPart.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			String name = recvName.getText().toString();
			String phone = recvPhone.getText().toString();
			String address = recvAddress.getText().toString();
			String title = recvTitle.getText().toString();
			// The title is checked first, so a blank title is the message shown even when the
			// other fields are also blank.
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
				Toast.makeText(this, "请输入接收人姓名和电话以及邮寄地址", Toast.LENGTH_SHORT).show();
			} else {
				String msg = "您确定要申请邮寄目前所有的发票吗？";
				commonAlert.show(msg, "申请", "算了");
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the confirm dialog's positive button submits; the fields are read again here rather
		// than carried over from the validation click.
		if (dialog == commonAlert) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				String name = recvName.getText().toString();
				String phone = recvPhone.getText().toString();
				String address = recvAddress.getText().toString();
				String title = recvTitle.getText().toString();
				
				SharedPreferences pref = getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("recv.cache.name", name);
				editor.putString("recv.cache.phone", phone);
				editor.putString("recv.cache.address", address);
				// commit writes synchronously, so the recipient cache is saved before the request
				// is sent.
				editor.commit();
				
				ProtocolManager.GetInstance().SendNeedBill(ids, name, phone, address, title);
			}
		}
	}
	
	private class BillReciever extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// RESULT_OK lets the list screen remove the billed orders; on failure this screen
			// stays open so the user can retry.
			if (intent != null && Constants.Action.ACTION_BILL_RESULT.equals(intent.getAction())) {
				boolean success = intent.getBooleanExtra(Constants.Extras.EXTRA_SUCCESS, false);
				if (success) {
					Toast.makeText(BillActivity.this, "已经成功申请邮寄发票", Toast.LENGTH_SHORT).show();
					BillActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(BillActivity.this, "申请邮寄发票失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
