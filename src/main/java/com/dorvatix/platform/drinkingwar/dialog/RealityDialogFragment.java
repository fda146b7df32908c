/*
 * Lets the user pick one of two games, beer pong or sliding plate, or close the picker. A pick
 * sets the matching flag on the application object, clears its main flag, starts that game's
 * activity and dismisses the dialog.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvatix.platform.drinkingwar.BeerPongActivity;
import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.SlidingPlateActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class RealityDialogFragment extends DialogFragment implements View.OnClickListener {
    private DrinkingWarApplication mDrinkApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reality_select_layout, container, false);
        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();

        // Repeats the assignment just above, so the field ends up holding the same application
        // object.
        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();

        Button btn_real_popup_exit = (Button)view.findViewById(R.id.btn_real_popup_exit);
        Button btn_real_popup_beerpong = (Button)view.findViewById(R.id.btn_real_popup_beerpong);
        Button btn_real_popup_sliding = (Button)view.findViewById(R.id.btn_real_popup_sliding);

        btn_real_popup_exit.setOnClickListener(this);
        btn_real_popup_beerpong.setOnClickListener(this);
        btn_real_popup_sliding.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_real_popup_exit:
                dismiss();
                break;

            case R.id.btn_real_popup_beerpong:
                // The flags are set before startActivity, so the application state already
                // reflects the choice when the new activity starts.
                mDrinkApp.setBeerPong(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), BeerPongActivity.class);
                startActivity(intent);
                // The dialog is dismissed after the activity starts, and the host activity is not
                // finished, so it stays beneath the new one.
                dismiss();
                break;

            case R.id.btn_real_popup_sliding:
                mDrinkApp.setSlidingPlate(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), SlidingPlateActivity.class);
                startActivity(intent);
                dismiss();
                break;
        }
    }
}
