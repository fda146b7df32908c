/*
 * Drives the app's home screen: a horizontally scrolling row of fifteen game tiles, a settings
 * drawer and a dictionary drawer. On creation it starts a version check and a popup-event fetch on
 * background tasks, binds the tiles and their titles through parallel index arrays, loads
 * dictionary rows for the device language from a local database and starts background music. Every
 * tile needs two taps: the first selects it (marked by the view's focusable flag, its "go" title
 * and its frame animation), the second opens its game screen or dialog. Mute choices live in the
 * shared application object and are saved to preferences as one two-part string. Lifecycle
 * callbacks stop the music when the user leaves and restart it on return, and event popups that
 * arrive after the state is saved wait in a field until onResume.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvatix.platform.drinkingwar.Model.DictionaryModel;
import com.dorvatix.platform.drinkingwar.animation.MainAnimationsContainer;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.controller.TelManager;
import com.dorvatix.platform.drinkingwar.dialog.BokbulbokDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.ContactUsDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.EntertainerGameDialog;
import com.dorvatix.platform.drinkingwar.dialog.EventDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.MiniGameDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.RealityDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.ShareDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.DBHandler;
import com.dorvatix.platform.drinkingwar.util.HttpLib;
import com.dorvatix.platform.drinkingwar.view.CustomHorizontalScrollView;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every tile, drawer button and toggle by switching on the view id, and
 * the item listener serves the dictionary list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ScalableLayout scalableLayout;
    /**
     * Only onActivityResult matches this code, and only when the result is RESULT_OK.
     */
    private final int REQUEST_CODE = 200;
    /**
     * Assigned in setPreferences, which Init calls; the sound toggles in onClick write through
     * this instance, so it must be set before either toggle can be clicked.
     */
    private SharedPreferences sharedPreferences;
    private ImageView btn_setting, btn_dictionary, btn_exit, btn_facebook_home;
    private DrawerLayout drawer;
    private BackgroundSound backgroundSound;
    private DrinkingWarApplication mDrinkApp;
    /**
     * drawerView is the settings panel and drawerView_dictionary the dictionary panel; both sit
     * inside the same DrawerLayout.
     */
    private View drawerView, drawerView_dictionary;
    private ArrayList<DictionaryModel> dictionaryModels;

    /**
     * Titles for a selected tile and for an unselected one, indexed like the tile arrays, so each
     * array needs at least fifteen entries or Init and ToggleFunction index past its end.
     */
    private String[] str_FocusOn;
    private String[] str_FocusOff;

    private ToggleButton tbtn_SettingBackgroundSound, tbtn_SettingEffectSound;
    private ImageView iv_arrow_left, iv_arrow_right;
    /**
     * Filled in Init from the two id arrays below; index i in both arrays always refers to the
     * same game.
     */
    private ImageView[] imageview_btns;
    private TextView[] textview_btns;

    private HorizontalScrollView scrollView;
    private TextView txt_content, txt_content_title;
    private CustomHorizontalScrollView mainHorizontalScrollView;
    private ListView listView_dictionary;

    private BokbulbokDialogFragment bokbulbokDialogFragment;
    private RealityDialogFragment realityDialogFragment;
    private ContactUsDialogFragment contactUsDialogFragment;
    private ShareDialogFragment shareDialogFragment;
    private EventDialogFragment eventDialogFragment;
    private MiniGameDialogFragment miniGameDialogFragment;
    private EntertainerGameDialog entertainerGameDialogFragment;
    private DictionListAdapter adapter;

    /**
     * The order here fixes each tile's index: the hard-coded indices in onClick, the animation
     * slots and the off images in disableFocusable all follow it. For example, index 8 is
     * iv_beerpong, whose second tap opens the reality dialog.
     */
    private int[] imageview_ids = {R.id.iv_enter, R.id.iv_quiz,
            R.id.iv_bokbulbok, R.id.iv_mouse, R.id.iv_bomb, R.id.iv_finger, R.id.iv_truth,
            R.id.iv_soonsil, R.id.iv_beerpong, R.id.iv_updown, R.id.iv_find_difference,
            R.id.iv_fuck, R.id.iv_movie, R.id.iv_quote, R.id.iv_food};

    private int[] textview_ids = {R.id.tv_enter, R.id.tv_quiz,
            R.id.tv_bokbulbok, R.id.tv_mouse, R.id.tv_bomb, R.id.tv_finger, R.id.tv_truth,
            R.id.tv_soonsil, R.id.tv_beerpong, R.id.tv_updown, R.id.tv_find_difference,
            R.id.tv_fuck, R.id.tv_movie, R.id.tv_quote, R.id.tv_food};

    /**
     * One frame animation per tile, filled in Init in the same index order as imageview_ids.
     */
    private MainAnimationsContainer.FramesSequenceAnimation[] animations = new MainAnimationsContainer.FramesSequenceAnimation[15];

    /**
     * The request URL is built in versionCheck before HttpTask starts; the task writes the
     * response body into the second field, and its onPostExecute reads it from there.
     */
    private String str_VersionCheck, str_VersionCheckResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the views exist; the task needs only str_VersionCheck, which is set before
        // execute, and its result is shown later on the main thread.
        versionCheck();

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be loaded before Init, which sets every title from str_FocusOff and the first
        // tile's title from str_FocusOn.
        str_FocusOn = getResources().getStringArray(R.array.main_game_title_go);
        str_FocusOff = getResources().getStringArray(R.array.main_game_title);

        Init();

        new TelManager(this);

        // Has to follow Init, which creates dictionaryModels and stores the language used to pick
        // the table; the adapter is attached only after loading, so its first getCount already
        // sees every row.
        getDictionaryData();

        listView_dictionary = (ListView)findViewById(R.id.listview_dictionary);
        adapter = new DictionListAdapter();
        listView_dictionary.setAdapter(adapter);
        listView_dictionary.setVerticalScrollBarEnabled(false);
        listView_dictionary.setOnItemClickListener(this);

        // Computes a SHA digest of each signing certificate and logs it in Base64; both possible
        // exceptions are swallowed so startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        // Fetched last; if the reply comes back after the activity's state has been saved,
        // GetEventTask parks the ids in pendingEventIds for onResume.
        getEvent();
    }

    /**
     * Records this screen and the device language in the application object first, because the
     * title sizing below and getDictionaryData later both read getLanguage.
     */
    private void Init() {
        mDrinkApp = (DrinkingWarApplication) getApplication();
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        mDrinkApp.setLanguage(getResources().getConfiguration().locale.getLanguage());

        drawer = (DrawerLayout) findViewById(R.id.activity_main_layout);
        drawerView = findViewById(R.id.drawer);
        drawerView_dictionary = findViewById(R.id.drawer_diction);

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        scrollView.setHorizontalScrollBarEnabled(false);

        btn_setting = (ImageView) findViewById(R.id.btn_setting);
        btn_dictionary = (ImageView) findViewById(R.id.btn_dictionary);
        btn_exit = (ImageView) findViewById(R.id.btn_main_exit);
        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_content_title = (TextView) findViewById(R.id.txt_content_title);

        btn_facebook_home = (ImageView) findViewById(R.id.btn_facebook_home);

        scalableLayout = (ScalableLayout) findViewById(R.id.scalable_text);

        // Both arrays take their size from the id arrays, and the loops below assume the id arrays
        // and the title arrays have equal lengths.
        imageview_btns = new ImageView[imageview_ids.length];
        textview_btns = new TextView[textview_ids.length];

        for (int i = 0; i < imageview_ids.length; i++) {
            imageview_btns[i] = (ImageView) findViewById(imageview_ids[i]);
            imageview_btns[i].setOnClickListener(this);
        }

        for (int i = 0; i < textview_ids.length; i++) {
            textview_btns[i] = (TextView) findViewById(textview_ids[i]);
            textview_btns[i].setText(str_FocusOff[i]);
            // For any language other than ko, ja or zh, the title is rescaled to text size 50 in
            // the ScalableLayout; those three keep the size set in the layout.
            if (!mDrinkApp.getLanguage().equals("ko") && !mDrinkApp.getLanguage().equals("ja") && !mDrinkApp.getLanguage().equals("zh"))
                scalableLayout.setScale_TextSize(textview_btns[i], 50f);
            // A Typeface is built from the font file under the application's font path, once for
            // each title.
            textview_btns[i].setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "NotoSansCJKkr-Bold.ttf"));

            textview_btns[i].setBackgroundDrawable(null);
        }

        dictionaryModels = new ArrayList<>();

        // Only slot 0 is started here; ToggleFunction later starts the selected slot and stops the
        // others.
        animations[0] = MainAnimationsContainer.getInstance().createEnterAnim(imageview_btns[0]);
        animations[1] = MainAnimationsContainer.getInstance().createChoAnim(imageview_btns[1]);
        animations[2] = MainAnimationsContainer.getInstance().createBokAnim(imageview_btns[2]);
        animations[3] = MainAnimationsContainer.getInstance().createMouseAnim(imageview_btns[3]);
        animations[4] = MainAnimationsContainer.getInstance().createBombAnim(imageview_btns[4]);
        animations[5] = MainAnimationsContainer.getInstance().createFingerAnim(imageview_btns[5]);
        animations[6] = MainAnimationsContainer.getInstance().createTruthAnim(imageview_btns[6]);
        animations[7] = MainAnimationsContainer.getInstance().createSoonsilAnim(imageview_btns[7]);
        animations[8] = MainAnimationsContainer.getInstance().createRealityAnim(imageview_btns[8]);
        animations[9] = MainAnimationsContainer.getInstance().createUpDownAnim(imageview_btns[9]);
        animations[10] = MainAnimationsContainer.getInstance().createMinigameAnim(imageview_btns[10]);
        animations[11] = MainAnimationsContainer.getInstance().createFuckAnim(imageview_btns[11]);
        animations[12] = MainAnimationsContainer.getInstance().createMovieAnim(imageview_btns[12]);
        animations[13] = MainAnimationsContainer.getInstance().createQuoteAnim(imageview_btns[13]);
        animations[14] = MainAnimationsContainer.getInstance().createFoodAnim(imageview_btns[14]);

        // Resets every tile to unselected with its off image, then selects tile 0, so a first tap
        // on tile 0 opens its dialog straight away.
        disableFocusable();

        imageview_btns[0].setFocusable(true);
        textview_btns[0].setText(str_FocusOn[0]);

        textview_btns[0].setBackgroundResource(R.drawable.main_title);
        animations[0].start();

        Button btn_exit_setting = (Button) findViewById(R.id.btn_setting_exit);
        btn_exit_setting.setOnClickListener(this);

        Button btn_exit_dictionary = (Button) findViewById(R.id.btn_dictionary_exit);
        btn_exit_dictionary.setOnClickListener(this);

        ImageView btn_back_content = (ImageView) findViewById(R.id.btn_content_back);
        btn_back_content.setOnClickListener(this);

        Button btn_exit_content= (Button) findViewById(R.id.btn_content_exit);
        btn_exit_content.setOnClickListener(this);

        tbtn_SettingBackgroundSound = (ToggleButton) findViewById(R.id.btn_setting_backgroundsound);
        tbtn_SettingBackgroundSound.setOnClickListener(this);

        tbtn_SettingEffectSound = (ToggleButton) findViewById(R.id.btn_setting_effectsound);
        tbtn_SettingEffectSound.setOnClickListener(this);

        TextView btn_share = (TextView) findViewById(R.id.txt_share);
        btn_share.setOnClickListener(this);

        TextView btn_contact = (TextView) findViewById(R.id.txt_contact);
        btn_contact.setOnClickListener(this);

        btn_facebook_home.setOnClickListener(this);

        iv_arrow_left = (ImageView) findViewById(R.id.iv_main_arrow_left);
        iv_arrow_right = (ImageView) findViewById(R.id.iv_main_arrow_right);

        mainHorizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.scroll_main_btn);
        // Shows an arrow only toward the side that can still scroll: at the left edge only the
        // right arrow is visible, at the right edge only the left one, and in between both.
        mainHorizontalScrollView.setOnEdgeTouchListener(new CustomHorizontalScrollView.OnEdgeTouchListener() {

            @Override
            public void onEdgeTouch(CustomHorizontalScrollView.DIRECTION direction) {
                switch (direction) {
                    case LEFT:
                        iv_arrow_left.setVisibility(View.INVISIBLE);
                        iv_arrow_right.setVisibility(View.VISIBLE);
                        break;
                    case RIGHT:
                        iv_arrow_left.setVisibility(View.VISIBLE);
                        iv_arrow_right.setVisibility(View.INVISIBLE);
                        break;
                    case NONE:
                        iv_arrow_left.setVisibility(View.VISIBLE);
                        iv_arrow_right.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Mute flags are loaded before the toggles are set; a checked toggle means the sound is
        // on, the reverse of the mute flag.
        setPreferences();

        if (mDrinkApp.isBackgoundSoundMute()) {
            tbtn_SettingBackgroundSound.setChecked(false);
        } else {
            tbtn_SettingBackgroundSound.setChecked(true);
        }

        if (mDrinkApp.isEffectSoundMute()) {
            tbtn_SettingEffectSound.setChecked(false);
        } else {
            tbtn_SettingEffectSound.setChecked(true);
        }

        btn_setting.setOnClickListener(this);
        btn_dictionary.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

        // The player is handed to the application object before it starts, so onResume and other
        // screens can tell whether background music exists.
        backgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();
    }

    /**
     * Adds the installed versionName as a query parameter; if the package lookup fails, the stack
     * trace is printed and no request is made.
     */
    private void versionCheck() {
        PackageInfo packageInfo;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            str_VersionCheck = DrinkingWar.SERVER + "/api/force_update?version=" + packageInfo.versionName;
            Log.d("jtest", "App version : " + str_VersionCheck);

            HttpTask httpTask = new HttpTask();
            httpTask.execute();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every tile's selection, removes its title background and swaps in its off image;
     * titles and animations are left alone, so ToggleFunction must follow to update those.
     */
    private void disableFocusable() {
        for (int i = 0; i < imageview_btns.length; i++) {
            imageview_btns[i].setFocusable(false);
            textview_btns[i].setBackgroundDrawable(null);
        }
        imageview_btns[0].setImageResource(R.drawable.son_main_off);
        imageview_btns[1].setImageResource(R.drawable.quiz_main_off);
        imageview_btns[2].setImageResource(R.drawable.bokbulbok_off);
        imageview_btns[3].setImageResource(R.drawable.mouse_off);
        imageview_btns[4].setImageResource(R.drawable.bomb_main_off);
        imageview_btns[5].setImageResource(R.drawable.finger_main_off);
        imageview_btns[6].setImageResource(R.drawable.truth_main_off);
        imageview_btns[7].setImageResource(R.drawable.soonsil_main_off);
        imageview_btns[8].setImageResource(R.drawable.reality_main_off);
        imageview_btns[9].setImageResource(R.drawable.updown_main_off);
        imageview_btns[10].setImageResource(R.drawable.find_difference_main_off);
        imageview_btns[11].setImageResource(R.drawable.fuck_main_off);
        imageview_btns[12].setImageResource(R.drawable.movie_main_off);
        imageview_btns[13].setImageResource(R.drawable.quote_main_off);
        imageview_btns[14].setImageResource(R.drawable.food_main_off);
    }

    /**
     * The "music" value is stored as "background:effect", for example "true:false" means
     * background music muted and effect sound on. On the first run the default "" splits into one
     * element, so the application's current flags are left unchanged.
     */
    private void setPreferences() {
        sharedPreferences = getSharedPreferences("musicflag", MODE_PRIVATE);

        String[] arr = sharedPreferences.getString("music", "").split(":");
        if (arr.length > 1) {
            mDrinkApp.setBackgoundSoundMute(arr[0].equals("true"));
            mDrinkApp.setEffectSoundMute(arr[1].equals("true"));
        }

        // The best score of the mouse game is stored under "mouse" and starts at 0 when nothing
        // has been saved.
        int mouse_BestScore = sharedPreferences.getInt("mouse", 0);
        mDrinkApp.setBestScore(mouse_BestScore);
    }

    /**
     * Every tile case follows one pattern: if the tile is already selected, set that game's flag
     * in the application, clear the main flag and open it; otherwise select it. The tracker event
     * is sent on both taps.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_setting:
                drawer.openDrawer(drawerView);
                CommonUtil.sendEventTracker(this, "MainActivity", "세팅 버튼 클릭");
                break;

            case R.id.btn_main_exit:
                // Music is stopped first because finishing does not stop the shared player by
                // itself.
                backgroundSound.stopBackgroundSound();
                finish();
                break;

            case R.id.btn_dictionary:
                drawer.openDrawer(drawerView_dictionary);
                CommonUtil.sendEventTracker(this, "MainActivity", "딕셔너리 버튼 클릭");
                break;

            case R.id.iv_enter:
                // The focusable flag marks the selected tile; ToggleFunction sets it on exactly
                // the tapped tile.
                if (imageview_btns[0].isFocusable()) {
                    showEntertainerGameDialog();
                } else {
                    ToggleFunction(R.id.iv_enter);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "종현게임 버튼 클릭");
                break;

            case R.id.iv_quiz:
                if (imageview_btns[1].isFocusable()) {
                    mDrinkApp.setQuiz(true);
                    // With main cleared, this screen's onStop, which runs as the game screen
                    // covers it, skips stopping the music.
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, QuizActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_quiz);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "초성퀴즈 버튼 클릭");
                break;

            case R.id.iv_bokbulbok:
                if (imageview_btns[2].isFocusable()) {
                    showBokDialog();
                } else {
                    ToggleFunction(R.id.iv_bokbulbok);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "복불복 버튼 클릭");
                break;

            case R.id.iv_mouse:
                if (imageview_btns[3].isFocusable()) {
                    mDrinkApp.setMouse(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, CatchMouseActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_mouse);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "쥐잡기 버튼 클릭");
                break;

            case R.id.iv_bomb:
                if (imageview_btns[4].isFocusable()) {
                    mDrinkApp.setBomb(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, BombActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_bomb);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "시한폭탄 버튼 클릭");
                break;

            case R.id.iv_finger:
                if (imageview_btns[5].isFocusable()) {
                    mDrinkApp.setFinger(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, FingerActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_finger);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "손가락씨름 버튼 클릭");
                break;

            case R.id.iv_truth:
                if (imageview_btns[6].isFocusable()) {
                    mDrinkApp.setTruth(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, TruthActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_truth);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "진실게임 버튼 클릭");
                break;

            case R.id.iv_soonsil:
                if (imageview_btns[7].isFocusable()) {
                    mDrinkApp.setSoonsil(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, SoonsilActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_soonsil);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "순실이게임 버튼 클릭");
                break;

            case R.id.iv_beerpong:
                if (imageview_btns[8].isFocusable()) {
                    showRealityDialog();
                } else {
                    ToggleFunction(R.id.iv_beerpong);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "실사게임 버튼 클릭");
                break;

            case R.id.iv_updown:
                if (imageview_btns[9].isFocusable()) {
                    mDrinkApp.setUpDown(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, UpDownActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_updown);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "업다운 버튼 클릭");
                break;

            case R.id.iv_find_difference:
                if (imageview_btns[10].isFocusable()) {
                    showMiniGameDialog();
                } else {
                    ToggleFunction(R.id.iv_find_difference);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "틀린그림찾기 버튼 클릭");
                break;

            case R.id.iv_fuck:
                if (imageview_btns[11].isFocusable()) {
                    mDrinkApp.setFuck(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, FuckTheDealerActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_fuck);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "카드게임 버튼 클릭");
                break;

            case R.id.iv_movie:
                if (imageview_btns[12].isFocusable()) {
                    mDrinkApp.setMovie(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, MovieQuizActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_movie);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "영화맞히기 버튼 클릭");
                break;

            case R.id.iv_quote:
                if (imageview_btns[13].isFocusable()) {
                    mDrinkApp.setQuote(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, QuoteGameActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_quote);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "속담게임 버튼 클릭");
                break;

            case R.id.iv_food:
                if (imageview_btns[14].isFocusable()) {
                    mDrinkApp.setFood(true);
                    mDrinkApp.setMain(false);
                    intent = new Intent(this, FoodGameActivity.class);
                    startActivity(intent);
                } else {
                    ToggleFunction(R.id.iv_food);
                }
                CommonUtil.sendEventTracker(this, "MainActivity", "음식게임 버튼 클릭");
                break;

            case R.id.btn_setting_exit:
                // Closes whichever drawer sits at the end edge.
                drawer.closeDrawer(Gravity.END);
                break;

            // The ToggleButton has already flipped its checked state before this listener runs, so
            // unchecked means the user just switched the music off. Both flags are then saved
            // together in the "background:effect" form, and commit writes them synchronously.
            case R.id.btn_setting_backgroundsound:
                Log.d("jtest", "BackgroundSound check : " + tbtn_SettingBackgroundSound.isChecked());
                if (!tbtn_SettingBackgroundSound.isChecked()) {
                    mDrinkApp.setBackgoundSoundMute(true);
                    backgroundSound.stopBackgroundSound();
                } else {
                    mDrinkApp.setBackgoundSoundMute(false);
                    backgroundSound.startBackgroundSound();
                }
                SharedPreferences.Editor editor_background = sharedPreferences.edit();
                editor_background.putString("music", (mDrinkApp.isBackgoundSoundMute() ? "true" : "false") + ":"
                        + (mDrinkApp.isEffectSoundMute() ? "true" : "false"));
                editor_background.putString("music", (mDrinkApp.isBackgoundSoundMute() ? "true" : "false") + ":"
                        + (mDrinkApp.isEffectSoundMute() ? "true" : "false"));
                editor_background.commit();
                break;

            // Only the flag changes here, since no effect player is held by this screen; the same
            // combined string is saved as in the background case.
            case R.id.btn_setting_effectsound:
                Log.d("jtest", "EffectSound check : " + tbtn_SettingEffectSound.isChecked());
                if (!tbtn_SettingEffectSound.isChecked()) {
                    mDrinkApp.setEffectSoundMute(true);
                } else {
                    mDrinkApp.setEffectSoundMute(false);
                }
                SharedPreferences.Editor editor_effect = sharedPreferences.edit();
                editor_effect.putString("music", (mDrinkApp.isBackgoundSoundMute() ? "true" : "false") + ":"
                        + (mDrinkApp.isEffectSoundMute() ? "true" : "false"));
                editor_effect.putString("music", (mDrinkApp.isBackgoundSoundMute() ? "true" : "false") + ":"
                        + (mDrinkApp.isEffectSoundMute() ? "true" : "false"));
                editor_effect.commit();
                break;

            case R.id.txt_share:
                showShareDialog();
                break;

            case R.id.txt_contact:
                // Shows the coming-soon string as a short toast.
                Toast.makeText(this, getResources().getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_facebook_home:
                // Opens the page in the native app when it is installed, otherwise in a browser.
                startActivity(getOpenFacebookIntent(this));
                break;

            case R.id.btn_dictionary_exit:
                drawer.closeDrawer(drawerView_dictionary);
                break;

            case R.id.btn_content_back:
                // The content area is a horizontal scroll: scrolling fully left shows the list
                // again, and onItemClick scrolls fully right to show an entry.
                scrollView.fullScroll(View.FOCUS_LEFT);
                break;

            case R.id.btn_content_exit:
                drawer.closeDrawer(drawerView_dictionary);
                break;
        }
    }

    /**
     * Called with the id of an unselected tile. A linear search matches the id, selects that tile
     * and starts its animation, and resets every other tile. For example, tapping iv_bomb while
     * tile 0 is selected: i=4 gets the go title, the frame and a running animation, while i=0 gets
     * its plain title back and its animation stopped. An id not in the list leaves no tile
     * selected.
     */
    public void ToggleFunction(int id) {
        disableFocusable();

        for (int i = 0; i < imageview_ids.length; i++) {
            if (id == imageview_ids[i]) {
                imageview_btns[i].setFocusable(true);
                textview_btns[i].setText(str_FocusOn[i]);
                textview_btns[i].setBackgroundResource(R.drawable.main_title);
                animations[i].start();
            } else {
                imageview_btns[i].setFocusable(false);

                // Init fills all fifteen slots, so this check passes for every index there.
                if (animations[i] != null) {
                    textview_btns[i].setText(str_FocusOff[i]);
                    textview_btns[i].setBackgroundDrawable(null);
                    animations[i].stop();
                }
            }
        }
    }

    /**
     * All the dialog helpers work the same way: a dialog with the same tag is removed in the same
     * transaction, the transaction is added to the back stack so Back pops it, and show commits it
     * with the tag, drawn frameless and fullscreen-translucent.
     */
    private void showBokDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("bok");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        bokbulbokDialogFragment = new BokbulbokDialogFragment();
        bokbulbokDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        bokbulbokDialogFragment.show(ft, "bok");
    }

    private void showRealityDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("reality");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        realityDialogFragment = new RealityDialogFragment();
        realityDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        realityDialogFragment.show(ft, "reality");
    }

    private void showMiniGameDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("mini_game");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        miniGameDialogFragment = new MiniGameDialogFragment();
        miniGameDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        miniGameDialogFragment.show(ft, "mini_game");
    }

    private void showEntertainerGameDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("entertainer_game");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        entertainerGameDialogFragment = new EntertainerGameDialog();
        entertainerGameDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        entertainerGameDialogFragment.show(ft, "entertainer_game");
    }

    /**
     * When the application reports no background music and no ringing call, a new player replaces
     * the old reference and starts.
     */
    @Override
    protected void onResume() {
        Log.d("jtest", "onResume : " + mDrinkApp.isBackgroundSound());
        if (!mDrinkApp.isBackgroundSound() && !mDrinkApp.isRinging()) {
            backgroundSound = new BackgroundSound(this);
            mDrinkApp.setBackgroundSound(backgroundSound);
            backgroundSound.startBackgroundSound();
        }
        super.onResume();
        // Shown only after super.onResume, and the array is cleared afterwards so a later resume
        // does not show the same popups again.
        if (pendingEventIds != null) {
            for (int i = 0; i < pendingEventIds.length; i++) {
                showEventDialog(pendingEventIds[i]);
            }
            pendingEventIds = null;
        }
    }

    /**
     * If the main flag or any game flag is set when the user leaves, for example with the Home
     * button, the music stops and the home-button flag is raised for the return.
     */
    @Override
    protected void onUserLeaveHint() {
        if (mDrinkApp.isJongHyun() || mDrinkApp.isMain() || mDrinkApp.isBomb() || mDrinkApp.isShark() || mDrinkApp.isMouse() || mDrinkApp.isFinger()
                || mDrinkApp.isTruth() || mDrinkApp.isSoonsil() || mDrinkApp.isRoulette() || mDrinkApp.isBeerPong() || mDrinkApp.isUpDown() || mDrinkApp.isSlidingPlate()
                || mDrinkApp.isFindDifference() || mDrinkApp.isTelepathy() || mDrinkApp.isFuck() || mDrinkApp.isMovie() || mDrinkApp.isParoma() || mDrinkApp.isQuote() || mDrinkApp.isFood()) {
            backgroundSound.stopBackgroundSound();
            mDrinkApp.setHomeButton(true);
        }

        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        Log.d("jtest", "onBackPressed");
        // The music is stopped before the default back handling closes the screen.
        backgroundSound.stopBackgroundSound();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        Log.d("jtest", "onPause");
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        Log.d("jtest", "onStop");
        // Runs only while this screen owns the music; launching a game clears the main flag, so
        // the music keeps playing into the game screen.
        if (mDrinkApp.isMain()) {
            mDrinkApp.setHomeButton(true);
            backgroundSound.stopBackgroundSound();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Opens the settings drawer only for REQUEST_CODE with RESULT_OK while the effect sound is
        // muted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (mDrinkApp.isEffectSoundMute()) {
                        drawer.openDrawer(drawerView);
                    }
                    break;
            }
        }
    }

    /**
     * Picks the table from the language code: ja uses dictionary_ja, zh uses dictionary_zh, ko
     * uses dictionary, and any other code, for example fr, uses dictionary_en. createDataBase runs
     * before openDataBase. Rows are added in cursor order, read by the column names title and
     * content; on IOException the trace is printed and the list keeps whatever rows were already
     * added. finally closes both the handler and the cursor.
     */
    private void getDictionaryData() {
        Cursor cursor = null;
        DBHandler db = null;
        String title, content;

        try {
            db = new DBHandler(this);
            db.createDataBase();
            db.openDataBase();

            if (mDrinkApp.getLanguage().equals("ja")) {
                cursor = db.queryAll("dictionary_ja");
            } else if (mDrinkApp.getLanguage().equals("zh")) {
                cursor = db.queryAll("dictionary_zh");
            } else {
                if (mDrinkApp.getLanguage().equals("ko")) {
                    cursor = db.queryAll("dictionary");
                } else {
                    cursor = db.queryAll("dictionary_en");
                }
            }

            while (cursor.moveToNext()) {
                title = cursor.getString(cursor.getColumnIndex("title"));
                content = cursor.getString(cursor.getColumnIndex("content"));

                DictionaryModel model = new DictionaryModel(title, content);

                dictionaryModels.add(model);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
            if (cursor != null) cursor.close();
        }
    }

    /**
     * The list position indexes dictionaryModels directly, which holds because the adapter serves
     * that same list in the same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        txt_content_title.setText(checkTextLength(dictionaryModels.get(position).getTitle()));
        txt_content.setText(dictionaryModels.get(position).getContent());
        scrollView.fullScroll(View.FOCUS_RIGHT);

    }

    /**
     * Titles longer than 14 characters become their first 10 characters plus "...": a 15-character
     * title turns into 13 characters, while a 14-character one is returned unchanged.
     */
    private String checkTextLength(String title) {
        String tmp;

        Log.d("JJO_DEBUG", "String length " + title.length());
        if (title.length() > 14) {
            tmp = title.substring(0, 10);
            title = tmp + "...";
        }
        return title;
    }

    private void showShareDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("share");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        shareDialogFragment.show(ft, "share");
    }

    private void showContactUsDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("contact_us");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        contactUsDialogFragment = new ContactUsDialogFragment();
        contactUsDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        contactUsDialogFragment.show(ft, "contact_us");
    }

    /**
     * getPackageInfo throws when the native app is missing, and the catch then builds a web-page
     * intent instead; it is static, so it needs only a Context.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;

        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        }

        return intent;
    }

    /**
     * Reads dictionaryModels straight from the activity; it never calls notifyDataSetChanged,
     * which works here because the list is filled before setAdapter.
     */
    private class DictionListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dictionaryModels.size();
        }

        @Override
        public Object getItem(int position) {
            return dictionaryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_dictionary, null);

                holder = new ViewHolder();
                holder.txt_gamename = (TextView) convertView.findViewById(R.id.txt_gamename);
                holder.btn_arrow = (ImageView) convertView.findViewById(R.id.btn_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DictionaryModel dictionaryModel = dictionaryModels.get(position);
            holder.txt_gamename.setText(dictionaryModel.getTitle());

            return convertView;
        }
    }

    private class ViewHolder {
        TextView txt_gamename;
        ImageView btn_arrow;
    }

    /**
     * The id is part of the tag, so popups with different ids can be open together, while a
     * repeated id replaces the earlier dialog; the id is passed to the fragment before show.
     */
    private void showEventDialog(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("event" + id);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        eventDialogFragment = new EventDialogFragment();
        eventDialogFragment.setId(id);
        eventDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        eventDialogFragment.show(ft, "event" + id);
    }

    private void testDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
    }

    /**
     * The task is kept in a field; its result reaches the screen through onPostExecute or
     * pendingEventIds.
     */
    private void getEvent() {
        String url = DrinkingWar.SERVER + "/api/popup";

        HttpLib.ParamModel params = new HttpLib.ParamModel();
        params.setUrl(url);

        eventTask = new GetEventTask();
        eventTask.execute(params);
    }

    private GetEventTask eventTask;
    // Popup ids that came while the screen was stopped; onResume shows them.
    private int[] pendingEventIds;

    /**
     * Parses a reply such as {"data":[{"id":3},{"id":7}]} into id = {3, 7}, which produces two
     * dialogs tagged "event3" and "event7". An empty data array gives a zero-length id and success
     * with no dialogs; a null reply or a JSON error returns false.
     */
    private class GetEventTask extends AsyncTask<HttpLib.ParamModel, Void, Boolean> {
        int[] id;

        @Override
        protected Boolean doInBackground(HttpLib.ParamModel... params) {
            HttpLib http = new HttpLib();
            http.setMethod(2);
            String result = http.sendGet(params[0]);

            if (result == null) {
                return false;
            }

            try {
                JSONObject object = new JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("data");

                // id is allocated only after "data" has been read, and every path that leaves it
                // unset returns false, so onPostExecute reads id only on success.
                id = new int[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject idObject = jsonArray.getJSONObject(i);
                    id[i] = idObject.getInt("id");
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A dialog committed after the state is saved would throw IllegalStateException, hence
            // the check between logging a failure and showing the popups at once.
            if (!success) {
                Log.d("JJO_DEBUG", "Get event failed");
            } else if (getSupportFragmentManager().isStateSaved()) {
                // The user left the screen first: no dialog can be added now.
                pendingEventIds = id;
            } else {
                for (int i = 0; i < id.length; i++) {
                    showEventDialog(id[i]);
                }
            }
        }
    }

    /**
     * Fetches the version-check URL with a plain GET and keeps the whole body as text for
     * onPostExecute.
     */
    class HttpTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(str_VersionCheck);
                connection =(HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setDoInput(true);

                connection.getInputStream();

                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";

                // Each line gets a "\n" back, so the body keeps its line structure; a one-line
                // body "abc" becomes "abc\n".
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                reader.close();
                str_VersionCheckResult = builder.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // also after a failed read: disconnect closes its stream too
                if (connection != null) connection.disconnect();
            }

            // The field is returned as well as stored; if the read fails before it is assigned, it
            // stays null and onPostExecute shows nothing.
            return str_VersionCheckResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d("jtest", "version : " + str_VersionCheckResult);
            if (str_VersionCheckResult != null) {
                // substring(8, 9) takes the single character at index 8; any value other than "0"
                // brings up the update dialog.
                String result = str_VersionCheckResult.substring(8, 9);

                if (!result.equals("0")) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog));
                    alert.setTitle("Version Check..");
                    alert.setMessage(getResources().getString(R.string.update_info))
                            .setPositiveButton("update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                    marketLaunch.setData(Uri.parse("market://details?id=com.dorvatix.platform.drinkingwar"));
                                    startActivity(marketLaunch);
                                }
                            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        }
    }
}
