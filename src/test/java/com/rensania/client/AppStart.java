package com.rensania.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app the way Android does, in Robolectric, against the stand-in service on 127.0.0.1:
 * the launcher runs the check-version exchange and opens the main screen, which gets a GPS fix;
 * prints what the main screen shows. Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestSupport {
	@Test
	public void start() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] main = new Intent[1];
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main[0] = shadowOf(splash.get()).getNextStartedActivity();
			return main[0] != null;
		});
		System.out.println("splash -> " + main[0].getComponent().getShortClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		gpsFix(38.9140, 121.6147, "中山广场", "辽宁省大连市中山区中山广场");
		ViewGroup bar = activity.findViewById(R.id.main_cartype_bar);
		waitFor(() -> bar.getChildCount() > 0);
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			types.append(' ').append(((TextView) bar.getChildAt(i)).getText());
		}
		System.out.println("car types:" + types);
		System.out.println("departure: " + ((TextView) activity.findViewById(R.id.main_departure_txt)).getText());
		System.out.println("destination: " + ((TextView) activity.findViewById(R.id.main_destination_txt)).getText());
		waitFor(() -> activity.findViewById(R.id.AdCover).getVisibility() == android.view.View.VISIBLE);
		System.out.println("ad cover shown");
	}
}
