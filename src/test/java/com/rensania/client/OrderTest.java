/*
 * Robolectric tests that drive MainActivity through whole orders against the running service,
 * checking both the screen and the service's own copy of each order. The helpers form the path:
 * mainScreen binds a phone and opens the screen, route sets start and destination and waits for a
 * distance, order taps the order button, step sends one status query, and drain blocks until
 * everything sent is answered and the main looper has run. serverOrder reads the service's order
 * list, so assertions can compare what is shown with what is stored. Tests that start a ride step
 * it to the end so the driver is free again.
 */
package com.rensania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.network.request.QueryCurrentOrderReq;
import com.rensania.client.view.CommonAlert;
import com.rensania.client.wxapi.WXEntryActivity;
import com.rensania.client.wxapi.WXPayEntryActivity;
import com.rensania.common.Utils;
import com.rensania.common.data.DriverInformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vallaza.common.net.ResponceWrapper;

/** Placing, following, cancelling, paying and rating an order on the main screen. */
public class OrderTest extends AppTestSupport {
	/**
	 * Destination shared by followOrder and payRateShare.
	 */
	private static final String AIRPORT = "大连周水子国际机场";
	/**
	 * Counts drain calls; its parity picks which of two history requests drain sends. JUnit 4
	 * makes a new instance for each test method, so it starts at 0 in every test.
	 */
	private int drains;

	/** Order button -> add-order -> order panel with countdown; err 17 offers the free style -> change-order-car-style. */
	@Test
	public void placeOrder() {
		MainActivity a = mainScreen("13900001010");
		route(a, "中山广场", 38.9186, 121.6441);
		ViewGroup bar = a.findViewById(R.id.main_cartype_bar);
		// Clicks the bar entry whose text is 豪华车; the service later stores car_style 3 for this
		// order.
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Every child of the bar is cast to TextView; any other view type would throw
			// ClassCastException here.
			if ("豪华车".contentEquals(((TextView) bar.getChildAt(i)).getText())) {
				bar.getChildAt(i).performClick();
			}
		}
		String id = order(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_order_sub_layout).getVisibility());
		assertEquals(a.getString(R.string.status_ordering), text(a, R.id.order_status_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_time_dis).getVisibility());
		// The countdown is in seconds and must lie within the max wait; with a 3-minute maximum,
		// any value from 1 to 180 passes.
		int left = Integer.parseInt(text(a, R.id.order_time_dis));
		assertTrue(left > 0 && left <= DeviceCommon.GetInstance().getMaxWaitMinute() * 60);
		assertEquals(1, serverOrder(id).get("order_status").getAsInt());
		assertEquals(3, serverOrder(id).get("car_style").getAsInt());
		// Both texts are read before the click, which closes the alert.
		String offer = alertText(R.id.msg);
		String button = alertText(R.id.ok_button);
		alert().findViewById(R.id.ok_button).performClick();
		drain();
		// After accepting the offer, the service holds a different style; the expected texts are
		// built from that style's title.
		int style = serverOrder(id).get("car_style").getAsInt();
		String name = DeviceCommon.GetInstance().getCarStyleTitleById(style);
		assertNotEquals(3, style);
		assertEquals("您选的车型当前没有合适的司机\n系统向您推荐车型" + name, offer);
		assertEquals("换成" + name, button);
	}

	/** The observer's query step by step, calling the driver, and the long-wait prompt that cancels. */
	@Test
	public void followOrder() {
		MainActivity a = mainScreen("13900001111");
		route(a, AIRPORT, 38.9657, 121.5386);
		String first = order(a);
		// Back-dates the order time by the max wait plus 5 seconds (3 minutes gives 185 s), so
		// updateResendCodeBtn finds the wait exceeded and shows the long-wait alert.
		Account.getInstance().setOrderTime(System.currentTimeMillis()
				- (DeviceCommon.GetInstance().getMaxWaitMinute() * 60 + 5) * 1000L);
		a.updateResendCodeBtn();
		assertTrue(alertText(R.id.msg).startsWith("亲，很抱歉，让您久等了"));
		assertEquals("取消订单", alertText(R.id.ok_button));
		alert().findViewById(R.id.ok_button).performClick();
		drain();
		// Status 6 is what the service stores for a cancelled order here and in cancelOrder.
		assertEquals(6, serverOrder(first).get("order_status").getAsInt());
		assertEquals(View.GONE, a.findViewById(R.id.main_order_sub_layout).getVisibility());

		// The second order is placed only once the form data carries a positive distance again.
		waitFor(() -> Account.getInstance().getFormData().getOrderDistance() > 0);
		String id = order(a);
		// Each step moves the order one stage: still ordering after the first, driver assigned
		// after the second, then on the way, at destination and done.
		step();
		assertEquals(a.getString(R.string.status_ordering), text(a, R.id.order_status_name));
		assertEquals("", text(a, R.id.nickname));
		step();
		JsonObject o = serverOrder(id);
		String phone = o.get("driver_telephone").getAsString();
		assertEquals(a.getString(R.string.status_order_driving), text(a, R.id.order_status_name));
		assertEquals(o.get("driver_nickname").getAsString() + " ( " + phone + " )", text(a, R.id.nickname));
		assertTrue(text(a, R.id.car_subject).contains(o.get("car_plate_number").getAsString()));
		// Clears queued starts so the next started activity is the one from the call button.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.make_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
		step();
		assertEquals(a.getString(R.string.status_on_the_way), text(a, R.id.order_status_name));
		step();
		assertEquals(a.getString(R.string.status_at_destination), text(a, R.id.order_status_name));
		// The shown total is the service's order_allMoney formatted by Utils.catPrice.
		assertEquals(Utils.catPrice(serverOrder(id).get("order_allMoney").getAsString()), text(a, R.id.price_total));
		step();
		assertEquals(a.getString(R.string.status_order_done), text(a, R.id.order_status_name));
	}

	/** Confirmed cancel -> cancel-order -> panel hidden, no undone order; a refused cancel toasts 取消订单失败. */
	@Test
	public void cancelOrder() {
		MainActivity a = mainScreen("13900001212");
		route(a, "中山广场", 38.9186, 121.6441);
		String first = order(a);
		a.findViewById(R.id.btn_cancel).performClick();
		assertEquals(a.getString(R.string.alert_cancel_order_confirm), alertText(R.id.msg));
		alert().findViewById(R.id.ok_button).performClick();
		drain();
		assertEquals(View.GONE, a.findViewById(R.id.main_order_sub_layout).getVisibility());
		assertNull(Account.getInstance().getLatestUndoneOrder());
		assertEquals(6, serverOrder(first).get("order_status").getAsInt());

		waitFor(() -> Account.getInstance().getFormData().getOrderDistance() > 0);
		String id = order(a);
		// Two steps bring the order to the driver-assigned stage before cancel is tapped.
		step();
		step();
		a.findViewById(R.id.btn_cancel).performClick();
		step();// the passenger gets aboard while the confirmation is open
		alert().findViewById(R.id.ok_button).performClick();
		drain();
		assertEquals("取消订单失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_order_sub_layout).getVisibility());
		// The service kept the ride at status 3, so the refused cancel left the order untouched.
		assertEquals(3, serverOrder(id).get("order_status").getAsInt());
		step();
		step();// the ride ends and frees the driver for later tests
	}

	/** A zero fare shows the free button, stars -> evaluate; WeChat pay answered unpaid; close shares -> user-share. */
	@Test
	public void payRateShare() {
		String user = "13900001313";
		MainActivity a = mainScreen(user);
		ClientFormData fd = Account.getInstance().getFormData();
		// Time type 2 and hour 10 are set on the form data before routing; with them this order
		// ends at a zero fare.
		fd.setTimeType(2);
		fd.setTimeHour(10);
		route(a, "青泥洼桥", 38.9176, 121.6277);
		String free = order(a);
		// Four steps reach the at-destination stage, where the pay buttons are chosen.
		for (int i = 0; i < 4; i++) {
			step();
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.free_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.weixin_pay).getVisibility());
		// The fifth step completes the order and opens the rating stars.
		step();
		// Tapping mstar_2 stores evaluate_level 3 on the service.
		a.findViewById(R.id.mstar_2).performClick();
		a.findViewById(R.id.btn_done_top).performClick();
		drain();
		assertEquals(3, serverOrder(free).get("evaluate_level").getAsInt());
		assertEquals(View.GONE, a.findViewById(R.id.main_order_sub_layout).getVisibility());

		route(a, AIRPORT, 38.9657, 121.5386);
		order(a);
		for (int i = 0; i < 4; i++) {
			step();
		}
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.weixin_pay).performClick();
		// The pay request runs on the network thread, so the test polls until an activity start
		// has been queued.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Builds the pay result screen from the exact intent MainActivity started.
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("微信支付失败\n", text(pay, R.id.msg));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("微信支付失败"));
		step();
		// Closing the panel starts the share screen; building it from that intent yields the
		// success toast and the user-share request.
		a.findViewById(R.id.close_sub).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		drain();
		assertEquals(1, server().shares(user));
	}

	/** ProtocolManager's answers: add-order err 12 and a broken body, flush-order-status err 2, 3, a broken body, another order's answer. */
	@Test
	public void orderAnswers() {
		ProtocolManager pm = ProtocolManager.GetInstance();
		Account ac = Account.getInstance();
		ClientFormData fd = ac.getFormData();
		// Status 97 is set before the add-order answer so the answer's change to it can be seen (0
		// on success, 98 on failure).
		fd.setOrderStatus(97);
		// Request code 5 is add-order; even with err 12 the answer stores order id and time,
		// resets the status and broadcasts success.
		pm.onResponce(answer(5, "{\"err\":12,\"order_id\":5123,\"info\":{\"order_time\":1700000000000}}", null));
		assertEquals("5123", ac.getLatestUndoneOrder());
		assertEquals(1700000000000L, ac.getOrderTime());
		assertEquals(0, fd.getOrderStatus());
		assertEquals("com.rensania.client.action.order.success", lastBroadcast());

		// A driver is set so the next answer can be seen to clear it.
		fd.setDriverInformation(new DriverInformation());
		// Request code 8 is the status query; the request bean carries order 5123, the order the
		// answer is matched to.
		pm.onResponce(answer(8, "{\"err\":2,\"info\":{\"order_status\":1,\"dest_lat\":38.92,\"dest_lng\":121.63,"
				+ "\"dest_loc_str\":\"大连站\",\"start_lat\":38.91,\"start_lng\":121.61,\"star_loc_str\":\"人民广场\"}}", "5123"));
		assertNull(fd.getDriverInformation());
		assertEquals("大连站", fd.getDestinationLocation().geoAddress);
		assertEquals("5123", ac.getLatestUndoneOrder());
		assertEquals("com.rensania.client.action.order.status", lastBroadcast());

		// Broadcast count before a broken body and an answer for order 4000; neither may send
		// anything or change status and driver.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		pm.onResponce(answer(8, "<html>busy</html>", "5123"));
		pm.onResponce(answer(8, "{\"err\":0,\"info\":{\"order_status\":2,\"driver_nickname\":\"张师傅\"}}", "4000"));
		assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertEquals(1, fd.getOrderStatus());
		assertNull(fd.getDriverInformation());

		// Err 3 on the status query drops the undone order, sets status 98 and broadcasts
		// cancellation.
		pm.onResponce(answer(8, "{\"err\":3}", "5123"));
		assertNull(ac.getLatestUndoneOrder());
		assertEquals(98, fd.getOrderStatus());
		assertEquals("com.rensania.client.action.order.canceled", lastBroadcast());

		fd.setOrderStatus(97);
		// A broken add-order body also yields status 98, with the failed broadcast.
		pm.onResponce(answer(5, "<html>busy</html>", null));
		assertNull(ac.getLatestUndoneOrder());
		assertEquals(98, fd.getOrderStatus());
		assertEquals("com.rensania.client.action.order.failed", lastBroadcast());
	}

	/** The networker does not queue a request whose code is still pending: two queries in a row move the order once; stopped and started again, it still sends. */
	@Test
	public void pendingCodeNotQueued() throws Exception {
		// Stops and restarts the networker first, so sending is checked after a restart.
		networker().stop();
		networker().start();
		bind("13900001414");
		ClientFormData fd = Account.getInstance().getFormData();
		fd.setStartLocation(38.9210, 121.6315, "大连站");
		fd.setDestinationLocation(38.9186, 121.6441, "中山广场");
		fd.setOrderDistance(1.2f);
		fd.setCarCatagory(1);
		fd.setOrderStatus(97);
		ProtocolManager.GetInstance().SendOrderWithCurrentSetInClient(Account.getInstance().getBindPhoneNumber(),
				Account.getInstance().getBindKey());
		drain();
		String id = Account.getInstance().getLatestUndoneOrder();
		// Both calls return true, yet only one query counts: after drain the service still shows
		// status 1 and one more step makes it 2.
		assertTrue(ProtocolManager.GetInstance().SendQueryCurrentOrderSubject());
		assertTrue(ProtocolManager.GetInstance().SendQueryCurrentOrderSubject());
		drain();
		assertEquals(1, serverOrder(id).get("order_status").getAsInt());
		step();
		assertEquals(2, serverOrder(id).get("order_status").getAsInt());
		step();
		step();
		step();// the ride ends and frees the driver for later tests
	}

	/** Bound phone, car styles loaded, the main screen open and its first syncs answered. */
	private MainActivity mainScreen(String phone) {
		bind(phone);
		// Loads the account data and car styles; the screen is built only once the style list is
		// non-empty.
		ProtocolManager.GetInstance().SendCheckAccountPkg(null, null);
		waitFor(() -> !DeviceCommon.GetInstance().getCarCatagories().isEmpty());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Answers the syncs MainActivity sends while starting up.
		drain();
		return a;
	}

	/** Start and destination as PoiSearchActivity writes them, its result back, then the route. */
	private static void route(MainActivity a, String to, double lat, double lng) {
		ClientFormData fd = Account.getInstance().getFormData();
		fd.setStartLocation(38.9210, 121.6315, "大连站");
		fd.setDestinationLocation(lat, lng, to);
		// Tapping the destination starts an activity for result; the result is fed back as
		// RESULT_OK with no data, so the screen uses the form data set just above.
		a.findViewById(R.id.btn_destination).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Returns only once the route has a positive distance, which later code needs before
		// ordering.
		waitFor(() -> fd.getOrderDistance() > 0);
	}

	/** Taps the order button; the id of the order that add-order made. */
	private String order(MainActivity a) {
		a.findViewById(R.id.btn_order).performClick();
		drain();
		// The id comes from Account after drain; it is whatever add-order left as the latest
		// undone order.
		return Account.getInstance().getLatestUndoneOrder();
	}

	/** The observer's status query, answered. */
	private void step() {
		// The return value is ignored; drain waits for the answer.
		ProtocolManager.GetInstance().SendQueryCurrentOrderSubject();
		drain();
	}

	/**
	 * Waits until every request sent so far is answered and its broadcasts handled: the network thread
	 * works them one at a time in order, and the history page sent here comes last. It takes codes 21
	 * and 18 by turns, as a code is free again only after its answer has been handled.
	 */
	private void drain() {
		DeviceCommon dc = DeviceCommon.GetInstance();
		// Post-increment: the first call has drains 0 and sends code 21, the second sends 18, the
		// third 21 again.
		boolean page = (drains++ % 2 == 0);
		if (page) {
			// Clears the field this answer fills so the wait below sees a fresh answer, not one
			// from an earlier drain.
			dc.setTmpOrderForQuery(null);
		} else {
			dc.setOrderHistory(null);
		}
		ProtocolManager.GetInstance().SendSyncUserInfosForHistory(1, page ? 21 : 18);
		waitFor(() -> (page ? dc.getTmpOrderForQuery() : dc.getOrderHistory()) != null);
		// Runs the broadcasts and callbacks the answers posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The order as the service holds it, from the user's order list. */
	private static JsonObject serverOrder(String id) {
		// Fetches the user's order list and searches info.history linearly for a matching order_id
		// string.
		for (JsonElement e : JsonParser.parseString(get("/user/user-order-info")).getAsJsonObject()
				.getAsJsonObject("info").getAsJsonArray("history")) {
			if (e.getAsJsonObject().get("order_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		// A missing order fails the test instead of returning null.
		throw new AssertionError("the service has no order " + id);
	}

	/**
	 * Builds a response as the network layer hands it over, always with HTTP 200; the request bean
	 * is attached only when an order id is given, as status-query answers need.
	 */
	private static ResponceWrapper answer(int reqCode, String body, String orderId) {
		ResponceWrapper w = new ResponceWrapper();
		w.reqCode = reqCode;
		w.respCode = 200;
		w.respBody = body;
		if (orderId != null) {
			QueryCurrentOrderReq q = new QueryCurrentOrderReq();
			q.orderid = orderId;
			w.requestBean = q;
		}
		return w;
	}

	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Action of the newest broadcast; throws if the app has sent none.
		return sent.get(sent.size() - 1).getAction();
	}

	/** The alert on screen now. */
	private static Dialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test unless the newest dialog is a CommonAlert that is still showing.
		assertTrue(d instanceof CommonAlert && d.isShowing());
		return d;
	}

	private static String alertText(int id) {
		return ((TextView) alert().findViewById(id)).getText().toString();
	}
}
