/*
 * Runs a timed whack-a-mole round: a Handler on the main thread drives the game through messages,
 * popping one target every 560 ms into one of five holes and counting down a 40-tick clock, while
 * touches on the holes score hits and misses. A hole's focusable flag marks the live target, and
 * isCat and isGne tell what kind it is; the handler sets these on each pop and refreshImage reads
 * and clears them on each tap. The start button posts START after one second, and START fans out
 * into the PLAYING and TIME message chains. When TIME reaches zero it ends the round, ranks the
 * score, stores a new best and may show dialogs. A background request learns whether an event is
 * running, and that decides whether the end of a round can show the event dialog.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.MouseDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.MouseEventDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CatchMouseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Message codes for mHandler: START begins a round, PLAYING pops the next target, TIME ticks
	 * the clock, CHANGE_LISTVIEW clears the session ranking and INVISIBLE_GAMEOVER hides the
	 * game-over image.
	 */
	private final static int START = 1;
	private final static int PLAYING = 2;
	private final static int TIME = 3;
	private final static int CHANGE_LISTVIEW = 4;
	private final static int INVISIBLE_GAMEOVER = 5;

	/**
	 * Thresholds for a roll of 0–99: 0–4 shows a cat, 6–44 a gne, and 5 or 45–99 a plain mouse, so
	 * about 5%, 39% and 56%.
	 */
	private final static int CAT_CHANCE = 5;
	private final static int GNE_CHANCE = 45;
	/**
	 * GAP is how long in ms each target stays up, TIMER is both the clock tick and the delay
	 * before START, and GAMETIME is the round length in ticks.
	 */
	private final static long GAP = 560L;
	private final static long TIMER = 1000L;
	private static final int GAMETIME = 40;

	private DrinkingWarApplication mDrinkApp;
	private Handler mHandler;

	private ImageView imageView_Background;
	private ImageView imageView_Start;
	private ImageView imageView_Gameover;

	private Button btn_Start;

	private TextView tv_Time;
	private TextView tv_Score;
	private TextView tv_Drinker;
	private TextView tv_AddScore;
	private TextView tv_Best;
	private TextView tv_Event;

	private BackgroundSound backgroundSound;

	/**
	 * Indexed in step with mouse_Id and combo_Id, so slot i is hole i and the combo badge drawn
	 * over it.
	 */
	private ImageView[] mouse = new ImageView[5];
	private ImageView[] combo = new ImageView[5];

	private Animation slowlyDisappear;

	/**
	 * Each is one shared drawable, replaced in init, so a hole showing it must be reset before
	 * another hole takes it.
	 */
	private AnimationDrawable animation_Mouse = new AnimationDrawable();
	private AnimationDrawable animation_Cat = new AnimationDrawable();
	private AnimationDrawable animation_Gne = new AnimationDrawable();

	private SoundPool soundPool_Catch;
	private SoundPool soundPool_Fail;

	private ListView mListView;
	private ListAdapter scoreAdapter;

	private MouseDialogFragment mouseDialogFragment;
	private GuideDialogFragment guidefragment;
	private SharedPreferences sharedPreferences;

	private int[] mouse_Id = { R.id.iv_mouse_hole_1, R.id.iv_mouse_hole_2, R.id.iv_mouse_hole_3, R.id.iv_mouse_hole_4, R.id.iv_mouse_hole_5 };
	private int[] combo_Id = { R.id.iv_mouse_combo_1, R.id.iv_mouse_combo_2, R.id.iv_mouse_combo_3, R.id.iv_mouse_combo_4, R.id.iv_mouse_combo_5 };
	/**
	 * Badge for the n-th hit in a row is combo_Image[n-1]; runs of 20 and more reuse the last
	 * entry.
	 */
	private int[] combo_Image = { R.drawable.combo_1, R.drawable.combo_2, R.drawable.combo_3, R.drawable.combo_4, R.drawable.combo_5, R.drawable.combo_6, R.drawable.combo_7, R.drawable.combo_8, R.drawable.combo_9, R.drawable.combo_10, R.drawable.combo_11, R.drawable.combo_12,
			R.drawable.combo_13, R.drawable.combo_14, R.drawable.combo_15, R.drawable.combo_16, R.drawable.combo_17, R.drawable.combo_18, R.drawable.combo_19, R.drawable.combo_max };
	/**
	 * Hits in a row; reset by a miss, a cat tap, a target that expires untapped, and each new
	 * round.
	 */
	private int comboCount = 0;

	/**
	 * Every finished round's score this session, kept in descending order by refreshListView and
	 * emptied by the reset button.
	 */
	private ArrayList<Integer> scoreData = new ArrayList<Integer>();

	private static final String CATCHMOUSE_GUIDE = "catch_mouse";

	private int score = 0;
	private int time = GAMETIME;

	private boolean isPlaying = false;
	private boolean isCat = false;
	private boolean isGne = false;
	/**
	 * Set by EventTask when the server reports an event running; it selects the end-of-round
	 * branch that can show the event dialog.
	 */
	private boolean isEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catchmouse);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CommonUtil.sendTracker(this, CatchMouseActivity.class.getSimpleName());
		mDrinkApp = ((DrinkingWarApplication) getApplication());
		mDrinkApp.setPresentActivity(DrinkingWar.CATCHMOUSE_ACTIVITY);
		mDrinkApp.setHomeButton(false);
		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);

		backgroundSound.startBackgroundSound();

		init();

		// Created on the main thread, so START posted from the Timer thread in onClick still runs
		// on the UI thread. Every re-post checks mHandler first, so setting it to null when
		// leaving stops both chains after their next message.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					// START sends PLAYING and TIME without delay, so the first target and the
					// first tick come at once, and that tick drops the shown 40 to 39.
					imageView_Start.setVisibility(View.INVISIBLE);
					btn_Start.setEnabled(false);
					btn_Start.setBackgroundResource(R.drawable.mouse_mainscore);

					tv_Time.setText(String.format("%d", time) + getResources().getString(R.string.second));
					tv_Score.setText(String.format("%d", score));

					if (mHandler != null) {
						mHandler.sendEmptyMessage(PLAYING);
						mHandler.sendEmptyMessage(TIME);
					}

					break;

				case PLAYING:

					if (time != 0) {
						int index;

						int cat;
						Message message;

						// msg.obj is the hole popped by the previous PLAYING; if it is still
						// focusable it expired untapped, and unless it was a cat that breaks the
						// combo. The isCat set here is overwritten by the roll below.
						if (msg.obj != null) {
							index = (Integer) msg.obj;
							mouse[index].setImageResource(R.drawable.hole);
							if (mouse[index].isFocusable()) {
								mouse[index].setFocusable(false);
								if (!isCat) {
									isCat = true;
									comboCount = 0;
								}

							}
						}

						// Stops all three shared animations before one of them is attached to the
						// new hole.
						if (animation_Cat.isRunning()) {
							animation_Cat.stop();
						}

						if (animation_Mouse.isRunning()) {
							animation_Mouse.stop();

						}
						if (animation_Gne.isRunning()) {
							animation_Gne.stop();

						}
						// The roll may pick the hole just reset above, which then simply pops
						// again.
						index = new Random().nextInt(5);

						mouse[index].setFocusable(true);

						cat = new Random().nextInt(100);
						if (cat < CAT_CHANCE) {

							isCat = true;
							isGne = false;
							mouse[index].setImageDrawable(animation_Cat);
							animation_Cat.start();

						} else if (cat > CAT_CHANCE && cat < GNE_CHANCE) {

							isCat = false;
							isGne = true;
							mouse[index].setImageDrawable(animation_Gne);
							animation_Gne.start();

						} else {

							isCat = false;
							isGne = false;
							mouse[index].setImageDrawable(animation_Mouse);
							animation_Mouse.start();
						}

						if (mHandler != null) {
							// The index rides as the message object, so the next PLAYING resets
							// exactly this hole before raising another.
							message = mHandler.obtainMessage(PLAYING, index);
							mHandler.sendMessageDelayed(message, GAP);
						}

					}

					break;

				case TIME:

					// Trace: the k-th tick sets time to 40−k, so the 40th tick, 39 s after START,
					// reaches zero and stops further pops, and the 41st, at 40 s, runs this ending
					// branch.
					if (time == 0) {

						btn_Start.setEnabled(true);
						tv_Score.setText("");
						btn_Start.setBackgroundResource(R.drawable.btn_shark_restart);

						// A target still live at the end is no target in the next round.
						for (int i = 0; i < mouse.length; i++) {
							mouse[i].setImageResource(R.drawable.hole);
							mouse[i].setFocusable(false);
							combo[i].setImageDrawable(null);
						}
						comboCount = 0;

						// After ranking, index 0 holds the session's highest score and the last
						// index its lowest; e.g. [120, 80] plus 95 gives [120, 95, 80], which
						// shows 80 here and compares 120 with the stored best.
						refreshListView();

						tv_Drinker.setText(String.format("%d", scoreData.get(scoreData.size() - 1)));

						int bestScore = scoreData.get(0);

						// The pools are released here and created again by the start button, so
						// each round has its own pair; isPlaying turns false later in this same
						// message, so no tap is scored between the two.
						soundPool_Catch.release();
						soundPool_Fail.release();

						// Both branches store a higher best under key "mouse" and show the
						// best-score dialog; the event branch can also show the event dialog.
						if (!isEvent) {
							if (bestScore > mDrinkApp.getBestScore()) {
								mDrinkApp.setBestScore(bestScore);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("mouse", bestScore);
								editor.commit();
								tv_Best.setText(String.format("%d", bestScore));
								showBestScoreDialog();
							}
						} else {
							if (bestScore > mDrinkApp.getBestScore()) {
								mDrinkApp.setBestScore(bestScore);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("mouse", bestScore);
								editor.commit();
								tv_Best.setText(String.format("%d", bestScore));
								showBestScoreDialog();
							}

							// Shown only when the stored flag says the player has not yet taken
							// part and the session's best is above 887; an earlier "mouseevent"
							// fragment is removed first.
							if (!mDrinkApp.isMouseEvent() && bestScore > 887) {
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								Fragment prev = getSupportFragmentManager().findFragmentByTag("mouseevent");
								if (prev != null) {
									ft.remove(prev);
								}
								ft.addToBackStack(null);

								MouseEventDialogFragment mouseEventDialogFragment = new MouseEventDialogFragment();
								mouseEventDialogFragment.setScore(bestScore);
								mouseEventDialogFragment.setStyle(MouseEventDialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								mouseEventDialogFragment.show(ft, "mouseevent");

							}

						}

						tv_AddScore.setText("");
						isPlaying = false;
						imageView_Gameover.setVisibility(View.VISIBLE);

						if (mHandler != null) {
							// The game-over image stays up for 3 seconds, then INVISIBLE_GAMEOVER
							// hides it.
							mHandler.sendEmptyMessageDelayed(INVISIBLE_GAMEOVER, 3000);
						}

					} else {
						time--;
						tv_Time.setText(String.format("%d", time) + getResources().getString(R.string.second));
						if (mHandler != null) {
							mHandler.sendEmptyMessageDelayed(TIME, TIMER);
						}
					}

					break;

				case CHANGE_LISTVIEW:

					// Empties the session ranking and gives the list view a fresh adapter over the
					// now-empty list.
					tv_Drinker.setText("");
					scoreData.clear();
					mListView.setAdapter(new ListAdapter(CatchMouseActivity.this, R.layout.mouse_score_listview_item, scoreData));

					if (scoreAdapter != null) {
						scoreAdapter.notifyDataSetChanged();
					}

					break;

				case INVISIBLE_GAMEOVER:
					imageView_Gameover.setVisibility(View.INVISIBLE);
					break;
				}
			}
		};
	}

	private void init() {
		imageView_Background = ((ImageView) findViewById(R.id.iv_mouse_mainbackground));
		imageView_Start = ((ImageView) findViewById(R.id.iv_mouse_start));
		imageView_Gameover = ((ImageView) findViewById(R.id.iv_mouse_gameover));
		Glide.with(this).load(R.drawable.main_background).into(imageView_Background);
		// The stored "mouseevent" int, nonzero once the player took part, sets the app's event
		// flag that the end of a round and EventTask read.
		sharedPreferences = getSharedPreferences("musicflag", Context.MODE_PRIVATE);
		int mouseevent = sharedPreferences.getInt("mouseevent", 0);
		mDrinkApp.setMouseEvent(mouseevent != 0);

		// Each hole starts empty and not focusable, so no tap scores until PLAYING raises a
		// target.
		for (int i = 0; i < mouse.length; i++) {
			mouse[i] = ((ImageView) findViewById(mouse_Id[i]));
			mouse[i].setOnTouchListener(this);
			mouse[i].setImageResource(R.drawable.hole);
			mouse[i].setFocusable(false);
			combo[i] = ((ImageView) findViewById(combo_Id[i]));
		}

		// Loads the three animations from resources in place of the empty drawables the fields
		// started with.
		animation_Mouse = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_mouse);
		animation_Cat = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_cat);
		animation_Gne = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_gne);

		btn_Start = ((Button) findViewById(R.id.btn_mouse_start));
		btn_Start.setOnClickListener(this);
		((Button) findViewById(R.id.btn_mouse_re)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mouse_guide)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mouse_home)).setOnClickListener(this);

		tv_Time = ((TextView) findViewById(R.id.tv_mouse_timer));
		tv_Score = ((TextView) findViewById(R.id.tv_mouse_mainscore));
		tv_Drinker = ((TextView) findViewById(R.id.tv_mouse_drinker));
		tv_AddScore = ((TextView) findViewById(R.id.tv_mouse_addscore));
		tv_Event = ((TextView) findViewById(R.id.tv_event));

		tv_Best = (TextView) findViewById(R.id.tv_mouse_best);
		tv_Best.setText(String.format("%d", mDrinkApp.getBestScore()));

		mListView = ((ListView) findViewById(R.id.listview_rank));

		// One animation is shared by all five badges and the score-change text; when it ends it
		// clears them all, so the next tap restarts it and wipes the earlier feedback.
		slowlyDisappear = AnimationUtils.loadAnimation(this, R.anim.slowly_disappear);
		slowlyDisappear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				tv_AddScore.setText("");
				for (int i = 0; i < combo.length; i++) {
					combo[i].setImageDrawable(null);
				}

			}
		});

		for (int i = 0; i < combo.length; i++) {
			combo[i].setAnimation(slowlyDisappear);
		}

		tv_AddScore.setAnimation(slowlyDisappear);
		// Asks the server in the background whether the event runs; isEvent stays false until
		// onPostExecute sets it on the UI thread.
		HttpLib.ParamModel params = new HttpLib.ParamModel();
		params.setUrl(DrinkingWar.SERVER + "/api/event?name=mouse");
		EventTask eventTask = new EventTask();

		eventTask.execute(params);
	}

	private void refreshListView() {

		// Appends this round's score, then sorts ascending and reverses, giving descending order.
		scoreData.add(score);
		Collections.sort(scoreData);
		Collections.reverse(scoreData);

		Log.d("jtest", "refreshListView " + scoreData.size() + ", contents : " + scoreData);

		// scoreAdapter and the list view's adapter are separate instances over the same scoreData
		// list.
		scoreAdapter = new ListAdapter(this, R.layout.mouse_score_listview_item, scoreData);
		mListView.setAdapter(new ListAdapter(this, R.layout.mouse_score_listview_item, scoreData));
	}

	@Override
	protected void onUserLeaveHint() {
		// Marks that the user left with Home and stops the music; onResume starts it again.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}

	@Override
	protected void onStop() {
		backgroundSound.stopBackgroundSound();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the saved bundle non-empty before the framework adds its own state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		// Same teardown as the home button: hands control back to the main screen, stops the
		// music, releases the sound pools if a round created them, and nulls mHandler so the
		// message chains stop re-posting.
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		backgroundSound.stopBackgroundSound();
		mDrinkApp.setMouse(false);
		mDrinkApp.setMain(true);

		if (soundPool_Fail != null && soundPool_Catch != null) {
			soundPool_Catch.release();
			soundPool_Fail.release();
		}

		mHandler = null;

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Restarts the music only when it is stopped, so the first resume after onCreate does not
		// start it twice.
		if (!backgroundSound.isRunning()) {
			backgroundSound.startBackgroundSound();
		}
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN scores, giving one scoring event per touch; returning false leaves the
		// event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (v.getId()) {

			case R.id.iv_mouse_hole_1:

				refreshImage(0);

				break;

			case R.id.iv_mouse_hole_2:

				refreshImage(1);

				break;

			case R.id.iv_mouse_hole_3:

				refreshImage(2);

				break;

			case R.id.iv_mouse_hole_4:

				refreshImage(3);

				break;

			case R.id.iv_mouse_hole_5:

				refreshImage(4);

				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btn_mouse_start:
			Log.d("jtest", "start : " + isPlaying + ", score : " + score);
			// Each round gets new one-stream sound pools and resets time, score and combo before
			// START is posted one second later.
			btn_Start.setEnabled(false);
			soundPool_Catch = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundPool_Fail = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

			time = GAMETIME;
			score = 0;
			comboCount = 0;
			resetComboImage();

			isPlaying = true;
			imageView_Gameover.setVisibility(View.INVISIBLE);
			imageView_Start.setVisibility(View.VISIBLE);

			// The TimerTask runs on the Timer's own thread and only posts START, so all view work
			// stays on the UI thread.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(START);
					}
					// The timer's thread ends after its one task.
					timer.cancel();
				}
			};

			timer.schedule(timerTask, TIMER);

			break;

		case R.id.btn_mouse_home:
			mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
			backgroundSound.stopBackgroundSound();
			mDrinkApp.setMouse(false);
			mDrinkApp.setMain(true);

			if (soundPool_Fail != null && soundPool_Catch != null) {
				soundPool_Catch.release();
				soundPool_Fail.release();
			}

			mHandler = null;

			finish();
			break;

		case R.id.btn_mouse_guide:
			showGuideDialog(CATCHMOUSE_GUIDE);
			break;

		case R.id.btn_mouse_re:
			if (mHandler != null) {
				mHandler.sendEmptyMessage(CHANGE_LISTVIEW);
			}

			break;
		}

	}

	/**
	 * Scores a tap on hole i while a round runs: a live mouse or gne adds points and extends the
	 * combo, a live cat subtracts 20, and a hole with no live target subtracts 2; the last two
	 * break the combo, and the score can go below zero.
	 */
	private void refreshImage(int i) {

		Log.d("jtest", "index : " + i + ", focus : " + mouse[i].isFocusable());
		if (isPlaying) {
			// Clears earlier badges so only this tap's badge is shown.
			resetComboImage();
			if (mouse[i].isFocusable()) {
				if (!isCat) {
					tv_AddScore.setTextColor(Color.rgb(243, 254, 50));

					if (isGne) {
						score += 100;
						tv_AddScore.setText("+" + String.format("%d", 100));
					} else {

						// The tier comes from the combo count before this hit: 0–5 gives +5, 6–10
						// +10, 11–15 +15, 16–20 +20 and 21 or more +25; e.g. the seventh hit in a
						// row sees 6, scores +10 and shows combo_7. A gne scores +100 whatever the
						// count and still extends the combo.
						if (comboCount < 6) {
							score += 5;
							tv_AddScore.setText("+" + String.format("%d", 5));
						} else if (comboCount >= 6 && comboCount < 11) {
							score += 10;
							tv_AddScore.setText("+" + String.format("%d", 10));
						} else if (comboCount >= 11 && comboCount < 16) {
							score += 15;
							tv_AddScore.setText("+" + String.format("%d", 15));
						} else if (comboCount >= 16 && comboCount < 21) {
							score += 20;
							tv_AddScore.setText("+" + String.format("%d", 20));
						} else {
							score += 25;
							tv_AddScore.setText("+" + String.format("%d", 25));
						}
					}

					// Clearing isGne means one gne pays its bonus once.
					isGne = false;
					comboCount++;

					// After the increment, counts 1 to 19 pick combo_1 to combo_19; 20 and above
					// pick the last image.
					if (comboCount < 20)
						combo[i].setImageResource(combo_Image[comboCount - 1]);
					else
						combo[i].setImageResource(combo_Image[combo_Image.length - 1]);

					combo[i].startAnimation(slowlyDisappear);

					animation_Mouse.stop();

					mouse[i].setImageResource(R.drawable.hole);
					if (!mDrinkApp.isEffectSoundMute()) {
						// SoundPool loads asynchronously, so playback waits for the load-complete
						// callback. Each hit loads the sample again; the callback plays the sample
						// that it reports loaded, as a later tap replaces the listener.
						soundPool_Catch.load(this, R.raw.catchmouse, 1);
						soundPool_Catch.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								soundPool_Catch.play(sampleId, 1f, 1f, 1, 0, 1f);

							}
						});
					}
					// The target stops being live, so a second tap on it scores as a miss.
					mouse[i].setFocusable(false);

				} else {
					// A tapped cat is no longer live either: a second tap costs 2.
					isCat = false;
					mouse[i].setFocusable(false);
					score -= 20;
					comboCount = 0;
					tv_AddScore.setTextColor(Color.rgb(241, 87, 85));
					tv_AddScore.setText(String.format("%d", -20));
					if (!mDrinkApp.isEffectSoundMute()) {
						soundPool_Fail.load(this, R.raw.cat, 1);
						soundPool_Fail.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								soundPool_Fail.play(sampleId, 1f, 1f, 1, 0, 1f);

							}
						});
					}
				}

			} else {
				score -= 2;
				comboCount = 0;
				tv_AddScore.setTextColor(Color.rgb(241, 87, 85));
				tv_AddScore.setText(String.format("%d", -2));
				if (!mDrinkApp.isEffectSoundMute()) {
					soundPool_Fail.load(this, R.raw.fail, 1);
					soundPool_Fail.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							soundPool_Fail.play(sampleId, 1f, 1f, 1, 0, 1f);

						}
					});
				}

			}

			// Restarting the shared fade shows the change and then clears it together with the
			// badge.
			tv_AddScore.startAnimation(slowlyDisappear);

			Log.d("jtest", "combo : " + comboCount);
			tv_Score.setText(String.format("%d", score));
		}

	}

	/**
	 * Shows scoreData as ranked rows; since the list is kept descending, a row's rank is its
	 * position plus one.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int layout;
		private ArrayList<Integer> data;

		public ListAdapter(Context context, int layout, ArrayList<Integer> arr) {
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
			data = arr;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
			}

			// Rebuilt for every row; rank.get(position) is position + 1.
			ArrayList<Integer> rank = new ArrayList<Integer>();
			for (int i = 0; i < data.size(); i++) {
				rank.add(i + 1);
				Log.d("jtest", "arr : " + String.valueOf(rank.get(i)));
			}

			Log.d("jtest", "arr : " + rank.size() + ", " + data.size());

			((TextView) convertView.findViewById(R.id.tv_item_rank)).setText(String.format("%d", rank.get(position)));
			((TextView) convertView.findViewById(R.id.tv_item_score)).setText(String.format("%d", data.get(position)));

			// Consumes every touch on a row, so tapping a rank does nothing.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			return convertView;
		}
	}

	private void resetComboImage() {
		for (int i = 0; i < combo.length; i++) {
			combo[i].setImageDrawable(null);
		}
	}

	/**
	 * Makes a GET request with the given parameters; a non-null response counts as success.
	 */
	private class EventTask extends AsyncTask<HttpLib.ParamModel, Void, Boolean> {
		private String message;

		@Override
		protected Boolean doInBackground(HttpLib.ParamModel... params) {
			HttpLib http = new HttpLib();
			http.setMethod(2);
			message = http.sendGet(params[0]);

			if (message == null)
				return false;

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On failure isEvent keeps its previous value.
			if (success) {

				// The ninth character of the response tells whether the event is running
				if (message.length() > 8 && message.substring(8, 9).equals("1")) {
					Log.d("jtest", "이벤트 진행중");
					if (mDrinkApp.isMouseEvent())
						tv_Event.setText("이벤트 참여완료!");
					isEvent = true;
				} else {
					Log.d("jtest", "이벤트 X");
					isEvent = false;
					return;
				}

			}

			super.onPostExecute(success);
		}

	}

	/**
	 * Shows the best-score dialog tagged "mouse"; the transaction joins the back stack only when a
	 * fragment with that tag already exists.
	 */
	private void showBestScoreDialog() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("mouse");
		if (prev != null) {
			ft.addToBackStack(null);
		}

		mouseDialogFragment = new MouseDialogFragment();
		mouseDialogFragment.setStyle(MouseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mouseDialogFragment.show(ft, "mouse");
	}

	/**
	 * Shows the guide for the given category, removing any earlier "dialog" fragment first and
	 * adding the transaction to the back stack.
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
		guidefragment.setStyle(GuideDialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		guidefragment.show(ft, "dialog");
	}

}
