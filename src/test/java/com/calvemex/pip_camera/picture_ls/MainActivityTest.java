/*
 * Robolectric tests that launch the lock screen activity and check its battery readout,
 * backgrounds, clock, PIN keypad, swipe unlock, camera shortcut, key handling and the screen-off
 * service. Each test first commits settings to the default shared preferences, then launches
 * through start, which sends a sticky battery broadcast before building the activity, so both are
 * in place when the activity sets up. The clock helper polls the main looper, because the clock
 * text is filled by updates posted from another thread.
 */
package com.calvemex.pip_camera.picture_ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static SharedPreferences.Editor prefs() {
		// Callers must commit the returned editor before launching, so the activity sees the
		// values during setup.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	private static MainActivity launch(int level, int scale) {
		return start(level, scale).get();
	}

	/** Sends the sticky battery intent a device has, then launches the lock screen. */
	private static ActivityController<MainActivity> start(int level, int scale) {
		// A negative level sends the broadcast with no level or scale extras; the last band case
		// expects the screen to show 50% then.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		if (level >= 0) {
			battery.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
		}
		// Sticky broadcasts are also delivered to receivers registered after they were sent, so
		// the activity gets this battery state when it registers during setup.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		// setup drives the activity through create, start and resume, so the views are populated
		// before any assertion.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static int resId(View v) {
		// Gives the drawable resource the background was inflated from, so tests can compare it
		// with R.drawable constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int imageResId(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Three events 10 ms apart at height 500; fromX below toX is a rightward swipe, and
		// callers use 300 px for a full swipe and 30 px for a short one.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 500, 0));
	}

	private static void tap(Activity a, int... ids) {
		for (int id : ids) {
			// Clicks run in argument order, so tap(a, txt5, txt8) enters 5 and then 8.
			a.findViewById(id).performClick();
		}
	}

	private static long lastVibration(Activity a) {
		// Duration of the last vibration; 0 means none was requested.
		return shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Lets the clock thread post its update and runs it. */
	private static TextView clock(Activity a, int id) throws InterruptedException {
		TextView view = a.findViewById(id);
		// Waits up to 300 rounds of 10 ms, about 3 s, idling the main looper each round so posted
		// clock updates run; after a timeout the view is returned still empty and the caller's
		// assertion fails.
		for (int i = 0; i < 300 && view.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	@Test
	public void opensLockScreenWithBatteryBackgroundAndBars() {
		MainActivity a = launch(60, 100);
		assertEquals("60%", ((TextView) a.findViewById(R.id.txtBattry)).getText().toString());
		assertEquals(R.drawable.b_2, imageResId(a, R.id.imgBattery));
		assertEquals(R.drawable.bg_1, imageResId(a, R.id.imgMainViewFull));
		// 0x66000000 is black at alpha 0x66, a translucent bar over the background.
		assertEquals(0x66000000, ((ColorDrawable) a.findViewById(R.id.linMainTop).getBackground()).getColor());
		assertEquals(0x66000000, ((ColorDrawable) a.findViewById(R.id.linMainBottom).getBackground()).getColor());
		assertEquals(View.GONE, a.findViewById(R.id.linPwdMain).getVisibility());
		// The flipper starts on child 1; child 0 is the keypad side reached by swiping.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		assertTrue(((AnimationDrawable) a.findViewById(R.id.txtScHelp).getBackground()).isRunning());
		assertEquals(R.drawable.btn_frame4, resId(a.findViewById(R.id.txt5)));
	}

	@Test
	public void batteryBandsFollowTheTruncatedPercentage() {
		// Each row is level, scale, expected icon. The shown percentage is level * 100 / scale
		// with integer division, so 149/200 gives 74, not 74.5, and falls in the b_2 band like 60
		// does, while 75 reaches b_1 and 24 versus 25 splits b_4 from b_3.
		int[][] cases = { { 24, 100, R.drawable.b_4 }, { 25, 100, R.drawable.b_3 },
				{ 149, 200, R.drawable.b_2 }, { 75, 100, R.drawable.b_1 }, { -1, -1, R.drawable.b_2 } };
		String[] shown = { "24%", "25%", "74%", "75%", "50%" };
		for (int i = 0; i < cases.length; i++) {
			MainActivity a = launch(cases[i][0], cases[i][1]);
			assertEquals(shown[i], ((TextView) a.findViewById(R.id.txtBattry)).getText().toString());
			// The shown text doubles as the failure message, naming the case that broke.
			assertEquals(shown[i], cases[i][2], imageResId(a, R.id.imgBattery));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedPhotoIsCutToTheShapeAndBlurredBehind() {
		// NATIVE graphics mode makes pixel reads real; a 20x20 red PNG stored as Base64 under
		// Save_Ori_Photo becomes the photo the activity loads.
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		prefs().putString("Save_Ori_Photo", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
		MainActivity a = launch(60, 100);

		ImageView shapeView = a.findViewById(R.id.imgMainViewShape);
		Bitmap shape = ((BitmapDrawable) shapeView.getDrawable()).getBitmap();
		// A red centre with a transparent corner shows the photo was masked to a shape rather than
		// drawn as a full square.
		assertEquals(Color.RED, shape.getPixel(shape.getWidth() / 2, shape.getHeight() / 2));
		assertEquals(0, Color.alpha(shape.getPixel(0, 0)));
		Bitmap full = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgMainViewFull)).getDrawable()).getBitmap();
		assertEquals(Color.RED, full.getPixel(10, 10));
	}

	@Test
	public void clockShowsTwelveHourTimeWithMarkerAndDateAndStopsAtDestroy() throws InterruptedException {
		// The controller is kept so the lifecycle can be driven to destroy later.
		ActivityController<MainActivity> c = start(60, 100);
		MainActivity a = c.get();
		assertTrue(clock(a, R.id.txtScTime).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(clock(a, R.id.txtScTimeAm).getText().toString().matches(" (AM|PM)"));
		assertEquals(new SimpleDateFormat("EEE, d MMM, yyyy").format(new Date()),
				clock(a, R.id.txtScDate).getText().toString());

		// The 50 ms sleep and idle flush any update queued before destroy; the text is then
		// cleared, and if the clock were still running, an update posted during the 1200 ms wait
		// would refill it at the next idle.
		c.pause().stop().destroy();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		TextView time = a.findViewById(R.id.txtScTime);
		time.setText("");
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", time.getText().toString());
	}

	@Test
	public void otherTimeFormatShowsUnpaddedTimeAndSeconds() throws InterruptedException {
		// Format 1 drops zero padding and puts a number instead of AM or PM in the marker view.
		prefs().putInt("SET_TIME_FORMATE", 1).commit();
		MainActivity a = launch(60, 100);
		assertTrue(clock(a, R.id.txtScTime).getText().toString().matches("\\d{1,2}:\\d{1,2}"));
		assertTrue(clock(a, R.id.txtScTimeAm).getText().toString().matches(" \\d{1,2}"));
	}

	@Test
	public void storedPinUnlocks() {
		// After the first digit of 2580 only dot1 is filled and a 20 ms key vibration is recorded;
		// the activity finishes only once the fourth digit completes the match.
		prefs().putInt("CHK_ENABLE_PWD", 1).putString("SET_PASSWORD", "2580").commit();
		MainActivity a = launch(60, 100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linPwdMain).getVisibility());
		tap(a, R.id.txt2);
		assertEquals(R.drawable.password_dot1, resId(a.findViewById(R.id.dot1)));
		assertEquals(R.drawable.password_dot2, resId(a.findViewById(R.id.dot2)));
		assertEquals(20, lastVibration(a));
		tap(a, R.id.txt5, R.id.txt8);
		assertFalse(a.isFinishing());
		tap(a, R.id.txt0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void fourWrongDigitsClearTheDotsAndDefaultPinStillUnlocks() {
		// No SET_PASSWORD is stored, so 1111 still unlocks, and CHK_VIBRATE 0 leaves the vibration
		// time at 0.
		prefs().putInt("CHK_ENABLE_PWD", 1).putInt("CHK_VIBRATE", 0).commit();
		MainActivity a = launch(60, 100);
		tap(a, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4);
		assertFalse(a.isFinishing());
		// A wrong fourth digit resets all four dots to the empty drawable.
		for (int dot : new int[] { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4 }) {
			assertEquals(R.drawable.password_dot2, resId(a.findViewById(dot)));
		}
		tap(a, R.id.txt1, R.id.txt1, R.id.txt1, R.id.txt1);
		assertTrue(a.isFinishing());
		assertEquals(0, lastVibration(a));
	}

	@Test
	public void swipeWithPinFlipsToKeypadAndBack() {
		prefs().putInt("CHK_ENABLE_PWD", 1).commit();
		MainActivity a = launch(60, 100);
		ViewFlipper flipper = a.findViewById(R.id.flipper);
		// With a PIN, a rightward swipe shows the keypad instead of finishing, and a leftward
		// swipe returns to child 1.
		fling(a, 100, 400);
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(a.isFinishing());
		fling(a, 400, 100);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void rightSwipeWithoutPinUnlocksButLeftSwipeFirstDoesNot() {
		MainActivity a = launch(60, 100);
		// Without a PIN, a leftward swipe and a 30 px rightward swipe leave the screen locked; a
		// 300 px rightward swipe finishes it with a 30 ms vibration.
		fling(a, 400, 100);
		fling(a, 100, 130);
		assertFalse(a.isFinishing());
		fling(a, 100, 400);
		assertTrue(a.isFinishing());
		assertEquals(30, lastVibration(a));
	}

	@Test
	public void cameraShortcutStartsImageCapture() {
		MainActivity a = launch(60, 100);
		tap(a, R.id.txtMainCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void backAndHomeKeysDoNotLeave() {
		MainActivity a = launch(60, 100);
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME }) {
			// Both down and up are sent for each key, so a handler on either event is exercised.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void lockServiceBringsLockScreenBackWhenScreenTurnsOff() {
		Application app = RuntimeEnvironment.getApplication();
		launch(60, 100);
		// Without CHK_ENABLE no service is started; getNextStartedService also consumes the queue,
		// so the later check sees only the second launch.
		assertNull(shadowOf(app).getNextStartedService());

		prefs().putInt("CHK_ENABLE", 1).commit();
		launch(60, 100);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		// The service is created from the very intent the activity started, which registers its
		// screen-off receiver.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
		// NEW_TASK is required because the start comes from the service's context, not an
		// activity.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Destroy unregisters the receiver, so a second screen-off broadcast starts nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
