/*
 * Runs a bomb quiz game. A fuse is set to go off at a random moment within the chosen play time,
 * while the player answers yes/no questions drawn at random from a local database in the app's
 * language. A right answer loads a new question and locks the answer buttons for a moment; a wrong
 * answer or the fuse going off ends the round with an explosion animation and sound. The timer
 * thread and the short delay thread hand their work back to the main thread through a Handler,
 * using message codes 1, 2 and 3. No fuse runs until the settings OK button or the restart button
 * schedules one.
 */
package com.dorvatix.platform.drinkingwar;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.DBHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BombActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Scheduled by TimeSetting; a new Timer is made for each round because a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer timer;
	private DrinkingWarApplication mDrinkApp;
	private DrawerLayout drawer;
	private View drawerView;
	private ImageView iv_Background, iv_Boom, iv_Good, iv_No;
	private AnimationDrawable backgroundAnimation;
	private TextView tv_Infomation, tv_Question, tv_SettingTime;
	private String question, answer;
	/**
	 * The questions shown most recently, oldest first, capped at five by getStringQuiz and used by
	 * checkBlockOverlap to avoid repeats.
	 */
	private ArrayList<String> blockoverlap;
	private Animation animation_No;
	private Button btn_yes, btn_no;
	
	//play min. = 2 min, play max. = 10 min 
	private long playTime = DrinkingWar.BOMB_DEFAULT_PLAYTIME;	
	private GuideDialogFragment guidefragment;
	/**
	 * True while a fuse Timer exists that has not been cancelled through setBoom; guards each
	 * timer.cancel() call, since timer stays null before the first round.
	 */
	private boolean isTimer = false;
	
	/**
	 * Set when a question is loaded and cleared by setBoom; the handler reads it to tell a live
	 * round from an ended one.
	 */
	private boolean isPlaying = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bomb);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtil.sendTracker(this, "BombActivity");

		mDrinkApp = (DrinkingWarApplication) getApplication();
		mDrinkApp.setHomeButton(false);
		mDrinkApp.setMain(true);

		init();
		
		getStringQuiz();
	
		// Created on the main thread, so the messages it receives from the Timer and delay threads
		// run where views may be changed.
		handler = new Handler(){
			public void handleMessage(Message msg){
				Log.d("jtest", "message : "+msg.what);
				switch(msg.what){
				// Sent by the fuse TimerTask when its random delay runs out.
				case 1:
					Log.d("jtest", "what");
					setBoom();
					break;
				case 2:
					iv_Good.setVisibility(View.GONE);
					// The answers come back only while the round is on: a fuse that went off during
					// the delay keeps them off until a restart.
					if (isPlaying){
						btn_no.setOnClickListener(BombActivity.this);
						btn_yes.setOnClickListener(BombActivity.this);
					}
					break;
				// Sent by answerCheck just before it calls setBoom, so isPlaying is already false
				// when this runs on the next loop pass and the "no" image is shown.
				case 3:
					if (!isPlaying){
						iv_No.setVisibility(View.VISIBLE);						
						iv_No.startAnimation(animation_No);
					}
					break;
				}
				
			}
		};
	}


	private void init() {

		((Button)findViewById(R.id.btn_bomb_home)).setOnClickListener(this);		
		((Button)findViewById(R.id.btn_bomb_guide)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bomb_re)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bomb_setting)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bomb_exit)).setOnClickListener(this);

		((Button)findViewById(R.id.btn_bomb_arrow_left)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bomb_arrow_right)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bomb_setting_ok)).setOnClickListener(this);

		btn_yes = (Button)findViewById(R.id.btn_bomb_yes);
		btn_yes.setOnClickListener(this);
		btn_no = (Button)findViewById(R.id.btn_bomb_no);
		btn_no.setOnClickListener(this);

		iv_Good = (ImageView)findViewById(R.id.iv_bomb_good);
		iv_No = (ImageView)findViewById(R.id.iv_bomb_no);
		animation_No = AnimationUtils.loadAnimation (this, R.anim.bomb_no_anim);
		
		// Starts empty, so the first questions are never treated as repeats.
		blockoverlap = new ArrayList<String>();
		
		tv_Infomation = (TextView)findViewById(R.id.tv_bomb_setting_infomation);


	// Splits playTime into whole minutes and leftover seconds; for 150000 ms, toMinutes gives 2
	// and toSeconds gives 150 - 120 = 30, shown as "02" and "30".
	tv_Infomation.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime)) 
				+ getResources().getString(R.string.minute) +" "+
				String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime)))
				+ getResources().getString(R.string.second) +" "+
				getResources().getString(R.string.bomb_info));
		tv_Question = (TextView)findViewById(R.id.tv_bomb_question);
		tv_SettingTime = (TextView)findViewById(R.id.tv_bomb_arrow_text);
		tv_SettingTime.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime))+" : "+
				String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime))));
		drawer = (DrawerLayout)findViewById(R.id.activity_bomb_layout);
		drawerView = findViewById(R.id.bomb_drawer);
		
		iv_Background = (ImageView)findViewById(R.id.iv_bomb_before);

		// The frame animation is started here, before any fuse is set, so the bomb looks live
		// while the settings drawer is open.
		backgroundAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.bomb_background_animation);
		iv_Background.setImageDrawable(backgroundAnimation);
		backgroundAnimation.start();
		iv_Boom = (ImageView)findViewById(R.id.iv_bomb_boom);
		
		// The drawer opens on start so the player chooses a play time before the first round.
		drawer.openDrawer(drawerView);

	}

	/**
	 * Cancels any pending fuse so its TimerTask cannot post message 1 after the activity has left.
	 */
	@Override
	public void onBackPressed() {
		Log.d("jtest","BombActivity onBackPressed");
		if(isTimer){
			timer.cancel();
		}
		mDrinkApp.setBomb(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {	
		super.onStop();		
	}

	/**
	 * Marks in the application object that the user left by the Home key.
	 */
	@Override
	protected void onUserLeaveHint() {
		mDrinkApp.setHomeButton(true);
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_bomb_home:
			if(isTimer){
				timer.cancel();
			}			
			finish();			
			
			Log.d("jtest","home click");
			break;
		case R.id.btn_bomb_guide:
			showGuideDialog("bomb_game");
			break;
		case R.id.btn_bomb_setting:
			drawer.openDrawer(drawerView);
			break;
		case R.id.btn_bomb_no:
			answerCheck("no");		
			break;
		case R.id.btn_bomb_yes:
			answerCheck("yes");
			break;
		// With no break, the OK button closes the drawer and then runs the same restart steps as
		// the restart button.
		case R.id.btn_bomb_setting_ok:
			drawer.closeDrawer(Gravity.END);
		// Answer listeners are attached again because setBoom and answerCheck detach them, and the
		// explosion image is hidden before a new background animation is built.
		case R.id.btn_bomb_re:
			btn_no.setOnClickListener(this);
			btn_yes.setOnClickListener(this);
			iv_Boom.setVisibility(View.INVISIBLE);
			iv_Background.setVisibility(View.INVISIBLE);
			iv_Background.setVisibility(View.VISIBLE);
			backgroundAnimation.stop();
			backgroundAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.bomb_background_animation);
			iv_Background.setImageDrawable(backgroundAnimation);
			backgroundAnimation.start();
			// A new fuse is scheduled and any older one is cancelled first, then a fresh question
			// is drawn and checked against recent repeats.
			TimeSetting();
			getStringQuiz();
			checkBlockOverlap();
			break;
		case R.id.btn_bomb_exit:
			drawer.closeDrawer(Gravity.END);
			break;
		case R.id.btn_bomb_arrow_left:
			// The step is skipped at the lower bound and a toast is shown instead, but both labels
			// are still rewritten with the current value.
			if(playTime <= DrinkingWar.BOMB_MIN_PLAYTIME){
				Toast.makeText(this, getResources().getString(R.string.bomb_min_playtime), Toast.LENGTH_SHORT).show();
			}else{
				playTime -= DrinkingWar.BOMB_GAP_PLAYTIME;	
			}
			
			tv_SettingTime.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime))+" : "+
					String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime))));
			tv_Infomation.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime))+
					getResources().getString(R.string.minute) +
					String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime)))
					+ getResources().getString(R.string.second) +" "+
					getResources().getString(R.string.bomb_info));
			break;
				
		case R.id.btn_bomb_arrow_right:
			if(playTime >= DrinkingWar.BOMB_MAX_PLAYTIME){
				Toast.makeText(this, getResources().getString(R.string.bomb_max_playtime), Toast.LENGTH_SHORT).show();
			}else{
				playTime += DrinkingWar.BOMB_GAP_PLAYTIME;
			}
			
			tv_SettingTime.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime))+" : "+
					String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime))));
			tv_Infomation.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(playTime)) 
					+getResources().getString(R.string.minute) +
					String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(playTime) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playTime)))
					+ getResources().getString(R.string.second) +" "+
					getResources().getString(R.string.bomb_info));
			break;
		}		
	}
	/**
	 * Opens the quiz database and reads one random row from the table for the app language, with
	 * English as the fallback for unknown languages. It also hides the "no" image from the last
	 * round.
	 */
	private void getStringQuiz(){	
		DBHandler dbHelper = null;
		Cursor cursor = null;
		iv_No.setVisibility(View.GONE);
		try{			
			dbHelper = new DBHandler(this);
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			if(mDrinkApp.getLanguage().equals("zh")){
				cursor = dbHelper.randomQuery("ox_quiz_zh");
			}else if(mDrinkApp.getLanguage().equals("ja")){
				cursor = dbHelper.randomQuery("ox_quiz_ja");
			}else if(mDrinkApp.getLanguage().equals("ko")){
				cursor = dbHelper.randomQuery("ox_quiz");
			}else{
				cursor = dbHelper.randomQuery("ox_quiz_en");
			}
			
			// An empty result leaves the previous question, its answer and isPlaying unchanged.
			if(cursor.moveToFirst()){
				isPlaying = true;
				question = cursor.getString(cursor.getColumnIndex("question"));
				answer = cursor.getString(cursor.getColumnIndex("answer"));
				Log.d("JJO_DEBUG", "db "+question+" "+answer);
				tv_Question.setText(question);
				// Keeps at most five entries: once full, the oldest is dropped before the new
				// question is added.
				if (blockoverlap.size() < 5){
					blockoverlap.add(question);
				}else{
					blockoverlap.remove(0);
					blockoverlap.add(question);
				}		
			}			
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// The database and cursor are closed whether or not the read failed, because question
			// and answer are already copied into fields.
			dbHelper.close();
			if(cursor != null){
				cursor.close();
			}
		}
		
	}

	/**
	 * Takes the tapped button's word, "yes" or "no", and compares it with the answer column of the
	 * current question.
	 */
	private void answerCheck(String answer){
		// A match loads the next question right away, so the new question shows under the 500 ms
		// "good" image.
		if(answer.equals(this.answer)){
			getStringQuiz();
			checkBlockOverlap();
			iv_Good.setVisibility(View.VISIBLE);
			// Both answer buttons are disabled during the 500 ms "good" display so a double tap
			// cannot answer the next question too early. Message 2 from the thread below turns them
			// back on.
			btn_no.setOnClickListener(null);
			btn_yes.setOnClickListener(null);
	        // The wait runs off the main thread so the UI keeps drawing; only the message back to
	        // the handler touches views.
	        final Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {		   		        
	                 	Thread.sleep(500);                
	                } catch (InterruptedException e) {
	                 	e.printStackTrace();
	                }   		        
	                Message msg = handler.obtainMessage(2);
	                handler.sendMessage(msg);
	            }
	        });			
            thread.start();
			
		}else{
			// A wrong answer ends the round at once: the fuse is cancelled so it cannot go off a
			// second time.
			if(isTimer){
				timer.cancel();
			}
			Message msg = handler.obtainMessage(3);
            handler.sendMessage(msg);           
			setBoom();
		}
	}

	private void TimeSetting(){
		// Draws a delay from BOMB_MIN_BOOMTIME up to just under playTime. For example, with
		// playTime 120000 ms, a minimum of 30000 ms and a draw of 0.5, the delay is 45000 + 30000
		// = 75000 ms.
		long randomTime = (long)(Math.random()*(playTime-DrinkingWar.BOMB_MIN_BOOMTIME)) + DrinkingWar.BOMB_MIN_BOOMTIME;
		Log.d("jtest", "random time : "+randomTime+", isTimer : "+isTimer);
		if(isTimer){
			timer.cancel();
		}
		// The TimerTask runs on the Timer's own thread, so it only posts message 1 and setBoom
		// runs on the main thread.
		timer = new Timer();
		TimerTask timerTask = new TimerTask(){

			@Override
			public void run() {
				Log.d("jtest", "TimeSetting");
				Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg); 
			}
		};
		
		timer.schedule(timerTask, randomTime);
		isTimer = true;
	}
	/**
	 * Shows the explosion and ends the round; called from the fuse message and from a wrong
	 * answer.
	 */
	private void setBoom(){
		// The fuse has gone off or was cancelled. Its timer is ended here, so that its thread
		// stops and later restarts and exits need not cancel it again.
		if(isTimer){
			timer.cancel();
		}
		isTimer = false;
		isPlaying = false;
		iv_Background.setVisibility(View.INVISIBLE);
		iv_Boom.setVisibility(View.VISIBLE);
		backgroundAnimation.stop();
		// The explosion animation replaces the field's background animation, which is why the
		// restart path builds a new background animation.
		backgroundAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.bomb_no_animation);
		iv_Boom.setImageDrawable(backgroundAnimation);	
		final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		if(!mDrinkApp.isEffectSoundMute()){
			final int soundId = soundPool.load(this, R.raw.explosion, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
				@Override
				public void onLoadComplete(SoundPool soundPool , int sampleId, int status) {	
					// A loop count of -1 repeats the explosion sound without end. It stops only
					// when the task below releases the pool after the last frame.
					soundPool.play(soundId, 1, 1, 1, -1, 1f);
				}
			});
		}
		backgroundAnimation.start();	
		// This is the sum of all frame durations of the explosion animation, used to stop it and
		// free the sound on the main thread once it has played through. The task keeps its own
		// explosion animation, so a restart meanwhile keeps its background animation running.
		long totlalDuration =0;	
		for(int i = 0 ; i < backgroundAnimation.getNumberOfFrames() ; i++){
			totlalDuration += backgroundAnimation.getDuration(i);
		}
		final AnimationDrawable boomAnimation = backgroundAnimation;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				boomAnimation.stop();
				soundPool.release();
			}
		}, totlalDuration);
		// The answers stay detached until the restart path attaches them again.
		btn_no.setOnClickListener(null);
		btn_yes.setOnClickListener(null);
	}

	/**
	 * Shows the game guide for the given category as a full-screen dialog.
	 */
	private void showGuideDialog(String category){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any guide dialog already shown under the same tag is removed first, so only one is ever
		// on screen.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Adding the transaction to the back stack lets Back close the dialog instead of the
		// activity.
		ft.addToBackStack(null);

		// Create and show the dialog.
		guidefragment = new GuideDialogFragment();
		guidefragment.setAgument(category);
		guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		guidefragment.show(ft, "dialog");
	}
	/**
	 * For example, with the list [A, B, C, D, B] and question B, index 1 matches; the last B is
	 * removed, and a new draw E makes the list [A, B, C, D, E], which is scanned again from the
	 * start.
	 */
	private void checkBlockOverlap(){
		// The last entry is the question just added, so it is left out. If the current question
		// matches any of the earlier four, it is dropped, another one is drawn and the scan
		// starts over.
		for (int i = 0; i < blockoverlap.size()-1; i++){
			if(blockoverlap.get(i).equals(question)){
				blockoverlap.remove(blockoverlap.size()-1);
				getStringQuiz();
				// Set to -1 so the loop increment starts the scan again at index 0 for the new
				// question.
				i = -1;
			}
		}
	}

}
