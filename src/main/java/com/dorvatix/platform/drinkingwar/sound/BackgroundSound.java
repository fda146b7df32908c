/*
 * Plays looping background music picked by the application's current screen number, loading each
 * track from a media/music_files folder inside the app-private "drinkingwar" directory. The
 * application object, taken from the given activity, supplies the mute setting and the screen
 * number, and records whether background sound is on. startBackgroundSound creates and starts a
 * player in the shared mediaPlayer field, stopBackgroundSound stops and releases it, and isRunning
 * reads its state.
 */
package com.dorvatix.platform.drinkingwar.sound;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class BackgroundSound
{
	private Activity mActivity = null;
	private DrinkingWarApplication mDrinkApp = null;
	/**
	 * Null until a listed screen creates a player, and set back to null by stopBackgroundSound;
	 * isRunning relies on that null to report false.
	 */
	private MediaPlayer mediaPlayer;
	
	public BackgroundSound(Activity activity)
	{
		mActivity = activity;
		
		// The cast requires the activity's application to be a DrinkingWarApplication, otherwise
		// this throws ClassCastException.
		mDrinkApp = (DrinkingWarApplication)mActivity.getApplication();
	}

	/**
	 * Does nothing while muted. Screen numbers with no case below leave mediaPlayer as it was,
	 * which is null if no player was ever created or the last one was stopped.
	 */
	public void startBackgroundSound()
	{	
		if( !mDrinkApp.isBackgoundSoundMute() )
		{
			/* 현재 화면 번호에 맞는 배경음악 선택 */
			switch (mDrinkApp.getPresentActivity()) 
			{
				case DrinkingWar.MAIN_ACTIVITY:
					// The path is the getDir File's string plus a fixed folder and file name,
					// parsed as a Uri; MediaPlayer.create returns null when the file is missing or
					// cannot be prepared.
					mediaPlayer = MediaPlayer.create(mActivity, 
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"newbackground_music.ogg"));
					break;
				case DrinkingWar.SHARK_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"shark_background.ogg"));
					break;
				case DrinkingWar.CATCHMOUSE_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"mouse_background.ogg"));
					break;
				case DrinkingWar.FINGER_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"finger_background.ogg"));
					break;
				case DrinkingWar.TRUTH_ACTIVITY_ALL:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"all.ogg"));
					break;
				case DrinkingWar.TRUTH_ACTIVITY_19TALK:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"talk19.ogg"));
					break;					
				case DrinkingWar.TRUTH_ACTIVITY_LOVE:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"love.ogg"));
					break;				
				case DrinkingWar.SOONSIL_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"soonsilbackground.ogg"));
					break;
				case DrinkingWar.BEER_PONG_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"background_beer_pong.mp3"));					
					break;
				case DrinkingWar.UPDOWN_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"updown_background.ogg"));					
					break;
				case DrinkingWar.SLIDING_PLATE_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"slidng_plate_background.mp3"));						
					break;
				// These three screen numbers fall through to share one track.
				case DrinkingWar.FIND_DIFFERENCE_GAME_ACTIVITY:
				case DrinkingWar.GOONGHAP_GAME_ACTIVITY:
				case DrinkingWar.FUCK_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"background_find_difference_game.mp3"));						
					break;

				case DrinkingWar.MOVIE_GAME_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"background_movie_game.mp3"));						
					break;
				case DrinkingWar.FOOD_GAME_ACTIVITY:
					mediaPlayer = MediaPlayer.create(mActivity,
							Uri.parse(mActivity.getDir("drinkingwar", Context.MODE_PRIVATE)+"/media/music_files/"+"background_food_game.mp3"));								
					break;
			}
			
			// Guards against both a failed create and a screen number with no case; the flag below
			// is still set to true in either situation.
			if( mediaPlayer != null )
			{
				// Looping is set before start so the track repeats until stopBackgroundSound is
				// called.
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
			/* Background sound 상태 변화 */
			mDrinkApp.setBackgroundSound(true);
		}
	}
	
	/**
	 * The stopped player is released and dropped; only a listed screen in startBackgroundSound
	 * creates a new one. The flag is cleared even when nothing was playing.
	 */
	public void stopBackgroundSound()
	{
		if( mediaPlayer != null )
		{
			mediaPlayer.stop();
			// release frees the player's resources, and a released player cannot be reused, so the
			// field is nulled next; a second stop call then skips this block.
			mediaPlayer.release();
			mediaPlayer = null;
		}

		/* Background sound 상태 변화 */
		mDrinkApp.setBackgroundSound(false);
	}
	
	public boolean isRunning()
	{
		// A stopped, paused or finished player reports false here, as does a null field.
		if( mediaPlayer != null )
			return mediaPlayer.isPlaying();
		else
			return false;
	}
}
