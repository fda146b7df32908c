/*
 * Runs the truth game screen: the player spins a needle image by dragging, picks one of three
 * question categories, and reads one question at a time. Touch events go through onTouch, which
 * tracks the finger's angle around the image's centre and hands start and end angles to
 * moveAnimate while dragging and to upAnimate for the fling on release. Choosing a category clears
 * the shared truthModels list, reloads every row of the language's table through getStringQuiz,
 * shuffles it, and lets setData rotate the list until a row of that category is at the tail. Each
 * category change also swaps the background sound, and a Handler loops the record and
 * record-needle frame animations until onDestroy.
 */
package com.dorvatix.platform.drinkingwar;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.TruthModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.DBHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class TruthActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{

	/**
	 * Category keys passed to setTalkButton; setData shows only rows whose category column equals
	 * the key exactly.
	 */
	private static final String TALK_ALL = "all";
	private static final String TALK_19 = "19talk";
	private static final String TALK_LOVE = "love";
	
	// 레코드바늘
	private static final int RECORD_NEEDLE_1 = 2; 
	/**
	 * Handler message codes; they start at 2 so they never collide with RECORD_1 and RECORD_2,
	 * which double as indexes into record_Id.
	 */
	private static final int RECORD_NEEDLE_2 = 3; 
	private static final int RECORD_NEEDLE_3 = 4; 
	private static final int RECORD_NEEDLE_4 = 5; 
	private static final int RECORD_NEEDLE_5 = 6; 
	
	// 레코드
	private static final int RECORD_1 = 0; 
	private static final int RECORD_2 = 1; 

	/**
	 * Three record-needle frames; the handler moves through indexes 0, 1 and 2, then keeps
	 * alternating 1 and 2.
	 */
	private int[] recordNeedle_Id = {
	        R.drawable.truth_turntable,
	        R.drawable.truth_turntable_2,
	        R.drawable.truth_turntable_3
	};
	
	private int[] record_Id = {
	        R.drawable.truth_recod_1,
	        R.drawable.truth_recod_2
	};
	
	/**
	 * needle_Id and needle_IconId are parallel arrays indexed by needleCount; the arrow buttons
	 * wrap at 0 and 5, which relies on both arrays holding six entries.
	 */
	private int[] needle_Id = {
			R.drawable.truth_needle_compass,
			R.drawable.truth_needle_beer,
			R.drawable.truth_needle_cheeta,
			R.drawable.truth_needle_cigarette,
			R.drawable.truth_needle_fork,
			R.drawable.truth_needle_guitar
	};	

	private int[] needle_IconId = {
			R.drawable.truth_needle_compass_icon,
			R.drawable.truth_needle_beer_icon,
			R.drawable.truth_needle_cheeta_icon,
			R.drawable.truth_needle_cigarette_icon,
			R.drawable.truth_needle_fork_icon,
			R.drawable.truth_needle_guitar_icon
	};		
	
	private int needleCount = 0;
	/**
	 * Starts at a value different from TRUTH_ACTIVITY_ALL, so the first changeBackgroundSound from
	 * init always replaces the sound created there.
	 */
	private int presentSound = 10;
	
    /**
     * Obtained lazily on the first touch event of a gesture and recycled on ACTION_UP, so each
     * gesture measures its own velocity.
     */
    private VelocityTracker velocityTracker;
    
	/**
	 * x1 and y1 are the press point, x2 and y2 the release point, and dx and dy the drag between
	 * them; onTouch uses these to choose the fling direction.
	 */
	private float x1, y1, x2, y2, dx, dy;
	/**
	 * Units are pixels per millisecond, because onTouch calls computeCurrentVelocity(1); they are
	 * read only on ACTION_MOVE.
	 */
	private float velocityX, velocityY; // 회전각속도
	
	/**
	 * Degrees clockwise from straight up through the image centre, the same sense RotateAnimation
	 * uses for positive angles.
	 */
	private double mCurrAngle = 0.0; // 현재각도
	private double mPrevAngle = 0.0; // 이전 각도
	
	private Handler mHandler;
	
	private DrinkingWarApplication mDrinkApp;
	private ImageView iv_Roulette, iv_Recored, iv_RecoredNeedle, iv_NeedleImg, iv_TalkAll, iv_Talk19, iv_TalkLove;
	private Button btn_OtherQuestion;
	private TextView tv_Question;
	
	private GuideDialogFragment guidefragment;
	private BackgroundSound backgroundSound;
	private ArrayList<TruthModel> truthModels;
	/**
	 * presentCategory is the key last chosen and is reused by the other-question button; category
	 * and question hold only the first row read from the database.
	 */
	private String presentCategory, category, question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truth);
		
		// 화면 꺼짐 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtil.sendTracker(this, "TruthActivity");
		
		init();
	}
	
	private void init() {

		mDrinkApp = (DrinkingWarApplication)getApplication();
		// The app's present screen is set here and again by changeBackgroundSound before each new
		// BackgroundSound is built.
		mDrinkApp.setPresentActivity(DrinkingWar.TRUTH_ACTIVITY_ALL);
		mDrinkApp.setHomeButton(false);

		iv_Roulette = (ImageView)findViewById(R.id.iv_truth_roulette);
		iv_Roulette.setOnTouchListener(this);

		iv_TalkAll = (ImageView)findViewById(R.id.iv_truth_all);
		iv_TalkAll.setOnClickListener(this);
		iv_Talk19 = (ImageView)findViewById(R.id.iv_truth_19talk);
		iv_Talk19.setOnClickListener(this);
		iv_TalkLove = (ImageView)findViewById(R.id.iv_truth_love);
		iv_TalkLove.setOnClickListener(this);
	
		iv_Recored = (ImageView)findViewById(R.id.iv_truth_recode);
		iv_NeedleImg = (ImageView)findViewById(R.id.iv_truth_needle_img);
		iv_RecoredNeedle = (ImageView)findViewById(R.id.iv_truth_recode_needle);
		// This needle image is replaced by the turntable frames 500 ms later, when the handler
		// runs RECORD_NEEDLE_1.
		iv_RecoredNeedle.setImageResource(needle_Id[0]);
		
		iv_Roulette.setImageResource(needle_Id[needleCount]);
		iv_NeedleImg.setImageResource(needle_IconId[needleCount]);
		
		tv_Question = (TextView)findViewById(R.id.tv_truth_question);

		btn_OtherQuestion = (Button)findViewById(R.id.btn_truth_otherquestion);
		btn_OtherQuestion.setOnClickListener(this);
		
		((Button)findViewById(R.id.btn_truth_guide)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_truth_home)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_truth_arrow_left)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_truth_arrow_right)).setOnClickListener(this);
		
		// Each setTalkButton call clears and refills this list, so it only ever holds the rows
		// from the latest load.
		truthModels = new ArrayList<TruthModel>();
		setTalkButton(iv_TalkAll, R.drawable.truth_all_on, TALK_ALL);
		
		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);
		changeBackgroundSound(DrinkingWar.TRUTH_ACTIVITY_ALL);
		
		// Two looping animations. The record toggles its two frames every 100 ms forever. The
		// needle shows frames 0, 1 and 2 at 500 ms steps, then starts the record loop 500 ms
		// later. After 1000 ms it alternates frame 1 for 100 ms and frame 2 for 2000 ms forever.
		// onDestroy removes the pending messages, which ends both loops.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RECORD_1:
	                iv_Recored.setImageDrawable(null);
	                iv_Recored.setImageResource(record_Id[RECORD_1]);
	                mHandler.sendEmptyMessageDelayed(RECORD_2, 100);
					break;
					
				case RECORD_2:
	                iv_Recored.setImageDrawable(null);
	                iv_Recored.setImageResource(record_Id[RECORD_2]);
					mHandler.sendEmptyMessageDelayed(RECORD_1, 100);
					break;
					
				case RECORD_NEEDLE_1:
	                iv_RecoredNeedle.setImageDrawable(null);
	                iv_RecoredNeedle.setImageResource(recordNeedle_Id[0]);
	                mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_2, 500);
					break;
					
				case RECORD_NEEDLE_2:
	                iv_RecoredNeedle.setImageDrawable(null);
	                iv_RecoredNeedle.setImageResource(recordNeedle_Id[1]);
	                mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_3, 500);
					break;
					
				case RECORD_NEEDLE_3:
	                iv_RecoredNeedle.setImageDrawable(null);
	                iv_RecoredNeedle.setImageResource(recordNeedle_Id[2]);
                	mHandler.sendEmptyMessageDelayed(RECORD_1, 500);
                	mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_4, 1000);
					break;
					
				case RECORD_NEEDLE_4:
	                iv_RecoredNeedle.setImageDrawable(null);
	                iv_RecoredNeedle.setImageResource(recordNeedle_Id[1]);
	                mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_5, 100);
					break;
					
				case RECORD_NEEDLE_5:
	                iv_RecoredNeedle.setImageDrawable(null);
	                iv_RecoredNeedle.setImageResource(recordNeedle_Id[2]);
					mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_4, 2000);
					break;
					
				default:
					break;
				}
				
			}
		};

		// Starts the needle animation chain; the record chain is started from inside it by
		// RECORD_NEEDLE_3.
		mHandler.sendEmptyMessageDelayed(RECORD_NEEDLE_1, 500);

	}
	
	private void setTalkButton(ImageView chosenButton, int chosenImage, String category) {
		// Clearing first keeps rows from an earlier load from being added a second time by
		// getStringQuiz.
		truthModels.clear();
		
		presentCategory = category;
		iv_TalkAll.setImageResource(R.drawable.truth_all_off);
		iv_Talk19.setImageResource(R.drawable.truth_19talk_off);
		iv_TalkLove.setImageResource(R.drawable.truth_love_off);

		// Only the chosen category image is left focusable, matching its "on" drawable.
		iv_TalkAll.setFocusable(false);
		iv_Talk19.setFocusable(false);
		iv_TalkLove.setFocusable(false);
		
		chosenButton.setImageResource(chosenImage);
		chosenButton.setFocusable(true);
		
		// getStringQuiz must run before setData, which reads the list it fills.
		getStringQuiz(category);
		setData(category);
		
	}
	
	@Override
	protected void onResume() {
		// Checking isRunning avoids starting the sound a second time when it is already playing,
		// as happens on the first resume after init.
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
	protected void onDestroy() {
		// Dropping every pending message ends both animation loops, since each frame only
		// continues by posting the next message.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Same app state changes as the home button, so both exits leave the app marked as back on
		// the main screen.
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		backgroundSound.stopBackgroundSound();
		mDrinkApp.setTruth(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Marks that the user left with the home key; init sets it back to false when this screen
		// is created again.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint();
	}
	
    public boolean onTouch(View v, MotionEvent event) 
    {
                
        /** 중심좌표 구하기 **/
        float xc = iv_Roulette.getWidth() / 2;
        float yc = iv_Roulette.getHeight() / 2;
        
        /** 회전된 각도의 좌표 구하기 **/
        float x = event.getX();
        float y = event.getY();

        if(velocityTracker == null) {
            // Retrieve a new VelocityTracker object to watch the velocity of a motion.
            velocityTracker = VelocityTracker.obtain();
        }

        // Add a user's movement to the tracker.
        velocityTracker.addMovement(event);
        // Computing with 1 ms units gives velocities in pixels per millisecond, which the 500
        // multipliers on release scale back up.
        velocityTracker.computeCurrentVelocity(1);
                
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	
            // 방향전환 애니메이션
        	iv_Roulette.clearAnimation();
        	
        	// 중심점을 기준으로 현재 각도 구하기...
            mCurrAngle = Math.toDegrees(Math.atan2(x-xc, yc-y));
            
            x1 = event.getX ();
            y1 = event.getY ();

        	break;
        	
        case MotionEvent.ACTION_MOVE:
        	
        	// 시계방향 반시계방향 확인하기...
        	mPrevAngle = mCurrAngle;
            mCurrAngle = Math.toDegrees(Math.atan2(x-xc, yc-y));

            // 회전량...(초기어느 정도 돌리기...)
            velocityX = velocityTracker.getXVelocity ();
            velocityY = velocityTracker.getYVelocity ();

            // 회전된 각도로 애니메이션을 처리하자...
            moveAnimate(mPrevAngle, mCurrAngle);
        	
        	break;
        	
        case MotionEvent.ACTION_UP:   

        	x2 = event.getX ();
        	y2 = event.getY ();
        	dx = x2 - x1;
        	dy = y2 - y1;
        	
        	// mark is the fling direction, +1 clockwise and -1 counter-clockwise, taken from the
        	// main drag axis and which side of 300 px the press started on.
        	int mark = 0;
        	
        	/** 원의 좌 우 **/
        	if(Math.abs(dx) > Math.abs(dy)){
        		if(dx > 0){
        			// Example: pressing at y1 = 120 and dragging right with dx = 80, dy = 10 gives
        			// mark = 1, a clockwise spin, because the finger crossed the top of the wheel.
        			if(y1 < 300) {
        				mark = 1;
        			} else {
        				mark = -1;
        			}
        		}else{
        			if(y1 < 300) {
        				mark = -1;
        			} else {
        				mark = 1;
        			}
        		}
        	/** 원의 상 하 **/    
        	}else{
        		if(dy > 0){
        			if(x1 > 300) {
        				mark = 1;
        			} else {
        				mark = -1;
        			}
        		}else{
        			if(x1 > 300) {
        				mark = -1;
        			} else {
        				mark = 1;
        			}
        		}
        	}
   		
        	float vel = Math.abs (velocityX) + Math.abs (velocityY);
    		// The fling starts at the angle where the finger was lifted, not at the press angle.
    		mPrevAngle = Math.toDegrees(Math.atan2(x-xc, yc-y));
        	
    		// 공회전 값...
            double upSpeed = 500 * vel + Math.random () * 360;
            double upAngle = mPrevAngle + upSpeed * mark;

            // 마지막 업 애니메이션...
            upAnimate(mPrevAngle, upAngle, (long)(vel * 500));
    		
            // VelocityTracker 해제...
            if(velocityTracker != null) {
                // Return a VelocityTracker object back to be re-used by others.
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        
        return true;
    }
    
    /************************************************************** 
      - 회전 애니메이션...
    **************************************************************/
    private void moveAnimate(double prevAngle, double currAngle) {
    	
        // Angles are absolute from the image's unrotated position, so fill-after is what keeps the
        // needle drawn at currAngle once the animation ends.
        RotateAnimation rotateMove = new RotateAnimation((float)prevAngle, (float)currAngle, 
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        
        rotateMove.setFillEnabled(true);
        rotateMove.setFillAfter(true);
        
        // 애니메이션 처리...
        iv_Roulette.startAnimation(rotateMove);
    }
    
    /**************************************************************
      - 계속 회전하는 애니메이션...
    **************************************************************/
    private void upAnimate(double prevAngle, double currAngle, long duration) {
        
        // Unlike moveAnimate, this sets a duration scaled by release speed, and fill-after keeps
        // the needle at the final angle until the next press clears it.
        RotateAnimation rotateUp = new RotateAnimation((float)prevAngle, (float)currAngle, 
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        
        rotateUp.setDuration(duration);
        
        rotateUp.setFillEnabled(true);
        rotateUp.setFillAfter(true);
        
        // 애니메이션 처리...
        iv_Roulette.startAnimation(rotateUp);
    }
	
    
	@Override
	public void onClick(View v) 
	{
		switch ( v.getId() )
		{
			case R.id.btn_truth_home : 
				mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
				backgroundSound.stopBackgroundSound();
				mDrinkApp.setTruth(false);
				mDrinkApp.setMain(true);
				finish();
				break;
				
			case R.id.btn_truth_guide :
				showGuideDialog("truth_game");
				break;
				
			case R.id.btn_truth_arrow_left : 
				// Wraps from the first needle to the last (index 5) so both arrows cycle through
				// all six needles.
				if(needleCount == 0) {
					needleCount = 5;
				} else {
					needleCount -= 1;
				}
				iv_Roulette.setImageResource(needle_Id[needleCount]);
				iv_NeedleImg.setImageResource(needle_IconId[needleCount]);
				break;
				
			case R.id.btn_truth_arrow_right :
				if(needleCount == 5) {
					needleCount = 0;
				} else {
					needleCount += 1;
				}
				iv_Roulette.setImageResource(needle_Id[needleCount]);
				iv_NeedleImg.setImageResource(needle_IconId[needleCount]);
				break;
				
			case R.id.iv_truth_all :
				setTalkButton(iv_TalkAll, R.drawable.truth_all_on, TALK_ALL);
				changeBackgroundSound(DrinkingWar.TRUTH_ACTIVITY_ALL);
				break;
				
			case R.id.iv_truth_19talk : 
				setTalkButton(iv_Talk19, R.drawable.truth_19talk_on, TALK_19);
				changeBackgroundSound(DrinkingWar.TRUTH_ACTIVITY_19TALK);
				break;

			case R.id.iv_truth_love : 
				setTalkButton(iv_TalkLove, R.drawable.truth_love_on, TALK_LOVE);
				changeBackgroundSound(DrinkingWar.TRUTH_ACTIVITY_LOVE);
				break;
				
			case R.id.btn_truth_otherquestion : 
				// Shows the next matching question in the rotated list without reloading from the
				// database.
				setData(presentCategory);
				break;
		}
	}
	
	private void changeBackgroundSound(int screenId) {
		// Only a different screen id rebuilds the sound; clicking the category already active
		// keeps the current sound playing.
		if(presentSound != screenId) {
			mDrinkApp.setPresentActivity(screenId);
			backgroundSound.stopBackgroundSound();
			// The old BackgroundSound is stopped before being replaced, and the new one is
			// registered with the app before it starts.
			backgroundSound = null;
			backgroundSound = new BackgroundSound(this);
			mDrinkApp.setBackgroundSound(backgroundSound);
			backgroundSound.startBackgroundSound();
			presentSound = screenId;
		}
	}
	
	private void showGuideDialog(String chosenGame) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any guide dialog already shown under the "dialog" tag is removed in the same
		// transaction, so only one guide is on screen at a time.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if(prev != null) {
			ft.remove(prev);
		}
		
		// Adding the transaction to the back stack lets the back key dismiss the guide before it
		// reaches onBackPressed.
		ft.addToBackStack(null);
		guidefragment = new GuideDialogFragment();
		guidefragment.setAgument(chosenGame);
		guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		guidefragment.show(ft, "dialog");
		
	}
	
	private void getStringQuiz(String category) {
       DBHandler db_Questions = null;
       Cursor cursor_Quiz = null;
       try {
           db_Questions = new DBHandler(this);

           try {
        	   db_Questions.createDataBase();
        	   db_Questions.openDataBase();

        	   // Picks the question table by app language: "ja" and "zh" have their own tables,
        	   // "ko" uses "truth", and any other language falls back to "truth_en".
        	   if(mDrinkApp.getLanguage().equals("ja")) { 
                   cursor_Quiz = db_Questions.queryAll("truth_ja");
               }  else if(mDrinkApp.getLanguage().equals("zh")) {
                   cursor_Quiz = db_Questions.queryAll("truth_zh");
               } else if(mDrinkApp.getLanguage().equals("ko")) {
                   cursor_Quiz = db_Questions.queryAll("truth");
               } else {
                   cursor_Quiz = db_Questions.queryAll("truth_en");
               }
        	   
               // Every row of the table is loaded whatever the category; the category filter is
               // applied later by setData. An empty table leaves the list empty.
               if(cursor_Quiz.moveToFirst()) {
            	   this.category = cursor_Quiz.getString(cursor_Quiz.getColumnIndex("category"));
            	   this.question = cursor_Quiz.getString(cursor_Quiz.getColumnIndex("question"));
            	   
            	   Log.d("jtest", "category : " + this.category + ", talk : " + category);

            	   // The cursor is already on the first row, so each pass reads the current row
            	   // and then advances, covering getCount rows.
            	   for(int index = 0; index < cursor_Quiz.getCount(); index ++) {
                       TruthModel truthModel = new TruthModel();
            		   truthModel.setCategory(cursor_Quiz.getString(cursor_Quiz.getColumnIndex("category")));  
            		   truthModel.setQuestion(cursor_Quiz.getString(cursor_Quiz.getColumnIndex("question")));
            		   truthModels.add(truthModel);
            		   cursor_Quiz.moveToNext();
            	   }
            	   
            	   // The shuffle gives a new question order each time a category is loaded.
            	   Collections.shuffle(truthModels);
            	   
            	   for(int i=0; i<truthModels.size(); i++) {
            		   Log.d("jtest", truthModels.get(i).getQuestion().toString());
            	   }
            	   
            	   Log.d("jtest", "size : " + truthModels.size() + ", count : " + cursor_Quiz.getCount());
               }  
           } catch(IOException e) {
               e.printStackTrace();
               
           }
       } finally {
           // A non-null cursor implies the handler was created, so nesting the cursor close inside
           // this check still closes it whenever it was opened.
           if(db_Questions != null) {
               db_Questions.close();
               if(cursor_Quiz != null) {
                   cursor_Quiz.close();
               }
           }
       }
	}
	
	private void setData(String category) {
		
		// Rotates the list: each row looked at moves from the head to the tail, and the first row
		// matching category is shown before it moves. Example: [A love, B all, C love] with "love"
		// shows A and leaves [B, C, A]; the next call skips B and shows C. If nothing matches
		// after size steps, the text is unchanged and the order is restored.
		for(int i=0; i<truthModels.size(); i++) {
			if(truthModels.get(0).getCategory().equals(category)) {
				tv_Question.setText(truthModels.get(0).getQuestion());
				Log.d("jtest", "question : " + truthModels.get(0).getQuestion());
				truthModels.add(truthModels.remove(0));
				break;
			} else {
				truthModels.add(truthModels.remove(0));
			}
		}
		
	}
}
