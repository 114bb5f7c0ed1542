/*
 * Runs as a Robolectric test but serves as a launcher. It sets the screen qualifiers, fakes an
 * installed YouTube app and brings MainActivity through setup. It then polls the main looper until
 * the video list has rows or time runs out, draws the decor view into a bitmap, writes it as a PNG
 * and prints a one-line summary.
 */
package com.cc.mytv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would, with Robolectric as the host: MainActivity, the manifest's launcher
 * activity, on a 360x640dp phone that has the YouTube app, until its tape is listed; then saves the screen as
 * target/screen-port.png (or target/screen-land.png with -Dorientation=land).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The orientation property, port unless given, picks both the qualifier added below and
		// the output file name.
		String orientation = System.getProperty("orientation", "port");
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		// The leading + adds the orientation to the qualifiers set above instead of replacing size
		// and density.
		RuntimeEnvironment.setQualifiers("+" + orientation);

		// PlaybackTest shows that without this package the app opens with the Get YouTube dialog
		// instead of the player.
		TestApp.installYouTube();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView videos = (ListView) activity.findViewById(R.id.videos_list);
		// The tape may be listed after later looper work. The loop sleeps and drains the main
		// looper until rows appear; after 20 seconds it stops waiting and saves whatever is shown.
		long deadline = System.currentTimeMillis() + 20000;
		while (videos.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		// With NATIVE graphics mode the drawing gives real pixels; the bitmap takes the decor
		// view's size from layout under the qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = "target/screen-" + orientation + ".png";
		FileOutputStream out = new FileOutputStream(file);
		// The quality 100 does not matter for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		TapeItem tape = (TapeItem) ((Spinner) activity.findViewById(R.id.tape_chooser)).getSelectedItem();
		// The tape is printed through TapeItem's toString.
		System.out.println("Saved " + file + ": " + videos.getChildCount() + " videos shown of tape \"" + tape + "\"");
	}
}
