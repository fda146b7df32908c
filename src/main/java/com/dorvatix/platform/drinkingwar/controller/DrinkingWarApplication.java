/*
 * Holds process-wide mutable state that activities, dialogs and TelManager share by casting
 * getApplication() to this type. That state covers per-game "running" flags, character and
 * judgment strings, a bitmap array, scores, the font directory path, sound preferences and the
 * BackgroundSound player. Nearly every member is a plain getter or setter with no validation, no
 * copying and no locking, so whatever one screen writes the next screen reads as is. Nothing here
 * saves the values, so they hold only for the life of the process. The one exception to the plain
 * accessors is getDefaultTracker, which builds an analytics Tracker once and then keeps returning
 * it.
 */
package com.dorvatix.platform.drinkingwar.controller;

import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DrinkingWarApplication extends MultiDexApplication {

	private static final String TRACKING_ID = "UA-00000000-0";
	/**
	 * Stays null until the first getDefaultTracker call creates it; read it through that method,
	 * not directly.
	 */
	protected Tracker mTracker;

	//하나의 인스턴스로 처리하기 때문에 게임끼리의 데이터 공유가 가능해진다.
	//데이터 관련 인스턴스 변수들
	//몇살인가 판단 데이터
 	private String mStr_Character;
	private int mCharacter;
	private String mStr_Judgment;
	private String mLanguage;
	//비트맵 데이터 : 종현
	private Bitmap[] mBitmap;
	//비트맵 데이터 : 순실
	private boolean isFinish;			//사용자가 턴을 넘기고 다 끝낸 상태
	private int mSoonsilScore;			
	private int mSoonsilBestScore;
	private int mJonghyunVersion;		//종현 버전 판별
	/**
	 * Callers append a bare file name to this value, for example getFontPath() +
	 * "lottemartdream_medium.ttf", so it must end with a path separator or the font file will not
	 * be found.
	 */
	private String mStr_FontPath;		//폰트 폴더 path

	// 사운드 처리를 위한 데이터
	private boolean isSoundEffect = true;
	private boolean isBackgroundSound = true;
	/**
	 * Shared player for the background music; TelManager calls methods on it for each call-state
	 * change, so it must be set before any such change arrives.
	 */
	private BackgroundSound backgroundSound;
	
	
	/**
	 * 각 게임들이 실행되고 있는지 판단여부를 알기위한 Boolean
	 */
	//메인 액티비티
	private boolean isMain = true;
	private boolean isJongHyun = false;
	private boolean isQuiz = false;
	private boolean isBomb = false;
	private boolean isBeer = false;
	private boolean isShark = false;
	private boolean isRoulette = false;
	private boolean isMouse = false;
	private boolean isSon = false;
	private boolean isFinger = false;
	private boolean isTruth = false;
	private boolean isSoonsil = false;
	private boolean isBeerPong = false;
	private boolean isUpDown = false;
	private boolean isSlidingPlate = false;
	private boolean isFindDifference = false;
	private boolean isTelepathy = false;
	/**
	 * TelManager reads this after a call ends and restarts the background music only while it is
	 * false.
	 */
	private boolean isHomeButton = false; 	//홈버튼 눌렀을때 처리를 위한 상태 변수
	private boolean isFuck = false; 		//욕의 날
	private boolean isMovie = false;		//영화의 날
	private boolean isParoma = false;		//파로마 게임
	private boolean isQuote = false;		//명언게임
	private boolean isFood = false;			//비밀의 날 - 옵션
	
	
	private boolean isBackgoundSoundMute;		//백그라운드 일시 중지
	private boolean isEffectSoundMute;			//이펙트 일시 중지
	
	/**
	 * Written only by TelManager: true while the phone is ringing, false once the line is idle
	 * again.
	 */
	private boolean isRinging = false;
	private boolean isMouseEvent = false;
	private int bestScore = 0;

	//현재 작동중인 액티비티
	private int presentActivity = 0;
	public int getJonghyunVersion() {
		return mJonghyunVersion;
	}
	public void setJonghyunVersion(int version) { mJonghyunVersion = version; }
	public boolean isFuck() {
		return isFuck;
	}
	public void setFuck(boolean isFuck) {
		this.isFuck = isFuck;
	}
	public void setMovie(boolean isMovie) {
		this.isMovie = isMovie;
	}
	public void setParoma(boolean isParoma) {
		this.isParoma = isParoma;
	}
	public boolean isQuote() {
		return isQuote;
	}
	public void setQuote(boolean isQuote) {
		this.isQuote = isQuote;
	}
	public boolean isFood() {
		return isFood;
	}
	public void setFood(boolean isFood) {
		this.isFood = isFood;
	}

	public String getFontPath() {
		return mStr_FontPath;
	}

	public void setFontPath(String mStr_FontPath) {
		this.mStr_FontPath = mStr_FontPath;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public int getSoonsilScore() {
		return mSoonsilScore;
	}
	public void setSoonsilScore(int score) { this.mSoonsilScore = score; }

	public int getSoonsilBestScore() {
		return mSoonsilBestScore;
	}
	public void setSoonsilBestScore(int score) { this.mSoonsilBestScore = score; }

	public Bitmap[] getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap[] bitmap) {
		this.mBitmap = bitmap;
	}

	public String getStr_Character() {
		return mStr_Character;
	}

	public void setStr_Character(String mStr_Character) {
		this.mStr_Character = mStr_Character;
	}

	public String getStr_Judgment() {
		return mStr_Judgment;
	}

	public void setStr_Judgment(String mStr_Judgment) {
		this.mStr_Judgment = mStr_Judgment;
	}

	public int getCharacter() {
		return mCharacter;
	}

	public void setCharacter(int mCharacter) {
		this.mCharacter = mCharacter;
	}


	public String getLanguage() {
		return mLanguage;
	}
	public void setLanguage(String str) {
		mLanguage = str;
	}

	public boolean isBeerPong() {
		return isBeerPong;
	}
	public void setBeerPong(boolean isBeerPong) {this.isBeerPong = isBeerPong; }

	public boolean isTelepathy() {
		return isTelepathy;
	}

	public void setTelepathy(boolean isTelepathy) {
		this.isTelepathy = isTelepathy;
	}


	public boolean isSlidingPlate() {
		return isSlidingPlate;
	}
	public void setSlidingPlate(boolean slidingPlate) {
		isSlidingPlate = slidingPlate;
	}
	public boolean isUpDown() {
		return isUpDown;
	}
	public void setUpDown(boolean upDown){
		this.isUpDown = upDown;
	}
	public boolean isRoulette() {return isRoulette;}
	public void setRoulette(boolean roulette) {
		isRoulette = roulette;
	}

	public boolean isSoonsil() {
		return isSoonsil;
	}

	public void setSoonsil(boolean soonsil) {
		isSoonsil = soonsil;
	}

	public boolean isTruth() {
		return isTruth;
	}
	public void setTruth(boolean truth) {
		isTruth = truth;
	}
	public boolean isMouseEvent() {return isMouseEvent;}
	public void setMouseEvent(boolean mouseEvent) {isMouseEvent = mouseEvent;}
	public boolean isShark() {
		return isShark;
	}
	public void setShark(boolean shark) {
		isShark = shark;
	}
	public BackgroundSound getBackgroundSound() {
		return backgroundSound;
	}
	/**
	 * Overloaded with setBackgroundSound(boolean) below: passing an object replaces the player,
	 * while passing a boolean changes only the preference flag.
	 */
	public void setBackgroundSound(BackgroundSound backgroundSound) {
		this.backgroundSound = backgroundSound;
	}
	public boolean isBackgoundSoundMute() {
		return isBackgoundSoundMute;
	}
	public void setBackgoundSoundMute(boolean backgoundSoundMute) {
		isBackgoundSoundMute = backgoundSoundMute;
	}
	public boolean isEffectSoundMute() {
		return isEffectSoundMute;
	}
	public void setEffectSoundMute(boolean effectSoundMute) {
		isEffectSoundMute = effectSoundMute;
	}
	public boolean isMain() {
		return isMain;
	}
	public void setMain(boolean main) {
		isMain = main;
	}
	public boolean isJongHyun() {
		return isJongHyun;
	}
	public void setJongHyun(boolean jongHyun) {
		isJongHyun = jongHyun;
	}
	public boolean isQuiz() {
		return isQuiz;
	}
	public void setQuiz(boolean quiz) {
		isQuiz = quiz;
	}
	public boolean isBomb() {
		return isBomb;
	}
	public void setBomb(boolean bomb) {
		isBomb = bomb;
	}
	public boolean isFinger() {
		return isFinger;
	}
	public void setFinger(boolean finger) {
		isFinger = finger;
	}
	public boolean isMouse() {
		return isMouse;
	}

	public boolean isMovie() {
		return isMovie;
	}
	public boolean isParoma() {
		return isParoma;
	}
	public void setMouse(boolean mouse) {
		isMouse = mouse;
	}
	public boolean isBeer() {
		return isBeer;
	}
	public void setBeer(boolean beer) {
		isBeer = beer;
	}
	public void setSoundEffect(boolean soundEffect) {
		isSoundEffect = soundEffect;
	}
	public boolean isSoundEffect() {
		return isSoundEffect;
	}
	/**
	 * Changes only the preference flag and does not start or stop the player object.
	 */
	public void setBackgroundSound(boolean backgroundSound) {
		isBackgroundSound = backgroundSound;
	}
	public boolean isBackgroundSound() {
		return isBackgroundSound;
	}
	public boolean isSon() {
		return isSon;
	}
	public void setSon(boolean son) {
		isSon = son;
	}

	public int getBestScore() {
		return bestScore;
	}

	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
	public int getPresentActivity() {
		return presentActivity;
	}

	public void setPresentActivity(int presentActivity) {
		this.presentActivity = presentActivity;
	}
	public boolean isRinging() {
		return isRinging;
	}

	public void setRinging(boolean ringing) {
		isRinging = ringing;
	}
	public boolean isFindDifference() {
		return isFindDifference;
	}

	public void setFindDifference(boolean findDifference) {
		isFindDifference = findDifference;
	}

	public boolean isHomeButton() {
		return isHomeButton;
	}

	public void setHomeButton(boolean homeButton) {
		isHomeButton = homeButton;
	}

	/**
	 * Synchronized so that two threads arriving at the same time cannot each create a tracker. The
	 * tracker is configured from the global_tracker XML resource, and advertising-ID collection is
	 * switched on once, when it is created.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
			mTracker.enableAdvertisingIdCollection(true);

		}
		return mTracker;
	}


}
