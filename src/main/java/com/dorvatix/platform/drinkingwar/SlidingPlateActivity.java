/*
 * Runs a plate-sliding game in which each of four dishes is thrown once by flinging it right
 * toward a finish line. A touch on a dish marks it as held, and the next qualifying fling turns
 * its horizontal speed into a score in metres, animates the slide and, 1250 ms later, plays a
 * break sound for overshoots and recomputes the ranks. The lockSliding flag is set by onFling and
 * cleared by setPlayersRank, so new presses are ignored while a throw is in flight. A background
 * thread alternates the title image and the score board every 1.5 s, and the best score is
 * persisted in SharedPreferences.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.PlateModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SlidingPlateActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener{

    /**
     * Holds one model per dish, in screen order. A negative score marks a plate not yet thrown, as
     * both onFling and setPlayersRank treat it.
     */
    private ArrayList<PlateModel> plateModels;
    private GestureDetector gestureDetector;
    /**
     * Horizontal fling speed, in px/s, at which a plate stops exactly on the finish line. Set in
     * setMaxVelocity.
     */
    private static float max_velocity_to_the_line;
    private static float max_velocity_of_this_device;
    /**
     * Pixel gap from dish_1 to the finish line. It is only known after layout, so it is zero until
     * onWindowFocusChanged runs.
     */
    private static int max_distance;
    /**
     * True from a qualifying fling until the rank update 1250 ms later. While true, a press does
     * not mark a plate.
     */
    private boolean lockSliding = false;
	private SoundPool soundPoolBreak;
	private SoundPool soundPoolSliding;

	private DrinkingWarApplication mDrinkApp;
	private SharedPreferences sharedPreferences;

	private TextView txtViewBestScore;
	private BackgroundSound backgroundSound;


	private int soundIdSliding;

	private int soundIdBreak;
	private GuideDialogFragment guidefragment;
	private AnimationThread animationThread;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_sliding_plate);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtil.sendTracker(this, "SlidingPlateActivity");
        init();
        setMaxVelocity();
    }


    @SuppressWarnings("deprecation")
	private void setMaxVelocity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d("aaaaaaaaa", "adsfsadfasfasdf :: " + metrics.widthPixels + " // " + metrics.heightPixels);
		float MAX_VELOCITY_OF_1280PX = 16000.0f * metrics.widthPixels / 1280.0f;
		max_velocity_of_this_device = MAX_VELOCITY_OF_1280PX;
		max_velocity_to_the_line = 3 * max_velocity_of_this_device / 5; 
	}

	
	private void init() {
		mDrinkApp = (DrinkingWarApplication) this.getApplication();
		mDrinkApp.setPresentActivity(DrinkingWar.SLIDING_PLATE_ACTIVITY);
		mDrinkApp.setHomeButton(false);
		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);
		backgroundSound.startBackgroundSound();
		
		// Each pool holds one stream, so each sound plays at most once at a time.
		soundPoolBreak = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolSliding = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		gestureDetector = new GestureDetector(this, this);
		
		
		
		txtViewBestScore = (TextView) findViewById(R.id.txt_view_best_score);
		// Shows the stored best score with two decimals, or 0.00m if nothing is stored yet.
		txtViewBestScore.setText(String.format(Locale.KOREA, "%.2fm", sharedPreferences.getFloat("key_sliding_plate_best_score", 0)));
		

		TextView txtViewRank1 = (TextView) findViewById(R.id.txt_rank_dish_1);
		TextView txtViewRank2 = (TextView) findViewById(R.id.txt_rank_dish_2);
		TextView txtViewRank3 = (TextView) findViewById(R.id.txt_rank_dish_3);
		TextView txtViewRank4 = (TextView) findViewById(R.id.txt_rank_dish_4);
				
		
		TextView txtViewScore1 = (TextView) findViewById(R.id.txt_score_dish_1);
		TextView txtViewScore2 = (TextView) findViewById(R.id.txt_score_dish_2);
		TextView txtViewScore3 = (TextView) findViewById(R.id.txt_score_dish_3);
		TextView txtViewScore4 = (TextView) findViewById(R.id.txt_score_dish_4);
		
		
		
		Typeface typeface = Typeface.createFromFile(mDrinkApp.getFontPath() + "NotoSansCJKkr-Bold.ttf");
		txtViewRank1.setTypeface(typeface);
		txtViewRank2.setTypeface(typeface);
		txtViewRank3.setTypeface(typeface);
		txtViewRank4.setTypeface(typeface);
		
		txtViewScore1.setTypeface(typeface);
		txtViewScore2.setTypeface(typeface);
		txtViewScore3.setTypeface(typeface);
		txtViewScore4.setTypeface(typeface);
		
		
		
		
		
		ImageView dish1 = (ImageView) findViewById(R.id.dish_1);
		ImageView dish2 = (ImageView) findViewById(R.id.dish_2);
		ImageView dish3 = (ImageView) findViewById(R.id.dish_3);
		ImageView dish4 = (ImageView) findViewById(R.id.dish_4);	 
		
		dish1.setOnTouchListener(this);
		dish2.setOnTouchListener(this);
		dish3.setOnTouchListener(this);
		dish4.setOnTouchListener(this);
		
		
		// The order here matches dish_1..dish_4 and decides which held plate onFling picks first.
		plateModels = new ArrayList<PlateModel>();
		plateModels.add(new PlateModel(dish1, txtViewRank1, txtViewScore1));
		plateModels.add(new PlateModel(dish2, txtViewRank2, txtViewScore2));
		plateModels.add(new PlateModel(dish3, txtViewRank3, txtViewScore3));
		plateModels.add(new PlateModel(dish4, txtViewRank4, txtViewScore4));
		
		

		// The thread is built on the main thread, so its Handler posts back to the UI thread.
		animationThread = new AnimationThread(this);
		animationThread.start();
		
		findViewById(R.id.btn_restart).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_guide).setOnClickListener(this);
        initiateNewGame();
	}
	

	

	/**
	 * Resets every plate through its model. Called at start and by the restart button.
	 */
	private void initiateNewGame() {
		for (PlateModel model : plateModels) {
			model.initializePlateInfo();
		}
	}

	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}



	@Override
	public void onShowPress(MotionEvent event) {
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}



	@Override
	public void onLongPress(MotionEvent event) {
		
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
		boolean consumed = false;
		
		PlateModel selectedModel = null;
		for (PlateModel model : plateModels) {
			if (model.isActionDown() && model.getScore() < 0) {
				model.setActionDown(false);
				selectedModel = model;
				break;
			}
		}
		
		if (selectedModel != null && !(velocityX < 0)) {
			consumed = true;
			lockSliding = true;
			// Distance grows linearly with speed. With max_distance 500 and a line speed of 5400,
			// a fling of 2700 gives 500 * 2700 / 5400 = 250 px.
			final float playerValue = max_distance * velocityX / max_velocity_to_the_line;
			float dishMoveTo;
			// An overshoot scores 0. A speed within 10% above the line speed slides one extra dish
			// width so it clearly passes the line. For example, 5600 gives 518.5 px, and over a
			// 100 px dish that is 5.185 + 1 widths, while 6000 gives 5.556 widths with no extra.
			if (playerValue > max_distance) {
				selectedModel.setScore(0);
				if (velocityX > max_velocity_to_the_line && velocityX < (max_velocity_to_the_line * 1.1f)) {
					dishMoveTo =  (playerValue / selectedModel.getPlateImageView().getMeasuredWidth()) + 1;
				} else {
					dishMoveTo =   playerValue / selectedModel.getPlateImageView().getMeasuredWidth();
				}				
			} else {
				// Score is the speed over a fifth of the line speed, so 2700 / 1080 = 2.5 m. A
				// speed exactly at the line is not an overshoot and scores the maximum of 5.0 m.
				selectedModel.setScore( velocityX / (max_velocity_to_the_line / 5));
				dishMoveTo =  playerValue / selectedModel.getPlateImageView().getMeasuredWidth();
			}
			
			// The move is in multiples of the dish's own width, because the animation is relative
			// to self. That is why playerValue is divided by the measured width.
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, dishMoveTo,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			
			if (!mDrinkApp.isEffectSoundMute()) {
				
		        // The sample is loaded again on every throw, and playback starts only once the
		        // pool reports the load complete.
		        soundIdSliding = soundPoolSliding.load(this, R.raw.plate_sliding, 1);
				soundPoolSliding.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				    
				    @Override
				    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundPool.play(soundIdSliding, 1, 1, 1, 0, 1f);
				    }
				});  
			}
			
			// The plate stays at its end position after the animation instead of jumping back.
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setDuration(1200);
			selectedModel.getPlateImageView().startAnimation(translateAnimation);
			selectedModel.getTxtViewScore().setText(String.format(Locale.KOREA, "%.2fm", selectedModel.getScore()));
			// The 1250 ms delay lets the 1200 ms slide finish before the break sound and the rank
			// update.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (playerValue > max_distance) {
						// 접시가 선을 넘으면 깨지는 소리 재생.
						
						if (!mDrinkApp.isEffectSoundMute()) {
							soundIdBreak = soundPoolBreak.load(SlidingPlateActivity.this, R.raw.plate_break, 1);
							soundPoolBreak.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							    
							    @Override
							    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
									soundPool.play(soundIdBreak, 1, 1, 1, 0, 1f);
							    }
							});  
						}
					}
					setPlayersRank();
					
				}
			}, 1250);
			
			// A broken plate scores 0, so it can never beat the stored default of 0.
			if (sharedPreferences.getFloat("key_sliding_plate_best_score", 0) < selectedModel.getScore()) {
				txtViewBestScore.setText(String.format(Locale.KOREA, "%.2fm", selectedModel.getScore()));
				sharedPreferences.edit().putFloat("key_sliding_plate_best_score", selectedModel.getScore()).apply();
			}
		}
		
	
		return consumed;
	}
	


	/**
	 * A plate's rank is 1 plus the number of plates with a strictly higher score, so tied plates
	 * share a rank. For example, scores 3.0, 2.5, 2.5 and -1 give ranks 1, 2, 2 and 4, and the
	 * unthrown plate's labels stay hidden.
	 */
	private void setPlayersRank() {
		for (PlateModel model : plateModels) {
			model.setRank(1);
			if (model.getScore() >= 0) {
				model.getTxtViewRank().setVisibility(View.VISIBLE);
				model.getTxtViewScore().setVisibility(View.VISIBLE);
			} else {
				model.getTxtViewRank().setVisibility(View.GONE);
				model.getTxtViewScore().setVisibility(View.GONE);
			}
		}
		for (PlateModel model : plateModels) {
			for (PlateModel targetModel : plateModels) {
				if (model.getScore() < targetModel.getScore()) { model.setRank(model.getRank() + 1); }
			}
			model.getTxtViewRank().setText(String.format(Locale.KOREA, "%d.", model.getRank()));
		}
		
		// Unlocks pressing only after the ranks are shown, which ends the throw cycle begun in
		// onFling.
		lockSliding = false;
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			// While a throw is in flight, the press still reaches the detector but does not mark
			// the plate, so the fling that follows finds no held plate.
			if (lockSliding) { return gestureDetector.onTouchEvent(event); }
			
			PlateModel model = (PlateModel) view.getTag();
			model.setActionDown(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The press ends here: after the detector has had its fling, the plate is no longer
			// held, so a tap without a fling leaves no mark for a later fling on another plate.
			boolean flung = gestureDetector.onTouchEvent(event);
			((PlateModel) view.getTag()).setActionDown(false);
			return flung;
		}
		
		// The detector must see the down and move events, not only the up, to measure fling speed.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				backgroundSound.stopBackgroundSound();
				mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
				mDrinkApp.setSlidingPlate(false);
				mDrinkApp.setMain(true);
				finish();
				break;
			case R.id.btn_guide:
				showGuideDialog("sliding_game");
				break;
			// Restart resets the plates but keeps the stored best score.
			case R.id.btn_restart:
				initiateNewGame();
				break;
	
			default:
				break;
		}
		
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		if (backgroundSound != null) {
			if (!backgroundSound.isRunning()) {
				backgroundSound.startBackgroundSound();
			}
		}
	}
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		if (backgroundSound != null) {
			backgroundSound.stopBackgroundSound();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			soundPoolSliding.release();
			soundPoolBreak.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			animationThread.finish();
			animationThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		backgroundSound.stopBackgroundSound();
		mDrinkApp.setSlidingPlate(false);
		mDrinkApp.setMain(true);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View finishLIne = findViewById(R.id.finish_line);
		// Measured here because view positions are only set after layout. This is recomputed on
		// every focus change, and all instances share the static value.
		max_distance = (int) (finishLIne.getX() - findViewById(R.id.dish_1).getX());
	}
	

	 private void showGuideDialog(String category) {
 		// DialogFragment.show() will take care of adding the fragment
 		// in a transaction.  We also want to remove any currently showing
 		// dialog, so make our own transaction and take care of that here.
 		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
 		Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog");
 		if (prev != null) {
 			ft.remove(prev);
 		}
 		// The dialog is shown under the tag "dialog" so the next call can find it and remove it
 		// first. This keeps at most one guide open.
 		ft.addToBackStack(null);

 		// Create and show the dialog.
 		
 		guidefragment = new GuideDialogFragment();
 		guidefragment.setAgument(category);
 		guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
 		
 		guidefragment.show(ft, "dialog");
 	}

	/**
	 * Alternates the title image and the score board. Its background loop only sends messages, and
	 * the Handler applies the view changes on the UI thread.
	 */
	private class AnimationThread extends Thread {

		private boolean scoreBoardVisible = false;
		private View scoreBoard;
		private View titleImage;
		private Context context;
		private Boolean running = true;
		
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				updateThread();
			}
		};

		public AnimationThread(Context context) {
			this.context = context;
			titleImage = findViewById(R.id.title_sliding_plate);
			scoreBoard = findViewById(R.id.layout_score_board);
		}

		@Override
		public void run() {
			while (running) {
				try {
					handler.sendMessage(handler.obtainMessage());
					Thread.sleep(1500);
				} catch (Throwable t) {
				}
			}
		}

		/**
		 * The first tick shows the title and hides the board, because the flag starts false and
		 * then flips on every tick.
		 */
		private void updateThread() {
			if (scoreBoardVisible) {
				scoreBoard.setVisibility(View.VISIBLE);
				titleImage.setVisibility(View.GONE);
			} else {
				scoreBoard.setVisibility(View.GONE);
				titleImage.setVisibility(View.VISIBLE);
			}

			scoreBoardVisible = scoreBoardVisible ? false : true;
		}
		
	    /**
	     * Clears the loop flag, then blocks the calling thread for 400 ms, giving a thread asleep
	     * in its 1500 ms wait a chance to notice once onDestroy interrupts it.
	     */
	    public void finish(){
	        //set the running to false so the thread stops running
	        running = false;
	        try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	}

	

}
