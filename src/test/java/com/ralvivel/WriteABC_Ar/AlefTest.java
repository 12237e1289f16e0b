/*
 * Launches Alef afresh under Robolectric before each test and checks what a user sees and hears:
 * the intro, tracing stages, colour buttons, letter jumps, the about and policy dialogs, the hand
 * hint, and pause and resume. Tests read the app's state through Alef's fields, and read private
 * fields by name through reflection. Timed steps sleep in real time and then drain the main
 * looper, so that work posted by the app's threads runs. Clips are registered with
 * ShadowMediaPlayer before the code that creates players runs, so each player can report which raw
 * resource it loaded.
 */
package com.ralvivel.WriteABC_Ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What Alef does, each from the app's start, on a 360 x 640 screen (the middle size class). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlefTest {
	/**
	 * These ten controls are hidden during the intro and shown on the drawing screen; the start
	 * tests check every one of them.
	 */
	private static final int[] CONTROLS = { R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5,
			R.id.c6, R.id.k0, R.id.k1, R.id.k4, R.id.k5 };

	private ActivityController<Alef> controller;
	private Alef alef;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the intro is already showing when a test
		// begins; the controller is kept so that a test can later pause and resume the same
		// activity.
		controller = Robolectric.buildActivity(Alef.class).setup();
		alef = controller.get();
	}

	// --- helpers ---

	private void skipIntro() {
		click(R.id.Skip);
	}

	private void click(int id) {
		alef.findViewById(id).performClick();
	}

	/**
	 * Sleeping first lets delays counted in real time pass; idle() then runs the tasks that were
	 * posted to the main looper by that moment.
	 */
	private static void waitAndIdle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only fields declared on the owner's own class are found, not inherited ones; a wrong name
	 * fails the test with an AssertionError.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets MediaPlayer.create make a player for the clip, so the test can see which clip a job plays. */
	private static void expectClip(int resId) {
		// The key is the URI built from the package name and the resource id; MediaInfo(100, 0)
		// gives a 100 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.ralvivel.WriteABC_Ar/" + resId),
				new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Lets clips play to their end (100 ms each) while the app's threads run. */
	private static void playOut() throws InterruptedException {
		// Twenty rounds of 50 ms real sleep and 100 ms of looper time give one clip after another
		// room to start and finish.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static int clip(MediaPlayer player) {
		return shadowOf(player).getSourceResId();
	}

	private Bitmap bitmap() {
		// Tests paint on mBitmap, the view's backing bitmap, so the stroke checks see the
		// template, and they sample its pixels to tell which screen is shown.
		return (Bitmap) field(alef.myview, "mBitmap");
	}

	/**
	 * Paints a stage template over the current stage (the placeholder art has no marks): white
	 * wall, a track running right to left from a green start to a red end, and a black patch
	 * below it behind a white gap.
	 */
	private void paintTemplate() {
		// The track is at y 100–140, with green at x 260–300, black at 60–260 and red at 20–60;
		// the patch is at x 260–300, y 200–240, and white y 140–200 separates it from the track.
		Canvas canvas = new Canvas(bitmap());
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawRect(60, 100, 260, 140, paint);
		canvas.drawRect(260, 200, 300, 240, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(260, 100, 300, 140, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(20, 100, 60, 140, paint);
	}

	private void touch(int action, float x, float y) {
		alef.myview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Traces the template's track from green to red, going left. */
	private void traceStage() {
		paintTemplate();
		// Every point is at y 120: 280 is on green, 200 and 120 are on black, and 40 is on red,
		// where the up ends the stage.
		touch(MotionEvent.ACTION_DOWN, 280, 120);
		touch(MotionEvent.ACTION_MOVE, 200, 120);
		touch(MotionEvent.ACTION_MOVE, 120, 120);
		touch(MotionEvent.ACTION_MOVE, 40, 120);
		touch(MotionEvent.ACTION_UP, 40, 120);
	}

	private float strokeX() {
		return (Float) field(alef.myview, "mX");
	}

	private void assertDrawingScreen() {
		// The drawing view sits under MainView only once the intro has given way.
		assertSame(alef.findViewById(R.id.MainView), alef.myview.getParent());
		assertEquals(View.GONE, alef.findViewById(R.id.VideoView).getVisibility());
		assertEquals(View.GONE, alef.findViewById(R.id.Skip).getVisibility());
		assertEquals(View.VISIBLE, alef.findViewById(R.id.ad).getVisibility());
		for (int id : CONTROLS) {
			assertEquals(View.VISIBLE, alef.findViewById(id).getVisibility());
		}
		assertEquals(0, alef.level);
		assertEquals(0, alef.sublevel);
	}

	// --- start ---

	@Test
	public void introShowsThenGivesWayToTheDrawingScreenAfter13Seconds() throws Exception {
		assertEquals(View.VISIBLE, alef.findViewById(R.id.VideoView).getVisibility());
		assertEquals(View.VISIBLE, alef.findViewById(R.id.Skip).getVisibility());
		for (int id : CONTROLS) {
			assertEquals(View.GONE, alef.findViewById(id).getVisibility());
		}
		assertSame(alef.completionListener,
				shadowOf(alef.videoView).getOnCompletionListener());

		// 14 s of real time covers the 13 s intro with a second to spare.
		waitAndIdle(14000);
		assertDrawingScreen();
	}

	@Test
	public void skipShowsTheDrawingScreenAtOnceAndSpeaksTheFirstLetter() {
		expectClip(R.raw.a001);
		skipIntro();
		assertDrawingScreen();
		assertEquals(R.raw.a001, clip(alef.mp_letter));
	}

	// --- tracing ---

	@Test
	public void tracingStagesThenFinishedLetterThenWordScreenThenNextLetter() throws Exception {
		skipIntro();
		// k0 moves one letter on, from level 0 to 1; letter 2 has two stages, so the first trace
		// raises only sublevel.
		click(R.id.k0); // letter 2: two stages
		traceStage();
		assertEquals(1, alef.level);
		assertEquals(1, alef.sublevel);

		traceStage();
		// The second trace finishes the letter: level_to_solve becomes 2, while level stays 1
		// until the word screen has passed.
		assertEquals(2, alef.level_to_solve);
		assertEquals(0xFF1565C0, bitmap().getPixel(180, 180)); // finished letter

		// After 3 s the word picture replaces the finished letter; after 5 s more the next letter
		// starts at stage 0.
		waitAndIdle(3000);
		assertEquals(0xFFEF6C00, bitmap().getPixel(180, 262)); // word picture
		assertEquals(1, alef.level);

		waitAndIdle(5000);
		assertEquals(2, alef.level);
		assertEquals(0, alef.sublevel);
	}

	@Test
	public void strokesMustStartOnGreenAndNotCrossWallsAndChirpEvery11thMove() throws Exception {
		skipIntro();
		paintTemplate();
		// (150,120) lies on black track 110 px from the green, so the down is not taken and the
		// move leaves mX at 0.
		touch(MotionEvent.ACTION_DOWN, 150, 120); // black, no green near
		touch(MotionEvent.ACTION_MOVE, 120, 120);
		assertEquals(0f, strokeX(), 0f);

		touch(MotionEvent.ACTION_DOWN, 280, 120);
		// The patch is black, but the line to it from (280,120) crosses white, so mX and mY keep
		// the last accepted point.
		touch(MotionEvent.ACTION_MOVE, 280, 220); // black, but across the white gap
		assertEquals(280f, strokeX(), 0f);
		assertEquals(120f, (Float) field(alef.myview, "mY"), 0f);

		touch(MotionEvent.ACTION_MOVE, 200, 120); // left along the track
		assertEquals(200f, strokeX(), 0f);

		// 21 more moves make two chirps; the second waits for the first, and each is released.
		expectClip(R.raw.going);
		final List<ShadowMediaPlayer> chirps = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> chirps.add(shadow));
		// From 195 down to 95 in steps of 5 makes 21 moves, all on the track.
		for (int x = 195; x >= 95; x -= 5) {
			touch(MotionEvent.ACTION_MOVE, x, 120);
		}
		playOut();
		assertEquals(2, chirps.size());
		for (ShadowMediaPlayer chirp : chirps) {
			// END shows that release() was called on each chirp's player.
			assertEquals(ShadowMediaPlayer.State.END, chirp.getState());
		}
	}

	@Test
	public void nextLevelWrapsAfterTheLastLetter() {
		skipIntro();
		click(R.id.k5); // to the last letter, three stages
		// k5 jumps to level 27, the last letter; three next_level calls pass its three stages and
		// wrap every counter to 0.
		assertEquals(27, alef.level);
		alef.myview.next_level();
		alef.myview.next_level();
		alef.myview.next_level();
		assertEquals(0, alef.level);
		assertEquals(0, alef.sublevel);
		assertEquals(0, alef.level_to_solve);
	}

	// --- colours ---

	@Test
	public void colourButtonsAndColorChangedSetTheStrokeColour() {
		skipIntro();
		int[] ids = { R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6 };
		// ARGB values in button order c1 to c6; colorChanged writes to the same Paint, so the
		// buttons and the callback share one stroke colour.
		int[] colours = { 0xFFFF0000, 0xFFFF00FF, 0xFF4400FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00 };
		Paint paint = (Paint) field(alef, "mPaint");
		for (int i = 0; i < ids.length; i++) {
			click(ids[i]);
			assertEquals(colours[i], paint.getColor());
		}
		alef.colorChanged(0xFF123456);
		assertEquals(0xFF123456, paint.getColor());
	}

	// --- prev, next, speak ---

	@Test
	public void prevAndNextWrapResetTheStageAndSpeakTheLetter() throws Exception {
		expectClip(R.raw.a001);
		expectClip(R.raw.a002);
		expectClip(R.raw.a028);
		skipIntro();
		click(R.id.k5);
		assertEquals(27, alef.level);
		assertEquals(0, alef.sublevel);
		// A jump plays the letter's clip through mp_intro: a028 for level 27, then a001 once k0
		// has wrapped to level 0.
		assertEquals(R.raw.a028, clip(alef.mp_intro));

		click(R.id.k0);
		assertEquals(0, alef.level);
		assertEquals(0, alef.sublevel);
		assertEquals(R.raw.a001, clip(alef.mp_intro));

		// A press while a letter is spoken stops that clip and the next letter is spoken.
		MediaPlayer first = alef.mp_intro;
		// The first clip is still playing at 1.3 s; the press must release it and start the next
		// letter's clip, which is checked 1.5 s later.
		Thread.sleep(1300);
		assertTrue(first.isPlaying());
		click(R.id.k0);
		MediaPlayer second = alef.mp_intro;
		Thread.sleep(1500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
	}

	@Test
	public void speakSpeaksTheLetterToSolve() {
		expectClip(R.raw.a002);
		skipIntro();
		click(R.id.k0);
		// With mp_intro cleared, k4 has to create a new player for the letter to solve, which is
		// a002.
		alef.mp_intro = null;
		click(R.id.k4);
		assertEquals(R.raw.a002, clip(alef.mp_intro));
	}

	// --- about and privacy policy ---

	@Test
	public void aboutButtonAndMenuShowTheVersion() {
		skipIntro();
		click(R.id.k1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertVersionShown(dialog);
		dialog.dismiss();

		// Menu items 1 and 2 open the about and policy dialogs; the about dialog must be a new
		// one, not the dismissed one.
		shadowOf(alef).clickMenuItem(1);
		assertTrue(ShadowDialog.getLatestDialog() != dialog);
		assertVersionShown(ShadowDialog.getLatestDialog());
	}

	private static void assertVersionShown(Dialog dialog) {
		assertTrue(dialog.isShowing());
		assertEquals("Version 1.0",
				((TextView) dialog.findViewById(R.id.Version)).getText().toString());
	}

	@Test
	public void privacyPolicyMenuLoadsThePolicyPage() {
		skipIntro();
		shadowOf(alef).clickMenuItem(2);
		WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		assertTrue(shadowOf(webView).getLastLoadedUrl()
				.startsWith("https://policy.example/privacy-policy/000000"));
	}

	// --- hand hint ---

	@Test
	public void handHintShowsAfterEightSecondsAndATouchHidesIt() throws Exception {
		skipIntro();
		View hint = alef.findViewById(R.id.ImageViewPlayHelp2);
		// 10 s covers the 8 s wait and lets the hint's frames advance, so count is above 1.
		waitAndIdle(10000);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue((Integer) field(alef.handlerHelp2, "count") > 1);

		// Any touch hides the hint, even one off the track; 500 ms lets the hiding run.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		waitAndIdle(500);
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(0, field(alef.handlerHelp2, "count")); // the next hint starts at h2_1
	}

	// --- pause and return, menu and ad bar ---

	@Test
	public void letterFinishedWhilePausedMovesOnAtResume() {
		skipIntro();
		// Letter 1 has one stage, so this trace finishes it; while the activity is stopped, level
		// stays 0, and it moves to 1 on resume.
		traceStage(); // letter 1 has one stage: finished
		controller.pause().stop();
		assertEquals(0, alef.level);
		controller.start().resume();
		assertEquals(1, alef.level);
		assertEquals(0, alef.sublevel);

		// Opening the options panel makes the ad bar INVISIBLE, so it keeps its space, and closing
		// the panel shows it again.
		alef.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		assertEquals(View.INVISIBLE, alef.ad.getVisibility());
		alef.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, null);
		assertEquals(View.VISIBLE, alef.ad.getVisibility());
	}
}
