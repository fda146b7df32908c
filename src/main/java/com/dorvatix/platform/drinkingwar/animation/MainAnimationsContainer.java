/*
 * Builds looping two-frame animations for the main screen's tiles. A lazily created single
 * instance provides one factory per tile, each pairing an ImageView with that tile's two
 * drawables. The returned FramesSequenceAnimation posts a Runnable to a main-looper Handler; each
 * run shows the current frame, advances the index and reposts itself, so the loop lasts until stop
 * removes the pending post. start runs the first frame synchronously, so it belongs on the main
 * thread.
 */
package com.dorvatix.platform.drinkingwar.animation;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorvatix.platform.drinkingwar.R;

/**
 * Frame loops for the main screen tiles: each factory binds one tile's two frames to its
 * ImageView.
 */
public class MainAnimationsContainer {
	/**
	 * With two frames, each image stays 200 ms and a full cycle takes 400 ms.
	 */
	private static final int FRAME_DURATION_MS = 200;

	/**
	 * Created on the first getInstance call; the factories keep no state, so one instance serves
	 * every tile.
	 */
	private static MainAnimationsContainer sInstance;

	public static MainAnimationsContainer getInstance() {
		if (sInstance == null) {
			sInstance = new MainAnimationsContainer();
		}
		return sInstance;
	}

	public FramesSequenceAnimation createEnterAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_enter_1, R.drawable.main_tile_enter_2);
	}

	public FramesSequenceAnimation createChoAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_quiz_1, R.drawable.main_tile_quiz_2);
	}

	public FramesSequenceAnimation createBokAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_bokbulbok_1, R.drawable.main_tile_bokbulbok_2);
	}

	public FramesSequenceAnimation createMouseAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_mouse_1, R.drawable.main_tile_mouse_2);
	}

	public FramesSequenceAnimation createBombAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_bomb_1, R.drawable.main_tile_bomb_2);
	}

	public FramesSequenceAnimation createFingerAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_finger_1, R.drawable.main_tile_finger_2);
	}

	public FramesSequenceAnimation createTruthAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_truth_1, R.drawable.main_tile_truth_2);
	}

	public FramesSequenceAnimation createSoonsilAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_soonsil_1, R.drawable.main_tile_soonsil_2);
	}

	public FramesSequenceAnimation createRealityAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_reality_1, R.drawable.main_tile_reality_2);
	}

	public FramesSequenceAnimation createUpDownAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_updown_1, R.drawable.main_tile_updown_2);
	}

	public FramesSequenceAnimation createMinigameAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_find_difference_1, R.drawable.main_tile_find_difference_2);
	}

	public FramesSequenceAnimation createFuckAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_fuck_1, R.drawable.main_tile_fuck_2);
	}

	public FramesSequenceAnimation createMovieAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_movie_1, R.drawable.main_tile_movie_2);
	}

	public FramesSequenceAnimation createQuoteAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_quote_1, R.drawable.main_tile_quote_2);
	}

	public FramesSequenceAnimation createFoodAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, R.drawable.main_tile_food_1, R.drawable.main_tile_food_2);
	}

	/**
	 * Loops its frames on one ImageView on the main thread.
	 */
	public static class FramesSequenceAnimation {
		/**
		 * Posted frames run on the main thread, where ImageView may be changed.
		 */
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final ImageView mImageView;
		private final int[] mFrames;
		/**
		 * Index of the frame the next run shows, kept in [0, mFrames.length) by the modulo below.
		 */
		private int mIndex;

		private final Runnable mNextFrame = new Runnable() {
			@Override
			public void run() {
				mImageView.setImageResource(mFrames[mIndex]);
				// With two frames the index goes 0, 1, 0, 1, so the tile alternates between its
				// images.
				mIndex = (mIndex + 1) % mFrames.length;
				// Reposting is what keeps the loop alive; while a post is pending, the Handler
				// holds this Runnable and through it the ImageView.
				mHandler.postDelayed(this, FRAME_DURATION_MS);
			}
		};

		/**
		 * Private, so instances come only from the factories above, each of which passes two
		 * frames.
		 */
		private FramesSequenceAnimation(ImageView imageView, int... frames) {
			mImageView = imageView;
			mFrames = frames;
		}

		/**
		 * Shows the first frame at once, then the next one every FRAME_DURATION_MS. Calling it
		 * while running starts the loop over.
		 */
		public void start() {
			// Without this removal, a restart would leave the old post pending, run two chains at
			// once and switch frames twice as often.
			mHandler.removeCallbacks(mNextFrame);
			mIndex = 0;
			// Running directly shows frame 0 at once and schedules frame 1 after
			// FRAME_DURATION_MS.
			mNextFrame.run();
		}

		/**
		 * Drops the pending frame, so no frame replaces the image set before or after this call.
		 */
		public void stop() {
			mHandler.removeCallbacks(mNextFrame);
		}
	}
}
