/*
 * Runs a drinking game in which a row of animated sharks, one per player, each hides a pass or
 * fail outcome that plays when tapped. A settings drawer sets the player count and the number of
 * failing sharks, or has that number drawn at random. Confirming the settings or pressing restart
 * calls passTheCupArround, which rebuilds the rows of flags and sharks. Meanwhile a Handler makes
 * two decorative shark images slide in by turns every ten seconds. The application object records
 * which screen is present and holds the background music, which is stopped whenever the user
 * leaves.
 */
package com.dorvatix.platform.drinkingwar;

import android.app.Activity;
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
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener for every button and as checked listener for the random box, with each
 * callback dispatching on the view id.
 */
public class SharkActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final int DEFAULT_PLAYER = 4;
	private static final int DEFAULT_BOOMPLAYER = 1;
	/**
	 * Message codes for the Handler loop; each names the decorative shark that slides next.
	 */
	private static final int SHARK_LEFT = 0;
	private static final int SHARK_RIGHT = 1;
	/**
	 * Number of shark slots dealt per round.
	 */
	private int player;
	/**
	 * Number of failing sharks. The arrow buttons keep it between 1 and player - 1, but random
	 * mode may draw any value from 1 to player.
	 */
	private int boomPlayer;
	private LinearLayout sharkLayout;
	private LinearLayout flagLayout;
	private DrawerLayout drawer;
	private View drawerView;
	private Button btn_BoomArrow_Left;
	private Button btn_BoomArrow_Right;
	private CheckBox cb_Random;
	private TextView tv_ArrowText;
	private TextView tv_BoomArrowText;
	private ImageView iv_SharkAnimLeft;
	private ImageView iv_SharkAnimRight;

	/**
	 * Held so the anonymous click and sound classes can pass this activity as the Context for
	 * SoundPool.load.
	 */
	private Activity activity;
	private BackgroundSound backgroundSound;
	private DrinkingWarApplication mDrinkApp;

	/**
	 * Null until sendHandleMessage builds it, so init must run that before posting any message.
	 */
	private Handler mHandler;

	// flag id 배열
	private int flag_Id[] = { R.drawable.animation_koreaflag,
			R.drawable.animation_usaflag, R.drawable.animation_gremanflag,
			R.drawable.animation_russiaflag, R.drawable.animation_japanflag,
			R.drawable.animation_chinaflag, R.drawable.animation_canadaflag,
			R.drawable.animation_malaysiaflag };

	private GuideDialogFragment guidefragment;

	private boolean isHomeButton = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shark);

		// Keeps the display awake while the game is on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CommonUtil.sendTracker(this, "SharkActivity");

        activity = this;
        mDrinkApp = (DrinkingWarApplication)getApplication();
        // Clears the home-button flag that onUserLeaveHint sets when the user leaves.
        mDrinkApp.setHomeButton(false);
        init();

	}

	private void init() {
		mDrinkApp.setPresentActivity(DrinkingWar.SHARK_ACTIVITY);
		drawer = (DrawerLayout)findViewById(R.id.activity_shark_layout);
		drawerView = findViewById(R.id.shark_drawer);

		player = DEFAULT_PLAYER;
		boomPlayer = DEFAULT_BOOMPLAYER;
		
		sendHandleMessage();

		((Button) findViewById(R.id.btn_shark_guide)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_home)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_restart)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_setting)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_exit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_arrow_left)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_shark_arrow_right)).setOnClickListener(this);

		btn_BoomArrow_Left = (Button) findViewById(R.id.btn_shark_boomarrow_left);
		btn_BoomArrow_Left.setOnClickListener(this);
		btn_BoomArrow_Right = (Button) findViewById(R.id.btn_shark_boomarrow_right);
		btn_BoomArrow_Right.setOnClickListener(this);

		((Button) findViewById(R.id.btn_shark_setting_ok)).setOnClickListener(this);

		cb_Random = (CheckBox) findViewById(R.id.cb_shark_random);
		cb_Random.setOnCheckedChangeListener(this);

		sharkLayout = (LinearLayout) findViewById(R.id.linear_shark);
		flagLayout = (LinearLayout) findViewById(R.id.linear_shark_flag);

		tv_ArrowText = (TextView) findViewById(R.id.tv_shark_arrow_text);
		tv_BoomArrowText = (TextView) findViewById(R.id.tv_shark_boomarrow_text);

		iv_SharkAnimLeft = (ImageView)findViewById(R.id.iv_shark_left);
		iv_SharkAnimRight = (ImageView)findViewById(R.id.iv_shark_right);


		AnimationDrawable anim_sharkleft = new AnimationDrawable();
		AnimationDrawable anim_sharkright = new AnimationDrawable();

		// These drawables are shown but never started here; only the Handler's translate
		// animations move them.
		anim_sharkleft = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_shark_left);
		anim_sharkright = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_shark_right);

		iv_SharkAnimLeft.setImageDrawable(anim_sharkleft);
		iv_SharkAnimRight.setImageDrawable(anim_sharkright);

		tv_ArrowText.setText(String.format("%d", player) + " "+ getResources().getString(R.string.person));
		tv_BoomArrowText.setText(String.format("%d", boomPlayer) + " "+ getResources().getString(R.string.person));

		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);
		backgroundSound.startBackgroundSound();
		mHandler.sendEmptyMessage(SHARK_LEFT);
		
		// The drawer opens first, and no sharks appear until setting_ok or restart deals a round.
		drawer.openDrawer(drawerView);
	}

	private void passTheCupArround() {
		// Empties both rows so a new round replaces the old one rather than adding to it.
		sharkLayout.removeAllViews();
		flagLayout.removeAllViews();
		if (cb_Random.isChecked()) {
			Random numBoomPlay = new Random();
			// nextInt(player) gives 0 to player - 1, so the drawn count runs from 1 to player; for
			// example, 4 players can give 4 failures.
			boomPlayer = numBoomPlay.nextInt(player) + 1;
		}

		ImageView[] iv_flag = new ImageView[player];
		ScalableLayout[] sl_flag = new ScalableLayout[player];

		AnimationDrawable[] flagAnimation = new AnimationDrawable[player];
		ImageView[] iv = new ImageView[player];
		ScalableLayout[] sl = new ScalableLayout[player];

		AnimationDrawable[] animation = new AnimationDrawable[player];

		// Picks the failing slots: shuffle the indices 0 to player - 1, take the first boomPlayer
		// of them and sort them. For example, with 4 players and 2 failures, a shuffle of
		// [3,0,2,1] gives boomArray [0,3].
		ArrayList<Integer> boomList = new ArrayList<Integer>();
		for (int i = 0; i < iv.length; i++) {
			boomList.add(i);
		}

		Collections.shuffle(boomList);

		int boomNumber = 0;
		int[] boomArray = new int[boomPlayer];
		for (int i = 0; i < boomPlayer; i++) {
			boomArray[i] = boomList.get(i);
		}

		Arrays.sort(boomArray);

		for (int i = 0; i < iv.length; i++) {

			// Snapshot of the pointer into boomArray before this slot may advance it. The click
			// handler uses it to repeat this slot's fail test.
			final int finalBoomNumber = boomNumber;

			sl_flag[i] = new ScalableLayout(this, 240, 180);
			iv_flag[i] = new ImageView(this);

			sl[i] = new ScalableLayout(this, 240, 660);
			iv[i] = new ImageView(this);

			// Checking boomNumber against boomPlayer first keeps the index in range once every
			// failure is placed. Because boomArray is sorted and slots go upward, one pointer is
			// enough. Tracing [0,3]: slot 0 fails and the pointer becomes 1, slots 1 and 2 pass,
			// slot 3 fails and the pointer becomes 2.
			if (boomNumber != boomPlayer && (i == boomArray[boomNumber])) {
				animation[i] = (AnimationDrawable) getResources().getDrawable(
						R.drawable.animation_shark_fail);
				boomNumber++;
			} else {
				// A passing slot gets one of two pass animations, chosen by coin flip.
				Random numForPass = new Random();
				int randomNum = numForPass.nextInt(2);
				if (randomNum == 1) {
					animation[i] = (AnimationDrawable) getResources()
							.getDrawable(R.drawable.animation_shark_pass1);
				} else {
					animation[i] = (AnimationDrawable) getResources()
							.getDrawable(R.drawable.animation_shark_pass2);
				}
			}

			// Slot i shows the i-th flag in flag_Id order.
			flagAnimation[i] = (AnimationDrawable) getResources().getDrawable(
					flag_Id[i]);

			iv[i].setImageDrawable(animation[i]);
			iv_flag[i].setImageDrawable(flagAnimation[i]);

			// Flags start animating at once.
			flagAnimation[i].start();

			// Sharks stay still until tapped.
			animation[i].stop();
			final int finalI = i;

			iv[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("jtest","onclick : "+v.getId());
					
					
					// Drops the listener, so each shark responds to only one tap.
					iv[finalI].setOnClickListener(null);

					if (!mDrinkApp.isEffectSoundMute()) {
						Log.d("jtest", "음소거X");
						// Each tap gets its own one-stream pool, which the Timer task below
						// releases.
						final SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
						final int boomSound;
						long totlalDuration = 0;
						if (finalBoomNumber != boomPlayer&& boomArray[finalBoomNumber] == finalI) {
							boomSound = sp.load(activity, R.raw.shark_pass_fail, 1);
						}else{
							boomSound = sp.load(activity, R.raw.drink, 1);
						}
						// A one-element array, so the background thread can hand the stream id to
						// the Timer task.
						final int[] stopSoundId = {0};
						// start the looping sound after a short delay
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2700);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// A loop value of -1 repeats the sound until the Timer task calls
								// stop.
								stopSoundId[0] = sp.play(boomSound, 1, 1, 1, -1, 1f);
							}
						}).start();
						// Sums the frame durations to get the length of one full pass through the
						// animation, which is used as the Timer delay.
						for (int i = 0; i < animation[finalI].getNumberOfFrames(); i++){
							totlalDuration += animation[finalI].getDuration(i);
						}

						// stop sound and animation once all frames have played
						Timer timer = new Timer();
						// Runs on the Timer thread. It stops the looping stream, halts the
						// animation, frees this tap's own SoundPool and ends the Timer's thread.
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								sp.stop(stopSoundId[0]);
								animation[finalI].stop();
								sp.release();
								timer.cancel();
							}
						};
						timer.schedule(timerTask, totlalDuration);
					}else{
						Log.d("jtest","음소거 상태");
					}

					// Starts even when effect sound is muted; only the Timer path above stops it.
					animation[finalI].start();
					return;
				}
			});

			flagLayout.addView(sl_flag[i]);
			// Each image fills its whole ScalableLayout cell at 240x180 for flags and 240x660 for
			// sharks, so cells scale as a unit.
			sl_flag[i].addView(iv_flag[i], 0, 0, 240, 180);

			sharkLayout.addView(sl[i]);
			sl[i].addView(iv[i], 0, 0, 240, 660);
		}

	}

	@Override
	protected void onResume() {
		// init has already queued the first message on start; a second would run a second loop.
		if (!mHandler.hasMessages(SHARK_LEFT) && !mHandler.hasMessages(SHARK_RIGHT)) mHandler.sendEmptyMessage(SHARK_LEFT);
		// Brings the music back after onStop or onUserLeaveHint stopped it.
		if(!backgroundSound.isRunning()) backgroundSound.startBackgroundSound();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Removing every message breaks the SHARK_LEFT/SHARK_RIGHT chain, which is why onResume
		// may have to restart it.
		mHandler.removeCallbacksAndMessages(null);
		backgroundSound.stopBackgroundSound();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
        // Sets the same application state as the home button before the default back handling
        // finishes the activity.
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();
		mDrinkApp.setShark(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shark_home:
            mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
            backgroundSound.stopBackgroundSound();
			mDrinkApp.setShark(false);
			mDrinkApp.setMain(true);
			finish();
			break;
		case R.id.btn_shark_guide:
			showGuideDialog("shark_game");
			break;
		case R.id.btn_shark_setting:
			drawer.openDrawer(drawerView);
			break;
		case R.id.btn_shark_restart:
			passTheCupArround();
			break;
		case R.id.btn_shark_exit:
			drawer.closeDrawer(Gravity.END);
			break;
		case R.id.btn_shark_arrow_left:
			if (player > DrinkingWar.MIN_PLAYER) {
				player--;
				tv_ArrowText.setText(String.format("%d", player) + " "+ getResources().getString(R.string.person));

				// Keeps at least one shark passing. For example, 3 players with 2 failures, then a
				// left tap, gives 2 players and 1 failure.
				if (player <= boomPlayer) {
					boomPlayer = player - 1;
					tv_BoomArrowText.setText(String.format("%d", boomPlayer)+ " "+ getResources().getString(R.string.person));
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.bokbulbok_min),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_shark_arrow_right:
			// Uses an equality check, so the count climbs one step at a time up to
			// MAX_SHARK_PLAYER.
			if (player == DrinkingWar.MAX_SHARK_PLAYER) {
				Toast.makeText(this, getResources().getString(R.string.shark_max),
						Toast.LENGTH_SHORT).show();
			} else {
				player++;
				tv_ArrowText.setText(String.format("%d", player) + " "+ getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_shark_boomarrow_left:
			// The fail count never drops below one through this button.
			if (boomPlayer == 1) {
				Toast.makeText(this,getResources().getString(R.string.bokbulbok_boom_min),Toast.LENGTH_SHORT).show();
			} else {
				boomPlayer--;
				tv_BoomArrowText.setText(String.format("%d", boomPlayer) + " "+ getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_shark_boomarrow_right:
			// The failure count can rise to at most player - 1, so at least one shark always
			// passes. A random count of player, kept after random mode is cleared, cannot rise
			// either.
			if (boomPlayer + 1 >= player) {
				Toast.makeText(this,getResources().getString(R.string.bokbulbok_player_equal),Toast.LENGTH_SHORT).show();
			} else {
				boomPlayer++;
				tv_BoomArrowText.setText(String.format("%d", boomPlayer) + " "+ getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_shark_setting_ok:
			// Deals a round with the chosen settings, then hides the drawer.
			passTheCupArround();
			drawer.closeDrawer(Gravity.END);
			break;

		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Records that the user left through home and silences the music.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}
	
	private void showGuideDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removes any guide already tagged "dialog", so only one is ever shown.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back key dismiss the guide before it leaves the
        // activity.
        ft.addToBackStack(null);

        guidefragment = new GuideDialogFragment();
        guidefragment.setAgument(category);
        // Shows the guide frameless and full-screen on a translucent theme.
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_shark_random:
			// In random mode the arrows are disabled, because passTheCupArround draws the count.
			if(isChecked){
				btn_BoomArrow_Left.setEnabled(false);
				btn_BoomArrow_Right.setEnabled(false);
				tv_BoomArrowText.setText("Random");
			}else{
				btn_BoomArrow_Left.setEnabled(true);
				btn_BoomArrow_Right.setEnabled(true);
				// Shows boomPlayer as it stands, which may be the last randomly drawn value.
				tv_BoomArrowText.setText(String.format("%d", boomPlayer) + " "+ getResources().getString(R.string.person));
			}
			break;

		}
	}
    private void sendHandleMessage(){
    	// Built on the UI thread from onCreate, so handleMessage can touch views directly.
    	mHandler = new Handler(){

    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
				case SHARK_LEFT:
					// The left image slides in from 1920 px to its right over 10 s, then keeps its
					// end position.
					TranslateAnimation anim = new TranslateAnimation(1920, 0, 0, 0);
					anim.setDuration(10000);
					anim.setFillAfter(true);
					iv_SharkAnimLeft.startAnimation(anim);
					// Each branch posts the other code after 10 s, so the sharks alternate: left
					// at 0 s, right at 10 s, left again at 20 s, until onStop removes the
					// messages.
					mHandler.sendEmptyMessageDelayed(SHARK_RIGHT, 10000);
					break;
				case SHARK_RIGHT:
					// The right image enters from 1920 px to its left instead.
					TranslateAnimation anim1 = new TranslateAnimation(-1920, 0, 0, 0);
					anim1.setDuration(10000);
					anim1.setFillAfter(true);
					iv_SharkAnimRight.startAnimation(anim1);
					mHandler.sendEmptyMessageDelayed(SHARK_LEFT, 10000);
					break;
				default:
					break;
				}
    		}
    	};
    }


}
