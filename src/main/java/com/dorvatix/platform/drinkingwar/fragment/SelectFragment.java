/*
 * Runs the character-select screen: twelve character cards, a check overlay for each card, a back
 * button and a confirm button, all driven by one Handler. Tapping a card makes it the selection
 * and starts a blink. In the blink, the handler swaps that card between two frames every
 * CARD_DELAY ms by re-posting a message whose what is the character and whose obj flips between 0
 * and 1. Tapping the same card again, or the confirm button, clears the handler and plays a
 * three-frame check animation that ends with startFragment(GameFragment.class). mPresendSelected
 * is the shared state: it indexes the view, flag and name arrays and is also the blink message's
 * what, so the character constants must be 0 to 11 in mCharaterId order. onStop drops all pending
 * messages, and onResume restarts whichever animation was running.
 */
package com.dorvatix.platform.drinkingwar.fragment;

import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class SelectFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls, so the views and listeners that init sets
	 * up are reused rather than rebuilt.
	 */
	private View mView;
	private DrinkingWarApplication mDrinkApp;
	/**
	 * Created in init with no looper argument, so it binds to the thread running onCreateView, the
	 * main thread; every animation step runs there.
	 */
	private Handler mHandler;
	/**
	 * Recreated on each onResume and released in onResume and onDestroy; onClick loads the click
	 * sample into whichever pool is current.
	 */
	private SoundPool mSoundPool_Click;
	/**
	 * Id from the most recent load; the load listener plays this id.
	 */
	private int mSoundClickId;
	/**
	 * Three frames per character; init and setCardDisable read indexes 2, 5, … 35, so CARD_LENGTH
	 * must be at least 36.
	 */
	private Bitmap[] mBitmap_Card = new Bitmap[DrinkingWar.CARD_LENGTH];
	/**
	 * Group k of three ids is the set of frames shown on the view at mCharaterId[k]; the third of
	 * each group is the frame a card shows when not selected.
	 */
	private int[] mBitmapCardId = { R.drawable.soonsil_card_siri1, R.drawable.soonsil_card_siri2, R.drawable.soonsil_card_siri3,
			R.drawable.soonsil_card_gne1, R.drawable.soonsil_card_gne2, R.drawable.soonsil_card_gne3,

			R.drawable.soonsil_card_taemin1, R.drawable.soonsil_card_taemin2, R.drawable.soonsil_card_taemin3,
			R.drawable.soonsil_card_euntack1, R.drawable.soonsil_card_euntack2, R.drawable.soonsil_card_euntack3,

			R.drawable.soonsil_card_siho1, R.drawable.soonsil_card_siho2, R.drawable.soonsil_card_siho3,
			R.drawable.soonsil_card_yura1, R.drawable.soonsil_card_yura2, R.drawable.soonsil_card_yura3,

			R.drawable.soonsil_card_jongbum1, R.drawable.soonsil_card_jongbum2, R.drawable.soonsil_card_jongbum3,
			R.drawable.soonsil_card_mackjong1, R.drawable.soonsil_card_mackjong2, R.drawable.soonsil_card_mackjong3,

			R.drawable.soonsil_card_kickun1, R.drawable.soonsil_card_kickun2, R.drawable.soonsil_card_kickun3,
			R.drawable.soonsil_card_junghyun1, R.drawable.soonsil_card_junghyun2, R.drawable.soonsil_card_junghyun3,

			R.drawable.soonsil_card_jintae1, R.drawable.soonsil_card_jintae2, R.drawable.soonsil_card_jintae3,
			R.drawable.soonsil_card_byungwoo1, R.drawable.soonsil_card_byungwoo2, R.drawable.soonsil_card_byungwoo3 };
	private Bitmap[] mBitmap_Unlock = new Bitmap[DrinkingWar.CARD_UNLOCK_LENGTH];
	private int[] mBitmapUnLockId = { R.drawable.soonsil_card_taemin4, R.drawable.soonsil_card_taemin5,

	R.drawable.soonsil_card_euntack4, R.drawable.soonsil_card_euntack5,

	R.drawable.soonsil_card_siho4, R.drawable.soonsil_card_siho5,

	R.drawable.soonsil_card_yura4, R.drawable.soonsil_card_yura5,

	R.drawable.soonsil_card_jongbum4, R.drawable.soonsil_card_jongbum5,

	R.drawable.soonsil_card_mackjong4, R.drawable.soonsil_card_mackjong5,

	R.drawable.soonsil_card_kickun4, R.drawable.soonsil_card_kickun5,

	R.drawable.soonsil_card_junghyun4, R.drawable.soonsil_card_junghyun5,

	R.drawable.soonsil_card_jintae4, R.drawable.soonsil_card_jintae5,

	R.drawable.soonsil_card_byungwoo4, R.drawable.soonsil_card_byungwoo5, };
	/**
	 * Filled in init by position, so index k here, in mIv_Check, isChecked and mStr_Character all
	 * refer to the same card.
	 */
	private ImageView[] mIv_Character = new ImageView[12];
	private ImageView[] mIv_Check = new ImageView[12];
	private int mCharaterId[] = { R.id.iv_soonsil_select_siri, R.id.iv_soonsil_select_gne, R.id.iv_soonsil_select_taemin,
			R.id.iv_soonsil_select_euntack, R.id.iv_soonsil_select_siho,
			
			R.id.iv_soonsil_select_yura, R.id.iv_soonsil_select_jongbum, R.id.iv_soonsil_select_kimjong,
			R.id.iv_soonsil_select_kichun, R.id.iv_soonsil_select_junghyun, R.id.iv_soonsil_select_jintae,
			R.id.iv_soonsil_select_byungwoo,

	};
	private int[] mCheckId = {
			R.id.iv_soonsil_select_siricheck, R.id.iv_soonsil_select_gnecheck, R.id.iv_soonsil_select_taemincheck, R.id.iv_soonsil_select_euntackcheck, R.id.iv_soonsil_select_sihocheck,

			R.id.iv_soonsil_select_yuracheck, R.id.iv_soonsil_select_jongbumcheck, R.id.iv_soonsil_select_kimjongcheck,
			R.id.iv_soonsil_select_kichuncheck, R.id.iv_soonsil_select_junghyuncheck, R.id.iv_soonsil_select_jintaecheck,
			R.id.iv_soonsil_select_byungwoocheck, };
	/**
	 * Marks the card tapped once; a further tap on a marked card starts the check sequence. Index
	 * 0 starts set to match the initial selection, so a first tap on card 0 confirms at once.
	 */
	private boolean isChecked[] = { true, false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Overlay frames shown in order by check steps 1 to 3, each given 300 by 252.
	 */
	private Bitmap[] mBitmap_Check = new Bitmap[3];
	private int[] mBitmapCheckId = { R.drawable.soonsil_select_check1, R.drawable.soonsil_select_check2, R.drawable.soonsil_select_check3, };
	private int[] mBitmap_CheckWidth = { 300, 300, 300 };
	private int[] mBitmap_CheckHeight = { 252, 252, 252 };
	/**
	 * Replaced in init by the character_name array and read with mPresendSelected as index.
	 */
	private String[] mStr_Character = new String[12];
	/**
	 * Index of the current card and the what of its blink messages; starts at 0 to match
	 * isChecked.
	 */
	private int mPresendSelected = 0;
	// Whether a stop cut the check sequence short
	private boolean isChecking = false;

	// Card animation delay
	private static final long CARD_DELAY = 300;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init runs only on the first inflation; later calls return the same view with its
		// listeners and handler intact.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_select, container, false);
			init();
		}
		return mView;
	}

	private void init() {
		mDrinkApp = (DrinkingWarApplication) getActivity()
				.getApplication();
		// The handler must exist before the blink message sent further down in this method.
		handlerMessage();
		mStr_Character = getActivity().getResources().getStringArray(R.array.character_name);
		// Every card slot gets the same 342 by 574 size; the check frames use their own size
		// arrays.
		int[] bitmap_CardWidth = new int[DrinkingWar.CARD_LENGTH];
		int[] bitmap_CardHeight = new int[DrinkingWar.CARD_LENGTH];
		for (int i = 0; i < bitmap_CardWidth.length; i++) {
			bitmap_CardWidth[i] = 342;
			bitmap_CardHeight[i] = 574;
		}
		// Runs before the loop below, which reads mBitmap_Card.
		bitmapSettings(mBitmap_Card, bitmap_CardWidth, bitmap_CardHeight,
				mBitmapCardId);
		bitmapSettings(mBitmap_Check, mBitmap_CheckWidth, mBitmap_CheckHeight,
				mBitmapCheckId);

		// j walks the third frame of each card group: k = 0 uses 2, k = 1 uses 5, up to k = 11
		// using 35.
		for (int k = 0, j = 2; k < mIv_Character.length; k++) {
			mIv_Character[k] = (ImageView) mView.findViewById(mCharaterId[k]);
			mIv_Character[k].setOnClickListener(this);
			mIv_Character[k].setFocusable(false);
			mIv_Character[k].setImageBitmap(mBitmap_Card[j]);

			mIv_Check[k] = (ImageView) mView.findViewById(mCheckId[k]);
			j = j + 3;
		}
		// Card 0 is the initial selection, so it alone starts focusable; setCardDisable later
		// turns focus off for every card.
		mIv_Character[0].setFocusable(true);
		// Gives the application a selection before any tap.
		mDrinkApp.setCharacter(mPresendSelected);

		// Starts card 0's blink with obj 0, so frame 1 shows at once and the toggling then repeats
		// every CARD_DELAY ms.
		Message message_delyed = mHandler.obtainMessage(DrinkingWar.SIRI, 0);
		mHandler.sendMessage(message_delyed);

		// 액션바 Back Button
		Button btn_select_back = (Button) mView
				.findViewById(R.id.btn_select_back);
		btn_select_back.setOnClickListener(this);

		// Button that confirms the selected character
		Button btn_select_character = (Button) mView
				.findViewById(R.id.btn_select_character);
		btn_select_character.setOnClickListener(this);

	}

	/**
	 * Builds a new click pool; callers release the old one first. API 21 and later use the builder
	 * with game usage and sonification content; older releases use the constructor with up to 5
	 * streams on the music stream.
	 */
	private void soundSetting() {
		// Sound
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			mSoundPool_Click = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes).build();
		} else {
			mSoundPool_Click = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
	}

	// Card Disable
	private void setCardDisable() {
		// Puts every card back on the third frame of its group (index 3i + 2) and turns off focus,
		// so afterwards only the newly selected card blinks.
		for (int i = 0, j = 2; i < mIv_Character.length; i++) {
			mIv_Character[i].setFocusable(false);
			mIv_Character[i].setImageBitmap(mBitmap_Card[j]);
			j = j + 3;
		}
	}

	// 체크한 것이 없는 상태
	private void setCheckedFalse() {
		// Clears every flag, so the next tap on any card counts as a first tap.
		for (int i = 0; i < isChecked.length; i++) {
			isChecked[i] = false;
		}
	}

	@Override
	public void onResume() {
		// Releases the pool from an earlier resume before soundSetting replaces it; on the first
		// resume the field is still null.
		if (mSoundPool_Click != null) {
			mSoundPool_Click.release();
		}
		soundSetting();
		// Restarts the blink for the current selection after returning to this screen, in place of
		// any blink still queued, or the check sequence that a stop cut short.
		mHandler.removeMessages(mPresendSelected);
		// A stop during the check sequence resumes it from step 1, so the overlay plays again and
		// still ends in the game screen; otherwise the current card blinks again from obj 0.
		if (isChecking) {
			isChecking = false;
			mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHECK_1);
		} else {
			Message message_delyed = mHandler.obtainMessage(mPresendSelected, 0);
			mHandler.sendMessage(message_delyed);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops the blink and the check sequence while the screen is away; onResume starts them
		// again.
		isChecking = mHandler.hasMessages(DrinkingWar.HANDLER_CHECK_1) || mHandler.hasMessages(DrinkingWar.HANDLER_CHECK_2) || mHandler.hasMessages(DrinkingWar.HANDLER_CHECK_3)
				|| mHandler.hasMessages(DrinkingWar.HANDLER_CHECK_4);
		// Drops blink and check messages alike; isChecking has to be read before this, because
		// hasMessages finds nothing afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases the last pool that onResume built.
		if (mSoundPool_Click != null) {
			mSoundPool_Click.release();
		}
		super.onDestroy();
	}

	// 이미지뷰 눌렀을때
	@Override
	public void onClick(View v) {
		// Stops any blink or check step in progress; the card and confirm branches below post
		// whatever runs next.
		mHandler.removeCallbacksAndMessages(null);
		// Stores mPresendSelected as it stands before the switch below changes it.
		mDrinkApp.setCharacter(mPresendSelected);
		// Nothing is loaded while effect sounds are muted. Otherwise the sample is loaded again on
		// each tap and played from the load-complete listener, since SoundPool can only play a
		// loaded sample; each tap installs a new listener.
		if (!mDrinkApp.isEffectSoundMute()) {
			mSoundClickId = mSoundPool_Click.load(getActivity(),
					R.raw.soonsilclick, 1);
			mSoundPool_Click
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							// Full left and right volume, priority 1, no loop, normal rate.
							mSoundPool_Click.play(mSoundClickId, 1, 1, 1, 0,
									1f);
						}
					});
		}
		// Each card branch sets mPresendSelected to its character constant and lets
		// sendMessageSelected choose between starting a blink and confirming.
		switch (v.getId()) {
		case R.id.iv_soonsil_select_siri:
			mPresendSelected = DrinkingWar.SIRI;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_gne:
			mPresendSelected = DrinkingWar.GNE;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_taemin:
			mPresendSelected = DrinkingWar.TAEMIN;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_euntack:
			mPresendSelected = DrinkingWar.EUNTACK;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_siho:
			mPresendSelected = DrinkingWar.SIHO;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_yura:
			mPresendSelected = DrinkingWar.YURA;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_jongbum:
			mPresendSelected = DrinkingWar.JONGBUM;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_kimjong:
			mPresendSelected = DrinkingWar.KIMJONG;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_kichun:
			mPresendSelected = DrinkingWar.KICHUN;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_junghyun:
			mPresendSelected = DrinkingWar.JUNGHYUN;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_jintae:
			mPresendSelected = DrinkingWar.JINTAE;
			sendMessageSelected();
			break;
		case R.id.iv_soonsil_select_byungwoo:
			mPresendSelected = DrinkingWar.BYUNGWOO;
			sendMessageSelected();
			break;
		case R.id.btn_select_back:
			// Closes the hosting activity.
			getActivity().finish();
			break;
		case R.id.btn_select_character:
			// Confirm stores the current name and goes straight to the check sequence, whatever
			// isChecked holds.
			mDrinkApp.setStr_Character(mStr_Character[mPresendSelected]);
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHECK_1);
			break;
		default:
			break;
		}

	}

	/**
	 * A character what toggles that card's frame, and the four check whats form a chain in which
	 * each step posts the next.
	 */
	private void handlerMessage() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// obj carries the blink phase; a message without obj gives -1, which is handled
				// like phase 1.
				int status = -1;
				if (msg.obj != null) {
					status = (int) msg.obj;
				}
				switch (msg.what) {
				case DrinkingWar.SIRI:
					// Phase 0 shows frame 1 and queues phase 1; any other phase shows frame 2 and
					// queues phase 0. For example, obj 0 shows CARD_SIRI1 now, obj 1 shows
					// CARD_SIRI2 300 ms later, then obj 0 again, until the messages are removed.
					sendMessageCard(status == 0 ? DrinkingWar.CARD_SIRI1 : DrinkingWar.CARD_SIRI2, DrinkingWar.SIRI, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.GNE:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_GNE1 : DrinkingWar.CARD_GNE2, DrinkingWar.GNE, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.TAEMIN:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_TAEMIN1 : DrinkingWar.CARD_TAEMIN2, DrinkingWar.TAEMIN, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.EUNTACK:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_EUNTACK1 : DrinkingWar.CARD_EUNTACK2, DrinkingWar.EUNTACK, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.SIHO:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_SIHO1 : DrinkingWar.CARD_SIHO2, DrinkingWar.SIHO, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.YURA:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_YURA1 : DrinkingWar.CARD_YURA2, DrinkingWar.YURA, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.JONGBUM:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_JONGBUM1 : DrinkingWar.CARD_JONGBUM2, DrinkingWar.JONGBUM, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.KIMJONG:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_MACKJONG1 : DrinkingWar.CARD_MACKJONG2, DrinkingWar.KIMJONG, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.KICHUN:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_KICKUN1 : DrinkingWar.CARD_KICKUN2, DrinkingWar.KICHUN, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.JUNGHYUN:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_JUNGHYUN1 : DrinkingWar.CARD_JUNGHYUN2, DrinkingWar.JUNGHYUN, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.JINTAE:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_JINTAE1 : DrinkingWar.CARD_JINTAE2, DrinkingWar.JINTAE, status == 0 ? 1 : 0);
					break;
				case DrinkingWar.BYUNGWOO:
					sendMessageCard(status == 0 ? DrinkingWar.CARD_BYUNGWOO1 : DrinkingWar.CARD_BYUNGWOO2, DrinkingWar.BYUNGWOO, status == 0 ? 1 : 0);
					break;

				// Each check step sets the next overlay frame on the selected card's check view
				// and queues the next step after CARD_DELAY - 100 = 200 ms, so step 4 follows step
				// 1 by 600 ms.
				case DrinkingWar.HANDLER_CHECK_1:
					mIv_Check[mPresendSelected]
							.setImageBitmap(mBitmap_Check[0]);
					mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CHECK_2, CARD_DELAY - 100);
					break;

				case DrinkingWar.HANDLER_CHECK_2:
					mIv_Check[mPresendSelected]
							.setImageBitmap(mBitmap_Check[1]);
					mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CHECK_3, CARD_DELAY - 100);
					break;

				case DrinkingWar.HANDLER_CHECK_3:
					mIv_Check[mPresendSelected]
							.setImageBitmap(mBitmap_Check[2]);
					mHandler.sendEmptyMessageDelayed(DrinkingWar.HANDLER_CHECK_4, CARD_DELAY - 100);
					break;

				case DrinkingWar.HANDLER_CHECK_4:
					// Opens the game screen and clears the overlay, so the overlay is gone if this
					// screen is shown again.
					startFragment(GameFragment.class);
					mIv_Check[mPresendSelected].setImageBitmap(null);
					break;
				}
			}
		};

	}

	private void sendMessageSelected() {
		// First tap on a card: reset every card and flag, mark this card and start its blink at
		// phase 0 at once.
		if (!isChecked[mPresendSelected]) {
			setCardDisable();
			setCheckedFalse();
			isChecked[mPresendSelected] = true;
			Message message_delyed = mHandler.obtainMessage(
					mPresendSelected, 0);
			mHandler.sendMessage(message_delyed);
		} else {
			// Tap on the card already marked: clear the flags and every queued message and run the
			// check sequence, so tapping the same card twice confirms it.
			setCheckedFalse();
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(DrinkingWar.HANDLER_CHECK_1);
		}
		// Stored on both paths, indexed by the new selection.
		mDrinkApp.setStr_Character(mStr_Character[mPresendSelected]);
	}

	private void sendMessageCard(int card, int what, int status) {
		// Draws on the current selection's view, not on the view for what. The message then
		// re-posts what with the next phase after CARD_DELAY, and the chain runs until a
		// removeMessages or removeCallbacksAndMessages call drops it.
		mIv_Character[mPresendSelected].setImageBitmap(mBitmap_Card[card]);
		Message message_delyed = mHandler.obtainMessage(what,
				status);
		mHandler.sendMessageDelayed(message_delyed, CARD_DELAY);
	}
}
