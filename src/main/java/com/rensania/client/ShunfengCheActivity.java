/*
 * Collects a ride-share order form (start, destination, departure time, passenger count) and shows
 * an estimated price before the order is confirmed. All edits go into the shared temporary form
 * from DeviceCommon: the picker activities write into it, and onActivityResult and onResume read
 * it back. Once both endpoints are set, a driving route is requested from TencentSearch; its
 * callback stores the distance and calls refreshEstimatePriceInPanel, which computes the price,
 * picks a coupon and sets priceFloat. Submitting copies the temporary form into the Account's form
 * only after validation passes and priceFloat is non-negative, then finishes with RESULT_OK.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.data.Account;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;
import com.rensania.common.data.CarCatagory;
import com.rensania.common.data.Coupon;
import com.rensania.common.data.Location;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ShunfengCheActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which picker returned, so it knows whether to
	 * re-query the route or only recompute the price.
	 */
	private final static int REQ_QUERY_START_ADDR = 1;
	private final static int REQ_QUERY_DEST_ADDR = 2;
	private final static int REQ_QUERY_TIME = 3;
	private final static int REQ_QUERY_COUPON = 4;

	
	private TextView startLoc;
	private TextView destLoc;
	private TextView startTime;
	private EditText passagnerAmount;
	private TextView price;
	private Button submit;


	private TencentSearch tencentSearch;
	/**
	 * First route of the latest driving query; null until Start2DestPlan.onSuccess runs, and the
	 * price cannot be computed while it is null.
	 */
	private DrivingResultObject.Route currentDriverPlan;
	private Start2DestPlan start2DestListener;
	/**
	 * Last computed price; -1 means no usable price, and submit refuses to proceed while it is
	 * negative.
	 */
	private float priceFloat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts at -1 so that submit shows the "wait for price" toast until a route and price
		// have arrived.
		priceFloat = -1;
		setContentView(R.layout.activity_shunfengche);
		startLoc = (TextView)findViewById(R.id.icon_start_input);
		destLoc = (TextView)findViewById(R.id.icon_dest_input);
		startTime = (TextView)findViewById(R.id.icon_time_input);
		passagnerAmount = (EditText)findViewById(R.id.icon_man_input);
		submit = (Button)findViewById(R.id.submit_btn);
		price = (TextView)findViewById(R.id.price);
		
		startLoc.setOnClickListener(this);
		destLoc.setOnClickListener(this);
		startTime.setOnClickListener(this);
		submit.setOnClickListener(this);
		start2DestListener = new Start2DestPlan();
		tencentSearch = new TencentSearch(this);	
		
		// The shared temporary form is cleared each time this screen opens, then seeded with the
		// start location from the other order form so the user does not have to pick it again.
		ShunFengFormData tmp = DeviceCommon.getInstance().getShunfengFormData_tmp();
		tmp.clear();
		tmp.setStartLocation(Account.getInstance().getKuaiChe_FormData().getStartLocation());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after a picker returns (Android calls onActivityResult
		// just before onResume), so the fields always reflect the temporary form.
		refreshUI();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled picker leaves the form, route and price as they were.
		if(resultCode != RESULT_OK) {
			return;
		}
		
		// A change to either endpoint makes the old route stale, but a new query starts only once
		// both endpoints exist.
		if(requestCode == REQ_QUERY_START_ADDR || requestCode == REQ_QUERY_DEST_ADDR) {
			ShunFengFormData tmp = DeviceCommon.getInstance().getShunfengFormData_tmp();
			
			Location pStart = tmp.getStartLocation();
			Location pEnd = tmp.getDestinationLocation();
			
			if(pStart != null && pEnd != null) {
				queryDrivePlan((float)pStart.latitude,(float)pStart.longitude,
						(float)pEnd.latitude,(float)pEnd.longitude,start2DestListener);
			}

		} else if(requestCode == REQ_QUERY_TIME) {

			// The departure hour feeds both the price and the coupon time window, so a previously
			// applied coupon is checked again.
			refreshEstimatePriceInPanel(true);
			
		} else if(requestCode == REQ_QUERY_COUPON) {
			// The coupon was just chosen, so it is kept without revalidation.
			refreshEstimatePriceInPanel(false);
		}

	}	
	
	/**
	 * A location counts as set only when latitude and longitude are non-zero and it has an
	 * address. Any unset location, or a time type other than today, tomorrow or the day after,
	 * hides the price instead of computing it.
	 */
	private void refreshUI() {
		
		ShunFengFormData tmp = DeviceCommon.getInstance().getShunfengFormData_tmp();	
		boolean makePrice = true;
		
		Location loc = tmp.getStartLocation();
		if(loc == null || loc.latitude == 0 || loc.longitude == 0 || loc.geoAddress == null) {
			makePrice = false;
		} else {
			startLoc.setText(loc.geoAddress);
		}
		
		loc = tmp.getDestinationLocation();
		if(loc == null || loc.latitude == 0 || loc.longitude == 0 || loc.geoAddress == null) {
			makePrice = false;
		} else {
			destLoc.setText(loc.geoAddress);
		}
		
		String time_desp = null;
		if(tmp.getTimeType() == CommonConstants.OrderDateType.DAY_TODAY) {
			time_desp = "今天";
		} else if(tmp.getTimeType() == CommonConstants.OrderDateType.DAY_TOMORROW) {
			time_desp = "明天";
		} else if(tmp.getTimeType() == CommonConstants.OrderDateType.DAY_AFTER_TOMORROW) {
			time_desp = "后天";
		}
		
		if(time_desp == null) {
			startTime.setText(null);
			makePrice = false;
		} else {
			// Produces text such as "今天 08:05 出发" for today at hour 8, minute 5.
			time_desp = String.format("%s %02d:%02d 出发", time_desp,tmp.getTimeHour(),tmp.getTimeMinute());
			startTime.setText(time_desp);
		}
		
		if(!makePrice) {
			price.setText(null);
			price.setVisibility(View.INVISIBLE);
		} else {
			// Still hides the price if no route has come back yet, because
			// refreshEstimatePriceInPanel also requires currentDriverPlan.
			refreshEstimatePriceInPanel(true);
		}	
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than the three pickers is treated as the submit button.
		if(v == startLoc) {
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.putExtra(PoiSearchActivity.EXTRA_TYPE, PoiSearchActivity.SEARCH_TYPE_START_SHUNFENG);
			startActivityForResult(intent, REQ_QUERY_START_ADDR);
		} else if(v == destLoc) {
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.putExtra(PoiSearchActivity.EXTRA_TYPE, PoiSearchActivity.SEARCH_TYPE_DESTINATION_SHUNFENG);
			startActivityForResult(intent, REQ_QUERY_DEST_ADDR);		
		} else if(v == startTime) {
			Intent intent = new Intent(this,EditTimeActivty.class);
			intent.putExtra(EditTimeActivty.EXTRA_TYPE, true);
			startActivityForResult(intent, REQ_QUERY_TIME);				
		} else {
			ShunFengFormData formData = DeviceCommon.getInstance().getShunfengFormData_tmp();	
			
			// Text that is not a number leaves persons at 0, which falls into the "fill in
			// passenger count" toast.
			int persons = 0;
			try {
				persons = Integer.parseInt(passagnerAmount.getText().toString());
			} catch(Exception e) {
			}
			
			// Checks run in order (time, locations, passengers from 1 to 4, price ready), and only
			// the first failing check is reported.
			if(formData.getTimeType() == CommonConstants.OrderDateType.DAY_NONE || formData.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
				Toast.makeText(this, "请选择出发时间",Toast.LENGTH_SHORT).show();
			} else if(formData.getStartLocation() == null || formData.getDestinationLocation() == null) {
				Toast.makeText(this, "请选择出发地和目的地",Toast.LENGTH_SHORT).show();
			}  else if(persons <= 0) {
				Toast.makeText(this, "请填写乘客人数",Toast.LENGTH_SHORT).show();
			} else if(persons > 4) {
				Toast.makeText(this, "乘客人数最多为4人",Toast.LENGTH_SHORT).show();
			} else if(priceFloat < 0){
				Toast.makeText(this, "请等待生成价格",Toast.LENGTH_SHORT).show();	
			} else {
				
				// The confirmed form is created lazily on Account and then overwritten field by
				// field from the temporary form, together with the price shown to the user.
				ShunFengFormData confirm = Account.getInstance().getShunfengFormData();
				if(confirm == null) {
					confirm = new ShunFengFormData();
					Account.getInstance().setShunfengFormData(confirm);
				}
				confirm.setShunfengPrice(priceFloat);			
				
				confirm.setDestinationLocation(formData.getDestinationLocation());
				confirm.setStartLocation(formData.getStartLocation());
				confirm.setOrderDistance(formData.getOrderDistance());
				
				confirm.setPassenger(persons);
				confirm.setTimeType(formData.getTimeType());
				confirm.setTimeHour(formData.getTimeHour());
				confirm.setTimeMinute(formData.getTimeMinute());
				confirm.setUseCouponCode(formData.getUseCouponCode());
				confirm.setCarCatagory(formData.getCarCatagory());
				
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Clears the route, price and stored distance before the asynchronous request, so a stale
	 * price cannot be submitted while waiting; the listener fills them in again on success.
	 */
	private void queryDrivePlan(double startLat,double startLng,double destLat,double destLng,HttpResponseListener listener) {
		currentDriverPlan = null;
		priceFloat = -1;
		price.setText("");
		price.setVisibility(View.INVISIBLE);
		DrivingParam drivingParam = new DrivingParam();
		drivingParam.from(new com.tencent.lbssearch.object.Location((float)startLat,(float)startLng));	
		drivingParam.to(new com.tencent.lbssearch.object.Location((float)destLat,(float)destLng));
		drivingParam.policy(RoutePlanningParam.DrivingPolicy.LEAST_DISTANCE);
		
		DeviceCommon.getInstance().getShunfengFormData_tmp().setOrderDistance(0);
		tencentSearch.getDirection(drivingParam, listener);
	}	
	
	/**
	 * Receives the driving-route response. On success it keeps the first route and stores its
	 * distance divided by 1000 (12345 becomes 12.345) before recomputing the price. onFailure does
	 * nothing, so priceFloat stays at -1 and submit keeps asking the user to wait.
	 */
	private class Start2DestPlan implements HttpResponseListener {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {
			if (baseObject != null) {
				DrivingResultObject drivingResult = (DrivingResultObject) baseObject;
				if (drivingResult.result != null && drivingResult.result.routes != null
						&& ! drivingResult.result.routes.isEmpty()) {
					currentDriverPlan = drivingResult.result.routes.get(0);
					float orderDis = 1f *currentDriverPlan.distance;
					orderDis /=  1000;
					ShunFengFormData tmp = DeviceCommon.getInstance().getShunfengFormData_tmp();
					tmp.setOrderDistance(orderDis);
					refreshEstimatePriceInPanel(true);
				}
			}
		}

	}	
	
	/**
	 * Resets priceFloat first, so every early exit leaves no usable price. The price is produced
	 * only when a car category, a route and non-empty time text all exist.
	 */
	public void refreshEstimatePriceInPanel(boolean checkOldCoupon) {
		priceFloat = -1;
		
		ShunFengFormData formData = DeviceCommon.getInstance().getShunfengFormData_tmp();
		CarCatagory carType = DeviceCommon.GetInstance().getCarCatagory_Shunfeng();

		
		String timeStr = null;
		try {
			timeStr = startTime.getText().toString().trim();
		} catch(Exception e) {
		}
		
		if(carType == null || currentDriverPlan == null || TextUtils.isEmpty(timeStr)) {
			price.setText("");
			price.setVisibility(View.INVISIBLE);
		} else {
			formData.setCarCatagory(carType.getCar_style_id());
			
			int startHour = formData.getTimeHour();
			// For an immediate departure the current hour is used; otherwise the hour comes from
			// the form.
			if(formData.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
				Date dd = new Date();
				Calendar cc = Calendar.getInstance();
				cc.setTime(dd);
				startHour = cc.get(Calendar.HOUR_OF_DAY);
			}
			// This local float shadows the price TextView field, which is why the view is reached
			// through this.price below.
			float price = Utils.estimatePrice_Pre(carType, currentDriverPlan,startHour,DeviceCommon.getInstance().getDistance_xishu());
			
			Coupon coupon = DeviceCommon.GetInstance().getCouponById(formData.getUseCouponCode());

			// A coupon already on the form is dropped and its code reset to 0 when it is no longer
			// valid for the new base price.
			if(checkOldCoupon && coupon != null) {
				if(! MyCouponActivity.isCouponStillValid(coupon.coupon_id, price, true)) {
					coupon = null;
					formData.setUseCouponCode(0);
				}
			}
			
			
			float couponDis = 0;
			
			// Automatic selection runs only when the user has not set a coupon manually and none
			// is applied.
			if(!formData.isUseCouponCodeUserManualSetting() && formData.getUseCouponCode() <= 0) {
				//遍历所有优惠券，找到折扣后金额最小（也就是折扣绝对值最大）的优惠券
				List<Coupon> savedCoupon = DeviceCommon.GetInstance().getCoupons();
				if(savedCoupon != null && ! savedCoupon.isEmpty()) {
					
					ShunFengFormData form = DeviceCommon.getInstance().getShunfengFormData_tmp();	
					
					int formOrderTime = 0;
					
					if(form.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
						Date date = new Date();
						// Time is encoded as HHMM for comparison with the coupon window, so 8:05
						// becomes 805.
						formOrderTime = date.getHours() * 100 + date.getMinutes();
					} else {
						formOrderTime = form.getTimeHour() * 100 + form.getTimeMinute();
					}
				
					int carStyle = carType.getCar_style_id();
					// A fractional discount saves price times (1 minus discount), so price 50 with
					// 0.8 saves 10; a discount of 1 or more saves that flat amount, so 5 saves 5.
					// The larger saving wins, and on a tie the earlier coupon is kept.
					for(Coupon c : savedCoupon) {
						
						if( (carStyle > 0 && c.getCar_style_id() > 0 &&  c.getCar_style_id() != carStyle) //优惠券指定了车型，优惠券车型和选择车型不匹配
								|| (c.couponMaxMoneyInt > 0 && (price < c.couponMaxMoneyInt)) //价格低于优惠券指定的金额
									|| (formOrderTime < c.canUseStart || formOrderTime > c.canUseEnd)) { 							
							continue;
						}
						
						if(coupon == null) {
							coupon = c;
							if(c.coupon_discount < 1) { //小数点表示折扣，非小数点表示立刻抵消X元
								couponDis = price * (1-coupon.coupon_discount);
							} else {
								couponDis = c.coupon_discount;
							}
						} else {
							float f = 0;
							if(c.coupon_discount < 1) { //小数点表示折扣，非小数点表示立刻抵消X元
								f = price * (1-c.coupon_discount);
							} else {
								f = c.coupon_discount;
							}	
							
							if(f > couponDis) {
								couponDis = f;
								coupon = c;
							}
						}
					}
				}
			}
			
			// The final price applies the chosen coupon and the account's free-taxi flag. The
			// chosen coupon's id is written back to the form, or 0 when there is none.
			price = Utils.estimatePrice(carType, price,startHour, coupon,Account.getInstance().getUser_isFreeTaxi() == 1);
			
			if(coupon == null) {
				formData.setUseCouponCode(0);
			} else {
				formData.setUseCouponCode(coupon.getCoupon_id());
			}
			
			// A negative result hides the price and stores -1; otherwise it is shown with one
			// decimal, so 23.456 becomes "顺风车价格 23.5 元".
			if(price < 0) {
				price = -1;
				this.priceFloat = price;
				this.price.setText("");
				this.price.setVisibility(View.INVISIBLE);	
			} else {
				String s = null;
				if(price < 0) {
					s = "顺风车价格 0 元";
				} else {
					s = String.format("顺风车价格 %.1f 元", price);
				}
				this.price.setText(s);
				this.price.setVisibility(View.VISIBLE);
				this.priceFloat = price;
			}
		}
		
	}	
}
