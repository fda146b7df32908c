/*
 * Game picker dialog with four game buttons and an exit button. A game button sets that game's
 * running flag to true and isMain to false on the shared application, starts the game's activity
 * and then dismisses the picker. Exit only dismisses and changes no state. onClick uses the
 * application reference stored in onCreateView, so it depends on the view having been created
 * first.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvatix.platform.drinkingwar.BokbulbokActivity;
import com.dorvatix.platform.drinkingwar.ParomaGameActivity;
import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.RussianRouletteActivity;
import com.dorvatix.platform.drinkingwar.SharkActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class BokbulbokDialogFragment extends DialogFragment implements View.OnClickListener {

    private DrinkingWarApplication mDrinkApp;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bokbulbok_select_layout, container, false);
        // Stored for onClick, which writes the game flags through it.
        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();
        Button btnBeer = (Button)view.findViewById(R.id.btn_bok_popup_beer);
        Button btnExit = (Button)view.findViewById(R.id.btn_bok_popup_exit);
        Button btnShark = (Button)view.findViewById(R.id.btn_bok_popup_shark);
        Button btnRoulette = (Button)view.findViewById(R.id.btn_bok_popup_roulette);
        Button btnParoma = (Button)view.findViewById(R.id.btn_bok_popup_paroma);


        btnBeer.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnShark.setOnClickListener(this);
        btnRoulette.setOnClickListener(this);
        btnParoma.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent =null;
        // In each game branch the flags are set before startActivity, so they are already in place
        // when the new activity reads them.
        switch (view.getId()){
            case R.id.btn_bok_popup_beer:
                mDrinkApp.setBeer(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), BokbulbokActivity.class);
                startActivity(intent);
                dismiss();
                break;
            case R.id.btn_bok_popup_shark:
                mDrinkApp.setShark(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), SharkActivity.class);
                startActivity(intent);
                dismiss();
                break;
            case R.id.btn_bok_popup_roulette:
                mDrinkApp.setRoulette(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), RussianRouletteActivity.class);
                startActivity(intent);
                dismiss();
                break;
            // Leaves every flag, including isMain, untouched.
            case R.id.btn_bok_popup_exit:
                dismiss();
                break;
            case R.id.btn_bok_popup_paroma:
                mDrinkApp.setParoma(true);
                mDrinkApp.setMain(false);
                intent = new Intent(getActivity(), ParomaGameActivity.class);
                startActivity(intent);
                dismiss();
        }
    }

}
