/*
 * Runs a two-step beer pong throw on one touch target. A first press and release swings and then
 * freezes an aiming arrow, and a second press and release runs a rising and falling power gauge
 * and throws. The frozen angle and gauge value are matched against each cup's angle and distance
 * window, the ball flies for 1200 ms, and a delayed result then plays sounds, shows goal or miss,
 * and on a hit fills the cup and rescores. Ten cups, five red and five blue, are shuffled whenever
 * the numbered guide dialog is shown, which happens at start and when one colour has all five cups
 * filled.
 */
package com.dorvatix.platform.drinkingwar;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.PaperCupModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.BeerPongGuideDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;

public class BeerPongActivity extends BaseActivity implements View.OnTouchListener, DialogInterface.OnDismissListener,
        View.OnClickListener {

    /**
     * Application object shared across screens. This activity reads the effect-mute flag from it
     * and writes the current screen, the background sound and the home, beer pong and main flags.
     */
    private DrinkingWarApplication mDrinkApp;

    // Oscillates the power gauge value between 0 and MAX_VALUE while running
    private class PowerThread extends Thread {
        /**
         * Top of the gauge. At 10 per step, a sweep from 0 to 2500 takes 250 steps, about 1.25 s
         * at one step per 5 ms if the main thread keeps up.
         */
        private final int MAX_VALUE = 2500;
        /**
         * Cleared from the main thread to end the loop. Each step that is already queued checks it
         * again before it moves the gauge.
         */
        private Boolean running = true;
        /**
         * Starts false, so the first step takes value from 0 to -10, which at once flips the
         * direction; the gauge then climbs 0, 10, 20 and so on.
         */
        private boolean addPositive = false;
        private int value = 0;
        private Handler handler;

        public PowerThread() {
            // A Handler binds to the looper of the thread that constructs it. changePowerProgress
            // creates this thread from a touch callback, so every step runs on the main thread,
            // where the progress bar may be updated.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            // The thread itself never touches a view: each pass posts one gauge step to the main
            // thread and sleeps 5 ms.
            while (running) {
                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (running) {
                            if (addPositive)
                                value += 10;
                            else
                                value -= 10;

                            if (value >= MAX_VALUE)
                                addPositive = false;
                            else if (value <= 0)
                                addPositive = true;
                            progressBar.setProgress(value);
                        }
                    }
                });
                // interrupt() from the main thread may cut this sleep short. The exception is
                // printed, and the loop then ends on its next check of running, which is cleared
                // before every interrupt.
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Called on the main thread when the press ends. Values below 30, including the -10 of the
         * very first step, are raised to 30, so a throw always has some distance. Example: a
         * release at 20 gives 30, and at 1400 gives 1400.
         */
        public int getPower() {
            if (this.value < 30)
                return 30;
            return this.value;
        }

        public void setRunningState(boolean state) {
            this.running = state;
        }
    }

    /**
     * The two colour codes are what PaperCupModel stores and checkIfFinished compares. NUM_OF_CUPS
     * sizes the cup array, which initializeCups fills with exactly ten entries.
     */
    private final int COLOR_RED = 0, COLOR_BLUE = 1, NUM_OF_CUPS = 10;
    private ImageView imageViewArrow, imageViewHand, imageViewBall, imageViewScoreBoard;
    private ProgressBar progressBar;
    private PowerThread powerThread;
    private ObjectAnimator arrowAnimator;
    /**
     * Replaced in initUI by the power gauge layout's background, so start and stop drive that
     * drawable.
     */
    private AnimationDrawable animationGaugeBackground = new AnimationDrawable();
    /**
     * True from the release that throws until the delayed result runs. While it is set, onTouch
     * returns false, so no new aim or gauge can start mid-flight.
     */
    private boolean lockWhileAnimation = false;
    /**
     * Filled by initializeCups. Index order matters because the hit search in stopPowerProgress
     * takes the first matching cup.
     */
    private PaperCupModel[] paperCupModels = new PaperCupModel[NUM_OF_CUPS];
    private TextView txtViewRedTeamScore, txtViewBlueTeamScore;
    private BeerPongGuideDialogFragment beerPongGuideDialogFragment;

    private BackgroundSound backgroundSound;
    private View layoutPowerGauge;
    /**
     * Chooses which phase the next press starts: true means aiming, false means power. stopArrow
     * clears it and stopPowerProgress sets it again.
     */
    private boolean isArrow = true;
    /**
     * Aim in degrees, the negated arrow rotation, so it lies between -22 and 22. It is compared
     * against each cup's degree window and gives the direction of a missed throw.
     */
    private float angle = 0;
    /**
     * Gauge value taken at release, from 30 to 2500. It is compared against the cups' scaled
     * distance windows and, on a miss, is used as the travel in pixels.
     */
    private int powerValue = 0;

    /**
     * Four single-stream pools, one per effect. Each sound plays in a load-complete listener
     * because loading is asynchronous. onDestroy releases all four.
     */
    private SoundPool soundPoolBallThrow, soundPoolNoGoal, soundPoolGoal, soundPoolBallIn;
    private int sound_id_throw, sound_id_no_goal, sound_id_goal, sound_id_ball_in;
    private GuideDialogFragment guidefragment;
    /**
     * Created with the activity on the main thread, so delayed throw results run there.
     */
    private final Handler handler = new Handler();
    // The result of a throw in flight. onPause takes it off the queue and onResume posts it again,
    // so the win dialog never comes after the state was saved nor after onDestroy.
    private Runnable throwResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beer_pong);
        CommonUtil.sendTracker(this, "BeerPongActivity");

        // Also deals the first set of cups, through the guide dialog that initUI shows.
        initUI();
    }

    private void initUI() {
        mDrinkApp = ((DrinkingWarApplication)getApplication());
        mDrinkApp.setPresentActivity(DrinkingWar.BEER_PONG_ACTIVITY);
        mDrinkApp.setHomeButton(false);

        backgroundSound = new BackgroundSound(this);
        mDrinkApp.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();

        imageViewBall = (ImageView)findViewById(R.id.image_ball);
        // Presses go to this separate view, not to the ball image that moveScaleAnimation moves.
        findViewById(R.id.view_ball_click).setOnTouchListener(this);

        imageViewArrow = (ImageView)findViewById(R.id.image_view_arrow);
        progressBar = (ProgressBar)findViewById(R.id.power_progress_bar);
        imageViewHand = (ImageView)findViewById(R.id.image_view_hand);
        imageViewHand.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_hand));

        imageViewScoreBoard = (ImageView)findViewById(R.id.image_view_goal_or_miss);
        txtViewRedTeamScore = (TextView)findViewById(R.id.txt_view_score_red_team);
        txtViewBlueTeamScore = (TextView)findViewById(R.id.txt_view_score_blue_team);
        findViewById(R.id.layout_score_text).setVisibility(View.VISIBLE);

        // Shows who goes first and, inside showGuideDialog, shuffles and lays out the cups. This
        // must happen before any touch because the hit search reads paperCupModels.
        showGuideDialog(BeerPongGuideDialogFragment.GUIDE_TYPE_WHO_IS_FIRST);

        soundPoolBallThrow = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolNoGoal = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolGoal = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolBallIn = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        layoutPowerGauge = findViewById(R.id.layout_power_gauge);
        // The gauge layout's background must be an AnimationDrawable or this cast throws. The
        // gauge stays hidden until a power press.
        animationGaugeBackground = (AnimationDrawable)layoutPowerGauge.getBackground();
        layoutPowerGauge.setVisibility(View.GONE);

        ((Button)findViewById(R.id.btn_beerpong_home)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_beerpong_guide)).setOnClickListener(this);

    }

    /**
     * Deals a new round. Five blue and five red codes are shuffled and handed to the ten cup views
     * in order, each cup gets its fixed angle and distance window, and every cup is emptied and
     * shown unselected. Since showGuideDialog(int) calls this, each numbered guide dialog also
     * clears the board.
     */
    private void initializeCups() {
        ArrayList<Integer> availableCupsColors = new ArrayList<Integer>();
        availableCupsColors.add(COLOR_BLUE);
        availableCupsColors.add(COLOR_RED);
        availableCupsColors.add(COLOR_BLUE);
        availableCupsColors.add(COLOR_RED);
        availableCupsColors.add(COLOR_BLUE);
        availableCupsColors.add(COLOR_RED);
        availableCupsColors.add(COLOR_BLUE);
        availableCupsColors.add(COLOR_RED);
        availableCupsColors.add(COLOR_BLUE);
        availableCupsColors.add(COLOR_RED);

        // Only the colours move. The windows stay tied to the cup views, so the same spot can hold
        // a different colour each round.
        Collections.shuffle(availableCupsColors);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Distance windows are written for a screen 1080 px high and scaled by height. Example: on
        // a 720 px screen the factor is 0.667, so cup 1's window of 1073 to 1217 becomes about 715
        // to 811, while the gauge still runs to 2500.
        float correction_value = displayMetrics.heightPixels / 1080.0f;

        // Degree and distance windows are inclusive at both ends. Cups 1 and 7 share a distance
        // band and meet at 0 degrees, so an angle of exactly 0 matches both, and the lower index,
        // cup 1, wins while it is empty.
        PaperCupModel paperCup_nbr_1 = new PaperCupModel(availableCupsColors.get(0), (ImageView)findViewById(R.id.image_cup_1));
        paperCup_nbr_1.setMaxDegreeFromBall(7.2f);
        paperCup_nbr_1.setMinDegreeFromBall(0.0f);
        paperCup_nbr_1.setHasBall(false);
        paperCup_nbr_1.setMaxDistanceFromBall(1217.0f * correction_value);
        paperCup_nbr_1.setMinDistanceFromBall(1073.0f * correction_value);

        PaperCupModel paperCup_nbr_2 = new PaperCupModel(availableCupsColors.get(1), (ImageView)findViewById(R.id.image_cup_2));
        paperCup_nbr_2.setMaxDegreeFromBall(-7.2f);
        paperCup_nbr_2.setMinDegreeFromBall(-14.2f);
        paperCup_nbr_2.setHasBall(false);
        paperCup_nbr_2.setMaxDistanceFromBall(1236.0f * correction_value);
        paperCup_nbr_2.setMinDistanceFromBall(1092.0f * correction_value);

        PaperCupModel paperCup_nbr_3 = new PaperCupModel(availableCupsColors.get(2), (ImageView)findViewById(R.id.image_cup_3));
        paperCup_nbr_3.setMaxDegreeFromBall(3.2f);
        paperCup_nbr_3.setMinDegreeFromBall(-3.2f);
        paperCup_nbr_3.setHasBall(false);
        paperCup_nbr_3.setMaxDistanceFromBall(1340.0f * correction_value);
        paperCup_nbr_3.setMinDistanceFromBall(1196.0f * correction_value);

        PaperCupModel paperCup_nbr_4 = new PaperCupModel(availableCupsColors.get(3), (ImageView)findViewById(R.id.image_cup_4));
        paperCup_nbr_4.setMaxDegreeFromBall(5.9f);
        paperCup_nbr_4.setMinDegreeFromBall(0.0f);
        paperCup_nbr_4.setHasBall(false);
        paperCup_nbr_4.setMaxDistanceFromBall(1468.0f * correction_value);
        paperCup_nbr_4.setMinDistanceFromBall(1324.0f * correction_value);

        PaperCupModel paperCup_nbr_5 = new PaperCupModel(availableCupsColors.get(4), (ImageView)findViewById(R.id.image_cup_5));
        paperCup_nbr_5.setMaxDegreeFromBall(2.7f);
        paperCup_nbr_5.setMinDegreeFromBall(-2.7f);
        paperCup_nbr_5.setHasBall(false);
        paperCup_nbr_5.setMaxDistanceFromBall(1592.0f * correction_value);
        paperCup_nbr_5.setMinDistanceFromBall(1448.0f * correction_value);

        PaperCupModel paperCup_nbr_6 = new PaperCupModel(availableCupsColors.get(5), (ImageView)findViewById(R.id.image_cup_6));
        paperCup_nbr_6.setMaxDegreeFromBall(14.4f);
        paperCup_nbr_6.setMinDegreeFromBall(7.2f);
        paperCup_nbr_6.setHasBall(false);
        paperCup_nbr_6.setMaxDistanceFromBall(1236.0f * correction_value);
        paperCup_nbr_6.setMinDistanceFromBall(1092.0f * correction_value);

        PaperCupModel paperCup_nbr_7 = new PaperCupModel(availableCupsColors.get(6), (ImageView)findViewById(R.id.image_cup_7));
        paperCup_nbr_7.setMaxDegreeFromBall(0.0f);
        paperCup_nbr_7.setMinDegreeFromBall(-7.2f);
        paperCup_nbr_7.setHasBall(false);
        paperCup_nbr_7.setMaxDistanceFromBall(1217.0f * correction_value);
        paperCup_nbr_7.setMinDistanceFromBall(1073.0f * correction_value);

        PaperCupModel paperCup_nbr_8 = new PaperCupModel(availableCupsColors.get(7), (ImageView)findViewById(R.id.image_cup_8));
        paperCup_nbr_8.setMaxDegreeFromBall(9.7f);
        paperCup_nbr_8.setMinDegreeFromBall(3.2f);
        paperCup_nbr_8.setHasBall(false);
        paperCup_nbr_8.setMaxDistanceFromBall(1349.0f * correction_value);
        paperCup_nbr_8.setMinDistanceFromBall(1205.0f * correction_value);

        PaperCupModel paperCup_nbr_9 = new PaperCupModel(availableCupsColors.get(8), (ImageView)findViewById(R.id.image_cup_9));
        paperCup_nbr_9.setMaxDegreeFromBall(-3.2f);
        paperCup_nbr_9.setMinDegreeFromBall(-9.7f);
        paperCup_nbr_9.setHasBall(false);
        paperCup_nbr_9.setMaxDistanceFromBall(1349.0f * correction_value);
        paperCup_nbr_9.setMinDistanceFromBall(1205.0f * correction_value);

        PaperCupModel paperCup_nbr_10 = new PaperCupModel(availableCupsColors.get(9), (ImageView)findViewById(R.id.image_cup_10));
        paperCup_nbr_10.setMaxDegreeFromBall(0.0f);
        paperCup_nbr_10.setMinDegreeFromBall(-5.9f);
        paperCup_nbr_10.setHasBall(false);
        paperCup_nbr_10.setMaxDistanceFromBall(1468.0f * correction_value);
        paperCup_nbr_10.setMinDistanceFromBall(1324.0f * correction_value);

        paperCupModels[0] = paperCup_nbr_1;
        paperCupModels[1] = paperCup_nbr_2;
        paperCupModels[2] = paperCup_nbr_3;
        paperCupModels[3] = paperCup_nbr_4;
        paperCupModels[4] = paperCup_nbr_5;
        paperCupModels[5] = paperCup_nbr_6;
        paperCupModels[6] = paperCup_nbr_7;
        paperCupModels[7] = paperCup_nbr_8;
        paperCupModels[8] = paperCup_nbr_9;
        paperCupModels[9] = paperCup_nbr_10;

        // The colour picks the selector drawable. setSelected(false) here and setSelected(true) on
        // a hit switch the cup between its two selector states.
        for (PaperCupModel model : paperCupModels) {
            if (model.getColorOfTheCup() == COLOR_BLUE) {
                model.getCupImageView().setBackgroundResource(R.drawable.selector_blue_cup);
            } else {
                model.getCupImageView().setBackgroundResource(R.drawable.selector_red_cup);
            }

            model.getCupImageView().setSelected(false);
            model.getCupImageView().invalidate();
        }

    }

    /**
     * Each throw takes two press-release cycles on the same view: the first aims, and the second
     * sets power and throws. Returning true on ACTION_DOWN keeps the following UP or CANCEL coming
     * to this listener, while returning false when locked drops the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (lockWhileAnimation)
            return false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (isArrow)
                moveArrow();
            else
                changePowerProgress();
            return true;
        // The release ends whichever phase the press started. The press does not change isArrow,
        // so both calls see the same phase.
        case MotionEvent.ACTION_UP:
            Log.d("aaa", "touch action up, " + isArrow);
            if (isArrow)
                stopArrow();
            else
                stopPowerProgress();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // The system took the press away (the app left mid-press): the phase stops as on a
            // release, but nothing is aimed or thrown, and the next press starts the same phase.
            if (isArrow) {
                arrowAnimator.cancel();
                imageViewArrow.setVisibility(View.GONE);
            } else {
                powerThread.setRunningState(false);
                powerThread.interrupt();
                animationGaugeBackground.stop();
                layoutPowerGauge.setVisibility(View.GONE);
            }
            setHandAnimation(true);
            return true;
        default:
            return false;
        }
    }

    /**
     * Flies the ball for 1200 ms, the same delay used for the throw result. Offsets are given in
     * ball sizes relative to the ball itself, plus 0.22. On a hit, a cup 200 px right of a 100 px
     * wide ball gives 2.22 widths. On a miss (idx -1) at angle 0 and power 1000 with a 100 px
     * ball, x is 10.22 widths and y is 0.22 heights.
     */
    private void moveScaleAnimation(int idx) {

        AnimationSet animGroup = new AnimationSet(true);
        TranslateAnimation translation;
        if (idx != -1) {
            translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, ((paperCupModels[idx]
                    .getCupImageView().getX() - imageViewBall.getX()) / imageViewBall.getMeasuredWidth()) + .22f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, ((paperCupModels[idx].getCupImageView().getY() - imageViewBall.getY()) / imageViewBall
                            .getMeasuredHeight()) + .22f);
        } else {
            // Negating angle again gives the arrow's own rotation, in radians, for cos and sin.
            float radian = (float) (angle * Math.PI / 180.0f);
            translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, powerValue * (float)Math.cos(-radian)
                    / imageViewBall.getMeasuredWidth() + .22f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, powerValue
                    * (float)Math.sin(-radian) / imageViewBall.getMeasuredHeight() + .22f);
        }
        // Fill-after leaves the ball where it landed until the next throw sets a new animation.
        translation.setFillAfter(true);
        translation.setInterpolator(new BounceInterpolator());
        translation.setDuration(1200);

        // Grows to 1.5 times in 600 ms and then plays once in reverse, so the ball swells and
        // shrinks back over the same 1200 ms as the flight.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f);
        scale.setFillAfter(true);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setDuration(1200 / 2);

        animGroup.addAnimation(scale);
        animGroup.addAnimation(translation);

        imageViewBall.setAnimation(animGroup);
        imageViewBall.getAnimation().start();
    }

    /**
     * Recounts both scores from the cups after each hit: a filled red cup counts for red and a
     * filled blue cup for blue. Five of a colour means every cup of that colour is filled, because
     * initializeCups deals exactly five of each.
     */
    private void checkIfFinished() {
        int numOfFilledCupRed = 0;
        int numOfFilledCupBlue = 0;
        for (PaperCupModel model : paperCupModels) {
            if (model.getColorOfTheCup() == COLOR_RED && model.isHasBall())
                numOfFilledCupRed++;
            else if (model.getColorOfTheCup() == COLOR_BLUE && model.isHasBall())
                numOfFilledCupBlue++;
        }
        // Scores are written before the win dialog, because showGuideDialog(int) re-deals the cups
        // and onDismiss later sets both scores back to 0.
        txtViewRedTeamScore.setText(String.valueOf(numOfFilledCupRed));
        txtViewBlueTeamScore.setText(String.valueOf(numOfFilledCupBlue));

        // A single hit fills one cup and the board is re-dealt once a colour reaches five, so both
        // colours never reach five at the same time.
        if (numOfFilledCupRed == 5) {
            showGuideDialog(BeerPongGuideDialogFragment.GUIDE_TYPE_RED_TEAM_WIN);
            imageViewScoreBoard.setBackgroundResource(R.drawable.red_win);
            // The goal animation started just before by the hit result is still attached here. It
            // is cancelled and replaced with anim_alpha_infinite for the win banner.
            imageViewScoreBoard.getAnimation().cancel();
            imageViewScoreBoard.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_alpha_infinite));
            findViewById(R.id.layout_score_text).setVisibility(View.GONE); // gosterilecek son skoru aldik
                                                                           // artik onu kaldiriyoruz.yaniarkada kalmijn skor olmuyor
        } else if (numOfFilledCupBlue == 5) {
            showGuideDialog(BeerPongGuideDialogFragment.GUIDE_TYPE_BLUE_TEAM_WIN);
            imageViewScoreBoard.setBackgroundResource(R.drawable.blue_win);
            imageViewScoreBoard.getAnimation().cancel();
            imageViewScoreBoard.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_alpha_infinite));
            findViewById(R.id.layout_score_text).setVisibility(View.GONE); // gosterilecek son skoru aldik
                                                                           // artik onu kaldiriyoruz.yaniarkada kalmijn skor olmuyor
        }
    }

    /**
     * Shows the numbered guide, either who goes first or a team win, in place of any earlier one
     * under the same tag. Every call also re-deals the cups, so every call starts a fresh round.
     */
    private void showGuideDialog(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("beer_pong_guide");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        beerPongGuideDialogFragment = new BeerPongGuideDialogFragment();
        beerPongGuideDialogFragment.setArgument(type);
        beerPongGuideDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        beerPongGuideDialogFragment.show(ft, "beer_pong_guide");

        initializeCups();
    }

    /**
     * Shows the general guide for the given category. Unlike the numbered variant, it uses its own
     * tag and leaves cups and scores as they are.
     */
    private void showGuideDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        guidefragment = new GuideDialogFragment();
        guidefragment.setAgument(category);
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }

    /**
     * Starts the aiming phase. It hides the hint hand and swings the arrow from -22 to 22 degrees
     * and back, 700 ms each way, without end, until stopArrow or a cancel stops arrowAnimator.
     */
    private void moveArrow() {
        setHandAnimation(false);

        imageViewArrow.setVisibility(View.VISIBLE);

        ObjectAnimator animation = arrowAnimator = ObjectAnimator.ofFloat(imageViewArrow, "rotation", -22f, 22f);
        animation.setDuration(700);

        // Rotation turns about the arrow's centre.
        imageViewArrow.setPivotX(imageViewArrow.getMeasuredWidth() / 2);
        imageViewArrow.setPivotY(imageViewArrow.getMeasuredHeight() / 2);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setRepeatMode(ObjectAnimator.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

    }

    /**
     * Ends aiming. The angle is read before cancel, so it is the rotation at release. Example: a
     * release at rotation 10 gives angle -10, which falls in cup 2's window of -14.2 to -7.2.
     */
    private void stopArrow() {
        setHandAnimation(true);

        angle = -imageViewArrow.getRotation();
        // The swing is a property animator, which clearAnimation does not stop. cancel() keeps the
        // rotation just read.
        arrowAnimator.cancel();
        imageViewArrow.setVisibility(View.GONE);
        System.gc();

        // The next press now starts the power gauge.
        isArrow = false;

    }

    /**
     * Either shows and restarts the hint hand, or hides it and drops its animation. Each phase
     * hides it while a press is held and brings it back on release or when the result runs.
     */
    private void setHandAnimation(boolean status) {
        if (status) {
            imageViewHand.setVisibility(View.VISIBLE);
            imageViewHand.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_hand));
        } else {
            imageViewHand.setVisibility(View.GONE);
            imageViewHand.clearAnimation();
        }
    }

    /**
     * Starts the power phase with a new thread on each press. It must be called on the main
     * thread, because PowerThread binds its Handler where it is constructed.
     */
    private void changePowerProgress() {
        setHandAnimation(false);
        layoutPowerGauge.setVisibility(View.VISIBLE);

        powerThread = new PowerThread();
        powerThread.start();
        animationGaugeBackground.start();
    }

    /**
     * Ends the power phase and throws. It plays a throw sound, locks touches, reads the power and
     * stops the gauge. It then finds the first empty cup whose windows hold both angle and power,
     * and schedules the result for when the 1200 ms flight ends.
     */
    private void stopPowerProgress() {
        if (!mDrinkApp.isEffectSoundMute()) {
            // The parity of the current millisecond picks one of two throw sounds, and the
            // listener plays it once loading completes.
            sound_id_throw = Math.abs(System.currentTimeMillis() % 2) == 0 ? soundPoolBallThrow.load(this,
                    R.raw.sound_throw_ball_1, 1) : soundPoolBallThrow.load(this, R.raw.sound_throw_ball_2, 1);
          soundPoolBallThrow.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
              soundPool.play(sound_id_throw, 1, 1, 1, 0, 1f);
            }
          });
        }
        lockWhileAnimation = true;

        layoutPowerGauge.setVisibility(View.GONE);

        imageViewArrow.setVisibility(View.GONE);
        // Read before the thread is stopped. Any step still queued does nothing once running is
        // false.
        powerValue = powerThread.getPower();

        if (animationGaugeBackground.isRunning())
            animationGaugeBackground.stop();
        try {
            powerThread.setRunningState(false);
            powerThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set here so the throw after this one begins with aiming again.
        isArrow = true;

        // -1 means a miss, and a cup that already holds a ball is skipped. Example on a 1080 px
        // screen: angle 2 and power 1100 fit cup 1 (0 to 7.2 degrees, 1073 to 1217), so idx
        // becomes 0.
        int idx = -1;
        for (int i = 0; i < paperCupModels.length; i++) {
            PaperCupModel model = paperCupModels[i];
            if (!model.isHasBall() && angle <= model.getMaxDegreeFromBall() && angle >= model.getMinDegreeFromBall()
                    && powerValue <= model.getMaxDistanceFromBall() && powerValue >= model.getMinDistanceFromBall()) {
                idx = i;
                break;
            }
        }

        if (idx != -1) {
            final PaperCupModel model = paperCupModels[idx];

            // Kept in throwResult so onPause can remove it and onResume can post it again. The
            // runnable clears the field first, so it is not posted twice.
            handler.postDelayed(throwResult = new Runnable() {
                @Override
                public void run() {
                    throwResult = null;
                    if (!mDrinkApp.isEffectSoundMute()) {
                        sound_id_ball_in = soundPoolBallIn.load(BeerPongActivity.this, R.raw.sound_when_ball_in, 1);
                        soundPoolBallIn.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                          @Override
                          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            soundPool.play(sound_id_ball_in, 1, 1, 1, 0, 1f);
                          }
                        });
                        sound_id_goal = soundPoolGoal.load(BeerPongActivity.this, R.raw.sound_when_goal, 1);
                        soundPoolGoal.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                          @Override
                          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            soundPool.play(sound_id_goal, 1, 1, 1, 0, 1f);
                          }
                        });
                    }
                    // Touches open again only here, once the flight has ended.
                    lockWhileAnimation = false;
                    setHandAnimation(true);

                    imageViewScoreBoard.setBackgroundResource(R.drawable.goal);
                    imageViewScoreBoard.startAnimation(AnimationUtils.loadAnimation(BeerPongActivity.this, R.anim.anim_alpha_repeat_1));

                    // The cup is marked before checkIfFinished so that this hit counts in the new
                    // scores.
                    model.setHasBall(true);
                    model.getCupImageView().setSelected(true);
                    model.getCupImageView().invalidate();

                    checkIfFinished();
                }
            }, 1200); // 1200 animation süresi ,
                      // onun için delay koyduk
        } else {
            // A miss changes no cup and runs no score check. It only unlocks touches, plays its
            // sound and shows the miss banner.
            handler.postDelayed(throwResult = new Runnable() {
                @Override
                public void run() {
                    throwResult = null;
                    if (!mDrinkApp.isEffectSoundMute()) {
                        sound_id_no_goal = soundPoolNoGoal.load(BeerPongActivity.this, R.raw.sound_when_no_goal, 1);
                        soundPoolNoGoal.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                          @Override
                          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            soundPool.play(sound_id_no_goal, 1, 1, 1, 0, 1f);
                          }
                        });
                    }
                    lockWhileAnimation = false;
                    setHandAnimation(true);
                    imageViewScoreBoard.setBackgroundResource(R.drawable.miss);
                    imageViewScoreBoard.startAnimation(AnimationUtils.loadAnimation(BeerPongActivity.this,R.anim.anim_alpha_repeat_1));
                }
            }, 1200);
        }

        // The ball starts moving now, while the result posted above waits out the same 1200 ms.
        moveScaleAnimation(idx);
    }

    /**
     * Runs when a dialog reports its dismissal to this activity. The score row comes back at 0 to
     * 0, matching the cups dealt when the numbered dialog was shown. getAnimation() returns null
     * when no animation is attached, so the cancel is wrapped to let that case pass.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        findViewById(R.id.layout_score_text).setVisibility(View.VISIBLE);
        txtViewBlueTeamScore.setText(String.valueOf(0));
        txtViewRedTeamScore.setText(String.valueOf(0));
        try {
            imageViewScoreBoard.getAnimation().cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home stops the music, marks the main screen as current and finishes. Guide opens the general
     * guide without touching the round.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_beerpong_home: {
            backgroundSound.stopBackgroundSound();
            mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
            mDrinkApp.setBeerPong(false);
            mDrinkApp.setMain(true);

            BeerPongActivity.this.finish();
            break;
        }
        case R.id.btn_beerpong_guide: {
            showGuideDialog("beerpong_game");
            break;
        }
        default:
            break;
        }
    }


    /**
     * A result removed in onPause is posted at once here, not after another 1200 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!backgroundSound.isRunning())
            backgroundSound.startBackgroundSound();
        if (throwResult != null)
            handler.post(throwResult);

    }

    /**
     * Removing the pending result keeps it from running while paused. throwResult stays set so
     * that onResume can post it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        backgroundSound.stopBackgroundSound();
        handler.removeCallbacks(throwResult);

    }

    /**
     * Makes the same app-state changes as the home button, after the default back handling.
     */
    @Override
    public void onBackPressed() {
    super.onBackPressed();
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();
        mDrinkApp.setBeerPong(false);
        mDrinkApp.setMain(true);
    }

    /**
     * Frees all four sound pools; a failure is printed and otherwise ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            soundPoolBallThrow.release();
            soundPoolBallIn.release();
            soundPoolGoal.release();
            soundPoolNoGoal.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
