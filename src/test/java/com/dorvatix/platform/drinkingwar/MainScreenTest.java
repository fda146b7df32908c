/*
 * Robolectric tests that drive the app from launch to its main screen, then check that screen's
 * tile strip, the settings and dictionary drawers, sharing, the Facebook links, and how background
 * music follows exits, Home, phone calls and screen changes. Each test starts with startMain,
 * which launches the app, taps button1 and polls until the main activity shows its event popups.
 * The helpers below read state that the screen does not show: drawable resource ids through
 * shadows, the media player through reflection, and the saved music preference. All inspection
 * goes through the driver's current top activity, so a helper called after the app has closed
 * would fail.
 */
package com.dorvatix.platform.drinkingwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Used twice: appended to the SMS body, and expected URL-encoded as the link parameter of the
	 * Facebook feed dialog.
	 */
	private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.dorvatix.platform.drinkingwar";

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	private static AppDriver startMain() throws Exception {
		AppDriver app = new AppDriver(null, null).launch();
		app.tap("button1");
		toMain(app);
		return app;
	}

	/** Waits through the splash until the main screen shows, with its event popups. */
	private static void toMain(AppDriver app) {
		// Polls at most 40 times at 250 ms, which is 10 s of simulated time. The loop ends once
		// the top activity is MainActivity and a fragment tagged "event2" exists. The assert below
		// checks only the activity class, so a missing popup lets the loop run out without
		// failing.
		for (int i = 0; i < 40 && !(app.top() instanceof MainActivity
				&& ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("event2") != null); i++) {
			app.waitMs(250);
		}
		assertEquals(MainActivity.class, app.top().getClass());
	}

	private static void open(AppDriver app, String button) {
		app.tap(button);
		// The 600 ms wait lets whatever the tap opened, such as a drawer or a scrolled pane,
		// settle before the caller inspects it.
		app.waitMs(600);
	}

	private static DrawerLayout drawer(AppDriver app) {
		return (DrawerLayout) app.top().findViewById(R.id.activity_main_layout);
	}

	private static int image(AppDriver app, String id) {
		// getCreatedFromResId gives the resource the drawable was inflated from, so tests can
		// compare it with R.drawable constants instead of bitmaps.
		return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(AppDriver app, int id) {
		return app.top().findViewById(id).getVisibility();
	}

	/** The background player (nothing on screen tells whether music plays). */
	private static MediaPlayer player(AppDriver app) {
		// Reads the private mediaPlayer field of the application's background sound. It is null
		// whenever music has been stopped, because the player is released and dropped.
		return ReflectionHelpers.getField(((DrinkingWarApplication) app.top().getApplication()).getBackgroundSound(), "mediaPlayer");
	}

	/** Whether the background music plays: a stopped player is released and dropped. */
	private static boolean playing(AppDriver app) {
		// The null check must come first: after a stop, player(app) is null and isPlaying would
		// throw.
		return player(app) != null && player(app).isPlaying();
	}

	private static String musicPref() {
		// The value holds two flags as "music:effect", and "true" means muted. For example,
		// "true:false" is music off with effects on, which is how the settings test reads it back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("musicflag", Context.MODE_PRIVATE).getString("music", null);
	}

	private static Intent lastOutside(AppDriver app) {
		// Callers first tap something that hands an intent outside the app; with no intent
		// recorded, there is no last element to return.
		return app.outsideIntents.get(app.outsideIntents.size() - 1);
	}

	private static WebView facebookPage(AppDriver app) {
		WebView page = null;
		for (View root : app.windows()) {
			// Keeps the first WebView found and stops searching later windows once one is set, so
			// window order decides which page is returned.
			page = page == null ? webView(root) : page;
		}
		return page;
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// A view that is not a ViewGroup fails the loop condition at once and yields null.
		// Children are searched depth first in index order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private static String dialogs(AppDriver app) {
		// (?m) makes ^ match at every line start, so every line not starting with "dialog:" is
		// removed along with its newline. A final unterminated line survives only if it is a
		// dialog line.
		return app.describe().replaceAll("(?m)^(?!dialog:).*\n", "");
	}

	@Test
	public void tileSelectsOnFirstTapOpensOnSecondAndArrowsFollowTheScroll() throws Exception {
		AppDriver app = startMain();
		String[] on = res.getStringArray(R.array.main_game_title_go);
		String[] off = res.getStringArray(R.array.main_game_title);

		// the first tile comes selected: one tap opens its picker
		app.tap("iv_enter");
		// The first tile is already selected on arrival, so a single tap opens its dialog instead
		// of selecting it.
		assertTrue(dialogs(app).contains("EntertainerGameDialog"));
		app.tap("btn_exit");

		app.tap("iv_bokbulbok");
		// Any other tile needs two taps. The first tap only selects it: its label switches to the
		// "go" title array, gains the main_title background and shows animation frame 1. The
		// previously selected tile returns to its off title, no background and its off image.
		assertFalse(dialogs(app).contains("BokbulbokDialogFragment"));
		assertEquals(on[2], app.text("tv_bokbulbok"));
		assertEquals(R.drawable.main_title, shadowOf(app.find("tv_bokbulbok").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_tile_bokbulbok_1, image(app, "iv_bokbulbok"));
		assertEquals(off[0], app.text("tv_enter"));
		assertNull(app.find("tv_enter").getBackground());
		assertEquals(R.drawable.son_main_off, image(app, "iv_enter"));
		app.waitMs(200);
		// After 200 ms the selected tile has advanced to its second frame, while the deselected
		// tile stays on its off image.
		assertEquals(R.drawable.main_tile_bokbulbok_2, image(app, "iv_bokbulbok"));
		assertEquals(R.drawable.son_main_off, image(app, "iv_enter"));
		app.tap("iv_bokbulbok");
		assertTrue(dialogs(app).contains("BokbulbokDialogFragment (bok)"));
		app.tap("btn_bok_popup_exit");

		// the arrows show which way the strip still scrolls
		app.drag("scroll_main_btn", -100, 0);
		app.waitMs(1000);
		assertEquals(View.VISIBLE, visibility(app, R.id.iv_main_arrow_left));
		assertEquals(View.VISIBLE, visibility(app, R.id.iv_main_arrow_right));
		app.drag("scroll_main_btn", -8000, 0);
		app.waitMs(1000);
		assertEquals(View.VISIBLE, visibility(app, R.id.iv_main_arrow_left));
		assertEquals(View.INVISIBLE, visibility(app, R.id.iv_main_arrow_right));
		app.drag("scroll_main_btn", 8000, 0);
		app.waitMs(1000);
		assertEquals(View.INVISIBLE, visibility(app, R.id.iv_main_arrow_left));
		assertEquals(View.VISIBLE, visibility(app, R.id.iv_main_arrow_right));
	}

	@Test
	public void settingsTogglesMusicAndKeepTheChoiceThatTheNextStartReadsBack() throws Exception {
		// left by an earlier run: music muted, effects on
		RuntimeEnvironment.getApplication().getSharedPreferences("musicflag", Context.MODE_PRIVATE).edit()
				.putString("music", "true:false").commit();
		AppDriver app = startMain();
		DrinkingWarApplication drinkApp = (DrinkingWarApplication) app.top().getApplication();
		assertNull(player(app));

		open(app, "btn_setting");
		ToggleButton music = (ToggleButton) app.find("btn_setting_backgroundsound");
		ToggleButton effect = (ToggleButton) app.find("btn_setting_effectsound");
		assertFalse(music.isChecked());
		assertTrue(effect.isChecked());

		app.tap("btn_setting_backgroundsound");
		assertTrue(music.isChecked());
		assertTrue(player(app).isPlaying());
		// Each toggle writes both flags at once: unmuting music changes only the first half, and
		// muting effects then flips only the second half.
		assertEquals("false:false", musicPref());

		app.tap("btn_setting_effectsound");
		assertFalse(effect.isChecked());
		assertTrue(drinkApp.isEffectSoundMute());
		assertEquals("false:true", musicPref());

		app.tap("btn_setting_backgroundsound");
		// playing() is needed here because the stopped player is dropped to null.
		assertFalse(playing(app));
		assertEquals("true:true", musicPref());

		open(app, "btn_setting_exit");
		// Settings opens as the END drawer, while the dictionary uses the START side.
		assertFalse(drawer(app).isDrawerVisible(GravityCompat.END));
	}

	@Test
	public void dictionaryListsTheGamesOfTheDeviceLanguage() throws Exception {
		AppDriver app = startMain();
		// Captured in the default language so later locales can be compared against it.
		float labelSize = ((TextView) app.find("tv_enter")).getTextSize();
		open(app, "btn_dictionary");
		ListView list = (ListView) app.find("listview_dictionary");
		assertEquals(6, list.getCount());
		assertEquals("Initial Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.txt_gamename)).getText());

		View row = list.getChildAt(1);
		// The x and y are inside the list, at the centre of the second row.
		app.tap("listview_dictionary", row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		app.waitMs(600);
		assertEquals("Son Byung-...", app.text("txt_content_title"));
		assertTrue(app.text("txt_content").startsWith("Everyone starts with five fingers up."));
		HorizontalScrollView panes = (HorizontalScrollView) app.find("scrollView");
		// Opening an entry scrolls the two-pane view by exactly one list width to the content
		// pane, and Back returns it to 0.
		assertEquals(list.getWidth(), panes.getScrollX());
		open(app, "btn_content_back");
		assertEquals(0, panes.getScrollX());
		open(app, "btn_dictionary_exit");
		assertFalse(drawer(app).isDrawerVisible(GravityCompat.START));

		// next starts in other languages read their own table, and keep the layout's label size
		String[][] firstRows = {{"ko", "초성 퀴즈"}, {"ja", "頭文字クイズ"}, {"zh", "首字母猜电影"}};
		for (String[] lang : firstRows) {
			app.tap("btn_main_exit");
			// The "+" prefix adds the language to the current qualifiers, so the next launch reads
			// that locale's resources.
			RuntimeEnvironment.setQualifiers("+" + lang[0]);
			app.launch();
			toMain(app);
			// The same label renders smaller in these languages than in the default one.
			assertTrue(((TextView) app.find("tv_enter")).getTextSize() < labelSize);
			open(app, "btn_dictionary");
			list = (ListView) app.find("listview_dictionary");
			assertEquals(lang[0], 6, list.getCount());
			assertEquals(lang[1], ((TextView) list.getChildAt(0).findViewById(R.id.txt_gamename)).getText().toString());
		}
	}

	@Test
	public void shareHandsOnKakaoSmsAndFacebookWhoseResultShowsAToast() throws Exception {
		AppDriver app = startMain();
		String text = res.getString(R.string.kakao_text1);
		open(app, "btn_setting");
		app.tap("txt_share");

		app.tap("btn_kakao");
		// Each share button is checked through the last intent it handed outside the app.
		Intent kakao = lastOutside(app);
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals(text, kakao.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://static.example/community/image/temp.jpeg", kakao.getStringExtra("image_url"));
		assertEquals(res.getString(R.string.gotoapp), kakao.getStringExtra("button_text"));
		assertEquals("where=drinkingwar", kakao.getStringExtra("execute_param"));
		assertEquals("referrer=kakaotalklink", kakao.getStringExtra("market_param"));

		app.tap("btn_mms");
		Intent sms = lastOutside(app);
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("image/jpg", sms.getType());
		// The SMS body is the share text, a newline, then the store URL.
		assertEquals(text + "\n" + PLAY_URL, sms.getStringExtra("sms_body"));

		// Facebook's feed dialog: the user posts, and the share's result reaches the dialog's callback
		app.tap("btn_facebook");
		assertEquals(FacebookActivity.class, app.top().getClass());
		WebView page = facebookPage(app);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.contains("/dialog/feed?") && url.contains("link=" + URLEncoder.encode(PLAY_URL, "UTF-8")));
		// Feeding the dialog's WebViewClient a success redirect stands in for the user posting.
		// The 50 ms wait lets the result close the Facebook activity and reach the share callback,
		// which shows the toast.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?post_id=1");
		app.waitMs(50);
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(res.getString(R.string.sharing_success), ShadowToast.getTextOfLatestToast());

		// this time the user cancels on the page
		app.tap("btn_facebook");
		page = facebookPage(app);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://cancel");
		app.waitMs(50);
		assertEquals(MainActivity.class, app.top().getClass());
		assertEquals(res.getString(R.string.sharing_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactShowsComingSoon() throws Exception {
		AppDriver app = startMain();
		open(app, "btn_setting");
		app.tap("txt_contact");
		assertEquals(res.getString(R.string.comming_soon), ShadowToast.getTextOfLatestToast());
		// Contact only shows the toast and opens no dialog.
		assertFalse(dialogs(app).contains("ContactUs"));
	}

	@Test
	public void facebookPageOpensInTheFacebookAppWhenInstalledElseOnTheWeb() throws Exception {
		AppDriver app = startMain();
		app.tap("btn_facebook_home");
		assertEquals(Intent.ACTION_VIEW, lastOutside(app).getAction());
		// With no Facebook app installed, the page opens as a web URL.
		assertEquals("https://www.facebook.com/examplepage", lastOutside(app).getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(app.top().getPackageManager()).installPackage(facebook);
		app.tap("btn_facebook_home");
		assertEquals(Intent.ACTION_VIEW, lastOutside(app).getAction());
		assertEquals("fb://page/1000000000000000", lastOutside(app).getDataString());
	}

	@Test
	public void exitButtonAndBackStopTheMusicAndCloseTheApp() throws Exception {
		AppDriver app = startMain();
		MediaPlayer music = player(app);
		assertTrue(music.isPlaying());
		app.tap("btn_main_exit");
		assertNull(app.top());
		assertFalse(music.isPlaying());

		app.launch();
		toMain(app);
		music = player(app);
		assertTrue(music.isPlaying());
		// Back closes the two event popups, then the app
		for (int i = 0; i < 3 && app.top() != null; i++) {
			app.back();
		}
		assertNull(app.top());
		assertFalse(music.isPlaying());
	}

	@Test
	public void backgroundMusicLoopsTheScreensTrackStopsWithTheScreenAndResumes() throws Exception {
		AppDriver app = startMain();
		// Tracks are expected under the app's private "drinkingwar" directory, in
		// media/music_files.
		String dir = app.top().getDir("drinkingwar", Context.MODE_PRIVATE) + "/media/music_files/";
		MediaPlayer main = player(app);
		assertEquals(DataSource.toDataSource(dir + "newbackground_music.ogg"), shadowOf(main).getDataSource());
		assertTrue(main.isLooping());
		// Because the player loops, it is still playing after a wait longer than the track.
		app.waitMs(1500); // longer than the track
		assertTrue(main.isPlaying());

		// The lambda runs while the app is away, when the main screen's player must already be
		// released (END state). On return, a new player is fetched and expected to play.
		app.home(() -> assertEquals("released", ShadowMediaPlayer.State.END, shadowOf(main).getState()));
		assertTrue(player(app).isPlaying());

		app.tap("iv_mouse");
		// Two taps, select then open, start the mouse game, which replaces the track with its own.
		app.tap("iv_mouse");
		assertEquals(CatchMouseActivity.class, app.top().getClass());
		assertEquals(DataSource.toDataSource(dir + "mouse_background.ogg"), shadowOf(player(app)).getDataSource());
		assertTrue(player(app).isPlaying());
	}

	@Test
	public void phoneCallStopsTheMusicWhileRingingUnlessTheUserLeftWithHome() throws Exception {
		AppDriver app = startMain();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.top().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
		// Each short wait lets the call-state listener run before playback is checked.
		app.waitMs(10);
		assertFalse(playing(app));
		// Off-hook keeps the music stopped, and only a return to idle restarts it.
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.waitMs(10);
		assertFalse(playing(app));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.waitMs(10);
		assertTrue(player(app).isPlaying());

		app.home(() -> {
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
			app.waitMs(10);
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
			app.waitMs(10);
			// After leaving with Home, a call ending does not restart the music; only returning to
			// the main screen does.
			assertFalse(playing(app));
		});
		// back in the app, the main screen starts it again
		assertTrue(player(app).isPlaying());
	}

	@Test
	public void guideButtonShowsTheGamesGuideUntilClosed() throws Exception {
		AppDriver app = startMain();
		app.tap("iv_quiz");
		app.tap("iv_quiz");
		assertEquals(QuizActivity.class, app.top().getClass());
		app.tap("btn_guide");
		assertEquals(res.getString(R.string.initial_quiz), app.text("txt_guide"));
		String font = shadowOf(((TextView) app.find("txt_guide")).getTypeface()).getFontDescription().getFamilyName();
		assertEquals("lottemartdream_medium.ttf", font);
		// the phone turns: the screen and its dialog are made again from the saved state
		app.recreate();
		assertEquals(res.getString(R.string.initial_quiz), app.text("txt_guide"));
		app.tap("btn_ok");
		assertFalse(dialogs(app).contains("GuideDialogFragment"));
		app.tap("btn_hint");
		String people = app.text("txt_hint_people");
		String year = app.text("txt_hint_year");
		// The hint texts must also survive recreation unchanged.
		app.recreate();
		assertEquals(people, app.text("txt_hint_people"));
		assertEquals(year, app.text("txt_hint_year"));
		app.tap("btn_exit");

		app.back();
		// Scrolling to the end of the strip before tapping brings the movie tile within reach.
		app.drag("scroll_main_btn", -8000, 0);
		app.waitMs(1000);
		app.tap("iv_movie");
		app.tap("iv_movie");
		assertEquals(MovieQuizActivity.class, app.top().getClass());
		app.tap("btn_guide");
		assertEquals(res.getString(R.string.movie_game), app.text("txt_guide"));
		app.tap("btn_exit");
		assertFalse(dialogs(app).contains("GuideDialogFragment"));
	}
}
