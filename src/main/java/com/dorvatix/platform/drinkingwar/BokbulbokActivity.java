/*
 * Runs a cup game screen in which a side drawer sets how many cups to show and how many of them
 * are boom cups, and passTheCupArround builds one tappable animated cup per player. Boom cups are
 * placed at random positions and get a different animation and sound when tapped. A timer stops
 * the sound and animation after the animation's total frame time. The isHomeButton flag and the
 * application object together decide which lifecycle exits keep the shared background sound
 * playing and which stop it.
 */
package com.dorvatix.platform.drinkingwar;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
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
import com.dorvatix.platform.drinkingwar.view.CustomHorizontalScrollView;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BokbulbokActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private DrawerLayout drawer;
	private View drawerView;
	private Button btn_BoomArrow_Right,btn_BoomArrow_Left;
	private ImageView iv_scroll_right,iv_scroll_left;
	private CheckBox cb_Random;
	private TextView tv_ArrowText,tv_BoomArrowText;
	private LinearLayout drinkLayout;
	private GuideDialogFragment guidefragment;
	private DrinkingWarApplication mDrinkApp;
	private CustomHorizontalScrollView horizontalScrollView;
	private BackgroundSound backgroundSound;

	private int player=DrinkingWar.DEFAULT_PLAYER;
	private int boomPlayer=DrinkingWar.DEFAULT_BOOMPLAYER;
	private Activity activity;
	private boolean isHomeButton=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bokbulbok);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity=this;

		CommonUtil.sendTracker(this, "BokbulbokActivity");

		mDrinkApp = (DrinkingWarApplication)getApplication();
		mDrinkApp.setHomeButton(false);

		backgroundSound = mDrinkApp.getBackgroundSound();

		init();

		horizontalScrollView=(CustomHorizontalScrollView)findViewById(R.id.horizontalscrollview_bokbulbok);
		horizontalScrollView.setOnEdgeTouchListener(new CustomHorizontalScrollView.OnEdgeTouchListener() {
			
			@Override
			public void onEdgeTouch(CustomHorizontalScrollView.DIRECTION direction) {
				// The scroll hint arrows only matter once the row holds six or more cups; with
				// fewer, both stay hidden whatever edge is reported.
				if(player>=6){
					switch (direction) {
					case LEFT:
						Log.d("jtest", "horizontalscrollview : LEFT");
						iv_scroll_left.setVisibility(View.INVISIBLE);
						iv_scroll_right.setVisibility(View.VISIBLE);
						break;
					case RIGHT:
						Log.d("jtest", "horizontalscrollview : RIGHT");
						iv_scroll_left.setVisibility(View.VISIBLE);
						iv_scroll_right.setVisibility(View.INVISIBLE);
						break;
					case NONE:
						Log.d("jtest", "horizontalscrollview : NONE");
						iv_scroll_left.setVisibility(View.VISIBLE);
						iv_scroll_right.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}else{
					iv_scroll_left.setVisibility(View.INVISIBLE);
					iv_scroll_right.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Builds the first row right away with the default counts, while the settings drawer that
		// init opened is still showing.
		passTheCupArround();
	}

	private void init(){
		drawer = (DrawerLayout)findViewById(R.id.activity_bokbulbok_layout);
		drawerView = findViewById(R.id.bokbulbok_drawer);
		((Button)findViewById(R.id.btn_bokbulbok_home)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_setting)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_guide)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_exit)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_arrow_left)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_arrow_right)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_bok_re)).setOnClickListener(this);
		btn_BoomArrow_Left=(Button)findViewById(R.id.btn_bokbulbok_boomarrow_left);
		btn_BoomArrow_Left.setOnClickListener(this);
		btn_BoomArrow_Right=(Button)findViewById(R.id.btn_bokbulbok_boomarrow_right);
		btn_BoomArrow_Right.setOnClickListener(this);
		((Button)findViewById(R.id.btn_bokbulbok_setting_ok)).setOnClickListener(this);

		iv_scroll_left=(ImageView)findViewById(R.id.iv_bok_scroll_left);
		iv_scroll_right=(ImageView)findViewById(R.id.iv_bok_scroll_right);
		cb_Random=(CheckBox)findViewById(R.id.cb_beer_random);
		cb_Random.setOnCheckedChangeListener(this);

		tv_ArrowText=(TextView)findViewById(R.id.tv_bokbulbok_arrow_text);
		tv_ArrowText.setText(String.format("%d", player)+" "+getResources().getString(R.string.person));
		tv_BoomArrowText=(TextView)findViewById(R.id.tv_bokbulbok_boomarrow_text);
		tv_BoomArrowText.setText(String.format("%d", boomPlayer)+" "+getResources().getString(R.string.person));

		// Opening the drawer at startup shows the settings before the first game.
		drawer.openDrawer(drawerView);

		drinkLayout=(LinearLayout)findViewById(R.id.scrollview_bokbulbok);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bokbulbok_home:
			mDrinkApp.setBackgroundSound(true);
			isHomeButton=true;
			finish();
			break;
		case R.id.btn_bokbulbok_guide:
			showGuideDialog("bokbulbok_game");
			break;
		case R.id.btn_bokbulbok_setting:
			drawer.openDrawer(drawerView);
			break;
		case R.id.btn_bok_re:
			passTheCupArround();
			break;
		case R.id.btn_bokbulbok_exit:
			// Closes the drawer without rebuilding, so changed counts only take effect on the next
			// rebuild from the retry or OK button.
			drawer.closeDrawer(Gravity.END);
			break;
		case R.id.btn_bokbulbok_arrow_left:
			if(player>DrinkingWar.MIN_PLAYER){
				player--;
				tv_ArrowText.setText(String.format("%d", player)+" "+getResources().getString(R.string.person));
				// Keeps boomPlayer below player. For example, player 4 and boomPlayer 3 become
				// player 3 and boomPlayer 2.
				if(player<=boomPlayer){
					boomPlayer=player-1;
					tv_BoomArrowText.setText(String.format("%d", boomPlayer)+" "+getResources().getString(R.string.person));
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.bokbulbok_min), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_bokbulbok_arrow_right:
			// Only equality is checked, so player must never be raised past MAX_BEER_PLAYER by any
			// other path.
			if(player==DrinkingWar.MAX_BEER_PLAYER){
				Toast.makeText(this, getResources().getString(R.string.beer_max), Toast.LENGTH_SHORT).show();
			}else{
				player++;
				tv_ArrowText.setText(String.format("%d", player)+" "+getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_bokbulbok_boomarrow_left:
			// Keeps at least one boom cup.
			if(boomPlayer==1){
				Toast.makeText(this, getResources().getString(R.string.bokbulbok_boom_min), Toast.LENGTH_SHORT).show();
			}else{
				boomPlayer--;
				tv_BoomArrowText.setText(String.format("%d", boomPlayer)+" "+getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_bokbulbok_boomarrow_right:
			// With manual settings, at least one cup stays safe (boomPlayer <= player-1). A random
			// count of player, kept after random mode is cleared, cannot rise either.
			if(boomPlayer+1>=player){
				Toast.makeText(this, getResources().getString(R.string.bokbulbok_player_equal), Toast.LENGTH_SHORT).show();
			}else{
				boomPlayer++;
				tv_BoomArrowText.setText(String.format("%d", boomPlayer)+" "+getResources().getString(R.string.person));
			}
			break;
		case R.id.btn_bokbulbok_setting_ok:
			// Rebuilds before closing, so the row matches the settings that were just confirmed.
			passTheCupArround();
			drawer.closeDrawer(Gravity.END);
			break;
		}
	}

	private void passTheCupArround(){
		drinkLayout.removeAllViews();
		if(cb_Random.isChecked()){
			// Random mode gives 1 to player inclusive, so every cup can be a boom. With player 4,
			// nextInt yields 0 to 3, and adding 1 gives 1 to 4.
			boomPlayer=(new Random().nextInt(player))+1;
		}

		ViewGroup.LayoutParams layoutParams = drinkLayout.getLayoutParams();
		FrameLayout.LayoutParams castLayoutParams=(FrameLayout.LayoutParams)layoutParams;
		// Fewer than five cups are centred; five or more fill the width so the scroll view can
		// move across them.
		if(player<5){
			castLayoutParams.gravity=Gravity.CENTER;
		}else{
			castLayoutParams.gravity=Gravity.FILL_HORIZONTAL;
		}
		final ImageView[] iv = new ImageView[player];
		ScalableLayout[] sl = new ScalableLayout[player];
		final AnimationDrawable[] animation = new AnimationDrawable[player];

		ArrayList<Integer> boomList = new ArrayList<Integer>();
		for(int i=0;i<iv.length;i++){
			boomList.add(i); 
		}

		// pick boomPlayer distinct random cup positions, sorted so they can be matched in order
		Collections.shuffle(boomList);
		// boomNumber indexes the next unmatched entry of boomArray as the cups are built left to
		// right.
		int boomNumber=0;
		final int[] boomArray = new int[boomPlayer];
		for(int i=0;i<boomPlayer;i++){
			boomArray[i] = boomList.get(i);
		}
		Arrays.sort(boomArray);

		// Because boomArray is sorted and i rises, each boom position is matched exactly once.
		// With player 5 and boomArray {1,3}, cups 1 and 3 become booms and boomNumber ends at 2.
		for(int i=0;i<iv.length;i++){
			// Captured before any increment, so for a boom cup it is that cup's own index in
			// boomArray. For a plain cup it points at the next boom position or equals the array
			// length.
			final int finalBoomNumber=boomNumber;
			sl[i] = new ScalableLayout(this, 344, 495);
			iv[i] = new ImageView(this);

			// Once all booms are placed, the remaining cups are plain, and this branch also keeps
			// boomArray from being read past its end.
			if(boomNumber==boomPlayer){
				animation[i] = (AnimationDrawable)getResources().getDrawable(R.drawable.beer_animation);
			}else{
				if(i==boomArray[boomNumber]){
					animation[i] = (AnimationDrawable)getResources().getDrawable(R.drawable.beer_boom);
					boomNumber++;
				}else{
					animation[i] = (AnimationDrawable)getResources().getDrawable(R.drawable.beer_animation);
				}
			}
			iv[i].setImageDrawable(animation[i]);
			// Stopping right after attaching the drawable holds each cup still until it is tapped.
			animation[i].stop();

			final int finalI=i;
			iv[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("jtest", "onclick : "+v.getId());
					// Removing the listener makes each cup react to only its first tap.
					iv[finalI].setOnClickListener(null);
					if(mDrinkApp.isEffectSoundMute()){
						Log.d("jtest", "음소거 상태");
					}else{
						Log.d("jtest", "음소거X");
						SoundPool soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
						int soundId;
						long totlalDuration = 0;
						// The first test guards the array index. The second is true for a plain
						// cup, since finalBoomNumber then points at a boom position that is not
						// this cup.
						if(finalBoomNumber==boomArray.length||boomArray[finalBoomNumber]!=finalI){
							soundId = soundPool.load(activity, R.raw.drink, 1);
						}else{
							soundId = soundPool.load(activity, R.raw.after_drink_new, 1);
							// Boom cups get an extra 1000 ms on top of the animation time.
							totlalDuration=1000;
						}
						// The sample loads asynchronously, so it plays once its load completes. A loop
						// count of -1 repeats the sound until the timer below stops it.
						final int[] stopSoundId = {0};
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								stopSoundId[0]=soundPool.play(soundId, 1, 1, 1, -1, 1);
							}
						});

						// The stop delay is the sum of all frame durations. Ten frames of 100 ms
						// give 1000 ms for a plain cup and 2000 ms for a boom cup.
						for(int i=0;i<animation[finalI].getNumberOfFrames();i++){
							totlalDuration+=animation[finalI].getDuration(i);
						}

						Timer timer = new Timer();
						TimerTask timerTask = new TimerTask() {
							// This runs on the timer's own thread. It stops the looping sound,
							// stops the animation, releases this tap's SoundPool and cancels the
							// timer so its thread ends.
							public void run() {
								soundPool.stop(stopSoundId[0]);
								animation[finalI].stop();
								soundPool.release();
								timer.cancel();
							}
						};
						timer.schedule(timerTask, totlalDuration);
					}
					// The animation starts whether or not sound is muted. When sound is muted, no
					// timer is scheduled for this cup.
					animation[finalI].start();
				}
			});

			drinkLayout.addView(sl[i]);
			// The image covers the full 344 by 495 design area of its ScalableLayout.
			sl[i].addView(iv[i], 0, 0, 344, 495);
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		Log.d("jtest", "onUserLeaveHint bokbulbok");
		// Records in the application that the user left by the home key and stops the shared
		// background sound.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}

	@Override
	public void onBackPressed() {
		// Setting isHomeButton makes onStop leave the background sound running, because the back
		// key returns to another screen of the app. The application flags are updated before the
		// activity finishes.
		isHomeButton=true;
		mDrinkApp.setBackgroundSound(true);
		mDrinkApp.setBeer(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// Only stops the background sound when the activity is hidden by something other than the
		// home or back path inside the app.
		if(!isHomeButton){
			backgroundSound.stopBackgroundSound();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Restarts the background sound if onStop or onUserLeaveHint stopped it.
		if(!backgroundSound.isRunning()){
			backgroundSound.startBackgroundSound();
		}
		super.onResume();
	}

	private void showGuideDialog(String category) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		// Removing any earlier fragment tagged "dialog" keeps only one guide on screen.
		if (prev != null) {ft.remove(prev);}
		// Adding the transaction to the back stack lets the back key dismiss the guide before it
		// reaches onBackPressed's exit path.
		ft.addToBackStack(null);

		guidefragment = new GuideDialogFragment();
		guidefragment.setAgument(category);
		guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		guidefragment.show(ft, "dialog");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_beer_random:
			// In random mode the boom count is drawn at each rebuild, so the manual arrows are
			// disabled.
			if (isChecked) {
				btn_BoomArrow_Right.setEnabled(false);
				btn_BoomArrow_Left.setEnabled(false);
				tv_BoomArrowText.setText("Random");
			} else {
				btn_BoomArrow_Right.setEnabled(true);
				btn_BoomArrow_Left.setEnabled(true);
				// Unchecking shows the current boomPlayer, which may be the last random draw
				// rather than the last manual value.
				tv_BoomArrowText.setText(String.format("%d", boomPlayer)+" "+getResources().getString(R.string.person));
			} 
			break;
		default:
			break;
		}
	}




}
