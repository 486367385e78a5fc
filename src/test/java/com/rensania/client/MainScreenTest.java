/*
 * Drives the app's main screen in Robolectric through its order-form flows against the local
 * service that AppTestSupport starts, then checks the fare, coupon, time-slot and recent-address
 * rules directly. Screen tests begin with startMain, which stores the car styles and may bind a
 * phone before building MainActivity. Child screens are opened through startFor and run on their
 * own controllers. Their results go back through back, which follows Android's pause, result and
 * resume order. Shared state lives in the Account and DeviceCommon singletons, so assertions read
 * the form data there as well as the views, and each list tap idles the main looper so posted UI
 * work has run before the next check.
 */
package com.rensania.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.TextItemView;
import com.rensania.common.Utils;
import com.rensania.common.data.CarCatagory;
import com.rensania.common.data.Coupon;
import com.rensania.common.data.Location;
import com.rensania.common.data.Order;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vallaza.common.ui.AsyncImageView;
import vallaza.common.ui.img.ImageCache;

/** The main screen and the screens it opens for the order form, then the rules they rest on. */
public class MainScreenTest extends AppTestSupport {
	/**
	 * Address line the geocoder returns with the fixes below; mainScreen expects the city 辽宁省大连市
	 * and the district 沙河口区 to come from it.
	 */
	private static final String ADDRESS = "辽宁省大连市沙河口区西安路";

	/** The map, the first fix (location, city, district, departure), car types from the service, the ad cover. */
	@Test
	public void mainScreen() {
		// startMain(null) leaves the user unbound, so no coupons are awaited here.
		MainActivity main = startMain(null).get();
		TencentMap map = map(main);
		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		ClientFormData fd = Account.getInstance().getFormData();
		assertEquals("沙河口区人民政府", fd.getUserLocation().geoAddress);
		assertEquals(121.5942, fd.getUserLocation().longitude, 1e-6);
		assertEquals("辽宁省大连市", fd.getUserCity());
		assertEquals("沙河口区", ReflectionHelpers.getField(fd, "userLocationDistrict"));
		assertEquals("从 沙河口区人民政府 上车", text(main, R.id.main_departure_txt));
		assertEquals(38.9048, map.getMapCenter().getLatitude(), 1e-4);
		// One marker after the first fix; addressSearch expects three once a destination is
		// picked.
		assertEquals(1, map.getMarkers().size());
		assertEquals(Arrays.asList("快车", "专车", "豪华车", "顺风车"), carTypes(main));
		waitFor(() -> main.findViewById(R.id.AdCover).getVisibility() == View.VISIBLE);
	}

	/** The destination search lists recent destinations and keyword places; the pick shows with markers and a route. */
	@Test
	public void addressSearch() {
		ActivityController<MainActivity> main = startMain(null);
		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		// Two past orders a day apart seed the recent destinations; the list below shows the newer
		// one, 大连站, first.
		DeviceCommon.GetInstance().saveOrderAddress(Arrays.asList(order("2024-05-01 08:00:00", "", "星海广场"),
				order("2024-05-02 18:30:00", "", "大连站")));
		Intent req = startFor(main.get(), R.id.btn_destination, PoiSearchActivity.class);
		// Type 0 marks a search for the main form's destination; rideShare sees 3 for a ride-share
		// start and 2 for its destination.
		assertEquals(0, req.getIntExtra(PoiSearchActivity.EXTRA_TYPE, -1));
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, req).setup().get();
		ListView list = poi.findViewById(R.id.datas_list);
		assertEquals(Arrays.asList("大连站", "星海广场"), places(list));
		assertEquals("辽宁省大连市", text(poi, R.id.city));
		((EditText) poi.findViewById(R.id.keyword)).setText("广场");
		// Idling lets the keyword search post its results into the same list before it is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("中山广场", "友好广场", "人民广场", "星海广场"), places(list));
		click(list, 0);
		assertEquals("中山广场", Account.getInstance().getFormData().getDestinationLocation().geoAddress);
		// The route is drawn only after the result is delivered and the screen resumed: three
		// markers, one polyline and a positive order distance in the form.
		back(main, req, poi);
		assertEquals("去 中山广场", text(main.get(), R.id.main_destination_txt));
		assertEquals(3, map(main.get()).getMarkers().size());
		assertEquals(1, map(main.get()).getPolylines().size());
		assertTrue(Account.getInstance().getFormData().getOrderDistance() > 0);
	}

	/** Tomorrow, an hour and a minute picked in EditTimeActivty go into the form and the panel's time text. */
	@Test
	public void departureTime() {
		ActivityController<MainActivity> main = startMain(null);
		// The arrow button opens the bottom panel, so that its time button can be clicked.
		main.get().findViewById(R.id.mainbtn_arrowup).performClick();
		// These are list positions, not values: type 2 is tomorrow, whose hours start at 0, so
		// position 9 is 09; minutes run 0, 10, 20, 30, so position 3 is 30.
		pickTime(main, R.id.btn_time, 2, 9, 3);
		ClientFormData fd = Account.getInstance().getFormData();
		assertEquals(Arrays.asList(2, 9, 30), Arrays.asList(fd.getTimeType(), fd.getTimeHour(), fd.getTimeMinute()));
		assertEquals("明天 09:30", text(main.get(), R.id.btn_time));
	}

	/** The route's fare with the best of the user's coupons (10 off beats 20 %); another car type re-estimates. */
	@Test
	public void fareEstimate() {
		ActivityController<MainActivity> main = startMain("15670050008");
		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		// Fixing the time at noon keeps the price clear of the night factor, which fareRules shows
		// applies from 22 through 4.
		tomorrowNoon();
		pickPlace(main, R.id.btn_destination, "大连北站");
		// couponChoice prices the same route at 29.86 before coupons: 10 off gives 19.86, shown as
		// 19.9, while 20 % off would leave 23.888, so the fixed amount is picked.
		assertEquals("19.9", text(main.get(), R.id.btn_price_cost));
		assertEquals("新用户立减券立减10元", text(main.get(), R.id.btn_price_couponrate));
		// 专车 has its own prices, so the fare is estimated again, here 35.8.
		tapCarType(main.get(), "专车");
		assertEquals("35.8", text(main.get(), R.id.btn_price_cost));
	}

	/** The price button opens the coupon picker (filtered, "don't use" first); the hand-picked coupon stays on the panel. */
	@Test
	public void couponChoice() {
		ActivityController<MainActivity> main = startMain("15670050009");
		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		tomorrowNoon();
		pickPlace(main, R.id.btn_destination, "大连北站");
		Intent req = startFor(main.get(), R.id.btn_price, MyCouponActivity.class);
		// EXTRA_OPT opens the list as a chooser, and EXTRA_PRICE carries the fare before coupons,
		// 29.86, against which coupons are filtered.
		assertTrue(req.getBooleanExtra(MyCouponActivity.EXTRA_OPT, false));
		assertEquals(29.86f, req.getFloatExtra(MyCouponActivity.EXTRA_PRICE, 0), 0.01f);
		MyCouponActivity picker = Robolectric.buildActivity(MyCouponActivity.class, req).setup().get();
		ListView list = picker.findViewById(R.id.datas_list);
		// Position 0 is the "don't use" row, so coupon rows start at 1 and the sublist below skips
		// it.
		assertEquals("不使用优惠券", ((TextItemView) list.getAdapter().getView(0, null, list)).getName().getText().toString());
		List<String> titles = new ArrayList<>();
		for (Object c : items(list).subList(1, list.getAdapter().getCount())) {
			titles.add(((Coupon) c).coupon_title);
		}
		// The bound user has four coupons, as startMain waits for, but only these two pass the
		// picker's filter for this fare.
		assertEquals(Arrays.asList("新用户立减券", "八折优惠券"), titles);
		click(list, 2);
		ClientFormData fd = Account.getInstance().getFormData();
		// Picking by hand sets the manual flag, which keeps MainActivity's automatic pick from
		// replacing this coupon.
		assertTrue(fd.isUseCouponCodeUserManualSetting());
		assertEquals(((Coupon) items(list).get(2)).coupon_id, fd.getUseCouponCode());
		back(main, req, picker);
		// 29.86 at 8折 is 23.888, shown as 23.9, although 10 off would be cheaper; the hand-picked
		// coupon stays.
		assertEquals("23.9", text(main.get(), R.id.btn_price_cost));
		assertEquals("八折优惠券8折", text(main.get(), R.id.btn_price_couponrate));
	}

	/** 顺风车 opens the ride-share form; each missing field gives its toast; a full form places the ride-share order with its people. */
	@Test
	public void rideShare() {
		ActivityController<MainActivity> main = startMain("15670050014");
		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		tapCarType(main.get(), "顺风车");
		// The 顺风车 tab opens the ride-share form for a result instead of pricing on the main panel.
		Intent req = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(ShunfengCheActivity.class.getName(), req.getComponent().getClassName());
		ActivityController<ShunfengCheActivity> sf = Robolectric.buildActivity(ShunfengCheActivity.class, req).setup();
		View submit = sf.get().findViewById(R.id.submit_btn);
		// Each submit stops at the first missing field; the toasts come in the order time, places,
		// passenger count, passenger limit.
		submit.performClick();
		assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
		// The ride-share time picker is opened with EXTRA_TYPE true; positions 1, 9, 0 end up as
		// type 2, hour 9, minute 0 in the order checked below.
		assertTrue(pickTime(sf, R.id.icon_time_input, 1, 9, 0).getBooleanExtra(EditTimeActivty.EXTRA_TYPE, false));
		submit.performClick();
		assertEquals("请选择出发地和目的地", ShadowToast.getTextOfLatestToast());
		// The start search is type 3 and the destination type 2; the price text shows once both
		// are set.
		assertEquals(3, pickPlace(sf, R.id.icon_start_input, "西安路").getIntExtra(PoiSearchActivity.EXTRA_TYPE, -1));
		assertEquals(2, pickPlace(sf, R.id.icon_dest_input, "大连北站").getIntExtra(PoiSearchActivity.EXTRA_TYPE, -1));
		TextView price = sf.get().findViewById(R.id.price);
		assertEquals(View.VISIBLE, price.getVisibility());
		EditText people = sf.get().findViewById(R.id.icon_man_input);
		submit.performClick();
		assertEquals("请填写乘客人数", ShadowToast.getTextOfLatestToast());
		// 5 is over the limit of 4 passengers, so this submit only toasts.
		people.setText("5");
		submit.performClick();
		assertEquals("乘客人数最多为4人", ShadowToast.getTextOfLatestToast());
		people.setText("4");
		// A valid submit stores the ride-share form on Account and finishes with RESULT_OK, which
		// back below requires.
		submit.performClick();
		ShunFengFormData order = Account.getInstance().getShunfengFormData();
		assertEquals(4, order.getPassenger());
		assertEquals(Arrays.asList(2, 9, 0), Arrays.asList(order.getTimeType(), order.getTimeHour(), order.getTimeMinute()));
		assertEquals("西安路", order.getStartLocation().geoAddress);
		assertEquals("大连北站", order.getDestinationLocation().geoAddress);
		assertTrue(order.getShunfengPrice() > 0);
		assertEquals(String.format("顺风车价格 %.1f 元", order.getShunfengPrice()), price.getText().toString());
		back(main, req, sf.get());
		// The order is placed over the network, so wait until Account has an undone order before
		// asking the service.
		waitFor(() -> Account.getInstance().getLatestUndoneOrder() != null);
		// The service's token-login answer carries the user's orders; the placed one must hold car
		// style 4, style flag 2 and 4 people.
		String placed = get("/login/token-login");
		assertTrue(placed, placed.contains("\"car_style\":4,\"car_style_flg\":2,\"order_peoples\":4,"));
	}

	/** Utils.estimatePrice_Pre / estimatePrice: km split, distance factor, waiting, night rate, minimum fare, coupons, first ride, floor 0. */
	@Test
	public void fareRules() {
		// By style's format: start 8, 2 per km for the first 10 km, 3 per km beyond, 0.5 per
		// minute waiting, night factor 1.5.
		CarCatagory c = style(1, "快车", "8;2;0.5;10;3;1.5");
		// 6 km at 2 is 12 and 10 minutes at 0.5 is 5; the next line triples the waiting to 15.
		assertEquals(12 + 5, Utils.estimatePrice_Pre(c, route(6000, 10), 12, 1f), 1e-3);
		assertEquals(12 + 15, Utils.estimatePrice_Pre(c, route(6000, 30), 12, 1f), 1e-3);
		// 20 km: 10 km at 2 is 20, 10 km at 3 is 30, plus 5 waiting gives 55.
		assertEquals(20 + 30 + 5, Utils.estimatePrice_Pre(c, route(20000, 10), 12, 1f), 1e-3);
		// Distance factor 1.5 stretches 20 km to 30 km: 20 for the first 10 km, then 20 km at 3 is
		// 60.
		assertEquals(20 + 60 + 5, Utils.estimatePrice_Pre(c, route(20000, 10), 12, 1.5f), 1e-3);
		for (int hour : new int[] {22, 23, 0, 4}) {
			// From 22 through 4 o'clock the night factor scales the distance part only: 50 × 1.5 +
			// 5 is 80.
			assertEquals(50 * 1.5f + 5, Utils.estimatePrice_Pre(c, route(20000, 10), hour, 1f), 1e-3);
		}
		for (int hour : new int[] {5, 12, 21}) {
			// 5 and 21 are day hours, so the night window is 22 through 4.
			assertEquals(55, Utils.estimatePrice_Pre(c, route(20000, 10), hour, 1f), 1e-3);
		}
		// With no route, or with no car style, the estimate falls back to 8.
		assertEquals(8, Utils.estimatePrice_Pre(c, null, 12, 1f), 1e-3);
		assertEquals(8, Utils.estimatePrice_Pre(null, route(20000, 10), 12, 1f), 1e-3);
		Coupon rate = coupon(1, 0.8f, 0, null, null, null);
		Coupon amount = coupon(2, 10, 0, null, null, null);
		// The 0.8 coupon acts as a rate, 55 × 0.8 is 44; the 10 coupon acts as an amount, 55 − 10
		// is 45.
		assertEquals(44, Utils.estimatePrice(c, 55, 12, rate, false), 1e-3);
		assertEquals(45, Utils.estimatePrice(c, 55, 12, amount, false), 1e-3);
		// Below the minimum fare the start price 8 is charged.
		assertEquals(8, Utils.estimatePrice(c, 5, 12, null, false), 1e-3);
		// The minimum applies after the coupon: 15 − 10 is 5, raised to 8 by day and to 8 × 1.5 =
		// 12 at 22.
		assertEquals(8, Utils.estimatePrice(c, 15, 5, amount, false), 1e-3);
		assertEquals(12, Utils.estimatePrice(c, 15, 22, amount, false), 1e-3);
		assertEquals(12, Utils.estimatePrice(c, 5, 4, null, false), 1e-3);
		// On a first ride no minimum applies: 5 stays 5, and 10 off 5 floors at 0 rather than
		// going negative.
		assertEquals(5, Utils.estimatePrice(c, 5, 12, null, true), 1e-3);
		assertEquals(0, Utils.estimatePrice(c, 5, 12, amount, true), 1e-3);
	}

	/** MainActivity's automatic coupon pick and MyCouponActivity.isCouponStillValid: car style, minimum spend, time window, largest saving, hand-picked kept. */
	@Test
	public void couponPick() {
		DeviceCommon dc = DeviceCommon.GetInstance();
		// 快车 is style 1 with no waiting charge, so its estimate rests on distance and hour alone.
		dc.setCarCatagories(new ArrayList<>(Arrays.asList(style(1, "快车", "8;2;0;10;3;1.5"), style(2, "专车", "12;3;0;10;4;1.5"))));
		dc.setDistance_xishu(1f);
		// Candidates: 11 is 20 % off any style; 12 is 20 off for style 2 only; 13 is 15 off from a
		// spend of 60; 14 is 14 off from 13:00 to 14:00; 15 is 12 off from 11:00 to 12:00.
		dc.setCoupons(new ArrayList<>(Arrays.asList(coupon(11, 0.8f, 0, null, null, null), coupon(12, 20, 2, null, null, null),
				coupon(13, 15, 0, "60", null, null), coupon(14, 14, 0, null, "13:00", "14:00"), coupon(15, 12, 0, null, "11:00", "12:00"))));
		// Built directly, without the check-version exchange, so DeviceCommon holds only the
		// styles and coupons set above.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
		ClientFormData fd = Account.getInstance().getFormData();
		tomorrowNoon();
		fd.setStartLocation(38.9, 121.6, "A");
		fd.setDestinationLocation(39.0844, 121.6, "B");
		// The fare before coupons is 50, shown at the end: 11 saves 10, 12 is for another style,
		// 13 needs 60, 14 is outside its hours, and 12:00 still lies in 15's window, so 15 saving
		// 12 wins and 38 remains.
		main.RefreshBottomPanel(false);
		shadowOf(getMainLooper()).idle();
		assertEquals(15, fd.getUseCouponCode());
		assertEquals("38.0", text(main, R.id.btn_price_cost));
		fd.setTimeHour(13);
		// At 13:00 coupon 14 is in its window and saves 14, more than any other, so 50 − 14 gives
		// 36; true asks for a new automatic pick.
		main.refreshEstimatePriceInPanel(true);
		assertEquals(14, fd.getUseCouponCode());
		assertEquals("36.0", text(main, R.id.btn_price_cost));
		// A hand-picked coupon is kept even though 14 saves more: 50 × 0.8 is 40.
		fd.setUseCouponCodeUserManual(11);
		main.refreshEstimatePriceInPanel(false);
		assertEquals("40.0", text(main, R.id.btn_price_cost));
		// Manual 0 means no coupon, and the automatic pick does not put one back, so the full 50
		// shows.
		fd.setUseCouponCodeUserManual(0);
		main.refreshEstimatePriceInPanel(false);
		assertEquals(0, fd.getUseCouponCode());
		assertEquals("50.0", text(main, R.id.btn_price_cost));

		// 13 needs a spend of 60: 50 fails, 60 passes; an unknown id such as 99 is not valid.
		assertFalse(MyCouponActivity.isCouponStillValid(13, 50, false));
		assertTrue(MyCouponActivity.isCouponStillValid(13, 60, false));
		assertTrue(MyCouponActivity.isCouponStillValid(14, 50, false));
		assertFalse(MyCouponActivity.isCouponStillValid(99, 50, false));
		// 13:01 still lies in 14's window from 13:00 to 14:00, while 14:01 is past it.
		fd.setTimeMinute(1);
		assertTrue(MyCouponActivity.isCouponStillValid(14, 50, false));
		fd.setTimeHour(14);
		assertFalse(MyCouponActivity.isCouponStillValid(14, 50, false));
		ShunFengFormData tmp = dc.getShunfengFormData_tmp();
		tmp.setTimeType(1);
		tmp.setTimeHour(13);
		tmp.setTimeMinute(30);
		// With true the check reads the ride-share form's time, 13:30, instead of the main form's
		// 14:01.
		assertTrue(MyCouponActivity.isCouponStillValid(14, 50, true));
	}

	/** EditTimeActivty's slots: today from a rounded 10-minute slot after now up to 24 h, tomorrow 0..24 h and 0..50 min by 10. */
	@Test
	public void offeredTimeSlots() {
		EditTimeActivty edit = Robolectric.buildActivity(EditTimeActivty.class, new Intent(app(), EditTimeActivty.class)).setup().get();
		ListView types = edit.findViewById(R.id.time_type_list);
		ListView hours = edit.findViewById(R.id.time_hour_list);
		ListView minutes = edit.findViewById(R.id.time_minute_list);
		// Four departure types are offered; position 1 lists today's slots and 2 tomorrow's.
		assertEquals(4, types.getAdapter().getCount());
		// The clock is read on both sides of the click, so the first slot is checked against a
		// window rather than one instant.
		LocalTime before = LocalTime.now();
		click(types, 1);
		LocalTime after = LocalTime.now();
		List<Object> h = items(hours);
		List<Object> m = items(minutes);
		int first = (Integer) h.get(0) * 60 + (Integer) m.get(0);
		assertTrue(first > before.getHour() * 60 + before.getMinute());
		// The first hour is never below 1, so just after midnight the first slot can lie more than
		// 20 minutes ahead; the upper bound is checked only from 1:00 on.
		if (before.getHour() > 0) {
			assertTrue(first <= after.getHour() * 60 + after.getMinute() + 20);
		}
		assertTrue((Integer) h.get(0) >= 1);
		// range includes its end, so today's hours run from the first slot's hour to 24 and
		// minutes from its minute to 50.
		assertEquals(range((Integer) h.get(0), 24, 1), h);
		assertEquals(range((Integer) m.get(0), 50, 10), m);
		click(types, 2);
		assertEquals(range(0, 24, 1), items(hours));
		assertEquals(range(0, 50, 10), items(minutes));
	}

	/** Location's string round trip; recent addresses keep the 10 newest, newest first, through persist into a new DeviceCommon. */
	@Test
	public void recentAddresses() {
		Location l = new Location();
		l.latitude = 38.9186;
		l.longitude = 121.6441;
		l.timestamp = 1714550400000L;
		l.geoAddress = "中山广场";
		Location r = new Location();
		// toString and parseFromString carry latitude, longitude, timestamp and name, joined by @,
		// through unchanged.
		r.parseFromString(l.toString());
		assertEquals(Arrays.asList(38.9186, 121.6441, 1714550400000L, "中山广场"),
				Arrays.asList(r.latitude, r.longitude, r.timestamp, r.geoAddress));
		// A longitude that cannot be read leaves the parsed location without an address.
		r.parseFromString("38.9@x@1@中山广场");
		assertNull(r.geoAddress);
		l.geoAddress = null;
		// A location without a name has no string form.
		assertNull(l.toString());

		List<Order> orders = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			// 5 and 12 share no factor, so i × 5 mod 12 meets each of 0 to 11 once: days 1, 6, 11,
			// 4 and so on cover 1 to 12 out of order.
			int day = i * 5 % 12 + 1;
			orders.add(order(String.format("2024-05-%02d 08:00:00", day), "起点" + day, "终点" + day));
		}
		DeviceCommon dc = DeviceCommon.GetInstance();
		dc.saveOrderAddress(orders);
		dc.setCarCatagories(new ArrayList<>(Arrays.asList(style(1, "快车", "8;2;0.5;10;3;1.5"))));
		// Persisting and building a fresh DeviceCommon from init checks that the list survives
		// storage, not just memory.
		dc.persist();
		DeviceCommon.setInstance(null);
		DeviceCommon.init(app());
		List<String> dest = new ArrayList<>();
		List<String> start = new ArrayList<>();
		// The ten newest are days 12 down to 3; days 1 and 2 are dropped.
		for (int day = 12; day > 2; day--) {
			dest.add("终点" + day);
			start.add("起点" + day);
		}
		List<String> kept = new ArrayList<>();
		for (Location loc : DeviceCommon.GetInstance().getUsedDestLocation()) {
			kept.add(loc.geoAddress);
		}
		assertEquals(dest, kept);
		// Type 1 lists the recent starting places instead, in the same newest-first order.
		Intent intent = new Intent(app(), PoiSearchActivity.class).putExtra(PoiSearchActivity.EXTRA_TYPE, 1);
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
		assertEquals(start, places(poi.findViewById(R.id.datas_list)));
	}

	/** Rule: car styles that come after the main screen opened still show their bar; a route that lands after it is gone is dropped. */
	@Test
	public void lateAnswers() {
		// Built before any car styles are stored, so the bar starts hidden.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View bar = main.get().findViewById(R.id.main_cartype_bar);
		assertEquals(View.GONE, bar.getVisibility());
		ProtocolManager.GetInstance().SendCheckAccountPkg(null, null);
		waitFor(() -> !DeviceCommon.GetInstance().getCarCatagories().isEmpty());
		// OnOrderCanceled redraws the panel, which now finds the styles that arrived late.
		main.get().OnOrderCanceled();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(Arrays.asList("快车", "专车", "豪华车", "顺风车"), carTypes(main.get()));

		gpsFix(38.9048, 121.5942, "沙河口区人民政府", ADDRESS);
		Intent req = startFor(main.get(), R.id.btn_destination, PoiSearchActivity.class);
		PoiSearchActivity poi = firstPlace(req, "广场");
		// The result reaches a stopped screen that is destroyed before the looper runs, so
		// anything it posts lands after the screen is gone; idling must go through without
		// failing.
		main.pause().stop();
		shadowOf(main.get()).receiveResult(req, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		main.destroy();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.get().isDestroyed());
	}

	/** Rule: the ad view counts as loaded once its picture shows, may retry a failed load, and reloads a recycled cached picture. */
	@Test
	public void adImage() {
		// The ad loads during the normal start; the cover turning visible marks the picture as
		// shown.
		MainActivity main = startMain(null).get();
		AsyncImageView ad = main.findViewById(R.id.adview);
		String url = DeviceCommon.GetInstance().getAdUrl();
		waitFor(() -> main.findViewById(R.id.AdCover).getVisibility() == View.VISIBLE);
		assertTrue(ad.isLoaded());

		// none.png is not served, so loading ends without a picture and the view stays not loaded.
		ad.setUrl(url.replace("ad.png", "none.png"));
		waitFor(() -> !ad.isLoading());
		assertFalse(ad.isLoaded());

		// The cached bitmap is recycled, so setting the same URL must yield a bitmap that is not
		// recycled.
		ImageCache.instance().get(url).recycle();
		ad.setUrl(url);
		waitFor(ad::isLoaded);
		assertFalse(((BitmapDrawable) ad.getDrawable()).getBitmap().isRecycled());
	}

	/** The check-version exchange stores the car styles, then MainActivity starts as SplashActivity starts it. */
	private static ActivityController<MainActivity> startMain(String phone) {
		// Stores the car styles as SplashActivity's check-version exchange does, before
		// MainActivity reads them in setup.
		ProtocolManager.GetInstance().SendCheckAccountPkg(null, null);
		waitFor(() -> !DeviceCommon.GetInstance().getCarCatagories().isEmpty());
		if (phone != null) {
			bind(phone);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app(), MainActivity.class)).setup();
		if (phone != null) {
			// A bound user gets four coupons from the service, and the tests that bind read that
			// list, so all four must have arrived.
			waitFor(() -> DeviceCommon.GetInstance().getCouponListSize() == 4);
		}
		return main;
	}

	/**
	 * Clicks the button and returns the intent it started for a result, failing if it targets
	 * another activity.
	 */
	private static Intent startFor(Activity a, int button, Class<?> expected) {
		a.findViewById(button).performClick();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), req.getComponent().getClassName());
		return req;
	}

	/** The child has finished with RESULT_OK; the caller gets the result and resumes. */
	private static void back(ActivityController<? extends Activity> caller, Intent req, Activity child) {
		// The child must have finished itself with RESULT_OK, the only result this helper passes
		// on.
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// Pausing before the result and resuming after follows Android's order, in which
		// onActivityResult runs before onResume.
		caller.pause();
		shadowOf(caller.get()).receiveResult(req, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		caller.resume();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Returns the request so callers can check its EXTRA_TYPE.
	 */
	private static Intent pickPlace(ActivityController<? extends Activity> caller, int button, String keyword) {
		Intent req = startFor(caller.get(), button, PoiSearchActivity.class);
		back(caller, req, firstPlace(req, keyword));
		return req;
	}

	/** The search screen that req opens, with the first place found for the keyword tapped. */
	private static PoiSearchActivity firstPlace(Intent req, String keyword) {
		PoiSearchActivity poi = Robolectric.buildActivity(PoiSearchActivity.class, req).setup().get();
		((EditText) poi.findViewById(R.id.keyword)).setText(keyword);
		shadowOf(getMainLooper()).idle();
		// Position 0 is the first result of the keyword search.
		click(poi.findViewById(R.id.datas_list), 0);
		return poi;
	}

	/**
	 * type, hour and minute are list positions, not clock values; the minute list steps by 10.
	 */
	private static Intent pickTime(ActivityController<? extends Activity> caller, int button, int type, int hour, int minute) {
		Intent req = startFor(caller.get(), button, EditTimeActivty.class);
		EditTimeActivty edit = Robolectric.buildActivity(EditTimeActivty.class, req).setup().get();
		click(edit.findViewById(R.id.time_type_list), type);
		click(edit.findViewById(R.id.time_hour_list), hour);
		click(edit.findViewById(R.id.time_minute_list), minute);
		edit.findViewById(R.id.time_set_ok).performClick();
		back(caller, req, edit);
		return req;
	}

	private static void click(ListView list, int pos) {
		ListAdapter a = list.getAdapter();
		// performItemClick runs the list's item-click listener with a fresh view from the adapter,
		// as a tap would.
		list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos));
		shadowOf(getMainLooper()).idle();
	}

	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}

	private static List<String> places(ListView list) {
		List<String> names = new ArrayList<>();
		for (Object o : items(list)) {
			names.add(((PoiSearchActivity.AddressWrapper) o).address);
		}
		return names;
	}

	/**
	 * Both ends are included: range(0, 50, 10) gives 0, 10, 20, 30, 40, 50.
	 */
	private static List<Object> range(int from, int to, int step) {
		List<Object> list = new ArrayList<>();
		for (int i = from; i <= to; i += step) {
			list.add(i);
		}
		return list;
	}

	private static TencentMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.mapview)).getMap();
	}

	/**
	 * Labels in bar order, one per car style the screen shows.
	 */
	private static List<String> carTypes(MainActivity main) {
		ViewGroup bar = main.findViewById(R.id.main_cartype_bar);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			names.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/**
	 * A name that is not on the bar gives index −1 and no child, so the tap fails.
	 */
	private static void tapCarType(MainActivity main, String name) {
		((ViewGroup) main.findViewById(R.id.main_cartype_bar)).getChildAt(carTypes(main).indexOf(name)).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** A fixed departure (tomorrow 12:00), so night rates and coupon hours do not follow the clock. */
	private static void tomorrowNoon() {
		// Type 2 is tomorrow in the form, which departureTime shows as 明天.
		ClientFormData fd = Account.getInstance().getFormData();
		fd.setTimeType(2);
		fd.setTimeHour(12);
		fd.setTimeMinute(0);
	}

	/** Prices as "start;per km;per minute waiting;km at that rate;per km beyond;night factor". */
	private static CarCatagory style(int id, String name, String prices) {
		// parsePriceString fills the six prices from the semicolon-separated string.
		CarCatagory c = new CarCatagory();
		c.car_style_id = id;
		c.car_style_name = name;
		c.parsePriceString(prices);
		return c;
	}

	/**
	 * Only the distance in metres and the duration in minutes are set.
	 */
	private static DrivingResultObject.Route route(float metres, float minutes) {
		DrivingResultObject.Route r = new DrivingResultObject.Route();
		r.distance = metres;
		r.duration = minutes;
		return r;
	}

	/**
	 * minimum, from and to are strings; couponPick shows that null sets no spend or time limit.
	 */
	private static Coupon coupon(int id, float discount, int style, String minimum, String from, String to) {
		Coupon c = new Coupon();
		c.coupon_id = id;
		c.coupon_title = "券" + id;
		c.coupon_discount = discount;
		c.car_style_id = style;
		c.coupon_max_monny = minimum;
		c.coupon_user_start_time = from;
		c.coupon_user_end_time = to;
		c.initRefresh(0);
		return c;
	}

	/**
	 * Only the time, the two place names and a fixed destination point are set; recentAddresses
	 * shows the recent lists ordered by order_time, newest first.
	 */
	private static Order order(String time, String start, String dest) {
		Order o = new Order();
		o.order_time = time;
		o.star_loc_str = start;
		o.dest_loc_str = dest;
		o.dest_lat = 38.9;
		o.dest_lng = 121.6;
		return o;
	}
}
