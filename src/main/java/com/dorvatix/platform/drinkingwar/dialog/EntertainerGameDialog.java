/*
 * Lets the user pick one of two entertainer games or close the menu. onCreateView inflates the
 * layout, keeps the application object and wires the three buttons to onClick. Each game choice
 * sets that game's flag on the application, clears the main flag, starts the game's activity and
 * dismisses the dialog.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvatix.platform.drinkingwar.JongHyunActivity;
import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.SonByungHoActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class EntertainerGameDialog extends DialogFragment implements View.OnClickListener {

    private DrinkingWarApplication mDrinkApp;

    // Fragment 가 생성되면 자동으로 호출되는 메서드
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.entertainer_game_select_layout, container, false );
        // Kept for onClick, which sets the game flags on it.
        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();

        findViewById(view);

        return view;
    }

    private void findViewById(View view) {
        Button btn_exit = (Button)view.findViewById(R.id.btn_exit);
        Button btn_jonghyun = (Button)view.findViewById(R.id.btn_jonghyun);
        Button btn_sonbyungho = (Button)view.findViewById(R.id.btn_sonbyungho);

        btn_exit.setOnClickListener(this);
        btn_jonghyun.setOnClickListener(this);
        btn_sonbyungho.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;
            case R.id.btn_jonghyun:
                mDrinkApp.setJongHyun(true);
                mDrinkApp.setMain(false);

                Intent jonghyunGame = new Intent(getActivity(), JongHyunActivity.class);
                // Started through the host activity with request code 200, so the result goes to
                // that activity's onActivityResult and not to this fragment, which is dismissed
                // right after.
                getActivity().startActivityForResult(jonghyunGame, 200);
                dismiss();
                break;
            case R.id.btn_sonbyungho:
                mDrinkApp.setSon(true);
                mDrinkApp.setMain(false);

                Intent sonGame = new Intent(getActivity(), SonByungHoActivity.class);
                // Started from the fragment itself and without a result, unlike the other game.
                startActivity(sonGame);
                dismiss();
                break;
        }
    }
}
