/*
 * Drives four skill games through AppDriver and checks each one against the screen and against
 * game state read by reflection from the top activity. The games are reached by dragging the main
 * tile strip and tapping a tile. Small helpers find views by resource name, read the resource id a
 * drawable was built from, and send centred touches straight to views. Timing runs through one
 * main-looper shadow: a test pauses the Choreographer so animation frames advance only as the
 * looper is idled, then unpauses it before handing time to AppDriver.waitMs. The beer-pong and
 * dealer helpers search the game's own data, the cup ranges and the remaining deck, to pick inputs
 * that force a wanted outcome.
 */
package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.CardModel;
import com.dorvatix.platform.drinkingwar.Model.PaperCupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Beer pong, sliding plate, up-down and the dealer, reached from the main screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class SkillGamesTest {

	/**
	 * Shared by all helpers; idleFor on it advances the app's clock and runs what falls due, which
	 * steps the paused Choreographer's frames and the games' timed messages.
	 */
	private static final ShadowLooper LOOPER = shadowOf(Looper.getMainLooper());

	/** Opens the main screen, swipes its tile strip by the drags and opens tile with two taps. */
	private static AppDriver open(String tile, int... drags) throws Exception {
		AppDriver app = new AppDriver(null, null).launchToMain();
		// Each drag is horizontal only, and the 1.5 s wait lets the strip settle before the next
		// drag or the taps.
		for (int dx : drags) {
			app.drag("scroll_main_btn", dx, 0);
			app.waitMs(1500);
		}
		app.tap(tile);
		app.tap(tile);
		return app;
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the point is the view's centre in its own
		// coordinates, so the event lands inside the view whatever its size.
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		// recycle hands the event back to MotionEvent's pool once dispatch is done with it.
		e.recycle();
	}

	private static int res(Drawable d) {
		// A null drawable maps to 0, so an empty ImageView is asserted as 0; otherwise the shadow
		// reports the resource id the drawable was inflated from.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static View view(AppDriver app, String id) {
		// The id is resolved by name on each call against the top activity, so the helper always
		// reads whatever screen is on top now.
		return app.top().findViewById(app.top().getResources().getIdentifier(id, "id", app.top().getPackageName()));
	}

	private static String text(AppDriver app, String id) {
		return ((TextView) view(app, id)).getText().toString();
	}

	private static int image(AppDriver app, String id) {
		return res(((ImageView) view(app, id)).getDrawable());
	}

	private static boolean shown(AppDriver app, String id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
		return view(app, id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Throws: holds view_ball_click until the arrow aims at angle or below (the display's frames come
	 * with the app's time), then again until the gauge reads power, letting its ticks through one by one;
	 * then lets landMs pass (0: returns at the throw, the frames still coming with the app's time).
	 */
	private static void shoot(AppDriver app, float angle, int power, long landMs) throws InterruptedException {
		View click = app.find("view_ball_click");
		View arrow = view(app, "image_view_arrow");
		// With the Choreographer paused, the arrow's rotation moves only with the 1 ms idles
		// below, so the press can end at the first frame that reaches the angle.
		ShadowChoreographer.setPaused(true);
		touch(click, MotionEvent.ACTION_DOWN);
		// The rotation is negated to compare it as a positive aim; for example, angle 20 stops as
		// soon as -rotation is 20 or less.
		while (-arrow.getRotation() > angle) {
			LOOPER.idleFor(Duration.ofMillis(1));
		}
		// Releasing fixes the aim, and the second press starts the power gauge.
		touch(click, MotionEvent.ACTION_UP);
		touch(click, MotionEvent.ACTION_DOWN);
		ProgressBar gauge = (ProgressBar) app.find("power_progress_bar");
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// moved forces at least one gauge tick through, so a gauge that already reads power at the
		// first check does not end the loop before the gauge has run.
		boolean moved = false;
		while (!moved || gauge.getProgress() != power) {
			synchronized (queue) {
				// the gauge's thread waits while the queue is held
				for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
					if (m.getCallback() != null && m.getCallback().getClass().getName().contains("PowerThread")) {
						// One 16 ms idle runs that pending tick, and break rechecks the gauge
						// before the next tick is let through, so progress can be caught at
						// exactly power.
						LOOPER.idleFor(Duration.ofMillis(16));
						moved = true;
						break;
					}
				}
			}
			// Frees the queue's lock briefly so the gauge's thread can post its next tick.
			Thread.sleep(1);
		}
		touch(click, MotionEvent.ACTION_UP);
		// With landMs 0 the Choreographer stays paused, and the caller decides when the ball's
		// flight frames run.
		if (landMs > 0) {
			ShadowChoreographer.setPaused(false);
			app.waitMs(landMs);
		}
	}

	/** A shot in cup i's ranges that no unfilled cup before it holds, for an aim up to 1 degree low. */
	private static void shootAt(AppDriver app, PaperCupModel[] cups, int i, long landMs) throws InterruptedException {
		PaperCupModel c = cups[i];
		// Angles step down by 0.5 from just under the cup's max while a-1 stays within its min;
		// for range 3.2..5.9 this tries 5.8, 5.3, 4.8 and 4.3, then stops because 3.8-1 < 3.2.
		for (float a = c.getMaxDegreeFromBall() - 0.1f; a - 1 >= c.getMinDegreeFromBall(); a -= 0.5f) {
			// Powers are multiples of 10 strictly above the cup's min distance, up to its max; a
			// min of 655 starts at 660.
			for (int p = (int) c.getMinDistanceFromBall() / 10 * 10 + 10; p <= c.getMaxDistanceFromBall(); p += 10) {
				boolean clear = true;
				for (int j = 0; j < i; j++) {
					PaperCupModel o = cups[j];
					// An earlier cup blocks the shot only if it is unfilled and its ranges overlap
					// both the aim band a-1..a and the power p, matching the rule that the first
					// unfilled cup in order takes the ball.
					clear &= o.getCupImageView().isSelected() || a - 1 > o.getMaxDegreeFromBall() || a < o.getMinDegreeFromBall()
							|| p > o.getMaxDistanceFromBall() || p < o.getMinDistanceFromBall();
				}
				if (clear) {
					shoot(app, a, p, landMs);
					return;
				}
			}
		}
		// Reached when every tried angle and power also falls in an earlier unfilled cup.
		throw new AssertionError("no shot for cup " + (i + 1));
	}

	/** The cups of a colour (their selector), only the filled ones or all. */
	private static int count(PaperCupModel[] cups, int color, boolean filledOnly) {
		int n = 0;
		for (PaperCupModel c : cups) {
			// A cup counts when its background came from the colour's selector and, with
			// filledOnly, when it is also selected.
			n += (c.getCupImageView().isSelected() || !filledOnly) && res(c.getCupImageView().getBackground()) == color ? 1 : 0;
		}
		return n;
	}

	@Test
	public void beerPongShotsFillTheFirstUnfilledCupTheyFitAndFiveCupsOfAColourWin() throws Exception {
		AppDriver app = open("iv_beerpong", -100, -100, -100, -100);
		app.tap("btn_real_popup_beerpong");
		assertEquals(app.top().getString(R.string.beer_pong_first), app.text("txt_guide"));
		app.tap("btn_close_dialog");
		// The same cup objects are read after every shot, so the counts follow the game's state.
		PaperCupModel[] cups = ReflectionHelpers.getField(app.top(), "paperCupModels");
		int red = R.drawable.selector_red_cup;
		int blue = R.drawable.selector_blue_cup;
		assertEquals(5, count(cups, red, false));
		assertEquals(5, count(cups, blue, false));

		// the arrow stops where a press ends
		View click = app.find("view_ball_click");
		View arrow = view(app, "image_view_arrow");
		ShadowChoreographer.setPaused(true);
		touch(click, MotionEvent.ACTION_DOWN);
		// 300 ms of frames turn the arrow while it is held; after the release, another 300 ms must
		// leave the rotation unchanged and the arrow hidden.
		LOOPER.idleFor(Duration.ofMillis(300));
		touch(click, MotionEvent.ACTION_UP);
		float aim = arrow.getRotation();
		LOOPER.idleFor(Duration.ofMillis(300));
		assertTrue(aim == arrow.getRotation() && !shown(app, "image_view_arrow"));
		// An instant second press and release throws before any gauge tick runs, and the landing
		// 1.3 s later shows a miss.
		touch(click, MotionEvent.ACTION_DOWN);
		touch(click, MotionEvent.ACTION_UP);
		ShadowChoreographer.setPaused(false);
		app.waitMs(1300);
		assertEquals(R.drawable.miss, res(app.find("image_view_goal_or_miss").getBackground()));

		// 20 degrees at power 700 falls in no cup, so it is still a miss with nothing filled.
		shoot(app, 20, 700, 1300);
		assertEquals(R.drawable.miss, res(app.find("image_view_goal_or_miss").getBackground()));
		assertEquals(0, count(cups, red, true) + count(cups, blue, true));
		// angle 3.2..5.9 at power 670 is in cups 4 and 8: the first unfilled one in order takes the ball
		for (int i : new int[] {3, 7, -1}) {
			shoot(app, 5.8f, 670, 1300);
			assertEquals(i < 0 ? R.drawable.miss : R.drawable.goal, res(app.find("image_view_goal_or_miss").getBackground()));
			// Filled totals expected: 1 after cup 4 (index 3), 2 after cup 8, and still 2 once
			// both are filled and the third shot misses.
			assertEquals(i < 0 ? 2 : i == 3 ? 1 : 2, count(cups, red, true) + count(cups, blue, true));
			assertTrue(i < 0 || cups[i].getCupImageView().isSelected());
			// Each team's score text equals its count of filled cups.
			assertEquals(String.valueOf(count(cups, red, true)), app.text("txt_view_score_red_team"));
			assertEquals(String.valueOf(count(cups, blue, true)), app.text("txt_view_score_blue_team"));
		}

		// The winning colour is cup 4's; left counts its cups still unfilled, and the loop fills
		// them in index order.
		int color = res(cups[3].getCupImageView().getBackground());
		for (int i = 0, left = 5 - count(cups, color, true); left > 0; i++) {
			if (res(cups[i].getCupImageView().getBackground()) == color && !cups[i].getCupImageView().isSelected()) {
				// The final shot returns at the throw (landMs 0), so the ball is still flying when
				// the player leaves.
				shootAt(app, cups, i, left == 1 ? 0 : 1300);
				if (left == 1) {
					// the player leaves while the winning ball flies: the result waits for the screen's return
					app.home(() -> app.waitMs(1300));
					ShadowChoreographer.setPaused(false);
				}
				// Each non-final shot must fill cup i; the final one only brings left to 0,
				// because the win empties the cups.
				assertTrue(--left == 0 || cups[i].getCupImageView().isSelected());
			}
		}
		// The win shows the colour's message and picture, hides the scores and empties every cup;
		// closing the dialog resets both scores to 0.
		assertEquals(app.top().getString(color == red ? R.string.beer_pong_red_team_win : R.string.beer_pong_blue_team_win),
				app.text("txt_guide"));
		assertEquals(color == red ? R.drawable.red_win : R.drawable.blue_win, res(view(app, "image_view_goal_or_miss").getBackground()));
		assertFalse(shown(app, "layout_score_text"));
		assertEquals(0, count(cups, red, true) + count(cups, blue, true));
		app.tap("btn_close_dialog");
		assertEquals("0", app.text("txt_view_score_red_team"));
		assertEquals("0", app.text("txt_view_score_blue_team"));
	}

	/** How far the plate's fling animation carries it to the right, in px. */
	private static float slide(AppDriver app, String dish) {
		View plate = view(app, dish);
		Animation a = plate.getAnimation();
		// initialize resolves the animation's relative deltas against the plate and parent sizes,
		// after which mToXDelta holds the x travel in px.
		a.initialize(plate.getWidth(), plate.getHeight(), ((View) plate.getParent()).getWidth(), ((View) plate.getParent()).getHeight());
		return ReflectionHelpers.getField(a, "mToXDelta");
	}

	private static float metres(AppDriver app, String dish) {
		String score = text(app, "txt_score_dish_" + dish);
		// Scores must look like 1.23m; the trailing unit is cut off before parsing.
		assertTrue(score, score.matches("\\d+\\.\\d\\dm"));
		return Float.parseFloat(score.substring(0, score.length() - 1));
	}

	@Test
	public void slidingPlateFlingsScoreTheirDistanceRankAndKeepTheBest() throws Exception {
		AppDriver app = open("iv_beerpong", -100, -100, -100, -100);
		app.tap("btn_real_popup_sliding");
		assertEquals(SlidingPlateActivity.class, app.top().getClass());
		// The finish line's x distance from plate 1 is the px length the asserts treat as 5 m.
		float line = view(app, "finish_line").getX() - view(app, "dish_1").getX();
		assertEquals("0.00m", text(app, "txt_view_best_score"));

		// A leftward drag throws nothing, so plate 4 shows no score.
		app.drag("dish_4", -200, 0);
		app.waitMs(1300);
		assertFalse(shown(app, "txt_score_dish_4"));
		app.drag("dish_1", 200, 0);
		// plates wait while one slides
		app.drag("dish_2", 600, 0);
		app.waitMs(1300);
		assertFalse(shown(app, "txt_score_dish_2"));
		// The repeated drag on plate 2 is the one that throws it.
		app.drag("dish_2", 600, 0);
		app.waitMs(1300);
		// A 1000 px fling carries plate 3 past the finish line.
		app.drag("dish_3", 1000, 0);
		app.waitMs(1300);
		// a thrown plate stays where it stopped
		app.drag("dish_1", 600, 0);
		app.waitMs(1300);
		float one = metres(app, "1");
		float two = metres(app, "2");
		// Plate 1's slower fling scores less than plate 2's, and both stay under the 5 m line.
		assertTrue(0 < one && one < two && two < 5);
		// the distance in px and the score in metres both follow the fling's speed
		assertEquals(line * one / 5, slide(app, "dish_1"), line / 500);
		// The tolerance line/500 px is 0.01 m on the 5 m scale.
		assertEquals(line * two / 5, slide(app, "dish_2"), line / 500);
		// Plate 3 overshot, so it scores 0.00m while its slide exceeds line.
		assertEquals("0.00m", text(app, "txt_score_dish_3"));
		assertTrue(slide(app, "dish_3") > line);
		app.drag("dish_4", 1000, 0);
		app.waitMs(1300);
		assertEquals("0.00m", text(app, "txt_score_dish_4"));
		// Ranks follow distance: plate 2 first, plate 1 second, and the two 0.00m plates share
		// third.
		String[] ranks = {"2.", "1.", "3.", "3."};
		for (int i = 0; i < 4; i++) {
			assertTrue(shown(app, "txt_rank_dish_" + (i + 1)) && shown(app, "txt_score_dish_" + (i + 1)));
			assertEquals(ranks[i], text(app, "txt_rank_dish_" + (i + 1)));
		}
		assertEquals(text(app, "txt_score_dish_2"), text(app, "txt_view_best_score"));
		// The best score is stored in default SharedPreferences and agrees with the shown metres
		// to within rounding at 0.01.
		assertEquals(two, PreferenceManager.getDefaultSharedPreferences(app.top()).getFloat("key_sliding_plate_best_score", 0), 0.005);

		// Restart hides the scores and ranks but keeps the best score.
		app.tap("btn_restart");
		assertFalse(shown(app, "txt_score_dish_1") || shown(app, "txt_rank_dish_2"));
		// a plate only tapped stays: the next fling throws the plate it flings
		app.tap("dish_1");
		app.drag("dish_3", 200, 0);
		app.waitMs(1300);
		assertFalse(shown(app, "txt_score_dish_1"));
		// Plate 3 alone has a score, so it ranks first, and the best stays plate 2's earlier
		// score.
		assertEquals("1.", text(app, "txt_rank_dish_3"));
		assertEquals(text(app, "txt_score_dish_2"), text(app, "txt_view_best_score"));
	}

	@Test
	public void upDownGuessesNarrowTheRangeUntilTheSecretEndsTheRound() throws Exception {
		AppDriver app = open("iv_updown", -100, -100, -100, -100);
		assertEquals("1 ~ 75", app.text("tv_updown_title"));
		int secret;
		// Restarts until the secret read from mLuckyNumber lies in 2..72, so that guesses 2 and 74
		// both miss and the range checks below hold.
		while ((secret = ReflectionHelpers.<Integer>getField(app.top(), "mLuckyNumber")) < 2 || secret > 72) {
			app.tap("btn_updown_restart");
		}
		// Guess 2 shows the up sign; after about 1 s the range becomes 3 ~ 75 and the sign clears.
		app.tap("iv_updown_2");
		assertEquals(R.drawable.updown_up, image(app, "iv_updown_title"));
		app.waitMs(1100);
		assertEquals("3 ~ 75", app.text("tv_updown_title"));
		assertEquals(0, image(app, "iv_updown_title"));
		app.tap("iv_updown_74");
		assertEquals(R.drawable.updown_down, image(app, "iv_updown_title"));
		app.waitMs(1100);
		assertEquals("3 ~ 73", app.text("tv_updown_title"));
		// Tiles outside 3..73 become fried eggs with no number, while tile 3 keeps its egg and
		// number.
		for (int egg : new int[] {1, 2, 74, 75}) {
			assertEquals(R.drawable.updown_friedegg, image(app, "iv_updown_" + egg));
			assertEquals("", text(app, "tv_updown_" + egg));
		}
		assertEquals(R.drawable.updown_egg, image(app, "iv_updown_3"));
		assertEquals("3", text(app, "tv_updown_3"));
		// a fried egg is no guess
		app.tap("iv_updown_1");
		app.waitMs(1100);
		assertEquals("3 ~ 73", app.text("tv_updown_title"));

		// the display's frames come with the app's time, so the 3 s slide-up takes 3 s
		ShadowChoreographer.setPaused(true);
		// Tapping tile secret + 1 ends the round: the title text empties, and the finish image
		// shows its first frame, then its second after the 3 s animation.
		app.tap("iv_updown_" + (secret + 1));
		assertEquals("", text(app, "tv_updown_title"));
		assertEquals(R.drawable.updown_youdrink, image(app, "iv_updown_title"));
		assertEquals(R.drawable.updown_bingo_1, image(app, "iv_updown_finish"));
		app.waitMs(3100);
		assertEquals(R.drawable.updown_bingo_2, image(app, "iv_updown_finish"));
		ShadowChoreographer.setPaused(false);
		// other avoids tile secret + 1 (5 when secret is 2, else 3); after the round a tap leaves
		// it an egg.
		int other = secret == 2 ? 5 : 3;
		app.tap("iv_updown_" + other);
		app.waitMs(1100);
		assertEquals(R.drawable.updown_egg, image(app, "iv_updown_" + other));

		// Restart restores the full range, clears the finish image and makes tile 1 an egg again.
		app.tap("btn_updown_restart");
		assertEquals("1 ~ 75", app.text("tv_updown_title"));
		assertEquals(0, image(app, "iv_updown_finish"));
		assertEquals(R.drawable.updown_egg, image(app, "iv_updown_1"));
		assertEquals("1", text(app, "tv_updown_1"));
	}

	/**
	 * Suit prefixes of the card drawable names; the test uses the same index for a card's shape, a
	 * SUITS entry and a SHAPES button.
	 */
	private static final String[] SUITS = {"spade", "dia", "heart", "clover"};
	private static final String[] SHAPES = {"btn_spade", "btn_diamond", "btn_heart", "btn_clover"};
	/**
	 * Index 0 is high, 1 draw and 2 low, the same encoding the dealer test computes as the answer.
	 */
	private static final String[] HIGH_DRAW_LOW = {"btn_high", "btn_draw", "btn_low"};

	/**
	 * Touches the deck at a millisecond whose draw (the clock's milliseconds modulo the deck's size) want
	 * takes, and so do the draws of the next milliseconds where the deck allows, for the time the touch takes.
	 */
	private static void flip(AppDriver app, Predicate<CardModel> want) {
		List<CardModel> deck = ReflectionHelpers.getField(app.top(), "cardsInDeck");
		View button = view(app, "btn_card_deck");
		int n = deck.size();
		// Tries a run of 3 consecutive wanted draws first, then 2, then 1, while the deck has
		// cards; run = 0 ends the search once a wait succeeds.
		for (int run = Math.min(3, n); run > 0 && !deck.isEmpty(); run--) {
			for (int i = 0; i < n; i++) {
				if (takes(deck, want, i, run)) {
					// Spins until the clock ticks to a new millisecond whose index now % n starts
					// a wanted run, so the touch that follows still draws a wanted card over the
					// next milliseconds.
					for (long last = System.currentTimeMillis(), now; ; last = now) {
						now = System.currentTimeMillis();
						if (now != last && takes(deck, want, (int) (now % n), run)) {
							break;
						}
					}
					run = 0;
					break;
				}
			}
		}
		// With an empty deck or no wanted card, the wait is skipped and the touch comes at
		// whatever time it is.
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		// Half a second of looper time lets the flip settle on its final card.
		LOOPER.idleFor(Duration.ofMillis(500));
	}

	private static boolean takes(List<CardModel> deck, Predicate<CardModel> want, int from, int run) {
		for (int k = 0; k < run; k++) {
			// Wraps past the end of the deck; starting at 50 with run 3 in a 51-card deck checks
			// 50, 0 and 1.
			if (!want.test(deck.get((from + k) % deck.size()))) {
				return false;
			}
		}
		return true;
	}

	/** The card the flip shows in the end: its suit index and number. */
	private static int[] face(AppDriver app) {
		// getCurrent gives the drawable state actually shown; its entry name, such as heart_12,
		// splits into suit prefix and number.
		String[] name = app.top().getResources().getResourceEntryName(res(view(app, "image_view_card_result_for_shape").getBackground().getCurrent())).split("_");
		return new int[] {Arrays.asList(SUITS).indexOf(name[0]), Integer.parseInt(name[1])};
	}

	@Test
	public void dealerGuessesDecideWhoDrinksAndTheEmptyDeckIsReshuffled() throws Exception {
		// A single 8000 px left drag brings the dealer tile into reach.
		AppDriver app = open("iv_fuck", -8000);
		assertEquals(FuckTheDealerActivity.class, app.top().getClass());
		String bottom = text(app, "txt_view_bottom");
		// A flip before start leaves the bottom text unchanged, and a flip after start with no
		// shape chosen brings no next button.
		flip(app, c -> true);
		assertEquals(bottom, text(app, "txt_view_bottom"));
		app.tap("btn_start");
		app.waitMs(1000);
		assertTrue(shown(app, "layout_choose_shape") && shown(app, "image_view_card_man"));
		flip(app, c -> true);
		assertFalse(shown(app, "btn_next"));

		int turn = 0;
		int[] last = null;
		boolean shapeRight = false, hlRight = false, hlWrong = false, reshuffled = false;
		// Runs until a right shape guess, a right and a wrong high/low guess, and a reshuffle of
		// the empty deck have all been seen.
		while (!(shapeRight && hlRight && hlWrong && reshuffled)) {
			List<CardModel> deck = ReflectionHelpers.getField(app.top(), "cardsInDeck");
			boolean empty = deck.isEmpty();
			int[] card;
			// turn counts consecutive wrong shape guesses, and two misses lead to the high/low
			// round.
			if (turn < 2) {
				// a right guess first, then misses into the high/low round until both of its outcomes are seen
				boolean wantRight = !shapeRight || hlRight && hlWrong;
				// A right guess takes the top card's shape; a miss guesses shape index turn, and
				// flip then steers the draw away from it.
				int guess = wantRight && !empty ? deck.get(0).getCardShape() : turn;
				app.tap(SHAPES[guess]);
				assertEquals(R.drawable.background_player_choice, image(app, SHAPES[guess]));
				flip(app, c -> c.getCardShape() == guess == wantRight);
				card = face(app);
				assertEquals(R.drawable.background_dealer_card, image(app, SHAPES[card[0]]));
				boolean right = card[0] == guess;
				assertTrue(text(app, "txt_view_bottom").contains(right ? "딜러가 벌주" : "플레이어는 벌주"));
				shapeRight |= right;
				// A right guess resets turn to 0 and a miss advances it.
				turn = right ? 0 : turn + 1;
			} else {
				int from = last[1];
				boolean wantRight = !hlRight;
				// Compares against the last card's number; the guess is draw once high/low has
				// been won, otherwise high unless that number is 13, then low.
				int guess = hlRight ? 1 : from < 13 ? 0 : 2;
				app.tap(HIGH_DRAW_LOW[guess]);
				// flip draws a card whose answer equals the guess when wantRight is set, and
				// differs from it otherwise.
				flip(app, c -> (c.getCardNumber() > from ? 0 : c.getCardNumber() < from ? 2 : 1) == guess == wantRight);
				card = face(app);
				int answer = card[1] > from ? 0 : card[1] < from ? 2 : 1;
				assertEquals(R.drawable.background_dealer_card, image(app, HIGH_DRAW_LOW[answer]));
				boolean right = answer == guess;
				assertTrue(text(app, "txt_view_bottom").contains(right ? "딜러가 벌주" : "이제 당신이 딜러"));
				hlRight |= right;
				hlWrong |= !right;
				// Either high/low outcome leads back to the shape round.
				turn = 0;
			}
			// A flip from an empty deck reshuffles, shown by a toast and a deck of 51 cards
			// afterwards.
			if (empty) {
				assertEquals("카드를 섞는중입니다.", ShadowToast.getTextOfLatestToast());
				assertEquals(51, ReflectionHelpers.<List<?>>getField(app.top(), "cardsInDeck").size());
				reshuffled = true;
			}
			assertFalse(shown(app, "layout_choose_shape") || shown(app, "layout_choose_high_low"));
			last = card;
			app.tap("btn_next");
			// After two misses the next screen is high/low, showing the last card's drawable;
			// otherwise the shape choice returns.
			if (turn == 2) {
				app.waitMs(1200);
				assertTrue(shown(app, "layout_choose_high_low"));
				assertTrue(shown(app, "image_view_result_card_for_high_low"));
				assertEquals(app.top().getResources().getIdentifier((SUITS[last[0]] + "_" + last[1]), "drawable", app.top().getPackageName()),
						res(view(app, "image_view_result_card_for_high_low").getBackground()));
			} else {
				assertTrue(shown(app, "layout_choose_shape"));
				assertFalse(shown(app, "image_view_result_card_for_high_low"));
			}
		}
	}
}
