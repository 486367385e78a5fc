/*
 * Robolectric tests of start-up, version check, phone binding, legal texts, push messages and what
 * Account and DeviceCommon keep across a restart, run against the service whose base URL comes
 * from the service.base.url system property. Several tests drive activities and wait on the
 * network thread; others feed hand-made ResponceWrapper answers straight to
 * ProtocolManager.onResponce and check the broadcasts that follow. nextStarted, versionDialog and
 * sent are small polling and lookup helpers the tests share. Tests that change the service's
 * client version set it back to 1.0 with flag 0 in a finally block.
 */
package com.rensania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensania.client.data.Account;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.rensania.common.data.CarCatagory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vallaza.common.net.ResponceWrapper;

public class StartAndAccountTest extends AppTestSupport {
	/**
	 * Base URL of the service; the expected ad, share and download URLs are built from it.
	 */
	private static final String BASE = System.getProperty("service.base.url");

	private static Intent nextStarted(Activity activity) {
		// One-element array so the lambda can store the intent it finds.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each poll moves the main looper clock 100 ms, so delayed posts such as the splash's
			// move to the main screen get run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next[0] = shadowOf(activity).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	private static Dialog versionDialog(ActivityController<SplashActivity> splash) {
		// The previous dialog is kept so the wait below accepts only a dialog that appears after
		// setup.
		Dialog old = ShadowDialog.getLatestDialog();
		splash.setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String versionMsg(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.version_msg)).getText().toString();
	}

	private static boolean sent(String action) {
		// Scans every broadcast sent so far, not only the last; clearBroadcastIntents resets what
		// it sees.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The splash starts the observer, stores the check-version settings and opens the main screen. */
	@Test
	public void startOpensMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(OrderObserverService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		DeviceCommon dc = DeviceCommon.GetInstance();
		waitFor(() -> sent("com.rensania.client.action.check.account.done"));
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the account check nothing has been started yet; the main screen appears only
		// after time advances in nextStarted.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(Arrays.asList("快车", "专车", "豪华车", "顺风车"), names(dc.getCarCatagories()));
		assertEquals(BASE + "/pic/ad.png", dc.getAdUrl());
		assertEquals(BASE + "/", dc.getWxShareLink());
		assertEquals("嘟嘟出行，注册就送打车优惠券", dc.getWxShareTitle());
		assertEquals(BASE + "/pic/share.png", dc.getWxShareIcon());
		// The distance factor must be 1.1, within 0.001.
		assertEquals(1.1f, dc.getDistance_xishu(), 0.001f);
		assertEquals(3, dc.getMaxWaitMinute());
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static List<String> names(List<CarCatagory> list) {
		List<String> names = new ArrayList<>();
		for (CarCatagory c : list) {
			names.add(c.car_style_name);
		}
		return names;
	}

	/** A newer version offers upgrade (browser on the download URL) or ignore (main screen). */
	@Test
	public void versionCheckUpgradeOrIgnore() {
		// Version 2.0 with flag 0 is offered as an optional upgrade.
		server().setClientVersion(2.0f, 0);
		try {
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
			Dialog dialog = versionDialog(splash);
			assertEquals(app().getString(R.string.alert_version_update_pre) + "\n\n"
					+ app().getString(R.string.alert_latest_version) + " V2.0.0", versionMsg(dialog));
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_button).getVisibility());
			dialog.findViewById(R.id.upgrade_button).performClick();
			Intent browse = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			assertEquals(BASE + "/download/dudu.apk", browse.getDataString());
			assertTrue(splash.get().isFinishing());
			Dialog first = dialog;
			// A second check while this splash is alive must bring up another dialog before the
			// splash is torn down.
			ProtocolManager.GetInstance().SendCheckAccountPkg(null, null);
			waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
			splash.pause().stop().destroy();

			// A fresh splash, so ignoring is tested on a dialog of its own.
			dialog = versionDialog(Robolectric.buildActivity(SplashActivity.class));
			dialog.findViewById(R.id.cancel_button).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server().setClientVersion(1.0f, 0);
		}
	}

	/** Binding a phone on LoginBindActivity, with its empty-phone and wrong-code toasts. */
	@Test
	public void bindPhone() throws Exception {
		String phone = "13911110001";
		LoginBindActivity login = Robolectric.buildActivity(LoginBindActivity.class).setup().get();
		EditText phoneInput = login.findViewById(R.id.input_phonenum);
		EditText codeInput = login.findViewById(R.id.input_checknum);
		Button getCode = login.findViewById(R.id.btn_get_checknum);
		phoneInput.requestFocus();
		shadowOf(login).setCurrentFocus(phoneInput);
		// The first click has an empty phone field and must only toast.
		getCode.performClick();
		assertEquals(login.getString(R.string.err_msg_pls_input_phone), ShadowToast.getTextOfLatestToast());

		phoneInput.setText(phone);
		getCode.performClick();
		// After a valid request the button shows a 90-second countdown and is disabled.
		assertEquals(login.getString(R.string.alert_resend_ckcode, "90"), getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		// Waits until the service has issued a code, whose value is then used for the real bind.
		waitFor(() -> server().verCode(phone) != null);

		codeInput.setText("wrong");
		login.findViewById(R.id.btn_bindphone).performClick();
		waitFor(() -> login.getString(R.string.err_msg_bind_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Account.getInstance().isBinded());

		codeInput.setText(server().verCode(phone));
		login.findViewById(R.id.btn_bindphone).performClick();
		waitFor(login::isFinishing);
		Account account = Account.getInstance();
		assertEquals(phone, account.getBindPhoneNumber());
		// The service's token-login record must contain the bound user's id.
		assertTrue(get("/login/token-login").contains("\"user_id\":" + account.getUserId() + ","));
	}

	/** A legal-text row opens that text from the assets, with its title. */
	@Test
	public void legalTexts() throws Exception {
		EluaListActivity list = Robolectric.buildActivity(EluaListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.datas_list);
		// Clicks row 1 with id 1; the started intent must carry eula.id 1.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("eula.id", -1));
		EulaTxtActivity txt = Robolectric.buildActivity(EulaTxtActivity.class, intent).setup().get();
		assertEquals("用车使用条款", ((TextView) txt.findViewById(R.id.title_txt)).getText().toString());
		// Reads the asset by path relative to the working directory and expects its whole text in
		// the WebView's loaded data.
		String eula = new String(Files.readAllBytes(Paths.get("src/main/assets/eula2.txt")), StandardCharsets.UTF_8);
		assertTrue(shadowOf((WebView) txt.findViewById(R.id.datas_list)).getLastLoadDataWithBaseURL().data.contains(eula));
	}

	/** A push message sets the new-coupon dot and, with the main screen in front, syncs coupons; an opened notification starts the splash. */
	@Test
	public void pushMessage() {
		// The main screen is built before any phone is bound.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View redDot = main.get().findViewById(R.id.notice_red);
		assertEquals(View.GONE, redDot.getVisibility());
		push("cn.jpush.android.intent.MESSAGE_RECEIVED");
		// The flag is both in Account and saved in preferences under KEY_NEWCPON_RECV.
		assertTrue(Account.getInstance().isNewCouponRecieved());
		assertTrue(app().getSharedPreferences(Constants.PREFSAVE_FILENAME, 0).getBoolean(Constants.SaveKeys.KEY_NEWCPON_RECV, false));
		// Pausing and resuming makes the screen read the flag again and show the dot.
		main.pause().resume();
		assertEquals(View.VISIBLE, redDot.getVisibility());

		// Once bound and in front, a push must bring in coupons and broadcast the user-info
		// result.
		bind("13911110020");
		assertTrue(MainActivity.isForeground);
		assertTrue(DeviceCommon.GetInstance().getCoupons().isEmpty());
		push("cn.jpush.android.intent.MESSAGE_RECEIVED");
		waitFor(() -> !DeviceCommon.GetInstance().getCoupons().isEmpty() && sent("com.rensania.client.action.user.info.result"));

		// An opened notification starts the splash and passes the alert text on in the same extra.
		push("cn.jpush.android.intent.NOTIFICATION_OPENED");
		Intent splash = shadowOf(app()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("新优惠券", splash.getStringExtra("cn.jpush.android.ALERT"));
		main.pause();
	}

	/** A push as the push service sends it: to the app, with the alert text. */
	private static void push(String action) {
		// Category and package aim the broadcast at the app's own receivers.
		app().sendBroadcast(new Intent(action).putExtra("cn.jpush.android.ALERT", "新优惠券")
				.addCategory("com.rensania.client").setPackage("com.rensania.client"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rule: a must-upgrade version hides ignore, cannot be dismissed, and a later check does not open the main screen. */
	@Test
	public void mustUpgradeHidesIgnore() {
		// Flag 1 marks version 2.0 as a must-upgrade.
		server().setClientVersion(2.0f, 1);
		try {
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
			Dialog dialog = versionDialog(splash);
			assertTrue(versionMsg(dialog).startsWith(app().getString(R.string.alert_version_old_must_update)));
			assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
			assertFalse(shadowOf(dialog).isCancelable());
			// The version is lowered and the splash restarted; the check finishes, yet within a
			// further second no main screen starts and the dialog stays up.
			server().setClientVersion(1.0f, 0);
			splash.pause().stop().restart();
			waitFor(() -> sent("com.rensania.client.action.check.account.done"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(splash.get()).getNextStartedActivity());
			assertTrue(dialog.isShowing());
		} finally {
			server().setClientVersion(1.0f, 0);
		}
	}

	/** Rule: unparsable or error check-version answers go to main; an unparsable bind answer fails the bind. */
	@Test
	public void brokenAnswers() {
		ResponceWrapper check = new ResponceWrapper();
		// Request code 16 is the check-version answer; both an unparsable body and an err answer
		// still end the account check.
		check.reqCode = 16;
		check.respCode = 200;
		check.respBody = "not json";
		ProtocolManager.GetInstance().onResponce(check);
		assertTrue(sent("com.rensania.client.action.check.account.done"));
		assertFalse(sent("com.rensania.client.action.new.version"));
		// Cleared so the next assertion sees only broadcasts from the err answer.
		shadowOf(app()).clearBroadcastIntents();
		check.respBody = "{\"err\":1}";
		ProtocolManager.GetInstance().onResponce(check);
		assertTrue(sent("com.rensania.client.action.check.account.done"));

		ResponceWrapper bind = new ResponceWrapper();
		// Request code 2 is the bind answer.
		bind.reqCode = 2;
		bind.respCode = 200;
		bind.respBody = "not json";
		ProtocolManager.GetInstance().onResponce(bind);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent result = sent.get(sent.size() - 1);
		assertEquals("com.rensania.client.action.bind.phone.result", result.getAction());
		// The default is true, so false shows the extra is present and false.
		assertFalse(result.getBooleanExtra("extra.success", true));
		assertFalse(Account.getInstance().isBinded());
	}

	/** Rule: Account keeps binding, user, undone order and coupon flag across a restart; unbind clears them for good. */
	@Test
	public void accountPersistsAcrossRestart() {
		bind("13911110030");
		Account account = Account.getInstance();
		// Key and user id are kept to compare after the restart.
		String key = account.getBindKey();
		String userId = account.getUserId();
		account.setLatestUndoneOrder("5099");
		account.setOrderTime(1234567L);
		account.setNewCouponRecieved(true);
		// Dropping the instance and calling init again makes Account read back what it saved.
		Account.destory();
		Account.init(app());
		account = Account.getInstance();
		assertEquals("13911110030", account.getBindPhoneNumber());
		assertEquals(key, account.getBindKey());
		assertEquals(userId, account.getUserId());
		assertEquals("5099", account.getLatestUndoneOrder());
		assertEquals(1234567L, account.getOrderTime());
		assertTrue(account.isNewCouponRecieved());

		account.unbindAccount();
		// Checks right after unbind and again after one restart; the last restart in the loop is
		// not checked.
		for (int restart = 0; restart < 2; restart++) {
			assertFalse(account.isBinded());
			assertNull(account.getUserId());
			assertFalse(account.isLatestUndoneOrderValid());
			assertEquals(0L, account.getOrderTime());
			Account.destory();
			Account.init(app());
			account = Account.getInstance();
		}
	}

	/** Rule: car styles survive a restart through the price string; entries without an id are dropped. */
	@Test
	public void carStylesPersistAcrossRestart() {
		CarCatagory car = new CarCatagory();
		car.car_style_id = 7;
		car.car_style_name = "专车";
		car.start_money = 12;
		car.per_kilometer_money = 3.5f;
		car.wait_time_money = 0.8f;
		car.per_max_kilometer = 15;
		car.per_max_kilometer_money = 4.5f;
		car.night_service_times = "1.5";
		// This entry keeps the default id, so it must be dropped when read back.
		CarCatagory noId = new CarCatagory();
		noId.car_style_name = "无";
		noId.start_money = 5;
		DeviceCommon.GetInstance().setCarCatagories(new ArrayList<>(Arrays.asList(noId, car)));
		// Saves the list; setInstance(null) and init then rebuild DeviceCommon from what was
		// saved.
		DeviceCommon.GetInstance().persist();
		DeviceCommon.setInstance(null);
		DeviceCommon.init(app());
		List<CarCatagory> read = DeviceCommon.GetInstance().getCarCatagories();
		assertEquals(1, read.size());
		CarCatagory back = read.get(0);
		assertEquals(7, back.car_style_id);
		assertEquals("专车", back.car_style_name);
		// The whole price string must round-trip, and the night rate string 1.5 must read back as
		// 1.5f.
		assertEquals(car.priceToString(), back.priceToString());
		assertEquals(0.8f, back.wait_time_money, 0f);
		assertEquals(15f, back.per_max_kilometer, 0f);
		assertEquals(1.5f, back.getNight_service_times_AsFloat(), 0f);
	}
}
