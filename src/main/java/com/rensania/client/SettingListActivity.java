/*
 * Shows a four-row settings list whose rows open the legal terms, pricing and about screens, or
 * ask for confirmation before unbinding the phone. The adapter's row labels and the position
 * checks in onItemClick must stay aligned by index 0 to 3. Confirming the alert runs onClick,
 * which unbinds the account, clears the push alias and returns to MainActivity.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;
import com.rensania.client.view.CommonAlert;
import com.rensania.client.view.TextItemView;

public class SettingListActivity extends Activity implements AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener {
	
	private ListView listView;
	private SettingAdapter adapter;
	private CommonAlert commonAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		commonAlert = new CommonAlert(this);
		// The alert reports its button presses to this activity's onClick, which is where
		// unbinding actually happens.
		commonAlert.setOnClickListener(this);
		adapter = new SettingAdapter();
		listView = (ListView)findViewById(R.id.datas_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Positions match the adapter's labels: 0 legal terms, 1 pricing, 2 about, 3 unbind; any
		// other position does nothing.
		if(pos == 0){
			startActivity(new Intent(this, EluaListActivity.class));
		} else if(pos == 1) {
			startActivity(new Intent(this, CarStyleListActivity.class));
		} else if(pos == 2){
			startActivity(new Intent(this, AboutDuduActivity.class));
		} else if(pos == 3){
			commonAlert.show(getString(R.string.alert_unbind_confirm), 
					getString(R.string.btn_unbind), getString(R.string.cancel));
		}
	}
	
	private class SettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed, so adding a row needs a new label in getView and a new
			// branch in onItemClick.
			return 4;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View theview, ViewGroup arg2) {
			TextItemView view;
			// A recycled view already has its gravity set, so gravity is set only on newly created
			// rows.
			if(theview == null){
				view = new TextItemView(SettingListActivity.this);
				view.getName().setGravity(Gravity.CENTER|Gravity.LEFT);
			} else {
				view = (TextItemView)theview;
			}
			String info = null;
			if(pos == 0){
				info = "法律条款";
			} else if(pos == 1){
				info = "计价简介";
			} else if(pos == 2){
				info = "关于嘟嘟";
			} else {
				info = "解除手机绑定";
			}
			view.update(info, pos, pos, SettingListActivity.this, false);
			return view;
		}
		
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// Comparing the dialog instance ensures that only this alert's confirm button triggers
		// unbinding.
		if (dlg == commonAlert && which == DialogInterface.BUTTON_POSITIVE) {
			Account.getInstance().unbindAccount();
			// 解绑以后清除极光推送的别名等
			JPushInterface.setAliasAndTags(getApplicationContext(), "", null, null);
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// With CLEAR_TOP, activities above an existing MainActivity are closed, so the user
			// cannot go back into settings after unbinding.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

}
