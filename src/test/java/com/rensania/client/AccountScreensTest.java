/*
 * Robolectric tests for the account screens, run against the order service that get reaches. Each
 * service-backed test binds its own phone and loads the car styles, then places rides through the
 * service's HTTP steps. It then builds the activities and checks rows, texts, toasts and started
 * intents. waitFor polls until network replies have filled DeviceCommon or the screens.
 * couponRefresh and orderTimes check the Coupon, Order and Utils parsing on built objects instead.
 */
package com.rensania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensania.client.data.Account;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.client.view.CommonAlert;
import com.rensania.client.view.CouponItemView;
import com.rensania.client.view.QueryFooterView;
import com.rensania.client.view.TextItemView;
import com.rensania.common.Utils;
import com.rensania.common.data.Coupon;
import com.rensania.common.data.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account hub, coupons, order history, invoices and settings. */
public class AccountScreensTest extends AppTestSupport {

	/** Binds the phone and loads the car styles, as the splash screen does. */
	private static void user(String phone) {
		// Binds the phone first; the account check that follows needs it.
		bind(phone);
		// Called with null arguments; only the car styles it loads are waited on.
		ProtocolManager.GetInstance().SendCheckAccountPkg(null, null);
		// The screens read the styles from DeviceCommon, so they must be there before any activity
		// is built.
		waitFor(() -> !DeviceCommon.GetInstance().getCarCatagories().isEmpty());
	}

	/**
	 * Places 5.5 km 快车 rides at 10:00 today through the service's own steps, one at a time as
	 * the service allows: 'd' is queried until done, 'c' cancelled.
	 */
	private static void rides(String kinds) {
		// Builds the 10:00 start sent as startTimeStr; the same type 1 goes in startTimeType.
		String start = Utils.startTimeToTimestamp(1, 10, 0);
		// One character is one ride, finished before the next; "cdd" gives one cancelled and two
		// done orders.
		for (char k : kinds.toCharArray()) {
			// The order id is pulled out of the raw JSON reply with a regex.
			Matcher m = Pattern.compile("\"order_id\":(\\d+)").matcher(get("/order/add-order?start_lat=38.91&start_lng=121.61"
					+ "&starLocStr=A&dest_lat=38.95&dest_lng=121.58&dest_loc_str=B&car_style=1&startTimeType=1"
					+ "&startTimeStr=" + start + "&est_distance=5"));
			assertTrue(m.find());
			String q = "?order_id=" + m.group(1);
			if (k == 'c') {
				// A cancel must answer err 0.
				assertTrue(get("/order/cancel-order" + q).contains("\"err\":0"));
			} else {
				int steps = 0;
				// Polls until the reply holds order_status 5; the assertion fails on the sixth
				// poll that still lacks it.
				while (!get("/order/flush-order-status" + q).contains("\"order_status\":5")) {
					assertTrue("no free 快车 driver on the stand-in", ++steps < 6);
				}
			}
		}
	}

	/**
	 * The next intent the click started, or null when it started none.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent tapRow(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.datas_list);
		// A fresh row view from the adapter serves as the clicked view; pos is passed as both
		// position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// Runs work the click posted before the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static int rows(Activity a) {
		// Counts adapter rows, which include the footer row while the list shows one.
		return ((ListView) a.findViewById(R.id.datas_list)).getAdapter().getCount();
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	private static void historyLoaded() {
		ProtocolManager.GetInstance().SendSyncUserInfosForHistory();
		// Done as soon as any history list is held, even an empty one.
		waitFor(() -> DeviceCommon.GetInstance().getOrderHistory() != null);
	}

	/** Taps the "more" footer and waits until the list holds that many orders. */
	private static void more(Activity a, int orders) {
		ListView lv = a.findViewById(R.id.datas_list);
		// The last row must be the footer; clicking it asks for the next page.
		View footer = lv.getAdapter().getView(rows(a) - 1, null, lv);
		assertTrue(footer instanceof QueryFooterView);
		lv.performItemClick(footer, rows(a) - 1, rows(a) - 1);
		// Waits for item orders-1, e.g. index 19 after the first page turn gives 20 orders.
		waitFor(() -> lv.getAdapter().getItem(orders - 1) != null);
	}

	/** The account button opens the hub, whose rows open coupons, history, invoices, settings. */
	@Test
	public void accountHub() {
		user("13900001501");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A bound user sees the account button on the main screen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_account).getVisibility());
		Intent hub = click(main, R.id.btn_account);
		assertEquals(UserInfoListActivity.class.getName(), target(hub));
		UserInfoListActivity a = Robolectric.buildActivity(UserInfoListActivity.class, hub).setup().get();
		Intent coupons = click(a, R.id.user_coupons);
		assertEquals(MyCouponActivity.class.getName(), target(coupons));
		// Opened from the hub, the coupon screen gets no EXTRA_OPT set.
		assertFalse(coupons.getBooleanExtra(MyCouponActivity.EXTRA_OPT, false));
		assertEquals(OrderHistoryActivity.class.getName(), target(click(a, R.id.user_order_history)));
		assertEquals(BillChooseListActivity.class.getName(), target(click(a, R.id.user_bill)));
		// The row with the unbind id opens the settings list rather than unbinding.
		assertEquals(SettingListActivity.class.getName(), target(click(a, R.id.user_unbind)));
	}

	/** The coupon list shows the new user's coupons from the service; reopened as a picker it shows the picker's rows. */
	@Test
	public void myCoupons() {
		user("13900001601");
		ProtocolManager.GetInstance().SendSyncUserInfosForCoupon();
		// The coupon list reads DeviceCommon, so it must be filled first.
		waitFor(() -> !DeviceCommon.GetInstance().getCoupons().isEmpty());
		ActivityController<MyCouponActivity> screen = Robolectric.buildActivity(MyCouponActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class)).setup();
		MyCouponActivity a = screen.get();
		ListView lv = a.findViewById(R.id.datas_list);
		// A new user gets four coupons from the service.
		assertEquals(4, rows(a));
		CouponItemView first = (CouponItemView) lv.getAdapter().getView(0, null, lv);
		assertEquals("新用户立减券", ((TextView) first.findViewById(R.id.couponName)).getText().toString());
		// couponAmout shows the days left, 30 for this coupon.
		assertEquals("还有30天过期", ((TextView) first.findViewById(R.id.couponAmout)).getText().toString());
		// Only the first row's place is checked; the four titles are compared as a set.
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < 4; i++) {
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.couponName)).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList("新用户立减券", "八折优惠券", "满40减15", "早高峰专车券")), titles);
		// newIntent on the same controller reopens the screen as a picker for a price of 30.
		screen.newIntent(new Intent(app(), MyCouponActivity.class).putExtra(MyCouponActivity.EXTRA_OPT, true)
				.putExtra(MyCouponActivity.EXTRA_PRICE, 30f));
		// Lets the screen rebuild its list before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Picker rows are TextItemViews, not CouponItemViews.
		assertTrue(lv.getChildAt(0) instanceof TextItemView);
	}

	/** 25 orders come in pages of 10 behind the footer; a row opens the fare breakdown. */
	@Test
	public void orderHistory() {
		user("13900001701");
		// Twenty-five done rides.
		rides("ddddddddddddddddddddddddd");
		historyLoaded();
		OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		// First page of 10 orders plus the footer row.
		assertEquals(11, rows(a));
		more(a, 20);
		// Twenty orders plus the footer.
		assertEquals(21, rows(a));
		more(a, 25);
		// Twenty-five rows and no footer: the last page held only 5.
		assertEquals(25, rows(a));
		ListView lv = a.findViewById(R.id.datas_list);
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < 25; i++) {
			ids.add(((Order) lv.getAdapter().getItem(i)).order_id);
		}
		// Twenty-five distinct ids show that no page repeated an order.
		assertEquals(25, ids.size());
		assertFalse(lv.getAdapter().getView(24, null, lv) instanceof QueryFooterView);
		// Every ride was placed alike, so any row gives the same fare below.
		Intent detail = tapRow(a, 3);
		assertEquals(OrderDetailActivity.class.getName(), target(detail));
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		// The total and breakdown of one done 快车 ride as the detail screen formats them.
		assertEquals("11.0", text(d, R.id.price_total));
		assertEquals("快车", text(d, R.id.order_car_type));
		assertEquals("里程（5.5公里）", text(d, R.id.price_d_0));
		assertEquals("11.0元", text(d, R.id.price_d_0_R));
		assertEquals("8.0元", text(d, R.id.price_d_2_R));
		// B is the dest_loc_str the rides were sent with.
		assertEquals("B", text(d, R.id.order_end));
	}

	/** The done orders, all chosen, are invoiced through BillActivity and leave the list. */
	@Test
	public void invoices() {
		user("13900001801");
		// Six done rides, above the five-order minimum.
		rides("dddddd");
		BillChooseListActivity list = Robolectric.buildActivity(BillChooseListActivity.class).setup().get();
		// The list loads its own data, so the test waits for all six rows.
		waitFor(() -> rows(list) == 6);
		// Six rides at 11.0 each make 66.0.
		assertEquals("合计：66.0元  共6个行程", text(list, R.id.total));
		list.findViewById(R.id.next).performClick();
		// BillActivity is started for a result, which the list later uses to drop invoiced rows.
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(BillActivity.class.getName(), target(next));
		// The chosen ids go as one comma-joined string, one id per order.
		assertEquals(6, next.getStringExtra("extra.chosen.ids").split(",").length);
		assertEquals("66.0", next.getStringExtra("extra.chosen.money"));
		BillActivity bill = Robolectric.buildActivity(BillActivity.class, next).setup().get();
		// An empty submit checks the title first, then the receiver fields.
		bill.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
		((EditText) bill.findViewById(R.id.bill_recv_title_v)).setText("大连某公司");
		bill.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入接收人姓名和电话以及邮寄地址", ShadowToast.getTextOfLatestToast());
		// The receiver phone is filled in with the bound phone.
		assertEquals("13900001801", text(bill, R.id.bill_recv_phone_v));
		((EditText) bill.findViewById(R.id.bill_recv_name_v)).setText("王五");
		((EditText) bill.findViewById(R.id.bill_recv_addr_v)).setText("大连市中山区1号");
		bill.findViewById(R.id.btn_submit).performClick();
		// Submitting asks for confirmation before the request goes out.
		CommonAlert alert = (CommonAlert) ShadowDialog.getLatestDialog();
		alert.findViewById(R.id.ok_button).performClick();
		// The reply comes over the network, so the test waits for the screen to finish.
		waitFor(bill::isFinishing);
		assertEquals("已经成功申请邮寄发票", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
		// The result is handed to the list by hand; with RESULT_OK the list empties its rows.
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals(0, rows(list));
		// The service has no orders left to invoice.
		assertTrue(get("/user/book-order-list").contains("\"info\":[]"));
	}

	/** Settings open the legal texts, the car style prices, about, and unbind the phone. */
	@Test
	public void settings() {
		user("13900001901");
		Context app = RuntimeEnvironment.getApplication();
		// Stores the user id as the push alias, so the unbind can be seen clearing it.
		app.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", Account.getInstance().getUserId()).commit();
		SettingListActivity s = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		// Row 0 opens the legal texts.
		assertEquals(EluaListActivity.class.getName(), target(tapRow(s, 0)));
		Intent styles = tapRow(s, 1);
		CarStyleListActivity list = Robolectric.buildActivity(CarStyleListActivity.class, styles).setup().get();
		// Four car styles, loaded by user().
		assertEquals(4, rows(list));
		Intent price = tapRow(list, 1);
		// Row 1 is the style with id 2, sent as carstyle.id.
		assertEquals(2, price.getIntExtra("carstyle.id", -1));
		CarStylePriceActivity p = Robolectric.buildActivity(CarStylePriceActivity.class, price).setup().get();
		assertEquals("车型: 专车", text(p, R.id.carstyle_name));
		assertEquals("3.0元/公里(15.0公里以上时, 4.0元/公里)", text(p, R.id.carstyle_dis_price));
		assertEquals("0.8元/分钟", text(p, R.id.carstyle_time_price));
		assertEquals("12.0元最低消费", text(p, R.id.carstyle_min_price));
		// Row 2 opens the about screen.
		AboutDuduActivity about = Robolectric.buildActivity(AboutDuduActivity.class, tapRow(s, 2)).setup().get();
		assertEquals("嘟嘟出行", text(about, R.id.about_1));
		// The version line from AboutDuduActivity.
		assertEquals("版本 1.0.0", text(about, R.id.about_2));
		// Row 3 only asks for confirmation; the unbind waits for OK.
		tapRow(s, 3);
		CommonAlert alert = (CommonAlert) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.findViewById(R.id.ok_button).performClick();
		// After OK the account is unbound and the alias becomes the empty string.
		assertFalse(Account.getInstance().isBinded());
		assertEquals("", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), target(main));
		// Main is reopened with CLEAR_TOP and the settings screen finishes.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(s.isFinishing());
	}

	private static Coupon coupon(String got, int expDay, int used) {
		Coupon c = new Coupon();
		c.coupon_get_datetime = got;
		c.coupon_exp_day = expDay;
		c.coupon_isUsed = used;
		return c;
	}

	/** Coupon.initRefresh's window and minimum, and the refresh that drops expired and used coupons. */
	@Test
	public void couponRefresh() {
		Coupon c = coupon(null, 0, 0);
		c.coupon_user_start_time = "08:30";
		c.coupon_user_end_time = "22:00";
		c.coupon_max_monny = "40.5";
		// "08:30" gives 830, "22:00" gives 2200, "40.5" parses as 40.5, and the argument 3 is
		// stored as coupon_exp_day.
		c.initRefresh(3);
		assertEquals(830, c.canUseStart);
		assertEquals(2200, c.canUseEnd);
		assertEquals(40.5f, c.couponMaxMoneyInt, 0);
		assertEquals(3, c.coupon_exp_day);
		// One unparsable time resets the window to 0 through 2400, and unparsable money gives 0.
		c.coupon_user_end_time = "晚上";
		c.coupon_max_monny = "四十";
		c.initRefresh(0);
		assertEquals(0, c.canUseStart);
		assertEquals(2400, c.canUseEnd);
		assertEquals(0f, c.couponMaxMoneyInt, 0);

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis(), day = 86400000L;
		// Got 2 days and an hour ago with 7 days: kept, with 5 days left.
		Coupon fresh = coupon(f.format(new Date(now - 2 * day - 3600000L)), 7, 0);
		// An expiry of 0 never lapses, even 400 days on.
		Coupon forever = coupon(f.format(new Date(now - 400 * day)), 0, 0);
		DeviceCommon dc = DeviceCommon.GetInstance();
		// Dropped: got 10 days ago with 7 days, used, a null date and an unparsable date.
		dc.setCoupons(Arrays.asList(coupon(f.format(new Date(now - 10 * day)), 7, 0), fresh,
				coupon(f.format(new Date(now)), 7, 1), coupon(null, 7, 0), forever, coupon("gestern", 7, 0)));
		dc.refreshCouponListForInvalidDatas();
		// The survivors keep their order.
		assertEquals(Arrays.asList(fresh, forever), dc.getCoupons());
		assertEquals(5, fresh.coupon_exp_day);
		assertEquals(0, forever.coupon_exp_day);
		// Refresh also sets the window; with no times given, the end is 2400.
		assertEquals(2400, fresh.canUseEnd);
	}

	/** Order.getTimeStr / getTimeStr2 for seconds and milliseconds, and Utils.orderTimeToTimestamp. */
	@Test
	public void orderTimes() {
		long ms = 1700000000000L;
		String full = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
		// The expected texts come from the same formatter and zone, so the test holds in any time
		// zone.
		String hm = full.substring(11);
		Order o = new Order();
		// A 10-digit value is read as seconds and the 13-digit one as milliseconds; both give the
		// same text.
		o.startTimeStr = "1700000000";
		assertEquals(full, o.getTimeStr());
		o.startTimeStr = String.valueOf(ms);
		assertEquals(full, o.getTimeStr());
		// getTimeStr also sets startTimeHour from the parsed time.
		assertEquals(Integer.parseInt(hm.substring(0, 2)), o.startTimeHour);
		// One expected label per startTimeType, 0 to 4.
		String[] labels = {hm, "今天 " + hm, "明天 " + hm, "后天 " + hm, full};
		for (int type = 0; type < labels.length; type++) {
			o.startTimeType = type;
			assertEquals(labels[type], o.getTimeStr2());
		}
		// The date-time digits join into one number, and "2015/06/01" gives 20150601; a date
		// without that form gives 0, as does null.
		assertEquals(20150601083000L, Utils.orderTimeToTimestamp("2015-06-01 08:30:00"));
		assertEquals(20150601L, Utils.orderTimeToTimestamp("2015/06/01"));
		assertEquals(0L, Utils.orderTimeToTimestamp("6月1日"));
		assertEquals(0L, Utils.orderTimeToTimestamp(null));
	}

	/** The invoice rule: fewer than 5 chosen orders cannot go on; choose-all restores a partial choice, then clears and restores all. */
	@Test
	public void invoiceChoice() {
		user("13900001802");
		rides("ddddd");
		BillChooseListActivity list = Robolectric.buildActivity(BillChooseListActivity.class).setup().get();
		waitFor(() -> rows(list) == 5);
		View next = list.findViewById(R.id.next);
		// All five rides start chosen, which meets the minimum.
		assertTrue(next.isEnabled());
		// Unticking one leaves 4 rides at 44.0 and disables next.
		tapRow(list, 2);
		assertEquals("合计：44.0元  共4个行程", text(list, R.id.total));
		assertFalse(next.isEnabled());
		// performClick still reaches the listener, which shows the minimum toast and starts
		// nothing.
		next.performClick();
		assertEquals("请选择5单以上的行程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		// Choose-all first restores all 5, the second press clears to 0, and the third chooses all
		// again.
		list.findViewById(R.id.choose_all).performClick();
		assertEquals("合计：55.0元  共5个行程", text(list, R.id.total));
		list.findViewById(R.id.choose_all).performClick();
		assertEquals("合计：0.0元  共0个行程", text(list, R.id.total));
		list.findViewById(R.id.choose_all).performClick();
		assertEquals("合计：55.0元  共5个行程", text(list, R.id.total));
		assertTrue(next.isEnabled());
		// Two taps on one row toggle it off and back on, leaving 55.0.
		tapRow(list, 2);
		tapRow(list, 2);
		assertEquals("合计：55.0元  共5个行程", text(list, R.id.total));
	}

	/** The order history paging edge: cancelled orders are left out and a short last page drops the footer. */
	@Test
	public void historyPagingEdge() {
		user("13900001702");
		// Twelve rides, of which 2 are cancelled and 10 are done.
		rides("cdddddddddcd");
		historyLoaded();
		OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		// Ten rows, the last of them the footer that more checks, so nine orders show.
		assertEquals(10, rows(a));
		more(a, 10);
		// Still ten rows, now ten orders all in status 5: the short last page dropped the footer
		// and no cancelled order is listed.
		assertEquals(10, rows(a));
		ListView lv = a.findViewById(R.id.datas_list);
		for (int i = 0; i < 10; i++) {
			assertEquals(5, ((Order) lv.getAdapter().getItem(i)).order_status);
		}
	}
}
