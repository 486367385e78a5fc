package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.rensania.client.network.ProtocolManager;

/**
 * Account hub of a bound user: rows to my coupons, order history, invoices and settings.
 */
public class UserInfoListActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_list);
		findViewById(R.id.user_coupons).setOnClickListener(this);
		findViewById(R.id.user_order_history).setOnClickListener(this);
		findViewById(R.id.user_bill).setOnClickListener(this);
		findViewById(R.id.user_unbind).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MyCouponActivity and OrderHistoryActivity show what DeviceCommon holds, so both are
		// fetched again here; the invoice list sends its own request.
		ProtocolManager.GetInstance().SendSyncUserInfosForHistory();
		ProtocolManager.GetInstance().SendSyncUserInfosForCoupon();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_coupons) {
			// Without MyCouponActivity.EXTRA_OPT it lists the coupons instead of picking one.
			startActivity(new Intent(this, MyCouponActivity.class));
		} else if (v.getId() == R.id.user_order_history) {
			startActivity(new Intent(this, OrderHistoryActivity.class));
		} else if (v.getId() == R.id.user_bill) {
			startActivity(new Intent(this, BillChooseListActivity.class));
		} else if (v.getId() == R.id.user_unbind) {
			startActivity(new Intent(this, SettingListActivity.class));
		}
	}

	/**
	 * The picture at url, or null when it cannot be fetched or decoded.
	 */
	public static Bitmap getImage(String url) {
		byte[] data = WeiXinUtil.httpGet(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
