/*
 * Runs a Russian roulette drinking game screen. The user picks a participant count and a bullet
 * count with arrow buttons. Start builds a shuffled list of chambers with one true entry per
 * bullet, and Ready and Shot then alternate, taking chambers from the end of that list. Each shot
 * greys out the current participant and, on a live chamber, a bullet, plays a sound and shows
 * recoil, while mHandler posts delayed messages that put the gun images back after each effect.
 * The application object is told, on Home or Back, that the roulette screen is closing and the
 * main screen is active.
 */
package com.dorvatix.platform.drinkingwar;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Listens for its own button clicks through onClick, so every button in init registers this
 * activity as its listener.
 */
public class RussianRouletteActivity extends BaseActivity implements View.OnClickListener {

    private Button mButton_Player_Arrow_Left;
    private Button mButton_Player_Arrow_Right;
    private Button mButton_Bullet_Arrow_Left;
    private Button mButton_Bullet_Arrow_Right;

    private ImageView mImageView_Load;
    private ImageView mImageView_Trigger;
    private ImageView mImageView_Fire;
    private ImageView mImageView_Magazine;

    private ScalableLayout mScalable_Gun;

    /**
     * Message codes for mHandler: each names the image to restore after a delayed effect, so they
     * only need to be distinct.
     */
    private final static int FIRE = 0x00;
    private final static int LOAD =0x01;
    private final static int TRIGGER = 0x02;
    private final static int END = 0x03;

    /**
     * Starting selection shown before any arrow is pressed: six participants and one bullet.
     */
    private final static int DEFAULT_PLAYER = 6;
    private final static int DEFAULT_BULLETS = 1;

    /**
     * mPlayer and mBullets are the chosen settings; mPlayerCount and mBulletsCount are copied from
     * them at Start and counted down per shot as indices.
     */
    private int mPlayer = DEFAULT_PLAYER;
    private int mBullets = DEFAULT_BULLETS;
    private int mPlayerCount = 0;
    private int mBulletsCount = 0;


    /**
     * One entry per chamber, true when loaded; filled and shuffled at Start, then read from the
     * last index backward as mPlayerCount drops.
     */
    private ArrayList<Boolean> mArray_Bullets;

    private TextView mTextView_Player;
    private TextView mTextView_Bullets;
    private Button mButton_Ready;
    private Button mButton_Shot;
    private Button mButton_Start;

    private LinearLayout mLayout_Player;
    private LinearLayout mLayout_Bullets;
    /**
     * Icon arrays sized at Start to mPlayer and mBullets; shots switch individual icons to their
     * off image by index.
     */
    private ScalableLayout[] mScale_Player;
    private ImageView[] mImageView_Player;
    private ScalableLayout[] mScale_Bullets;
    private ImageView[] mImageView_Bullets;

    private DrinkingWarApplication mDrinkApp;

    //  사운드관련 private member variable
    private SoundPool mSoundPool_Shot;
    /**
     * One pool per sound; the pools are rebuilt at Start and released in onDestroy.
     */
    private SoundPool mSoundPool_Empty;
    private SoundPool mSoundPool_Load;
    private int mSoundId_Shot;
    private int mSoundId_Load;
    private int mSoundId_Empty;

    //    핸들러 생성
    private Handler mHandler;

    //    Dialog Fragment Object 생성
    private GuideDialogFragment guidefragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_russianroulette);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);      /// 화면 켜진상태 유지
        CommonUtil.sendTracker(this, "RussianRouletteActivity");

        mDrinkApp = (DrinkingWarApplication) getApplication();
        // Cleared on entry and set only in onUserLeaveHint, so the flag tells whether the user
        // left with Home since this screen opened.
        mDrinkApp.setHomeButton(false);


        init();
        soundSettings();
    }

    private void init() {
        // mHandler is created before any listener is registered, so a click that posts a delayed
        // message always finds it set.
        handleMessage();
        mScalable_Gun = (ScalableLayout) findViewById(R.id.scalable_roulette_gun);

        mImageView_Load = (ImageView) findViewById(R.id.iv_roulette_load);
        mImageView_Trigger = (ImageView) findViewById(R.id.iv_roulette_trigger);
        mImageView_Fire = (ImageView) findViewById(R.id.iv_roulette_fire);
        mImageView_Magazine = (ImageView) findViewById(R.id.iv_roulette_magazine);

        mTextView_Player = (TextView) findViewById(R.id.tv_roulette_participants);
        mTextView_Bullets = (TextView) findViewById(R.id.tv_roulette_bullets);

        mTextView_Player.setText(String.format("%d", mPlayer));
        mTextView_Bullets.setText(String.format("%d", mBullets));

        ((Button) findViewById(R.id.btn_roulette_home)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_roulette_guide)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_roulette_home)).setOnClickListener(this);
        mButton_Player_Arrow_Left = (Button) findViewById(R.id.btn_roulette_parti_arrow_left);
        mButton_Player_Arrow_Left.setOnClickListener(this);

        mButton_Player_Arrow_Right = (Button) findViewById(R.id.btn_roulette_parti_arrow_right);
        mButton_Player_Arrow_Right.setOnClickListener(this);

        mButton_Bullet_Arrow_Left = (Button) findViewById(R.id.btn_roulette_bullets_arrow_left);
        mButton_Bullet_Arrow_Left.setOnClickListener(this);

        mButton_Bullet_Arrow_Right = (Button) findViewById(R.id.btn_roulette_bullets_arrow_right);
        mButton_Bullet_Arrow_Right.setOnClickListener(this);

        mButton_Ready = (Button) findViewById(R.id.btn_roulette_ready);
        mButton_Ready.setOnClickListener(this);

        mButton_Shot = (Button) findViewById(R.id.btn_roulette_shot);
        mButton_Shot.setOnClickListener(this);

        mButton_Start = (Button) findViewById(R.id.btn_roulette_start);
        mButton_Start.setOnClickListener(this);

        // Ready and Shot start disabled, so a round can only begin through Start, which enables
        // Ready.
        mButton_Ready.setEnabled(false);
        mButton_Shot.setEnabled(false);

        mButton_Ready.setBackgroundResource(R.drawable.roulette_ready_off);
        mButton_Shot.setBackgroundResource(R.drawable.roulette_shot_off);

        mLayout_Player = (LinearLayout) findViewById(R.id.scrollview_roulette_player);
        mLayout_Bullets = (LinearLayout) findViewById(R.id.scrollview_roulette_bullets);

        // Stays empty until Start; Shot is disabled until then, so the Shot case never reads the
        // empty list.
        mArray_Bullets = new ArrayList<Boolean>();
    }

    /**
     * From Lollipop on, one builder with game and sonification attributes builds all three pools;
     * older versions use the stream constructor with up to five streams on the music stream.
     * Called from onCreate and again at every Start after releaseSound.
     */
    private void soundSettings() {
        //  SoundPool을 설정하기위한 if분기
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib);

            mSoundPool_Load= builder.build();
            mSoundPool_Empty= builder.build();
            mSoundPool_Shot=builder.build();

        } else {

            mSoundPool_Load= new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
            mSoundPool_Empty= new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
            mSoundPool_Shot=new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        }
    }

    //  사운드 파일을 실행시킨다.
    private void playSound(SoundPool soundPool, final int finalId, int soundfileId) {

        // Loads the raw resource into the pool on every call and plays it only from the
        // load-complete listener, because SoundPool cannot play a sample before loading finishes.
        // The listener replaces any earlier one on that pool and plays the id returned by this
        // load at full volume, priority 1, no loop and normal rate.
        final int finalIds = soundPool.load(RussianRouletteActivity.this, soundfileId, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(finalIds, 1, 1, 1, 0, 1.0f);
            }
        });
    }

    //    사운드 자원해제
    private void releaseSound() {
        // Released pools can no longer play, so Start calls soundSettings right after this, and
        // onDestroy calls it once at the end.
        mSoundPool_Load.release();
        mSoundPool_Shot.release();
        mSoundPool_Empty.release();
    }

    private void setPlayer_Bullets_UI() {
        // Old icons are removed first so repeated Starts don't stack rows. One 80 by 120
        // ScalableLayout with an "on" image is then added per participant and per bullet; six
        // players and one bullet give six participant icons and one bullet icon.
        mLayout_Player.removeAllViews();
        mLayout_Bullets.removeAllViews();

        mScale_Player = new ScalableLayout[mPlayer];
        mImageView_Player = new ImageView[mPlayer];

        mScale_Bullets = new ScalableLayout[mBullets];
        mImageView_Bullets = new ImageView[mBullets];


        //  ScalableLayout, ImageView 추가
        for (int i = 0; i < mScale_Player.length; i++) {

            mScale_Player[i] = new ScalableLayout(this, 80, 120);
            mImageView_Player[i] = new ImageView(this);
            mImageView_Player[i].setImageResource(R.drawable.roulette_participant_on);
            mLayout_Player.addView(mScale_Player[i]);
            mScale_Player[i].addView(mImageView_Player[i]);
        }


        for (int i = 0; i < mScale_Bullets.length; i++) {

            mScale_Bullets[i] = new ScalableLayout(this, 80, 120);
            mImageView_Bullets[i] = new ImageView(this);
            mImageView_Bullets[i].setImageResource(R.drawable.roulette_bullet_on);
            mLayout_Bullets.addView(mScale_Bullets[i]);
            mScale_Bullets[i].addView(mImageView_Bullets[i]);
        }
    }

//    setEnabled 를 활용할떄 setBackgroundResource를 변경해 주어야한다.
    private void setArrowBtn(boolean isEnable) {
        // All four arrows are switched together: false at Start locks the settings during a round,
        // and true comes back once the last bullet is fired.
        mButton_Player_Arrow_Left.setEnabled(isEnable);
        mButton_Player_Arrow_Right.setEnabled(isEnable);
        mButton_Bullet_Arrow_Left.setEnabled(isEnable);
        mButton_Bullet_Arrow_Right.setEnabled(isEnable);

        if(isEnable){
            mButton_Player_Arrow_Left.setBackgroundResource(R.drawable.btn_roulette_arrow_left);
            mButton_Player_Arrow_Right.setBackgroundResource(R.drawable.btn_roulette_arrow_right);
            mButton_Bullet_Arrow_Left.setBackgroundResource(R.drawable.btn_roulette_arrow_left);
            mButton_Bullet_Arrow_Right.setBackgroundResource(R.drawable.btn_roulette_arrow_right);
        } else {
            mButton_Player_Arrow_Left.setBackgroundResource(R.drawable.roulette_disable_arrow_left);
            mButton_Player_Arrow_Right.setBackgroundResource(R.drawable.roulette_disable_arrow_right);
            mButton_Bullet_Arrow_Left.setBackgroundResource(R.drawable.roulette_disable_arrow_left);
            mButton_Bullet_Arrow_Right.setBackgroundResource(R.drawable.roulette_disable_arrow_right);
        }
    }

    //    Dialog Fragment 관련 생성
    private void showGuideDialog(String category) {
        // Any fragment tagged "dialog" is removed in the same transaction before the new guide is
        // shown, so only one guide is on screen. addToBackStack lets Back dismiss it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);

        }


        ft.addToBackStack(null);

        guidefragment = new GuideDialogFragment();

        // The category string goes through setAgument and selects which guide content the dialog
        // shows.
        guidefragment.setAgument(category);
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {


        // Sets the same flags as the home button before the normal back handling closes the
        // screen.
        mDrinkApp.setRoulette(false);
        mDrinkApp.setMain(true);

        super.onBackPressed();
    }

    //  Home Key 눌렀을경우
    @Override
    protected void onUserLeaveHint() {

        // The flag set here stays true until the next onCreate clears it.
        mDrinkApp.setHomeButton(true);
        super.onUserLeaveHint();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Pools are released before the activity is torn down.
        releaseSound();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Marks roulette as left and main as active, then closes the screen.
            case R.id.btn_roulette_home:
                mDrinkApp.setRoulette(false);
                mDrinkApp.setMain(true);
                finish();
                break;

            case R.id.btn_roulette_guide:
                showGuideDialog("roulette_game");

                break;

            case R.id.btn_roulette_ready:
                // Ready and Shot trade places, so each participant must load before shooting. The
                // load and magazine images change now, and LOAD restores the load image 200 ms
                // later.
                mButton_Ready.setBackgroundResource(R.drawable.roulette_disable_ready);
                mButton_Ready.setEnabled(false);

                mButton_Shot.setBackgroundResource(R.drawable.btn_roulette_shot);
                mButton_Shot.setEnabled(true);
                playSound(mSoundPool_Load,mSoundId_Load,R.raw.roulette_loadsound);
                mImageView_Load.setBackgroundResource(R.drawable.roulette_ready_img_2);
                mImageView_Magazine.setBackgroundResource(R.drawable.roulette_magazine);
                mHandler.sendEmptyMessageDelayed(LOAD, 200);


                break;
            case R.id.btn_roulette_shot:
                // mPlayerCount starts at mPlayer, so the first shot reads index mPlayer - 1 and
                // the last reads index 0; six players give indices 5, 4, 3, 2, 1, 0.
                mPlayerCount--;

                mImageView_Trigger.setBackgroundResource(R.drawable.roulette_shot_img_2);
                // The trigger image is restored 100 ms later whether the chamber is live or empty.
                mHandler.sendEmptyMessageDelayed(TRIGGER, 100);

                if(mPlayerCount != -1) {

                    if (mArray_Bullets.get(mPlayerCount)) {
                        playSound(mSoundPool_Shot, mSoundId_Shot, R.raw.roulette_shot);
                        mImageView_Fire.setImageResource(R.drawable.roulette_fire);
                        mHandler.sendEmptyMessageDelayed(FIRE, 100);

                        // Decremented before indexing, so bullet icons go off from last to first.
                        // The list holds one true per bullet, so this reaches 0 on the last live
                        // chamber.
                        mBulletsCount--;

                        mImageView_Bullets[mBulletsCount].setImageResource(R.drawable.roulette_bullet_off);
                        mImageView_Player[mPlayerCount].setImageResource(R.drawable.roulette_participant_off);

                        if (mBulletsCount == 0) {
                            // Once every bullet is fired the arrows come back on, even if empty
                            // chambers remain.
                            setArrowBtn(true);
                        }

                        //  사격효과.
                        TranslateAnimation Recoil = new TranslateAnimation(0.0f, -50.0f, 0.0f, 0.0f);
                        Recoil.setDuration(50);
                        mScalable_Gun.startAnimation(Recoil);

                    } else {
                        playSound(mSoundPool_Empty, mSoundId_Empty, R.raw.roulette_emptybullet);
                        mImageView_Player[mPlayerCount].setImageResource(R.drawable.roulette_participant_off);

                    }

                    // While chambers remain, Ready is re-enabled and Shot disabled for the next
                    // participant. At zero the round ends: both go off and Start switches from its
                    // reset image back to its start image.
                    if (mPlayerCount != 0) {
                        mButton_Ready.setBackgroundResource(R.drawable.btn_roulette_ready);
                        mButton_Ready.setEnabled(true);

                        mButton_Shot.setBackgroundResource(R.drawable.roulette_disable_shot);
                        mButton_Shot.setEnabled(false);
                    } else {
                        Log.d("jtest", "끝");

                        mButton_Ready.setBackgroundResource(R.drawable.roulette_ready_off);
                        mButton_Ready.setEnabled(false);

                        mButton_Shot.setBackgroundResource(R.drawable.roulette_shot_off);
                        mButton_Shot.setEnabled(false);

                        mButton_Start.setBackgroundResource(R.drawable.btn_roulette_start);

                        // END at 110 ms arrives after the 100 ms TRIGGER, which sets the magazine
                        // to its after-start image; the later message leaves the before-start
                        // image showing.
                        mHandler.sendEmptyMessageDelayed(END, 110);
                    }
                }
                break;

            case R.id.btn_roulette_parti_arrow_left:
                // Participants cannot go below DrinkingWar.MIN_PLAYER. When bullets would equal
                // players they drop too, keeping bullets at most players minus one: three players
                // with two bullets becomes two players with one bullet.
                if (mPlayer == DrinkingWar.MIN_PLAYER) {
                    Toast.makeText(this, this.getResources().getString(R.string.bokbulbok_min), Toast.LENGTH_SHORT).show();
                } else {
                    mPlayer--;
                    if (mPlayer == mBullets) mBullets--;
                }

                // Both texts are refreshed because a left press can change the bullet count as
                // well.
                mTextView_Player.setText(String.format("%d", mPlayer));
                mTextView_Bullets.setText(String.format("%d", mBullets));

                break;


            case R.id.btn_roulette_parti_arrow_right:
                // The cap is DrinkingWar.MAX_BEER_PLAYER; adding players never breaks the bullet
                // limit, so bullets are left as they are.
                if (mPlayer == DrinkingWar.MAX_BEER_PLAYER) {
                    Toast.makeText(this, this.getResources().getString(R.string.beer_max), Toast.LENGTH_SHORT).show();
                } else {
                    mPlayer++;
                }

                mTextView_Player.setText(String.format("%d", mPlayer));


                break;


            case R.id.btn_roulette_bullets_arrow_left:
                // At least one bullet is kept.
                if (mBullets == 1) {
                    Toast.makeText(this, this.getResources().getString(R.string.bullets_min), Toast.LENGTH_SHORT).show();
                } else {
                    mBullets--;
                }

                mTextView_Bullets.setText(String.format("%d", mBullets));

                break;


            case R.id.btn_roulette_bullets_arrow_right:
                // At most mPlayer - 1 bullets, so at least one chamber is always empty; six
                // players allow up to five bullets.
                if (mBullets == mPlayer - 1) {
                    Toast.makeText(this, this.getResources().getString(R.string.bullets_limit), Toast.LENGTH_SHORT).show();
                } else {
                    mBullets++;
                }

                mTextView_Bullets.setText(String.format("%d", mBullets));

                break;
            case R.id.btn_roulette_start:
                // Start also acts as reset, since its image becomes the reset image. Clearing the
                // list drops any chambers left from the previous round.
                mArray_Bullets.clear();


                mPlayerCount = mPlayer;
                mBulletsCount = mBullets;

                // Indices below mBullets get true and the rest false before shuffling; six players
                // and two bullets give T, T, F, F, F, F, which shuffle then reorders.
                for (int i = 0; i < mPlayer; i++) {
                    if (i <= mBullets - 1) {
                        mArray_Bullets.add(true);
                    } else {
                        mArray_Bullets.add(false);
                    }
                }
                Collections.shuffle(mArray_Bullets);

                mImageView_Magazine.setBackgroundResource(R.drawable.roulette_afterstart);

                mButton_Ready.setBackgroundResource(R.drawable.btn_roulette_ready);
                mButton_Shot.setBackgroundResource(R.drawable.roulette_disable_shot);
                mButton_Start.setBackgroundResource(R.drawable.btn_roulette_reset);
                mButton_Ready.setEnabled(true);

                // New pools are built for the round, and the arrows are locked until the bullets
                // are spent.
                releaseSound();
                soundSettings();
                setArrowBtn(false);
                // Icon rows are rebuilt from the current settings, so every icon starts in its on
                // state.
                setPlayer_Bullets_UI();
                break;
        }
    }
    //  발사후 이펙트제거를 위한 핸들러메시지
    private void handleMessage() {

        // Created on the main thread in onCreate, so its messages run there and may touch views.
        // Each message only swaps an image back after an effect.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD:
                        mImageView_Load.setBackgroundResource(R.drawable.roulette_ready_img_1);
                        break;
                    case TRIGGER:
                        mImageView_Magazine.setBackgroundResource(R.drawable.roulette_afterstart);
                        mImageView_Trigger.setBackgroundResource(R.drawable.roulette_shot_img_1);
                        break;
                    case FIRE:
                        // Removing the drawable hides the muzzle flash shown on a live shot.
                        mImageView_Fire.setImageDrawable(null);
                        break;
                    case END:
                        // Shows the before-start magazine once the round has ended.
                        mImageView_Magazine.setBackgroundResource(R.drawable.roulette_beforestart);
                        break;
                }
            }
        };
    }

}
