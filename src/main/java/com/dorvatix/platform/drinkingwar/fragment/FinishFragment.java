/*
 * Shows the end-of-game verdict screen. It fills text views with the score and a judgment sentence
 * taken from the shared application object, then plays a timed strike-and-paper animation before
 * revealing that text. init creates the Handler, loads the judgment array and result bitmaps, and
 * posts the first message; each handled message posts the next, so the animation is a chain of
 * delayed messages on one Handler. A SoundPool rebuilt in onResume plays a hit sound on each
 * strike, and onStop drops whatever messages are still queued.
 */
package com.dorvatix.platform.drinkingwar.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.ssomai.android.scalablelayout.ScalableLayout;

/**
 * The finish Fragment.
 * To show if you beat Soonsil or not
 */

public class FinishFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private DrinkingWarApplication	mDrinkApp;
    private ImageView mIv_Character; // soonsil character
    private ImageView mIv_Hammer; //hammer

    /* 이하 layout component */
    private ImageView mIv_ResultBackground;
    private ScalableLayout mScalableLayout;
    private Handler mHandler;
    private Button mBtn_Restart;
    private TextView mTv_Score; //point
    private TextView mTv_Title; //title
    private TextView mTv_Content1; //content
    private TextView mTv_Content2; //content
    private TextView mTv_Content3; //content
    private TextView mTv_From;
    private Bitmap[] mBitmap_Fail; //soonsil character images
    /**
     * Five slots, one per entry of mBitmapId, read by the index constants below.
     */
    private Bitmap[] mBitmap_Result = new Bitmap[5]; //result drawable

    private SoundPool mSoundPool_Hit;
    private int mSoundHitId;

    //final int
    private static final int RESULT_HAMMER1 = 0;
    /**
     * Indices into mBitmap_Result and the three parallel arrays: 0 and 1 are the two hammer
     * frames, 2 to 4 the three paper frames.
     */
    private static final int RESULT_HAMMER2 = 1;
    private static final int PAPER1 = 2;
    private static final int PAPER2 = 3;
    private static final int PAPER3 = 4;

    private int[] mBitmapId =
            {
                    R.drawable.soonsil_resultham_1,
                    R.drawable.soonsil_resultham_2,
                    R.drawable.soonsil_paper_1,
                    R.drawable.soonsil_paper_2,
                    R.drawable.soonsil_paper_3
            };
    /**
     * Paired with mBitmapId and mBitmap_Height by index, e.g. index 0 is 260 by 638 and index 2 is
     * 1086 by 870; all three arrays must keep the same length and order.
     */
    private int[] mBitmap_Width =
            {
                    260,
                    260,
                    1086,
                    1086,
                    1086
            };
    private int[] mBitmap_Height =
            {
                    638,
                    638,
                    870,
                    870,
                    870
            };

    /**
     * Replaced in init by R.array.judgment; the code reads indices 0 to 3, so that array needs at
     * least four entries.
     */
    private String[] mStr_Judgment = new String[10];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the Layout of Fragment
        mView = inflater.inflate(R.layout.fragment_finish, container, false);
        // The application object carries the state this screen reads: score, language, judgment,
        // character name, font path, bitmaps and the mute flag.
        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();
        init();
        return mView;
    }

    /**
     * initialize Fragment.
     */
    private void init(){
        //get handler for animation drawable
        sendHandleMessage();

        // The animation alternates indices 0 and 1 of this array, so it must hold at least two
        // images.
        mBitmap_Fail = mDrinkApp.getBitmap();
        mScalableLayout = (ScalableLayout) mView.findViewById(R.id.scalable_finish);

        mIv_Character = (ImageView)mView.findViewById(R.id.iv_finish_soonsil);
        mIv_Hammer = (ImageView)mView.findViewById(R.id.iv_finish_hammer);


        mIv_ResultBackground = (ImageView)mView.findViewById(R.id.iv_result_background);
        mTv_Score = (TextView)mView.findViewById(R.id.tv_result_score);

        // One typeface loaded from the app's font directory is shared by all six text views.
        Typeface typeface_gungse = Typeface.createFromFile(mDrinkApp.getFontPath() + "gungse.TTF");
        mTv_Score.setTypeface(typeface_gungse);

        mTv_Title = (TextView)mView.findViewById(R.id.tv_result_title);
        mTv_Title.setTypeface(typeface_gungse);

        mTv_Content1 = (TextView) mView.findViewById(R.id.tv_result_content_1);
        mTv_Content1.setTypeface(typeface_gungse);
        mTv_Content2 = (TextView) mView.findViewById(R.id.tv_result_content_2);
        mTv_Content2.setTypeface(typeface_gungse);

        mTv_Content3 = (TextView) mView.findViewById(R.id.tv_result_content_3);
        mTv_Content3.setTypeface(typeface_gungse);

        mTv_From = (TextView)mView.findViewById(R.id.tv_result_from);
        mTv_From.setTypeface(typeface_gungse);


        mStr_Judgment = getActivity().getResources().getStringArray(R.array.judgment);

        //set text to TextView.
        mTv_Score.setText(getResources().getString(R.string.score) + " : " + String.format("%d", mDrinkApp.getSoonsilScore()));

        // Only the Korean locale builds a sentence around the character name and the judgment.
        if (mDrinkApp.getLanguage().equals("ko")) {
            mTv_Content1.setText("피고 " + mDrinkApp.getStr_Character() + "에게");


            // The ending after the judgment depends on which array entry it equals: entry 0 gets a
            // fixed ending, entries 1 to 3 the announcement string, any other the announcement_
            // string.
            if (mDrinkApp.getStr_Judgment().equals(mStr_Judgment[0])) {
                mTv_Content2.setText(mDrinkApp.getStr_Judgment() + "를 선고한다.");
            } else if (mDrinkApp.getStr_Judgment().equals(mStr_Judgment[1])
                    || mDrinkApp.getStr_Judgment().equals(mStr_Judgment[2])
                    || mDrinkApp.getStr_Judgment().equals(mStr_Judgment[3])){

                mTv_Content2.setText(mDrinkApp.getStr_Judgment() + getResources().getString(R.string.announcement));
            } else {
                mTv_Content2.setText(mDrinkApp.getStr_Judgment() + getResources().getString(R.string.announcement_));
            }
        } else {
            // Other languages show a fixed lead line and the judgment text as it is.
            mTv_Content1.setText(getResources().getString(R.string.to_soonsil));
            mTv_Content2.setText(mDrinkApp.getStr_Judgment());
        }

        //set Bitmap_Result
        bitmapSettings(mBitmap_Result, mBitmap_Width, mBitmap_Height, mBitmapId);

        ((Button) mView.findViewById(R.id.btn_finish_back)).setOnClickListener(this);
        (mBtn_Restart = (Button)mView.findViewById(R.id.btn_restart)).setOnClickListener(this);

        // Starts the animation with strike count 0. The Handler was built on this thread's looper,
        // so the message is handled only after init returns, when the views, bitmaps and listeners
        // above are set.
        Message msg = mHandler.obtainMessage(DrinkingWar.HANDLER_ARREST_2,0);
        mHandler.sendMessage(msg);
    }

    /**
     * set visibility of component.
     * @param visibility component visibility
     */
    private void setVisibility(int visibility) {
        // Every result view and the restart button share one visibility.
        mTv_Score.setVisibility(visibility);
        mTv_Title.setVisibility(visibility);
        mTv_Content1.setVisibility(visibility);
        mTv_Content2.setVisibility(visibility);
        mTv_Content3.setVisibility(visibility);
        mTv_From.setVisibility(visibility);
        mBtn_Restart.setVisibility(visibility);



        // When showing, Content3 follows the judgment: hidden for entries 0 to 3 of the array,
        // shown for any other. When hiding, it is always hidden.
        if(visibility == View.VISIBLE){
            if(!(mDrinkApp.getStr_Judgment().equals(mStr_Judgment[0])
                    || mDrinkApp.getStr_Judgment().equals(mStr_Judgment[1])
                    || mDrinkApp.getStr_Judgment().equals(mStr_Judgment[2])
                    || mDrinkApp.getStr_Judgment().equals(mStr_Judgment[3]))){
                mTv_Content3.setVisibility(View.VISIBLE);
            } else{
                mTv_Content3.setVisibility(View.GONE);
            }
        }else{
            mTv_Content3.setVisibility(visibility);
        }

    }

    @Override
    public void onResume() {
        // Releasing first keeps only one pool live across repeated resumes; the builder path needs
        // API 21.
        if(mSoundPool_Hit != null) mSoundPool_Hit.release();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSoundPool_Hit = new SoundPool.Builder().setAudioAttributes(attr).build();
        } else {
            // Older devices use the constructor form: up to 5 streams on the music stream.
            mSoundPool_Hit = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // The finish flag is left in the shared application object for other code to read.
        mDrinkApp.setFinish(true);
        mScalableLayout.setVisibility(View.INVISIBLE);
        // A null token removes every pending message, so the animation chain stops here and is not
        // restarted by onResume.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The pool from the last onResume is released here as well as on the next resume.
        if(mSoundPool_Hit != null) mSoundPool_Hit.release();
        super.onDestroy();
    }

    /**
     * Handler for Result animation
     */
    private void sendHandleMessage(){
        // The anonymous Handler binds to the looper of the thread running init and drives the
        // animation as a state machine keyed on msg.what.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Message msg_arrest2;
                switch(msg.what){
                    case DrinkingWar.HANDLER_ARREST_2:
                        mIv_Character.setImageBitmap(mBitmap_Fail[0]);
                        mIv_Hammer.setImageBitmap(mBitmap_Result[RESULT_HAMMER1]);
                        // The strike count travels in msg.obj unchanged. Trace from count 0:
                        // ARREST_2 at 0 ms, ARREST_3 at 300, ARREST_2 at 600, ARREST_3 at 900,
                        // ARREST_2 at 1200, ARREST_3 at 1500, then RESULT_1 at 1800, RESULT_2 at
                        // 2000, RESULT_3 at 2200 and RESULT_4 at 2500, ignoring delivery lag.
                        Message msg_arrest1 = mHandler.obtainMessage(DrinkingWar.HANDLER_ARREST_3, msg.obj);
                        mHandler.sendMessageDelayed(msg_arrest1, 300);
                        break;
                    case DrinkingWar.HANDLER_ARREST_3:
                        // The obj is the boxed Integer posted by init or by the branch below, so
                        // the unboxing cast holds.
                        int count = (int) msg.obj;
                        mIv_Character.setImageBitmap(mBitmap_Fail[1]);
                        mIv_Hammer.setImageBitmap(mBitmap_Result[RESULT_HAMMER2]);

                        // When sound is on, the sample is loaded on every strike, and playback
                        // waits for the load-complete callback, because play on a sample that has
                        // not finished loading has nothing to play.
                        if (!mDrinkApp.isEffectSoundMute()) {
                            mSoundHitId = mSoundPool_Hit.load(getActivity(), R.raw.soonsilhit, 1);
                            mSoundPool_Hit.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    mSoundPool_Hit.play(mSoundHitId, 1, 1, 1, 0, 1);
                                }
                            });
                        }
                        // Counts 0, 1 and 2 give three strikes; after the third the chain moves on
                        // to the paper frames.
                        if(count == 2){
                            mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_RESULT_1, 300);

                        } else {
                            count += 1;
                            msg_arrest2 = mHandler.obtainMessage(DrinkingWar.HANDLER_ARREST_2,count);
                            mHandler.sendMessageDelayed(msg_arrest2, 300);
                        }
                        break;

                    case DrinkingWar.HANDLER_RESULT_1:
                        // Clears both strike images so only the background frames show.
                        mIv_Hammer.setImageBitmap(null);
                        mIv_Character.setImageBitmap(null);
                        mIv_ResultBackground.setImageBitmap(mBitmap_Result[PAPER1]);
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_RESULT_2,200);
                        break;

                    case DrinkingWar.HANDLER_RESULT_2:
                        mIv_ResultBackground.setImageBitmap(mBitmap_Result[PAPER2]);
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_RESULT_3, 200);
                        break;

                    case DrinkingWar.HANDLER_RESULT_3:
                        mIv_ResultBackground.setImageBitmap(mBitmap_Result[PAPER3]);
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_RESULT_4, 300);
                        break;

                    // Last step of the chain: reveals the score, text and restart button, and
                    // posts nothing further.
                    case DrinkingWar.HANDLER_RESULT_4:
                        setVisibility(View.VISIBLE);
                        break;
                }

            }

        };
    }


    @Override
    public void onClick(View v) {
        // Back and restart take the same path out of this screen.
        switch(v.getId()){
            case R.id.btn_finish_back:
            case R.id.btn_restart:

                finishFragment();
                break;
        }
    }




}
