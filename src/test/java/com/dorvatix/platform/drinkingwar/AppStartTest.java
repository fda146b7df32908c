/*
 * Boots the app on its splash screen, taps its first button and, after four seconds, checks that
 * the main screen's tile labels equal the main_game_title strings, with the first entry swapped
 * for the first main_game_title_go string.
 */
package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Label ids in the order of the main_game_title array; the comparison is index by index, so
	 * reordering them breaks it.
	 */
	private static final String[] TILES = {"tv_enter", "tv_quiz", "tv_bokbulbok", "tv_mouse", "tv_bomb", "tv_finger",
			"tv_truth", "tv_soonsil", "tv_beerpong", "tv_updown", "tv_find_difference", "tv_fuck", "tv_movie", "tv_quote",
			"tv_food"};

	@Test
	public void splashDownloadsAndOpensMainWithItsTiles() throws Exception {
		AppDriver app = new AppDriver(null, null).launch();
		assertEquals(SplashActivity.class, app.top().getClass());
		app.tap("button1");
		app.waitMs(4000);
		assertEquals(MainActivity.class, app.top().getClass());

		Resources res = app.top().getResources();
		String[] expected = res.getStringArray(R.array.main_game_title).clone();
		expected[0] = res.getStringArray(R.array.main_game_title_go)[0];
		String[] shown = new String[TILES.length];
		for (int i = 0; i < TILES.length; i++) {
			shown[i] = ((android.widget.TextView) app.top().findViewById(res.getIdentifier(TILES[i], "id",
					app.top().getPackageName()))).getText().toString();
		}
		assertArrayEquals(expected, shown);
	}
}
