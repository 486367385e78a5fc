/*
 * Builds one equal-width button per car category from DeviceCommon into the main cartype bar,
 * highlighting the one stored in the shared ClientFormData. Tapping a button changes the form's
 * category, rebuilds the buttons and asks the activity to refresh the price estimate, unless an
 * unfinished order exists.
 */
package com.rensania.client.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rensania.client.MainActivity;
import com.rensania.client.R;
import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.common.data.CarCatagory;

import java.util.List;

public class MainCartypePanel implements View.OnClickListener {
	private MainActivity activity = null; // 主窗口
	private LinearLayout layout = null;	// 放按钮的布局
	public MainCartypePanel(MainActivity activity){
		this.activity = activity;
		this.layout = (LinearLayout)activity.findViewById(R.id.main_cartype_bar);
	}
	/**
	 * Rebuilds from scratch each call; with no categories the bar is hidden. While the form's
	 * category is still 0, the first category whose name differs from the literal checked here is
	 * stored, so that one ends up highlighted.
	 */
	public void RefreshCarTypes(){
		List<CarCatagory> cars = DeviceCommon.GetInstance().getCarCatagories();
		layout.removeAllViews();
		
		ClientFormData data = Account.getInstance().getFormData();
		
		if (cars == null || cars.size()<=0){
			layout.setVisibility(View.GONE);
		}else{
			layout.setVisibility(View.VISIBLE);
			for (CarCatagory car : cars)
			{
				if (data.getCarCatagory() == 0 && !"顺风车".equals(car.getCar_style_name()))
				{
					data.setCarCatagory(car.car_style_id);
				}
				CreateCarBtn(car.car_style_name, car.car_style_id,
						data.getCarCatagory() == car.car_style_id );
			}
		}
	}
	private void CreateCarBtn(String name,int carid,boolean selected){
		Button b = new Button(activity);
		b.setTextSize(12);
		
		if (selected)
			b.setTextColor(activity.getResources().getColor(R.color.text_color_orange));
		else
			b.setTextColor(activity.getResources().getColor(R.color.text_color));
		b.setBackgroundResource(R.drawable.mainbtn_m_selector);
		// Width 0 with the same weight of 10 on every button splits the bar evenly between them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0,0, 0, 0);
		b.setPadding(0, 0, 0, 0);
		lp.weight = 10;

		b.setTag(carid);
		b.setOnClickListener(this);
		b.setText(name);
	
		layout.addView(b, lp);
	}


	@Override
	public void onClick(View v) {
		int carId = (Integer)v.getTag();


		ClientFormData data = Account.getInstance().getFormData();
		// Taps are ignored while an unfinished order is recorded or when the tapped category is
		// already chosen; the category with the special name hands off to the activity instead of
		// being stored.
		String currentOrder = Account.getInstance().getLatestUndoneOrder();
		if (!TextUtils.isEmpty(currentOrder)
				|| data.getCarCatagory() == carId)
			return;
			
		CarCatagory cc = DeviceCommon.GetInstance().getCarCatagoryById(carId);
		if (cc != null && "顺风车".equals(cc.getCar_style_name()))
			activity.GotoSetShunfengChe();
		else{
			data.setCarCatagory((Integer)v.getTag());
			RefreshCarTypes();
			activity.refreshEstimatePriceInPanel(false);
		}
	}
}
