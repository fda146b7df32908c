package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.FindDifferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The games fed by the server stand-in: song quiz and its updates, telepathy, differences, movie, quote, food. */
@RunWith(RobolectricTestRunner.class)
public class ServerGamesTest {

	private static final Set<String> K_POP = set("Folk song_Arirang / Singer : Folk song / Year : 1926",
			"PSY_Gangnam Style / Singer : PSY / Year : 2012", "Girls' Generation_Gee / Singer : Girls' Generation / Year : 2009");
	private static final Set<String> POP = set("The Beatles_Yesterday / Singer : The Beatles / Year : 1965",
			"The Beatles_Hey Jude / Singer : The Beatles / Year : 1968");

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	private static Set<String> set(String... items) {
		return new HashSet<>(Arrays.asList(items));
	}

	private static AppDriver start() throws Exception {
		AppDriver app = new AppDriver(null, null).launch();
		waitFor(app, () -> shown(app, "button1"));
		app.tap("button1");
		// the main screen with its event popups, which come before a user opens a game
		waitFor(app, () -> app.top() instanceof MainActivity
				&& ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("event2") != null);
		return app;
	}

	/** Lets time pass in steps of 100 ms until the condition holds (at most 8 s). */
	private static void waitFor(AppDriver app, BooleanSupplier condition) {
		for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
			app.waitMs(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Swipes the tile strip to its end and opens a tile there (two-tap rule; a tap during a fling only stops it),
	 * tapping its top right, clear of the arrows. */
	private static void openTile(AppDriver app, String tile) {
		app.drag("scroll_main_btn", -600, 0);
		app.waitMs(1500);
		int windows = app.windows().size();
		for (int i = 0; i < 3 && app.top() instanceof MainActivity && app.windows().size() == windows; i++) {
			View v = app.find(tile);
			app.tap(tile, v.getWidth() * 0.8f, v.getHeight() * 0.2f);
		}
	}

	/** Whether a window of the foreground activity shows the view. */
	private static boolean shown(AppDriver app, String id) {
		try {
			app.find(id);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private static boolean loaded(AppDriver app, String id) {
		return ((ImageView) app.find(id)).getDrawable() != null;
	}

	private static int image(AppDriver app, String id) {
		return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
	}

	// ---- song quiz ----

	/** Answer and hint of each of the next n songs, going on with next. */
	private static Set<String> songs(AppDriver app, int n) {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < n; i++) {
			app.tap("btn_answer");
			String answer = app.text("txt_answer");
			app.tap("btn_hint");
			seen.add(answer + " / " + app.text("txt_hint_people") + " / " + app.text("txt_hint_year"));
			app.tap("btn_exit");
			app.tap("btn_next");
			assertEquals("", app.text("txt_answer"));
		}
		return seen;
	}

	@Test
	public void songQuizPlaysClipsAndListsEachCategoryWithHints() throws Exception {
		AppDriver app = start();
		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		assertEquals(JongHyunActivity.class, app.top().getClass());
		assertEquals("K_POP", app.text("tv_jonghyun_category"));
		// the count of new songs comes with the server's answer
		waitFor(app, () -> app.text("tv_jonghyun_newmp3").equals("0"));

		// the intro clip plays; both buttons wait for its end
		app.tap("iv_quiz");
		assertEquals(R.drawable.play_off, image(app, "iv_quiz"));
		assertFalse(app.find("iv_quiz").isEnabled());
		assertFalse(app.find("btn_answer").isEnabled());
		app.waitMs(1100);
		assertEquals(R.drawable.play_on, image(app, "iv_quiz"));
		assertTrue(app.find("btn_answer").isEnabled());
		app.tap("btn_answer");
		assertEquals(R.drawable.listen_answer_off, image(app, "btn_answer"));
		app.waitMs(1100);
		assertEquals(R.drawable.listen_answer_on, image(app, "btn_answer"));
		app.tap("btn_next");

		// each category lists its own songs, each once before any repeats
		assertEquals(K_POP, songs(app, 3));
		app.tap("btn_jonghyun_arrow_right");
		assertEquals("POP", app.text("tv_jonghyun_category"));
		assertEquals(POP, songs(app, 2));
		app.tap("btn_jonghyun_arrow_left");
		assertEquals("K_POP", app.text("tv_jonghyun_category"));
		assertEquals(K_POP, songs(app, 3));

		app.tap("btn_guide");
		assertEquals(res.getString(R.string.jonghyun_game), app.text("txt_guide"));
		app.tap("btn_exit");
		app.tap("btn_jonghyun_download");
		assertEquals(res.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
		app.tap("btn_home");
		assertEquals(MainActivity.class, app.top().getClass());
	}

	@Test
	public void songQuizNoticeWithEffectsMutedLeadsBackToMainSettings() throws Exception {
		AppDriver app = start();
		DrawerLayout drawer = (DrawerLayout) app.top().findViewById(R.id.activity_main_layout);
		app.tap("btn_setting");
		app.waitMs(600);
		app.tap("btn_setting_effectsound");
		assertFalse(((CompoundButton) app.find("btn_setting_effectsound")).isChecked());
		app.tap("btn_setting_exit");
		app.waitMs(600);
		assertFalse(drawer.isDrawerOpen(GravityCompat.END));

		// the notice's close button only closes it
		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		assertTrue(shown(app, "txt_notice"));
		app.tap("btn_exit");
		assertEquals(JongHyunActivity.class, app.top().getClass());
		assertFalse(app.describe().contains("NoticeDialogFragment"));
		app.tap("btn_home");
		app.waitMs(600);
		assertFalse(drawer.isDrawerOpen(GravityCompat.END));

		// its settings button closes the game and opens Main's settings drawer
		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		app.tap("btn_notice");
		assertEquals(MainActivity.class, app.top().getClass());
		app.waitMs(600);
		assertTrue(drawer.isDrawerOpen(GravityCompat.END));
	}

	private static long songRows(AppDriver app) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.top().getDatabasePath("resources.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "jonghyun");
		} finally {
			db.close();
		}
	}

	@Test
	public void songPackUpdateFetchesNewerClipsAddsRowsAndSavesTheVersion() throws Exception {
		AppDriver app = start();
		SharedPreferences prefs = app.top().getSharedPreferences("musicflag", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("jonghyun_key", 0));
		assertEquals(5, songRows(app));
		// the phone last took the pack when the server had only version 1
		prefs.edit().putInt("jonghyun_key", 1).commit();

		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		assertEquals("2", app.text("tv_jonghyun_newmp3"));
		assertEquals(res.getString(R.string.new_mp3file), app.text("alertTitle"));
		app.tap("button2");
		app.tap("btn_answer");
		assertFalse(app.text("txt_answer").isEmpty());

		app.tap("btn_jonghyun_download");
		assertEquals(res.getString(R.string.download_title), app.text("alertTitle"));
		app.tap("button1");
		waitFor(app, () -> app.text("tv_jonghyun_newmp3").equals("0"));
		assertFalse(app.describe().contains("DownloadDialogFragment"));
		assertEquals(2, prefs.getInt("jonghyun_key", 0));
		assertEquals(7, songRows(app));

		app.tap("btn_jonghyun_download");
		assertEquals(res.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
	}

	private static final String FAIL = "drinkingwar.server.fail";

	/** Holds the app's background work, as a slow server does, until letGo. */
	private static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held work in its order, then lets the answers reach the screen. */
	private static void letGo(AppDriver app, List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held) {
			r.run();
		}
		app.waitMs(300);
	}

	@Test
	public void songQuizPlaysTheSavedSongsWhileTheCheckWaitsAndWhenItFails() throws Exception {
		AppDriver app = start();
		List<Runnable> held = hold();
		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		// before the server answers there is no song: play, next and the answer do nothing
		app.tap("iv_quiz");
		app.tap("btn_next");
		app.tap("btn_answer");
		System.setProperty(FAIL, "/api/get_jonghyun_data");
		try {
			letGo(app, held);
		} finally {
			System.clearProperty(FAIL);
		}
		// the check failed: the songs on the phone play all the same
		app.tap("btn_next");
		assertEquals(K_POP, songs(app, 3));
		app.tap("iv_quiz");
		assertEquals(R.drawable.play_off, image(app, "iv_quiz"));
		app.waitMs(1100);
		assertEquals(R.drawable.play_on, image(app, "iv_quiz"));
	}

	/** Opens the song quiz, whose server has newer songs, and says yes to the offer; held: the server is slow then. */
	private static List<Runnable> takeOffer(AppDriver app, boolean held) {
		app.tap("iv_enter");
		app.tap("btn_jonghyun");
		waitFor(app, () -> shown(app, "alertTitle"));
		List<Runnable> work = held ? hold() : null;
		app.tap("button1");
		return work;
	}

	@Test
	public void songPackDownloadOutlivesAFailedClipBackAndRotation() throws Exception {
		AppDriver app = start();
		SharedPreferences prefs = app.top().getSharedPreferences("musicflag", Context.MODE_PRIVATE);
		prefs.edit().putInt("jonghyun_key", 1).commit();
		// the second new song's clip fails: the pack is not taken as done
		System.setProperty(FAIL, "/s3/media/jonghyun/q_heyjude.ogg");
		try {
			takeOffer(app, false);
			waitFor(app, () -> !app.describe().contains("DownloadDialogFragment"));
		} finally {
			System.clearProperty(FAIL);
		}
		assertEquals(1, prefs.getInt("jonghyun_key", 0));
		assertEquals(res.getString(R.string.fail_download), ShadowToast.getTextOfLatestToast());
		assertEquals(6, songRows(app));

		// Back while the server is slow: nothing is taken
		app.tap("btn_home");
		List<Runnable> held = takeOffer(app, true);
		app.back();
		letGo(app, held);
		assertEquals(1, prefs.getInt("jonghyun_key", 0));
		assertEquals(6, songRows(app));

		// the phone turns while the server is slow: the dialog comes back and takes the whole pack once
		app.tap("btn_home");
		held = takeOffer(app, true);
		app.recreate();
		assertTrue(app.describe().contains("DownloadDialogFragment"));
		letGo(app, held);
		assertFalse(app.describe().contains("DownloadDialogFragment"));
		assertEquals(2, prefs.getInt("jonghyun_key", 0));
		assertEquals(8, songRows(app));
		assertEquals("0", app.text("tv_jonghyun_newmp3"));
	}

	// ---- telepathy ----

	@Test
	public void telepathyShowsUnusedPairsWithCountdownThenHearts() throws Exception {
		AppDriver app = start();
		openTile(app, "iv_find_difference");
		app.tap("btn_telepathy");
		assertEquals(TelepathyGameActivity.class, app.top().getClass());
		Set<String> pairs = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			waitFor(app, () -> !app.text("txt_view_1").isEmpty() && shown(app, "txt_view_timer_left"));
			pairs.add(app.text("txt_view_1") + "/" + app.text("txt_view_2"));
			assertFalse(shown(app, "image_view_left_heart"));
			app.waitMs(3600);
			assertFalse(shown(app, "txt_view_timer_left"));
			assertTrue(shown(app, "image_view_left_heart") && shown(app, "image_view_right_heart"));
			assertTrue(loaded(app, "image_view_1") && loaded(app, "image_view_2"));
			app.tap("btn_next");
		}
		assertEquals(set("맥주/치킨", "커피/케이크", "고양이/강아지"), pairs);
		// all used: the pairs are fetched again
		waitFor(app, () -> shown(app, "txt_view_timer_left"));
		assertTrue(pairs.contains(app.text("txt_view_1") + "/" + app.text("txt_view_2")));

		// left before the pairs arrive
		app.back();
		openTile(app, "iv_find_difference");
		List<Runnable> held = hold();
		app.tap("btn_telepathy");
		app.back();
		letGo(app, held);
		app.waitMs(1000);
		assertEquals(MainActivity.class, app.top().getClass());
	}

	// ---- find the difference ----

	private static void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				mobile ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
	}

	/** Touches the image at the current question's answer point (or away from it) and returns where, in the window. */
	private static float[] touch(AppDriver app, String image, boolean atAnswer) {
		waitFor(app, () -> loaded(app, "img_1") && loaded(app, "img_2"));
		FindDifferenceModel q = ReflectionHelpers.getField(app.top(), "currentQuestion");
		float scale = app.top().getResources().getDisplayMetrics().widthPixels / 1920f;
		float x = atAnswer ? (float) q.getAnswerX() * scale : 5, y = atAnswer ? (float) q.getAnswerY() * scale : 5;
		app.tap(image, x, y);
		int[] at = new int[2];
		app.find(image).getLocationInWindow(at);
		return new float[] {at[0] + x, at[1] + y};
	}

	private static void assertMarkAt(AppDriver app, String mark, float[] at) {
		View v = app.find(mark);
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		assertEquals(at[0], loc[0] + v.getWidth() / 2f, 2);
		assertEquals(at[1], loc[1] + v.getHeight() / 2f, 2);
	}

	/** The message of the open alert (android:id/message; the app's own "message" id is another one). */
	private static String alertMessage(AppDriver app) {
		for (View root : app.windows()) {
			TextView message = (TextView) root.findViewById(android.R.id.message);
			if (message != null && message.isShown()) {
				return message.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void findTheDifferenceWarnsOfTheNetworkAndScoresEachSide() throws Exception {
		AppDriver app = start();
		// no Wi-Fi and no mobile data: the warning's OK leaves the game
		network(false, false);
		openTile(app, "iv_find_difference");
		app.tap("btn_spot_difference");
		assertEquals(res.getString(R.string.network_state_check), alertMessage(app));
		app.tap("button1");
		assertEquals(MainActivity.class, app.top().getClass());
		// Wi-Fi off, mobile data on: a warning to dismiss, then the game
		network(false, true);
		openTile(app, "iv_find_difference");
		app.tap("btn_spot_difference");
		assertEquals(res.getString(R.string.wifi_is_off), alertMessage(app));
		app.tap("button1");
		assertEquals(FindTheDifferenceActivity.class, app.top().getClass());
		// a phone without Wi-Fi, mobile data on: the same
		app.back();
		shadowOf((ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		openTile(app, "iv_find_difference");
		app.tap("btn_spot_difference");
		assertEquals(res.getString(R.string.wifi_is_off), alertMessage(app));
		app.tap("button1");
		assertEquals(FindTheDifferenceActivity.class, app.top().getClass());

		float[] at = touch(app, "img_1", true);
		assertEquals("1", app.text("txt_view_score_red"));
		assertEquals("0", app.text("txt_view_score_blue"));
		assertMarkAt(app, "correct_mark_1", at);
		assertMarkAt(app, "correct_mark_2", new float[] {at[0] + 353, at[1]});
		app.waitMs(1300);
		assertFalse(shown(app, "correct_mark_1"));

		touch(app, "img_1", false);
		assertFalse(shown(app, "txt_view_score_red"));
		assertTrue(shown(app, "image_view_wrong_red"));
		app.waitMs(1300);
		assertFalse(shown(app, "image_view_wrong_red"));
		assertEquals("1", app.text("txt_view_score_red"));

		at = touch(app, "img_2", true);
		assertEquals("1", app.text("txt_view_score_blue"));
		assertEquals("1", app.text("txt_view_score_red"));
		assertMarkAt(app, "correct_mark_2", at);
		// both questions played: they are fetched again
		app.waitMs(1300);
		assertEquals(res.getString(R.string.all_question_solved), ShadowToast.getTextOfLatestToast());
		waitFor(app, () -> ReflectionHelpers.getField(app.top(), "currentQuestion") != null
				&& !((FindDifferenceModel) ReflectionHelpers.getField(app.top(), "currentQuestion")).isSolved());
		Object before = ReflectionHelpers.getField(app.top(), "currentQuestion");
		app.tap("btn_pass");
		assertNotEquals(before, ReflectionHelpers.getField(app.top(), "currentQuestion"));
		touch(app, "img_2", true);
		assertEquals("2", app.text("txt_view_score_blue"));
		// left before the next question comes
		app.back();
		app.waitMs(3000);
		assertEquals(MainActivity.class, app.top().getClass());
	}

	// ---- movie quiz ----

	/** The answer of each of the next n stills, with answer then next. */
	private static Set<String> titles(AppDriver app, int n) {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < n; i++) {
			waitFor(app, () -> loaded(app, "image_movie"));
			app.tap("btn_answer");
			assertFalse(shown(app, "image_movie"));
			seen.add(app.text("txt_answer"));
			app.tap("btn_next");
		}
		return seen;
	}

	@Test
	public void movieQuizSplitsKoreaAndWorldWithAnswerHintAndNext() throws Exception {
		AppDriver app = start();
		openTile(app, "iv_movie");
		assertEquals("Korea", app.text("txt_view_cinema_category"));
		for (int i = 0; i < 40 && shown(app, "btn_start"); i++) {
			app.waitMs(200);
			app.tap("btn_start");
		}
		waitFor(app, () -> loaded(app, "image_movie"));
		app.tap("btn_hint");
		String hint = app.text("txt_view_hint");
		app.tap("btn_performing_actors");
		hint += " / " + app.text("txt_view_hint");
		app.tap("btn_summary");
		hint += " / " + app.text("txt_view_hint");
		app.tap("btn_exit");
		app.tap("btn_answer");
		String first = app.text("txt_answer");
		assertEquals(first.equals("올드보이") ? "2003 / Choi Min-sik, Yoo Ji-tae / A man locked up for fifteen years looks for the reason."
				: "2019 / Song Kang-ho, Lee Sun-kyun / A poor family works its way into a rich household.", hint);
		app.tap("btn_next");
		Set<String> korea = titles(app, 1);
		korea.add(first);
		assertEquals(set("기생충\nParasite", "올드보이"), korea);
		// all Korean stills played: the lists are fetched again
		assertEquals(res.getString(R.string.all_question_solved), ShadowToast.getTextOfLatestToast());
		waitFor(app, () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(app.top(), "getQuizDataAsyncTask")).getStatus()
				== AsyncTask.Status.FINISHED);

		app.tap("btn_arrow_right");
		assertEquals("World", app.text("txt_view_cinema_category"));
		app.tap("btn_next");
		waitFor(app, () -> loaded(app, "image_movie"));
		// next without the answer shows it first, then the next still
		app.tap("btn_next");
		Set<String> world = set(app.text("txt_answer"));
		app.waitMs(1300);
		assertTrue(shown(app, "image_movie"));
		world.addAll(titles(app, 1));
		assertEquals(set("타이타닉\nTitanic", "매트릭스\nThe Matrix"), world);

		// left while next shows the answer
		waitFor(app, () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(app.top(), "getQuizDataAsyncTask")).getStatus()
				== AsyncTask.Status.FINISHED);
		app.tap("btn_next");
		waitFor(app, () -> loaded(app, "image_movie"));
		app.tap("btn_next");
		app.back();
		app.waitMs(1300);
		assertEquals(MainActivity.class, app.top().getClass());
	}

	// ---- quote game ----

	/** The letters shown in the slots txt_1..txt_18, in slot order. */
	private static String letters(AppDriver app) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 18; i++) {
			if (shown(app, "txt_" + i)) {
				sb.append(app.text("txt_" + i));
			}
		}
		return sb.toString();
	}

	private static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	@Test
	public void quoteGameScattersTheLettersAndAnswersInOrder() throws Exception {
		Set<String> quotes = set("가는말이고와야오는말이곱다", "낮말은새가듣고밤말은쥐가듣는다", "세살버릇여든까지간다",
				"원숭이도나무에서떨어진다", "티끌모아태산");
		AppDriver app = start();
		openTile(app, "iv_quote");
		app.tap("btn_start");
		waitFor(app, () -> !letters(app).isEmpty());
		Set<String> answers = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			String scattered = letters(app);
			app.tap("btn_answer");
			String answer = letters(app);
			assertTrue(answer, quotes.contains(answer));
			assertEquals(sorted(answer), sorted(scattered));
			for (int slot = 1; slot <= 18; slot++) {
				assertEquals(slot <= answer.length(), shown(app, "txt_" + slot));
			}
			assertFalse(shown(app, "btn_answer"));
			answers.add(answer);
			app.tap("btn_next");
			assertTrue(shown(app, "btn_answer"));
			assertFalse(shown(app, "btn_next"));
		}
		assertEquals(2, answers.size());
	}

	@Test
	public void quoteGameAnswersALongQuoteAndAsksAgainOnlyWithNext() throws Exception {
		String quote = "원숭이도 나무에서 떨어지고 세 살 버릇 여든까지 간다";
		String error = "Error was occurred please check your network status please.";
		AppDriver app = start();
		try {
			// longer than the 18 slots: its letters do not fit, the answer shows the first 18
			System.setProperty("drinkingwar.server.quotes", "[{\"quote\":\"" + quote + "\"}]");
			openTile(app, "iv_quote");
			app.tap("btn_start");
			waitFor(app, () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
			app.tap("btn_answer");
			assertEquals(quote.replace(" ", "").substring(0, 18), letters(app));
			// no quote comes, or the server fails: the message, and no new request until next
			for (String quotes : new String[] {"[]", "x"}) {
				System.setProperty("drinkingwar.server.quotes", quotes);
				app.tap("btn_next");
				waitFor(app, () -> error.equals(ShadowToast.getTextOfLatestToast()));
				int toasts = ShadowToast.shownToastCount();
				app.waitMs(1000);
				assertEquals(toasts, ShadowToast.shownToastCount());
			}
		} finally {
			System.clearProperty("drinkingwar.server.quotes");
		}
	}

	// ---- food game ----

	@Test
	public void foodGameLiftsCurtainsAndSlidesToAnotherDish() throws Exception {
		AppDriver app = start();
		openTile(app, "iv_food");
		app.tap("btn_start");
		waitFor(app, () -> loaded(app, "image_food"));
		assertFalse(shown(app, "btn_start") || shown(app, "bg_dark"));
		for (int i = 1; i <= 20; i++) {
			assertTrue(shown(app, "curtain_" + i));
		}
		View second = app.find("curtain_2");
		int left = second.getLeft();
		app.tap("curtain_1");
		assertFalse(shown(app, "curtain_1"));
		// the other curtains keep their places, so the dish shows through the gap
		assertEquals(left, second.getLeft());

		app.tap("btn_answer");
		for (int i = 1; i <= 20; i++) {
			assertFalse(shown(app, "curtain_" + i));
		}
		Drawable dish = ((ImageView) app.find("image_food")).getDrawable();
		app.tap("btn_next");
		app.waitMs(1500);
		waitFor(app, () -> loaded(app, "image_food") && ((ImageView) app.find("image_food")).getDrawable() != dish);
		assertTrue(shown(app, "curtain_1") && shown(app, "curtain_20") && shown(app, "btn_answer"));
		assertFalse(shown(app, "btn_next"));

		// the answer on the last dish, then next: a new set, under all curtains again
		for (int i = 0; i < 2; i++) {
			app.tap("btn_answer");
			app.tap("btn_next");
			app.waitMs(1500);
		}
		waitFor(app, () -> shown(app, "curtain_1") && shown(app, "curtain_20"));
	}
}
