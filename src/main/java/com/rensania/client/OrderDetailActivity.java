/*
 * Fills the order detail screen from an Order passed in the launching intent. The time, start and
 * destination text and the payment type are set first, then one of two fare layouts is shown.
 * Orders with car_style_flg 2 show a single fixed price and hide all five breakdown rows. Other
 * orders show the car style label and rows for mileage, time and minimum charge, plus a coupon row
 * only when a positive discount can be worked out. Every path ends by drawing the rating through
 * SetAllStar.
 */
package com.rensania.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensania.client.data.DeviceCommon;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;
import com.rensania.common.data.Order;

/**
 * Silences lint's warning about String.format using the device's default locale, which applies to
 * the one-decimal discount formatted further down.
 */
@SuppressLint("DefaultLocale")
public class OrderDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		TextView timeDesp = (TextView) findViewById(R.id.order_time);
		TextView startLocDesp = (TextView) findViewById(R.id.order_start);
		TextView destLocDesp  = (TextView) findViewById(R.id.order_end);
		
		Intent intent = getIntent();
		if ( intent != null ) {
			// The order arrives serialized under EXTRA_ORDER_DATA, which is where
			// OrderHistoryActivity puts it when an order row is tapped.
			Order order = (Order) intent.getSerializableExtra(Constants.Extras.EXTRA_ORDER_DATA);
			timeDesp.setText(order.getTimeStr());
			startLocDesp.setText(order.getStar_loc_str());
			destLocDesp .setText(order.getDest_loc_str());
			TextView paymentType = (TextView) findViewById(R.id.payment_type);
			// Only the CASH and WEIXIN payment codes set a label; any other code leaves the text
			// view as the layout defines it.
			if ( order.getOrder_payStatus() == CommonConstants.Payment.CASH ) {
				paymentType.setText(R.string.txt_payment_cash);
			} else if ( order.getOrder_payStatus() == CommonConstants.Payment.WEIXIN ) {
				paymentType.setText(R.string.txt_payment_weixin);
			}

			// Flag value 2 selects the fixed-price layout: the total gets a fixed text prefix and
			// the per-item breakdown is not shown.
			if ( order.car_style_flg == 2) {
				TextView totalPrice = (TextView) findViewById(R.id.price_total);
				String price = "顺风车一口价:"+Utils.catPrice(order.getOrder_allMoney());
				totalPrice.setText(price);
				
				SetAllStar(order);
				
				View price_d =null;
				
			    // INVISIBLE rather than GONE keeps the space of each hidden row, so the rest of
			    // the layout does not move up; rows 0 to 4 each have a label, a right-hand amount
			    // and a divider line.
			    price_d = findViewById(R.id.price_d_0);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_0_R);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_0_line);
				price_d.setVisibility(View.INVISIBLE);
				
				price_d = findViewById(R.id.price_d_1);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_1_R);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_1_line);
				price_d.setVisibility(View.INVISIBLE);
				
				price_d = findViewById(R.id.price_d_2);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_2_R);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_2_line);
				price_d.setVisibility(View.INVISIBLE);
				
				price_d = findViewById(R.id.price_d_3);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_3_R);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_3_line);
				price_d.setVisibility(View.INVISIBLE);
				
				price_d = findViewById(R.id.price_d_4);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_4_R);
				price_d.setVisibility(View.INVISIBLE);
				price_d = findViewById(R.id.price_d_4_line);
				price_d.setVisibility(View.INVISIBLE);
				
			}else {
				// The night window runs from 22:00 up to but not including 05:00, so hours 22, 23
				// and 0 to 4 count; a 04:59 start is night and a 05:00 start is not.
				boolean isNightOrder = false;
				{
					int hour = order.getStartTimeHour();
					if (hour >= 22 || hour < 5) isNightOrder = true;
				}
				
				String label = DeviceCommon.GetInstance().getCarStyleTitleById(order.getCar_style());
				String nightOrder = "";
				if (isNightOrder) {
					// The label suffix goes on the car type, while nightOrder is appended to each
					// of the three fare amounts below.
					label += " 夜间订单";
					nightOrder = "（夜间）";
				}
				
				//类型
				TextView carType = (TextView) findViewById(R.id.order_car_type);
				carType.setText(label);
				
				TextView totalPrice = (TextView) findViewById(R.id.price_total);
				String price = Utils.catPrice(order.getOrder_allMoney());

				totalPrice.setText(price);
				
				// yuan is the currency suffix appended to every amount row, including the
				// discount.
				String yuan = getString(R.string.txt_yuan);
				{
					//公里
					price = Utils.catPrice(order.getOrder_mileage());
					price = getString(R.string.txt_how_far, price);
					TextView d = (TextView) findViewById(R.id.price_d_0);
					d.setText(price);
					// 公里费用
					price = Utils.catPrice(order.getOrder_mileage_money()) + yuan + nightOrder;
					d = (TextView) findViewById(R.id.price_d_0_R);
					d.setText(price);
				}
				
				{
					// 时间
					price = order.getOrder_allTime();
					// The total time is passed into the format resource as the raw string, without
					// going through catPrice.
					price = getString(R.string.txt_wait_minute, price);
					TextView d = (TextView) findViewById(R.id.price_d_1);
					d.setText(price);
					// 时间费用
					price = Utils.catPrice(order.getOrder_duration_money()) + yuan + nightOrder;
					d = (TextView) findViewById(R.id.price_d_1_R);
					d.setText(price);
				}
				
				{
					// 最低消费
					TextView d = (TextView) findViewById(R.id.price_d_2);
					d.setText("最低消费");
					// 最低消费费用
					price = Utils.catPrice(order.getOrder_initiate_rate()) + yuan + nightOrder;
					d = (TextView) findViewById(R.id.price_d_2_R);
					d.setText(price);
				}
				
				{
					// 是否有顺风车的选项
					View fengYun = findViewById(R.id.price_d_4);
					fengYun.setVisibility(View.GONE);
					fengYun = findViewById(R.id.price_d_4_line);
					fengYun.setVisibility(View.GONE);
					fengYun = findViewById(R.id.price_d_4_R);
					fengYun.setVisibility(View.GONE);
				}
				
				// With no coupon title, the discount row is collapsed and no discount is computed
				// at all.
				if ( TextUtils.isEmpty(order.getCoupon_title()) ) {
					View d = findViewById(R.id.price_d_3);
					d.setVisibility(View.GONE);
					d = findViewById(R.id.price_d_3_line);
					d.setVisibility(View.GONE);
					d = findViewById(R.id.price_d_3_R);
					d.setVisibility(View.GONE);
	
					SetAllStar(order);
				} else {
					// Each fare part is parsed separately, and any value that fails to parse,
					// including null, counts as 0.
					float money0   = 0;
					try{
						money0  = Float.parseFloat(order.getOrder_mileage_money());
					}catch(Exception e){
						money0   = 0;
					}
					
					float money1   = 0;
					try{
						money1 = Float.parseFloat(order.getOrder_duration_money());
					}catch(Exception e){
						money1   = 0;
					}
					
					float money2   = 0;
					try{
						money2 = Float.parseFloat(order.getOrder_initiate_rate());
					}catch(Exception e){
						money2   = 0;
					}
					
					// The expected fare is rebuilt here: mileage plus time charge, raised to the
					// minimum charge if lower, then multiplied by 1.5 at night. For example, 12 +
					// 3 = 15 is raised to 20, which becomes 30 at night.
					float money   = money0+money1;
					if (money < money2) money = money2;
					
					if (isNightOrder) money = money*1.5f;
					
					float money3   = 0;
					try{
						money3 = Float.parseFloat(order.getOrder_allMoney());
					}catch(Exception e){
						money3   = 0;
					}
					
					// The discount is the rebuilt fare minus the charged total; with 30 and 25 it
					// is 5, shown as "5.0" followed by the yuan text.
					float money_  = money - money3;
					
					if ( money_ <= 0 ) {
						View d = findViewById(R.id.price_d_3);
						d.setVisibility(View.GONE);
						d = findViewById(R.id.price_d_3_line);
						d.setVisibility(View.GONE);
						d = findViewById(R.id.price_d_3_R);
						d.setVisibility(View.GONE);
	
						SetAllStar(order);
					} else {
						// Only one decimal place is kept, so a gap below 0.05, such as 0.04,
						// formats to "0.0" and the row is collapsed just as it is for a
						// non-positive gap.
						String _price = String.format("%.1f", money_);
						if (_price == null || _price.equals("0") || _price.equals("0.0")) {
							View d = findViewById(R.id.price_d_3);
							d.setVisibility(View.GONE);
							d = findViewById(R.id.price_d_3_line);
							d.setVisibility(View.GONE);
							d = findViewById(R.id.price_d_3_R);
							d.setVisibility(View.GONE);
		
							SetAllStar(order);
							
						} else {
							// SetAllStar is called in every branch, so the rating is drawn
							// whatever happens to the coupon row.
							SetAllStar(order);
							
							TextView d = (TextView) findViewById(R.id.price_d_3);
							d.setVisibility(View.VISIBLE);
							View line = findViewById(R.id.price_d_3_line);
							line.setVisibility(View.VISIBLE);
							TextView r = (TextView) findViewById(R.id.price_d_3_R);
							r.setVisibility(View.VISIBLE);
							d.setText(order.getCoupon_title());
							_price = _price + yuan;
							r.setText(_price);
						}
					}
				}
			}

		}
	}
	
	/**
	 * Star n is lit when the evaluate level is at least n. Level 3 lights the first three stars
	 * and greys the last two, and a level of 0 or less greys all five.
	 */
	private void SetAllStar(Order order) {
		int level = order.getEvaluate_level();
		SetImageStar(R.id.mstar_0, 1, level);
		SetImageStar(R.id.mstar_1, 2, level);
		SetImageStar(R.id.mstar_2, 3, level);
		SetImageStar(R.id.mstar_3, 4, level);
		SetImageStar(R.id.mstar_4, 5, level);
	}
	
	private void SetImageStar(int resId, int starNumber, int rating) {
		ImageView s = (ImageView)findViewById(resId);
		int id = rating >= starNumber ? R.drawable.star : R.drawable.star_gray;
		s.setImageResource(id);
	}
}
