/*
 * Drives the database games through AppDriver and checks what they show against rows read straight
 * from the bundled database. Each test opens the main screen, taps into a game, loads the game's
 * table with rows() and indexes it with byColumn(), then ties view texts to table columns. The ja
 * and zh tests read the _ja and _zh tables. The last test checks that the tables themselves hold
 * enough distinct rows and the values the games compare.
 */
package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.util.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The games on the content database: initial-consonant quiz, question cards, time-bomb quiz, truth game. */
@RunWith(RobolectricTestRunner.class)
public class ContentGamesTest {

	/**
	 * Shared start of every test: it fails at once unless launchToMain leaves MainActivity on top,
	 * so a broken start does not show up as a game failure.
	 */
	private static AppDriver main() throws Exception {
		AppDriver app = new AppDriver(null, null).launchToMain();
		assertEquals(MainActivity.class, app.top().getClass());
		return app;
	}

	/**
	 * Copies every row of the table into string arrays in column order; createDataBase runs before
	 * openDataBase, and close sits in finally so a failed query still closes the handler.
	 */
	private static List<String[]> rows(Context context, String table) throws Exception {
		DBHandler db = new DBHandler(context);
		db.createDataBase();
		db.openDataBase();
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = db.queryAll(table)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	/** the rows by their value in column */
	private static Map<String, String[]> byColumn(List<String[]> rows, int column) {
		Map<String, String[]> map = new HashMap<>();
		for (String[] row : rows) {
			// A later row with the same key replaces the earlier one, so the map's size is the
			// count of distinct values in that column.
			map.put(row[column], row);
		}
		return map;
	}

	private static String str(AppDriver app, int id) {
		return app.top().getString(id);
	}

	private static int image(AppDriver app, String id) {
		// Returns the resource id the ImageView's drawable was built from, read through its
		// Robolectric shadow, so pictures are compared by id.
		return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "+ja")
	public void initialQuizShowsRowsAnswersHintsAndAvoidsTheLastFive() throws Exception {
		AppDriver app = main();
		app.tap("iv_quiz");
		app.tap("iv_quiz");
		assertEquals(QuizActivity.class, app.top().getClass());
		Map<String, String[]> quiz = byColumn(rows(app.top(), "initial_quiz_ja"), 0);
		String[] row = quiz.get(app.text("txt_initial"));
		assertNotNull(app.text("txt_initial"), row);

		app.tap("btn_hint");
		assertEquals(str(app, R.string.actor) + " : " + row[2], app.text("txt_hint_people"));
		assertEquals(str(app, R.string.year_) + " : " + row[3] + str(app, R.string.year), app.text("txt_hint_year"));
		app.tap("btn_exit");
		app.tap("btn_guide");
		assertEquals(str(app, R.string.initial_quiz), app.text("txt_guide"));
		app.tap("btn_exit");

		// next before the answer: the answer first, the next quiz 1.5 s later
		app.tap("btn_next_quiz");
		// Column 1 replaces the initials, and btn_next_quiz stays disabled until the 1.5 s delay
		// has run.
		assertEquals(row[1], app.text("txt_initial"));
		assertFalse(app.find("btn_next_quiz").isEnabled());
		app.waitMs(1500);
		assertTrue(app.find("btn_next_quiz").isEnabled());

		List<String> titles = new ArrayList<>(Arrays.asList(row[1]));
		// Each of the twelve rounds compares the revealed title with the last four recorded: with
		// A, B, C, D recorded the next must differ from all four, so any five in a row are
		// distinct.
		for (int n = 0; n < 12; n++) {
			row = quiz.get(app.text("txt_initial"));
			app.tap("btn_answer");
			assertEquals(row[1], app.text("txt_initial"));
			List<String> lastFour = titles.subList(Math.max(0, titles.size() - 4), titles.size());
			assertFalse(titles + " then " + row[1], lastFour.contains(row[1]));
			titles.add(row[1]);
			app.tap("btn_next_quiz");
		}
	}

	@Test
	@Config(qualifiers = "+zh")
	public void questionCardsDealTheTableWithoutRepeatsAndStepThroughHistory() throws Exception {
		AppDriver app = main();
		app.tap("iv_enter");
		app.tap("btn_sonbyungho");
		assertEquals(SonByungHoActivity.class, app.top().getClass());
		app.waitMs(1500);
		HashSet<String> table = new HashSet<>(byColumn(rows(app.top(), "son_quiz_zh"), 0).keySet());
		List<String> cards = new ArrayList<>();
		// Collects table.size() + 1 cards; with a 10-row table that is cards 1 to 11, each after a
		// 2150 ms wait and titled with the suggestion string plus its number.
		for (int n = 1; n <= table.size() + 1; n++) {
			if (n > 1) {
				app.tap("btn_next");
				app.waitMs(2150);
			}
			assertEquals(str(app, R.string.suggestion) + n, app.text("txt_title"));
			cards.add(app.text("txt_question"));
		}
		// a round deals every card once, then (the table used up) one again
		assertEquals(table, new HashSet<>(cards.subList(0, table.size())));
		assertTrue(table.contains(cards.get(table.size())));

		// With 11 cards, two taps on btn_before show title 9 and cards.get(8), then btn_next shows
		// title 10 and cards.get(9), since titles count from 1 and the list from 0.
		int last = cards.size();
		app.tap("btn_before");
		app.tap("btn_before");
		assertEquals(str(app, R.string.suggestion) + (last - 2), app.text("txt_title"));
		assertEquals(cards.get(last - 3), app.text("txt_question"));
		app.tap("btn_next");
		assertEquals(str(app, R.string.suggestion) + (last - 1), app.text("txt_title"));
		assertEquals(cards.get(last - 2), app.text("txt_question"));

		app.tap("btn_restart");
		app.waitMs(1500);
		assertEquals(str(app, R.string.suggestion) + 1, app.text("txt_title"));
		assertTrue(table.contains(app.text("txt_question")));
		assertEquals(View.GONE, app.top().findViewById(R.id.btn_before).getVisibility());
	}

	@Test
	@Config(qualifiers = "+ko")
	public void bombQuizBoundsAnswersExplosionsRestartAndFuse() throws Exception {
		AppDriver app = main();
		app.tap("iv_bomb", 40, 40);
		app.tap("iv_bomb", 40, 40);
		assertEquals(BombActivity.class, app.top().getClass());
		Map<String, String[]> ox = byColumn(rows(app.top(), "ox_quiz"), 0);

		// Two left taps take the timer from 03 : 00 to 02 : 00, its floor; a further left keeps
		// the value and shows the minimum toast.
		assertEquals("03 : 00", app.text("tv_bomb_arrow_text"));
		app.tap("btn_bomb_arrow_left");
		app.tap("btn_bomb_arrow_left");
		assertEquals("02 : 00", app.text("tv_bomb_arrow_text"));
		app.tap("btn_bomb_arrow_left");
		assertEquals("02 : 00", app.text("tv_bomb_arrow_text"));
		assertEquals(str(app, R.string.bomb_min_playtime), ShadowToast.getTextOfLatestToast());
		// More right taps than the range needs, so the last ones hit the 10 : 00 cap and the
		// latest toast is the maximum one.
		for (int n = 0; n < 17; n++) {
			app.tap("btn_bomb_arrow_right");
		}
		assertEquals("10 : 00", app.text("tv_bomb_arrow_text"));
		assertEquals("10" + str(app, R.string.minute) + "00" + str(app, R.string.second) + " " + str(app, R.string.bomb_info),
				app.text("tv_bomb_setting_infomation"));
		assertEquals(str(app, R.string.bomb_max_playtime), ShadowToast.getTextOfLatestToast());

		app.tap("btn_bomb_setting_ok");
		app.waitMs(700);
		assertEquals(View.INVISIBLE, app.top().findViewById(R.id.bomb_drawer).getVisibility());
		AnimationDrawable ticking = (AnimationDrawable) ((ImageView) app.find("iv_bomb_before")).getDrawable();
		assertTrue(ticking.isRunning());

		// a right answer: "good" and the next question, not the one before
		String question = app.text("tv_bomb_question");
		// Column 1 picks the button: yes maps to btn_bomb_yes, anything else to btn_bomb_no; the
		// wrong-answer step below swaps them.
		app.tap("yes".equals(ox.get(question)[1]) ? "btn_bomb_yes" : "btn_bomb_no");
		assertEquals(View.VISIBLE, app.find("iv_bomb_good").getVisibility());
		assertNotEquals(question, app.text("tv_bomb_question"));
		app.waitMs(600);
		assertEquals(View.GONE, app.top().findViewById(R.id.iv_bomb_good).getVisibility());

		// a wrong answer explodes at once and blocks the answers
		question = app.text("tv_bomb_question");
		app.tap("yes".equals(ox.get(question)[1]) ? "btn_bomb_no" : "btn_bomb_yes");
		assertEquals(R.drawable.bomb_no_animation, image(app, "iv_bomb_boom"));
		assertEquals(View.VISIBLE, app.find("iv_bomb_no").getVisibility());
		app.tap("btn_bomb_yes");
		app.tap("btn_bomb_no");
		assertEquals(question, app.text("tv_bomb_question"));

		// restart; the fuse goes off at playTime at the latest (5 s, its floor, seeded here)
		ReflectionHelpers.setField(app.top(), "playTime", 5000L);
		// The field is set before btn_bomb_re so that the round it starts runs with 5000 ms; the
		// 5300 ms wait leaves 300 ms of slack past it.
		app.tap("btn_bomb_re");
		assertEquals(View.INVISIBLE, app.top().findViewById(R.id.iv_bomb_boom).getVisibility());
		assertEquals(View.GONE, app.top().findViewById(R.id.iv_bomb_no).getVisibility());
		assertTrue(((AnimationDrawable) ((ImageView) app.find("iv_bomb_before")).getDrawable()).isRunning());
		question = app.text("tv_bomb_question");
		app.waitMs(5300);
		assertEquals(View.VISIBLE, app.find("iv_bomb_boom").getVisibility());
		assertEquals(View.GONE, app.top().findViewById(R.id.iv_bomb_no).getVisibility());
		app.tap("yes".equals(ox.get(question)[1]) ? "btn_bomb_yes" : "btn_bomb_no");
		assertEquals(question, app.text("tv_bomb_question"));

		// a right answer just before the fuse: the answers stay off after the explosion too
		app.tap("btn_bomb_re");
		// At 4700 ms the right answer comes before the 5000 ms fuse; the 600 ms after it bring the
		// total to 5300 ms, past the fuse.
		app.waitMs(4700);
		app.tap("yes".equals(ox.get(app.text("tv_bomb_question"))[1]) ? "btn_bomb_yes" : "btn_bomb_no");
		app.waitMs(600);
		assertEquals(View.VISIBLE, app.find("iv_bomb_boom").getVisibility());
		question = app.text("tv_bomb_question");
		app.tap("yes".equals(ox.get(question)[1]) ? "btn_bomb_yes" : "btn_bomb_no");
		assertEquals(question, app.text("tv_bomb_question"));
	}

	/** how many record pictures the truth game's turntable shows over 300 ms */
	private static int recordFrames(AppDriver app, ImageView record) {
		// Samples the record's picture id five times, 60 ms apart; a turning record gives 2
		// distinct ids here, a stopped one 1.
		HashSet<Integer> frames = new HashSet<>();
		for (int n = 0; n < 5; n++) {
			app.waitMs(60);
			frames.add(shadowOf(record.getDrawable()).getCreatedFromResId());
		}
		return frames.size();
	}

	@Test
	public void truthGameCategoriesNeedlesAndSpin() throws Exception {
		AppDriver app = main();
		for (int n = 0; n < 2; n++) {
			app.drag("scroll_main_btn", -100, 0);
			app.waitMs(1500);
		}
		app.tap("iv_truth", 40, 40);
		app.tap("iv_truth", 40, 40);
		assertEquals(TruthActivity.class, app.top().getClass());
		Map<String, List<String>> byCategory = new HashMap<>();
		// Groups truth_en's questions (column 1) by their category (column 0).
		for (String[] row : rows(app.top(), "truth_en")) {
			byCategory.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row[1]);
		}
		String[][] categories = {{"all", null}, {"19talk", "iv_truth_19talk"}, {"love", "iv_truth_love"}};
		// The all category is read first without a tap; each category's question is read and
		// skipped once per row, and the texts seen must equal its rows, so one pass shows each
		// once.
		for (String[] category : categories) {
			if (category[1] != null) {
				app.tap(category[1]);
			}
			HashSet<String> shown = new HashSet<>();
			for (String ignored : byCategory.get(category[0])) {
				shown.add(app.text("tv_truth_question"));
				app.tap("btn_truth_otherquestion");
			}
			assertEquals(category[0], new HashSet<>(byCategory.get(category[0])), shown);
		}
		assertEquals(R.drawable.truth_love_on, image(app, "iv_truth_love"));
		assertEquals(R.drawable.truth_all_off, image(app, "iv_truth_all"));

		// One left tap shows the guitar needle, and two right taps from there the beer needle, on
		// both the roulette and its icon.
		app.tap("btn_truth_arrow_left");
		assertEquals(R.drawable.truth_needle_guitar, image(app, "iv_truth_roulette"));
		assertEquals(R.drawable.truth_needle_guitar_icon, image(app, "iv_truth_needle_img"));
		app.tap("btn_truth_arrow_right");
		app.tap("btn_truth_arrow_right");
		assertEquals(R.drawable.truth_needle_beer, image(app, "iv_truth_roulette"));
		assertEquals(R.drawable.truth_needle_beer_icon, image(app, "iv_truth_needle_img"));

		app.drag("iv_truth_roulette", 200, 100);
		Animation spin = app.find("iv_truth_roulette").getAnimation();
		assertTrue(spin instanceof RotateAnimation);
		assertTrue(spin.getDuration() > 0);

		// the turntable turns while the game shows, and stops once Back has left the game
		ImageView record = (ImageView) app.find("iv_truth_recode");
		// The record view was found before Back, so after leaving the game this still reads that
		// view's picture.
		assertEquals(2, recordFrames(app, record));
		app.back();
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(1, recordFrames(app, record));
	}

	@Test
	public void everyLanguageTableHoldsRowsTheGamesCompare() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (String table : new String[] {"initial_quiz", "initial_quiz_ja", "initial_quiz_zh", "ox_quiz", "ox_quiz_ja",
				"ox_quiz_zh", "ox_quiz_en"}) {
			// the last-five rule needs more than four distinct rows (by what it compares) to find a next one
			boolean ox = table.startsWith("ox");
			List<String[]> rows = rows(context, table);
			assertTrue(table, byColumn(rows, ox ? 0 : 1).size() > 4);
			HashSet<String> values = new HashSet<>();
			for (String[] row : rows) {
				values.add(row[ox ? 1 : 3]);
			}
			// ox answers must be exactly yes and no, as the bomb test compares column 1 with yes;
			// quiz years in column 3 must never be null.
			if (ox) {
				assertEquals(table, new HashSet<>(Arrays.asList("yes", "no")), values);
			} else {
				assertFalse(table, values.contains(null));
			}
		}
		for (String suffix : new String[] {"", "_ja", "_zh", "_en"}) {
			// Question cards need at least two rows, and every truth table must have exactly the
			// three categories the truth test walks.
			assertTrue(rows(context, "son_quiz" + suffix).size() > 1);
			HashSet<String> categories = new HashSet<>();
			for (String[] row : rows(context, "truth" + suffix)) {
				categories.add(row[0]);
			}
			assertEquals("truth" + suffix, new HashSet<>(Arrays.asList("all", "19talk", "love")), categories);
		}
	}
}
