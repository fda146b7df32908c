/*
 * Shows a game screen with two full-size background layers and a SelectFragment placed in its
 * frame layout. init loads the saved best score into the application, decodes and scales the
 * backgrounds, and creates the background music, which it stores on the application so other
 * screens share the same instance. Music starts only when not muted, stops whenever the screen is
 * hidden or left, and restarts on resume.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.fragment.SelectFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

public class SoonsilActivity extends BaseActivity {

    private DrinkingWarApplication mDrinkApp;
    private SharedPreferences mSharedPreferences;
    private BackgroundSound mBackgroundSound;
    private int[] mBitmapId , mBitmap_Width , mBitmap_Hieght;
    /**
     * Holds the two decoded backgrounds, sky first; its length sets how many entries
     * bitmapSettings fills.
     */
    private Bitmap[] mBitmap_Background = new Bitmap[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soonsil);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommonUtil.sendTracker(this, "SoonsilActivity");

        init();
    }

    @Override
    public void onBackPressed() {
        // Tells the application the main screen is current again before finishing.
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);

        mBackgroundSound.stopBackgroundSound();
        mDrinkApp.setSoonsil(false);
        mDrinkApp.setMain(true);

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        if(!mBackgroundSound.isRunning()){
            mBackgroundSound.startBackgroundSound();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Music stops every time this screen is hidden, and onResume starts it again.
        mBackgroundSound.stopBackgroundSound();
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        mDrinkApp.setHomeButton(true);
        mBackgroundSound.stopBackgroundSound();
        super.onUserLeaveHint();
    }

    private void init() {

        mDrinkApp = (DrinkingWarApplication) getApplication();
        mDrinkApp.setPresentActivity(DrinkingWar.SOONSIL_ACTIVITY);

        setPreferences();
        mBitmapId = new int[]{R.drawable.soonsil_sky, R.drawable.soonsil_background};
        mBitmap_Width = new int[]{1920, 1920};
        mBitmap_Hieght = new int[]{1080, 1080};
        bitmapSettings(mBitmap_Background, mBitmap_Width, mBitmap_Hieght, mBitmapId);
        ((ImageView) findViewById(R.id.iv_soonsil_sky)).setImageBitmap(mBitmap_Background[0]);
        ((ImageView) findViewById(R.id.iv_soonsil)).setImageBitmap(mBitmap_Background[1]);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_soonsil, new SelectFragment()).commit();

        // Created inside init during onCreate, so it already exists when onResume first checks it.
        mBackgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(mBackgroundSound);
        if(!mDrinkApp.isBackgoundSoundMute()){
            mBackgroundSound.startBackgroundSound();
        }
    }

    private void setPreferences() {
        mSharedPreferences = getSharedPreferences("musicflag", Context.MODE_PRIVATE);
        // The best score defaults to 0 when nothing has been saved under soonsil_best.
        mDrinkApp.setSoonsilBestScore(mSharedPreferences.getInt("soonsil_best", 0));
    }

    /**
     * Decodes each resource at full size, then replaces it in the array with a copy scaled to the
     * matching width and height. All four arrays are indexed together, so the size and id arrays
     * must be at least as long as bitmap_background.
     */
    private void bitmapSettings(Bitmap bitmap_background[], int bitmap_width[], int bitmap_hieght[], int bitmap_id[]){
        for(int i = 0 ; i < bitmap_background.length; i++){
            bitmap_background[i] = BitmapFactory.decodeResource(getResources(), bitmap_id[i]);
            bitmap_background[i] = Bitmap.createScaledBitmap(bitmap_background[i], bitmap_width[i], bitmap_hieght[i], true);
        }
    }

}
