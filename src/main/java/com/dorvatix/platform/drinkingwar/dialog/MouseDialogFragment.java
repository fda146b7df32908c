/*
 * Shows the stored catch-mouse best score in a dialog with an exit button. onCreateView inflates
 * the layout, reads the font path and best score from the application, styles and fills the score
 * text, and routes the exit button to onClick, which dismisses the dialog.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

/**
 * The catch-mouse "new best score" dialog. CatchMouseActivity stores the new best in the
 * application before showing it.
 */
public class MouseDialogFragment extends DialogFragment implements View.OnClickListener {
    private DrinkingWarApplication mDrinkApp;

    private ImageView btn_exit;
    private TextView tv_mouse_best_score;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mouse_best_dialog_layout, container, false);

        // The cast requires the app's Application class to be DrinkingWarApplication.
        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();

        btn_exit = (ImageView) view.findViewById(R.id.btn_exit);
        tv_mouse_best_score = (TextView) view.findViewById(R.id.tv_mouse_best_score);

        tv_mouse_best_score.setTypeface(Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf"));
        // The score is read once here, so a later change shows only when the view is created
        // again.
        tv_mouse_best_score.setText("NEW BEST SCORE!\n" + mDrinkApp.getBestScore());

        btn_exit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The exit button is the only view given this listener.
        case R.id.btn_exit:
            dismiss();
            break;
        }
    }
}
