/*
 * Drives the bottom control panel of the main screen: it binds the departure, destination, time,
 * price and order widgets from the activity and routes their clicks back to MainActivity. The
 * chosen departure time lives in the shared ClientFormData from Account, and each time setter
 * writes there first and then redraws through updateDepartureTimeTxt. The panel switches between a
 * collapsed and an expanded state, and whether the instant-departure hints show depends on that
 * state, read from linerView1's visibility. SetPrice stores the price that the price button later
 * hands to the coupon chooser.
 */
package com.rensania.client.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensania.client.MainActivity;
import com.rensania.client.R;
import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.common.CommonConstants;
import com.rensania.common.data.Coupon;

public class MainBottomPanel implements View.OnClickListener{
	private MainActivity activity = null;
	
	private Button timeBtn = null;
	private TextView departure = null;
	private TextView destination = null;
	private Button departureBtn = null;
	private Button destinationBtn = null;
	private Button arrowUpBtn = null;
	private Button arrowDownBtn = null;
	private View linerView1 = null;
	
	private Button priceBtn = null;
	private Button orderBtn = null;
	/**
	 * The order button's bottom margin as laid out, captured once in the constructor so
	 * HideOrderPart can restore it after ShowOrderPart has set it to zero.
	 */
	private int orderMarginBottom = 0;

	private TextView priceCost = null;
	private TextView priceCouponRate = null;
	private TextView price_about_t1 = null;
	private TextView price_about_t2 = null;
	/**
	 * Last price given to SetPrice, clamped to zero or more; this is the value the price button
	 * passes to the coupon chooser.
	 */
	private float realProce;
	private float aboutProce;
	private TextView timeBtn_ext_1 = null;
	private TextView timeBtn_ext_2 = null;
	private View btn_price_cost_free = null;
	
	
	public MainBottomPanel(MainActivity activity){
		this.activity = activity;
		
		timeBtn_ext_1 = (TextView)activity.findViewById(R.id.no_time_1);
		timeBtn_ext_2 = (TextView)activity.findViewById(R.id.no_time_2);
		priceCost = (TextView)activity.findViewById(R.id.btn_price_cost);
		priceCouponRate = (TextView)activity.findViewById(R.id.btn_price_couponrate); 
		price_about_t1 = (TextView)activity.findViewById(R.id.price_about_t1); 
		price_about_t2 = (TextView)activity.findViewById(R.id.price_about_t2);
		btn_price_cost_free = activity.findViewById(R.id.btn_price_cost_free);
		
		linerView1 = activity.findViewById(R.id.bottom_panel_line_b);
		
		arrowDownBtn = (Button)activity.findViewById(R.id.mainbtn_arrowdown);
		arrowDownBtn.setOnClickListener(this);
		
		arrowUpBtn = (Button)activity.findViewById(R.id.mainbtn_arrowup);
		arrowUpBtn.setOnClickListener(this);
		
		
		departureBtn = (Button)activity.findViewById(R.id.btn_departure);
		departureBtn.setOnClickListener(this);
		
		timeBtn = (Button)activity.findViewById(R.id.btn_time);
		timeBtn.setOnClickListener(this);
		
		destinationBtn = (Button)activity.findViewById(R.id.btn_destination);
		destinationBtn.setOnClickListener(this);
		
		
		departure = (TextView)activity.findViewById(R.id.main_departure_txt);
		destination = (TextView)activity.findViewById(R.id.main_destination_txt);
		
		// 收起大卡片
		colspanBottonPanel();
		
		// The panel was just collapsed, so when setDepartureTime below redraws the
		// instant-departure time it finds linerView1 gone and leaves the hint labels invisible;
		// null addresses show the placeholder strings.
		setDestination(null);
		setDeparture(null);
		setDepartureTime (CommonConstants.OrderDateType.DAY_RIGHTNOW, 0, 0);
		
		priceBtn = (Button)activity.findViewById(R.id.btn_price);
		priceBtn.setOnClickListener(this);
		orderBtn = (Button)activity.findViewById(R.id.btn_order);
		orderBtn.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) orderBtn.getLayoutParams();
		// Read before ShowOrderPart or HideOrderPart ever touch the margin; reading it later could
		// capture the zero that ShowOrderPart writes.
		orderMarginBottom = lp.bottomMargin;
		
		HideOrderPart();
	}
	
	// 显示订单层
	public void ShowOrderPart(){
		// Drops the order button's bottom margin to zero and gives the destination button the
		// middle-style background; HideOrderPart reverses both using the saved margin.
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) orderBtn.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 0);
		orderBtn.setLayoutParams(lp);
		
		destinationBtn.setBackgroundResource(R.drawable.mainbtn_m_selector);
	}
	public void HideOrderPart(){
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) orderBtn.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, orderMarginBottom);
		orderBtn.setLayoutParams(lp);
        
		destinationBtn.setBackgroundResource(R.drawable.mainbtn_b_selector);
	}
	
	/**
	 * Shows the time row and divider, swaps the up arrow for the down arrow, and shows the
	 * instant-departure hint labels only when the form's time type is the instant type.
	 */
	private void expandBottonPanel(){
		ClientFormData data = Account.getInstance().getFormData();
		
		timeBtn.setVisibility(View.VISIBLE);
		if (data.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW){
			//立即用车特殊显示
			timeBtn_ext_1.setVisibility(View.VISIBLE);
			timeBtn_ext_2.setVisibility(View.VISIBLE);
		}else{
			timeBtn_ext_1.setVisibility(View.GONE);
			timeBtn_ext_2.setVisibility(View.GONE);
		}
		arrowUpBtn.setVisibility(View.GONE);
		arrowDownBtn.setVisibility(View.VISIBLE);
		linerView1.setVisibility(View.VISIBLE);

		departureBtn.setBackgroundResource(R.drawable.mainbtn_m_selector);
	}
	
	/**
	 * Collapsed state: hides the time row, hint labels and divider, leaving only the up arrow to
	 * expand again; linerView1 being gone is what updateDepartureTimeTxt reads as collapsed.
	 */
	public void colspanBottonPanel(){
		linerView1.setVisibility(View.GONE);
		timeBtn.setVisibility(View.GONE);
		timeBtn_ext_1.setVisibility(View.GONE);
		timeBtn_ext_2.setVisibility(View.GONE);
		arrowUpBtn.setVisibility(View.VISIBLE);
		arrowDownBtn.setVisibility(View.GONE);
		
		departureBtn.setBackgroundResource(R.drawable.mainbtn_selector);
	}
	public void destory(){
		activity = null;
		timeBtn_ext_2 = null;
		timeBtn_ext_1 = null;
		timeBtn = null;
		departure = null;
		destination = null;
		departureBtn = null;
		arrowUpBtn = null;
		arrowDownBtn = null;
		linerView1 = null;
		destinationBtn = null;
		priceCost = null;
		priceCouponRate = null;
		btn_price_cost_free = null;
	}	
	
	/**
	 * Dispatches by view id: arrows toggle the panel, the address buttons open the address search
	 * with true for destination and false for departure, and the time button opens the time
	 * editor.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mainbtn_arrowup){
			expandBottonPanel();
		}else if (v.getId() == R.id.mainbtn_arrowdown){
			colspanBottonPanel();
		}else if (v.getId() == R.id.btn_destination){
			activity.startSearchAddress(true);
		}else if (v.getId() == R.id.btn_departure){
			activity.startSearchAddress(false);
		}else if (v.getId() == R.id.btn_time){
			activity.startEditTime();
		}else if (v.getId() == R.id.btn_price){
			if(realProce < 0){
				return;
			}
			activity.onChooseCoupon(realProce);
		}else if (v.getId() == R.id.btn_order){
			ClientFormData data = Account.getInstance().getFormData();
			
			
			// An order is submitted only once the form holds a positive distance; at zero or below
			// the click does nothing.
			float orderDis = data.getOrderDistance();
			if(orderDis > 0){
				activity.onSubmitOrder();
			}

		}
	}
	
	
	// 设置用车时间
	public void setDepartureDay(int type){
		// Each of these setters changes one field of the shared form data and then redraws the
		// time text, so the button follows the form.
		ClientFormData data = Account.getInstance().getFormData();
		
		data.setTimeType(type);
		updateDepartureTimeTxt();
		
	}
	public void setDepartureHour(int hour){
		ClientFormData data = Account.getInstance().getFormData();

		data.setTimeHour(hour);
		updateDepartureTimeTxt();

	}
	public void setDepartureMinutes(int minutes){
		ClientFormData data = Account.getInstance().getFormData();

		data.setTimeMinute(minutes);

		updateDepartureTimeTxt();
	}

	public void setDepartureTime(int type, int hour, int minutes) {
		ClientFormData data = Account.getInstance().getFormData();

		data.setTimeType(type);
		data.setTimeHour(hour);
		data.setTimeMinute(minutes);
		updateDepartureTimeTxt();
	}
	
	
	public float getAboutProce(){
		return aboutProce;
	}

    /**
     * Both amounts are clamped at zero; the coupon line shows either the no-coupon string or the
     * coupon title plus its discount text, and the free label is hidden in favour of the cost and
     * its surrounding labels.
     */
    @SuppressLint("DefaultLocale")
	public void SetPrice(float about, float price, Coupon coupon) {
		if(price < 0){
			price = 0;
		}
		realProce = price;
		if(about < 0){
			about = 0;
		}
		price_about_t1.setText("约");
		price_about_t2.setText("元");
		aboutProce = about;
		if(coupon == null){
			priceCouponRate.setText(R.string.donot_use_coupon);
		}else{
			String title = coupon.getCoupon_title();
			float discount = coupon.getCoupon_discount();
			int discountInt = (int)discount;
			// Discounts below 1 are scaled by ten: 0.5 becomes 5.0 and prints as the integer "5",
			// while 0.75 becomes 7.5 and prints as "7.5"; values of 1 or more use the second
			// format with only the integer part, so 20.9 prints "20".
			if(discount < 1){
				discount = discount * 10;
				discountInt = (int)discount;
				if(discountInt == discount)
					title += activity.getString(R.string.price_rate, String.valueOf(discountInt));
				else
					title += activity.getString(R.string.price_rate, String.valueOf(discount));
			}else
				title += activity.getString(R.string.price_rate2, String.valueOf(discountInt));
			
			priceCouponRate.setText(title);
		}
		price_about_t1.setVisibility(View.VISIBLE);
		price_about_t2.setVisibility(View.VISIBLE);
		priceCost.setVisibility(View.VISIBLE);
		btn_price_cost_free.setVisibility(View.GONE);
		
		// Formatted with one decimal in the default locale, so 23.46 shows as "23.5"; the lint
		// warning for that locale use is suppressed above.
		String cost = String.format("%.1f", aboutProce);
		priceCost.setText(cost);
    }
	
    
	// 设置出发地
	public void setDeparture(String addr){
		if (addr == null) {
			this.departure.setText(activity.getResources().getString(R.string.mainbtn_departure));
		}else {
			this.departure.setText(activity.getResources().getString(R.string.mainbtn_departure_param, addr));
		}
	}
	public void setDestination(String addr){
		if (addr == null){
			this.destination.setText(activity.getResources().getString(R.string.mainbtn_destination));
		}else {
			this.destination.setText(activity.getResources().getString(R.string.mainbtn_destination_param, addr));
		}
	}
	
	
	/**
	 * Builds the time label from the form's type, hour and minute; hour and minute are passed as
	 * format arguments for today, tomorrow and any other type.
	 */
	protected void updateDepartureTimeTxt() {
		ClientFormData data = Account.getInstance().getFormData();
		int timeType = data.getTimeType();
		int hour = data.getTimeHour();
		int minute = data.getTimeMinute();

		String timeTxt;

		// 0: 立即, 1: 今天, 2: 明天, 其他: 后天
		if(timeType == CommonConstants.OrderDateType.DAY_RIGHTNOW){
			timeTxt = activity.getResources().getString(R.string.day_rightnow);
		}else if(timeType == CommonConstants.OrderDateType.DAY_TODAY){
			timeTxt = activity.getResources().getString(R.string.day_today,	hour, minute);
		}else if(timeType == CommonConstants.OrderDateType.DAY_TOMORROW){
			timeTxt = activity.getResources().getString(R.string.day_tomorrow, hour, minute);
		}else {
			timeTxt = activity.getResources().getString(R.string.day_after_tomorrow, hour, minute);
		}

		
		
		
		// For the instant type the button text is blanked and the two hint labels take its place,
		// visible only while expanded and invisible otherwise; other types hide the hints with
		// INVISIBLE, so their space is kept.
		if(timeType == CommonConstants.OrderDateType.DAY_RIGHTNOW){
			
			timeTxt = "";
			//立即用车时，仅在展开状态下显示提示
			if (linerView1.getVisibility() == View.VISIBLE){
				timeBtn_ext_1.setVisibility(View.VISIBLE);
				timeBtn_ext_2.setVisibility(View.VISIBLE);
			}else{
				timeBtn_ext_1.setVisibility(View.INVISIBLE);
				timeBtn_ext_2.setVisibility(View.INVISIBLE);
			}
		}else{
			timeBtn_ext_1.setVisibility(View.INVISIBLE);
			timeBtn_ext_2.setVisibility(View.INVISIBLE);
		}

		timeBtn.setText(timeTxt);

	}
}
