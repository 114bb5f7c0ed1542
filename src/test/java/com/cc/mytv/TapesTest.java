/*
 * Robolectric tests of tapes beyond the default one: playlist tapes whose videos come from a local
 * feed server, a feed that arrives late, adding tapes by name and playlist id, adding curated
 * (premium) playlists, and removing tapes. The server process starts before the first test and
 * serves the whole class. Each test saves or builds its tapes, starts MainActivity through
 * TestApp, then reads the spinner, the video list and the saved tapes file.
 */
package com.cc.mytv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Tapes from playlist feeds, served by the stand-in feed server in stubs/feeds on the port the app's strings name. */
@RunWith(RobolectricTestRunner.class)
public class TapesTest {

	private static Process sFeedServer;

	@Before
	public void startFeedServer() throws Exception {
		if (sFeedServer == null) {
			// The port comes from the app's own playlist URL, formatted with an empty id, so the
			// server listens where the app will call.
			String port = Integer.toString(Uri.parse(playlistSource("")).getPort());
			// Runs the single-file source with the current JVM's java binary; stderr is merged
			// into stdout so that a single reader sees all output.
			sFeedServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/feeds/FeedServer.java",
					port, "stubs/feeds/playlists.txt").redirectErrorStream(true).start();
			// It prints one line once it serves.
			new BufferedReader(new InputStreamReader(sFeedServer.getInputStream())).readLine();
		}
	}

	@AfterClass
	public static void stopFeedServer() {
		// Runs once after all tests and ends the child process so that it does not keep holding
		// the port.
		sFeedServer.destroy();
	}

	private static String playlistSource(String id) {
		// The api_get_youtube_playlist format filled with the id; saved tape sources are compared
		// with this, such as playlistSource("PLrock").
		return RuntimeEnvironment.getApplication().getString(R.string.api_get_youtube_playlist, id);
	}

	private static Spinner tapeSlot(MainActivity activity) {
		return (Spinner) activity.findViewById(R.id.tape_chooser);
	}

	private static VideoItem firstVideo(MainActivity activity) {
		return (VideoItem) ((ListView) activity.findViewById(R.id.videos_list)).getAdapter().getItem(0);
	}

	private static void chooseTape(MainActivity activity, int position) {
		tapeSlot(activity).setSelection(position);
		// Idling lets the selection listener run and the feed fetch finish.
		TestApp.idle();
	}

	private static void addTape(MainActivity activity, String name, String playlistId) {
		shadowOf(activity).clickMenuItem(R.id.menu_add_tape);
		// The add-tape item opens a dialog with tapeName and youtubePlaylistId fields; its
		// positive button checks them and adds the tape.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.tapeName)).setText(name);
		((EditText) dialog.findViewById(R.id.youtubePlaylistId)).setText(playlistId);
		TestApp.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void chooseInMenu(MainActivity activity, int menuItem, int... positions) {
		shadowOf(activity).clickMenuItem(menuItem);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each given position is clicked in the dialog's list before the positive button confirms
		// the choice.
		for (int position : positions) {
			shadowOf(dialog).clickOnItem(position);
		}
		TestApp.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void choosingAPlaylistTapeListsItsVideosFromTheFeed() throws Exception {
		// The second tape's source is the feed URL for PLrock and its last argument false, unlike
		// the 80s.json tape.
		TestApp.saveTapes(new TapeItem("80s", "80s.json", true), new TapeItem("Rock", playlistSource("PLrock"), false));
		MainActivity activity = TestApp.start().get();

		chooseTape(activity, 1);

		// The feed's unavailable video, an entry without media:group, is left out.
		assertEquals(3, ((ListView) activity.findViewById(R.id.videos_list)).getAdapter().getCount());
		assertEquals("Toto - Africa", firstVideo(activity).getLabel());
		// The id comes from the entry's yt:videoid.
		assertEquals("FTQbiNvZqaY", firstVideo(activity).getId());
	}

	@Test
	public void aFeedThatArrivesAfterAnotherTapeWasChosenIsNotShown() throws Exception {
		TestApp.saveTapes(new TapeItem("80s", "80s.json", true), new TapeItem("Rock", playlistSource("PLrock"), false));
		MainActivity activity = TestApp.start().get();
		ArrayList<Runnable> fetches = new ArrayList<Runnable>();
		// From here on, fetches are queued instead of run, so both tape choices start before any
		// feed answers.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);

		chooseTape(activity, 1);
		chooseTape(activity, 0);
		// The last fetch answers first, the earlier ones after it.
		for (int i = fetches.size() - 1; i >= 0; i--) {
			fetches.get(i).run();
		}
		TestApp.idle();

		// The Rock feed, answered last, must not replace the list of the tape chosen last.
		assertEquals("a-ha - Take On Me", firstVideo(activity).getLabel());
	}

	@Test
	public void addTapeMakesAPlaylistTapeThatIsSavedAndChoosable() throws Exception {
		MainActivity activity = TestApp.start().get();

		// The spaces around the id are trimmed: the saved source is the URL for PLsynthpop.
		addTape(activity, "My Synths", " PLsynthpop ");

		assertEquals("Tape \"My Synths\" added.", ShadowToast.getTextOfLatestToast());
		assertEquals(playlistSource("PLsynthpop"), TestApp.savedTapes().get(1).getTapeSource());
		assertEquals(2, tapeSlot(activity).getCount());
		chooseTape(activity, 1);
		// Choosing the new tape fetches its feed from the server.
		assertEquals("Eurythmics - Sweet Dreams", firstVideo(activity).getLabel());

		// An id that a URL can't hold as it is goes into the feed's URL encoded.
		addTape(activity, "Spaced", "PL rock");
		assertEquals(playlistSource("PL%20rock"), TestApp.savedTapes().get(2).getTapeSource());
		// Choosing it requests the encoded URL; the test only needs nothing to fail here.
		chooseTape(activity, 2);

		// A fresh activity reads the tapes file, so all three tapes were saved.
		assertEquals(3, tapeSlot(TestApp.start().get()).getCount());
	}

	@Test
	public void addTapeRefusesAnEmptyNameAnEmptyIdAndAnExistingPlaylist() throws Exception {
		MainActivity activity = TestApp.start().get();
		addTape(activity, "Rock", "PLrock");

		// Each row holds a title, a playlist id and the toast to expect. A title of only spaces
		// counts as empty, and a second tape for PLrock is refused even under a new name.
		String[][] refused = {
			{ " ", "PLsynthpop", "Cannot add tape, no title." },
			{ "Synths", "", "Cannot add tape, no playlist id." },
			{ "Rock again", "PLrock", "Cannot add tape, it already exists." } };
		for (String[] tape : refused) {
			addTape(activity, tape[0], tape[1]);
			assertEquals(tape[2], ShadowToast.getTextOfLatestToast());
		}
		// Only the default tape and Rock were saved; none of the refused ones.
		assertEquals(2, TestApp.savedTapes().size());
	}

	@Test
	public void addPremiumTapesAddsTheChosenCuratedPlaylistsOnce() throws Exception {
		MainActivity activity = TestApp.start().get();

		// Position 1 of the curated list gives Arena Rock for PLrock; choosing it a second time
		// adds nothing.
		chooseInMenu(activity, R.id.menu_add_premium_tapes, 1);
		chooseInMenu(activity, R.id.menu_add_premium_tapes, 1);

		ArrayList<TapeItem> tapes = TestApp.savedTapes();
		assertEquals(2, tapes.size());
		assertEquals("Arena Rock", tapes.get(1).getTapeTitle());
		assertEquals(playlistSource("PLrock"), tapes.get(1).getTapeSource());
		assertEquals(2, tapeSlot(activity).getCount());
		// Adding leaves the selection on the default tape.
		assertEquals(0, tapeSlot(activity).getSelectedItemPosition());
	}

	@Test
	public void removeTapesRemovesTheChosenOnesUntilTheDefaultTapeComesBack() throws Exception {
		TestApp.saveTapes(new TapeItem("80s", "80s.json", true), new TapeItem("Rock", playlistSource("PLrock"), false));
		MainActivity activity = TestApp.start().get();

		// Removing position 0, the selected 80s tape, moves the selection to Rock and lists its
		// feed.
		chooseInMenu(activity, R.id.menu_remove_tapes, 0);
		assertEquals("Rock", ((TapeItem) tapeSlot(activity).getSelectedItem()).getTapeTitle());
		assertEquals("Toto - Africa", firstVideo(activity).getLabel());

		activity = TestApp.start().get();
		assertEquals(1, tapeSlot(activity).getCount());
		// Removing the last tape leaves an empty saved list; the next start then falls back to the
		// default tape.
		chooseInMenu(activity, R.id.menu_remove_tapes, 0);
		assertEquals(0, TestApp.savedTapes().size());

		activity = TestApp.start().get();
		assertEquals("80s Music Videos", ((TapeItem) tapeSlot(activity).getSelectedItem()).getTapeTitle());
	}
}
