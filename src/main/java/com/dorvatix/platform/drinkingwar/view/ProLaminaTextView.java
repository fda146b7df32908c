package com.dorvatix.platform.drinkingwar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProLaminaTextView extends TextView {

	private static final String TAG = "MyTextView";
	/**
	 * Stays null when the font asset fails to load.
	 */
	private Typeface tf;

	/**
	 * Only the constructors that take attributes load the bundled font, so a view built in code
	 * with this one keeps the default typeface.
	 */
	public ProLaminaTextView(Context context) {
		super(context);
	}

	public ProLaminaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/CT_ProLamina.ttf");
		} catch (Exception e) {
			// the default typeface is used if the font cannot be loaded
		}

		this.setTypeface(tf);
	}

	public ProLaminaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/CT_ProLamina.ttf");
		} catch (Exception e) {
			// the default typeface is used if the font cannot be loaded
		}

		this.setTypeface(tf);
	}

}
