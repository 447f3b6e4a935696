/*
 * Drives ElectricActivity under Robolectric with native drawing, sending touch and key events to
 * its CreateArea content view and checking the drawn bitmap, the main looper's schedule,
 * vibration, the media players created, and the ad calls logged by the MobileCore stub. Before
 * each test, start() records every MediaPlayer created and gives every sound source a 500 ms
 * duration. touch() dispatches an event and then idles the looper, so later checks see the settled
 * state. Process exits are observed by trapping System.exit with a temporary security manager.
 */
package electric.ruocco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElectricActivityTest {

	/**
	 * Filled in creation order, so index 0 is the first shock's player and index 1 the next one.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<ElectricActivity> controller;
	private ElectricActivity activity;
	private CreateArea area;
	/**
	 * A paused looper lets tests advance virtual time and read when the next task is due.
	 */
	private final ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

	@Before
	public void start() {
		ShadowLog.stream = System.out;
		// Duration 500 ms with no preparation delay, so players become ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(ElectricActivity.class).setup();
		activity = controller.get();
		// The cast assumes CreateArea is the first child of the content frame.
		area = (CreateArea) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsOnTouchAreaWithSticker() {
		assertNotNull(area);
		String log = ShadowLog.getLogsForTag("MobileCore").toString();
		assertTrue(log, log.contains("init") && log.contains("sticker"));
	}

	@Test
	public void touchDownStartsShockSoundVibrationAndLaterInterstitial() {
		long touched = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		Bitmap frame = frame();

		int w = frame.getWidth(), h = frame.getHeight();
		// lit clamps its window to the bitmap, so these corner points still test real edge pixels.
		assertTrue(lit(frame, 0, 0) && lit(frame, w, 0) && lit(frame, 0, h) && lit(frame, w, h));
		float dp = activity.getResources().getDisplayMetrics().density;
		// The second point is 50 dp left of and 25 dp below the touch; at density 1 that is (110,
		// 225).
		assertTrue(lit(frame, 160, 200) && lit(frame, 160 - 50 * dp, 200 + 25 * dp));
		// While the shock runs, a task is due exactly 50 ms from now; liftEndsShockAndSound checks
		// that it goes away.
		assertEquals(SystemClock.uptimeMillis() + 50, looper.getNextScheduledTaskTime().toMillis());
		assertEquals(190, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isLooping() && shadowOf(players.get(0)).getState() == State.STARTED);

		touch(MotionEvent.ACTION_UP, 160, 200);
		// Time is counted from the touch down, not the lift: nothing shows at 8999 ms, and the
		// interstitial shows at 9000 ms.
		looper.idleFor(Duration.ofMillis(touched + 8999 - SystemClock.uptimeMillis()));
		assertEquals(0, interstitials());
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(1, interstitials());

		touch(MotionEvent.ACTION_DOWN, 160, 200);
		// The cancel must end the player started by the previous down; the next down creates a
		// third player.
		touch(MotionEvent.ACTION_CANCEL, 160, 200);
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		assertEquals(State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void dragFollowsFingerAndMoveAfterLiftRestartsShock() {
		touch(MotionEvent.ACTION_DOWN, 60, 60);
		touch(MotionEvent.ACTION_MOVE, 260, 330);
		// Three successive frames all show the bolt, so it stays lit rather than flashing once.
		for (int i = 0; i < 3; i++) {
			assertTrue(lit(frame(), 260, 330));
		}
		assertEquals(1, players.size());

		touch(MotionEvent.ACTION_UP, 260, 330);
		// A move with no finger down still starts a fresh shock and creates a second player.
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		assertTrue(lit(frame(), 100, 300));
		assertEquals(2, players.size());
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void liftEndsShockAndSound() {
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		frame();
		touch(MotionEvent.ACTION_UP, 160, 200);
		looper.idleFor(Duration.ofMillis(50));

		assertBlank(frame());
		// No 50 ms task is pending any more.
		assertNotEquals(SystemClock.uptimeMillis() + 50, looper.getNextScheduledTaskTime().toMillis());
		assertEquals(State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void touchWorksWithoutSoundAndRepeatedLiftDoesNothing() {
		// With no media info, sound setup fails in the shadow; drawing must still work.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		assertTrue(lit(frame(), 160, 200));
		touch(MotionEvent.ACTION_UP, 160, 200);
		touch(MotionEvent.ACTION_UP, 160, 200);
		assertBlank(frame());
	}

	@Test
	public void backOffersExitThatEndsProcess() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("Exit", shadowOf(dialog).getItems()[0].toString());
		assertEquals(0, exitStatus(() -> shadowOf(dialog).clickOnItem(0)));
	}

	@Test
	public void leavingForegroundEndsProcess() {
		assertEquals(0, exitStatus(() -> controller.pause()));
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		looper.idle();
	}

	private Bitmap frame() {
		Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
		area.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether a bolt shows in the 5x5 pixels around (x, y). */
	private static boolean lit(Bitmap frame, float x, float y) {
		int blue = 0;
		// For x equal to the width w, the columns run from w-2 to w-1.
		for (int i = Math.max(0, (int) x - 2); i <= Math.min(frame.getWidth() - 1, (int) x + 2); i++) {
			for (int j = Math.max(0, (int) y - 2); j <= Math.min(frame.getHeight() - 1, (int) y + 2); j++) {
				blue = Math.max(blue, Color.blue(frame.getPixel(i, j)));
			}
		}
		// Only the blue channel counts; a single pixel above 0x80 is enough.
		return blue > 0x80;
	}

	private static void assertBlank(Bitmap frame) {
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight(); y++) {
				// Every pixel must be opaque black, so nothing of the bolt remains.
				assertEquals(Color.BLACK, frame.getPixel(x, y));
			}
		}
	}

	private static long interstitials() {
		// Matches the "interstitial" prefix of the stub's log message.
		return ShadowLog.getLogsForTag("MobileCore").stream()
				.filter(item -> item.msg.startsWith("interstitial")).count();
	}

	/** Runs the action with System.exit trapped, and returns the status it asked for, or -1. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable action) {
		// An array so the anonymous manager can write the status.
		int[] status = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// The empty checkPermission allows everything else, including restoring the previous
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the exit, unwinds the action, and is caught below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
		} catch (RuntimeException exited) {
			// the trapped System.exit
		} finally {
			System.setSecurityManager(previous);
		}
		// Stays -1 when the action never calls System.exit.
		return status[0];
	}
}
