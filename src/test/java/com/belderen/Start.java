/*
 * Runs the app under Robolectric with native graphics, so drawing gives real pixels. AppHost
 * builds the activity from the launcher Intent and follows it; the title comes from the support
 * action bar when one exists, else from the activity. The picture is written before the report is
 * printed, so the report can name the file.
 */
package com.belderen;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.belderen.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app from its launcher screen, following the screens it opens until the
 * first that waits for the user; prints that screen's title and texts and draws it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = AppHost.start();
		Activity screen = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));

		CharSequence title = screen.getTitle();
		// The action bar's title is the one on screen when there is a bar.
		if (screen instanceof ActionBarActivity && ((ActionBarActivity) screen).getSupportActionBar() != null) {
			title = ((ActionBarActivity) screen).getSupportActionBar().getTitle();
		}
		View root = screen.getWindow().getDecorView();
		// The decor view must be laid out; a zero width or height makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/start.png");
		// The stream is closed even if compress fails.
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		StringBuilder report = new StringBuilder("\n=== " + screen.getClass().getSimpleName() + " waits for the user\n");
		report.append("Title: ").append(title).append('\n');
		for (String text : AppHost.texts(screen)) {
			report.append("  ").append(text).append('\n');
		}
		report.append("Picture: ").append(png.getAbsolutePath()).append('\n');
		System.out.println(report);
	}
}
