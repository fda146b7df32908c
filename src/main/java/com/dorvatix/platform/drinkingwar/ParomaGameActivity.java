/*
 * Runs a door game with eleven door images, one of which hides the paroma. On open, every door
 * plays the paroma opening animation, and 1500 ms later initRandomDoor resets the doors, picks the
 * hiding door from the clock and arms their click listeners. Each tapped door plays its animation
 * and stops listening. A miss plays an open-door sound, while a hit disables all doors, runs a
 * finish animation on all of them and starts a new round 3000 ms after the tap. Sounds play only
 * when effect sound is not muted, each through its own single-stream SoundPool, released in
 * onDestroy.
 */
package com.dorvatix.platform.drinkingwar;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class ParomaGameActivity extends BaseActivity implements View.OnClickListener {

	private static final int NUM_OF_DOORS = 11;

	private DrinkingWarApplication mDrinkApp;

	/**
	 * One pool per effect, each limited to one stream. Every play reloads the sample and starts it
	 * from the load-complete listener, which is replaced on each load.
	 */
	private SoundPool soundPoolOpenDoor, soundPoolCloseDoor, soundPoolParoma,
			soundPoolParomaAll;

	private ImageView paromaImageView;
	private ImageView images[] = new ImageView[NUM_OF_DOORS];

	/**
	 * Sample ids from the latest load of each pool; the listeners read these fields when loading
	 * finishes.
	 */
	private int sound_id_open_door, sound_id_close_door, sound_id_paroma,
			sound_id_paroma_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paroma_game);

		initUI();
	}

	private void initUI() {
		mDrinkApp = (DrinkingWarApplication) getApplication();

		soundPoolOpenDoor = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolCloseDoor = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolParoma = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolParomaAll = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		images[0] = (ImageView) findViewById(R.id.door_1);
		images[1] = (ImageView) findViewById(R.id.door_2);
		images[2] = (ImageView) findViewById(R.id.door_3);
		images[3] = (ImageView) findViewById(R.id.door_4);
		images[4] = (ImageView) findViewById(R.id.door_5);
		images[5] = (ImageView) findViewById(R.id.door_6);
		images[6] = (ImageView) findViewById(R.id.door_7);
		images[7] = (ImageView) findViewById(R.id.door_8);
		images[8] = (ImageView) findViewById(R.id.door_9);
		images[9] = (ImageView) findViewById(R.id.door_10);
		images[10] = (ImageView) findViewById(R.id.door_11);

		// play opening background sound when start
		if (!mDrinkApp.isEffectSoundMute()) {
			sound_id_paroma_all = soundPoolParomaAll.load(
					ParomaGameActivity.this, R.raw.sound_paroma_all, 1);
			soundPoolParomaAll
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							soundPool.play(sound_id_paroma_all, 1, 1, 1, 0, 1f);
						}
					});
		}

		// Every door starts with the paroma-opening animation as an intro before a round is set
		// up.
		for (ImageView image : images) {
			image.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.animation_open_door_paroma));
			((AnimationDrawable) image.getBackground()).start();
		}

		// After 1500 ms the intro ends with the close sound and the first round is set up.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mDrinkApp.isEffectSoundMute()) {
					sound_id_close_door = soundPoolCloseDoor.load(
							ParomaGameActivity.this, R.raw.sound_close_door, 1);
					soundPoolCloseDoor
							.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
								@Override
								public void onLoadComplete(
										SoundPool soundPool, int sampleId,
										int status) {
									soundPool.play(sound_id_close_door, 1, 1, 1,
											0, 1f);
								}
							});
				}

				initRandomDoor();
			}
		}, 1500);

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_restart).setOnClickListener(this);
	}

	/**
	 * 포로마 위치를 랜덤하게 정하는 함수
	 */
	private void initRandomDoor() {

		if (!mDrinkApp.isEffectSoundMute()) {
			sound_id_close_door = soundPoolCloseDoor.load(
					ParomaGameActivity.this, R.raw.sound_close_door, 1);
			soundPoolCloseDoor
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							soundPool.play(sound_id_close_door, 1, 1, 1, 0, 1f);
						}
					});
		}

		// Clock-based pick: at 1000003 ms, 1000003 % 11 = 4, so door_5 hides the paroma. The
		// remainder is 0 to 10, a valid index into images.
		int rand = (int) Math.abs(System.currentTimeMillis() % NUM_OF_DOORS);

		paromaImageView = images[rand];

		// Every door gets the normal door animation, installed but not started, plus a listener;
		// the chosen door then gets the paroma animation instead. Restart runs this too, so it
		// picks again and re-arms all doors.
		for (ImageView image : images) {
			image.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.animation_open_door_normal));

			image.setOnClickListener(this);
		}

		paromaImageView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.animation_open_door_paroma));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_restart:
			initRandomDoor();
			break;
		case R.id.btn_home:
			mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
			mDrinkApp.setParoma(false);
			mDrinkApp.setMain(true);
			finish();
			break;
		default:
			// Any other click is a door. It reports whether it was the chosen one, plays that
			// door's installed animation, and detaches its listener so it cannot be opened twice.
			resultWhenParoma(v.equals(paromaImageView));
			((AnimationDrawable) v.getBackground()).start();
			v.setOnClickListener(null);
			break;
		}
	}

	/**
	 * 포로마의 위치에 따른 작업을 하는 함수
	 */
	private void resultWhenParoma(boolean flag) {

		// On a hit, all doors stop listening, so none can be opened during the finale.
		if (flag) {
			if (!mDrinkApp.isEffectSoundMute()) {
				sound_id_paroma = soundPoolParoma.load(
						ParomaGameActivity.this, R.raw.sound_paroma_normal,
						1);
				soundPoolParoma
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(
									SoundPool soundPool, int sampleId,
									int status) {
								soundPool.play(sound_id_paroma, 1, 1, 1, 0,
										1f);
							}
						});
			}

			for (ImageView view : images) {
				view.setOnClickListener(null);
			}

			Handler handler = new Handler();
			// 1300 ms after the hit every door plays the finish animation with the close sound,
			// and 400 ms later the full paroma sound plays.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (ImageView image : images) {
						image.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.animation_open_door_paroma_when_finish));
						((AnimationDrawable) image.getBackground()).start();
					}
					if (!mDrinkApp.isEffectSoundMute()) {
						sound_id_close_door = soundPoolCloseDoor.load(
								ParomaGameActivity.this,
								R.raw.sound_close_door, 1);
						soundPoolCloseDoor
								.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
									@Override
									public void onLoadComplete(
											SoundPool soundPool,
											int sampleId, int status) {
										soundPool.play(sound_id_close_door,
												1, 1, 1, 0, 1f);
									}
								});
					}

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mDrinkApp.isEffectSoundMute()) {
								sound_id_paroma_all = soundPoolParomaAll
										.load(ParomaGameActivity.this,
												R.raw.sound_paroma_all, 1);
								soundPoolParomaAll
										.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
											@Override
											public void onLoadComplete(
													SoundPool soundPool,
													int sampleId, int status) {
												soundPool
														.play(sound_id_paroma_all,
																1, 1, 1, 0,
																1f);
											}
										});
							}
						}
					}, 400);

				}
			}, 1300);

			// Posted from the same tap, so the new round begins 3000 ms after the hit, once the
			// finale steps at 1300 and 1700 ms are done.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					initRandomDoor();
				}
			}, 3000);
		} else {
			// A miss only plays the open-door sound; the round goes on with the remaining doors.
			if (!mDrinkApp.isEffectSoundMute()) {
				sound_id_open_door = soundPoolOpenDoor.load(
						ParomaGameActivity.this, R.raw.sound_open_door, 1);
				soundPoolOpenDoor
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(
									SoundPool soundPool, int sampleId,
									int status) {
								soundPool.play(sound_id_open_door, 1, 1, 1,
										0, 1f);
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the control flags to the main screen, as the home button does.
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		mDrinkApp.setParoma(false);
		mDrinkApp.setMain(true);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Frees the native sound resources of all four pools.
		soundPoolOpenDoor.release();
		soundPoolCloseDoor.release();
		soundPoolParoma.release();
		soundPoolParomaAll.release();
		super.onDestroy();
	}
}
