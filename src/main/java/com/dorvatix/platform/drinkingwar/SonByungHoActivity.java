/*
 * Runs a quiz screen that draws random questions from a language-specific database table and keeps
 * each question shown this round in blockoverlap, so the previous and next buttons can walk back
 * through them. onCreate and restart fetch a question and start a frame animation. A delayed
 * Handler message stops that animation, reveals the text and plays a scale animation, and only
 * that animation's end re-enables the buttons. Next past the end of the history fetches a new
 * question and plays a second animation. Background music is shared through the application object
 * and keeps playing only when leaving by home or back.
 */
package com.dorvatix.platform.drinkingwar;

import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.DBHandler;

import java.io.IOException;
import java.util.ArrayList;

public class SonByungHoActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener{

    private final String SONBYUNGHO = "jonghyun_quiz";
    private final String QUIZ = "quiz_";
    /**
     * Handler message codes: gameAniStart posts START and gameAniNext posts NEXT, and
     * handleMessage branches on them.
     */
    private final int START = 1;
    private final int NEXT = 2;

    private ImageView btn_home;
    private ImageView btn_guide;
    private ImageView btn_restart;
    private ImageView btn_before;
    private ImageView btn_next;
    private ImageView ani_son;
    private ImageView btn_setting;
    private TextView txt_title;
    private TextView txt_question;
    private TextView tv_fold;

    private String question;

    private AnimationDrawable startAnimation;
    private AnimationDrawable nextAnimation;

    private GuideDialogFragment guidefragment;

    private MediaPlayer mediaPlayer;
    /**
     * 1-based position of the shown question in blockoverlap, so blockoverlap.get(count - 1) is on
     * screen; restart resets it to 1.
     */
    private int count = 1;

    /**
     * Questions shown this round, in order: getStringQuiz appends to it, checkBlockOverlap drops a
     * repeated last entry, and restart clears it.
     */
    private ArrayList<String> blockoverlap;
    private BackgroundSound backgroundSound;

    /**
     * Set by the home button and back press so that onStop leaves the background music running for
     * the screen being returned to.
     */
    private boolean isHomeButton;
    private DrinkingWarApplication mDrinkApp;

    private Handler handler;
    private Animation animation;
    private Typeface font_lottedream, font_lottedream_bold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_son_byung_ho);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommonUtil.sendTracker(this, "SonByungHoActivity");

        mDrinkApp = (DrinkingWarApplication) getApplication();
        // Clears the application flag that onUserLeaveHint sets when the user leaves the app.
        mDrinkApp.setHomeButton(false);
        backgroundSound = mDrinkApp.getBackgroundSound();

        init();

        txt_title.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf"));
        txt_question.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_bold.ttf"));


        // Fetches the first question and redraws it if it repeats; with a one-entry list the scan
        // has nothing to compare against.
        getStringQuiz();
        checkBlockOverlap();

        txt_title.setText(getResources().getString(R.string.suggestion) + count);
        txt_question.setText(question);

        // Next stays disabled with its off image until the reveal animation ends and re-enables
        // it.
        btn_next.setImageResource(R.drawable.son_next_off);
        btn_restart.setImageResource(R.drawable.shark_restart_on);
        btn_next.setEnabled(false);
        gameAniStart();
    }

    private void init() {
        btn_home = (ImageView) findViewById(R.id.btn_home);
        btn_guide = (ImageView) findViewById(R.id.btn_guide);
        btn_restart = (ImageView) findViewById(R.id.btn_restart);
        btn_before = (ImageView) findViewById(R.id.btn_before);
        btn_next = (ImageView) findViewById(R.id.btn_next);
        btn_setting = (ImageView) findViewById(R.id.btn_setting);
        ani_son = (ImageView) findViewById(R.id.ani_son);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_question = (TextView) findViewById(R.id.txt_question);
        tv_fold = (TextView) findViewById(R.id.tv_fold);

        blockoverlap = new ArrayList<String>();

        btn_home.setOnClickListener(this);
        btn_guide.setOnClickListener(this);
        btn_restart.setOnClickListener(this);
        btn_before.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_setting.setOnClickListener(this);

        // Scale animation played on tv_fold once the character animation stops; its end is where
        // all three buttons become usable again.
        animation = AnimationUtils.loadAnimation(this, R.anim.scale_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                btn_before.setEnabled(true);
                btn_restart.setEnabled(true);
                btn_next.setEnabled(true);
                btn_next.setImageResource(R.drawable.son_next_on);
                Log.d("jtest","Animation End, "+btn_next.isEnabled());
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Handles the delayed START or NEXT message by stopping the matching frame animation,
        // showing tv_fold with the scale animation, and making the title and question visible
        // after restart or next hid them.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        if(startAnimation != null || startAnimation.isRunning()) {
                            startAnimation.stop();
                            btn_restart.setImageResource(R.drawable.shark_restart_on);
                            tv_fold.setVisibility(View.VISIBLE);
                            tv_fold.startAnimation(animation);
                        }
                        break;
                    case NEXT:
                        if (nextAnimation != null || nextAnimation.isRunning()) {
                            nextAnimation.stop();
                            tv_fold.setVisibility(View.VISIBLE);
                            tv_fold.startAnimation(animation);
                        }
                        break;
                }
                txt_title.setVisibility(View.VISIBLE);
                txt_question.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_home:
                isHomeButton = true;
                mDrinkApp.setBackgroundSound(true);
                finish();
            break;
            case R.id.btn_guide:
                showGuideDialog("sonbyungho_game");
            break;
            case R.id.btn_next:
                Log.d("jtest", "next click : "+btn_next.isEnabled());
                // Example: history [A, B, C] with count 2 after a back press; next makes count 3,
                // which is within size 3, so C comes from history without a fetch. From count 3 it
                // becomes 4, and a new question is drawn.
                count++;
                btn_before.setVisibility(View.VISIBLE);
                if(mediaPlayer!=null) {
                    mediaPlayer.release();
                }
                if(count <= blockoverlap.size() ){
                    btn_next.setImageResource(R.drawable.btn_son_next);
                    txt_title.setText(getResources().getString(R.string.suggestion) + count);
                    txt_question.setText(blockoverlap.get(count-1));
                    checkBlockOverlap();
                }else {
                    btn_next.setImageResource(R.drawable.son_next_off);
                    tv_fold.setVisibility(View.GONE);
                    btn_restart.setEnabled(false);
                    btn_before.setEnabled(false);
                    btn_next.setEnabled(false);
                    txt_title.setVisibility(View.GONE);
                    txt_question.setVisibility(View.GONE);
                    getStringQuiz();
                    checkBlockOverlap();
                    txt_title.setText(getResources().getString(R.string.suggestion) + count);
                    txt_question.setText(question);

                    gameAniNext();
                }
            break;
            case R.id.btn_restart:
                // Disables every button and hides the text until the start animation's delayed
                // reveal, then begins a new round at question 1.
                btn_restart.setEnabled(false);
                btn_before.setEnabled(false);
                btn_next.setEnabled(false);

                tv_fold.setVisibility(View.GONE);
                txt_title.setVisibility(View.GONE);
                txt_question.setVisibility(View.GONE);

                btn_restart.setImageResource(R.drawable.shark_restart_off);
                btn_next.setImageResource(R.drawable.son_next_off);
                if(mediaPlayer!=null) {
                    mediaPlayer.release();
                }

                count = 1;
                btn_before.setVisibility(View.GONE);
                // Emptying the history before fetching means the repeat check for the new round
                // compares only against questions drawn from here on.
                blockoverlap.clear();
                getStringQuiz();
                checkBlockOverlap();

                txt_title.setText(getResources().getString(R.string.suggestion) + count);
                txt_question.setText(question);

                gameAniStart();
            break;
            case R.id.btn_before:
                // Previous is visible only from question 2 on, so count stays at 1 or above; for
                // example, 2 becomes 1 and the button is hidden again.
                count--;
                if(count < 2){
                    btn_before.setVisibility(View.GONE);
                }
                if(mediaPlayer!=null) {
                    mediaPlayer.release();
                }

                txt_title.setText(getResources().getString(R.string.suggestion) + count);
                txt_question.setText(blockoverlap.get(count-1));
            break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the finished player and re-enables the buttons, the same state the scale
        // animation's end produces.
        mediaPlayer.release();
        btn_before.setEnabled(true);
        btn_next.setEnabled(true);
        btn_restart.setEnabled(true);
        btn_next.setImageResource(R.drawable.son_next_on);
    }

    @Override
    public void onBackPressed() {
        // Marks this exit so onStop keeps the music playing, and tells the application the main
        // screen is active instead of this one.
        isHomeButton = true;
        mDrinkApp.setBackgroundSound(true);
        mDrinkApp.setSon(false);
        mDrinkApp.setMain(true);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Music stops when the screen is hidden for any other reason, such as another app coming
        // to the front.
        if(!isHomeButton){
            backgroundSound.stopBackgroundSound();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Starts the music again on return if onStop or onUserLeaveHint stopped it.
        if(!backgroundSound.isRunning()){
            backgroundSound.startBackgroundSound();
        }
        super.onResume();
    }

    /**
     * Opens the database on each call and closes it together with the cursor in finally. The table
     * is chosen by language code: ja, zh and ko have their own tables, and any other code reads
     * the English one. Only the first row is read; when the cursor is empty or an IOException is
     * caught, question keeps its previous value and nothing is appended.
     */
    private void getStringQuiz() {
        DBHandler db = null;
        Cursor c = null;

        try {
            db = new DBHandler(this);

            db.createDataBase();
            db.openDataBase();

            if(mDrinkApp.getLanguage().equals("ja")){
                c = db.randomQuery("son_quiz_ja");
            } else if (mDrinkApp.getLanguage().equals("zh")) {
                c = db.randomQuery("son_quiz_zh");
            } else if (mDrinkApp.getLanguage().equals("ko")) {
                c = db.randomQuery("son_quiz");
            } else {
                c = db.randomQuery("son_quiz_en");
            }
            if(c.moveToFirst())
            {
                question = c.getString(c.getColumnIndex("question"));
                blockoverlap.add(question);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Compares the newest entry against every earlier one. The bound size() - 1 keeps it from
     * matching itself. On a match the newest entry is dropped, another question is fetched and
     * the scan starts over. Example: [A, B, A] matches at i = 0, becomes [A, B], then a new fetch
     * gives [A, B, C]. Once every question has been shown this round, the 100th redraw is kept.
     */
    private void checkBlockOverlap() {
        // redraws lives for the whole call, so restarting the scan does not reset it, while each
        // new call gets a fresh budget.
        for (int i = 0, redraws = 0; i < blockoverlap.size()-1; i++) {
            Log.d("JJO_DEBUG", "question overlap list "+blockoverlap.get(i));
            if (blockoverlap.get(i).equals(question) && redraws++ < 100) {
                Log.d("JJO_DEBUG", "overlap " + question);
                blockoverlap.remove(blockoverlap.size()-1);
                getStringQuiz();
                // Setting i to -1 lets the loop's i++ resume at index 0, comparing the newly
                // fetched question against the whole list.
                i = -1;
            }
        }
        Log.d("JJO_DEBUG", "over list count "+blockoverlap.size());
    }
    @Override
    protected void onUserLeaveHint() {
        Log.d("jtest","onUserLeaveHint bokbulbok");
        // Flags the exit on the application and stops the music directly, since leaving this way
        // does not pass through the home button path.
        mDrinkApp.setHomeButton(true);
        backgroundSound.stopBackgroundSound();
        super.onUserLeaveHint();
    }

    private void gameAniStart() {
        // Takes a new drawable from resources on each call, then posts START for 900 ms later to
        // end it and reveal the question.
        startAnimation = ((AnimationDrawable) getResources().getDrawable(R.drawable.son_start));
        ani_son.setImageDrawable(startAnimation);
        startAnimation.start();
        handler.sendEmptyMessageDelayed(START, 900);
    }

    private void gameAniNext() {
        // Works like gameAniStart but uses the next-question animation and waits 1600 ms before
        // the NEXT reveal.
        nextAnimation = ((AnimationDrawable) getResources().getDrawable(R.drawable.son_next));
        ani_son.setImageDrawable(nextAnimation);
        nextAnimation.start();
        handler.sendEmptyMessageDelayed(NEXT, 1600);
    }

    private void showGuideDialog(String category) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // A new fragment is made for each tap, and the category string from onClick is handed to
        // it before it is shown.
        guidefragment = new GuideDialogFragment();
        guidefragment.setAgument(category);
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }
}
