/*
 * Runs a two-player finger-grab game on one screen: each player holds a button, and a press that
 * lands while the other button is already held grabs the other player's finger. onTouch turns
 * presses and releases into flag changes and posts messages to mHandler. handleMessage drives each
 * timed step by posting the next message: splash frames, a 500 ms pause, an eleven-frame progress
 * bar, the escape tap watch and the winner animation. The is*Down, is*Up and is*Win flags and
 * takeOff_Grab are shared between onTouch and the handler. Sound pools are built in soundSettings,
 * released when the winner animation ends or the screen is left, and rebuilt by the restart
 * button.
 */
package com.dorvatix.platform.drinkingwar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

/**
 * Listens to its own buttons: touch events for the two play buttons, clicks for restart, guide and
 * home.
 */
public class FingerActivity extends BaseActivity implements OnTouchListener, OnClickListener {
	
	private ImageView imageView_MainBackgound;
	private ImageView iv_UserLeft;
	private ImageView iv_UserRight;
	private ImageView iv_Kersplash;
	private ImageView iv_CountDown;
	private ImageView iv_Result;
	private ImageView iv_LeftClick;
	private ImageView iv_RightClick;
	
	private Button btn_Left;
	private Button btn_Right;
	private Button btn_Restart;
	
	private TextView tv_LeftCount;
	private TextView tv_RightCount;
	
	private GuideDialogFragment guidefragment;	
	
	/**
	 * Down flags record that a player pressed and still counts as engaged; Up flags follow the
	 * physical finger, so a release can tell a hand still held from one already lifted.
	 */
	private boolean isLeftDown = false;
	private boolean isRightDown = false;
	private boolean isLeftUp = true;
	private boolean isRightUp = true;
	/**
	 * Set for the player who pressed while the other was already down. Each press checks the
	 * opposite win flag first, so at most one of the two is set at a time.
	 */
	private boolean isLeftWin = false;
	private boolean isRightWin = false;
	
	/**
	 * One pool per effect; the fields are replaced with new pools each time soundSettings runs.
	 */
	private SoundPool soundPool_LeftAttack;
	private SoundPool soundPool_RightAttack;
	private SoundPool soundPool_Kersplash;
	private SoundPool soundPool_Under;
	
	/**
	 * Each press or step reloads its sample, so these ids are overwritten before every play.
	 */
	private int sound_LeftAttackId;
	private int sound_RightAttackId;
	private int sound_KersplashId;
	private int sound_UnderId;
	
	/** The streams that play() returned, which stop() takes; the ids above name loaded samples. */
	private int stream_LeftAttackId;
	private int stream_RightAttackId;
	private int stream_KersplashId;
	private int stream_UnderId;
	
	private DrinkingWarApplication mDrinkApp;
	private BackgroundSound backgroundSound;
	
	/**
	 * Filled once in init by bitmapSetting; each array has the same length as its matching
	 * drawable id array below.
	 */
	private Bitmap[] bitmaps_Left = new Bitmap[3];
	private Bitmap[] bitmaps_Right = new Bitmap[3];
	private Bitmap[] bitmaps_Water = new Bitmap[5];
	private Bitmap[] bitmaps_Progress = new Bitmap[11];
	private Bitmap[] bitmaps_Result = new Bitmap[10];
	private Bitmap[] bitmaps_Click = new Bitmap[2];
	
	private int[] drawableId_Left = {R.drawable.finger_left_1, R.drawable.finger_left_2, R.drawable.finger_left_3};
	private int[] drawableId_Right = {R.drawable.finger_right_1, R.drawable.finger_right_2, R.drawable.finger_right_3};
	private int[] drawableId_Water = {R.drawable.finger_water_1, R.drawable.finger_water_2, R.drawable.finger_water_3, R.drawable.finger_water_4, R.drawable.finger_water_5};
	/**
	 * Ordered from the countdown_11 frame down to countdown_1, so index 0 is the first progress
	 * frame and the last index (10) doubles as the idle frame shown when no grab is running.
	 */
	private int[] drawableId_Pregress = {R.drawable.finger_countdown_11, R.drawable.finger_countdown_10, R.drawable.finger_countdown_9, R.drawable.finger_countdown_8
			, R.drawable.finger_countdown_7, R.drawable.finger_countdown_6, R.drawable.finger_countdown_5, R.drawable.finger_countdown_4
			, R.drawable.finger_countdown_3, R.drawable.finger_countdown_2, R.drawable.finger_countdown_1};
	/**
	 * Indexes 0 to 4 are the left-win animation frames and 5 to 9 the right-win frames, shown in
	 * that order by the handler.
	 */
	private int[] drawableId_Result = {R.drawable.finger_left_win_1, R.drawable.finger_left_win_2, R.drawable.finger_left_win_3, R.drawable.finger_left_win_4
			, R.drawable.finger_left_win_5, R.drawable.finger_right_win_1, R.drawable.finger_right_win_2, R.drawable.finger_right_win_3, R.drawable.finger_right_win_4
			, R.drawable.finger_right_win_5};
	private int[] drawableId_Click = {R.drawable.finger_click_1, R.drawable.finger_click_2};
	
	/**
	 * Taps the grabbed player needs to break free; set back to 15 after each escape, release or
	 * win, then raised at each grab by five for every earlier time the same player was grabbed
	 * this match.
	 */
	private int takeOff_Grab = 15;
	/**
	 * Times each side has been grabbed since the last restart; only the restart button sets them
	 * back to zero.
	 */
	private int left_GrabCount = 0;
	private int right_GrabCount = 0;
	
	private Handler mHandler;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger);
		// Stops the screen from timing out while players only hold the buttons.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
					
		CommonUtil.sendTracker(this, "FingerActivity");		
		
		imageView_MainBackgound = (ImageView) findViewById(R.id.iv_finger_mainbackground);
		Glide.with(this).load(R.drawable.main_background).into(imageView_MainBackgound);
		
		// Marks this screen as current with the application and clears its home-button flag, which
		// onUserLeaveHint sets again.
		mDrinkApp = (DrinkingWarApplication) getApplication();
		mDrinkApp.setPresentActivity(DrinkingWar.FINGER_ACTIVITY);
		mDrinkApp.setHomeButton(false);
		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);
		backgroundSound.startBackgroundSound();
		
		// soundSettings runs before init so the pools exist once the buttons start taking touches.
		soundSettings();
		init();
		
		// Each case updates a view and, where a sequence continues, posts the next message type,
		// so removing pending messages of a type stops that chain.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Water splash chain started by a press on an empty button: frames 1 to 4
					// follow at FINGER_WATER_GAP intervals and ANIM_5 clears the image. The splash
					// sound is loaded here and plays when loading finishes.
					case DrinkingWar.FINGER_ANIM_1 :
						if(!mDrinkApp.isEffectSoundMute()) {
							sound_KersplashId = soundPool_Kersplash.load(FingerActivity.this, R.raw.finger_kersplash, 1);
							soundPool_Kersplash.setOnLoadCompleteListener(new OnLoadCompleteListener() {					
								@Override
								public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
									stream_KersplashId = soundPool_Kersplash.play(sound_KersplashId, 1, 1, 1, 0, 1);									
								}
							});
						}
						iv_Kersplash.setImageBitmap(bitmaps_Water[1]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_2, DrinkingWar.FINGER_WATER_GAP);
						break;
					case DrinkingWar.FINGER_ANIM_2 :
						iv_Kersplash.setImageBitmap(bitmaps_Water[2]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_3, DrinkingWar.FINGER_WATER_GAP);
						break;
					case DrinkingWar.FINGER_ANIM_3 :
						iv_Kersplash.setImageBitmap(bitmaps_Water[3]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_4, DrinkingWar.FINGER_WATER_GAP);
						break;
					case DrinkingWar.FINGER_ANIM_4 :
						// Stops the splash stream one frame before the image clears; skipped when
						// muted, since no stream was started then.
						if(!mDrinkApp.isEffectSoundMute()) {
							soundPool_Kersplash.stop(stream_KersplashId);
						}
						iv_Kersplash.setImageBitmap(bitmaps_Water[4]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_5, DrinkingWar.FINGER_WATER_GAP);
						break;
					case DrinkingWar.FINGER_ANIM_5 :
						iv_Kersplash.setImageBitmap(null);
						break;
					// Reached right after a grab; waits 500 ms, then starts the grab countdown for
					// the same side, carried in obj.
					case DrinkingWar.FINGER_DISTINCTION :
						if(msg.obj.equals(DrinkingWar.FINGER_LEFT)) {
							Message msg_left_count = mHandler.obtainMessage(DrinkingWar.FINGER_COUNTDOWN_START, DrinkingWar.FINGER_LEFT);
							mHandler.sendMessageDelayed(msg_left_count, 500);
						} else {
							Message msg_right_count = mHandler.obtainMessage(DrinkingWar.FINGER_COUNTDOWN_START, DrinkingWar.FINGER_RIGHT);
							mHandler.sendMessageDelayed(msg_right_count, 500);
						}						
						break;
					case DrinkingWar.FINGER_COUNTDOWN_START :
						if(!mDrinkApp.isEffectSoundMute()) {
							sound_UnderId = soundPool_Under.load(FingerActivity.this, R.raw.finger_under, 1);
							soundPool_Under.setOnLoadCompleteListener(new OnLoadCompleteListener() {					
								@Override
								public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
									// Loops (-1) until it is stopped by removeCallback, by the broken
									// grab or by the game result. A grab that ended while the sample
									// loaded starts no loop.
									if(isLeftWin || isRightWin) {
										stream_UnderId = soundPool_Under.play(sound_UnderId, 1, 1, 1, -1, 1);
									}
								}
							});
						}
													
						// Acts only while the grab still holds after the pause. The grabbed
						// player's escape target grows by five per earlier grab: on the right
						// player's third grab right_GrabCount is 2, so takeOff_Grab becomes 15 +
						// 10 = 25 and the count becomes 3.
						if(msg.obj.equals(DrinkingWar.FINGER_LEFT)) {
							if(isLeftWin) {
								takeOff_Grab += (right_GrabCount * 5);
								right_GrabCount ++;
								tv_RightCount.setText(String.format("%d", takeOff_Grab));									
								btn_Right.setBackgroundResource(R.drawable.btn_finger_grabbed);
								iv_RightClick.setVisibility(View.VISIBLE);
								// Starts the escape watcher, the progress bar at index 0 and the
								// blinking tap hint over the grabbed player's button.
								Message msg_left_count = mHandler.obtainMessage(DrinkingWar.FINGER_COUNTDOWN, DrinkingWar.FINGER_LEFT);								
								Message msg_left_progress = mHandler.obtainMessage(DrinkingWar.FINGER_PROGRESS_COUNTDOWN, 0, 0, DrinkingWar.FINGER_LEFT);
								mHandler.sendMessage(msg_left_count);
								mHandler.sendMessage(msg_left_progress);
								mHandler.sendEmptyMessage(DrinkingWar.FINGER_CLICK_ANIM_1);
							}
						} else {
							if(isRightWin) {
								takeOff_Grab += (left_GrabCount * 5);
								left_GrabCount ++;
								tv_LeftCount.setText(String.format("%d", takeOff_Grab));								
								btn_Left.setBackgroundResource(R.drawable.btn_finger_grabbed);									
								iv_LeftClick.setVisibility(View.VISIBLE);
								Message msg_right_count = mHandler.obtainMessage(DrinkingWar.FINGER_COUNTDOWN, DrinkingWar.FINGER_RIGHT);								
								Message msg_right_progress = mHandler.obtainMessage(DrinkingWar.FINGER_PROGRESS_COUNTDOWN, 0, 0, DrinkingWar.FINGER_RIGHT);
								mHandler.sendMessage(msg_right_count);
								mHandler.sendMessage(msg_right_progress);
								mHandler.sendEmptyMessage(DrinkingWar.FINGER_CLICK_ANIM_1);
							}						
						}
						break;
					case DrinkingWar.FINGER_COUNTDOWN :
						// Reposts itself with no delay until the grabbed player's taps bring
						// takeOff_Grab to 0, checking once per pass through the queue. At 0 the
						// grab is broken and both sides reset, so the next progress message shows
						// the idle frame and stops instead of reaching a winner.
						if(takeOff_Grab == 0) {
							isLeftWin = isRightWin = isLeftDown = isRightDown = false;
							takeOff_Grab = 15;
							tv_LeftCount.setText("");
							tv_RightCount.setText("");
							iv_UserLeft.setImageBitmap(bitmaps_Left[0]);
							iv_UserRight.setImageBitmap(bitmaps_Right[0]);
							removeClickImage();
							btn_Left.setBackgroundResource(R.drawable.btn_finger_left);
							btn_Right.setBackgroundResource(R.drawable.btn_finger_right);							
							soundPool_Under.stop(stream_UnderId);
						}
						else 
							mHandler.sendEmptyMessage(DrinkingWar.FINGER_COUNTDOWN);
						break;
					case DrinkingWar.FINGER_PROGRESS_COUNTDOWN :
						// Steps the progress bar one frame every 454 ms while the grab holds.
						// Index 0 shows at once and index 10 at 4540 ms; the message carrying 11
						// arrives at 4994 ms and declares the grabber the winner.
						if(msg.obj.equals(DrinkingWar.FINGER_LEFT)) {
							if(isLeftWin) {								
								int index = msg.arg1;
								if(index <= 10) {								
									iv_CountDown.setImageBitmap(bitmaps_Progress[index]);
									Message msg_left_win = mHandler.obtainMessage(DrinkingWar.FINGER_PROGRESS_COUNTDOWN, ++index, 0, DrinkingWar.FINGER_LEFT);
									mHandler.sendMessageDelayed(msg_left_win, 454);
								} else {
									mHandler.sendEmptyMessage(DrinkingWar.FINGER_WINNER_LEFT);
								}
							} else {
								// The grab ended, so only the idle frame is shown and this chain
								// stops.
								iv_CountDown.setImageBitmap(bitmaps_Progress[bitmaps_Progress.length - 1]);
							}
						} else {
							if(isRightWin) {
								int index = msg.arg1;
								if(index <= 10) {
									iv_CountDown.setImageBitmap(bitmaps_Progress[index]);
									Message msg_right_win = mHandler.obtainMessage(DrinkingWar.FINGER_PROGRESS_COUNTDOWN, ++index, 0, DrinkingWar.FINGER_RIGHT);
									mHandler.sendMessageDelayed(msg_right_win, 454);
								} else {								
									mHandler.sendEmptyMessage(DrinkingWar.FINGER_WINNER_RIGHT);
								}
							} else {
								iv_CountDown.setImageBitmap(bitmaps_Progress[bitmaps_Progress.length - 1]);
							}
						}						
						break;
					case DrinkingWar.FINGER_WINNER_LEFT :
						// Ends the round: winnerSetting clears flags and detaches the touch
						// listeners, so no press counts until restart, then the result frames play
						// at FINGER_WINNER_ANIMATION_GAB intervals starting from frame 0.
						winnerSetting();
						removeClickImage();
						tv_LeftCount.setBackgroundResource(R.drawable.finger_btn_win);
						tv_RightCount.setBackgroundResource(R.drawable.finger_btn_lose);
						iv_Result.setImageBitmap(bitmaps_Result[0]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_LEFTWIN_ANIM_1, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						if(!mDrinkApp.isEffectSoundMute()) {								
							soundPool_Under.stop(stream_UnderId);
						}
						break;
					case DrinkingWar.FINGER_WINNER_RIGHT :
						winnerSetting();						
						removeClickImage();
						tv_LeftCount.setBackgroundResource(R.drawable.finger_btn_lose);
						tv_RightCount.setBackgroundResource(R.drawable.finger_btn_win);
						iv_Result.setImageBitmap(bitmaps_Result[5]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_RIGHTWIN_ANIM_1, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						if(!mDrinkApp.isEffectSoundMute()) {
							soundPool_Under.stop(stream_UnderId);
						}
						break;
					case DrinkingWar.FINGER_CLICK_ANIM_1 :
						// Two-frame blink, 100 ms per frame, that reposts itself; it ends when
						// both message types are removed, as removeClickImage and removeCallback
						// do.
						iv_RightClick.setImageBitmap(bitmaps_Click[0]);
						iv_LeftClick.setImageBitmap(bitmaps_Click[0]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_CLICK_ANIM_2, 100);
						break;
					case DrinkingWar.FINGER_CLICK_ANIM_2 :
						iv_RightClick.setImageBitmap(bitmaps_Click[1]);
						iv_LeftClick.setImageBitmap(bitmaps_Click[1]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_CLICK_ANIM_1, 100);
						break;
					case DrinkingWar.FINGER_LEFTWIN_ANIM_1 :
						// Left-win frames 1 to 4, then the finish message; the right-win chain
						// below does the same with frames 6 to 9.
						iv_Result.setImageBitmap(bitmaps_Result[1]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_LEFTWIN_ANIM_2, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_LEFTWIN_ANIM_2 :
						iv_Result.setImageBitmap(bitmaps_Result[2]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_LEFTWIN_ANIM_3, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_LEFTWIN_ANIM_3 :
						iv_Result.setImageBitmap(bitmaps_Result[3]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_LEFTWIN_ANIM_4, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_LEFTWIN_ANIM_4 :
						iv_Result.setImageBitmap(bitmaps_Result[4]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_WINNER_ANIM_FINISH, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_RIGHTWIN_ANIM_1 :
						iv_Result.setImageBitmap(bitmaps_Result[6]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_RIGHTWIN_ANIM_2, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_RIGHTWIN_ANIM_2 :
						iv_Result.setImageBitmap(bitmaps_Result[7]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_RIGHTWIN_ANIM_3, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_RIGHTWIN_ANIM_3 :
						iv_Result.setImageBitmap(bitmaps_Result[8]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_RIGHTWIN_ANIM_4, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_RIGHTWIN_ANIM_4 :
						iv_Result.setImageBitmap(bitmaps_Result[9]);
						mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_WINNER_ANIM_FINISH, DrinkingWar.FINGER_WINNER_ANIMATION_GAB);
						break;
					case DrinkingWar.FINGER_WINNER_ANIM_FINISH :
						// Pools are released here, so the restart button has to rebuild them with
						// soundSettings before any press loads a sound.
						soundRelease();
						btn_Restart.setVisibility(View.VISIBLE);						
						break;
					default :
						break;
				}
			}		
		};
		
	}
	
	/**
	 * Looks up views, wires the listeners and pre-scales every frame set, then shows the idle
	 * progress frame and both hands at rest.
	 */
	private void init() {
		
		iv_UserLeft = (ImageView) findViewById(R.id.iv_finger_user_left);
		iv_UserRight = (ImageView) findViewById(R.id.iv_finger_user_right);
		iv_Kersplash = (ImageView) findViewById(R.id.iv_finger_kersplash);		
		iv_CountDown = (ImageView) findViewById(R.id.iv_finger_countdown);
		iv_Result = (ImageView) findViewById(R.id.iv_finger_winner_anim);
		iv_LeftClick = (ImageView) findViewById(R.id.iv_finger_left_click);
		iv_RightClick = (ImageView) findViewById(R.id.iv_finger_right_click);
		
		tv_LeftCount = (TextView) findViewById(R.id.tv_finger_left_count);
		tv_RightCount = (TextView) findViewById(R.id.tv_finger_right_count);
		
		btn_Left = (Button) findViewById(R.id.btn_finger_left);
		btn_Left.setOnTouchListener(this);
		btn_Right = (Button) findViewById(R.id.btn_finger_right);
		btn_Right.setOnTouchListener(this);
		
		btn_Restart = (Button) findViewById(R.id.btn_finger_start);
		btn_Restart.setOnClickListener(this);
		
		Button btn_Guide = (Button) findViewById(R.id.btn_finger_guide);
		btn_Guide.setOnClickListener(this);
		
		Button btn_Home = (Button) findViewById(R.id.btn_finger_home);
		btn_Home.setOnClickListener(this);
		
		// Sizes are fixed pixel dimensions, not density-scaled: a hand frame is 1000x600 pixels on
		// every device.
		bitmapSetting(bitmaps_Left, 1000, 600, drawableId_Left);
		bitmapSetting(bitmaps_Right, 1000, 600, drawableId_Right);
		bitmapSetting(bitmaps_Water, 300, 167, drawableId_Water);
		bitmapSetting(bitmaps_Progress, 920, 80, drawableId_Pregress);
		bitmapSetting(bitmaps_Result, 920, 728, drawableId_Result);
		bitmapSetting(bitmaps_Click, 190, 277, drawableId_Click);
		
		iv_CountDown.setImageBitmap(bitmaps_Progress[bitmaps_Progress.length - 1]);
		iv_UserLeft.setImageBitmap(bitmaps_Left[0]);
		iv_UserRight.setImageBitmap(bitmaps_Right[0]);
		
	}
	
	/**
	 * From Lollipop on, pools come from SoundPool.Builder with game and sonification attributes;
	 * older versions use the constructor with up to 5 streams on the music stream. Each call puts
	 * four new pools into the fields.
	 */
	@SuppressLint("NewApi") private void soundSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes attributes = new AudioAttributes.Builder()
						  .setUsage(AudioAttributes.USAGE_GAME)
						  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						  .build();
			soundPool_LeftAttack = new SoundPool.Builder().setAudioAttributes(attributes).build();
			soundPool_RightAttack = new SoundPool.Builder().setAudioAttributes(attributes).build();
			soundPool_Kersplash = new SoundPool.Builder().setAudioAttributes(attributes).build();
			soundPool_Under = new SoundPool.Builder().setAudioAttributes(attributes).build();						
		} else {
			soundPool_LeftAttack = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundPool_RightAttack = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundPool_Kersplash = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundPool_Under = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
	}
	
	/**
	 * Releases all four pools, so soundSettings must run before they are used again.
	 */
	private void soundRelease() {
		soundPool_LeftAttack.release();
		soundPool_RightAttack.release();
		soundPool_Kersplash.release();
		soundPool_Under.release();
	}

	/**
	 * Decodes the resource at id[i] for each slot and replaces it with a filtered copy scaled to
	 * exactly width x height; id must be at least as long as bitmaps.
	 */
	private void bitmapSetting(Bitmap[] bitmaps, int width, int height, int[] id) {
		for(int i=0; i<bitmaps.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(this.getResources(), id[i]);
			bitmaps[i] = Bitmap.createScaledBitmap(bitmaps[i], width, height, true);
		}
	}
	
	/**
	 * Shared start of both winner cases: resets grab state and hands to rest, detaches the
	 * play-button touch listeners so the round cannot go on, and shows both buttons as grabbed
	 * until restart.
	 */
	private void winnerSetting() {
		isRightDown = isLeftDown = isRightWin = isLeftWin = false;
		takeOff_Grab = 15;
		tv_LeftCount.setText("");
		tv_RightCount.setText("");
		iv_UserLeft.setImageBitmap(bitmaps_Left[0]);
		iv_UserRight.setImageBitmap(bitmaps_Right[0]);
		btn_Left.setOnTouchListener(null);
		btn_Right.setOnTouchListener(null);
		btn_Left.setBackgroundResource(R.drawable.btn_finger_grabbed);
		btn_Right.setBackgroundResource(R.drawable.btn_finger_grabbed);
		iv_Result.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cancels a running grab: the pending countdown start, escape watcher, progress steps and
	 * tap-hint blink, plus the looping under sound. Splash and winner chains keep running.
	 */
	private void removeCallback() {
		mHandler.removeMessages(DrinkingWar.FINGER_COUNTDOWN_START);		
		mHandler.removeMessages(DrinkingWar.FINGER_COUNTDOWN);
		mHandler.removeMessages(DrinkingWar.FINGER_PROGRESS_COUNTDOWN);
		mHandler.removeMessages(DrinkingWar.FINGER_CLICK_ANIM_1);
		mHandler.removeMessages(DrinkingWar.FINGER_CLICK_ANIM_2);
		soundPool_Under.stop(stream_UnderId);
	}
	
	/**
	 * Hides both tap hints and stops their blink chain; used on release, escape and win.
	 */
	private void removeClickImage() {
		iv_LeftClick.setImageBitmap(null);
		iv_RightClick.setImageBitmap(null);
		iv_LeftClick.setVisibility(View.INVISIBLE);
		iv_RightClick.setVisibility(View.INVISIBLE);
		mHandler.removeMessages(DrinkingWar.FINGER_CLICK_ANIM_1);
		mHandler.removeMessages(DrinkingWar.FINGER_CLICK_ANIM_2);
	}
	
	@SuppressLint("NewApi") 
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
	
	@Override
	protected void onResume() {
		// Restarts the background music on return, since onStop and onUserLeaveHint stop it.
		if(!backgroundSound.isRunning()) {
			backgroundSound.startBackgroundSound();
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		backgroundSound.stopBackgroundSound();		
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Marks the main screen as current, stops music, drops every pending handler message and
		// releases the pools before the activity closes, so no queued step runs after leaving.
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		backgroundSound.stopBackgroundSound();
		mDrinkApp.setFinger(false);
		mDrinkApp.setMain(true);
		mHandler.removeCallbacksAndMessages(null);
		soundRelease();		
		super.onBackPressed();
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Runs when the user leaves by Home or a similar action, before onStop.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_finger_home :
				// Same teardown as onBackPressed, then finish().
				mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
				backgroundSound.stopBackgroundSound();
				mDrinkApp.setFinger(false);
				mDrinkApp.setMain(true);
				mHandler.removeCallbacksAndMessages(null);
				soundRelease();
				finish();
				break;
			case R.id.btn_finger_guide :			
				showGuideDialog("finger_game");
				break;
			case R.id.btn_finger_start :
				// Starts a new match: rebuilds the pools released at the end of the last one,
				// clears flags and grab counts, restores button looks, reattaches the touch
				// listeners that winnerSetting removed and hides itself.
				soundSettings();
				isRightWin = isRightUp = isRightDown = isLeftWin = isLeftUp = isLeftDown = false;
				btn_Left.setBackgroundResource(R.drawable.btn_finger_left);
				btn_Right.setBackgroundResource(R.drawable.btn_finger_right);
				left_GrabCount = right_GrabCount = 0;
				takeOff_Grab = 15;							
				btn_Left.setOnTouchListener(this);
				btn_Right.setOnTouchListener(this);
				iv_Result.setImageBitmap(null);
				tv_LeftCount.setBackgroundDrawable(null);
				tv_RightCount.setBackgroundDrawable(null);
				btn_Restart.setVisibility(View.GONE);
				break;
			default :
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false at the end, so each button still runs its own touch handling after this.
		switch (v.getId()) {
			case R.id.btn_finger_left :
				switch(event.getAction()) {
					// While the right player holds a grab on left, a press is only an escape tap.
					// Otherwise it is an attack: if the right button is already held, left grabs
					// it; if not, left hits empty and the splash plays.
					case MotionEvent.ACTION_DOWN :
						isLeftUp = false;
						isLeftDown = true;
						if(!isRightWin) {
							if(!mDrinkApp.isEffectSoundMute()) {
								sound_LeftAttackId = soundPool_LeftAttack.load(this, R.raw.finger_left_attack, 1);
								soundPool_LeftAttack.setOnLoadCompleteListener(new OnLoadCompleteListener() {					
									@Override
									public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
										stream_LeftAttackId = soundPool_LeftAttack.play(sound_LeftAttackId, 1, 1, 1, 0, 1);										
									}
								});							
							}
							if(isRightDown) {
								isLeftWin = true;
								iv_UserLeft.setImageBitmap(bitmaps_Left[1]);
								Message msg_left = mHandler.obtainMessage(DrinkingWar.FINGER_DISTINCTION, DrinkingWar.FINGER_LEFT);								
								mHandler.sendMessage(msg_left);
							} else {
								iv_UserLeft.setImageBitmap(bitmaps_Left[2]);
								iv_Kersplash.setImageBitmap(bitmaps_Water[0]);
								mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_1, DrinkingWar.FINGER_WATER_GAP);
							}
						} else {
							// Escape tap: counts toward 0, where the FINGER_COUNTDOWN loop breaks
							// the grab; stops at 0 so extra taps cannot go negative.
							if(takeOff_Grab != 0) {
								takeOff_Grab --;
								tv_LeftCount.setText(String.format("%d", takeOff_Grab));
							}
						}
						break;
					case MotionEvent.ACTION_UP :
						// Letting go while grabbed does not free the player, so isLeftDown stays
						// true. Any other release ends the attack or grab: pending grab messages
						// stop, the opponent's counter and button reset, and the bar returns to
						// idle.
						isLeftUp = true;
						if(!mDrinkApp.isEffectSoundMute()) {
							soundPool_LeftAttack.stop(stream_LeftAttackId);
						}
						if(isRightWin) {
							isLeftDown = true;
						} else {											
							removeCallback();
							removeClickImage();
							isLeftDown = isLeftWin = false;
							iv_UserLeft.setImageBitmap(bitmaps_Left[0]);
							iv_CountDown.setImageBitmap(bitmaps_Progress[bitmaps_Progress.length - 1]);
							btn_Right.setBackgroundResource(R.drawable.btn_finger_right);	
							tv_RightCount.setText("");
							takeOff_Grab = 15;						
							// keep the right hand raised while it is still held down
							if(!isRightDown || isRightUp) {
								iv_UserRight.setImageBitmap(bitmaps_Right[0]);
								isRightDown = false;
							}
						}
						break;
					default :
						break;
				}
				break;
			case R.id.btn_finger_right :
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						// Mirror of the left press, except the empty-hit splash posts its first
						// step after 30 ms instead of FINGER_WATER_GAP.
						isRightUp = false;
						isRightDown = true;
						if(!isLeftWin) {
							if(!mDrinkApp.isEffectSoundMute()) {
								sound_RightAttackId = soundPool_RightAttack.load(this, R.raw.finger_right_attack, 1);
								soundPool_RightAttack.setOnLoadCompleteListener(new OnLoadCompleteListener() {					
									@Override
									public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
										stream_RightAttackId = soundPool_RightAttack.play(sound_RightAttackId, 1, 1, 1, 0, 1);										
									}
								});							
							}
							if(isLeftDown) {
								isRightWin = true;
								iv_UserRight.setImageBitmap(bitmaps_Right[1]);
								Message msg_right = mHandler.obtainMessage(DrinkingWar.FINGER_DISTINCTION, DrinkingWar.FINGER_RIGHT);								
								mHandler.sendMessage(msg_right);
							} else {
								iv_UserRight.setImageBitmap(bitmaps_Right[2]);
								iv_Kersplash.setImageBitmap(bitmaps_Water[0]);
								mHandler.sendEmptyMessageDelayed(DrinkingWar.FINGER_ANIM_1, 30);
							}
							
						} else {
							if(takeOff_Grab != 0) {
								takeOff_Grab --;
								tv_RightCount.setText(String.format("%d", takeOff_Grab));
							}
						}
						break;
					case MotionEvent.ACTION_UP :
						// Mirror of the left release with the sides swapped.
						isRightUp = true;
						if(!mDrinkApp.isEffectSoundMute()) {
							soundPool_RightAttack.stop(stream_RightAttackId);
						}
						if(isLeftWin) {
							isRightDown = true;
						} else {
							removeCallback();
							removeClickImage();
							isRightDown = isRightWin = false;
							iv_UserRight.setImageBitmap(bitmaps_Right[0]);
							iv_CountDown.setImageBitmap(bitmaps_Progress[bitmaps_Progress.length - 1]);
							btn_Left.setBackgroundResource(R.drawable.btn_finger_left);
							tv_LeftCount.setText("");
							takeOff_Grab = 15;						
							// keep the left hand raised while it is still held down
							if(!isLeftDown || isLeftUp) {
								iv_UserLeft.setImageBitmap(bitmaps_Left[0]);
								isLeftDown = false;
							}
							
						}
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}
		return false;
	}

}
