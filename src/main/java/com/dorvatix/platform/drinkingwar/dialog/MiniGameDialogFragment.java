/*
 * Menu dialog that offers two mini games or exit. onCreateView inflates the layout, keeps the
 * application object and attaches onClick to three buttons. Each game choice sets that game's flag
 * on the application, clears the main flag, starts the game's activity from the fragment and
 * dismisses the menu, while exit only dismisses.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvatix.platform.drinkingwar.FindTheDifferenceActivity;
import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.TelepathyGameActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class MiniGameDialogFragment extends DialogFragment implements View.OnClickListener {

    private DrinkingWarApplication mDrinkApp;

    // Fragment 가 생성되면 자동으로 호출되는 메서드
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.mini_game_select_layout, container, false );
        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();

        findViewById(view);

        return view;
    }

    /**
     * Despite its name, it only looks up the three buttons in the given view and makes this
     * fragment their click listener.
     */
    private void findViewById(View view) {
        Button btn_exit = (Button)view.findViewById(R.id.btn_exit);
        Button btn_telepathy = (Button)view.findViewById(R.id.btn_telepathy);
        Button btn_spot_difference = (Button)view.findViewById(R.id.btn_spot_difference);

        btn_exit.setOnClickListener(this);
        btn_telepathy.setOnClickListener(this);
        btn_spot_difference.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;
            case R.id.btn_telepathy:
                // The flags are changed before startActivity and the menu closes last, so they
                // already hold when the game screen is launched.
                mDrinkApp.setTelepathy(true);
                mDrinkApp.setMain(false);
                Intent telepathyGame = new Intent(getActivity(), TelepathyGameActivity.class);
                startActivity(telepathyGame);
                dismiss();
                break;
            case R.id.btn_spot_difference:
                mDrinkApp.setFindDifference(true);
                mDrinkApp.setMain(false);
                Intent intent = new Intent(getActivity(), FindTheDifferenceActivity.class);
                startActivity(intent);
                dismiss();
                break;
        }
    }
}
