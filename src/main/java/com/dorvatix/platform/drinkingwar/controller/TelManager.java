/*
 * Keeps the shared background music in step with phone calls. When the phone starts ringing, the
 * music is stopped and the application's ringing flag is set; when the line returns to idle, the
 * flag is cleared and the music restarts unless the home-button flag is set. All the work is done
 * in the constructor, which registers the listener.
 */
package com.dorvatix.platform.drinkingwar.controller;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;

public class TelManager {

    private DrinkingWarApplication mDrinkApp;

    public TelManager(final Activity activity) {

        mDrinkApp = (DrinkingWarApplication) activity.getApplication();
        //전화 감지
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener reaches the application through this TelManager instance, so it depends
        // only on the application object, not on the activity passed in.
        telephonyManager.listen(new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // The player is fetched on every callback so that a player swapped in later is
                // used; it must not be null at that point.
                BackgroundSound bgm = mDrinkApp.getBackgroundSound();
                switch (state){
                    case TelephonyManager.CALL_STATE_IDLE :
                        Log.d("jtest","CALL_STATE_IDLE");
                        mDrinkApp.setRinging(false);
                        // Checking isRunning avoids starting the music twice, and the home-button
                        // check stops a call that ends while the app is in the background from
                        // starting music.
                        if(!bgm.isRunning() && !mDrinkApp.isHomeButton()) {
                            Log.d("jtest", "CALL_STATE_IDLE startBackground");
                            bgm.startBackgroundSound();
                        }
                        break;

                    // Answering a call leaves the music stopped from the RINGING step; a call that
                    // reaches OFFHOOK without ringing first leaves the music as it was.
                    case TelephonyManager.CALL_STATE_OFFHOOK :
                        Log.d("jtest","CALL_STATE_OFFHOOK");
                        break;

                    case TelephonyManager.CALL_STATE_RINGING :
                        Log.d("jtest","CALL_STATE_RINGING");
                        mDrinkApp.setRinging(true);
                        if(bgm.isRunning()){
                            bgm.stopBackgroundSound();
                        }
                        break;
                }
            }
        },PhoneStateListener.LISTEN_CALL_STATE);

    }
}
