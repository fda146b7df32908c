package com.dorvatix.platform.drinkingwar.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.dorvatix.platform.drinkingwar.R;

/**
 * Parent of the Soonsil game fragments, which all live in SoonsilActivity's frame_layout_soonsil.
 */
public class BaseFragment extends Fragment {

	/**
	 * Parallel arrays, as in SoonsilActivity: out's length drives the loop and each image is scaled
	 * to the fixed size given for it.
	 */
	protected void bitmapSettings(Bitmap[] out, int[] width, int[] height, int[] resId) {
		for (int i = 0; i < out.length; i++) {
			out[i] = BitmapFactory.decodeResource(getResources(), resId[i]);
			out[i] = Bitmap.createScaledBitmap(out[i], width[i], height[i], true);
		}
	}

	/**
	 * Replaces this fragment with a new instance of the given class. The transaction goes on the
	 * back stack, so finishFragment in the new one returns here.
	 */
	protected void startFragment(Class<? extends Fragment> fragmentClass) {
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_layout_soonsil, Fragment.instantiate(getActivity(), fragmentClass.getName()))
				.addToBackStack(null)
				.commit();
	}

	protected void finishFragment() {
		getFragmentManager().popBackStack();
	}
}
