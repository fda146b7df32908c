/*
 * Starts the app through AppDriver against a shared GameServer and checks what start-up does by
 * itself: the download prompt with its files, preferences and song table, the version check that
 * can send the user to the store, and the event popups over Main. Helpers poll in 200 ms steps of
 * app time for up to 20 s and read dialogs through AppDriver.describe. The song table is read
 * straight from resources.db. toMain waits for the second event popup, which the serial AsyncTask
 * queue places after the version check, so callers get Main with all its start-up work done.
 */
package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

/** The jobs the app runs by itself as it starts: resource download, forced-update check, event popups. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Base URL of the shared server, and the popup pages are expected under it.
	 */
	private final String server = GameServer.startShared();

	@Test
	public void splashDownloadsOnceAndWarnsWithoutNetwork() throws Exception {
		AppDriver refused = new AppDriver(null, null).launch();
		// A first start without data asks to download, and No (button2) finishes the app.
		waitFor(refused, () -> shows(refused, context.getString(R.string.download_message)));
		refused.tap("button2");
		assertNull("No closes the app", refused.top());

		AppDriver app = startThroughPrompt();
		File dir = context.getDir("drinkingwar", Context.MODE_PRIVATE);
		// File counts per folder in the app's private drinkingwar dir after a full download.
		assertEquals(7, new File(dir, "fonts").list().length);
		assertEquals(14, new File(dir, "media/music_files").list().length);
		assertEquals(10, new File(dir, "temp").list().length);
		assertTrue(new File(dir, "fonts/gungse.TTF").length() > 0);
		assertTrue(new File(dir, "temp/a_heyjude.ogg").length() > 0);
		SharedPreferences prefs = context.getSharedPreferences("musicflag", 0);
		// Both counters reach 2 after a complete download; the broken-download test shows them at
		// 0 when a piece fails.
		assertEquals(2, prefs.getInt("resource", 0));
		assertEquals(2, prefs.getInt("jonghyun_key", 0));
		StringBuilder rows = new StringBuilder();
		// Rows are read ordered by title so the whole table can be compared as one string.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("resources.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT title, singer, year, question, answer, category FROM jonghyun ORDER BY title", null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2)).append('|')
						.append(c.getString(3)).append('|').append(c.getString(4)).append('|').append(c.getString(5)).append('\n');
			}
		}
		assertEquals("Arirang|Folk song|1926|q_arirang.ogg|a_arirang.ogg|KOR\n"
				+ "Gangnam Style|PSY|2012|q_gangnam.ogg|a_gangnam.ogg|KOR\n"
				+ "Gee|Girls' Generation|2009|q_gee.ogg|a_gee.ogg|KOR\n"
				+ "Hey Jude|The Beatles|1968|q_heyjude.ogg|a_heyjude.ogg|POP\n"
				+ "Yesterday|The Beatles|1965|q_yesterday.ogg|a_yesterday.ogg|POP\n", rows.toString());
		app.tap("btn_main_exit");

		// same app data: nothing newer, so no prompt on the way to Main
		app = startToMain();
		app.tap("btn_main_exit");

		// Without network the start shows a Warning dialog with the network message, and OK closes
		// the app.
		AppDriver offline = new AppDriver(null, null).offline().launch();
		waitFor(offline, () -> shows(offline, "Warning!"));
		assertTrue(shows(offline, "message: \"" + context.getString(R.string.network_state_check)));
		offline.tap("button1");
		assertNull("OK closes the app", offline.top());
	}

	@Test
	public void brokenDownloadsComeAgainOnTheNextStart() throws Exception {
		File dir = context.getDir("drinkingwar", Context.MODE_PRIVATE);
		SharedPreferences prefs = context.getSharedPreferences("musicflag", 0);
		try {
			// the connection drops during a font and during the song list: Main opens all the same
			System.setProperty(GameServer.BROKEN, "/s3/fonts/gungse.TTF /api/get_jonghyun_data");
			startThroughPrompt().tap("btn_main_exit");
			assertFalse(new File(dir, "fonts/gungse.TTF").exists());
			// A dropped font leaves no partial file and the resource counter at 0.
			assertEquals(0, prefs.getInt("resource", -1));
			// then during the font again and a song's answer clip
			System.setProperty(GameServer.BROKEN, "/s3/fonts/gungse.TTF /s3/media/jonghyun/a_heyjude.ogg");
			startThroughPrompt().tap("btn_main_exit");
			assertFalse(new File(dir, "temp/a_heyjude.ogg").exists());
			// A dropped clip resets the song counter and leaves the song table empty.
			assertEquals(0, prefs.getInt("jonghyun_key", -1));
			assertEquals(0, songs());
		} finally {
			// Cleared in finally so later starts download normally even when an assert fails.
			System.clearProperty(GameServer.BROKEN);
		}
		startThroughPrompt();
		// The third start fetches everything, and the file lengths match the server's data files.
		assertEquals(new File("stubs/server/data/font.ttf").length(), new File(dir, "fonts/gungse.TTF").length());
		assertEquals(new File("stubs/server/data/clip.ogg").length(), new File(dir, "temp/a_heyjude.ogg").length());
		assertEquals(2, prefs.getInt("resource", 0));
		assertEquals(2, prefs.getInt("jonghyun_key", 0));
		assertEquals(5, songs());
	}

	@Test
	public void olderVersionIsAskedToUpdate() throws Exception {
		// With versionName lowered to 0.9 the check asks for an update, and OK opens the store
		// page for the package.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
		AppDriver app = startThroughPrompt();
		assertEquals("Version Check..", app.text("alertTitle"));
		assertTrue(shows(app, "message: \"" + context.getString(R.string.update_info)));
		app.tap("button1");
		assertFalse(shows(app, "Version Check.."));
		Intent market = app.outsideIntents.get(app.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorvatix.platform.drinkingwar", market.getDataString());
		app.tap("btn_main_exit");

		// The prompt returns on the next start; cancel dismisses it and stays on Main with no
		// outside intent.
		app = startToMain();
		assertEquals("cancel", app.text("button2"));
		app.tap("button2");
		assertFalse(shows(app, "Version Check.."));
		assertTrue(app.outsideIntents.isEmpty());
		assertEquals(MainActivity.class, app.top().getClass());
		app.tap("btn_main_exit");

		// At 1.0 the check asks nothing.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";
		app = startToMain();
		assertFalse(shows(app, "Version Check.."));
	}

	@Test
	public void eventPopupLinksCloseOrOpenTheirActivity() throws Exception {
		AppDriver app = startThroughPrompt();
		assertEquals(server + "/api/popup/1", page(event(app, 1)));
		assertEquals(server + "/api/popup/2", page(event(app, 2)));

		app.link("popup_webview", "app://CatchMouseActivity");
		assertEquals(CatchMouseActivity.class, app.top().getClass());
		app.back();
		assertNull(event(app, 2));
		app.link("popup_webview", "app://NoSuchActivity");
		assertEquals(MainActivity.class, app.top().getClass());
		assertTrue(event(app, 1) != null);
		app.link("popup_webview", "app://PopupActivity");
		assertEquals(PopupActivity.class, app.top().getClass());
		assertEquals(server + "/api/main/popup/1", shadowOf((WebView) app.find("popup_webview")).getLastLoadedUrl());
		app.back();
		assertNull(event(app, 1));
		app.tap("btn_main_exit");

		app = startToMain();
		app.link("popup_webview", "app://close");
		assertNull(event(app, 2));
		assertEquals(MainActivity.class, app.top().getClass());
		app.link("popup_webview", "app://SoonsilTutorialActivity");
		assertEquals(SoonsilTutorialActivity.class, app.top().getClass());
		assertEquals(1920, ((BitmapDrawable) ((ImageView) app.find("iv_tutorial_background")).getDrawable()).getBitmap().getWidth());
		app.tap("btn_tutorial_back");
		assertEquals(MainActivity.class, app.top().getClass());
		assertNull(event(app, 1));
		app.tap("btn_main_exit");

		// the popup list comes while the user is away (Home): the popups show on the way back
		AppDriver away = new AppDriver(null, null).launch();
		CountDownLatch network = new CountDownLatch(1);
		AsyncTask.execute(() -> pass(network)); // Main's requests queue behind this, as on a slow network
		waitFor(away, () -> away.top() instanceof MainActivity);
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.execute(answered::countDown);
		// While the app is at Home, the blocked network is released and the test waits until the
		// queue reaches answered, then gives the app 100 ms.
		away.home(() -> {
			network.countDown();
			pass(answered);
			away.waitMs(100);
		});
		assertTrue(event(away, 1) != null && event(away, 2) != null);
	}

	private static void pass(CountDownLatch latch) {
		try {
			// Bounded at 20 s, and an interrupt becomes a test failure.
			assertTrue(latch.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private int songs() {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("resources.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return (int) DatabaseUtils.queryNumEntries(db, "jonghyun");
		}
	}

	/** A first start: answers Yes to the download prompt and waits for Main and its event popups. */
	private AppDriver startThroughPrompt() throws Exception {
		AppDriver app = new AppDriver(null, null).launch();
		waitFor(app, () -> shows(app, context.getString(R.string.download_title)));
		Activity splash = app.top();
		app.tap("button1");
		AppDriver main = toMain(app);
		// The splash, kept from before Main opened, shows the finished download text and a full
		// bar.
		assertEquals("MP3 File Download Complete!!", ((TextView) splash.findViewById(R.id.tv_download)).getText().toString());
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pb_download)).getProgress());
		return main;
	}

	private AppDriver startToMain() throws Exception {
		return toMain(new AppDriver(null, null).launch());
	}

	/** Waits for Main; its event popups come after the version check (one serial AsyncTask queue). */
	private AppDriver toMain(AppDriver app) {
		waitFor(app, () -> app.top() instanceof MainActivity && event(app, 2) != null);
		return app;
	}

	private static DialogFragment event(AppDriver app, int id) {
		DialogFragment f = (DialogFragment) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("event" + id);
		// A popup counts only while its dialog is showing, so a dismissed fragment still found by
		// its tag gives null.
		return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
	}

	private static String page(DialogFragment event) {
		return shadowOf((WebView) event.getView().findViewById(R.id.popup_webview)).getLastLoadedUrl();
	}

	private static boolean shows(AppDriver app, String text) {
		return app.describe().contains(text);
	}

	private static void waitFor(AppDriver app, BooleanSupplier done) {
		// Polls every 200 ms of app time for at most 20 s, then fails with the app's description
		// if done is still false.
		for (int t = 0; t < 20000 && !done.getAsBoolean(); t += 200) {
			app.waitMs(200);
		}
		assertTrue(app.describe(), done.getAsBoolean());
	}
}
