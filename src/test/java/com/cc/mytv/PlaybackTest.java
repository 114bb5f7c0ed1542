/*
 * Robolectric tests of playback, where the player plays on the main looper's clock. They cover
 * tapping a row, the VCR stop and play buttons, the resume dialog, the end of a clip, fullscreen
 * in landscape, recovery when the YouTube app is missing, and rotation. Time moves only while a
 * test idles the looper for a span, so the timer text and the resume times in shared preferences
 * come out exact.
 */
package com.cc.mytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * First video of the default tape; its resume time is stored under this id as key.
	 */
	private static final String FIRST_VIDEO_ID = "djV11Xbc914";

	@Before
	public void setUp() {
		TestApp.installYouTube();
	}

	/** Lets the player play on; the VCR timer's ticks lag the clock by a few milliseconds each. */
	private static void play(long seconds) {
		// For example, play(5) idles 5.5 s, so the fifth one-second tick lands before the check
		// and the timer reads 0: 00: 05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
	}

	private static String timer(Activity activity) {
		return ((TextView) activity.findViewById(R.id.indicator_text)).getText().toString();
	}

	private static int indicator(Activity activity) {
		// Tells which drawable resource set the indicator image, such as R.drawable.play or
		// R.drawable.pause.
		return shadowOf(((ImageView) activity.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId();
	}

	private static int rowColor(Activity activity, int position) {
		ListView videos = (ListView) activity.findViewById(R.id.videos_list);
		// getChildAt counts visible rows from the top, so the position equals the list position
		// only while the list is not scrolled.
		return ((TextView) videos.getChildAt(position).findViewById(R.id.text)).getCurrentTextColor();
	}

	private static int resumeTime(Activity activity, String videoId) {
		SharedPreferences prefs = activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// Resume times are whole seconds stored under the video id; -1 means none is stored.
		return prefs.getInt(videoId, -1);
	}

	@Test
	public void tappingAVideoPlaysItOnTheTv() {
		MainActivity activity = TestApp.start().get();

		TestApp.clickVideo(activity, 0);
		play(5);

		assertEquals(activity.getResources().getColor(R.color.holo_blue_dark), rowColor(activity, 0));
		assertEquals(R.drawable.play, indicator(activity));
		assertEquals("0: 00: 05", timer(activity));
	}

	@Test
	public void vcrStopPausesAndSavesThePositionAndPlayResumes() {
		MainActivity activity = TestApp.start().get();
		TestApp.clickVideo(activity, 0);
		play(4);

		// Stop pauses and does not unload. Three more seconds leave the timer at 4 and store 4;
		// play then goes on from there, 4 + 2 = 6.
		activity.findViewById(R.id.stop).performClick();
		play(3);
		assertEquals(R.drawable.pause, indicator(activity));
		assertEquals("0: 00: 04", timer(activity));
		assertEquals(4, resumeTime(activity, FIRST_VIDEO_ID));

		activity.findViewById(R.id.play).performClick();
		play(2);
		assertEquals(R.drawable.play, indicator(activity));
		assertEquals("0: 00: 06", timer(activity));
	}

	@Test
	public void aPausedVideoAsksToResumeOrStartOver() {
		MainActivity activity = TestApp.start().get();
		TestApp.clickVideo(activity, 0);
		play(7);
		activity.findViewById(R.id.stop).performClick();
		// Video 1 plays while video 0 is paused, so coming back to 0 finds its stored 7 s and asks
		// before playing.
		TestApp.clickVideo(activity, 1);
		play(2);

		TestApp.clickVideo(activity, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Playback stopped at 0: 00: 07.", shadowOf(dialog).getMessage().toString());
		// Positive resumes at 7 s; the negative button, below, starts over at 0.
		TestApp.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
		play(1);
		assertEquals("0: 00: 07", timer(activity));

		// Going away and back asks again, and this time the negative answer starts from 0: 00: 00.
		TestApp.clickVideo(activity, 1);
		TestApp.clickVideo(activity, 0);
		TestApp.clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		play(1);
		assertEquals("0: 00: 00", timer(activity));
	}

	@Test
	public void theEndOfAVideoClearsItsRowAndResumeTime() {
		MainActivity activity = TestApp.start().get();
		TestApp.clickVideo(activity, 0);
		play(3);
		activity.findViewById(R.id.stop).performClick();
		// Stop then play resumes at 3 s, and CLIP_MILLIS more runs past the clip's end. The end
		// clears the stored time, turns the row black and empties the indicator.
		activity.findViewById(R.id.play).performClick();

		play(YouTubePlayerView.CLIP_MILLIS / 1000);

		assertEquals(-1, resumeTime(activity, FIRST_VIDEO_ID));
		assertEquals(activity.getResources().getColor(R.color.black), rowColor(activity, 0));
		assertNull(((ImageView) activity.findViewById(R.id.indicator)).getDrawable());
	}

	private static void pressBack(Activity activity) {
		// A full down and up pair is sent, since Activity handles back when the key is released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@Config(qualifiers = "land")
	public void tappingTheTvInLandscapeGoesFullscreenAndBackLeavesIt() {
		MainActivity activity = TestApp.start().get();
		TestApp.clickVideo(activity, 0);

		// In landscape a click on the player goes fullscreen. The first back only leaves
		// fullscreen and playback goes on; the second back finishes the activity.
		activity.findViewById(R.id.youtube_view).performClick();
		pressBack(activity);
		play(2);
		assertFalse(activity.isFinishing());
		assertEquals("0: 00: 02", timer(activity));

		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheYouTubeAppThePlayerOffersToGetItAndStartsAgain() {
		// Without this package the player fails to start with SERVICE_MISSING, which shows the Get
		// YouTube dialog at once.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.youtube");
		MainActivity activity = TestApp.start().get();

		TestApp.clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent getYouTube = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The positive button started a market intent for a result with the recovery request code.
		assertEquals("market://details?id=com.google.android.youtube", getYouTube.getDataString());

		TestApp.installYouTube();
		// Delivering the result reaches onActivityResult, which initializes the player again now
		// that the package exists.
		shadowOf(activity).receiveResult(getYouTube, Activity.RESULT_OK, null);
		TestApp.idle();
		TestApp.clickVideo(activity, 0);
		assertEquals(R.drawable.play, indicator(activity));

		// INTERNAL_ERROR is not user recoverable, so calling the failure callback directly shows
		// the error_player toast with the enum's name.
		activity.onInitializationFailure((YouTubePlayerView) activity.findViewById(R.id.youtube_view), YouTubeInitializationResult.INTERNAL_ERROR);
		assertEquals(activity.getString(R.string.error_player, "INTERNAL_ERROR"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationKeepsTheTapeThePauseAndTheTimer() throws Exception {
		// Two tapes, so that the selected index 1 is something that recreation could lose.
		TestApp.saveTapes(new TapeItem("Side A", "80s.json", true), new TapeItem("Side B", "80s.json", true));
		ActivityController<MainActivity> controller = TestApp.start();
		((Spinner) controller.get().findViewById(R.id.tape_chooser)).setSelection(1);
		TestApp.idle();
		TestApp.clickVideo(controller.get(), 0);
		play(5);
		controller.get().findViewById(R.id.stop).performClick();

		Bundle state = new Bundle();
		// Acts as a rotation: the old activity saves into the bundle and is destroyed, and a new
		// one is created from that bundle.
		controller.pause().saveInstanceState(state).stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).create(state);
		MainActivity rotated = controller.get();
		// Recreated step by step: Play tapped before the player is back does nothing.
		rotated.findViewById(R.id.play).performClick();
		// The remaining steps run in Android's order; together they must restore the tape
		// selection, the pause and the 5 s timer.
		controller.start().restoreInstanceState(state).postCreate(state).resume().visible();
		TestApp.idle();

		assertEquals(1, ((Spinner) rotated.findViewById(R.id.tape_chooser)).getSelectedItemPosition());
		assertEquals(R.drawable.pause, indicator(rotated));
		assertEquals("0: 00: 05", timer(rotated));
	}
}
