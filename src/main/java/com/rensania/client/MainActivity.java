/*
 * Runs the main ride-booking screen: a Tencent map with the user's position, start and destination
 * markers and a driving route, plus top, bottom, car-type and order panels. Location fixes, search
 * and time results, and driving-route replies all feed one shared form from Account, then
 * RefreshBottomPanel and refreshEstimatePriceInPanel redraw the map and recompute the price with
 * the best coupon. One CommonAlert serves every confirmation, and its tag picks the action in
 * onClick. A JPush broadcast triggers a coupon sync, a finished order can be shared to the WeChat
 * timeline, and a one-time ad image is shown once it loads.
 */
package com.rensania.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.CommonAlert;
import com.rensania.client.view.CommonLoadBlocker;
import com.rensania.client.view.MainBottomPanel;
import com.rensania.client.view.MainCartypePanel;
import com.rensania.client.view.MainOrderSubPanel;
import com.rensania.client.view.MainTopBar;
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
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import vallaza.common.ui.AsyncImageView;
import vallaza.common.ui.OnAsyncImgListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the dialog click listener, the async ad-image listener, the Tencent location
 * listener and the WeChat callback handler, so all of those callbacks land on the main thread of
 * this one instance.
 */
public class MainActivity extends Activity implements DialogInterface.OnClickListener,
		OnAsyncImgListener, TencentLocationListener, IWXAPIEventHandler {

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int REQ_SEARCH_START = 0;
	private static final int REQ_SEARCH_END = 1;
	private static final int REQ_EDIT_TIME = 3;
	private static final int REQ_CHOOSE_COUPON = 4;

	private static final int REQ_DEPLOY_SHUNFENGCHE = 5;

	/**
	 * Taken from the MapView in onCreate; RefreshBottomPanel and the route callback add markers
	 * and polylines to it, so they must not run before onCreate.
	 */
	private TencentMap map;

	// 检查是否为空来知道是否定位成功！
	private Marker markerUser, markerStart, markerDest, markerDriver;
	/**
	 * The drawn route from start to destination; it is removed before a new one is added, so at
	 * most one is on the map.
	 */
	private Polyline start2DestLine;
	/**
	 * First route of the latest driving-plan reply; it feeds the price estimate, and
	 * removeOverlaps sets it back to null.
	 */
	private DrivingResultObject.Route currentDriverPlan;
	private Start2DestPlan start2DestListener;

	/**
	 * Drives the once-a-second order countdown started by updateResendCodeBtn.
	 */
	private OrderDisCountResendHandler resendHandler;

	private MainTopBar mainTopBar;
	private MainBottomPanel mainBottomPanel;
	private TencentSearch tencentSearch;
	private CommonLoadBlocker loadBlocker;

	private CommonAlert commonAlert;

	/**
	 * True until the first good fix arrives, and set back to true by OnOrderDone, so the next fix
	 * recenters the map and rebuilds the user's location, city and district.
	 */
	private boolean firstLocate = true;

	private MapView mapview;
	private MainCartypePanel mainCartypePanel;
	private MainOrderSubPanel mainOrderSubPanel = null;

	private MessageReceiver mainReceiver;

	/**
	 * Set once SendSyncUserInfosForHistory reports it was sent, so onResume stops trying after
	 * that.
	 */
	private boolean isStartHistorySend;
	/**
	 * Makes startLoadAd run at most once per activity instance, even when no ad URL is set.
	 */
	private boolean adLoaded;
	private AsyncImageView adview;

	public static final String MESSAGE_RECEIVED_ACTION_JPUSH = "com.rensania.client.MESSAGE_RECEIVED_ACTION";
	/**
	 * True between onResume and onPause; it is public and static, so code outside the activity can
	 * read it.
	 */
	public static boolean isForeground = false;

	/**
	 * Created in onCreate; used for incoming intents, sharing and the installed-app check.
	 */
	private IWXAPI api;

	/**
	 * Asks for confirmation instead of leaving at once; the alert's positive button with tag 2
	 * calls super.onBackPressed in onClick.
	 */
	@Override
	public void onBackPressed() {
		commonAlert.setTag(2);
		commonAlert.show("您确定要退出嘟嘟出行吗？", "退出", "算了");
	}

	/**
	 * Car style id offered by shouldSupportUserToChooseBetterCarStyle, sent by onClick when the
	 * user accepts the alert with tag 3.
	 */
	private int s_car;

	/**
	 * Remembers the suggested style and shows the tag-3 alert; nothing is sent until the user
	 * presses the positive button.
	 */
	public void shouldSupportUserToChooseBetterCarStyle(String s_car_title,
			int s_car) {
		commonAlert.setTag(3);
		this.s_car = s_car;
		commonAlert.show("您选的车型当前没有合适的司机\n" + "系统向您推荐车型" + s_car_title, "换成"
				+ s_car_title, "不了");
	}

	public void openAccount() {
		// Detaching the ad listener before leaving means an ad load that finishes while another
		// screen is on top does not open the ad cover; any exception from this is ignored. The
		// other navigation methods do the same.
		try {
			if (adview != null)
				adview.setOnAsyncImgListener(null);
		} catch (Exception e) {
		}
		// Unbound users go to the login/bind screen, bound users to their info list; neither
		// screen is started for a result.
		if (!Account.getInstance().isBinded()) {
			Intent intent = new Intent(this, LoginBindActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UserInfoListActivity.class);
			startActivity(intent);
		}
	}

	public void startSearchAddress(boolean destination) {
		try {
			if (adview != null)
				adview.setOnAsyncImgListener(null);
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, PoiSearchActivity.class);
		intent.putExtra(PoiSearchActivity.EXTRA_TYPE, destination ? PoiSearchActivity.SEARCH_TYPE_DESTINATION : PoiSearchActivity.SEARCH_TYPE_START);
		// The request code tells onActivityResult which search came back; both codes lead to the
		// same full refresh.
		if (destination)
			startActivityForResult(intent, REQ_SEARCH_END);
		else
			startActivityForResult(intent, REQ_SEARCH_START);
	}

	/**
	 * Only RESULT_OK results act. A search result refreshes markers, route and price, an edited
	 * time refreshes only the time label and price, and a chosen coupon recomputes the price
	 * without rechecking the old coupon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_SEARCH_END || requestCode == REQ_SEARCH_START)
				RefreshBottomPanel(false);
			else if (requestCode == REQ_EDIT_TIME)
				RefreshBottomPanel(true);
			else if (requestCode == REQ_CHOOSE_COUPON)
				refreshEstimatePriceInPanel(false);
			else if (requestCode == REQ_DEPLOY_SHUNFENGCHE) {
				// The shunfeng result starts an order only when form data was stored; a bound user
				// gets the order panel, and an unbound user is sent to the account screen instead.
				ShunFengFormData fs = Account.getInstance()
						.getShunfengFormData();
				// 完成顺风车设置了
				if (fs != null) {
					if (Account.getInstance().isBinded()) {
						mainTopBar.hideAccountIcon();
						mainBottomPanel.colspanBottonPanel();
						mainOrderSubPanel.startOrder();
					} else {
						openAccount();
					}

				}
			}
		}
	}

	public void startEditTime() {
		try {
			if (adview != null)
				adview.setOnAsyncImgListener(null);
		} catch (Exception e) {
		}
		startActivityForResult(new Intent(this, EditTimeActivty.class),
				REQ_EDIT_TIME);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Failed fixes are only logged; the markers and form stay as they were.
		if (error == TencentLocation.ERROR_OK) {
			if (map != null && mapview != null) {
				ClientFormData fd = Account.getInstance().getFormData();
				// The user marker is created on the first fix and moved afterwards, so only one
				// exists.
				if (markerUser == null) {
					MarkerOptions opt = new MarkerOptions()
							.position(
									new LatLng((float) location.getLatitude(),
											(float) location.getLongitude()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.loc_pointer_self));
					markerUser = map.addMarker(opt);
				} else
					markerUser.setPosition(new LatLng((float) location
							.getLatitude(), (float) location.getLongitude()));

				// After the first fix, a user location is only created, with a panel refresh, if
				// none is stored yet; otherwise its coordinates are updated in place and the
				// address and panel stay as they are.
				if (!firstLocate) {
					Location loc = fd.getUserLocation();
					if (loc == null) {
						Location l = new Location();
						l.setLatitude(location.getLatitude());
						l.setLongitude(location.getLongitude());
						l.setGeoAddress(location.getName());
						fd.setUserLocation(l);
						RefreshBottomPanel(false);

					} else {
						loc.setLatitude(location.getLatitude());
						loc.setLongitude(location.getLongitude());
					}
				} else {
					// First fix: the map is centered at zoom 17, and the city and district are
					// parsed from the fix's address before a new user location replaces the old
					// one.
					firstLocate = false;
					map.setCenter(new LatLng(location.getLatitude(), location
							.getLongitude()));
					map.setZoom(17);
					Location l = new Location();
					l.setLatitude(location.getLatitude());
					l.setLongitude(location.getLongitude());
					l.setGeoAddress(location.getName());
					fd.setUserCity(Utils.getCityInAddress(location.getAddress()));
					fd.setUserLocationDistrict(Utils.getDistrictInAddress(location.getAddress()));
					fd.setUserLocation(l);

					RefreshBottomPanel(false);

				}
			}
		} else {
			Log.w(MainActivity.class.getSimpleName(),
					"onLocationChanged failed, reason = " + reason);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	/**
	 * Read in onCreate from the default display; it stays 0 if no WindowManager is returned.
	 */
	private int screenHeight = 0;

	public int GetScreenHeight() {
		return this.screenHeight;
	}

	/**
	 * Stores the new intent so getIntent returns it, then lets the WeChat API turn it into an
	 * onReq or onResp call.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Clears the form before the panels are built, so they start empty. It then sets up the map,
	 * panels and the high-priority push receiver, starts location updates with this activity as
	 * the listener, syncs user info, and hands the launch intent to the WeChat API.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isStartHistorySend = false;
		setContentView(R.layout.activity_main);
		loadBlocker = new CommonLoadBlocker(this);
		commonAlert = new CommonAlert(this);
		commonAlert.setOnClickListener(this);

		/** 清掉所有的表单数据 **/
		Account.getInstance().getFormData().clear();
		resendHandler = new OrderDisCountResendHandler(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			// Screen height in pixels, exposed through GetScreenHeight.
			screenHeight = wm.getDefaultDisplay().getHeight();
		}

		mainTopBar = new MainTopBar(this);
		mainBottomPanel = new MainBottomPanel(this);
		mapview = (MapView) findViewById(R.id.mapview);
		adview = (AsyncImageView) findViewById(R.id.adview);
		map = mapview.getMap();
		map.setSatelliteEnabled(false);
		start2DestListener = new Start2DestPlan();
		tencentSearch = new TencentSearch(this);

		mainCartypePanel = new MainCartypePanel(this);
		// Builds the car-type list; OnOrderCanceled and OnOrderDone call it again after changing
		// the form.
		mainCartypePanel.RefreshCarTypes();

		mainOrderSubPanel = new MainOrderSubPanel(this);
		// The order panel stays hidden until startOrder is called from submit, shunfeng setup or a
		// valid undone order in onResume.
		mainOrderSubPanel.hide();

		mainReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000); // 推送消息的优先级高一点
		filter.addAction(MESSAGE_RECEIVED_ACTION_JPUSH);
		// Priority 1000 puts this receiver ahead of lower-priority ones for ordered broadcasts,
		// and the BROADCAST permission limits delivery to senders that hold it.
		registerReceiver(mainReceiver, filter, Manifest.permission.BROADCAST, null);

		TencentLocationRequest request = TencentLocationRequest.create();
		TencentLocationManager locationManager = TencentLocationManager
				.getInstance(this);
		// A non-zero return means registration failed; this is only logged and the screen goes on
		// without fixes.
		int error = locationManager.requestLocationUpdates(request, this);
		if (error != 0) {
			Log.e(OrderObserverService.class.getSimpleName(),
					"Register tencent location service failed, error = "
							+ error);
		}
		ProtocolManager.GetInstance().SendSyncUserInfos();
		this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Handles the intent that launched the activity; later ones arrive through onNewIntent.
		this.api.handleIntent(getIntent(), this);
	}

	public IWXAPI GetWXAPI() {
		return this.api;
	}

	/**
	 * Passes the estimated price to the coupon screen so it can judge which coupons apply; the
	 * result comes back as REQ_CHOOSE_COUPON.
	 */
	public void onChooseCoupon(float estimatePrice) {
		if (Account.getInstance().isBinded()) {
			Intent intent = new Intent(this, MyCouponActivity.class);
			intent.putExtra(MyCouponActivity.EXTRA_OPT, true);
			intent.putExtra(MyCouponActivity.EXTRA_PRICE, estimatePrice);
			try {
				if (adview != null)
					adview.setOnAsyncImgListener(null);
			} catch (Exception e) {
			}
			startActivityForResult(intent, REQ_CHOOSE_COUPON);
		} else {
			openAccount();
		}
	}

	public void onSubmitOrder() {

		// Clears the stored shunfeng form data, then either starts the order panel or, for an
		// unbound user, opens the account screen.
		Account.getInstance().setShunfengFormData(null);
		if (Account.getInstance().isBinded()) {
			mainTopBar.hideAccountIcon();
			mainBottomPanel.colspanBottonPanel();
			mainOrderSubPanel.startOrder();
		} else {
			openAccount();
		}

	}

	/**
	 * Marks the activity as not in the foreground before the map and push SDK are paused.
	 */
	@Override
	protected void onPause() {
		isForeground = false;
		mapview.onPause();
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		isForeground = true;

		// The history sync is retried on each resume until it reports success once, while the
		// coupon sync below is sent on every resume.
		if (!isStartHistorySend) {
			if (ProtocolManager.GetInstance()
					.SendSyncUserInfosForHistory()) {
				isStartHistorySend = true;
			}
		}

		// /优惠券模块
		ProtocolManager.GetInstance().SendSyncUserInfosForCoupon();

		mapview.onResume();
		// With a valid undone order, the order panel is reopened and the ad is skipped; otherwise
		// the ad is loaded once and the account icon and notices are shown.
		if (Account.getInstance().isLatestUndoneOrderValid()) {
			mainTopBar.hideAccountIcon();
			mainOrderSubPanel.startOrder();
		} else {
			startLoadAd();

			mainTopBar.showAccountIcon();
			mainTopBar.refreshNotice();
		}
		super.onResume();
	}

	public CommonLoadBlocker GetLoadBlocker() {
		return this.loadBlocker;
	}

	/**
	 * Detaches the listeners, removes location updates (ignoring failures), and destroys and nulls
	 * the map and panels. The nulled mainBottomPanel is what RefreshBottomPanel and the route
	 * callback check before they touch the UI.
	 */
	@Override
	protected void onDestroy() {
		if (adview != null)
			adview.setOnAsyncImgListener(null);
		if (mainReceiver != null) {
			unregisterReceiver(mainReceiver);
			mainReceiver = null;
		}
		TencentLocationManager locationManager = TencentLocationManager
				.getInstance(this);
		try {
			locationManager.removeUpdates(this);
		} catch (Exception ex) {
		}

		mapview.onDestroy();
		mapview = null;
		mainTopBar.destory();
		mainTopBar = null;
		mainBottomPanel.destory();
		mainBottomPanel = null;
		mainOrderSubPanel.destroy();
		mainOrderSubPanel = null;
		super.onDestroy();
	}

	/**
	 * 外部通知刷新主页面数据！
	 */
	public void RefreshBottomPanel(boolean justTime) {
		// Does nothing once onDestroy has nulled the panel.
		if (mainBottomPanel != null) {
			// 数据不等于null，才刷新控件上的数据。否则让控件显示提示！
			ClientFormData status = Account.getInstance()
					.getKuaiChe_FormData();
			if (status.getStartLocation() == null) {
				mainBottomPanel.setDeparture(null);
			} else {
				mainBottomPanel.setDeparture(status.getStartLocation()
						.geoAddress);
			}
			if (status.getDestinationLocation() == null) {
				mainBottomPanel.setDestination(null);
			} else {
				mainBottomPanel.setDestination(status
						.getDestinationLocation().geoAddress);
			}
			mainBottomPanel.setDepartureTime(status.getTimeType(),
					status.getTimeHour(), status.getTimeMinute());
			// justTime only refreshes the time label and price; markers and the route are left
			// alone.
			if (justTime) {
				refreshEstimatePriceInPanel(true);
			} else {
				Location pStart = status.getStartLocation();
				Location pEnd = status.getDestinationLocation();

				// With both ends known, each marker is created once and moved on later calls, and
				// a new driving plan is requested; its reply draws the line and updates the price.
				if (pStart != null && pEnd != null) {
					mainBottomPanel.ShowOrderPart();
					if (markerStart == null) {
						MarkerOptions opt = new MarkerOptions()
								.position(
										new LatLng((float) pStart.latitude,
												(float) pStart.longitude))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.path_mark_start));
						markerStart = map.addMarker(opt);
					} else
						markerStart.setPosition(new LatLng(
								(float) pStart.latitude,
								(float) pStart.longitude));

					if (markerDest == null) {
						MarkerOptions opt = new MarkerOptions()
								.position(
										new LatLng((float) pEnd.latitude,
												(float) pEnd.longitude))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.path_mark_end));
						markerDest = map.addMarker(opt);
					} else
						markerDest.setPosition(new LatLng(
								(float) pEnd.latitude, (float) pEnd.longitude));

					queryDrivePlan((float) pStart.latitude,
							(float) pStart.longitude, (float) pEnd.latitude,
							(float) pEnd.longitude, start2DestListener);

				} else {
					// If either end is missing, all markers, the line and the stored route are
					// dropped and the order part of the panel is hidden.
					removeOverlaps();
					mainBottomPanel.HideOrderPart();
				}

			}
		}
	}

	/**
	 * Coordinates are narrowed to float for the search API, and the route is asked for with the
	 * least-distance policy.
	 */
	private void queryDrivePlan(double p1Lat, double p1Lng, double p2Lat,
			double p2Lng, HttpResponseListener listener) {
		DrivingParam drivingParam = new DrivingParam();
		drivingParam.from(new com.tencent.lbssearch.object.Location((float) p1Lat, (float) p1Lng));
		drivingParam.to(new com.tencent.lbssearch.object.Location((float) p2Lat, (float) p2Lng));
		drivingParam.policy(RoutePlanningParam.DrivingPolicy.LEAST_DISTANCE);
		// The order distance is reset to 0 before the request, and onFailure does nothing, so a
		// failed plan leaves 0 rather than the previous trip's distance.
		Account.getInstance().getFormData().setOrderDistance(0);
		tencentSearch.getDirection(drivingParam, listener);
	}

	/**
	 * Removes every overlay and nulls the markers, so RefreshBottomPanel creates fresh ones next
	 * time; nulling the route makes the next estimate run without one.
	 */
	private void removeOverlaps() {
		if (markerStart != null)
			markerStart.remove();
		if (markerDest != null)
			markerDest.remove();
		if (markerDriver != null)
			markerDriver.remove();

		markerDriver = null;
		markerDest = null;
		markerStart = null;

		if (start2DestLine != null) {
			start2DestLine.remove();
			start2DestLine = null;
		}
		currentDriverPlan = null;
	}

	/**
	 * 已绑定账号时打开顺风车设置页面，否则先打开账号页面。
	 */
	public void GotoSetShunfengChe() {
		// The setup screen's result comes back as REQ_DEPLOY_SHUNFENGCHE and can start the order.
		if (Account.getInstance().isBinded()) {
			Intent intent = new Intent(this,
					ShunfengCheActivity.class);
			startActivityForResult(intent, REQ_DEPLOY_SHUNFENGCHE);
		} else {
			openAccount();
		}
	}

	/**
	 * 人工刷新在底部面板上的预估金额
	 */
	public synchronized void refreshEstimatePriceInPanel(
			boolean checkOldCoupon) {
		// The chosen car category is used if it is non-zero and known; otherwise the cheapest
		// category is used.
		ClientFormData stuts = Account.getInstance().getKuaiChe_FormData();
		CarCatagory bestCheap = null;
		if (stuts.getCarCatagory() != 0) {
			bestCheap = DeviceCommon.GetInstance().getCarCatagoryById(
					stuts.getCarCatagory());
		}

		if (bestCheap == null) {
			bestCheap = DeviceCommon.GetInstance().getCarCatagoryBestCheap();
		}

		// The hour passed to the estimate is the current hour for a right-now order, and the
		// chosen hour otherwise.
		int startH = stuts.getTimeHour();
		if (stuts.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
			Date dd = new Date();
			Calendar cc = Calendar.getInstance();
			cc.setTime(dd);
			startH = cc.get(Calendar.HOUR_OF_DAY);
		}

		// ///优化优惠价格！每次取一次最有的优惠
		// ///1 先估算原价
		float price = Utils.estimatePrice_Pre(bestCheap, currentDriverPlan,
				startH, DeviceCommon.getInstance().getDistance_xishu());

		// Begins with the coupon stored in the form, which the user may have picked by hand.
		Coupon c = null;
		// 先试用用户手动勾选的优惠
		c = DeviceCommon.GetInstance().getCouponById(
				stuts.getUseCouponCode());

		// 手动选择的过期不能用了。
		if (checkOldCoupon && c != null)
			if (!MyCouponActivity.isCouponStillValid(c.coupon_id, price,
					false)) {
				// When checkOldCoupon is true and the stored coupon no longer fits this price, it
				// is dropped and its code reset to 0.
				c = null;
				stuts.setUseCouponCode(0);
			}

		// ///2 优化最大支付
		float coupon_dis = 0;
		// Automatic picking only happens when the user has not chosen a coupon by hand and no
		// positive coupon code is stored.
		if (!stuts.isUseCouponCodeUserManualSetting()
				&& stuts.getUseCouponCode() <= 0) {
			List<Coupon> clist = DeviceCommon.GetInstance().getCoupons();
			if (clist != null && !clist.isEmpty()) {

				ClientFormData d = Account.getInstance().getFormData();
				// The order time is coded as hour*100+minute, so 14:05 becomes 1405 and is
				// compared with each coupon's canUseStart..canUseEnd window.
				int formOrderTime = 0;
				if (d.getTimeType() == CommonConstants.OrderDateType.DAY_RIGHTNOW) {
					Date dd = new Date();
					formOrderTime = dd.getHours() * 100 + dd.getMinutes();
				} else {
					formOrderTime = d.getTimeHour() * 100 + d.getTimeMinute();
				}

				int carStyleId = Account.getInstance().getFormData().getCarCatagory();
				// A coupon is skipped if it is tied to a different car style (a style id of 0 on
				// either side matches all), if it has a minimum amount above the price (minimum 30
				// with price 25), or if the order time is outside its window.
				for (Coupon candidate : clist) {
					// 优惠券指定的类型都要保持一致
					if (carStyleId > 0 && candidate.getCar_style_id() > 0
							&& candidate.getCar_style_id() != carStyleId)
						continue;

					if ((candidate.couponMaxMoneyInt > 0f && price < candidate.couponMaxMoneyInt)// 最小金额限制
							|| formOrderTime < candidate.canUseStart
							|| formOrderTime > candidate.canUseEnd)
						continue;

					// 最优的，抵扣金额最多的！
					if (c == null) {
						c = candidate;
						// A discount below 1 is a rate and saves price*(1-discount); 1 or more is
						// a fixed amount. At price 40, a rate of 0.8 saves 8 and beats a fixed 5.
						coupon_dis = c.coupon_discount < 1 ? price
								* (1 - c.coupon_discount) : c.coupon_discount;
					} else {
						float saving = candidate.coupon_discount < 1 ? price
								* (1 - candidate.coupon_discount) : candidate.coupon_discount;
						// Only a strictly larger saving replaces the current pick, so on a tie the
						// earlier coupon in the list wins.
						if (saving > coupon_dis) {
							coupon_dis = saving;
							c = candidate;
						}
					}
				}
			}
		}

		float orignal = price;
		// Applies the picked coupon and the free-taxi flag to the original price, and stores the
		// coupon's id (or 0) so the next call and the order use the same one.
		price = Utils.estimatePrice(bestCheap, price, startH, c,
				Account.getInstance().getUser_isFreeTaxi() == 1);
		if (c == null)
			stuts.setUseCouponCode(0);
		else
			stuts.setUseCouponCode(c.getCoupon_id());

		// The panel gets the discounted price, the original price and the coupon used.
		mainBottomPanel.SetPrice(price, orignal, c);
	}

	// ///取消点击
	/**
	 * 用户点击取消，弹出对话框！
	 */
	public void OnClickCancelOrder() {
		// Tag 1 makes the positive button send a cancel request; the screen is reset later by
		// OnOrderCanceled.
		commonAlert.setTag(1);
		commonAlert.show(
				getString(R.string.alert_cancel_order_confirm),
				getString(R.string.btn_cancel_order),
				getString(R.string.btn_giveup));
	}

	/**
	 * 通知用户，当前用户处理时间过长
	 */
	public void OnOrderTakeLongTime() {
		// Tag 4 also sends a cancel request on the positive button; the negative button keeps
		// waiting.
		commonAlert.setTag(4);
		commonAlert.show("亲，很抱歉，让您久等了\n我们的服务正在逐步完善中，请给我们时间\n系统会赠送给您优惠券...", "取消订单",
				"继续等待");
	}

	/**
	 * 某些原因（包括用户点击取消按钮），使得当前订单取消，恢复界面的状态！
	 */
	public void OnOrderCanceled() {
		// Clears the shunfeng data and the car category, but keeps start, destination and time, so
		// the bottom panel shows the same trip again.
		Account.getInstance().setShunfengFormData(null);
		ClientFormData status = Account.getInstance().getFormData();
		status.setCarCatagory(0);
		mainCartypePanel.RefreshCarTypes();

		mainTopBar.showAccountIcon();
		RefreshBottomPanel(false);
	}

	/**
	 * 表示当前订单完成了
	 */
	public void OnOrderDone(boolean comment) {

		// Resets the form to an empty right-now trip with no driver, no coupon and no free-taxi
		// flag before refreshing the panels.
		Account.getInstance().setShunfengFormData(null);
		ClientFormData status = Account.getInstance().getFormData();
		status.setDestinationLocation(null);
		status.setStartLocation(null);
		status.setTimeType(CommonConstants.OrderDateType.DAY_RIGHTNOW);
		status.setTimeMinute(0);
		status.setTimeHour(0);
		status.setDriverInformation(null);
		status.setUseCouponCode(0);
		Account.getInstance().setUser_isFreeTaxi(0);

		RefreshBottomPanel(false);
		mainCartypePanel.RefreshCarTypes();

		mainTopBar.showAccountIcon();
		// The next location fix will recenter the map and rebuild the user's location as on a
		// first fix.
		firstLocate = true;
		if (comment)
			share2weixin();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button of the shared alert acts; the tag set by whichever method
		// showed it decides what is sent or whether the activity closes.
		if (dialog == commonAlert) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (commonAlert.getTag() == 1) {
					ProtocolManager.GetInstance().SendCancelOrder();

				} else if (commonAlert.getTag() == 2) {
					super.onBackPressed();
				} else if (commonAlert.getTag() == 3) {
					ProtocolManager.GetInstance().SendEditCarStyle(s_car);
				} else if (commonAlert.getTag() == 4) {
					ProtocolManager.GetInstance().SendCancelOrder();
				}
			}
		}
	}

	/**
	 * Each call lowers the order time; while DescountOrdertime returns true, the handler calls
	 * this again after one second, making a one-second loop that ends when it returns false or
	 * throws.
	 */
	public void updateResendCodeBtn() {
		if (mainOrderSubPanel != null)
			try {
				if (mainOrderSubPanel.DescountOrdertime())
					resendHandler.sendEmptyMessageDelayed(0, 1000L);
			} catch (Exception e) {
			}
	}

	/**
	 * 以弱引用持有Activity，每秒刷新一次订单计时；Activity结束后停止。
	 */
	private static class OrderDisCountResendHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a destroyed activity alive.
		 */
		private WeakReference<MainActivity> acReference;

		public OrderDisCountResendHandler(MainActivity activity) {
			acReference = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (acReference != null) {
				MainActivity _act = acReference.get();
				// Once the activity is gone or finishing, the reference is dropped, and any later
				// message does nothing.
				if (_act != null && !_act.isFinishing())
					_act.updateResendCodeBtn();
				else {
					acReference.clear();
					acReference = null;
				}
			}
		}
	}

	// ////出发点到目的地的路线规划
	private class Start2DestPlan implements HttpResponseListener {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				BaseObject baseObject) {
			// A plan that lands after onDestroy has no panel left to show it in.
			if (baseObject != null && mainBottomPanel != null) {
				DrivingResultObject drivingResult = (DrivingResultObject) baseObject;
				if (drivingResult.result != null
						&& drivingResult.result.routes != null
						&& !drivingResult.result.routes.isEmpty()) {

					if (start2DestLine != null) {
						start2DestLine.remove();
						start2DestLine = null;
					}

					// Only the first returned route is used for the line, the distance and the
					// price.
					currentDriverPlan = drivingResult.result.routes.get(0);

					// /用户发单时，会用到估算距离！
					float orderDis = currentDriverPlan.distance / 1000f;
					// The distance is in meters and stored in kilometers, so 12345 becomes 12.345.
					Account.getInstance().getFormData()
							.setOrderDistance(orderDis);

					List<LatLng> latLngList = Utils
							.getLatLngs(currentDriverPlan.polyline);
					start2DestLine = map
							.addPolyline(new PolylineOptions()
									.addAll(latLngList).color(0xFF222222));

					// Rechecks the stored coupon against the price that now includes the route.
					refreshEstimatePriceInPanel(true);
				}
			}
		}

		/**
		 * Failures are ignored, so the order distance stays at the 0 set in queryDrivePlan and no
		 * line is drawn.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any push message with this action triggers a fresh coupon sync; the message content
			// is not read.
			if (MESSAGE_RECEIVED_ACTION_JPUSH.equals(intent.getAction())) {
				ProtocolManager.GetInstance().SendSyncUserInfosForCoupon();
			}
		}
	}

	private void share2weixin() {
		// Without WeChat installed, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled())
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		else {
			DeviceCommon dc = DeviceCommon.getInstance();

			// The configured share link and title are used when present, and defaults are used
			// when they are empty.
			String urlV = dc.getWxShareLink();
			if (TextUtils.isEmpty(urlV))
				urlV = "http://rideshare.example";

			String titleV = dc.getWxShareTitle();
			if(TextUtils.isEmpty(titleV))
				titleV = "嘟嘟出行";
			
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = urlV;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = titleV;
			msg.description = "我在使用嘟嘟出行，你还在等什么呢";

			Bitmap thumb;
			String url = dc.getWxShareIcon();
			// With no icon configured, the bundled share icon is used as the thumbnail.
			if (TextUtils.isEmpty(url)) {
				thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_for_share);
			} else {
				// An icon value not starting with "http" is treated as a path and appended to the
				// default host. If loading fails, the bundled icon is used.
				if (url.startsWith("http"))
					thumb = UserInfoListActivity.getImage(url);
				else
					thumb = UserInfoListActivity
							.getImage("http://rideshare.example" + url);
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_for_share);
				}
			}
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Posts to the WeChat timeline scene; the result comes back through onResp.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	private void startLoadAd() {
		// The flag is set before the URL is checked, so an empty ad URL is not looked up again on
		// later resumes.
		if (!this.adLoaded) {
			this.adLoaded = true;

			String url = DeviceCommon.GetInstance().getAdUrl();
			if (!TextUtils.isEmpty(url)) {
				// The listener is set only when there is a URL, so onAsyncImageLoadSuccess runs
				// only for a real ad load.
				adview.setOnAsyncImgListener(this);
				adview.setDefaultImageResource(R.drawable.blank);
				int w = 600;
				int h = 800;
				// The ad is requested at a fixed size of 600 by 800.
				adview.setSize(w, h);
				adview.setUrl(url);
			}
		}
	}

	@Override
	public void onAsyncImageLoadSuccess() {
		// Detaches first, so the cover is opened once per load; the close button then hides it and
		// clears its own click listener.
		adview.setOnAsyncImgListener(null);
		final View v = findViewById(R.id.AdCover);
		v.setVisibility(View.VISIBLE);
		View btn = v.findViewById(R.id.ad_close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				v.setVisibility(View.GONE);
				view.setOnClickListener(null);
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		// Both WeChat callbacks only show the openid in a toast; nothing else is done with the
		// request.
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Receives replies such as the result of the timeline share sent by share2weixin.
		Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT)
				.show();
	}
}
