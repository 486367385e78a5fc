/*
 * Drives the order panel on the main screen: it shows the current order's status, route, time,
 * driver, price breakdown and rating stars, and handles cancel, call-driver, WeChat pay and
 * finish-and-rate actions. The constructor looks up the views and registers a broadcast receiver
 * for order and payment actions, and destroy() must run to unregister it. Nearly all display work
 * is in refresh(), which reads the shared ClientFormData from the Account singleton and is rerun
 * on expand, collapse and order broadcasts. WeChat payment fetches payment data on a background
 * thread and broadcasts it back, so RequestWeixinPay handles it through the receiver.
 * DescountOrdertime computes the wait countdown for immediate orders whenever it is called.
 */
package com.rensania.client.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensania.client.Constants;
import com.rensania.client.MainActivity;
import com.rensania.client.Manifest;
import com.rensania.client.R;
import com.rensania.client.WeiXinUtil;
import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.network.response.QueryCurrentOrderResp;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;
import com.rensania.common.data.DriverInformation;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import vallaza.common.ui.AsyncImageView;
import vallaza.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and stars; one instance is bound to the views
 * of one MainActivity.
 */
public class MainOrderSubPanel implements View.OnClickListener {
	private MainActivity activity = null;
	private View relativeLayout = null;
	private OrderStatusReciever reciever = null;
	private TextView orderStatusName = null;
	private TextView startLocation;
	private TextView destinationLocation;
	private TextView time;
	/**
	 * True when the panel is pulled up to a top margin of -3, false when pushed down to 62% of the
	 * screen height.
	 */
	private boolean expanded;
	private TextView driverNickname;
	private TextView carSubject;
	private Button ctrlArrow;
	private Button cancelbtn;
	private Button makeCallBtn;
	private Button orderDoneBtn;
	/**
	 * Rating from 1 to 5 picked from the star row; startOrder resets it to 5 and the done buttons
	 * send it with SendPingjiaOrder.
	 */
	private int stars;
	/**
	 * Makes OnOrderTakeLongTime fire at most once between calls to startOrder.
	 */
	private boolean extTimeAlerted;

	private View order_accp_desp;
	private ProgressBar progressBar1;
	private TextView order_time_dis;
	
	private AsyncImageView avatar;
	private ImageView avatarBorder;
	private TextView carstyle;

	public MainOrderSubPanel(MainActivity activity) {
		this.activity = activity;
		relativeLayout = activity.findViewById(R.id.main_order_sub_layout);

		// A null scheduler makes onReceive run on the main thread, which RequestWeixinPay and
		// refresh rely on because they touch views.
		reciever = new OrderStatusReciever();
		IntentFilter filter = new IntentFilter(
				Constants.Action.ACTION_ORDER_STATUS);
		filter.addAction(Constants.Action.ACTION_ORDER_CANCELED);
		filter.addAction(Constants.Action.ACTION_ORDER_SUBJECT);
		filter.addAction(Constants.Action.ACTION_ORDER_FAILED);
		filter.addAction(Constants.Action.ACTION_CANCELORDER_FAILED);
		filter.addAction(Constants.Action.ACTION_ORDER_SUCCESS);
		filter.addAction(Constants.Action.ACTION_WEIXIN_PAY_SUCCESS);
		filter.addAction(Constants.Action.ACTION_WEIXIN_PAY_INFO_RET);
		// Only broadcasters holding Manifest.permission.BROADCAST reach this receiver.
		activity.registerReceiver(reciever, filter, Manifest.permission.BROADCAST, null);

		orderStatusName = (TextView) activity
				.findViewById(R.id.order_status_name);
		startLocation = (TextView) activity.findViewById(R.id.order_start);
		destinationLocation = (TextView) activity.findViewById(R.id.order_end);
		time = (TextView) activity.findViewById(R.id.order_time);
		driverNickname = (TextView) activity.findViewById(R.id.nickname);
		carSubject = (TextView) activity.findViewById(R.id.car_subject);

		ctrlArrow = (Button) activity.findViewById(R.id.btn_clos_ordersub);
		ctrlArrow.setOnClickListener(this);
		
		cancelbtn = (Button) activity.findViewById(R.id.btn_cancel);
		cancelbtn.setOnClickListener(this);
		
		makeCallBtn = (Button)activity.findViewById(R.id.make_call);
		makeCallBtn.setOnClickListener(this);
		
		orderDoneBtn = (Button)activity.findViewById(R.id.btn_done_top);
		orderDoneBtn.setOnClickListener(this);

		order_accp_desp = activity.findViewById(R.id.order_accp_desp);
		progressBar1 = (ProgressBar)activity.findViewById(R.id.progressBar1);	
		order_time_dis = (TextView)activity.findViewById(R.id.order_time_dis);	
		
		avatar = (AsyncImageView)activity.findViewById(R.id.driver_avatar);
		avatarBorder = (ImageView)activity.findViewById(R.id.avatar_overlap);
		avatar.setDefaultImageResource(R.drawable.driver_default);
		// Width and height come from the same dimension, so the avatar is square.
		int w = activity.getResources().getDimensionPixelSize(R.dimen.main_avatar_size);
		int h = activity.getResources().getDimensionPixelSize(R.dimen.main_avatar_size);
		avatar.setSize(w, h);
		
		carstyle = (TextView)activity.findViewById(R.id.order_carstyle);
		
		// The star images mstar_0 to mstar_4 are zero-based ids that onClick maps to ratings 1 to
		// 5.
		ImageView star = (ImageView)activity.findViewById(R.id.mstar_1);
		star.setOnClickListener(this);
		star = (ImageView)activity.findViewById(R.id.mstar_2);
		star.setOnClickListener(this);
		star = (ImageView)activity.findViewById(R.id.mstar_3);
		star.setOnClickListener(this);
		star = (ImageView)activity.findViewById(R.id.mstar_4);
		star.setOnClickListener(this);
		star = (ImageView)activity.findViewById(R.id.mstar_0);
		star.setOnClickListener(this);
	}

	/**
	 * Collapses first, which also refreshes content, then removes the panel from layout.
	 */
	public void hide() {
		clospand();
		relativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets the rating to 5 and the timeout alert flag. It then picks one of three paths from the
	 * stored status: query the server, place a new order, or query an order already in progress.
	 */
	public void startOrder() {
		expand();
		stars = 5;
		extTimeAlerted = false;
		order_time_dis.setVisibility(View.INVISIBLE);

		relativeLayout.setVisibility(View.VISIBLE);
		ClientFormData data = Account.getInstance().getFormData();
		// With an unknown status the server is asked for the current order, and its answer comes
		// back as a broadcast.
		if(data.getOrderStatus()==CommonConstants.OrderStatus.ORDER_STATUS_UNKNOWN){
			ProtocolManager.GetInstance().SendQueryCurrentOrderSubject();
			activity.updateResendCodeBtn();
		}else{
			String latestOrder = Account.getInstance().getLatestUndoneOrder();
			if( TextUtils.isEmpty(latestOrder) ){
				//没有latest订单
				data.setDriverInformation(null);
				data.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_CLIENT_ORDERING);
				Account account = Account.getInstance();	
				ProtocolManager.GetInstance().SendOrderWithCurrentSetInClient(account.getBindPhoneNumber(), account.getBindKey());
			}else{
				// A stored undone order id means an order is already placed, so it is only
				// queried, not sent again.
				data.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_ORDERING);
				ProtocolManager.GetInstance().SendQueryCurrentOrderSubject();
				activity.updateResendCodeBtn();
			}
		}
	}

	/**
	 * A top margin of -3 pulls the panel to the top edge so the whole panel is visible.
	 */
	private void expand() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		lp.setMargins(lp.leftMargin, -3, lp.rightMargin, lp.bottomMargin);	
		relativeLayout.setLayoutParams(lp);
		ctrlArrow.setBackgroundResource(R.drawable.arrow_down_simple);
		
		expanded = true;
		refresh();
	}

	private void clospand() {
		// For example, a 1920 px screen gives a top margin of 1190 px (1190.4 truncated), leaving
		// the lower 38% of the panel area visible.
		int h = (int) (activity.GetScreenHeight() * 0.62f);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		lp.setMargins(lp.leftMargin, h, lp.rightMargin, lp.bottomMargin);	
		relativeLayout.setLayoutParams(lp);
		ctrlArrow.setBackgroundResource(R.drawable.arrow_up_simple);
		
		expanded = false;
		refresh();
	}

	@Override
	public void onClick(View v) {
		// Ratings are one higher than the star index: mstar_0 gives 1 star and mstar_4 gives 5.
		if(v.getId() == R.id.mstar_0){
			stars = 1;
			refreshStarPart();
		}else if(v.getId() == R.id.mstar_1){
			stars = 2;
			refreshStarPart();
		}else if(v.getId() == R.id.mstar_2){
			stars = 3;
			refreshStarPart();
		}else if(v.getId() == R.id.mstar_3){
			stars = 4;
			refreshStarPart();
		}else if(v.getId() == R.id.mstar_4){
			stars = 5;
			refreshStarPart();
		}else if (v == ctrlArrow) {
			// expand() and clospand() set expanded again themselves, so the toggle result matches
			// the branch taken.
			expanded = !expanded;
			if(expanded){
				expand();
			}else{
				clospand();
			}			
		}else if(v == cancelbtn){
			activity.OnClickCancelOrder();
		}else if(v == orderDoneBtn){
			// Finishing an order sends the rating, clears the stored undone order and price,
			// resets the form to WAITING with no driver, persists, syncs and hides the panel. This
			// button passes false to OnOrderDone.
			ProtocolManager.GetInstance().SendPingjiaOrder(stars);
			Account.getInstance().setLatestUndoneOrder(null);
			Account.getInstance().setCurrentOrderWithPrice(null);
			ClientFormData status = Account.getInstance().getFormData();
			status.setDriverInformation(null);
			status.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
			Account.getInstance().persist();
			ProtocolManager.GetInstance().SendSyncUserInfos();
			
			hide();
			activity.OnOrderDone(false);
		}else if(v.getId() == R.id.close_sub){
			// Same finish sequence as the done button, but passes true to OnOrderDone; refresh
			// attaches this listener only while the order is DONE.
			ProtocolManager.GetInstance().SendPingjiaOrder(stars);
			Account.getInstance().setLatestUndoneOrder(null);
			Account.getInstance().setCurrentOrderWithPrice(null);
			ClientFormData status = Account.getInstance().getFormData();
			status.setDriverInformation(null);
			status.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
			Account.getInstance().persist();
			ProtocolManager.GetInstance().SendSyncUserInfos();
			
			hide();
			activity.OnOrderDone(true);
		}else if(v == makeCallBtn){
			// Dials only when a driver is known. The 顺风车 car style uses cellphone_shunfeng and the
			// others use cellphone, and an empty number does nothing. ACTION_CALL dials directly
			// and needs the platform CALL_PHONE permission.
			ClientFormData status = Account.getInstance().getFormData();
			if(status != null){
				DriverInformation drinfo = status.getDriverInformation();
				if(drinfo != null){
					String carStyleTitle = DeviceCommon.GetInstance().getCarStyleTitleById(status.getCarCatagory());
					boolean isShunfeng = "顺风车".equals(carStyleTitle);
					String cellphone;
					if(isShunfeng){
						cellphone = drinfo.cellphone_shunfeng;
					}else{
						cellphone = drinfo.cellphone;
					}
					if(!TextUtils.isEmpty(cellphone)){
						cellphone = cellphone.trim();
						Intent mkcallIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+cellphone));
						activity.startActivity(mkcallIntent);
					}
				}
			}
		}else if(v.getId() == R.id.weixin_pay){
			// If the API object is null, isPaySupported stays false and the "not supported" toast
			// shows. An installed app must report a supported API level at or above the threshold
			// before payment starts.
			IWXAPI api = activity.GetWXAPI();
			boolean isPaySupported = false;
			if(api!=null && !api.isWXAppInstalled()){
				Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			}else{
				if(api!=null){
					//是否支持微信支付
					isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
				}
				if(!isPaySupported){
					Toast.makeText(activity, "您没有安装微信或版本不支持微信支付!", Toast.LENGTH_LONG).show();
				}else{
					WeiXinPay(api);
				}
			}
		}
	}

	/**
	 * Runs on the main thread from the receiver. It clears thread so a new pay request can start,
	 * dismisses the blocker and re-enables the pay button before checking the result, so every
	 * outcome leaves the UI usable.
	 */
	private void RequestWeixinPay(String content){
		//处理服务器返回的微信支付信息
		thread = null;
		CommonLoadBlocker blocker = activity.GetLoadBlocker();
		blocker.dismiss();
		((Button)activity.findViewById(R.id.weixin_pay)).setEnabled(true);
		// A null or empty content, meaning no body or a failed request, falls through to the
		// failure toast at the end.
		if(!TextUtils.isEmpty(content)){
			JSONObject json = null;
			try{
				json = new JSONObject(content);
			}catch(Exception e){
			}
			if(json!=null&&json.has("info")){
				//返回的是合法json，那么继续处理支付逻辑
				String serr = null;
				try{
					serr = json.getString("err");
				}catch(Exception e){
				}
				int err = -1;
				if(serr == null){
					try{
						err = json.getInt("err");
					}catch(Exception e){
					}
				}else{
					try{
						err = Integer.parseInt(serr);
					}catch(Exception e){
					}
				}
				JSONObject info = null;
				// Only err 0 lets info be read; any other code leaves info null and ends in the
				// failure toast.
				if(err==0){
					try{
						info = json.getJSONObject("info");
					}catch(Exception e){
					}
				}
				if(info!=null){
					//info里有需要调微信支付的信息
					IWXAPI api = activity.GetWXAPI();
					PayReq req = new PayReq();
					try{
						req.appId = info.getString("appid");
						req.partnerId = "YOUR_PARTNER_ID";//商户号
						req.prepayId = info.getString("prepay_id");
						req.nonceStr = info.getString("nonce_str");
						// The timestamp is in seconds; for example, 1234567890123 ms becomes
						// "1234567890".
						long timestamp = System.currentTimeMillis()/1000;
						req.timeStamp = "" + timestamp;
						req.packageValue = "Sign=WXPay";
						// The signature covers all six fields, so every field must be set before
						// this line and none changed after it.
						req.sign = CommonUtils.signForWeixinPay(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue);
						//转换成功，调用支付
					}catch(Exception e){
						Toast.makeText(activity, "调起支付失败了", Toast.LENGTH_SHORT).show();
						return;//转换失败
					}
					// When sendReq returns false the app could not be launched. The payment
					// outcome comes later through ACTION_WEIXIN_PAY_SUCCESS, which the receiver
					// handles.
					if(!api.sendReq(req)){
						Toast.makeText(activity, "调起支付失败了", Toast.LENGTH_SHORT).show();
					}
					return;
				}	
			}
		}
		// No payment info came back: an empty or broken answer, or an error code.
		Toast.makeText(activity, "调起支付失败了", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Non-null while a pay request is in flight, which blocks a second request; RequestWeixinPay
	 * sets it back to null.
	 */
	private Thread thread;
	private void WeiXinPay(IWXAPI api){
		if(thread==null){
			Account account = Account.getInstance();
			String token = account.getBindKey();
			String userId = account.getUserId();
			String orderId = account.getLatestUndoneOrder();
			// Token, user id and order id are appended as they are, without URL encoding.
			final String url = Constants.SERVICE_BASE_URL + "/order/wx-pay?plat=android&token=" + token + "&user_id=" + userId + "&order_id=" + orderId;
			((Button)activity.findViewById(R.id.weixin_pay)).setEnabled(false);
			CommonLoadBlocker blocker = activity.GetLoadBlocker();
			thread = new Thread(){
				@Override
				public void run(){
					try{
						// The HTTP call runs off the main thread and its result is passed back by
						// broadcast, so the view work in RequestWeixinPay happens on the main
						// thread.
						byte[] buf = WeiXinUtil.httpGet(url);
						if(buf!=null&&buf.length>0){
							String content = new String(buf);
							Intent intent = new Intent(Constants.Action.ACTION_WEIXIN_PAY_INFO_RET);
							intent.putExtra("extra.data", content);
							activity.sendBroadcast(intent);
						}else{
							Log.d("PAY_GET", "服务器请求错误");
							// The broadcast carries no extra data, so RequestWeixinPay gets null
							// and shows the failure toast.
							Intent intent = new Intent(Constants.Action.ACTION_WEIXIN_PAY_INFO_RET);
							activity.sendBroadcast(intent);
						}
					}catch(Exception e){
						Log.e("PAY_GET", "异常：" + e.getMessage());
					}
				}
			};
			thread.start();
			// The blocker stays up until RequestWeixinPay dismisses it.
			blocker.show();
		}
	}
	
	
	
	/**
	 * Must be the last call: activity is set to null afterwards, so no other method of this panel
	 * can run.
	 */
	public void destroy() {
		if (reciever != null) {
			activity.unregisterReceiver(reciever);
			reciever = null;
		}
		activity = null;
	}

	/**
	 * The star row appears only for a DONE order, with stars filled up to the current rating.
	 */
	private void refreshStarPart(){
		ClientFormData data = Account.getInstance().getFormData();
		View v = activity.findViewById(R.id.star_part);
		if(data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DONE){
			v.setVisibility(View.VISIBLE);
			
			SetImageStar(R.id.mstar_0, 1, stars);
			SetImageStar(R.id.mstar_1, 2, stars);
			SetImageStar(R.id.mstar_2, 3, stars);
			SetImageStar(R.id.mstar_3, 4, stars);
			SetImageStar(R.id.mstar_4, 5, stars);
		}else{
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For example, with starCount 3, indexes 1 to 3 get the filled star and indexes 4 and 5 get
	 * the gray one.
	 */
	private void SetImageStar(int res, int idx, int starCount){
		ImageView star = (ImageView)activity.findViewById(res);
		int starRes = starCount>=idx ? R.drawable.star : R.drawable.star_gray;
		star.setImageResource(starRes);
	}
	
	/**
	 * Rebuilds every part of the panel from the shared form data, so each call makes the panel
	 * match the stored order status.
	 */
	private void refresh() {
		ClientFormData data = Account.getInstance().getFormData();
		
		// Hidden first; it is shown again further down only for a scheduled order that has no
		// driver yet.
		order_accp_desp.setVisibility(View.GONE);
		
		// Cancel is offered up to and including DRIVING; it is hidden for AT_DESTINATION, DONE,
		// USER_ONWAY and any status not listed.
		if( data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED || data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CLIENT_ORDERING
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_ORDERING
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_UNKNOWN
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_WAITING
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_WAIT_DRIVER_CONFIRM
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DRIVING ){
			cancelbtn.setVisibility(View.VISIBLE);
		}else{
			cancelbtn.setVisibility(View.GONE);
		}

		
		// Computed once here and reused for the status text, time line, driver line and price
		// section.
		boolean isShunfeng = false;
		String carStyleTitle = DeviceCommon.GetInstance().getCarStyleTitleById(data.getCarCatagory());
		if(carStyleTitle==null||carStyleTitle.length()==0){
			carstyle.setText("嘟嘟为您提供服务");
		}else{
			isShunfeng = "顺风车".equals(carStyleTitle);
			if(isShunfeng){
				carstyle.setText("顺风车订单");
			}else{
				carstyle.setText("嘟嘟为您提供服务");
			}
		}
		
		
		if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_AT_DESTINATION) {
			orderStatusName.setText(R.string.status_at_destination);
		} else if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED
				|| data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE) {
			orderStatusName.setText(R.string.status_canceled);
		} else if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DONE) {
			orderStatusName.setText(R.string.status_order_done);
		} else if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DRIVING) {
			orderStatusName.setText(R.string.status_order_driving);
		} else if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_USER_ONWAY) {
			orderStatusName.setText(R.string.status_on_the_way);
		} else {
			// Any status not matched above is shown as ordering, with its own wording for 顺风车.
			if(isShunfeng){
				orderStatusName.setText("顺风车已下单");
			}else{
				orderStatusName.setText(R.string.status_ordering);
			}
		}

		if (data.getStartLocation() == null) {
			startLocation.setText(null);
		} else {
			startLocation
					.setText(data.getStartLocation().geoAddress);
		}

		if (data.getDestinationLocation() == null) {
			destinationLocation.setText(null);
		} else {
			destinationLocation.setText(data.getDestinationLocation()
					.geoAddress);
		}

		String str;
		// Any time type other than now, today or tomorrow is shown as the day after tomorrow.
		if (data.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
			str = activity.getResources().getString(R.string.day_rightnow);
		} else if (data.getTimeType() == CommonConstants.OrderDateType.DAY_TODAY) {
			str = activity.getResources().getString(R.string.day_today,
					data.getTimeHour(), data.getTimeMinute());
		} else if (data.getTimeType() == CommonConstants.OrderDateType.DAY_TOMORROW) {
			str = activity.getResources().getString(R.string.day_tomorrow,
					data.getTimeHour(), data.getTimeMinute());
		} else {
			str = activity.getResources().getString(R.string.day_after_tomorrow,
					data.getTimeHour(), data.getTimeMinute());
		}
		// 顺风车 orders add the passenger count after the time.
		if(isShunfeng){
			str = str + " (" + data.getPassenger() + "人乘车)"; 
		}
		time.setText(str);

		DriverInformation driverInfo = data.getDriverInformation();
		// With no driver, the driver views are hidden. Immediate orders show the spinner, and
		// scheduled orders show the acceptance note instead.
		if (driverInfo == null) {
			avatar.setVisibility(View.INVISIBLE);
			driverNickname.setText(null);
            carSubject.setText(null);
            avatarBorder.setVisibility(View.INVISIBLE);
            makeCallBtn.setVisibility(View.GONE);
            
            if(progressBar1!=null && data.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW){
            	progressBar1.setVisibility(View.VISIBLE);
            }

            if(data.getTimeType() != CommonConstants.OrderDateType.DAY_RIGHTNOW){
            	order_accp_desp.setVisibility(View.VISIBLE);
            	progressBar1.setVisibility(View.GONE);
            }
		} else {
			// The call button is shown only while the order is DRIVING.
			if (data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DRIVING)
				makeCallBtn.setVisibility(View.VISIBLE);
			else
				makeCallBtn.setVisibility(View.GONE);
			
			if(progressBar1!=null)
				progressBar1.setVisibility(View.GONE);
			avatar.setVisibility(View.VISIBLE);
			String s;
			if(isShunfeng){
				// String.valueOf turns a null nickname into the text "null" instead of throwing.
				s = new StringBuilder(String.valueOf(driverInfo.nickname))
				.append(" ( ").append(driverInfo.cellphone_shunfeng).append(" )")
				.toString();
			}else{
				s = new StringBuilder(String.valueOf(driverInfo.nickname))
				.append(" ( ").append(driverInfo.cellphone).append(" )")
				.toString();
			}
			driverNickname.setText(s);
			s = activity.getText(R.string.car_pai) + " "
					+ driverInfo.carNumber + " " + driverInfo.carColor
					+ driverInfo.carBrand;
			carSubject.setText(s);
			avatar.setUrl(driverInfo.avatar);
			avatarBorder.setVisibility(View.VISIBLE);
		}
		
		// The price section has data only AT_DESTINATION or DONE; otherwise null hides it.
		if(data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_AT_DESTINATION || data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DONE ){
			RefreshPriceDetail(Account.getInstance().getCurrentOrderWithPrice(), isShunfeng);
		}else{
			RefreshPriceDetail(null, isShunfeng);
		}
		
		Button weixinPay = (Button)activity.findViewById(R.id.weixin_pay);
		Button freeBtn = (Button)activity.findViewById(R.id.free_btn);
		// At the destination, a total that is missing, unparsable or not above 0 shows the free
		// button; for example, "12.5" shows WeChat pay and "0" shows the free button.
		if(data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_AT_DESTINATION ){
			QueryCurrentOrderResp.QueryCurrentOrderRespInfo priceInfo = Account.getInstance().getCurrentOrderWithPrice();
			float priceAll = 0;
			if(priceInfo!=null&&priceInfo.order_allMoney!=null) {
				try{
					priceAll = Float.parseFloat(priceInfo.order_allMoney);
				}catch(Exception e){
				}
			}
			if(priceAll<=0){
				freeBtn.setVisibility(View.VISIBLE);
				freeBtn.setOnClickListener(null);
				weixinPay.setVisibility(View.GONE);
				weixinPay.setOnClickListener(null);
			}else{
				freeBtn.setVisibility(View.GONE);
				freeBtn.setOnClickListener(null);
				weixinPay.setVisibility(View.VISIBLE);
				weixinPay.setOnClickListener(this);
			}
		}else{
			weixinPay.setVisibility(View.GONE);
			weixinPay.setOnClickListener(null);
			freeBtn.setVisibility(View.GONE);
			freeBtn.setOnClickListener(null);
		}
		
		// Listeners are attached only while the order is DONE, so the close_sub and orderDoneBtn
		// branches of onClick can fire only then.
		Button close_sub = (Button)activity.findViewById(R.id.close_sub);
		if(data.getOrderStatus() == CommonConstants.OrderStatus.ORDER_STATUS_DONE){
			close_sub.setVisibility(View.VISIBLE);
			close_sub.setOnClickListener(this);
			
			orderDoneBtn.setVisibility(View.VISIBLE);
			orderDoneBtn.setOnClickListener(this);
		}else{
			close_sub.setVisibility(View.GONE);
			close_sub.setOnClickListener(null);
			
			orderDoneBtn.setVisibility(View.GONE);
			orderDoneBtn.setOnClickListener(null);
		}
		
		// Runs last so the star row follows the status used above.
		refreshStarPart();
	}

	
	/**
	 * A null order hides the whole price block; the night flag is the string "1".
	 */
	private void RefreshPriceDetail(QueryCurrentOrderResp.QueryCurrentOrderRespInfo order, boolean isShunfeng){
		View vg = activity.findViewById(R.id.price_part);
		
		if(order==null){
			vg.setVisibility(View.INVISIBLE);
		}else{
			vg.setVisibility(View.VISIBLE);
			boolean isNightOrder = "1".equals(order.getIs_night());//是否是夜间单
			String nightStr = "";
			if(isNightOrder){
				nightStr = "（夜间）";
			}

			// 顺风车 shows only a fixed total. The five detail rows use INVISIBLE, so they keep their
			// space.
			if(isShunfeng){
				TextView priceTotal = (TextView)activity.findViewById(R.id.price_total);
				String str = "顺风车一口价:" + Utils.catPrice(order.getOrder_allMoney());
				priceTotal.setText(str);
				
				View v = activity.findViewById(R.id.price_d_0);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_0_R);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_0_line);
				v.setVisibility(View.INVISIBLE);
				
				v = activity.findViewById(R.id.price_d_1);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_1_R);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_1_line);
				v.setVisibility(View.INVISIBLE);
				
				v = activity.findViewById(R.id.price_d_2);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_2_R);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_2_line);
				v.setVisibility(View.INVISIBLE);
				
				v = activity.findViewById(R.id.price_d_3);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_3_R);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_3_line);
				v.setVisibility(View.INVISIBLE);
				
				v = activity.findViewById(R.id.price_d_4);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_4_R);
				v.setVisibility(View.INVISIBLE);
				v = activity.findViewById(R.id.price_d_4_line);
				v.setVisibility(View.INVISIBLE);
			}else{
				TextView priceTotal = (TextView)activity.findViewById(R.id.price_total);
				String str = Utils.catPrice(order.getOrder_allMoney());
				priceTotal.setText(str);
	
				String yuan = activity.getString(R.string.txt_yuan);
				
				// Rows 0 to 2 show distance with its cost, duration with its cost, and the minimum
				// charge, each marked when the order is a night order.
				str = Utils.catPrice(order.getOrder_mileage());
				str = activity.getString(R.string.txt_how_far, str);
				TextView priceD0 = (TextView)activity.findViewById(R.id.price_d_0);
				priceD0.setText(str);
				
				str = Utils.catPrice(order.getOrder_mileage_money()) + yuan + nightStr;
				TextView priceD0R = (TextView)activity.findViewById(R.id.price_d_0_R);
				priceD0R.setText(str);
				
				str = order.getOrder_allTime();
				str = activity.getString(R.string.txt_wait_minute, str);
				TextView priceD1 = (TextView)activity.findViewById(R.id.price_d_1);
				priceD1.setText(str);
				
				str = Utils.catPrice(order.getOrder_duration_money()) + yuan + nightStr;
				TextView priceD1R = (TextView)activity.findViewById(R.id.price_d_1_R);
				priceD1R.setText(str);
				
				TextView priceD2 = (TextView)activity.findViewById(R.id.price_d_2);
				priceD2.setText("最低消费");
				
				TextView priceD2R = (TextView)activity.findViewById(R.id.price_d_2_R);
				str = Utils.catPrice(order.getOrder_initiate_rate()) + yuan + nightStr;
				priceD2R.setText(str);
				
				// The discount is the list price minus the charged total. For example, a 20
				// mileage cost plus a 5 duration cost gives 25, raised to a 30 minimum, then 45 at
				// night (×1.5); a 40 charge leaves "5.0". Any value that fails to parse counts as
				// 0.
				float km_price = 0;try{km_price = Float.parseFloat(order.getOrder_mileage_money());}catch(Exception e){}
				float time_price = 0;try{time_price = Float.parseFloat(order.getOrder_duration_money());}catch(Exception e){}
				float base_price = 0;try{base_price = Float.parseFloat(order.getOrder_initiate_rate());}catch(Exception e){}
				float total_price = km_price + time_price;	
				if( total_price < base_price ){
					total_price = base_price;
				}
				if( isNightOrder ){
					total_price = total_price*1.5f;
				}
				//优惠的钱，只在大于0时显示
				float real_price = 0;try{real_price = Float.parseFloat(order.getOrder_allMoney());}catch(Exception e){}
				float dis_price = total_price - real_price;				
				String s_dis_price = null;
				if(dis_price > 0){
					s_dis_price = String.format("%.1f", dis_price);
				}
				// %.1f rounds values under 0.05 to "0.0", which then counts as no discount and
				// hides the row.
				if( s_dis_price == null || s_dis_price.equals("0") || s_dis_price.equals("0.0") ){
					s_dis_price = null;
				}
				
				//第5行不显示
				View v = activity.findViewById(R.id.price_d_4);
				v.setVisibility(View.GONE);
				v = activity.findViewById(R.id.price_d_4_line);
				v.setVisibility(View.GONE);
				v = activity.findViewById(R.id.price_d_4_R);
				v.setVisibility(View.GONE);


				//显示优惠的钱
				if(TextUtils.isEmpty(s_dis_price)){
					v = activity.findViewById(R.id.price_d_3);
					v.setVisibility(View.GONE);
					v = activity.findViewById(R.id.price_d_3_line);
					v.setVisibility(View.GONE);
					v = activity.findViewById(R.id.price_d_3_R);
					v.setVisibility(View.GONE);
				}else{						
					TextView priceD3 = (TextView)activity.findViewById(R.id.price_d_3);
					priceD3.setVisibility(View.VISIBLE);
					View priceD3Line = activity.findViewById(R.id.price_d_3_line);
					priceD3Line.setVisibility(View.VISIBLE);
					TextView priceD3R = (TextView)activity.findViewById(R.id.price_d_3_R);
					priceD3R.setVisibility(View.VISIBLE);
					
					String c_title = null;
					if(TextUtils.isEmpty(c_title)){
						c_title = "折扣优惠";
					}
					priceD3.setText(c_title);
					
					str = s_dis_price + yuan;
					priceD3R.setText(str);
				}
			}
		}
	}

	
	/**
	 * Returns true while an immediate, non-顺风车 order is counting down, or when its start location
	 * is missing. A configured maximum below 1 becomes 3 minutes. For example, 180 s allowed and
	 * 50 s elapsed shows 130. Past the limit it shows "--", alerts once and returns false.
	 */
	public boolean DescountOrdertime(){
		ClientFormData data = Account.getInstance().getFormData();
		int maxWaitMinute = DeviceCommon.GetInstance().getMaxWaitMinute();
		if( maxWaitMinute < 1){
			maxWaitMinute = 3;
		}
		
		String carStyleTitle = DeviceCommon.GetInstance().getCarStyleTitleById(data.getCarCatagory());
		boolean isShunfeng = "顺风车".equals(carStyleTitle);
		
		boolean inOrderCountDown = false;
		if(data.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW && !isShunfeng){
			if(data.getStartLocation() == null){
				order_time_dis.setVisibility(View.INVISIBLE);
				inOrderCountDown = true;
			}else{
				long ot = Account.getInstance().getOrderTime();
				// An order time of 0 or less shows "--" and returns false.
				if( ot <= 0){
					order_time_dis.setText("--");
					order_time_dis.setVisibility(View.VISIBLE);
				}else{
					long sysot = System.currentTimeMillis();
					ot = (sysot - ot)/1000;
					if(ot>maxWaitMinute*60){
						// Setting the order time to 0 and persisting sends later calls down the
						// "--" branch without a second alert.
						Account.getInstance().setOrderTime(0);
						Account.getInstance().persist();
						order_time_dis.setVisibility(View.VISIBLE);
						order_time_dis.setText("--");
						if(!extTimeAlerted){
							extTimeAlerted = true;
							activity.OnOrderTakeLongTime();
						}
					}else{
						int secondsLeft = (int) (maxWaitMinute*60 - ot);
						order_time_dis.setText(String.format("%d", secondsLeft));
						order_time_dis.setVisibility(View.VISIBLE);
						inOrderCountDown = true;
					}
				}
			}
		}else{
			order_time_dis.setVisibility(View.INVISIBLE);
		}
		return inOrderCountDown;
	}
	
	
	/**
	 * Handles each order and payment action on the main thread; an intent with an unknown action
	 * is ignored.
	 */
	private class OrderStatusReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			if (intent != null) {
				if(Constants.Action.ACTION_WEIXIN_PAY_INFO_RET.equals(intent.getAction())){
					//返回了微信支付的信息
					String s = intent.getStringExtra("extra.data");
					RequestWeixinPay(s);
				}else if (Constants.Action.ACTION_ORDER_STATUS.equals(intent
						.getAction())) {
					refresh();
				}else if(Constants.Action.ACTION_ORDER_CANCELED.equals(intent.getAction())){
					hide();
					activity.OnOrderCanceled();
				}else if(Constants.Action.ACTION_ORDER_FAILED.equals(intent.getAction())){
					hide();
					activity.OnOrderCanceled();
					Toast.makeText(context, "预约订单失败", Toast.LENGTH_SHORT).show();
				}else if(Constants.Action.ACTION_CANCELORDER_FAILED.equals(intent.getAction())){
					Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
				}else if(Constants.Action.ACTION_ORDER_SUCCESS.equals(intent.getAction())){
					// A positive car style id from the server triggers a suggestion to pick that
					// style; the default -1 means none.
					int carsupp = intent.getIntExtra("extra.support.carstyle", -1);
					String carsupp_name = intent.getStringExtra("extra.support.carstyle.name");
					refresh();
					activity.updateResendCodeBtn();
					if(carsupp > 0){
						activity.shouldSupportUserToChooseBetterCarStyle(carsupp_name, carsupp);
					}
				}else if(Constants.Action.ACTION_WEIXIN_PAY_SUCCESS.equals(intent.getAction())){
					// Marks the order DONE locally so refresh shows the rating stars and done
					// buttons.
					Account.getInstance().getFormData().setOrderStatus( CommonConstants.OrderStatus.ORDER_STATUS_DONE );
					
					refresh();
				}
			}
		}
	}
	
}
