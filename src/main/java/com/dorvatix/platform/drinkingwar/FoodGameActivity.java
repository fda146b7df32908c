/*
 * Runs a picture-guessing game in which a food image sits under twenty tappable curtain buttons
 * that the player lifts one by one or all at once. Start calls GetFoodImages, which fetches image
 * URLs from the server on a background thread, shuffles them into foodUrlList, and shows the first
 * one with Glide. Next plays a transition animation and loads the next URL; Answer uncovers the
 * whole image. Each image shown is removed from the front of the list, and an empty list triggers
 * a new fetch. The static buttonLock flag blocks Answer and Next while a transition runs.
 */
package com.dorvatix.platform.drinkingwar;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodGameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_CURTAIN = "curtain";
    /**
     * Filled in init from the layout ids curtain_1 to curtain_20, so the array length must match
     * how many of those ids exist.
     */
    private ImageButton[] curtains;
    private ImageView imgViewFood;
    private ImageView imgViewFoodCurtain;
    /**
     * Written by doInBackground on a worker thread and read on the UI thread. Each shown image is
     * taken off the front, and an empty list makes the next Next tap fetch again.
     */
    private List<String> foodUrlList;
    /**
     * Static, so it is shared by every instance of this activity in the process. It is true from
     * the start of the Next animation until the image load is requested, or until the five-second
     * handler clears it.
     */
    private static boolean buttonLock = false;
    /**
     * Holds the most recently loaded sample id, which the load-complete listener plays.
     */
    private int soundId;
    private SoundPool soundPool;
    private DrinkingWarApplication mDrinkApp;
    private BackgroundSound backgroundSound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_game);
        curtains = new ImageButton[20];
        foodUrlList = new ArrayList<>();
        init();
    }

    private void init()
    {
        int id;
        mDrinkApp = (DrinkingWarApplication) getApplication();
        // Marks this screen as the current one in the application object. The home-button state is
        // turned off while the game is open.
        mDrinkApp.setPresentActivity(DrinkingWar.FOOD_GAME_ACTIVITY);
        mDrinkApp.setHomeButton(false);

        backgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();

        // With maxStreams set to 1, at most one click sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        imgViewFood = (ImageView)FoodGameActivity.this.findViewById(R.id.image_food);
        imgViewFoodCurtain = (ImageView)FoodGameActivity.this.findViewById(R.id.image_food_with_curtain);
        for(int i=0;i<curtains.length;i++)
        {
            // For example, i = 0 looks up "curtain_1" and i = 19 looks up "curtain_20". The result
            // feeds findViewById and setTag with no null check, so every one of these ids must
            // exist.
            id = getResources().getIdentifier("curtain_"+(i+1), "id", getPackageName());
            curtains[i] = (ImageButton)findViewById(id);
            // The tag is how the default branch of onClick recognises a curtain, because curtain
            // ids have no case of their own.
            curtains[i].setTag(TAG_CURTAIN);
        }

        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_answer).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        GuideDialogFragment guideFragment;
        FragmentTransaction ft;
        Fragment prev;
        switch (v.getId())
        {
            case R.id.btn_home:
                // Does the same as onBackPressed: stops the music, switches the app flags back to
                // the main screen, and finishes.
                backgroundSound.stopBackgroundSound();
                mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
                mDrinkApp.setFood(false);
                mDrinkApp.setMain(true);
                finish();
                break;
            case R.id.btn_guide:
                ft = getSupportFragmentManager().beginTransaction();
                // Any guide dialog already shown under the tag "dialog" is removed first, so only
                // one is open at a time.
                prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                guideFragment = new GuideDialogFragment();
                guideFragment.setAgument("food_game");
                guideFragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                guideFragment.show(ft, "dialog");
                break;
            case R.id.btn_answer:
                // Ignored while a Next transition holds buttonLock.
                if(!buttonLock) {
                    v.setVisibility(View.GONE);
                    FoodGameActivity.this.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                    // Hides every remaining curtain at once to reveal the whole image. The Next
                    // button replaces Answer.
                    for (View view : curtains) {
                        view.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_start:
                // Only starts the fetch. The start button and dark overlay are hidden in
                // onPostExecute, and only after a non-empty result.
                getFoodImageData();
                break;
            case R.id.btn_next:
                if(!buttonLock) {
                    getNextImages();
                    v.setVisibility(View.GONE);
                    FoodGameActivity.this.findViewById(R.id.btn_answer).setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Only views registered with this listener reach this branch, and the curtains are
                // the only tagged ones.
                if(v.getTag().equals(TAG_CURTAIN)) {
                    if(!mDrinkApp.isEffectSoundMute()) {
                        // Each tap loads the sample again and replaces the listener. When loading
                        // finishes, the listener plays whatever id soundId holds at that moment.
                        soundId = soundPool.load(this, R.raw.sound_click_food, 1);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                soundPool.play(soundId, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                            }
                        });
                    }
                    // The curtain hides whether or not effect sounds are muted.
                    v.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void getNextImages()
    {
        // With no URLs left, a new batch is fetched instead of animating. GetFoodImages then shows
        // that batch's first image.
        if(foodUrlList.size() == 0)
        {
           getFoodImageData();
        }else
        {
            final Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.animation_move_food_1);
            Animation animation2 = AnimationUtils.loadAnimation(this,R.anim.animation_move_food_2);

            // animation1 runs on the visible image and animation2 on the curtained copy. Only
            // animation2's listener changes state.
            imgViewFood.startAnimation(animation1);
            imgViewFoodCurtain.setVisibility(View.VISIBLE);
            imgViewFoodCurtain.startAnimation(animation2);

            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Locks Answer and Next and hides the curtains for the length of the
                    // transition.
                    FoodGameActivity.buttonLock = true;
                    for(View view : curtains)
                    {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Brings all twenty curtains back before the new image loads under them.
                    imgViewFoodCurtain.setVisibility(View.GONE);
                    for(View view : curtains)
                    {
                        view.setVisibility(View.VISIBLE);
                    }
                    final ProgressDialog progressDialog = new ProgressDialog(FoodGameActivity.this);
                    progressDialog.setMessage("Loading Image...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // remove(0) takes the front URL and drops it, so each URL in a batch shows
                    // once. thumbnail(0.5f) first shows a half-size version.
                    Glide.with(FoodGameActivity.this)
                            .load(foodUrlList.remove(0))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    progressDialog.dismiss();
                                    // Returning false leaves Glide to finish the request its
                                    // default way, in both this callback and the next.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    progressDialog.dismiss();
                                    return false;
                                }
                            })
                            .thumbnail(0.5f)
                            .into(imgViewFood);

                    // Released as soon as the load is requested, not when the image arrives.
                    FoodGameActivity.buttonLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Clears the lock 5 × 1000 = 5000 ms after Next, whatever state the animation is in.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonLock = false;
                }
            }, 5*1000);
        }
    }

    private  void getFoodImageData()
    {
        HttpLib.ParamModel params = new HttpLib.ParamModel();
        // Endpoint path appended to the DrinkingWar.SERVER base address.
        params.setUrl(DrinkingWar.SERVER + "/api/get_food_game_data");
        new GetFoodImages().execute(params);
    }

    @Override
    public void onBackPressed() {
        // Restores the same app flags as the home button before the activity closes.
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();
        mDrinkApp.setFood(false);
        mDrinkApp.setMain(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound pool's native resources once the activity is gone.
        soundPool.release();
    }

    /**
     * Shows a blocking dialog in onPreExecute, fills foodUrlList in doInBackground, then shows the
     * batch's first image and unlocks the curtains in onPostExecute.
     */
    private class GetFoodImages extends AsyncTask<HttpLib.ParamModel,Void,Void>
    {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(FoodGameActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(HttpLib.ParamModel... params) {
            HttpLib http = new HttpLib();
            JSONObject jsonData ;
            JSONObject temp;
            JSONArray jsonArray;
            String  urlFormat;
            http.setMethod(2);
            // sendGet gives null when the server cannot be reached or answers with an error status.
            String response = http.sendGet(params[0]);
            if (response == null) {
                return null;
            }
            try {
                jsonData = new JSONObject(response);
                // Only a body whose "code" is 200 fills the list; any other code leaves it
                // unchanged. For example, aws_s3_url "A", base_dir "B" and question_image "C" give
                // the URL "ABC".
                if(jsonData.optInt("code") == 200)
                {
                    jsonArray = jsonData.getJSONArray("data");
                    urlFormat = jsonData.getString("aws_s3_url");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        temp = jsonArray.getJSONObject(i);
                        foodUrlList.add(urlFormat+temp.getString("base_dir") + temp.getString("question_image"));
                    }
                    // Shuffles the whole list, including any URLs left over from an earlier batch.
                    Collections.shuffle(foodUrlList);
                }
            } catch (JSONException e) {
                // If parsing fails partway, the entries added so far stay in the list unshuffled.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The list is still empty if the response was null, the code was not 200, or "data"
            // was empty. The toast is shown and the start button stays visible for a retry.
            if(foodUrlList.size() == 0)
            {
                Toast.makeText(FoodGameActivity.this,"Error was occurred please check your network status please.",Toast.LENGTH_SHORT).show();
            }else
            {
                final ProgressDialog progressDialog = new ProgressDialog(FoodGameActivity.this);
                progressDialog.setMessage("Loading Image...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                Glide.with(FoodGameActivity.this)
                        .load(foodUrlList.remove(0))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progressDialog.dismiss();
                                // If the first image fails to load, the game moves on to the next
                                // URL, or fetches again when none are left.
                                getNextImages();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressDialog.dismiss();
                                return false;
                            }
                        })
                        .thumbnail(0.5f)
                        .into(imgViewFood);

                // Switches from the start screen to play: start and the dark overlay go away and
                // Answer appears.
                findViewById(R.id.btn_start).setVisibility(View.GONE);
                findViewById(R.id.bg_dark).setVisibility(View.GONE);
                findViewById(R.id.btn_answer).setVisibility(View.VISIBLE);

                // Curtains only start taking taps after the first successful fetch. Each fetch covers
                // its first image with all curtains, including those the last answer lifted.
                for(View view : curtains)
                {
                    view.setOnClickListener(FoodGameActivity.this);
                    view.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
