/*
 * Robolectric tests of MainActivity's first screen, each started through TestApp so its background
 * tasks finish before the checks. They cover the default tape and the tapes file it writes, the
 * portrait and landscape layouts, reading saved tapes back, falling back when that file holds
 * something else, and the help and about dialogs from the options menu.
 */
package com.cc.mytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the title through the Robolectric shadow, since AlertDialog offers no getter for it.
	 */
	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void startsWithTheDefaultTapeListedInPortrait() throws Exception {
		MainActivity activity = TestApp.start().get();

		Spinner tapes = (Spinner) activity.findViewById(R.id.tape_chooser);
		// With no tapes file the app lists one default tape, whose source is 80s.json, and writes
		// it out, so savedTapes can read it back.
		assertEquals(1, tapes.getCount());
		assertEquals("80s Music Videos", ((TapeItem) tapes.getSelectedItem()).getTapeTitle());
		ListView videos = (ListView) activity.findViewById(R.id.videos_list);
		assertEquals(6, videos.getAdapter().getCount());
		assertEquals("a-ha - Take On Me", ((VideoItem) videos.getAdapter().getItem(0)).getLabel());
		assertEquals("80s.json", TestApp.savedTapes().get(0).getTapeSource());

		// The VCR spans the screen's width, and the tape label sits under it.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, activity.findViewById(R.id.vcr).getWidth());
		assertNotNull(activity.findViewById(R.id.tape_container));
	}

	@Test
	@Config(qualifiers = "land")
	public void startsWithTheVcrBesideTheTvInLandscape() {
		MainActivity activity = TestApp.start().get();

		// Only the portrait layout has tape_container, so null here shows that the landscape
		// layout was used.
		assertNull(activity.findViewById(R.id.tape_container));
		assertEquals(activity.findViewById(R.id.tv_container).getRight(), activity.findViewById(R.id.vcr_container).getLeft());
		assertEquals(6, ((ListView) activity.findViewById(R.id.videos_list)).getAdapter().getCount());
	}

	@Test
	public void startsWithTheSavedTapes() throws Exception {
		// Two tapes with the same source but different titles: both are kept and listed in the
		// order saved.
		TestApp.saveTapes(new TapeItem("Mine", "80s.json", true), new TapeItem("Yours", "80s.json", true));

		Spinner tapes = (Spinner) TestApp.start().get().findViewById(R.id.tape_chooser);

		assertEquals(2, tapes.getCount());
		assertEquals("Yours", ((TapeItem) tapes.getItemAtPosition(1)).getTapeTitle());

		// A tapes file that holds anything but tapes is not read: the default tape comes instead.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(TestApp.tapesFile()));
		// A list of Integers deserializes without error but holds no tapes; the app must treat it
		// as if there were no saved tapes.
		out.writeObject(new ArrayList<Integer>(Arrays.asList(1980)));
		out.close();
		tapes = (Spinner) TestApp.start().get().findViewById(R.id.tape_chooser);
		assertEquals("80s Music Videos", ((TapeItem) tapes.getSelectedItem()).getTapeTitle());
	}

	@Test
	public void menuShowsHelpAndAbout() {
		MainActivity activity = TestApp.start().get();

		// clickMenuItem runs the activity's menu handling directly, and each dialog it shows
		// becomes the latest one.
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals("Help", title(ShadowAlertDialog.getLatestAlertDialog()));
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertEquals("About", title(ShadowAlertDialog.getLatestAlertDialog()));
	}
}
