/*
 * Shows the pricing of one car style, looked up in DeviceCommon by the "carstyle.id" intent extra,
 * which is -1 when absent. It fills text views with the style name, the per-kilometre rate and the
 * rate beyond a distance threshold, the per-minute waiting charge, and the minimum charge.
 */
package com.rensania.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rensania.client.data.DeviceCommon;
import com.rensania.common.data.CarCatagory;

public class CarStylePriceActivity extends Activity {
	
	private CarCatagory carstyle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carstyle_price);
		
		int carstyleid = getIntent().getIntExtra("carstyle.id", -1);
		carstyle = DeviceCommon.GetInstance().getCarCatagoryById(carstyleid);
		TextView textView = (TextView) findViewById(R.id.carstyle_name);
		textView.setText("车型: " + carstyle.car_style_name);
		
		TextView textDisPrice = (TextView) findViewById(R.id.carstyle_dis_price);
		// Each number is shown with one decimal, e.g. a rate of 3 prints as 3.0.
		String text = String.format("%.1f元/公里(%.1f公里以上时, %.1f元/公里)", 
				carstyle.per_kilometer_money, carstyle.per_max_kilometer, carstyle.per_max_kilometer_money);
		textDisPrice.setText(text);
		
		TextView textTimePrice = (TextView) findViewById(R.id.carstyle_time_price);
		text = String.format("%.1f元/分钟", carstyle.wait_time_money);
		textTimePrice.setText(text);
		
		TextView textMinPrice = (TextView) findViewById(R.id.carstyle_min_price);
		text = String.format("%.1f元最低消费", carstyle.start_money);
		textMinPrice.setText(text);
	}
}
