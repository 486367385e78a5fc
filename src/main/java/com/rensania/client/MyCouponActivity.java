/*
 * Shows the user's saved coupons, either as a plain list or, when started with EXTRA_OPT true, as
 * a picker for the current order. In picker mode refreshData keeps only coupons that match the
 * form's car category, the order price floor and the usable time window, and the adapter puts a
 * "don't use coupon" row at position 0 ahead of them. Picking a row stores the chosen coupon id,
 * or 0 for that first row, in the account's form data and returns RESULT_OK. The static
 * isCouponStillValid repeats the price and time checks for a single coupon id.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.view.CouponItemView;
import com.rensania.client.view.TextItemView;
import com.rensania.common.CommonConstants;
import com.rensania.common.data.Coupon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCouponActivity extends Activity 
implements AdapterView.OnItemClickListener {
	public static final String EXTRA_OPT = "extra.opt";
	public static final String EXTRA_PRICE = "extra.price";
	private List<Coupon> datas;
	private CouponAdapter adapter;	
	private ListView listView;
	/**
	 * Order price for the minimum check; set only in picker mode, so it stays 0 in the plain list.
	 */
	private float price;
	private boolean chooseCoupon;
	private int carStyle; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		Intent intent = getIntent();
		if(intent != null) {
			chooseCoupon = intent.getBooleanExtra(EXTRA_OPT, false);
			if(chooseCoupon) {
				price = intent.getFloatExtra(EXTRA_PRICE, 0.0f);
				carStyle = Account.getInstance().getFormData().getCarCatagory();
			}
			refreshData();
		}
		adapter = new CouponAdapter();
		listView = (ListView) findViewById(R.id.datas_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Returns true only if the id is among the saved coupons and both the price and time checks
	 * pass. Time is encoded as hour*100+minute, so 14:05 gives 1405, and it is tested inclusively
	 * against canUseStart and canUseEnd; the shunfeng flag only chooses which form supplies the
	 * order time.
	 */
	public static boolean isCouponStillValid(int id , float price, boolean shunfeng) {
		boolean valid = false;
		List<Coupon> savedCoupon = DeviceCommon.GetInstance().getCoupons();
		if(savedCoupon == null || savedCoupon.isEmpty()) return valid;
		Coupon c = null;
		for(Coupon item : savedCoupon) {
			if(item.coupon_id == id) {
				c = item;
				break;
			}
		}
		
		if(c == null) return valid;
		int formOrderTime = 0;
		if(shunfeng) {
			ShunFengFormData form = DeviceCommon.getInstance().getShunfengFormData_tmp();
			if(form.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {//立即用车
				Date date = new Date();
				formOrderTime = date.getHours() * 100 + date.getMinutes();
			}else {
				formOrderTime = form.getTimeHour() * 100 + form.getTimeMinute();
			}
			// A positive couponMaxMoneyInt acts as a minimum order price: with 50, a price of 40
			// rejects the coupon, while 0 means no minimum.
			if(c.couponMaxMoneyInt > 0 && price < c.couponMaxMoneyInt) {
				return valid;
			}
			
			if(formOrderTime < c.canUseStart || formOrderTime > c.canUseEnd) {
				return valid;
			}
			
			 
		}else {
			ClientFormData form = Account.getInstance().getFormData();
			if(form.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {//立即用车
				Date date = new Date();
				formOrderTime = date.getHours() * 100 + date.getMinutes();
			}else {
				formOrderTime = form.getTimeHour() * 100 + form.getTimeMinute();
			}
			if(c.couponMaxMoneyInt > 0 && price < c.couponMaxMoneyInt) {
				return valid;
			}
			
			if(formOrderTime < c.canUseStart || formOrderTime > c.canUseEnd) {
				return valid;
			}
		}
		
		return true;
	}
	
	
	private void refreshData() {
		if(chooseCoupon) {
			List<Coupon> newList = new ArrayList<Coupon>();
			List<Coupon> savedCoupon = DeviceCommon.GetInstance().getCoupons();
			if(savedCoupon == null || savedCoupon.isEmpty()) {
				// A null datas here becomes an empty list at the end of the method, so the adapter
				// never sees null.
				datas = null;
			}else {
				int formOrderTime = 0;
				ClientFormData form = Account.getInstance().getFormData();
				if(form.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {//立即用车
					Date date = new Date();
					formOrderTime = date.getHours() * 100 + date.getMinutes();
				}else {
					formOrderTime = form.getTimeHour() * 100 + form.getTimeMinute();
				}
				for(Coupon c : savedCoupon) {
					// The car match applies only when both the form and the coupon give a positive
					// style; either one at 0 lets the coupon through.
					if(carStyle > 0 && c.getCar_style_id() > 0) {
						if(c.getCar_style_id() != carStyle) continue;
					}
					if(c.couponMaxMoneyInt > 0 && price < c.couponMaxMoneyInt) {
						continue;
					}
					
					if(formOrderTime < c.canUseStart || formOrderTime > c.canUseEnd) {
						continue;
					}
					
					newList.add(c);
				}
				datas = newList;
			}
			// Tells the user that coupons failing the conditions were filtered out, shown only
			// when none remain.
			if(datas == null || datas.isEmpty()) {
				Toast.makeText(this, "不满足使用条件的优惠券已被过滤", Toast.LENGTH_SHORT).show();
			}
		}else {
			datas = DeviceCommon.GetInstance().getCoupons();
		}
		
		if(datas == null) {
			datas =new ArrayList<Coupon>();
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			chooseCoupon = intent.getBooleanExtra(EXTRA_OPT, false);
			if(chooseCoupon) {
				price = intent.getFloatExtra(EXTRA_PRICE, 0.0f);
				carStyle = Account.getInstance().getFormData().getCarCatagory();
			}
			refreshData();
			// The two modes differ in rows and view types, which the list takes in setAdapter.
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(chooseCoupon) {
			int code = 0;
			// Position 0 is the don't-use row and leaves code 0; other rows map to datas one index
			// lower, so position 2 picks datas.get(1). A coupon without a positive id is ignored
			// and the screen stays open.
			if(position > 0) {	
				Coupon c = datas.get(position - 1);
				if(c == null || c.coupon_id <= 0) return;
				code = c.coupon_id;
			}
			ClientFormData clientStatusData = Account.getInstance().getFormData();
			clientStatusData.setUseCouponCodeUserManual(code);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class CouponAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Picker mode adds the leading row, so 3 coupons give 4 rows.
			return chooseCoupon ? datas.size() + 1 : datas.size();
		}

		@Override
		public Object getItem(int pos) {
			return chooseCoupon ? (pos == 0 ? null: datas.get(pos - 1)) : datas.get(pos);
		}
		
		@Override
		public int getItemViewType(int position) {
			// In picker mode type 0 is the TextItemView row and type 1 a coupon row; in plain mode
			// the single type 0 is a coupon row. This keeps recycled views matching the casts in
			// getView.
			return chooseCoupon ? (position == 0 ? 0 : 1) : 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return chooseCoupon ? 2 : 1;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			View tview;
			if(chooseCoupon) {
				if(pos == 0) {
					TextItemView item;
					if(cache == null) {
						item = new TextItemView(MyCouponActivity.this);
						// The label is set only when the view is built, because a recycled one
						// already carries it.
						item.update(getString(R.string.donot_use_coupon), 0, 0, MyCouponActivity.this, false);
					}else {
						item = (TextItemView) cache;
					}
					tview = item;
				}else {
					CouponItemView item;
					if(cache == null) {
						item = new CouponItemView(MyCouponActivity.this);
					}else {
						item = (CouponItemView) cache;
					}
					Coupon c = datas.get(pos - 1);
					item.update(c, pos, MyCouponActivity.this);
					tview = item;
				}
			}else {
				CouponItemView item;
				if(cache == null) {
					item = new CouponItemView(MyCouponActivity.this);
				}else {
					item = (CouponItemView) cache;
				}
				Coupon c = datas.get(pos);
				item.update(c, pos, MyCouponActivity.this);
				tview = item;
			}
			return tview;
		}
	}
}
