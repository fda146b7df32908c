/*
 * Runs an initials quiz screen: each round draws a random row from a language-specific quiz table,
 * shows its question, reveals the answer on request and then draws the next one. getStringQuiz
 * fills the shared fields question, answer, actor and year and appends the answer to blockoverlap.
 * checkBlockOverlap then redraws while that answer matches an earlier entry, so callers must run
 * the two in that order. The next button works in two steps, driven by showAnswer, and hands the
 * second step to a delayed DelayTask when the answer was not yet shown. Background music starts in
 * onResume; it stops in onUserLeaveHint, and in onStop unless home or back set isHomeButton.
 */
package com.dorvatix.platform.drinkingwar;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorvatix.platform.drinkingwar.dialog.HintDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.DBHandler;

import java.io.IOException;
import java.util.ArrayList;

public class QuizActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * Set when the screen is left through the home button or back, so onStop leaves the background
	 * music running.
	 */
	private boolean isHomeButton;

	private ImageView btn_home;
	private ImageView btn_setting;
	private ImageView btn_hint;
	private ImageView btn_guide;
	private TextView txt_title;
	private TextView txt_initial;
	private ImageView btn_next_quiz;
	private ImageView btn_answer;
	private String question;
	private String answer;
	/**
	 * Hint data of the current row, passed to the hint dialog together with year.
	 */
	private String actor;
	private int year;

	private Handler handler;
	private DelayTask delayTask;

	private Animation animation;

	private final String LOTTE_MEDIUM = "fonts/lottemartdream_medium.ttf";
	private final String LOTTE_BOLD = "fonts/lottemartdream_bold.ttf";

	private BackgroundSound backgroundSound;

	/**
	 * True once the current answer is on screen; it decides whether next draws at once or reveals
	 * the answer first.
	 */
	private boolean showAnswer = false;

	private DrinkingWarApplication mDrinkApp;

	private HintDialogFragment hintfragment;

	/**
	 * Answers of the latest draws, oldest first, at most five; checkBlockOverlap compares the
	 * newest one against the rest.
	 */
	private ArrayList<String> blockoverlap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtil.sendTracker(this, "QuizActivity");

		mDrinkApp = ((DrinkingWarApplication) getApplication());
		mDrinkApp.setHomeButton(false);
		backgroundSound = mDrinkApp.getBackgroundSound();

		init();
		// init must run first, because getStringQuiz reads mDrinkApp and blockoverlap.
		getStringQuiz();
		handler = new Handler();
		delayTask = new DelayTask();


		btn_answer.setImageResource(R.drawable.answer_quiz_on);
		btn_next_quiz.setImageResource(R.drawable.next_quiz_on);

		txt_initial.setText(question);
	}

	private void init(){
		mDrinkApp = ((DrinkingWarApplication) getApplication());

		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_initial= (TextView)findViewById(R.id.txt_initial);
		btn_next_quiz = (ImageView)findViewById(R.id.btn_next_quiz);
		btn_answer = (ImageView)findViewById(R.id.btn_answer);
		btn_home = (ImageView)findViewById(R.id.btn_home);
		btn_setting = (ImageView)findViewById(R.id.btn_setting);
		btn_hint = (ImageView)findViewById(R.id.btn_hint);
		btn_guide = (ImageView)findViewById(R.id.btn_guide);
		btn_next_quiz.setOnClickListener(this);
		btn_answer.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		btn_hint.setOnClickListener(this);
		btn_guide.setOnClickListener(this);

		txt_title.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf"));
		txt_initial.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath()+ "lottemartdream_bold.ttf"));

		blockoverlap = new ArrayList<String>();

		animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}

	@Override
	public void onBackPressed() {
		isHomeButton = true;
		// Marks the return to the main screen in the shared app state before the default back
		// handling.
		mDrinkApp.setBackgroundSound(true);
		mDrinkApp.setQuiz(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		if(!isHomeButton){
			backgroundSound.stopBackgroundSound();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Restarts the music after onStop or onUserLeaveHint stopped it; the isRunning check
		// avoids a second start.
		if(!backgroundSound.isRunning()){
			backgroundSound.startBackgroundSound();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			isHomeButton = true;
			mDrinkApp.setBackgroundSound(true);
			finish();
			break;

		case R.id.btn_guide:
			showGuideDialog("initial_quiz");
			break;

		case R.id.btn_hint:
			showHintDialog("initial_quiz");
			break;
		case R.id.btn_answer:
			txt_initial.setText(answer);
			txt_initial.startAnimation(animation);
			btn_answer.setImageResource(R.drawable.answer_quiz_off);
			showAnswer = true;

			break;

		case R.id.btn_next_quiz:
			txt_initial.setText(answer);
			btn_answer.setImageResource(R.drawable.answer_quiz_off);
			btn_next_quiz.setImageResource(R.drawable.next_quiz_off);
			// If the answer is already visible, the next quiz is drawn at once. Otherwise the
			// answer is shown first with a fade-in and DelayTask draws the next quiz 1500 ms
			// later; disabling the button keeps repeated taps from queuing more tasks.
			if(showAnswer){
				getStringQuiz();
				checkBlockOverlap();
				txt_initial.setText(question);
				btn_answer.setImageResource(R.drawable.answer_quiz_on);
				btn_next_quiz.setImageResource(R.drawable.next_quiz_on);
				showAnswer = false;
			}else{ 
				txt_initial.startAnimation(animation);

				btn_next_quiz.setEnabled(false);

				handler.postDelayed(delayTask, 1500);

			}
			break;

		}
	}

	private void getStringQuiz(){
		DBHandler dbHander = null;
		Cursor cursor = null;
		try {
			dbHander = new DBHandler(this);
			dbHander.createDataBase();
			dbHander.openDataBase();

			// The table is chosen by the app language: "ja" and "zh" get their own tables, and any
			// other language uses initial_quiz.
			if(mDrinkApp.getLanguage().equals("ja")){
				cursor = dbHander.randomQuery("initial_quiz_ja");
			}else if(mDrinkApp.getLanguage().equals("zh")){
				cursor = dbHander.randomQuery("initial_quiz_zh");
			}else{
				cursor = dbHander.randomQuery("initial_quiz");
			}
			// An empty result leaves the previous quiz's fields and blockoverlap unchanged.
			if (cursor.moveToFirst()) {
				question = cursor.getString(cursor.getColumnIndex("initial"));
				answer = cursor.getString(cursor.getColumnIndex("title"));
				actor = cursor.getString(cursor.getColumnIndex("actor"));
				year = cursor.getInt(cursor.getColumnIndex("year"));

				// keep only the five most recent answers
				if(blockoverlap.size() < 5){
					blockoverlap.add(answer);
				}else{
					blockoverlap.remove(0);
					blockoverlap.add(answer);
				}
				Log.d("JJO_DEBUG", "db " + question + " " + answer + " " + actor + " " + year);
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Both the database handler and the cursor are closed even when opening the database
			// throws.
			if (dbHander != null) {
				dbHander.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private GuideDialogFragment guidefragment;
	private void showGuideDialog(String category) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A dialog already shown under the same tag is removed in the same transaction, so only
		// one guide dialog stays on screen.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		guidefragment = new GuideDialogFragment();
		guidefragment.setAgument(category);
		guidefragment.setStyle(
				DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		guidefragment.show(ft, "dialog");
	}

	private void showHintDialog(String category) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("hint");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		hintfragment = new HintDialogFragment();
		// Passes the actor and year of the quiz currently drawn.
		hintfragment.setAgument(category, actor, year);
		hintfragment.setStyle(
				DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		hintfragment.show(ft, "hint");
	}

	/**
	 * Second step of the next button when the answer was not shown yet; it runs on the main thread
	 * through handler and restores the button images and the enabled state.
	 */
	public class DelayTask implements Runnable {
		@Override
		public void run() {
			getStringQuiz();
			checkBlockOverlap();
			txt_initial.setText(question);
			btn_answer.setImageResource(R.drawable.answer_quiz_on);
			btn_next_quiz.setImageResource(R.drawable.next_quiz_on);
			btn_next_quiz.setEnabled(true);
			showAnswer = false;
		}
	}

	// draws another quiz when the current answer was among the recent ones
	private void checkBlockOverlap(){
		// The last entry is skipped because getStringQuiz has just appended the current answer
		// there. A repeated answer is dropped and redrawn, and the scan starts over.
		for(int i=0;i<blockoverlap.size()-1;i++){
			// Example: with [A,B,C,D,E], drawing B removes A and appends B, giving [B,C,D,E,B];
			// index 0 matches, so the last B is dropped and a redraw appends F, giving
			// [B,C,D,E,F], and the scan restarts from 0.
			if(blockoverlap.get(i).equals(answer)){
				blockoverlap.remove(blockoverlap.size()-1);
				getStringQuiz();
				i = -1;
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d("jtest", "onUserLeaveHint bokbulbok");
		// Records in the app state that the user left through the home key and stops the music;
		// onResume starts it again.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}
}
