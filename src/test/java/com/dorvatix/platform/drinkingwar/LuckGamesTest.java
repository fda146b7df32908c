package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The luck games of the bokbulbok picker (cups, sharks, roulette, paroma doors) and finger wrestling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LuckGamesTest.Pool.class)
public class LuckGamesTest {

	/**
	 * Sound pools as on a phone: a sample plays only once its load has completed (loaded()), and a
	 * looping stream, whose id is not its sample's, plays until stopped.
	 */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/** The pool that loaded last. */
		static Pool last;
		@RealObject
		private SoundPool pool;
		private SoundPool.OnLoadCompleteListener listener;
		private final Set<Integer> loaded = new HashSet<>();
		private int sample;
		private int streams = 100;
		final Set<Integer> loops = Collections.synchronizedSet(new HashSet<>());

		@Override
		@Implementation
		protected int load(Context context, int resId, int priority) {
			last = this;
			return sample = super.load(context, resId, priority);
		}

		@Override
		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
			listener = l;
		}

		@Override
		@Implementation(minSdk = 34)
		protected int _play(int id, float left, float right, int priority, int loop, float rate, int player) {
			if (!loaded.contains(id)) {
				return 0;
			}
			super._play(id, left, right, priority, loop, rate, player);
			if (loop == -1) {
				loops.add(streams + 1);
			}
			return ++streams;
		}

		@Implementation
		protected void stop(int stream) {
			loops.remove(stream);
		}

		/** The last sample's load completes. */
		void loaded() {
			loaded.add(sample);
			if (listener != null) {
				listener.onLoadComplete(pool, sample, 0);
			}
		}
	}

	private AppDriver app;

	/** The main screen after the first start's download. */
	private void main() throws Exception {
		app = new AppDriver(null, null).launchToMain();
	}

	/** The bokbulbok tile's picker. */
	private void picker() throws Exception {
		main();
		app.tap("iv_bokbulbok");
		app.tap("iv_bokbulbok");
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String players(int n) {
		return n + " " + str(R.string.person);
	}

	private void taps(String id, int times) {
		for (int i = 0; i < times; i++) {
			app.tap(id);
		}
	}

	/** Taps id and expects the toast msg. */
	private void toast(String id, int msg) {
		int shown = ShadowToast.shownToastCount();
		app.tap(id);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(str(msg), ShadowToast.getTextOfLatestToast());
	}

	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** The images of a row of ScalableLayout cells (cups, sharks, icons). */
	private List<ImageView> cells(String row) {
		ViewGroup g = (ViewGroup) app.find(row);
		List<ImageView> list = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			list.add((ImageView) ((ViewGroup) g.getChildAt(i)).getChildAt(0));
		}
		return list;
	}

	private List<Integer> dealt(List<ImageView> cells, int anim) {
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < cells.size(); i++) {
			if (res(cells.get(i).getDrawable()) == anim) {
				found.add(i);
			}
		}
		return found;
	}

	/** Taps the centre of a cell of the row. */
	private void tapCell(String row, ImageView cell) {
		View c = (View) cell.getParent();
		app.tap(row, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f);
	}

	/** Whether the image shows a picture (setImageBitmap(null) leaves an empty BitmapDrawable). */
	private static boolean shows(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	/** The picture that an untapped cup shows: the bytes of its animation's current frame. */
	private static byte[] picture(ImageView v) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources()
				.openRawResource(res(v.getDrawable().getCurrent()))) {
			return in.readAllBytes();
		}
	}

	private static AnimationDrawable anim(ImageView v) {
		return (AnimationDrawable) v.getDrawable();
	}

	/** Deals again until random mode has given every cell of the row the picture anim (one deal in two with 2). */
	private void dealUntilAll(String row, int anim, String deal) {
		for (int i = 0; i < 60 && dealt(cells(row), anim).size() < cells(row).size(); i++) {
			app.tap(deal);
		}
	}

	@Test
	public void beerCupsDealtWithinTheirBoundsShowBombOrSafe() throws Exception {
		picker();
		app.tap("btn_bok_popup_beer");
		assertEquals(BokbulbokActivity.class, app.top().getClass());
		// dealt at once with 4 players and 1 bomb
		assertEquals(players(4), app.text("tv_bokbulbok_arrow_text"));
		assertEquals(players(1), app.text("tv_bokbulbok_boomarrow_text"));
		assertEquals(4, cells("scrollview_bokbulbok").size());
		assertEquals(1, dealt(cells("scrollview_bokbulbok"), R.drawable.beer_boom).size());
		// until a cup is tapped, the bomb cup looks like the others
		List<ImageView> dealt = cells("scrollview_bokbulbok");
		byte[] first = picture(dealt.get(0));
		for (ImageView cup : dealt) {
			assertArrayEquals(first, picture(cup));
		}

		toast("btn_bokbulbok_boomarrow_left", R.string.bokbulbok_boom_min);
		taps("btn_bokbulbok_boomarrow_right", 2);
		assertEquals(players(3), app.text("tv_bokbulbok_boomarrow_text"));
		toast("btn_bokbulbok_boomarrow_right", R.string.bokbulbok_player_equal);
		app.tap("btn_bokbulbok_setting_ok");
		app.waitMs(400);
		List<ImageView> cups = cells("scrollview_bokbulbok");
		List<Integer> bombs = dealt(cups, R.drawable.beer_boom);
		assertEquals(3, bombs.size());
		assertEquals(1, dealt(cups, R.drawable.beer_animation).size());
		ImageView bomb = cups.get(bombs.get(0));
		ImageView safe = cups.get(dealt(cups, R.drawable.beer_animation).get(0));
		tapCell("scrollview_bokbulbok", bomb);
		tapCell("scrollview_bokbulbok", safe);
		// the tapped cup's sound plays once its sample has loaded
		Pool.last.loaded();
		assertTrue(Pool.last.wasResourcePlayed(R.raw.drink));
		// each tapped cup plays its own animation (boom, or drink), the others wait
		assertTrue(anim(bomb).isRunning());
		assertTrue(anim(safe).isRunning());
		assertFalse(anim(cups.get(bombs.get(1))).isRunning());

		app.tap("btn_bokbulbok_setting");
		app.waitMs(400);
		app.tap("btn_bokbulbok_arrow_left");
		// bombs follow the players down, one cup stays safe
		assertEquals(players(3), app.text("tv_bokbulbok_arrow_text"));
		assertEquals(players(2), app.text("tv_bokbulbok_boomarrow_text"));
		app.tap("btn_bokbulbok_arrow_left");
		assertEquals(players(1), app.text("tv_bokbulbok_boomarrow_text"));
		toast("btn_bokbulbok_arrow_left", R.string.bokbulbok_min);
		taps("btn_bokbulbok_arrow_right", 23);
		assertEquals(players(25), app.text("tv_bokbulbok_arrow_text"));
		toast("btn_bokbulbok_arrow_right", R.string.beer_max);

		// random mode: the bomb arrows are off and each deal draws 1..players bombs
		app.tap("cb_beer_random");
		assertEquals("Random", app.text("tv_bokbulbok_boomarrow_text"));
		assertFalse(app.find("btn_bokbulbok_boomarrow_left").isEnabled());
		assertFalse(app.find("btn_bokbulbok_boomarrow_right").isEnabled());
		app.tap("btn_bokbulbok_setting_ok");
		app.waitMs(400);
		cups = cells("scrollview_bokbulbok");
		assertEquals(25, cups.size());
		int drawn = dealt(cups, R.drawable.beer_boom).size();
		assertTrue(drawn >= 1 && drawn <= 25);
		assertEquals(25 - drawn, dealt(cups, R.drawable.beer_animation).size());
		app.tap("btn_bokbulbok_setting");
		app.waitMs(400);
		app.tap("cb_beer_random");
		assertEquals(players(drawn), app.text("tv_bokbulbok_boomarrow_text"));
		assertTrue(app.find("btn_bokbulbok_boomarrow_right").isEnabled());

		// a random deal may make every cup a bomb; the bombs then cannot rise past the players
		taps("btn_bokbulbok_arrow_left", 23);
		app.tap("cb_beer_random");
		app.tap("btn_bokbulbok_setting_ok");
		app.waitMs(400);
		dealUntilAll("scrollview_bokbulbok", R.drawable.beer_boom, "btn_bok_re");
		app.tap("btn_bokbulbok_setting");
		app.waitMs(400);
		app.tap("cb_beer_random");
		assertEquals(players(2), app.text("tv_bokbulbok_boomarrow_text"));
		toast("btn_bokbulbok_boomarrow_right", R.string.bokbulbok_player_equal);
		app.tap("btn_bokbulbok_setting_ok");
		app.waitMs(400);
		assertEquals(2, cells("scrollview_bokbulbok").size());
	}

	@Test
	public void sharksDealtWithinTheirBoundsShowPassOrFail() throws Exception {
		picker();
		// the sharks swim for ever in view animations: frames must wait for the clock, as on a phone
		ShadowChoreographer.setPaused(true);
		app.tap("btn_bok_popup_shark");
		app.waitMs(50);
		assertEquals(SharkActivity.class, app.top().getClass());
		// no round until OK
		assertEquals(0, ((ViewGroup) app.top().findViewById(R.id.linear_shark)).getChildCount());
		assertEquals(players(4), app.text("tv_shark_arrow_text"));
		taps("btn_shark_arrow_right", 4);
		assertEquals(players(8), app.text("tv_shark_arrow_text"));
		toast("btn_shark_arrow_right", R.string.shark_max);
		toast("btn_shark_boomarrow_left", R.string.bokbulbok_boom_min);
		taps("btn_shark_boomarrow_right", 6);
		assertEquals(players(7), app.text("tv_shark_boomarrow_text"));
		toast("btn_shark_boomarrow_right", R.string.bokbulbok_player_equal);
		taps("btn_shark_arrow_left", 3);
		assertEquals(players(5), app.text("tv_shark_arrow_text"));
		assertEquals(players(4), app.text("tv_shark_boomarrow_text"));
		taps("btn_shark_boomarrow_left", 2);
		taps("btn_shark_arrow_left", 3);
		assertEquals(players(1), app.text("tv_shark_boomarrow_text"));
		toast("btn_shark_arrow_left", R.string.bokbulbok_min);
		taps("btn_shark_arrow_right", 2);
		app.tap("btn_shark_boomarrow_right");

		app.tap("btn_shark_setting_ok");
		app.waitMs(500);
		List<ImageView> sharks = cells("linear_shark");
		assertEquals(4, sharks.size());
		assertEquals(4, cells("linear_shark_flag").size());
		assertEquals(R.drawable.animation_koreaflag, res(cells("linear_shark_flag").get(0).getDrawable()));
		List<Integer> fails = dealt(sharks, R.drawable.animation_shark_fail);
		assertEquals(2, fails.size());
		assertEquals(2, dealt(sharks, R.drawable.animation_shark_pass1).size()
				+ dealt(sharks, R.drawable.animation_shark_pass2).size());
		ImageView fail = sharks.get(fails.get(0));
		ImageView pass = sharks.get(fails.contains(0) ? (fails.contains(1) ? 2 : 1) : 0);
		tapCell("linear_shark", fail);
		tapCell("linear_shark", pass);
		assertTrue(anim(fail).isRunning());
		assertTrue(anim(pass).isRunning());
		assertFalse(anim(sharks.get(fails.get(1))).isRunning());

		app.tap("btn_shark_restart");
		app.waitMs(50);
		assertEquals(2, dealt(cells("linear_shark"), R.drawable.animation_shark_fail).size());

		// random mode may fail every shark; the failures then cannot rise past the players
		app.tap("btn_shark_setting");
		app.waitMs(500);
		taps("btn_shark_arrow_left", 2);
		app.tap("cb_shark_random");
		app.tap("btn_shark_setting_ok");
		app.waitMs(500);
		dealUntilAll("linear_shark", R.drawable.animation_shark_fail, "btn_shark_restart");
		app.tap("btn_shark_setting");
		app.waitMs(500);
		app.tap("cb_shark_random");
		assertEquals(players(2), app.text("tv_shark_boomarrow_text"));
		toast("btn_shark_boomarrow_right", R.string.bokbulbok_player_equal);
		app.tap("btn_shark_setting_ok");
		app.waitMs(500);
		assertEquals(2, cells("linear_shark").size());
	}

	@Test
	public void rouletteBoundsThenChambersFireInOrderUntilTheBulletsRunOut() throws Exception {
		picker();
		app.tap("btn_bok_popup_roulette");
		assertEquals(RussianRouletteActivity.class, app.top().getClass());
		assertEquals("6", app.text("tv_roulette_participants"));
		assertEquals("1", app.text("tv_roulette_bullets"));
		assertFalse(app.find("btn_roulette_ready").isEnabled());
		assertFalse(app.find("btn_roulette_shot").isEnabled());
		toast("btn_roulette_bullets_arrow_left", R.string.bullets_min);
		taps("btn_roulette_bullets_arrow_right", 4);
		toast("btn_roulette_bullets_arrow_right", R.string.bullets_limit);
		app.tap("btn_roulette_parti_arrow_left");
		assertEquals("5", app.text("tv_roulette_participants"));
		assertEquals("4", app.text("tv_roulette_bullets"));
		taps("btn_roulette_parti_arrow_left", 3);
		assertEquals("1", app.text("tv_roulette_bullets"));
		toast("btn_roulette_parti_arrow_left", R.string.bokbulbok_min);
		taps("btn_roulette_parti_arrow_right", 23);
		assertEquals("25", app.text("tv_roulette_participants"));
		toast("btn_roulette_parti_arrow_right", R.string.beer_max);
		taps("btn_roulette_parti_arrow_left", 21);
		app.tap("btn_roulette_bullets_arrow_right");

		app.tap("btn_roulette_start");
		List<ImageView> players = cells("scrollview_roulette_player");
		List<ImageView> bullets = cells("scrollview_roulette_bullets");
		assertEquals(4, players.size());
		assertEquals(2, bullets.size());
		assertFalse(app.find("btn_roulette_parti_arrow_left").isEnabled());
		List<Boolean> chambers = ReflectionHelpers.getField(app.top(), "mArray_Bullets");
		int left = 2;
		// from the last participant down, each shot fires the next chamber
		for (int i = 3; i >= 0; i--) {
			assertFalse(app.find("btn_roulette_shot").isEnabled());
			app.tap("btn_roulette_ready");
			assertTrue(app.find("btn_roulette_shot").isEnabled());
			app.tap("btn_roulette_shot");
			assertEquals(R.drawable.roulette_participant_off, res(players.get(i).getDrawable()));
			if (i > 0) {
				assertEquals(R.drawable.roulette_participant_on, res(players.get(i - 1).getDrawable()));
			}
			if (chambers.get(i)) {
				left--;
			}
			for (int b = 0; b < 2; b++) {
				assertEquals(b < left ? R.drawable.roulette_bullet_on : R.drawable.roulette_bullet_off,
						res(bullets.get(b).getDrawable()));
			}
			// the arrows come back once the bullets are spent
			assertEquals(left == 0, app.find("btn_roulette_parti_arrow_left").isEnabled());
			app.waitMs(150);
		}
		assertFalse(app.find("btn_roulette_ready").isEnabled());
		assertFalse(app.find("btn_roulette_shot").isEnabled());
	}

	@Test
	public void paromaDoorsOpenUntilTheParomaEndsTheRound() throws Exception {
		picker();
		app.tap("btn_bok_popup_paroma");
		assertEquals(ParomaGameActivity.class, app.top().getClass());
		app.waitMs(1600);
		View paroma = ReflectionHelpers.getField(app.top(), "paromaImageView");
		String paromaId = app.top().getResources().getResourceEntryName(paroma.getId());
		String wrong = paromaId.equals("door_1") ? "door_2" : "door_1";
		String other = paromaId.equals("door_11") ? "door_10" : "door_11";
		assertEquals(R.drawable.animation_open_door_paroma, res(paroma.getBackground()));
		assertEquals(R.drawable.animation_open_door_normal, res(app.find(wrong).getBackground()));

		app.tap(wrong);
		app.waitMs(500);
		AnimationDrawable opened = (AnimationDrawable) app.find(wrong).getBackground();
		assertEquals(R.drawable.animation_open_door_normal_f3, res(opened.getCurrent()));
		assertFalse(app.find(wrong).hasOnClickListeners());
		assertTrue(app.find(other).hasOnClickListeners());

		app.tap(paromaId);
		app.waitMs(500);
		assertEquals(R.drawable.animation_open_door_paroma_f3, res(paroma.getBackground().getCurrent()));
		// every door is locked, then all show the paroma, then a new round starts
		assertFalse(app.find(other).hasOnClickListeners());
		app.waitMs(1000);
		for (int i = 1; i <= 11; i++) {
			assertEquals(R.drawable.animation_open_door_paroma_when_finish, res(app.find("door_" + i).getBackground()));
		}
		app.waitMs(1600);
		assertTrue(app.find(wrong).hasOnClickListeners());
		View next = ReflectionHelpers.getField(app.top(), "paromaImageView");
		int paromas = 0;
		for (int i = 1; i <= 11; i++) {
			int bg = res(app.find("door_" + i).getBackground());
			paromas += bg == R.drawable.animation_open_door_paroma ? 1 : 0;
			assertEquals(app.find("door_" + i) == next ? R.drawable.animation_open_door_paroma
					: R.drawable.animation_open_door_normal, bg);
		}
		assertEquals(1, paromas);

		app.tap(wrong);
		app.tap("btn_restart");
		assertTrue(app.find(wrong).hasOnClickListeners());
		assertEquals(R.drawable.animation_open_door_paroma,
				res(((View) ReflectionHelpers.getField(app.top(), "paromaImageView")).getBackground()));
	}

	@Test
	public void fingerGrabIsBrokenByTapsOrWinsWhenTheCountdownEnds() throws Exception {
		main();
		// the tile is off screen: swipe the strip
		app.drag("scroll_main_btn", -500, 0);
		// a touch on the label stops the strip's fling
		app.tap("tv_finger");
		app.tap("iv_finger");
		app.tap("iv_finger");
		assertEquals(FingerActivity.class, app.top().getClass());
		ImageView splash = (ImageView) app.find("iv_finger_kersplash");
		app.press("btn_finger_left");
		// a press alone splashes
		assertTrue(shows(splash));
		app.release("btn_finger_left");
		app.waitMs(300);
		assertFalse(shows(splash));

		// right presses while left is down: after the hold, left must tap 15 times to break free
		app.press("btn_finger_left");
		app.press("btn_finger_right");
		app.waitMs(600);
		assertEquals("15", app.text("tv_finger_left_count"));
		assertEquals(View.VISIBLE, app.find("iv_finger_left_click").getVisibility());
		// the grab's sound loops from its load until the grab ends
		Pool under = Pool.last;
		under.loaded();
		assertEquals(1, under.loops.size());
		app.release("btn_finger_left");
		for (int i = 14; i >= 1; i--) {
			app.press("btn_finger_left");
			app.release("btn_finger_left");
			assertEquals(String.valueOf(i), app.text("tv_finger_left_count"));
		}
		app.press("btn_finger_left");
		// the last tap's press breaks the grab and stops its sound
		assertTrue(under.loops.isEmpty());
		app.release("btn_finger_left");
		app.waitMs(20);
		assertEquals("", app.text("tv_finger_left_count"));
		app.release("btn_finger_right");

		// grabbed again on that side: 5 taps more; no taps before the countdown ends: right wins
		app.press("btn_finger_left");
		app.press("btn_finger_right");
		app.waitMs(600);
		assertEquals("20", app.text("tv_finger_left_count"));
		under.loaded();
		assertEquals(1, under.loops.size());
		app.release("btn_finger_left");
		app.waitMs(5200);
		assertTrue(under.loops.isEmpty());
		assertEquals(R.drawable.finger_btn_win, res(app.find("tv_finger_right_count").getBackground()));
		assertEquals(R.drawable.finger_btn_lose, res(app.find("tv_finger_left_count").getBackground()));
		assertEquals(View.VISIBLE, app.find("iv_finger_winner_anim").getVisibility());
		app.waitMs(1600);
		assertEquals(View.VISIBLE, app.find("btn_finger_start").getVisibility());
		assertTrue(shows((ImageView) app.find("iv_finger_winner_anim")));

		// a new game: the grabber lets go before the grab's sound has loaded, so it never starts
		app.release("btn_finger_right");
		app.tap("btn_finger_start");
		app.press("btn_finger_left");
		app.press("btn_finger_right");
		app.waitMs(600);
		assertEquals("15", app.text("tv_finger_left_count"));
		app.release("btn_finger_right");
		Pool.last.loaded();
		assertTrue(Pool.last.loops.isEmpty());
		// Back during a grab ends the grab's loops with the screen
		app.press("btn_finger_right");
		app.waitMs(600);
		Handler grab = ReflectionHelpers.getField(app.top(), "mHandler");
		assertTrue(grab.hasMessages(8));
		app.back();
		app.waitMs(100);
		assertFalse(grab.hasMessages(8) || grab.hasMessages(9));
	}
}
