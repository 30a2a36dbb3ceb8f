/*
 * Robolectric tests of MainActivity that act as a user would and read back views, preferences, the
 * flash mode, window brightness, compass rotation and the stub map. setUp gives the device a
 * flash, a system brightness of 128 and both compass sensors. It clears the shared lifecycle
 * record, then builds and resumes a fresh activity; tearDown destroys that activity unless the
 * test already did. Helpers turn dp into pixel touches and reach the private sound pool and camera
 * by reflection. They poll the flash in wall-clock time because a timer thread, not the main
 * looper, switches it. Location fixes and sensor events go through Robolectric's shadow managers.
 */
package com.prirevan.flashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The index is the level, so litLevel() returns a position in this array. Level 0 is the mark
	 * shown when the wheel gives no strobe.
	 */
	private static final int[] LEVEL_MARKS = { R.id.light_off, R.id.light_1_off, R.id.light_2_off,
			R.id.light_3_off, R.id.light_4_off, R.id.light_5_off, R.id.light_6_off, R.id.light_7_off,
			R.id.light_8_off, R.id.light_9_off };

	/** What the activity asks of the ad view and the map view, as the shadows below record it. */
	private static final List<String> lifecycleCalls = new ArrayList<>();

	private Application application;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The activity later turns this back into a window brightness of about 0.5, since 128 /
		// 255 ≈ 0.502.
		Settings.System.putInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		// These sensors must exist before the activity builds its Compass, which looks up its
		// default sensors only once, in its constructor.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
		// The list is static and shared by every test, so a leftover entry would break the order
		// check in adViewAndMapViewFollowTheLifecycle.
		lifecycleCalls.clear();
		start();
	}

	@After
	public void tearDown() {
		// Some tests destroy the activity themselves, and destroying it twice would fail.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
	}

	private void start() {
		// setup() runs create, start, post-create, resume and visible in order.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The wheel's scroll listener is attached after 500 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void touch(View view, int action, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState. The event's
		// coordinates are pixels inside the view.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Dispatch is synchronous, so the event can go back to the pool straight away.
		event.recycle();
	}

	private float density() {
		return activity.getResources().getDisplayMetrics().density;
	}

	/** Drags the switch by dp, up when negative. */
	private void dragSwitch(float dp) {
		View lightButton = activity.findViewById(R.id.light_button);
		touch(lightButton, MotionEvent.ACTION_DOWN, 10, 100);
		// Pixels are dp times density. At density 1, dragSwitch(-5.5f) moves from y = 100 to 94.5.
		touch(lightButton, MotionEvent.ACTION_MOVE, 10, 100 + dp * density());
		touch(lightButton, MotionEvent.ACTION_UP, 10, 100 + dp * density());
	}

	/** Puts a finger on the wheel, which stands at -1 after the start. */
	private View holdWheel() {
		View wheel = activity.findViewById(R.id.wheel);
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 10);
		return wheel;
	}

	/** Moves the held wheel to value, 10 dp a step. */
	private void moveWheel(View wheel, int value) {
		// The stub Wheel adds (x - downX) / (10 dp) to the value it had at the finger-down. From
		// -1 at x = 0, moving to (value + 1) * 10 dp gives -1 + (value + 1) = value; for value 40
		// at density 1, x = 410.
		touch(wheel, MotionEvent.ACTION_MOVE, (value + 1) * 10 * density(), 10);
	}

	/** The one lit level mark, checking that no other is lit. */
	private int litLevel() {
		int lit = -1;
		for (int level = 0; level < LEVEL_MARKS.length; level++) {
			if (visible(LEVEL_MARKS[level])) {
				// This fails when two marks are lit at once. If none is lit, the method returns
				// -1.
				assertEquals("a second lit mark", -1, lit);
				lit = level;
			}
		}
		return lit;
	}

	private SoundPool soundPool() {
		// The activity's field is read by name, so renaming it there breaks every sound assertion.
		return ReflectionHelpers.getField(activity, "pool");
	}

	private Camera camera() {
		return ReflectionHelpers.getField(activity, "camera");
	}

	private String flashMode() {
		Camera camera = camera();
		// A null camera, as after a pause, gives null, which never equals a mode.
		return camera == null ? null : camera.getParameters().getFlashMode();
	}

	/** Polls the flash, run by the timer thread, until it is in mode; returns when, or -1. */
	private long waitForFlash(String mode, long timeoutMillis) throws InterruptedException {
		// The timer thread runs on the wall clock, so idling the shadow looper would not move it.
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < deadline) {
			// The 5 ms poll means the time returned is at most about 5 ms late, which bounds the
			// error of the on-times measured below.
			if (mode.equals(flashMode())) return System.currentTimeMillis();
			Thread.sleep(5);
		}
		return -1;
	}

	private void assertFlash(String mode) throws InterruptedException {
		assertTrue("flash " + mode, waitForFlash(mode, 3000) >= 0);
	}

	private float brightness() {
		// This is a fraction of full brightness, from 0 to 1.
		return activity.getWindow().getAttributes().screenBrightness;
	}

	/** Lays the phone flat with magnetic north in the direction (x, y) of its screen. */
	private void heading(float x, float y) {
		SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		// Gravity of 9.81 on z alone means the phone lies flat, face up, so only x and y of the
		// field set the heading. Both events are sent each time because Compass needs both
		// readings.
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(magnetometer, new float[] { 30 * x, 30 * y, -40 }).build());
	}

	private float compassRotation() {
		return activity.findViewById(R.id.compass).getRotation();
	}

	private GoogleMap map() {
		return ((MapView) activity.findViewById(R.id.my_map)).getMap();
	}

	private void assertCamera(double latitude, double longitude, float zoom) {
		// There is a 1e-9 tolerance because the coordinates pass through doubles unchanged.
		LatLng target = map().getCameraPosition().target;
		assertEquals(latitude, target.latitude, 1e-9);
		assertEquals(longitude, target.longitude, 1e-9);
		assertEquals(zoom, map().getCameraPosition().zoom, 1e-6);
	}

	private LocationManager locationManager() {
		return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		// Updates come at most every 5 s.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void startShowsLevelZeroWithSwitchAndSosOffAndStoresDefaults() {
		// The activity must have written defaults on first start: sound on and wheel index 0.
		SharedPreferences preferences = activity.getSharedPreferences("twisted_led_flashlight", Context.MODE_PRIVATE);
		assertTrue(preferences.getBoolean("is_sound_on", false));
		assertEquals(0, preferences.getInt("roller_index", -1));
		assertEquals(0, litLevel());
		assertFalse(visible(R.id.light_sos_off));
		assertTrue(visible(R.id.sos_button_off));
		assertFalse(visible(R.id.sos_button_on));
		assertTrue(visible(R.id.light_button_off));
		assertFalse(visible(R.id.light_button_on));
		// The banner holds the AdView that the activity adds to it.
		assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void switchUpTurnsTheTorchOnAndDownTurnsItOff() throws Exception {
		// The drag is 10 dp upward, well past the 5 dp threshold shown in the next test.
		dragSwitch(-10);
		assertTrue(visible(R.id.light_button_on));
		assertFalse(visible(R.id.light_button_off));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.button));
		assertFlash(Camera.Parameters.FLASH_MODE_TORCH);
		Camera camera = camera();
		// The mode is still torch after 100 ms with the same camera, so level 0 gives a steady
		// light without the camera being reopened.
		Thread.sleep(100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertSame(camera, camera());

		dragSwitch(10);
		assertTrue(visible(R.id.light_button_off));
		assertFalse(visible(R.id.light_button_on));
		assertFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	@Test
	public void switchTurnsOnlyPastFiveDpAndOnlyFromTheOtherState() {
		// An upward drag of exactly 5 dp does nothing, but 5.5 dp switches, so the move must be
		// over 5 dp.
		dragSwitch(-5);
		assertFalse(visible(R.id.light_button_on));
		dragSwitch(-5.5f);
		assertTrue(visible(R.id.light_button_on));
		// These drags go up again and then 5 dp down while the switch is on; neither changes the
		// state, and the single playback counted below shows neither made a sound.
		dragSwitch(-10);
		dragSwitch(5);
		assertTrue(visible(R.id.light_button_on));
		assertEquals(1, shadowOf(soundPool()).getResourcePlaybacks(R.raw.button).size());
		dragSwitch(5.5f);
		assertTrue(visible(R.id.light_button_off));
		// A 10 dp drag down while the switch is already off adds no sound, so the second playback
		// is the one from the 5.5 dp turn-off.
		dragSwitch(10);
		assertEquals(2, shadowOf(soundPool()).getResourcePlaybacks(R.raw.button).size());
	}

	@Test
	public void wheelSetsTheLevelAndTheTorchStrobesAtIt() throws Exception {
		// A value of 40 is past 32, the lowest value of level 9 in the bucket table below.
		moveWheel(holdWheel(), 40);
		assertEquals(9, litLevel());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.roller));

		dragSwitch(-10);
		// Waiting for the dark phase first makes the measured on-time start at a real switch-on,
		// not partway through a flash.
		assertFlash(Camera.Parameters.FLASH_MODE_OFF);
		long on = waitForFlash(Camera.Parameters.FLASH_MODE_TORCH, 3000);
		long off = waitForFlash(Camera.Parameters.FLASH_MODE_OFF, 3000);
		assertTrue(on >= 0 && off >= 0);
		// Level 9: 2000 / 9 = 222 ms on.
		assertTrue("on for " + (off - on) + " ms", off - on > 150 && off - on < 500);
	}

	@Test
	public void wheelLevelsFollowTheValueInBucketsOfEight() {
		// The pairs agree with level = floor((value + 40) / 8). Value -32 gives 8/8 = 1, -33 gives
		// 7/8, which floors to 0, 0 gives 5, and 32 gives 72/8 = 9.
		int[][] valueLevels = { { -33, 0 }, { -32, 1 }, { -25, 1 }, { -24, 2 }, { -17, 2 }, { -16, 3 },
				{ -9, 3 }, { -8, 4 }, { -1, 4 }, { 0, 5 }, { 7, 5 }, { 8, 6 }, { 15, 6 }, { 16, 7 },
				{ 23, 7 }, { 24, 8 }, { 31, 8 }, { 32, 9 } };
		// The finger stays down for the whole loop, so each move is measured from the -1 at the
		// start.
		View wheel = holdWheel();
		for (int[] valueLevel : valueLevels) {
			moveWheel(wheel, valueLevel[0]);
			assertEquals("value " + valueLevel[0], valueLevel[1], litLevel());
		}
	}

	@Test
	public void sosFlashesThreeShortThreeLongThreeShortUntilTappedOff() throws Exception {
		// Tapping the "off" SOS button turns SOS on.
		click(R.id.sos_button_off);
		assertTrue(visible(R.id.light_sos_off));
		assertTrue(visible(R.id.sos_button_on));
		dragSwitch(-10);

		StringBuilder flashes = new StringBuilder();
		long on = waitForFlash(Camera.Parameters.FLASH_MODE_TORCH, 3000);
		while (on >= 0) {
			long off = waitForFlash(Camera.Parameters.FLASH_MODE_OFF, 3000);
			assertTrue(off >= 0);
			// The 600 ms split tells short flashes from long ones.
			flashes.append(off - on < 600 ? 'S' : 'L');
			// A dark spell longer than the 222 ms gaps is the pause at the end of the cycle.
			on = waitForFlash(Camera.Parameters.FLASH_MODE_TORCH, 1500);
		}
		assertEquals("SSSLLLSSS", flashes.toString());

		click(R.id.sos_button_on);
		assertFalse(visible(R.id.light_sos_off));
		assertTrue(visible(R.id.sos_button_off));
		// Without SOS the switch at level 0 keeps the torch steadily on.
		assertFlash(Camera.Parameters.FLASH_MODE_TORCH);
		// A steady torch after 400 ms, longer than the 222 ms strobe gaps, rules out strobing.
		Thread.sleep(400);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Test
	public void ledShowsAWhiteScreenAtFullBrightnessUntilTapped() {
		click(R.id.led_button);
		assertTrue(visible(R.id.white_screen));
		// 1f means full brightness, whatever the system setting is.
		assertEquals(1f, brightness(), 1e-6);

		click(R.id.white_screen);
		assertEquals(View.GONE, activity.findViewById(R.id.white_screen).getVisibility());
		// The system's 128 of 255.
		assertEquals(0.5f, brightness(), 0.01);
	}

	@Test
	public void soundSettingIsStoredAndSilencesSwitchAndWheel() {
		click(R.id.sound_button_on);
		assertTrue(visible(R.id.sound_button_off));
		assertFalse(visible(R.id.sound_button_on));
		// With sound off, the activity also turns off the system click sounds of its buttons.
		assertFalse(activity.findViewById(R.id.sos_button_off).isSoundEffectsEnabled());

		// A full destroy and a fresh start prove the setting comes back from storage, not from
		// memory.
		controller.pause().stop().destroy();
		start();
		assertTrue(visible(R.id.sound_button_off));
		assertFalse(visible(R.id.sound_button_on));
		dragSwitch(-10);
		moveWheel(holdWheel(), 40);
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.button));
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.roller));

		click(R.id.sound_button_off);
		assertTrue(visible(R.id.sound_button_on));
		assertTrue(activity.getSharedPreferences("twisted_led_flashlight", Context.MODE_PRIVATE)
				.getBoolean("is_sound_on", false));
		assertTrue(activity.findViewById(R.id.led_button).isSoundEffectsEnabled());
	}

	@Test
	public void compassPointsToMagneticNorth() {
		heading(0, 1);
		// With north toward the screen's top, the arrow has no rotation; with north to the right,
		// it turns 90°. Each check allows 0.5°.
		assertEquals(0, compassRotation(), 0.5);
		heading(1, 0);
		assertEquals(90, compassRotation(), 0.5);
	}

	@Test
	public void mapFollowsTheLocationAskedAtHighAccuracy() {
		// Before any fix, the map shows the activity's starting camera.
		assertCamera(43.1, -87.9, 10);
		// The stub LocationClient copies the app's request into Android's: priority to quality,
		// interval to interval, fastest interval to minimum update interval.
		LocationRequest request = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
		assertEquals(LocationRequest.QUALITY_HIGH_ACCURACY, request.getQuality());
		assertEquals(60000, request.getIntervalMillis());
		assertEquals(5000, request.getMinUpdateIntervalMillis());

		fix(45.5, -93.25);
		assertCamera(45.5, -93.25, 10);
		// userMarker is a field of the activity that tests in this package can see. The second fix
		// below shows the marker is moved, not left at the first point.
		assertEquals(-93.25, activity.userMarker.getPosition().longitude, 1e-9);

		fix(46, -94);
		assertCamera(46, -94, 10);
		assertEquals(46, activity.userMarker.getPosition().latitude, 1e-9);
	}

	@Test
	public void mapButtonsWaitForTheFirstFixThenCycleTypesAndZoom() {
		// Before the first fix, neither button changes the map type or the camera.
		click(R.id.button_relocate);
		click(R.id.button_zoom_in);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
		assertCamera(43.1, -87.9, 10);

		fix(45, -93);
		// Each tap moves on to the next type, and after hybrid the cycle returns to normal.
		for (int type : new int[] { GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN,
				GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL }) {
			click(R.id.button_relocate);
			assertEquals(type, map().getMapType());
		}
		click(R.id.button_zoom_in);
		// Each tap zooms by 1 around the last fix: 10 + 1 = 11, then 11 - 2 = 9.
		assertCamera(45, -93, 11);
		click(R.id.button_zoom_out);
		click(R.id.button_zoom_out);
		assertCamera(45, -93, 9);
	}

	@Test
	public void pauseTurnsEverythingOffAndResumeBringsItBack() throws Exception {
		click(R.id.sos_button_off);
		click(R.id.led_button);
		dragSwitch(-10);
		assertFlash(Camera.Parameters.FLASH_MODE_TORCH);
		Camera camera = camera();

		controller.pause();
		// The camera reference is kept from before the pause because the activity's field is null
		// afterward.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		// A timer tick that saw the switch on before the pause opens no camera after it.
		activity.turnOnFlashLight();
		assertNull(camera());
		assertTrue(visible(R.id.light_button_off));
		assertFalse(visible(R.id.light_button_on));
		assertTrue(visible(R.id.sos_button_off));
		assertFalse(visible(R.id.light_sos_off));
		assertEquals(0.5f, brightness(), 0.01);
		heading(1, 0);
		// Paused, the compass ignores the heading and keeps the 0° it started with.
		assertEquals(0, compassRotation(), 0.5);
		fix(45, -93);
		// No marker appears while paused, so location updates stop with the pause.
		assertNull(activity.userMarker);

		controller.resume();
		heading(1, 0);
		// The same heading now turns the arrow, so resume registers the sensors again.
		assertEquals(90, compassRotation(), 0.5);
		fix(45, -93);
		assertNotNull(activity.userMarker);
		// SOS ended with the pause: the switch now gives a steady torch.
		dragSwitch(-10);
		assertFlash(Camera.Parameters.FLASH_MODE_TORCH);
		Thread.sleep(400);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Implements(AdView.class)
	public static class RecordingAdView extends ShadowView {
		@Implementation
		protected void loadAd(AdRequest request) {
			lifecycleCalls.add("ad load");
		}

		@Implementation
		protected void resume() {
			lifecycleCalls.add("ad resume");
		}

		@Implementation
		protected void pause() {
			lifecycleCalls.add("ad pause");
		}

		@Implementation
		protected void destroy() {
			lifecycleCalls.add("ad destroy");
		}
	}

	@Implements(MapView.class)
	public static class RecordingMapView extends ShadowView {
		@Implementation
		protected void onResume() {
			lifecycleCalls.add("map resume");
		}

		@Implementation
		protected void onPause() {
			lifecycleCalls.add("map pause");
		}

		@Implementation
		protected void onLowMemory() {
			lifecycleCalls.add("map low memory");
		}

		@Implementation
		protected void onDestroy() {
			lifecycleCalls.add("map destroy");
		}
	}

	@Test
	@Config(shadows = { RecordingAdView.class, RecordingMapView.class }, instrumentedPackages = "com.google.android.gms")
	public void adViewAndMapViewFollowTheLifecycle() {
		activity.onLowMemory();
		controller.pause().stop().destroy();
		// Resume reaches the map before the ad, and pause and destroy come in the orders listed.
		// The ad loads before anything resumes.
		assertEquals(Arrays.asList("ad load", "map resume", "ad resume", "map low memory", "map pause", "ad pause",
				"ad destroy", "map destroy"),
				lifecycleCalls);
	}
}
