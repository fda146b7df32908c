/*
 * Runs a two-team spot-the-difference round: it fetches a batch of questions from the server,
 * shows one at random as two images, and gives a point to the team whose image is touched near the
 * stored answer point. onCreate checks connectivity, then init wires up the views, sound pools and
 * screen scale factor, and getGameData starts a GetGameData task whose onPostExecute fills the
 * shared questions list and calls loadQuestion. loadQuestion takes one question out of the list
 * and loads both images through Glide, setting ready flags that onTouch needs before it judges a
 * tap. A correct tap marks the question solved, shows a mark on both images and schedules the next
 * question on the handler; an empty list makes loadQuestion fetch a new batch.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvatix.platform.drinkingwar.Model.FindDifferenceModel;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindTheDifferenceActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener{

    private ImageView imageView1, imageView2, imageViewSirenRed, imageViewSirenBlue;
    private View correctMark1, correctMark2, imageViewWrongRed, imageViewWrongBlue;
    private TextView txtViewScoreRed, txtViewScoreBlue;

    /**
     * Pool of questions not yet shown; loadQuestion removes one each time, so a question appears
     * at most once per batch, and onPostExecute appends each new batch to it.
     */
    private ArrayList<FindDifferenceModel> questions;
    /**
     * Null until the first question loads; onTouch ignores touches while it is null or already
     * solved.
     */
    private FindDifferenceModel currentQuestion;
    /**
     * Reset to false for every question and set true by each image's Glide listener; onTouch
     * judges a tap only when both are true.
     */
    private boolean image_1_ready, image_2_ready;
    /**
     * Only ever incremented, on correct taps; a wrong tap deducts nothing.
     */
    private int scoreRed, scoreBlue;

    private DrinkingWarApplication mDrinkApp;
    private BackgroundSound backgroundSound;
    /**
     * Screen width divided by the 1920px reference width, set in init; answer coordinates and mark
     * offsets are multiplied by it. A 1080px-wide screen gives 1080 / 1920 = 0.5625.
     */
    private static float correction_value;

    /**
     * Each sound has its own pool, and each loaded flag is set by that pool's load listener so
     * play is skipped until the sample is ready.
     */
    private int correctSoundId, wrongSoundId;
    private SoundPool soundPoolCorrect, soundPoolWrong;
    private boolean correctSoundLoaded, wrongSoundLoaded;

    private GuideDialogFragment guideFragment;
    /**
     * Created with the activity on the main thread, so every posted runnable runs on the UI
     * thread; onDestroy clears all of them.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the most recent fetch, since each getGameData call replaces it; onDestroy cancels
     * that one.
     */
    private AsyncTask<HttpLib.ParamModel, Void, Boolean> gameDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_the_difference);

        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // No mobile connection and no Wi-Fi means the dialog's OK button closes the activity.
        // Missing Wi-Fi alone gives a dismissable warning. In both cases init and the fetch below
        // still run. A device without Wi-Fi has no Wi-Fi info (null), which counts as Wi-Fi off.
        if ((netMobile == null || !netMobile.isConnected()) && (netWifi == null || !netWifi.isAvailable())) {
            // onCreate already runs on the UI thread, so this Runnable runs at once and the dialog
            // appears before init.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(FindTheDifferenceActivity.this, R.style.myDialog));
                    ab.setTitle("Warning!");
                    ab.setMessage(getResources().getString(R.string.network_state_check));
                    ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FindTheDifferenceActivity.this.finish();
                        }
                    }).show();

                }
            });
        } else if (netWifi == null || !netWifi.isAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(FindTheDifferenceActivity.this, R.style.myDialog));
                    ab.setTitle("Warning!");
                    ab.setMessage(getResources().getString(R.string.wifi_is_off));
                    ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();

                }
            });
        }

        // init comes first so the views and the questions list exist before the task can reach
        // onPostExecute.
        init();
        getGameData();
    }

    private void init() {
        mDrinkApp = (DrinkingWarApplication) getApplication();
        // Records this screen as the current one on the application object.
        mDrinkApp.setPresentActivity(DrinkingWar.FIND_DIFFERENCE_GAME_ACTIVITY);
        mDrinkApp.setHomeButton(false);

        // Handed to the application object as well; the home button and back press stop it.
        backgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();

        imageView1 = (ImageView) findViewById(R.id.img_1);
        imageView2 = (ImageView) findViewById(R.id.img_2);

        imageView1.setOnTouchListener(this);
        imageView2.setOnTouchListener(this);

        findViewById(R.id.btn_pass).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);

        correctMark1 = findViewById(R.id.correct_mark_1);
        correctMark2 = findViewById(R.id.correct_mark_2);
        imageViewSirenRed = (ImageView) findViewById(R.id.siren_red_team);
        imageViewSirenBlue = (ImageView) findViewById(R.id.siren_blue_team);
        txtViewScoreRed = (TextView) findViewById(R.id.txt_view_score_red);
        txtViewScoreBlue = (TextView) findViewById(R.id.txt_view_score_blue);
        imageViewWrongRed = findViewById(R.id.image_view_wrong_red);
        imageViewWrongBlue = findViewById(R.id.image_view_wrong_blue);

        // Scale factor relative to the 1920px reference width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        correction_value = (float)metrics.widthPixels / 1920.0f;

        questions = new ArrayList<>();
        // Each pool allows one stream, so a sound played again on the same pool replaces the one
        // still playing.
        soundPoolCorrect = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolWrong = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        soundPoolCorrect.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                correctSoundLoaded = true;
            }
        });

        soundPoolWrong.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                wrongSoundLoaded = true;
            }
        });

        // load returns the sample id at once, but the sample is not playable until its load
        // listener fires, hence the loaded flags.
        correctSoundId = soundPoolCorrect.load(this, R.raw.difference_game_correct, 1);
        wrongSoundId = soundPoolWrong.load(this, R.raw.difference_game_wrong, 1);
    }

    private void getGameData() {
        HttpLib.ParamModel param = new HttpLib.ParamModel();
        param.setUrl(DrinkingWar.SERVER + "/api/get_difference_game_data");
        // Each call starts a new task, so a pass on an empty list while a fetch is still running
        // starts a second one.
        gameDataTask = new GetGameData().execute(param);
    }

    private void loadQuestion() {
        // With no questions left the fetch runs again, and its onPostExecute calls back here once
        // questions arrive.
        if (questions.size() == 0) {
            Toast.makeText(FindTheDifferenceActivity.this, getString(R.string.all_question_solved), Toast.LENGTH_SHORT).show();
            getGameData();
            return;
        }
        // Cleared before the new requests start, so taps are refused until both new images have
        // arrived.
        image_1_ready = false;
        image_2_ready = false;

        // Hides the marks left from the previous solved question.
        correctMark1.setVisibility(View.GONE);
        correctMark2.setVisibility(View.GONE);

        // Index is the current time in milliseconds modulo the list size; with 5 questions and a
        // time ending in 1234567, 1234567 % 5 = 2, so the third entry is taken.
        int rand_idx = (int) Math.abs(System.currentTimeMillis() % questions.size());
        // Removing it means a pass also discards the question for good instead of putting it back.
        currentQuestion = questions.remove(rand_idx);

        // Both listeners return false so Glide still sets the image or handles the error itself;
        // on a failed load the flag stays false and every tap gets the not-loaded toast.
        Glide.with(this).load(currentQuestion.getQuestionUrl1())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // Logs the flag before it is set, so it prints the old value.
                        Log.d("aaaaaa", "image_1 :: " + image_1_ready);
                        image_1_ready = true;
                        return false;
                    }
                }).thumbnail(0.5f)
                .into(imageView1);
        Glide.with(this).load(currentQuestion.getQuestionUrl2())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        Log.d("aaaaaa", "image_2 :: " + image_2_ready);
                        image_2_ready = true;
                        return false;
                    }
                }).thumbnail(0.5f)
                .into(imageView2);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean returnValue = false;
        // Returning false leaves the touch unconsumed, so a solved question ignores taps during
        // the delay before the next one.
        if (currentQuestion == null || currentQuestion.isSolved()) {
            return returnValue;
        }

        if (!image_1_ready || !image_2_ready) {
            Toast.makeText(this, "The image is not loaded yet.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only the first touch of a gesture is judged; every other action returns false.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is a square of 50 reference pixels either side of the answer point, in
            // the touched view's own coordinates. With answerX 400 and a factor of 0.5625 the
            // centre is 225 and x must lie between 196.875 and 253.125; both images use the same
            // answer point.
            if (motionEvent.getX() > (currentQuestion.getAnswerX() * correction_value) - (correction_value * 50.0f) &&
                    motionEvent.getX() < (currentQuestion.getAnswerX() * correction_value) + (correction_value * 50.0f) &&
                    motionEvent.getY() > (currentQuestion.getAnswerY() * correction_value) - (correction_value * 50.0f) &&
                    motionEvent.getY() < (currentQuestion.getAnswerY() * correction_value) + (correction_value * 50.0f)) {

                //Play correct sound
                if (!mDrinkApp.isEffectSoundMute() && correctSoundLoaded) {
                    soundPoolCorrect.play(correctSoundId, 1, 1, 1, 0, 1);
                }

                // Set before anything else so that no second tap, from either team, can score this
                // question during the delay.
                currentQuestion.setSolved(true);

                // Marks are placed in the parent layout: the answer point plus each image's offset
                // (254 for the first image, 960 for the second) minus 106 in x, and plus 50 minus
                // 100 in y, all scaled. At a factor of 1 with answerX 400, mark 1 goes to x 548
                // and mark 2 to x 1254.
                correctMark1.setX((correction_value * (float)currentQuestion.getAnswerX()) + ( 254.0f * correction_value) - (106.0f * correction_value));
                correctMark1.setY((correction_value * (float)currentQuestion.getAnswerY()) + ( 50.0f * correction_value) - (100.0f * correction_value));
                correctMark2.setX((correction_value * (float)currentQuestion.getAnswerX()) + ( 960.0f * correction_value) - (106.0f * correction_value));
                correctMark2.setY((correction_value * (float)currentQuestion.getAnswerY()) + ( 50.0f * correction_value) - (100.0f * correction_value));
                correctMark1.setVisibility(View.VISIBLE);
                correctMark2.setVisibility(View.VISIBLE);

                //Score update
                switch (view.getId()) {
                    // A correct tap on the first image scores for red, on the second for blue.
                    case R.id.img_1:    //Increase score red team, red siren animation
                        txtViewScoreRed.setText(String.valueOf(++scoreRed));

                        imageViewSirenRed.setBackgroundResource(R.drawable.siren_default);
                        imageViewSirenRed.setBackgroundResource(R.drawable.frame_anim_siren_red);
                        // The cast relies on the frame animation resource being an animation list.
                        AnimationDrawable frameAnim1 = (AnimationDrawable) imageViewSirenRed.getBackground();
                        frameAnim1.start();
                        break;
                    case R.id.img_2:    //Increase score blue team, blue siren animation
                        txtViewScoreBlue.setText(String.valueOf(++scoreBlue));

                        imageViewSirenBlue.setBackgroundResource(R.drawable.siren_default);
                        imageViewSirenBlue.setBackgroundResource(R.drawable.frame_anim_siren_blue);
                        AnimationDrawable frameAnim2 = (AnimationDrawable) imageViewSirenBlue.getBackground();
                        frameAnim2.start();
                        break;
                }

                //Load next question
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadQuestion();
                    }
                }, 1200);

            } else {
                //Wrong, play warning sound

                if (!mDrinkApp.isEffectSoundMute() && wrongSoundLoaded) {
                    soundPoolWrong.play(wrongSoundId, 1, 1, 1, 0, 1);
                }

                //Display animation
                switch (view.getId()) {
                    // The score text is swapped for the wrong marker for 1200 ms and then restored
                    // with the current score; each wrong tap posts its own restore.
                    case R.id.img_1:
                        txtViewScoreRed.setVisibility(View.GONE);
                        imageViewWrongRed.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageViewWrongRed.setVisibility(View.GONE);
                                txtViewScoreRed.setVisibility(View.VISIBLE);
                                txtViewScoreRed.setText(String.valueOf(scoreRed));
                            }
                        }, 1200);
                        break;
                    case R.id.img_2:
                        txtViewScoreBlue.setVisibility(View.GONE);
                        imageViewWrongBlue.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageViewWrongBlue.setVisibility(View.GONE);
                                txtViewScoreBlue.setVisibility(View.VISIBLE);
                                txtViewScoreBlue.setText(String.valueOf(scoreBlue));
                            }
                        }, 1200);
                        break;
                }
            }
            // Consuming the first touch of a gesture makes the rest of it come here too; those
            // events fall through and return false.
            returnValue = true;
        }
        return returnValue;
    }

    private void showGuideDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any guide dialog already shown under the same tag is removed first so only one is open.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Going on the back stack lets the back key close the dialog before the activity.
        ft.addToBackStack(null);
        guideFragment = new GuideDialogFragment();

        // The category string tells the fragment which guide to show.
        guideFragment.setAgument(category);
        guideFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guideFragment.show(ft, "dialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_home:
                // Home does the same bookkeeping as a back press, then finishes.
                backgroundSound.stopBackgroundSound();
                mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);

                mDrinkApp.setFindDifference(false);
                mDrinkApp.setMain(true);
                finish();
                break;
            case R.id.btn_guide:
                showGuideDialog("find_difference_game");
                break;
            case R.id.btn_pass:
                // Pass skips the current question without scoring; if the pool is empty it
                // triggers a new fetch.
                loadQuestion();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the bookkeeping after it matches the home button.
        super.onBackPressed();
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();
        mDrinkApp.setFindDifference(false);
        mDrinkApp.setMain(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A next question still due or a fetch still running would load images for this destroyed
        // screen, which throws.
        handler.removeCallbacksAndMessages(null);
        // cancel(false) does not interrupt a request already in progress, but a cancelled task
        // gets onCancelled instead of onPostExecute, so no question is loaded afterwards.
        gameDataTask.cancel(false);
        try{
            // Frees both sound pools; any exception is only printed so the rest of destruction is
            // unaffected.
            soundPoolWrong.release();
            soundPoolCorrect.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Questions are collected on the background thread and added to the list on the UI thread in
     * onPostExecute. The fetch starts only at creation or when the list is empty.
     */
    private class GetGameData extends AsyncTask<HttpLib.ParamModel, Void, Boolean> {
        /**
         * Filled on the worker thread and copied into questions only in onPostExecute, so the
         * shared list is only touched on the UI thread.
         */
        private final ArrayList<FindDifferenceModel> fetched = new ArrayList<>();

        @Override
        protected Boolean doInBackground(HttpLib.ParamModel... paramModels) {
            HttpLib http = new HttpLib();
            http.setMethod(2);

            // sendGet gives null when the server cannot be reached or answers with an error status.
            String response = http.sendGet(paramModels[0]);
            if (response == null) {
                return false;
            }
            try{
                JSONObject json = new JSONObject(response);
                // optInt gives 0 when the code is missing, which also fails the check.
                int resultCode = json.optInt("code");
                // Any code other than 200 returns false. No question is loaded.
                if (resultCode != 200) {
                    return false;
                }

                JSONArray gameData = json.getJSONArray("data");
                // Each image URL is this base joined with the question's base path and file name,
                // with no separator added, so the server values must carry their own slashes.
                String aws_s3_url = json.getString("aws_s3_url");
                FindDifferenceModel questionModel;
                for (int i = 0; i < gameData.length(); i++) {
                    JSONObject obj = gameData.getJSONObject(i);
                    questionModel = new FindDifferenceModel(
                            aws_s3_url + obj.getString("image_base_url") + obj.getString("image_1_url"),
                            aws_s3_url + obj.getString("image_base_url") + obj.getString("image_2_url"),
                            obj.getDouble("answer_x"),
                            obj.getDouble("answer_y")
                    );
                    fetched.add(questionModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Questions parsed before the failing item remain in fetched and are still added
                // to the list in onPostExecute.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Appends even when the task failed, so a partial batch becomes available to a later
            // pass.
            questions.addAll(fetched);
            // On failure, or with no question sent, nothing loads and a message says so.
            // currentQuestion stays null or solved, so onTouch ignores every touch until pass
            // fetches again.
            if (aBoolean && questions.size() != 0) {
                loadQuestion();
            } else {
                Toast.makeText(FindTheDifferenceActivity.this, "Error was occurred please check your network status please.", Toast.LENGTH_SHORT).show();
            }
        }


    }
}
