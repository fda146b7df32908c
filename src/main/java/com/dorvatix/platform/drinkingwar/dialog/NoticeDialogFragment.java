/*
 * Shows a notice dialog with an exit button and a notice button. The exit button only closes the
 * dialog. The notice button also reports RESULT_OK to whoever started the host activity and then
 * finishes that activity, so the choice reaches the previous screen through its activity result.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.app.Activity;
import android.content.Intent;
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

public class NoticeDialogFragment extends DialogFragment implements View.OnClickListener {
    private final String LOTTE_MEDIUM = "fonts/lottemartdream_medium.ttf";
    private final String LOTTE_BOLD = "fonts/lottemartdream_bold.ttf";
    private final int REQUEST_CODE = 200;

    private DrinkingWarApplication mDrinkApp;
    private ImageView btn_exit, btn_notice;
    private TextView txt_guide;
    private Typeface font_lottedream, font_lottedream_bold;

    private Intent intent;
    private String category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_dialog_layout,  container, false);

        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();
        // Both typefaces are read from files under the application's font path; only the medium
        // one is applied to the notice text.
        font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf");
        font_lottedream_bold = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_bold.ttf");

        btn_exit = (ImageView)view.findViewById(R.id.btn_exit);
        btn_notice = (ImageView)view.findViewById(R.id.btn_notice);
        // The view with id txt_notice is stored in the field named txt_guide.
        txt_guide = (TextView)view.findViewById(R.id.txt_notice);
        txt_guide.setTypeface(font_lottedream);

        btn_exit.setOnClickListener(this);
        btn_notice.setOnClickListener(this);

        intent = new Intent();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;

            case R.id.btn_notice:
                // The result is set before finish, so the caller receives RESULT_OK instead of the
                // default cancelled result.
                dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
        }
    }
}
