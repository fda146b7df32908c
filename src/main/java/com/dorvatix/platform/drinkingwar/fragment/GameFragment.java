/*
 * Runs a seven-column dodge game whose timing lives entirely in one Handler queue. After a
 * countdown, a repeating spawn message picks a random free column and drives it through siren
 * frames, hammer frames and a strike check, while the arrow buttons move the character between
 * columns. The player's column is tracked both by mPresent_Space and by which character ImageView
 * is focusable, and the strike check reads only the focusable flag. Each dodged hammer adds points
 * through levelUp, which shortens the animation and spawn delays; a hit saves the score, stops
 * input and opens FinishFragment three seconds later. onStop drops every queued message and
 * onResume restarts either the countdown or the finish step.
 */
package com.dorvatix.platform.drinkingwar.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.Random;

/**
 * 떨어지는 해머를 피해 캐릭터를 좌우로 옮기는 게임 화면
 */

public class GameFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Inflated once and kept, so a later onCreateView returns the same view and init runs only the
     * first time.
     */
    private View mView;
    /**
     * Application object shared with other screens; this fragment reads the chosen character, best
     * score, mute and finish flags from it and writes the score, best score, judgment text and
     * fail bitmaps to it.
     */
    private DrinkingWarApplication mDrinkApp;
    /**
     * Created by handlerMessage as the first step of init, before any message is posted; removing
     * its messages is how the game pauses or ends.
     */
    private Handler mHandler;
    /**
     * One pool per effect, released and rebuilt by onResume and released again in onDestroy.
     */
    private SoundPool mSoundPool_Drop;
    private SoundPool mSoundPool_Hit;

    /**
     * Sample ids from the latest load call; each load-complete listener plays whichever id these
     * hold when it fires.
     */
    private int mSoundDropId;
    private int mSoundHitId;
    /**
     * Starting delays in milliseconds. levelUp lowers the working copies by 15, 15 and 45 per
     * level, while the countdown steps and the first spawn always use DEFAULT_CALL_HAMMER.
     */
    private static final long DEFAULT_SIREN_GAB = 200;
    private static final long DEFAULT_HAMMER_GAB = 200;
    private static final long DEFAULT_CALL_HAMMER = 500;
    /**
     * Columns run 0 to 6, so the character starts in the middle one.
     */
    private static final int DEFAULT_SPACE = 3;

    // 비트맵을 담아놓을 배열
    private Bitmap[] mBitmap_Game = new Bitmap[DrinkingWar.SOONSIL_GAMELENGTH];
    /**
     * Given to bitmapSettings together with mBitmap_Game, which the handler then reads with
     * DrinkingWar SOONSIL_ constants as indexes, so each id's position must match its constant.
     * setCharacterResource overwrites the first five entries before the bitmaps are built.
     */
    private int[] mBitmapGameId =
            {R.drawable.soonsil_fail_1, R.drawable.soonsil_fail_2, R.drawable.soonsil_siri1,
             R.drawable.soonsil_siri2, R.drawable.soonsil_siri3, R.drawable.soonsil_hammer_0,
             R.drawable.soonsil_hammer_1, R.drawable.soonsil_hammer_2, R.drawable.soonsil_hammer_3,
             R.drawable.soonsil_hammer_4, R.drawable.soonsil_hammer_5, R.drawable.soonsil_hamwav_1,
             R.drawable.soonsil_hamwav_2, R.drawable.soonsil_hamwav_3, R.drawable.soonsil_siren_1,
             R.drawable.soonsil_siren_2, R.drawable.soonsil_siren_3, R.drawable.soonsil_siren_4,
             R.drawable.soonsil_ready_3big, R.drawable.soonsil_ready_3, R.drawable.soonsil_ready_2big,
             R.drawable.soonsil_ready_2, R.drawable.soonsil_ready_1big, R.drawable.soonsil_ready_1,
             R.drawable.soonsil_ready_go
    };
    // 비트맵 가로, 세로 크기
    private int[] mBitmap_GameWidth = {606, 606, 300, 300, 300, 260, 260, 260, 260, 260, 260, 318, 318, 318, 184, 184,
                            184, 184, 250, 250, 250, 250, 250, 250, 250};

    /**
     * Widths above and heights here pair by index with mBitmapGameId, 25 entries each, so slots 0
     * to 4 keep these sizes whichever character is chosen.
     */
    private int[] mBitmap_GameHeight = {416, 416, 440, 440, 440, 896, 896, 896, 896, 896, 896, 174, 174, 174, 174, 174,
            174, 174, 171, 171, 171, 171, 171, 171, 171};
    // 선택자를 통해 선택된 캐릭터 비트맵 리소스에 따라 바뀌는 배열
    private Bitmap[] mBitmap_Character = new Bitmap[5];
    /**
     * Five ids for the chosen character, two fail frames and then three poses, copied over the
     * front of mBitmapGameId.
     */
    private int[] mBitmapCharacterId;

    // 해머 애니메이션에 사용되는 이미지뷰.
    private ImageView[] mIv_Hammer = new ImageView[7];
    /**
     * All four view arrays hold seven views with the index equal to the column number.
     */
    private ImageView[] mIv_Soonsil = new ImageView[7];
    private ImageView[] mIv_Hamwav = new ImageView[7];
    private ImageView[] mIv_Siren = new ImageView[7];

    /**
     * Shows the countdown frames; the first spawn clears it.
     */
    private ImageView mIv_Countdown;

    /**
     * Looked up in init in this order, so id i becomes the view for column i.
     */
    private int[] mHammerId = {R.id.iv_hammer_1, R.id.iv_hammer_2, R.id.iv_hammer_3, R.id.iv_hammer_4, R.id.iv_hammer_5,
                            R.id.iv_hammer_6, R.id.iv_hammer_7};
    private int[] mSoonsilId = {R.id.iv_soonsil_1, R.id.iv_soonsil_2, R.id.iv_soonsil_3, R.id.iv_soonsil_4, R.id.iv_soonsil_5,
                            R.id.iv_soonsil_6, R.id.iv_soonsil_7};
    private int[] mHamwavId = {R.id.iv_hamwav_1, R.id.iv_hamwav_2, R.id.iv_hamwav_3, R.id.iv_hamwav_4, R.id.iv_hamwav_5,
                            R.id.iv_hamwav_6, R.id.iv_hamwav_7};
    private int[] mSirenId = {R.id.iv_siren_1, R.id.iv_siren_2, R.id.iv_siren_3, R.id.iv_siren_4, R.id.iv_siren_5,
            R.id.iv_siren_6, R.id.iv_siren_7};
    // 버튼
    private Button mBtn_Arrow_Left;
    /**
     * Both arrow buttons lose their click listener on a hit, so the character cannot move after
     * it.
     */
    private Button mBtn_Arrow_Right;

    // 캐릭터 이름을 담아놓은 배열
    private String[] mStr_Character = new String[12];
    /**
     * Indexed by mLevel, which levelUp can raise to 9, so the resource array needs at least ten
     * entries.
     */
    private String[] mStr_Judgment = new String[10];

    // 사이렌 이미지뷰의 비트맵 변경 사이의 텀을 선언
    private long mSirenGab = DEFAULT_SIREN_GAB;
    // 해머 이미지뷰의 비트맵 변경 사이의 텀을 선언
    private long mHammerGab = DEFAULT_HAMMER_GAB;
    // 사이렌과 해머 등장 사이의 텀을 선언
    private long mCallHammer = DEFAULT_CALL_HAMMER;
    // 현재 캐릭터가 있는 칸.
    private int mPresent_Space = DEFAULT_SPACE;

    /**
     * Grows by mScore_Gab for every hammer that misses the player.
     */
    private int mScore = 0;
    //레벨업 설정.
    private int mLevelGab = 10;
    /**
     * A level-up happens once mScore is above mScore_Gab * mLevelGab; levelUp makes this check
     * before adding the current dodge's points.
     */
    private int mScore_Gab = 8;

    /**
     * Zero-based; the screen shows mLevel + 1.
     */
    private int mLevel = 0;
    // 캐릭터가 해머에 맞았는지에 대한 플래그.
    private boolean isArrest = false;
    // 각 칸의 해머가 사용중인지에 대한 체킹.
    private boolean[] isHammer = {false, false, false, false, false, false, false};
    // Whether onStop dropped every message.
    private boolean isStopped = false;

    private TextView mTv_Score;
    private TextView mTv_BestScore;
    private TextView mTv_Level;

    /**
     * Holds the best score under the key "soonsil_best" in the "musicflag" preferences file.
     */
    private SharedPreferences mSharedPreferences;

    public GameFragment() {
    }
    /**
     * Because mView is reused, coming back to this fragment rebuilds no views, reloads no bitmaps
     * and posts no new countdown from here; the application object is fetched through
     * getActivity(), so the fragment must be attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_game, container, false);
            mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();
            init();
        }
        return mView;
    }

    /**
     * Order matters: the Handler must exist before the messages posted at the end, and
     * setCharacterResource must run before bitmapSettings so the chosen character's images, not
     * the defaults, are the ones built.
     */
    private void init(){
        handlerMessage();

        setCharacterResource();
        // 비트맵 설정.
        bitmapSettings(mBitmap_Game, mBitmap_GameWidth, mBitmap_GameHeight, mBitmapGameId);

        // The chosen character's two fail frames, slots 0 and 1, are handed to the application for
        // use outside this fragment.
        Bitmap[] bitmap = new Bitmap[2];
        bitmap[0] = mBitmap_Game[DrinkingWar.SOONSIL_FAIL_1];
        bitmap[1] = mBitmap_Game[DrinkingWar.SOONSIL_FAIL_2];

        mDrinkApp.setBitmap(bitmap);

        mSharedPreferences = getActivity().getSharedPreferences("musicflag", Context.MODE_PRIVATE);

        mBtn_Arrow_Left = (Button)mView.findViewById(R.id.btn_arrow_left);
        mBtn_Arrow_Left.setOnClickListener(this);
        mBtn_Arrow_Right = (Button)mView.findViewById(R.id.btn_arrow_right);
        mBtn_Arrow_Right.setOnClickListener(this);

        // 뒤로가기 버튼
        Button btn_game_back = (Button)mView.findViewById(R.id.btn_game_back);
        btn_game_back.setOnClickListener(this);

        mIv_Countdown = (ImageView)mView.findViewById(R.id.iv_soonsil_countdown);

        mTv_Score = (TextView)mView.findViewById(R.id.tv_score);
        // Fonts are read from files under the application's font path; Typeface.createFromFile
        // throws a runtime exception if a file cannot be loaded.
        mTv_Score.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "3Dventure.ttf"));

        mTv_BestScore = (TextView)mView.findViewById(R.id.tv_bestscore);
        mTv_BestScore.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "level.ttf"));

        mTv_Level = (TextView)mView.findViewById(R.id.tv_level);
        mTv_Level.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "level.ttf"));

        mTv_Score.setText(String.format("%d", mScore));
        mTv_BestScore.setText("Best:" + String.format("%d", mDrinkApp.getSoonsilBestScore()));
        mTv_Level.setText("LV" + String.format("%d", (mLevel + 1)));

        // strings.xml파일에서 배열로 선언해둔 캐릭터 이름 받아오기
        mStr_Character = getActivity().getResources().getStringArray(R.array.character_name);
        mStr_Judgment = getActivity().getResources().getStringArray(R.array.judgment);

        // mIv_Hammer.length is 7 and the other three view arrays and all four id arrays also have
        // seven entries, so one loop fills them all.
        for(int i = 0; i< mIv_Hammer.length; i++){
            mIv_Hammer[i] = (ImageView)mView.findViewById(mHammerId[i]);
            mIv_Soonsil[i] = (ImageView)mView.findViewById(mSoonsilId[i]);
            mIv_Hamwav[i] = (ImageView)mView.findViewById(mHamwavId[i]);
            mIv_Siren[i] = (ImageView)mView.findViewById(mSirenId[i]);
            mIv_Soonsil[i].setFocusable(false);
        }
        // Marks the starting column as the player's; from here on exactly one character view is
        // focusable.
        mIv_Soonsil[mPresent_Space].setFocusable(true);

        // Starts the idle animation at once, then the countdown; both run on the same queue.
        mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHARACTER_1);
        int count = DrinkingWar.SOONSIL_READY_3BIG;
        Message msg = mHandler.obtainMessage(DrinkingWar.HANDLER_COUNTDOWN, count);
        mHandler.sendMessage(msg);
    }

    /**
     * On Lollipop and later the pools are built with game usage and sonification content; older
     * devices use the constructor with up to five streams on the music stream. No samples are
     * loaded here; each strike loads its own.
     */
    private void soundSetting(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mSoundPool_Drop = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
            mSoundPool_Hit = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        }else{
            mSoundPool_Drop = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            mSoundPool_Hit = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Expects getCharacter to return one of the twelve listed constants; for any other value
     * mBitmapCharacterId keeps its earlier value, which before the first assignment is null and
     * makes the copy loop throw a NullPointerException.
     */
    private void setCharacterResource(){
        // 캐릭터 선택의 값을 받아와 그에 따라 해당 리소스의 비트맵 리스트 바꿔주기
        switch (mDrinkApp.getCharacter()) {
            case DrinkingWar.SIRI:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_1, R.drawable.soonsil_fail_2, R.drawable.soonsil_siri1,
                        R.drawable.soonsil_siri2, R.drawable.soonsil_siri3};
                break;
            case DrinkingWar.GNE:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_gne1, R.drawable.soonsil_fail_gne2, R.drawable.soonsil_gne1,
                        R.drawable.soonsil_gne2, R.drawable.soonsil_gne3};
                break;
            case DrinkingWar.TAEMIN:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_taemin1, R.drawable.soonsil_fail_taemin2, R.drawable.soonsil_taemin1,
                        R.drawable.soonsil_taemin2, R.drawable.soonsil_taemin3};
                break;
            case DrinkingWar.EUNTACK:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_euntack1, R.drawable.soonsil_fail_euntack2, R.drawable.soonsil_euntack1,
                        R.drawable.soonsil_euntack2, R.drawable.soonsil_euntack3};
                break;
            case DrinkingWar.SIHO:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_siho1, R.drawable.soonsil_fail_siho2, R.drawable.soonsil_siho1,
                        R.drawable.soonsil_siho2, R.drawable.soonsil_siho3};
                break;
            case DrinkingWar.YURA:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_yura1, R.drawable.soonsil_fail_yura2, R.drawable.soonsil_yura1,
                        R.drawable.soonsil_yura2, R.drawable.soonsil_yura3};
                break;
            case DrinkingWar.JONGBUM:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_jongbum1, R.drawable.soonsil_fail_jongbum2, R.drawable.soonsil_jongbum1,
                        R.drawable.soonsil_jongbum2, R.drawable.soonsil_jongbum3};
                break;
            case DrinkingWar.KIMJONG:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_kimjong1, R.drawable.soonsil_fail_kimjong2, R.drawable.soonsil_kimjong1,
                        R.drawable.soonsil_kimjong2, R.drawable.soonsil_kimjong3};
                break;
            case DrinkingWar.KICHUN:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_kichun1, R.drawable.soonsil_fail_kichun2, R.drawable.soonsil_kichun1,
                        R.drawable.soonsil_kichun2, R.drawable.soonsil_kichun3};
                break;
            case DrinkingWar.JUNGHYUN:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_junghyun1, R.drawable.soonsil_fail_junghyun2, R.drawable.soonsil_junghyun1,
                        R.drawable.soonsil_junghyun2, R.drawable.soonsil_junghyun3};
                break;
            case DrinkingWar.JINTAE:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_jintae1, R.drawable.soonsil_fail_jintae2, R.drawable.soonsil_jintae1,
                        R.drawable.soonsil_jintae2, R.drawable.soonsil_jintae3};
                break;
            case DrinkingWar.BYUNGWOO:
                mBitmapCharacterId = new int[]{
                        R.drawable.soonsil_fail_byungwoo1, R.drawable.soonsil_fail_byungwoo2, R.drawable.soonsil_byungwoo1,
                        R.drawable.soonsil_byungwoo2, R.drawable.soonsil_byungwoo3};
                break;
        }
        // 선택된 캐릭터 리소스를 게임 비트맵 아이디 배열 앞부분에 반영
        for (int i = 0; i < mBitmap_Character.length; i++) {
            // Copies mBitmap_Character.length, that is five, entries into slots 0 to 4, replacing
            // the default character images listed there.
            mBitmapGameId[i] = mBitmapCharacterId[i];
        }
    }

    /**
     * This drops every pending message: the hammer spawn loop, the idle animation, and other
     * columns' animations. Anything that should still run must be posted after this call. An
     * arrestId of -1 keeps no column's hammer.
     */
    private void removeArrestHandlerMessage(int arrestId){
        mHandler.removeCallbacksAndMessages(null);
        // 캐릭터를 맞힌 칸의 해머만 남기고 나머지 이미지를 지우고 사용중체킹 초기화
        for(int i = 0; i< mIv_Hammer.length; i++){
            // The hit column keeps its hammer and wave frames so the strike stays on screen;
            // sirens are cleared in every column, and all isHammer flags are reset so no column
            // stays busy when spawning restarts.
            if(i != arrestId) {
                mIv_Hammer[i].setImageBitmap(null);
                mIv_Hamwav[i].setImageBitmap(null);
            }
            mIv_Siren[i].setImageBitmap(null);
            isHammer[i] = false;
        }
    }

    /**
     * Called only when mScore beats the stored best; commit writes synchronously, so the value is
     * saved before this method returns on the main thread.
     */
    private void editScorePreferences(){
        // 최고 점수 저장
        mDrinkApp.setSoonsilBestScore(mScore);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("soonsil_best", mScore);
        editor.commit();
    }

    /**
     * Runs once per dodged hammer. At level 0 the bar is 8 * 10 = 80: scores 8 to 88 come 8 at a
     * time, and the check first passes when the score is 88. That raises mLevelGab to 15,
     * mScore_Gab to 16, both frame gaps to 185 ms, mCallHammer to 455 ms and mLevel to 1, then
     * adds 16 for 104; the next bar is 16 * 15 = 240.
     */
    private void levelUp(){
        // 레벨업과정을 표현
        // 최대레벨일 때는 사용 X
        if(mSirenGab != 65 && mScore > (mScore_Gab * mLevelGab)){
            // 레벨이 올라갔을 때. 사이렌 비트맵 애니메이션 시간 줄이기
            // 해머의 애니메이션 시간 줄이기
            // 해머와 사이렌 등장 사이의 시간 줄이기
            // 레벨 업의 경계 높이기.
            mLevelGab += 5;
            mScore_Gab *= 2;
            mSirenGab -= 15;
            mHammerGab -= 15;
            mCallHammer -= 45;
            mLevel += 1;

            // The application's judgment text follows the level as it rises.
            mDrinkApp.setStr_Judgment(mStr_Judgment[mLevel]);
            mTv_Level.setText("LV" + String.format("%d", (mLevel + 1)));
        }
        // Points are added after any level change, so the dodge that triggers a level-up already
        // earns the doubled amount.
        mScore += mScore_Gab;
        mTv_Score.setText(String.format("%d", mScore));
    }

    @Override
    public void onResume() {
        // On the first resume the pools are still null and are only built; on later resumes the
        // old pools are released before new ones replace them.
        if(mSoundPool_Drop != null && mSoundPool_Hit != null){
            mSoundPool_Hit.release();
            mSoundPool_Drop.release();
        }

        soundSetting();

        // Back from a stop, which dropped every message, the game goes on at its level: the hammers
        // in flight are cleared and the idle animation and the countdown start again, or after a
        // hit the finish screen opens. Only a game not yet stopped starts from level 0.
        if(isStopped && !mDrinkApp.isFinish()){
            if(isArrest){
                // onStop dropped the three-second ARREST_1 that was queued after the hit, so it is
                // posted without delay and the finish screen opens at once.
                mHandler.sendEmptyMessage(DrinkingWar.HANDLER_ARREST_1);
            }else{
                // Passing -1 clears every column's hammer, wave and siren and frees all isHammer
                // flags before the countdown restarts spawning; mSirenGab, mHammerGab, mCallHammer
                // and the score fields are left as they are.
                removeArrestHandlerMessage(-1);
                mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHARACTER_1);
                mHandler.sendMessage(mHandler.obtainMessage(DrinkingWar.HANDLER_COUNTDOWN, DrinkingWar.SOONSIL_READY_3BIG));
            }
        }else{
            mLevel = 0;
        }
        isStopped = false;
        // Runs after the level is settled, so the application holds the judgment text for the
        // current level.
        mDrinkApp.setStr_Judgment(mStr_Judgment[mLevel]);

        // Whatever set the finish flag, it is cleared here before finishFragment is called, so the
        // next resume does not see it.
        if(mDrinkApp.isFinish()){
            // 종료 플래그가 설정되어 있으면 원상복구하고 화면을 닫는다.
            mDrinkApp.setFinish(false);
            finishFragment();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Removing all messages halts the countdown, the spawn loop and every animation while the
        // fragment is stopped; onResume starts them again.
        mHandler.removeCallbacksAndMessages(null);
        isStopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(mSoundPool_Drop != null && mSoundPool_Hit != null){
            mSoundPool_Hit.release();
            mSoundPool_Drop.release();
        }
        super.onDestroy();
    }

    /**
     * Moves the character one column per press. At column 0 or 6 a press in that direction only
     * sets focus on the current view again.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_arrow_left:
                if(mPresent_Space == 0){
                    mPresent_Space = 0;
                    mIv_Soonsil[mPresent_Space].setFocusable(true);
                }else{
                    // Both idle messages are removed before the move so only one
                    // CHARACTER_1/CHARACTER_2 loop runs; without this each press would add another
                    // loop.
                    mHandler.removeMessages(DrinkingWar.HANDLER_CHARACTER_1);
                    mHandler.removeMessages(DrinkingWar.HANDLER_CHARACTER_2);

                    mIv_Soonsil[mPresent_Space].setFocusable(false);
                    // The old column's image is cleared by hand because the idle loop draws only
                    // at mPresent_Space and would leave the last frame behind.
                    mIv_Soonsil[mPresent_Space].setImageBitmap(null);
                    --mPresent_Space;
                    mIv_Soonsil[mPresent_Space].setFocusable(true);

                    // Restarts the idle loop in the new column right away: from column 3, a left
                    // press draws frame 1 in column 2 now and frame 2 there 100 ms later.
                    mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHARACTER_1);
                }
                break;
            case R.id.btn_arrow_right:
                if(mPresent_Space == 6){
                    mPresent_Space = 6;
                    mIv_Soonsil[mPresent_Space].setFocusable(true);
                }else{
                    mHandler.removeMessages(DrinkingWar.HANDLER_CHARACTER_1);
                    mHandler.removeMessages(DrinkingWar.HANDLER_CHARACTER_2);

                    mIv_Soonsil[mPresent_Space].setFocusable(false);
                    mIv_Soonsil[mPresent_Space].setImageBitmap(null);
                    ++mPresent_Space;
                    mIv_Soonsil[mPresent_Space].setFocusable(true);

                    mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHARACTER_1);

                }
                break;
            case R.id.btn_game_back:
                finishFragment();
                break;
        }
    }

    /**
     * new Handler() with no arguments binds to the calling thread's Looper, the main thread here
     * since init runs from onCreateView, so every case may touch views. Each animation step reads
     * its column from msg.obj as an Integer and posts the next step with the same obj, so the
     * chains for different columns run side by side.
     */
    private void handlerMessage(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case DrinkingWar.HANDLER_COUNTDOWN:
                        // Each step shows mBitmap_Game[value] and posts value + 1 after 500 ms, so
                        // the countdown walks consecutive indexes from SOONSIL_READY_3BIG until it
                        // shows SOONSIL_READY_GO, then waits another 500 ms before the first
                        // spawn.
                        int value = (Integer)msg.obj;
                        // 3 -> 2 -> 1 출력부분
                        mIv_Countdown.setImageBitmap(mBitmap_Game[value]);
                        if(value == DrinkingWar.SOONSIL_READY_GO){
                            mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CALLHAMMER, DEFAULT_CALL_HAMMER);
                        }else{
                            Message msg_count = mHandler.obtainMessage(DrinkingWar.HANDLER_COUNTDOWN, value+1);
                            mHandler.sendMessageDelayed(msg_count, DEFAULT_CALL_HAMMER);
                        }
                        break;
                    // Idle animation: two poses alternate every 100 ms in the player's current
                    // column until something removes these messages.
                    case DrinkingWar.HANDLER_CHARACTER_1:
                        mIv_Soonsil[mPresent_Space].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_CHARACTER1]);
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CHARACTER_2, 100);
                        break;
                    case DrinkingWar.HANDLER_CHARACTER_2:
                        mIv_Soonsil[mPresent_Space].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_CHARACTER2]);
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CHARACTER_1, 100);
                        break;
                    case DrinkingWar.HANDLER_CALLHAMMER:
                        // 해머의 등장을 여기에서 하도록.
                        // 시작하기 전에 사용되던 시간을 카운트다운하던 imageView에 null을 대입해서
                        // 지워주도록 한다.
                        mIv_Countdown.setImageBitmap(null);

                        // 랜덤값을 돌려서
                        int id = new Random().nextInt(7);
                        // 그 값에 해당하는 해머값이 사용중이지 않다면,
                        // 사용중이다로 바꿔주고 해머 애니메이션 핸들러 가동
                        if(!isHammer[id]){
                            isHammer[id] = true;
                            Message msg_random = mHandler.obtainMessage(DrinkingWar.HANDLER_SIREN_1, id);
                            mHandler.sendMessage(msg_random);
                        }
                        mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CALLHAMMER, mCallHammer);
                        break;
                    case DrinkingWar.HANDLER_SIREN_1:
                        // 해머 등장설정에 랜덤으로 값을 돌린뒤에 부여한 id값을 호출해서 5번 메시지 해당 값으로 이동.
                        mIv_Siren[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_SIREN_1]);
                        Message msg_siren1 = mHandler.obtainMessage(DrinkingWar.HANDLER_SIREN_2, msg.obj);
                        mHandler.sendMessageDelayed(msg_siren1, mSirenGab);
                        break;
                    case DrinkingWar.HANDLER_SIREN_2:
                        mIv_Siren[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_SIREN_2]);
                        Message msg_siren2 = mHandler.obtainMessage(DrinkingWar.HANDLER_SIREN_3, msg.obj);
                        mHandler.sendMessageDelayed(msg_siren2, mSirenGab);
                        break;
                    case DrinkingWar.HANDLER_SIREN_3:
                        mIv_Siren[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_SIREN_3]);
                        Message msg_siren3 = mHandler.obtainMessage(DrinkingWar.HANDLER_SIREN_4, msg.obj);
                        mHandler.sendMessageDelayed(msg_siren3, mSirenGab);
                        break;
                    case DrinkingWar.HANDLER_SIREN_4:
                        mIv_Siren[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_SIREN_4]);
                        Message msg_siren4 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_0, msg.obj);
                        mHandler.sendMessageDelayed(msg_siren4, mSirenGab);
                        break;
                    case DrinkingWar.HANDLER_HAMMER_0:
                        // The siren is cleared as the hammer appears; the strike in HAMMER_3 comes
                        // three mHammerGab steps later, 1400 ms after the spawn at level 0.
                        mIv_Siren[(Integer)msg.obj].setImageBitmap(null);
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_0]);
                        Message msg_hammer0 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_1, msg.obj);
                        mHandler.sendMessageDelayed(msg_hammer0, mHammerGab);
                        break;
                    case DrinkingWar.HANDLER_HAMMER_1:
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_1]);
                        Message msg_hammer1 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_2, msg.obj);
                        mHandler.sendMessageDelayed(msg_hammer1, mHammerGab);
                        break;
                    case DrinkingWar.HANDLER_HAMMER_2:
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_2]);
                        Message msg_hammer2 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_3, msg.obj);
                        mHandler.sendMessageDelayed(msg_hammer2, mHammerGab);
                        break;
                    case DrinkingWar.HANDLER_HAMMER_3:
                        // 해머가 내려칠 때, 해당 칸 캐릭터의 포커스 여부로 맞았는지 판단.
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_3]);
                        mIv_Hamwav[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMWAV_1]);

                        // 캐릭터가 해머가 떨어진 칸에 있다면 히트 사운드 재생 및 기록 설정,
                        // 다른 애니메이션을 모두 지우고 일정 시간 뒤 종료 화면으로 이동.
                        if((mIv_Soonsil[(Integer)msg.obj].isFocusable())){
                            if(!mDrinkApp.isEffectSoundMute()){
                                // The sample is loaded at each hit and played from the
                                // load-complete listener, because play needs a finished load;
                                // setting the listener replaces any earlier one on this pool.
                                mSoundHitId = mSoundPool_Hit.load(getActivity(), R.raw.soonsilhit, 1);
                                mSoundPool_Hit.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                    @Override
                                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                        mSoundPool_Hit.play(mSoundHitId, 1.0f, 1.0f, 1, 0, 1.0f);
                                    }
                                });
                            }
                            isArrest = true;

                            // The stored best is rewritten only when beaten; the latest score is
                            // handed to the application either way.
                            if(mScore > mDrinkApp.getSoonsilBestScore()){
                                editScorePreferences();
                            }
                            mDrinkApp.setSoonsilScore(mScore);

                            // Clears every other queued step, including the spawn loop and the
                            // idle animation, then posts only what the hit needs: this column's
                            // remaining hammer frames and ARREST_1 after 3000 ms.
                            removeArrestHandlerMessage((Integer) msg.obj);
                            // After the queue is cleared, the hit pose replaces the idle frame and
                            // nothing redraws over it.
                            mIv_Soonsil[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_CHARACTER3]);
                            mBtn_Arrow_Left.setOnClickListener(null);
                            mBtn_Arrow_Right.setOnClickListener(null);

                            Message msg_hammer3 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_4, msg.obj);
                            mHandler.sendMessageDelayed(msg_hammer3, mHammerGab);

                            mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_ARREST_1, 3000);
                        }

                        // 맞지 않았다면 드랍 사운드 재생, 해머 애니메이션 계속 진행 및 점수 추가.
                        if(!isArrest){
                            if(!mDrinkApp.isEffectSoundMute()){
                                // Same load-then-play pattern as the hit sound, on the drop pool.
                                mSoundDropId = mSoundPool_Drop.load(getActivity(), R.raw.soonsildrop, 1);
                                mSoundPool_Drop.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                    @Override
                                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                        mSoundPool_Drop.play(mSoundDropId, 1.0f, 1.0f, 1, 0, 1.0f);
                                    }
                                });
                            }
                            Message msg_hammer3 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_4, msg.obj);
                            mHandler.sendMessageDelayed(msg_hammer3, mHammerGab);

                            // Every strike that misses the player counts as one dodge for scoring
                            // and levelling.
                            levelUp();
                        }
                        break;
                    // The strike column continues even after a hit, because this step was posted
                    // again after the queue was cleared.
                    case DrinkingWar.HANDLER_HAMMER_4:
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_4]);
                        mIv_Hamwav[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMWAV_2]);
                        Message msg_hammer4 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_5, msg.obj);
                        mHandler.sendMessageDelayed(msg_hammer4, mHammerGab);
                        break;
                    case DrinkingWar.HANDLER_HAMMER_5:
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMMER_5]);
                        mIv_Hamwav[(Integer)msg.obj].setImageBitmap(mBitmap_Game[DrinkingWar.SOONSIL_HAMWAV_3]);
                        Message msg_hammer5 = mHandler.obtainMessage(DrinkingWar.HANDLER_HAMMER_FINISH, msg.obj);
                        mHandler.sendMessageDelayed(msg_hammer5, mHammerGab);
                        break;
                    // Frees the column for spawning; at level 0 a column is busy from SIREN_1
                    // until 800 + 6 * 200 = 2000 ms.
                    case DrinkingWar.HANDLER_HAMMER_FINISH:
                        // 해머 애니메이션 종료.
                        // 해머 이미지 제거 , 해머 용 이미지뷰 제거, 해머를 사용중이지 않은 상태로 변경.
                        mIv_Hammer[(Integer)msg.obj].setImageBitmap(null);
                        mIv_Hamwav[(Integer)msg.obj].setImageBitmap(null);
                        isHammer[(Integer)msg.obj] = false;
                        break;
                    // Reached 3000 ms after a hit or at once from onResume after a stop; it passes
                    // FinishFragment.class to startFragment.
                    case DrinkingWar.HANDLER_ARREST_1:
                        startFragment(FinishFragment.class);
                        break;

                }
            }
        };
    }
}
