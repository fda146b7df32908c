/*
 * Runs an up/down guessing game over 75 numbered egg views, one of which hides a randomly chosen
 * winning index. A tap on an unhatched egg is compared with that index, and the handler then
 * hatches eggs one by one, 100 ms apart, from the current range edge to the tapped egg while the
 * title shows an up or down image and then the narrowed range. Both range bounds and the winning
 * index are zero-based and shared between onClick and the handler. Egg clicks are disabled during
 * each hatch run and re-enabled when it reaches the tapped egg. A correct tap plays the bingo
 * sound and a finish animation, and restart clears all pending handler messages before resetting
 * the board.
 */
package com.dorvatix.platform.drinkingwar;

import android.graphics.Typeface;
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
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 업다운 게임 액티비티
 */
public class UpDownActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler message codes. HATCHEGG hatches one egg per message, TITLE_IMAGE shows the up or
     * down picture, and TITLE_TEXT restores the range text. The literal 123 used below swaps the
     * finish image.
     */
    private static final int HATCHEGG = 0;
    private static final int TITLE_IMAGE = 1;
    private static final int TITLE_TEXT = 2;

    private DrinkingWarApplication mDrinkApp;
    private Handler mHandler;
    private GuideDialogFragment guidefragment;
    private BackgroundSound mBackgroundSound;
    private SoundPool mSoundPool_Bingo;
    private int mSoundId_Bingo;

    /**
     * Each egg view is paired with its layout id and number label by array position. That position
     * is stored as the view's tag and used as the egg's zero-based index.
     */
    private ImageView[] mIv_Button = new ImageView[75];
    private TextView mTv_Title;
    private ImageView mIv_Title;
    private ImageView mIv_Finish;

    /**
     * Zero-based winning index in 0..74. The player sees it as index + 1.
     */
    private int mLuckyNumber;
    private static final int MININDEX = 0;
    private static final int MAXINDEX = 74;

    /**
     * Must list exactly 75 ids in display order, because init indexes it with the same loop
     * counter as mIv_Button.
     */
    private int[] mButtonId = {
            R.id.iv_updown_1, R.id.iv_updown_2, R.id.iv_updown_3, R.id.iv_updown_4, R.id.iv_updown_5,
            R.id.iv_updown_6, R.id.iv_updown_7, R.id.iv_updown_8, R.id.iv_updown_9, R.id.iv_updown_10,
            R.id.iv_updown_11, R.id.iv_updown_12, R.id.iv_updown_13, R.id.iv_updown_14, R.id.iv_updown_15,
            R.id.iv_updown_16, R.id.iv_updown_17, R.id.iv_updown_18, R.id.iv_updown_19, R.id.iv_updown_20,
            R.id.iv_updown_21, R.id.iv_updown_22, R.id.iv_updown_23, R.id.iv_updown_24, R.id.iv_updown_25,
            R.id.iv_updown_26, R.id.iv_updown_27, R.id.iv_updown_28, R.id.iv_updown_29, R.id.iv_updown_30,
            R.id.iv_updown_31, R.id.iv_updown_32, R.id.iv_updown_33, R.id.iv_updown_34, R.id.iv_updown_35,
            R.id.iv_updown_36, R.id.iv_updown_37, R.id.iv_updown_38, R.id.iv_updown_39, R.id.iv_updown_40,
            R.id.iv_updown_41, R.id.iv_updown_42, R.id.iv_updown_43, R.id.iv_updown_44, R.id.iv_updown_45,
            R.id.iv_updown_46, R.id.iv_updown_47, R.id.iv_updown_48, R.id.iv_updown_49, R.id.iv_updown_50,
            R.id.iv_updown_51, R.id.iv_updown_52, R.id.iv_updown_53, R.id.iv_updown_54, R.id.iv_updown_55,
            R.id.iv_updown_56, R.id.iv_updown_57, R.id.iv_updown_58, R.id.iv_updown_59, R.id.iv_updown_60,
            R.id.iv_updown_61, R.id.iv_updown_62, R.id.iv_updown_63, R.id.iv_updown_64, R.id.iv_updown_65,
            R.id.iv_updown_66, R.id.iv_updown_67, R.id.iv_updown_68, R.id.iv_updown_69, R.id.iv_updown_70,
            R.id.iv_updown_71, R.id.iv_updown_72, R.id.iv_updown_73, R.id.iv_updown_74, R.id.iv_updown_75
    };

    private TextView[] mTv_ButtonText = new TextView[75];

    private int[] mTextId = {
            R.id.tv_updown_1, R.id.tv_updown_2, R.id.tv_updown_3, R.id.tv_updown_4, R.id.tv_updown_5,
            R.id.tv_updown_6, R.id.tv_updown_7, R.id.tv_updown_8, R.id.tv_updown_9, R.id.tv_updown_10,
            R.id.tv_updown_11, R.id.tv_updown_12, R.id.tv_updown_13, R.id.tv_updown_14, R.id.tv_updown_15,
            R.id.tv_updown_16, R.id.tv_updown_17, R.id.tv_updown_18, R.id.tv_updown_19, R.id.tv_updown_20,
            R.id.tv_updown_21, R.id.tv_updown_22, R.id.tv_updown_23, R.id.tv_updown_24, R.id.tv_updown_25,
            R.id.tv_updown_26, R.id.tv_updown_27, R.id.tv_updown_28, R.id.tv_updown_29, R.id.tv_updown_30,
            R.id.tv_updown_31, R.id.tv_updown_32, R.id.tv_updown_33, R.id.tv_updown_34, R.id.tv_updown_35,
            R.id.tv_updown_36, R.id.tv_updown_37, R.id.tv_updown_38, R.id.tv_updown_39, R.id.tv_updown_40,
            R.id.tv_updown_41, R.id.tv_updown_42, R.id.tv_updown_43, R.id.tv_updown_44, R.id.tv_updown_45,
            R.id.tv_updown_46, R.id.tv_updown_47, R.id.tv_updown_48, R.id.tv_updown_49, R.id.tv_updown_50,
            R.id.tv_updown_51, R.id.tv_updown_52, R.id.tv_updown_53, R.id.tv_updown_54, R.id.tv_updown_55,
            R.id.tv_updown_56, R.id.tv_updown_57, R.id.tv_updown_58, R.id.tv_updown_59, R.id.tv_updown_60,
            R.id.tv_updown_61, R.id.tv_updown_62, R.id.tv_updown_63, R.id.tv_updown_64, R.id.tv_updown_65,
            R.id.tv_updown_66, R.id.tv_updown_67, R.id.tv_updown_68, R.id.tv_updown_69, R.id.tv_updown_70,
            R.id.tv_updown_71, R.id.tv_updown_72, R.id.tv_updown_73, R.id.tv_updown_74, R.id.tv_updown_75
    };

    /**
     * Inclusive, zero-based bounds of the eggs that can still hold the winning index. Once each
     * hatch run finishes, the unhatched (focusable) eggs are exactly those from mMinIndex to
     * mMaxIndex.
     */
    private int mMinIndex = MININDEX;
    private int mMaxIndex = MAXINDEX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updown);

        // Keeps the screen from dimming during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtil.sendTracker(this, "UpDownActivity");

        init();
    }

    //객체 초기화 및 레이아웃 초기화를 위한 함수
    private void init() {
        mDrinkApp = (DrinkingWarApplication) getApplication();
        mDrinkApp.setPresentActivity(DrinkingWar.UPDOWN_ACTIVITY);
        // Creates the handler before any egg can be tapped, because onClick posts to mHandler.
        sendMessageHandler();

        // nextInt(75) yields 0..74, matching MININDEX..MAXINDEX.
        mLuckyNumber = new Random().nextInt(75);

        for (int i = 0; i < mIv_Button.length; i++) {
            mIv_Button[i] = (ImageView) findViewById(mButtonId[i]);
            mIv_Button[i].setOnClickListener(this);

            mIv_Button[i].setImageResource(R.drawable.updown_egg);
            // The tag is read back in onClick's default branch to find which egg was tapped.
            // Focusable is used as the flag that the egg is not yet hatched.
            mIv_Button[i].setTag(i);
            mIv_Button[i].setFocusable(true);

            mTv_ButtonText[i] = (TextView) findViewById(mTextId[i]);
            mTv_ButtonText[i].setText(String.format("%d", i + 1));
        }

        Button restartButton = (Button) findViewById(R.id.btn_updown_restart);
        Button homeButton = (Button) findViewById(R.id.btn_updown_home);
        Button guideButton = (Button) findViewById(R.id.btn_updown_guide);

        restartButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);

        // 제목 텍스트뷰, 이미지뷰 초기화
        // 텍스트뷰에는 1~75의 숫자가 표시가 되고
        // 이미지뷰에는 지금 게임의 상황전개에 맞게 그림을 처리한다.
        mTv_Title = (TextView) findViewById(R.id.tv_updown_title);
        mTv_Title.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "prolamina.ttf"));
        
        mIv_Title = (ImageView) findViewById(R.id.iv_updown_title);
        // Shows the full range 1 ~ 75 at start, adding one to each zero-based bound.
        mTv_Title.setText(String.format("%d", mMinIndex + 1)
                + " ~ "
                + String.format("%d", mMaxIndex + 1));

        mIv_Finish = (ImageView) findViewById(R.id.iv_updown_finish);

        // Only creates the bingo pool here. The bingo sample is loaded when a correct guess is
        // made.
        soundSettings();

        // 백그라운드에서 플레이 되는 음악이 중지한 후 현재 액티비티가 생성되면 다시 플레이 시키기 위해 필요
        mBackgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(mBackgroundSound);
        // Starts music on creation. onResume also starts it, but only when it is not already
        // running.
        mBackgroundSound.startBackgroundSound();
    }

    private void soundSettings() {
        // SoundPool.Builder and AudioAttributes exist only from API 21. Older devices use the
        // deprecated constructor, which allows up to 5 streams on the music stream.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mSoundPool_Bingo = new SoundPool.Builder().setAudioAttributes(audioAttrib).build();
        } else {
            mSoundPool_Bingo = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
    }

    //버튼을 누르면 사운드 재생해주기 위한 함수
    private void playEggSound() {
        // A new pool is built for every hatched egg, so each clip plays in its own pool. The timer
        // below then releases that pool.
        SoundPool soundPool;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        final int soundId_Egg = soundPool.load(this, R.raw.updown_egg, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool, int sampleId,
                                       int status) {
                // Plays only after loading finishes, because play on an unloaded sample id makes
                // no sound.
                soundPool.play(soundId_Egg, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        soundPool.release();
                        timer.cancel();
                    }
                };
                // Release stops playback, so the clip is heard for at most 300 ms. Releasing, and
                // ending the timer's thread, also keeps one pool and thread per press from piling
                // up.
                timer.schedule(task, 300);
            }

        });
    }

    /**
     * 가이드 다이얼로그를 보여주기 위한 함수
     * @param page
     */
    private void showGuideDialog(String page) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Removes any guide already shown under the same tag so that only one is attached.
        // addToBackStack lets the back key pop the dialog's transaction.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        guidefragment = new GuideDialogFragment();
        guidefragment.setAgument(page);
        // Frameless, translucent full-screen style so the guide overlays the game.
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }

    @Override
    protected void onResume() {
        // Restarts music stopped by onStop when the user returns to this screen.
        if (!mBackgroundSound.isRunning()) {
            mBackgroundSound.startBackgroundSound();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        mBackgroundSound.stopBackgroundSound();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the bingo pool; the per-egg pools release themselves through their timers.
        mSoundPool_Bingo.release();
        super.onDestroy();
    }

    //백키 이벤트 처리를 해주기 위한 callback 함수
    @Override
    public void onBackPressed() {
        // Performs the same state updates as the home button, but leaves finishing the activity to
        // the default back handling.
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        mBackgroundSound.stopBackgroundSound();
        mDrinkApp.setUpDown(false);
        mDrinkApp.setMain(true);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // 홈버튼, 가이드 보기 버튼, 재시작 버튼, 달걀 버튼들의 클릭 처리
        switch (v.getId()) {
            case R.id.btn_updown_home:
                mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
                mBackgroundSound.stopBackgroundSound();
                mDrinkApp.setUpDown(false);
                mDrinkApp.setMain(true);
                finish();
                break;
            case R.id.btn_updown_guide:
                showGuideDialog("updown_game");
                break;
            case R.id.btn_updown_restart:
                // Drops every pending hatch step, title message and the delayed finish-image swap,
                // so an interrupted run cannot keep altering the fresh board.
                mHandler.removeCallbacksAndMessages(null);

                mMinIndex = MININDEX;
                mMaxIndex = MAXINDEX;
                mLuckyNumber = new Random().nextInt(75);

                for (int i = 0; i < mIv_Button.length; i++) {
                    mIv_Button[i].setImageResource(R.drawable.updown_egg);
                    mIv_Button[i].setFocusable(true);
                    // Listeners are set again because a tap may have cleared them all and been cut
                    // off before its hatch run restored them, or a win may have left them cleared.
                    mIv_Button[i].setOnClickListener(this);
                    mTv_ButtonText[i].setText(String.format("%d", i + 1));
                }
                mIv_Finish.setImageDrawable(null);

                mIv_Title.setImageDrawable(null);
                mTv_Title.setText(String.format("%d", mMinIndex + 1)
                        + " ~ "
                        + String.format("%d", mMaxIndex + 1));

                Log.d("jtest", "당첨번호 : " + mLuckyNumber);
                break;
            default:
                // Eggs are the only other views that use this listener, so the tag is assumed to
                // be present here.
                int index = (int) v.getTag();
                Message msg_ = null;
                // Hatched eggs are not focusable, so taps on them fall through with no effect.
                if (mIv_Button[index].isFocusable()) {
                    // Disables every egg until the hatch run reaches the tapped egg. After a
                    // correct guess they stay disabled until restart.
                    for (int i = 0; i < mIv_Button.length; i++) {
                        mIv_Button[i].setOnClickListener(null);
                    }
                    // Example: winning index 40 and tapped index 10. Eggs from mMinIndex (0) up to
                    // 10 hatch, 11 in all, taking about one second. mMinIndex becomes 11, and the
                    // title later reads 12 ~ 75.
                    if (mLuckyNumber > index) {
                        // arg1 is the first egg to hatch (the current lower bound), arg2 is the
                        // tapped egg where the run stops, and the first-message label gives the
                        // walking direction.
                        msg_ = mHandler.obtainMessage(HATCHEGG, mMinIndex, index, "upfirst");
                        mHandler.sendMessage(msg_);

                        // 최소 범위값 변환
                        mMinIndex = index + 1;
                        // 타이틀 설정하는 핸들러 메시지 전송
                        msg_ = mHandler.obtainMessage(TITLE_IMAGE, 1);
                        // Queued straight after the first hatch step, so the up image appears
                        // while eggs are still hatching. The range text follows one second later
                        // using the bounds already updated here.
                        mHandler.sendMessage(msg_);
                    } else if (mLuckyNumber < index) {
                        // Walks downward from the current upper bound to the tapped egg, hatching
                        // it and every egg above it that was still in range.
                        msg_ = mHandler.obtainMessage(HATCHEGG, mMaxIndex, index, "downfirst");
                        mHandler.sendMessage(msg_);

                        // 최대 범위값 변환
                        mMaxIndex = index - 1;
                        // 타이틀 설정하는 핸들러 메시지 전송
                        msg_ = mHandler.obtainMessage(TITLE_IMAGE, 0);
                        mHandler.sendMessage(msg_);
                    } else if (mLuckyNumber == index) {
                        // Loads the bingo sample into the shared pool on each win and replaces the
                        // load listener, so the clip plays once loading completes.
                        mSoundId_Bingo = mSoundPool_Bingo.load(this, R.raw.updown_bingo, 1);
                        mSoundPool_Bingo.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                mSoundPool_Bingo.play(mSoundId_Bingo, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                            }
                        });

                        Log.d("jtest", "당첨");
                        mTv_Title.setText("");
                        mIv_Finish.setImageResource(R.drawable.updown_bingo_1);
                        mIv_Title.setImageResource(R.drawable.updown_youdrink);
                        // Slides the finish image up 400 px into place over 3 seconds. Fill-after
                        // keeps it there once the animation ends.
                        TranslateAnimation effect = new TranslateAnimation(0, 0, 400, 0);
                        effect.setDuration(3000);
                        effect.setFillAfter(true);
                        mIv_Finish.startAnimation(effect);

                        // Fires when the 3-second slide ends and swaps in the second finish image.
                        mHandler.sendEmptyMessageDelayed(123, 3000);
                    }
                }
                break;
        } // end of switch
    } // end of onClick(View v)

    /**
     * 핸들러 객체와 핸들러 메시지를 처리하기 위한 함수
     */
    private void sendMessageHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HATCHEGG:
                        // 버튼 누를 때 사운드 재생해주는 함수
                        playEggSound();

                        // 'upfirst', 'downfirst'는 처음 보내는 메시지이므로 제목 텍스트를 지운다
                        if (msg.obj.equals("upfirst") || msg.obj.equals("downfirst")) {
                            mTv_Title.setText("");
                        }

                        // arg1 is the egg hatched by this step. arg2 stays as the tapped egg for
                        // the whole run.
                        int index = msg.arg1;
                        String upOrDown = "";

                        // 달걀 이미지를 후라이로 바꿔줌
                        mIv_Button[index].setImageResource(R.drawable.updown_friedegg);
                        mIv_Button[index].setFocusable(false);
                        mTv_ButtonText[index].setText("");

                        // arg2는 누른 달걀 번호, 그 달걀까지 후라이로 바꿨다면 모든 버튼의 setOnClickListner를 this로 해서
                        // 다시 버튼 클릭을 할 수 있도록 해줌
                        if (index == msg.arg2) {
                            for (int i = 0; i < mIv_Button.length; i++) {
                                mIv_Button[i].setOnClickListener(UpDownActivity.this);
                            }

                        } else {
                            // Moves one egg toward the tapped egg. The direction label is passed
                            // on so later steps keep walking the same way.
                            if (msg.obj.equals("up") || msg.obj.equals("upfirst")) {
                                index++;
                                upOrDown = "up";
                            } else {
                                index--;
                                upOrDown = "down";
                            }
                            if (index == mIv_Button.length && index == -1) {
                                break;
                            }

                            Message msg_ = mHandler.obtainMessage(HATCHEGG, index, msg.arg2, upOrDown);
                            // Each following egg hatches 100 ms after the previous one, which
                            // produces the cascading effect.
                            mHandler.sendMessageDelayed(msg_, 100);
                        }
                        break;
                    case TITLE_IMAGE:
                        // An obj of 0 means the winning number is lower and 1 means it is higher,
                        // as sent by onClick.
                        if ((int) msg.obj == 0) {
                            mIv_Title.setImageResource(R.drawable.updown_down);
                        } else {
                            mIv_Title.setImageResource(R.drawable.updown_up);
                        }
                        // Leaves the image visible for one second before the range text replaces
                        // it.
                        mHandler.sendEmptyMessageDelayed(TITLE_TEXT, 1000);
                        break;
                    case TITLE_TEXT:
                        mIv_Title.setImageDrawable(null);
                        // When both bounds meet, only one candidate remains, so a single number is
                        // shown instead of a range.
                        if (mMinIndex == mMaxIndex) {
                            mTv_Title.setText(String.format("%d", mMinIndex + 1));
                        } else {
                            mTv_Title.setText(String.format("%d", mMinIndex + 1)
                                    + " ~ "
                                    + String.format("%d", mMaxIndex + 1));
                        }
                        break;
                    case 123:
                        // Second frame of the win display, shown once the slide-in animation has
                        // finished.
                        mIv_Finish.setImageResource(R.drawable.updown_bingo_2);
                        break;
                } // end of switch (msg.what)
            } // end of handleMessage(Message msg)
        };
    } // end of sendMessageHandler()
}
