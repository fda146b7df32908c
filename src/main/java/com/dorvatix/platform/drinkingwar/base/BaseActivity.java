package com.dorvatix.platform.drinkingwar.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the game activities; they use the support fragment manager it provides.
 */
public class BaseActivity extends FragmentActivity {
}
