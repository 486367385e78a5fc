package com.rensania.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;


import com.rensania.client.data.Account;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.network.ProtocolManager;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import taxiservice.TaxiServer;
import vallaza.common.net.QueuedBaseNetworker;

/**
 * What the tests and the start share: the app in Robolectric against the stand-in service on
 * 127.0.0.1 (started once, before the app reads service.base.url), waiting on the app's network
 * thread, a GPS fix and a bound phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	private static TaxiServer server;

	static {
		server();
	}

	public static synchronized TaxiServer server() {
		if (server == null) {
			server = new TaxiServer(0);
			server.start();
			System.setProperty("service.base.url", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, as the answers come from another thread. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GPS fix with the address that the geocoder gives for it. */
	public static void gpsFix(double lat, double lng, String name, String addressLine) {
		Application app = app();
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setFeatureName(name);
		a.setAddressLine(0, addressLine);
		shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(a));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each test runs in a new application, whose onTerminate drops Account and ProtocolManager;
	 * DeviceCommon is made afresh for it here.
	 */
	@Before
	public void freshDeviceCommon() {
		DeviceCommon.setInstance(null);
		DeviceCommon.init(RuntimeEnvironment.getApplication());
	}

	/** The app's network queue. */
	public static QueuedBaseNetworker networker() throws Exception {
		Field networker = ProtocolManager.class.getDeclaredField("networker");
		networker.setAccessible(true);
		return (QueuedBaseNetworker) networker.get(ProtocolManager.GetInstance());
	}

	/** Lets the requests that a test left running land before the next test's app starts. */
	@After
	public void waitForNetwork() throws Exception {
		Field pending = QueuedBaseNetworker.class.getDeclaredField("requestMap");
		pending.setAccessible(true);
		Map<?, ?> requests = (Map<?, ?>) pending.get(networker());
		waitFor(() -> requests.isEmpty());
	}

	/** Binds the phone the way LoginBindActivity does, with the code that the service printed. */
	public static void bind(String phone) {
		String old = server().verCode(phone);
		ProtocolManager.GetInstance().SendRequestSendVerificationCode(phone);
		waitFor(() -> server().verCode(phone) != null && !server().verCode(phone).equals(old));
		ProtocolManager.GetInstance().SendBindPhonePkg(phone, server().verCode(phone));
		waitFor(() -> Account.getInstance().isBinded() && Account.getInstance().getUserId() != null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The service's answer to a GET from the bound user, as the app asks it. */
	public static String get(String path) {
		Account a = Account.getInstance();
		String sep = path.contains("?") ? "&" : "?";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("service.base.url") + path + sep
					+ "token=" + a.getBindKey() + "&user_id=" + a.getUserId()).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
