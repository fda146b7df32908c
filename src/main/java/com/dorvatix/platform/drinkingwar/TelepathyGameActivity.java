/*
 * Runs a two-choice party question screen: it fetches question pairs from the server, shows one
 * pair at a time with a short countdown, and reveals animated hearts when the countdown ends. A
 * background fetch fills the shared gameData pool on the UI thread. The "next" button draws a
 * random pair from that pool and removes it. When the pool is empty, the next press starts a new
 * fetch, and that fetch then shows a question itself. Navigating away stops the background sound
 * and updates the application's screen flags.
 */
package com.dorvatix.platform.drinkingwar;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatix.platform.drinkingwar.Model.TelepathyModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelepathyGameActivity extends BaseActivity implements View.OnClickListener{


    private DrinkingWarApplication mDrinkApp;
    /**
     * Pool of questions not yet shown; each question is removed when displayed, so none repeats
     * until the pool is refilled by a fetch.
     */
    private ArrayList<TelepathyModel> gameData = new ArrayList<>();
    private BackgroundSound backgroundSound;

    private TextView txtView1;
    private TextView txtView2;
    private ImageView imageView1;
    private ImageView imageView2;


    private TextView txtTimerLeft;
    private TextView txtTimerRight;
    private ImageView heartLeft;
    private ImageView heartRight;
    private CountDownTimer countDownTimer;
    /**
     * Kept so onDestroy can cancel a fetch that is still running; it is replaced by each new
     * fetch.
     */
    private AsyncTask<HttpLib.ParamModel, Void, Boolean> gameDataTask;

    private SoundPool soundPoolCount;
    private int soundCountId;
    /**
     * Set by the SoundPool load listener; until then the countdown plays silently rather than
     * playing an unloaded sample.
     */
    private boolean countSoundLoaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_of_two_game);

        // The application object holds state shared across screens: the current screen, sound
        // settings and game flags.
        mDrinkApp = (DrinkingWarApplication)getApplication();
        mDrinkApp.setPresentActivity(DrinkingWar.GOONGHAP_GAME_ACTIVITY);
        mDrinkApp.setHomeButton(false);

        // The sound is handed to the application before it starts.
        backgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();

        initUI();
    }


    private void initUI() {
        txtView1 = (TextView)findViewById(R.id.txt_view_1);
        txtView2 = (TextView)findViewById(R.id.txt_view_2);
        imageView1 = (ImageView)findViewById(R.id.image_view_1);
        imageView2 = (ImageView)findViewById(R.id.image_view_2);

        txtTimerLeft = (TextView)findViewById(R.id.txt_view_timer_left);
        txtTimerRight = (TextView)findViewById(R.id.txt_view_timer_right);
        heartLeft = (ImageView)findViewById(R.id.image_view_left_heart);
        heartRight = (ImageView)findViewById(R.id.image_view_right_heart);

        // Hearts stay hidden until the countdown finishes, but their animations start now, so they
        // are already running once onFinish shows them.
        heartLeft.setVisibility(View.GONE);
        heartRight.setVisibility(View.GONE);
        ((AnimationDrawable)(heartLeft.getBackground())).start();
        ((AnimationDrawable)(heartRight.getBackground())).start();

        ImageView sirenLeft = (ImageView)findViewById(R.id.siren_left);
        ImageView sirenRight = (ImageView)findViewById(R.id.siren_right);
        ((AnimationDrawable)(sirenLeft.getBackground())).start();
        ((AnimationDrawable)(sirenRight.getBackground())).start();

        // The extra 500 ms makes the first tick, at about 3500 ms left, show 3 after integer
        // division truncates. Later ticks at about 2500 and 1500 ms show 2 and 1.
        countDownTimer = new CountDownTimer(3500, 1000) {
            public void onTick(long millisUntilFinished) {

                txtTimerLeft.setText(String.valueOf((int)(millisUntilFinished/1000)));
                txtTimerRight.setText(String.valueOf((int)(millisUntilFinished/1000)));
            }
            public void onFinish() {
                txtTimerLeft.setVisibility(View.GONE);
                txtTimerRight.setVisibility(View.GONE);
                heartLeft.setVisibility(View.VISIBLE);
                heartRight.setVisibility(View.VISIBLE);
            }
        };

        // One stream is enough, since only the countdown sample is ever played.
        soundPoolCount = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        soundPoolCount.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                countSoundLoaded = true;
            }
        });
        // Loading is asynchronous: the id comes back at once, but the sample can be played only
        // after the listener above fires.
        soundCountId = soundPoolCount.load(this, R.raw.countdown, 1);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);

        // The first question is not shown here; it appears when the fetch's onPostExecute calls
        // setNewQuestion.
        getGameData();
    }

    private void setTestData() {
        // Five references to one identical placeholder pair, with "none" given in place of image
        // URLs.
        TelepathyModel model = new TelepathyModel("짜장면","짬뽕","none","none");
        gameData.add(model);
        gameData.add(model);
        gameData.add(model);
        gameData.add(model);
        gameData.add(model);
    }


    private void getGameData() {
        HttpLib.ParamModel params = new HttpLib.ParamModel();
        params.setUrl(DrinkingWar.SERVER + "/api/get_goonghap_data");
        gameDataTask = new GetGameDataAsync().execute(params);
    }

    private void setNewQuestion() {
        if (this.gameData.size() == 0) {
            // The new fetch shows a question from its onPostExecute, so this press shows nothing
            // yet.
            getGameData();
        } else {
            // The index is the current time modulo the pool size. For example, with 5 questions
            // left and a time ending in ...003, the index is 3.
            int rand_idx = (int)Math.abs(System.currentTimeMillis() % this.gameData.size());
            TelepathyModel model = this.gameData.remove(rand_idx);
            txtView1.setText(model.getQuestionStr1());
            txtView2.setText(model.getQuestionStr2());
            Glide.with(this).load(model.getQuestionUrl1()).thumbnail(0.4f).into(imageView1);
            Glide.with(this).load(model.getQuestionUrl2()).thumbnail(0.4f).into(imageView2);
            // Each question starts from the countdown state: hearts hidden and numbers shown,
            // undoing what the previous onFinish changed.
            heartLeft.setVisibility(View.GONE);
            heartRight.setVisibility(View.GONE);
            txtTimerLeft.setVisibility(View.VISIBLE);
            txtTimerRight.setVisibility(View.VISIBLE);
            countDownTimer.start();
            // The effect-mute setting and the load flag both gate the sound, but the visual
            // countdown runs either way.
            if(!mDrinkApp.isEffectSoundMute() && countSoundLoaded) {
                soundPoolCount.play(soundCountId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                // The home button resets the same application state as onBackPressed and then
                // closes the screen.
                backgroundSound.stopBackgroundSound();
                mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
                mDrinkApp.setTelepathy(false);
                mDrinkApp.setMain(true);
                finish();
                break;
            case R.id.btn_guide:
                showGuideDialog("telepathy_game");
                break;
            case R.id.btn_next:
                setNewQuestion();
                break;
        }
    }

    private void showGuideDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any guide dialog already showing under the "dialog" tag is removed first, so only one is
        // open at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack means a back press dismisses the dialog
        // instead of this screen.
        ft.addToBackStack(null);
        GuideDialogFragment guideFragment = new GuideDialogFragment();
        guideFragment.setAgument(category);
        // No frame and a translucent fullscreen theme let the guide cover the game screen.
        guideFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guideFragment.show(ft, "dialog");
    }


    @Override
    public void onBackPressed() {
        // Back leaves the screen like the home button and applies the same state changes.
        super.onBackPressed();
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();
        mDrinkApp.setTelepathy(false);
        mDrinkApp.setMain(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running would show its question on this destroyed screen: its image loads
        // throw.
        gameDataTask.cancel(false);
        // Releasing the pool frees the loaded countdown sample.
        try {
            soundPoolCount.release();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches and parses question pairs off the UI thread. The result is true only when the
     * response arrived, reported code 200 and parsed fully.
     */
    private class GetGameDataAsync extends AsyncTask<HttpLib.ParamModel, Void, Boolean> {
        // Filled on the background thread, added to gameData on the UI thread in onPostExecute.
        private final ArrayList<TelepathyModel> fetched = new ArrayList<>();

        @Override
        protected Boolean doInBackground(HttpLib.ParamModel ...params) {
            HttpLib http = new HttpLib();
            http.setMethod(2);
            // sendGet gives null when the server cannot be reached or answers with an error status.
            String response = http.sendGet(params[0]);
            if (response == null) {
                return false;
            }
            try {
                JSONObject result = new JSONObject(response);

                // optInt yields 0 when "code" is absent, so a response without a code counts as a
                // failure.
                if (result.optInt("code") != 200) {
                    return false;
                }

                JSONArray data = result.getJSONArray("data");
                // The prefix is joined to each image name as is, with no separator added; a name
                // "a.png" with prefix P becomes "Pa.png".
                String aws_s3_url = result.getString("aws_s3_url");

                // A missing key in any item throws JSONException and ends the loop; items parsed
                // before it remain in fetched.
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    TelepathyModel model = new TelepathyModel(
                        obj.getString("text_1"),
                        obj.getString("text_2"),
                        aws_s3_url + obj.getString("image_1"),
                        aws_s3_url + obj.getString("image_2")
                    );
                    // Questions are collected for the list that setNewQuestion draws from.
                    fetched.add(model);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // This runs on the UI thread, so gameData is changed only there. Whatever was fetched
            // is added even when the result is false, including items parsed before a failure.
            gameData.addAll(fetched);
            // A question is shown only when the fetch succeeded and brought one (setNewQuestion
            // would fetch again at once, without end). Otherwise the screen keeps its previous
            // content.
            if (aBoolean && gameData.size() != 0) {
                setNewQuestion();
            }
        }
    }
}
