package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.GameServer;

/**
 * Catch the mouse (its scoring table, ranking, drinker and best score), the mouse-score event entry,
 * and Soonsil (dodging, levels, verdict, best score). The games run on the app's handlers, so their
 * time is let pass with the looper's clock; only the mouse game's start waits 1 s of real time (a
 * java.util.Timer).
 */
@RunWith(RobolectricTestRunner.class)
public class MouseAndSoonsilTest {

	private static final int YELLOW = Color.rgb(243, 254, 50);
	private static final int RED = Color.rgb(241, 87, 85);

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AppDriver main() throws Exception {
		AppDriver app = new AppDriver(null, null).launchToMain();
		assertEquals(MainActivity.class, app.top().getClass());
		return app;
	}

	/** Two-tap rule: a tile already selected opens on the first tap. */
	private static void openTile(AppDriver app, String tile) {
		app.tap(tile);
		if (app.top() instanceof MainActivity) {
			app.tap(tile);
		}
	}

	private static SharedPreferences prefs(AppDriver app) {
		return app.top().getSharedPreferences("musicflag", 0);
	}

	private static boolean shows(AppDriver app, String tag) {
		android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment)
				((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.getDialog() != null && f.getDialog().isShowing();
	}

	// ---- catch the mouse ----

	/** The drawable resource of the target in hole i (1..5), or 0 when it shows no live target. */
	private static int target(AppDriver app, int i) {
		ImageView hole = (ImageView) app.find("iv_mouse_hole_" + i);
		Drawable d = hole.getDrawable();
		int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return hole.isFocusable() && res != R.drawable.hole ? res : 0;
	}

	private static int live(AppDriver app) {
		for (int i = 1; i <= 5; i++) {
			if (target(app, i) != 0) {
				return i;
			}
		}
		return 0;
	}

	private static boolean playing(AppDriver app) {
		return !app.find("btn_mouse_start").isEnabled();
	}

	/** Lets time pass until a target shows or the round is over; returns its hole or 0. */
	private static int nextTarget(AppDriver app) {
		int i;
		for (int t = 0; (i = live(app)) == 0 && playing(app); t++) {
			assertTrue("no target", t < 200);
			idle(10);
		}
		return i;
	}

	/** Starts a round: 1 s later the timer starts from 40 seconds, at once showing 39. */
	private static void start(AppDriver app) {
		String second = app.top().getString(R.string.second);
		app.tap("btn_mouse_start");
		app.waitMs(1000);
		// 40 shows until the next frame lets the first tick through
		for (int t = 0; t < 100 && !app.text("tv_mouse_timer").matches("3\\d" + second); t++) {
			app.waitMs(50);
		}
		assertTrue(app.text("tv_mouse_timer"), app.text("tv_mouse_timer").matches("3\\d" + second));
	}

	private static int score(AppDriver app) {
		return Integer.parseInt(app.text("tv_mouse_mainscore"));
	}

	/** The points popup: its text and whether it is yellow (gain) or red (loss). */
	private static void added(AppDriver app, String text, int color) {
		TextView add = (TextView) app.find("tv_mouse_addscore");
		assertEquals(text, add.getText().toString());
		assertEquals(color, add.getCurrentTextColor());
	}

	private static int comboImage(AppDriver app, int i) {
		Drawable d = ((ImageView) app.find("iv_mouse_combo_" + i)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Points for a mouse by the combo count before the hit. */
	private static int tier(int combo) {
		return combo < 6 ? 5 : combo < 11 ? 10 : combo < 16 ? 15 : combo < 21 ? 20 : 25;
	}

	/** Plays a whole round hitting every mouse and gne and no cat; returns its score. */
	private static int playAll(AppDriver app) {
		int i;
		while ((i = nextTarget(app)) != 0) {
			if (target(app, i) == R.drawable.animation_cat) {
				idle(560);
			} else {
				app.tap("iv_mouse_hole_" + i);
			}
		}
		return Integer.parseInt(app.text("tv_mouse_drinker"));
	}

	/** A hole with no live target (not even an unseen one). */
	private static int emptyHole(AppDriver app) {
		int i = 1;
		while (app.find("iv_mouse_hole_" + i).isFocusable()) {
			i++;
		}
		return i;
	}

	private static String row(ListView rank, int position, int id) {
		return ((TextView) rank.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void catchMouseScoresByTheTableRanksRoundsAndKeepsTheBest() throws Exception {
		AppDriver app = main();
		openTile(app, "iv_mouse");
		assertEquals(CatchMouseActivity.class, app.top().getClass());
		assertEquals("0", app.text("tv_mouse_best"));
		// Frames only as the clock goes: else a tap runs the 0.8-s fading popup at once, and targets
		// come and go unseen meanwhile.
		ShadowChoreographer.setPaused(true);
		start(app);
		assertEquals("39" + app.top().getString(R.string.second), app.text("tv_mouse_timer"));

		// Round 1: hit every mouse and gne (an untouched cat keeps the combo) up to the top tier
		// (phase 0), let one target escape (1), hit a mouse (2), tap an empty hole (3), then tap the
		// first cat that shows (4).
		int expected = 0;
		int combo = 0;
		int hits = 0;
		int phase = 0;
		boolean catTapped = false;
		int i;
		while ((i = nextTarget(app)) != 0) {
			int kind = target(app, i);
			boolean cat = kind == R.drawable.animation_cat;
			if (phase == 1 && !cat) {
				idle(560);
				combo = 0;
				phase = 2;
				continue;
			}
			if (phase == 3) {
				app.tap("iv_mouse_hole_" + emptyHole(app));
				expected -= 2;
				combo = 0;
				phase = 4;
				assertEquals(expected, score(app));
				added(app, "-2", RED);
				continue;
			}
			if (cat && (phase != 4 || catTapped)) {
				idle(560);
				continue;
			}
			app.tap("iv_mouse_hole_" + i);
			if (cat) {
				expected -= 20;
				combo = 0;
				catTapped = true;
				added(app, "-20", RED);
			} else {
				int points = kind == R.drawable.animation_gne ? 100 : tier(combo);
				expected += points;
				combo++;
				hits++;
				added(app, "+" + points, YELLOW);
				assertEquals(app.top().getResources().getIdentifier(combo < 20 ? "combo_" + combo : "combo_max",
						"drawable", app.top().getPackageName()), comboImage(app, i));
				assertEquals(0, target(app, i));
				if (phase == 0 && hits == 22 || phase == 2 && kind == R.drawable.animation_mouse) {
					phase++;
				}
			}
			assertEquals(expected, score(app));
		}
		assertEquals(4, phase);
		ShadowChoreographer.setPaused(false);
		int first = expected;

		// Round over: ranking, drinker, the new best saved, shown and announced; no event dialog.
		idle(100);
		assertEquals("", app.text("tv_mouse_mainscore"));
		assertEquals(String.valueOf(first), app.text("tv_mouse_drinker"));
		assertEquals(String.valueOf(first), app.text("tv_mouse_best"));
		assertEquals(first, prefs(app).getInt("mouse", 0));
		assertTrue(shows(app, "mouse"));
		assertFalse(shows(app, "mouseevent"));
		assertEquals("NEW BEST SCORE!\n" + first, app.text("tv_mouse_best_score"));
		app.tap("btn_exit");
		assertFalse(shows(app, "mouse"));
		assertEquals(View.VISIBLE, app.top().findViewById(R.id.iv_mouse_gameover).getVisibility());
		idle(3000);
		assertEquals(View.INVISIBLE, app.top().findViewById(R.id.iv_mouse_gameover).getVisibility());

		// Later rounds (a restart): an empty hole, and a cat if none was tapped yet; the lower
		// score ranks below, becomes the drinker and leaves the best alone.
		int lowest = first;
		for (int round = 0; round < 4 && (round == 0 || !catTapped); round++) {
			start(app);
			expected = 0;
			nextTarget(app);
			app.tap("iv_mouse_hole_" + emptyHole(app));
			expected -= 2;
			assertEquals(expected, score(app));
			while ((i = nextTarget(app)) != 0) {
				if (!catTapped && target(app, i) == R.drawable.animation_cat) {
					app.tap("iv_mouse_hole_" + i);
					catTapped = true;
					expected -= 20;
					assertEquals(expected, score(app));
				} else {
					idle(560);
				}
			}
			idle(100);
			lowest = Math.min(lowest, expected);
			assertEquals(String.valueOf(lowest), app.text("tv_mouse_drinker"));
			assertFalse(shows(app, "mouse"));
		}
		assertTrue(catTapped);
		ListView rank = (ListView) app.find("listview_rank");
		assertTrue(rank.getChildCount() >= 2);
		assertEquals("1", row(rank, 0, R.id.tv_item_rank));
		assertEquals(String.valueOf(first), row(rank, 0, R.id.tv_item_score));
		assertEquals("2", row(rank, 1, R.id.tv_item_rank));
		assertEquals(String.valueOf(lowest), row(rank, rank.getChildCount() - 1, R.id.tv_item_score));
		assertEquals(String.valueOf(first), app.text("tv_mouse_best"));
		assertEquals(first, prefs(app).getInt("mouse", 0));

		// Reset clears the ranking and the drinker; the guide opens.
		app.tap("btn_mouse_re");
		idle(100);
		assertEquals(0, rank.getChildCount());
		assertEquals("", ((TextView) app.top().findViewById(R.id.tv_mouse_drinker)).getText().toString());
		app.tap("btn_mouse_guide");
		assertTrue(shows(app, "dialog"));
	}

	@Test
	public void catchMouseTakesATappedCatAndALastRoundsTargetForEmptyHoles() throws Exception {
		AppDriver app = main();
		openTile(app, "iv_mouse");
		ShadowChoreographer.setPaused(true);
		boolean cat = false;
		boolean ended = false;
		int last = 0;
		for (int round = 0; round < 5 && !(cat && ended); round++) {
			start(app);
			if (last != 0) {
				// The hole still live when the last round ended is empty now.
				while (live(app) == last) {
					idle(10);
				}
				app.tap("iv_mouse_hole_" + last);
				assertEquals(-2, score(app));
				added(app, "-2", RED);
				ended = true;
			}
			int i;
			while ((i = nextTarget(app)) != 0) {
				last = i;
				if (!cat && target(app, i) == R.drawable.animation_cat) {
					// A second tap on a tapped cat before it moves hits an empty hole.
					int before = score(app);
					app.tap("iv_mouse_hole_" + i);
					app.tap("iv_mouse_hole_" + i);
					assertEquals(before - 22, score(app));
					added(app, "-2", RED);
					cat = true;
					last = 0;
				}
				idle(560);
			}
		}
		assertTrue(cat && ended);
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void mouseEventEntryClosesOrEntersOnce() throws Exception {
		GameServer.setMouseEvent(true);
		try {
			AppDriver app = main();
			openTile(app, "iv_mouse");
			app.waitMs(1000);
			start(app);
			int best = playAll(app);
			assertTrue("best " + best, best > 887);

			// Above 887 and not entered: the entry page for the best opens over the new-best dialog.
			assertTrue(shows(app, "mouse"));
			assertTrue(shows(app, "mouseevent"));
			assertEquals(GameServer.startShared() + "/api/mouse?score=" + best,
					shadowOf((WebView) app.find("popup_webview")).getLastLoadedUrl());
			int toasts = ShadowToast.shownToastCount();
			app.link("popup_webview", "app://close");
			assertFalse(shows(app, "mouseevent"));
			assertEquals(0, prefs(app).getInt("mouseevent", 0));
			assertEquals(toasts, ShadowToast.shownToastCount());
			app.tap("btn_exit");

			// The next round's end offers it again (the ranking's best is still above 887).
			start(app);
			idle(41000);
			assertFalse(shows(app, "mouse"));
			assertTrue(shows(app, "mouseevent"));
			app.link("popup_webview", "app://success");
			assertFalse(shows(app, "mouseevent"));
			assertEquals(1, prefs(app).getInt("mouseevent", 0));
			assertEquals(app.top().getString(R.string.event_success), ShadowToast.getTextOfLatestToast());

			// Entered: no more offers, and the screen says so when opened again.
			start(app);
			idle(41000);
			assertFalse(shows(app, "mouseevent"));
			app.tap("btn_mouse_home");
			openTile(app, "iv_mouse");
			app.waitMs(1000);
			assertEquals("이벤트 참여완료!", app.text("tv_event"));
		} finally {
			GameServer.setMouseEvent(false);
		}
	}

	// ---- Soonsil ----

	/** A slow swipe over a view that stops before the finger lifts (no fling). */
	private static void swipe(AppDriver app, String id, float dx) {
		View v = app.find(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int step = 0; step <= 12; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(step, 10) / 10, y, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
			idle(step < 10 ? 50 : step == 10 ? 200 : 0);
		}
		idle(100);
	}

	/** Whether the view shows a picture (setImageBitmap(null) leaves an empty BitmapDrawable). */
	private static boolean image(AppDriver app, String id) {
		Drawable d = ((ImageView) app.find(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() != null : d != null;
	}

	/** The column (1..7) where the character stands. */
	private static int column(AppDriver app) {
		for (int c = 1; c <= 7; c++) {
			if (image(app, "iv_soonsil_" + c)) {
				return c;
			}
		}
		return 0;
	}

	/** A hammer still to fall in column c: its siren, or its hammer before the strike wave. */
	private static boolean threat(AppDriver app, int c) {
		return image(app, "iv_siren_" + c) || image(app, "iv_hammer_" + c) && !image(app, "iv_hamwav_" + c);
	}

	private static void moveTo(AppDriver app, int c) {
		for (int k = 0; k < 7 && column(app) != c; k++) {
			app.tap(column(app) < c ? "btn_arrow_right" : "btn_arrow_left");
		}
	}

	/** Whether the character can go from column c to column to without passing a hammer about to fall. */
	private static boolean clear(AppDriver app, int c, int to) {
		int dir = to > c ? 1 : -1;
		for (int k = c + dir; to != c && k != to; k += dir) {
			if (image(app, "iv_hammer_" + k) && !image(app, "iv_hamwav_" + k)) {
				return false;
			}
		}
		return true;
	}

	/** Steps to the nearest column with no hammer to come. */
	private static void dodge(AppDriver app) {
		int c = column(app);
		for (int d = 1; d < 7; d++) {
			for (int to = c - d; to <= c + d; to += 2 * d) {
				if (to >= 1 && to <= 7 && !threat(app, to) && clear(app, c, to)) {
					moveTo(app, to);
					return;
				}
			}
		}
	}

	/**
	 * Dodges every hammer until the level label shows level. Each dodge adds the points of the level
	 * (8, doubled at each level-up); returns the score.
	 */
	private static int dodgeUntil(AppDriver app, String level, int points) {
		int score = Integer.parseInt(app.text("tv_score"));
		String shown = app.text("tv_level");
		for (int t = 0; !shown.equals(level); t++) {
			assertTrue("no " + level + " at " + score, t < 10000);
			if (threat(app, column(app))) {
				dodge(app);
			}
			idle(10);
			int now = Integer.parseInt(app.text("tv_score"));
			if (!app.text("tv_level").equals(shown)) {
				shown = app.text("tv_level");
				points *= 2;
			}
			if (now != score) {
				assertEquals(points, now - score);
				score = now;
			}
		}
		return score;
	}

	/** Steps into the next column that gets a siren and stays there until its hammer falls. */
	private static int getHit(AppDriver app) {
		int c = 0;
		for (int t = 0; c == 0; t++) {
			assertTrue("no siren", t < 300);
			idle(10);
			for (int k = 1; k <= 7 && c == 0; k++) {
				if (image(app, "iv_siren_" + k) && clear(app, column(app), k)) {
					c = k;
				}
			}
		}
		moveTo(app, c);
		for (int t = 0; t < 200 && !image(app, "iv_hamwav_" + c); t++) {
			idle(10);
		}
		int score = Integer.parseInt(app.text("tv_score"));
		app.tap(c > 1 ? "btn_arrow_left" : "btn_arrow_right");
		idle(1000);
		assertEquals(c, column(app));
		assertEquals(score, Integer.parseInt(app.text("tv_score")));
		return score;
	}

	private static void verdict(AppDriver app, int score, int level) {
		idle(3000);
		idle(3000);
		String[] judgment = app.top().getResources().getStringArray(R.array.judgment);
		assertEquals(app.top().getString(R.string.score) + " : " + score, app.text("tv_result_score"));
		assertEquals(app.top().getString(R.string.to_soonsil), app.text("tv_result_content_1"));
		assertEquals(judgment[level], app.text("tv_result_content_2"));
		assertEquals(level > 3 ? View.VISIBLE : View.GONE, app.top().findViewById(R.id.tv_result_content_3).getVisibility());
	}

	@Test
	public void soonsilDodgesLevelsUpJudgesAndKeepsItsOwnBest() throws Exception {
		AppDriver app = main();
		swipe(app, "scroll_main_btn", -1100);
		openTile(app, "iv_soonsil");
		assertEquals(SoonsilActivity.class, app.top().getClass());

		// First tap selects (the card blinks), the second confirms; the check plays, then the game.
		app.tap("iv_soonsil_select_gne");
		idle(700);
		assertTrue(app.find("btn_select_character").isShown());
		app.tap("iv_soonsil_select_gne");
		idle(700);
		assertEquals("Best:0", app.text("tv_bestscore"));
		assertEquals("LV1", app.text("tv_level"));
		assertEquals("0", app.text("tv_score"));

		// During the countdown: start in the middle, clamp at both edges.
		assertTrue(image(app, "iv_soonsil_countdown"));
		assertEquals(4, column(app));
		for (int k = 0; k < 4; k++) {
			app.tap("btn_arrow_left");
		}
		assertEquals(1, column(app));
		for (int k = 0; k < 7; k++) {
			app.tap("btn_arrow_right");
		}
		assertEquals(7, column(app));
		idle(3000);
		assertFalse(image(app, "iv_soonsil_countdown"));

		// 8 points a dodge; the dodge that finds more than 80 raises the level and doubles them.
		int score = dodgeUntil(app, "LV2", 8);
		assertEquals(104, score);
		score = getHit(app);
		assertEquals(score, prefs(app).getInt("soonsil_best", 0));
		verdict(app, score, 1);

		// Restart returns to the selection; the confirm button starts a game showing the new best.
		app.tap("btn_restart");
		idle(500);
		app.tap("btn_select_character");
		idle(700);
		assertEquals("Best:" + score, app.text("tv_bestscore"));
		assertEquals("LV1", app.text("tv_level"));
		idle(3500);
		assertEquals(1752, dodgeUntil(app, "LV5", 8));
		int second = getHit(app);
		assertEquals(second, prefs(app).getInt("soonsil_best", 0));
		verdict(app, second, 4);
		app.tap("btn_finish_back");
		idle(500);
		app.tap("iv_soonsil_select_siri");
		app.tap("iv_soonsil_select_siri");
		idle(700);
		assertEquals("Best:" + second, app.text("tv_bestscore"));
		app.tap("btn_game_back");
		idle(500);
		app.tap("btn_select_back");
		assertEquals(MainActivity.class, app.top().getClass());

		// The Soonsil best left the mouse game's best alone.
		assertEquals(0, prefs(app).getInt("mouse", 0));
		swipe(app, "scroll_main_btn", 1100);
		openTile(app, "iv_mouse");
		assertEquals("0", app.text("tv_mouse_best"));
	}

	@Test
	public void soonsilGoesOnAfterTheHomeKey() throws Exception {
		AppDriver app = main();
		swipe(app, "scroll_main_btn", -1100);
		openTile(app, "iv_soonsil");
		// Home while the check plays: back on the screen, the check ends and the game opens.
		app.tap("iv_soonsil_select_gne");
		idle(700);
		app.tap("iv_soonsil_select_gne");
		app.home(() -> idle(1000));
		idle(700);
		assertEquals("LV1", app.text("tv_level"));
		idle(3500);
		// Home mid-game: the game goes on at its level after a new countdown.
		assertEquals(104, dodgeUntil(app, "LV2", 8));
		app.home(() -> idle(5000));
		assertEquals(280, dodgeUntil(app, "LV3", 16));
		// Home right after the hit: the verdict still comes.
		int score = getHit(app);
		app.home(() -> idle(5000));
		verdict(app, score, 2);
	}
}
