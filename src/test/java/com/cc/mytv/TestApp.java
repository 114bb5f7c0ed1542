/*
 * Helpers shared by the Robolectric tests. They start MainActivity with AsyncTask work run on the
 * calling thread, drain the main looper, fake the YouTube app's install, click list rows and
 * dialog buttons, and write or read the serialized tape list kept in the app's external cache
 * directory.
 */
package com.cc.mytv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts MainActivity as Android would and reads what it saved; the tasks' background work runs inline. */
final class TestApp {

	/**
	 * PlaybackTest removes this same package to get the Get YouTube dialog; a PackageInfo holding
	 * only the name is enough to count as installed.
	 */
	static void installYouTube() {
		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
	}

	static ActivityController<MainActivity> start() {
		// Set before setup, so fetches started during creation already run inline; tests that
		// queue fetches override this again afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs what setup posted, such as listing the default tape, before the test looks.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a video on the tape label and waits while the player loads it. */
	static void clickVideo(MainActivity activity, int position) {
		ListView videos = (ListView) activity.findViewById(R.id.videos_list);
		shadowOf(videos).performItemClick(position);
		// LOAD_MILLIS of looper time lets the player finish loading and start the video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.LOAD_MILLIS));
	}

	/** Clicks a dialog's button and lets the dialog handle the click. */
	static void clickButton(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's listener may post work, and idling runs it before the test checks the
		// result.
		idle();
	}

	static File tapesFile() {
		// Every helper below reads or writes this one file.
		return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "tapes.data");
	}

	static void saveTapes(TapeItem... tapes) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tapesFile()));
		// Written as an ArrayList so that it reads back as the type savedTapes casts to.
		out.writeObject(new ArrayList<TapeItem>(Arrays.asList(tapes)));
		out.close();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<TapeItem> savedTapes() throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(tapesFile()));
		try {
			// The cast is unchecked, so a list of another type fails only when an element is used;
			// a missing file throws FileNotFoundException above.
			return (ArrayList<TapeItem>) in.readObject();
		} finally {
			in.close();
		}
	}
}
