/*
 * Shows a hint for a quiz question: a person line and a year line in the app's font, both filled
 * from arguments set through setAgument. The category picks the label for the person line. A tap
 * on the exit image, on the outer layout or outside the dialog closes it.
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

public class HintDialogFragment extends DialogFragment implements View.OnClickListener {
    private DrinkingWarApplication mDrinkApp;
    private Typeface font_lottedream;

    private ImageView btn_exit;
    private TextView txt_hint_people;
    private TextView txt_hint_year;

    private String category;
    private String people;
    /**
     * Read back with getInt, which gives 0 if no year was put.
     */
    private int year;

    // Kept in the arguments, which the system hands back to the fragment it makes again after a
    // rotation or a process restore.
    public void setAgument(String category, String people, int year){
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("people", people);
        args.putInt("year", year);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.hint_layout, container ,false);

        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();
        category = getArguments().getString("category");
        people = getArguments().getString("people");
        year = getArguments().getInt("year");

        font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf");

        btn_exit = (ImageView) view.findViewById(R.id.btn_exit);

        txt_hint_people = (TextView)view.findViewById(R.id.txt_hint_people);
        txt_hint_year = (TextView)view.findViewById(R.id.txt_hint_year);

        txt_hint_people.setTypeface(font_lottedream);
        txt_hint_year.setTypeface(font_lottedream);

        sethintText();
        // Built from the year label, a colon, the number and the unit, e.g. 1999 shows the year_
        // string, " : 1999" and the year string.
        txt_hint_year.setText(getResources().getString(R.string.year_) + " : " + year + getResources().getString(R.string.year));

        btn_exit.setOnClickListener(this);
        // The outer layout lies inside the dialog's own view, so tapping it has to dismiss by
        // hand.
        view.findViewById(R.id.layout_outside).setOnClickListener(this);
        // Lets a touch beyond the dialog window cancel it as well.
        getDialog().setCanceledOnTouchOutside(true);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;
            case R.id.layout_outside:
                dismiss();
                break;
        }
    }

    private void sethintText() {
        // Only jonghyun_game and initial_quiz fill the people line, labelled singer or actor; any
        // other category leaves the layout text, and a null category throws.
        switch (category) {
            case "jonghyun_game":
                txt_hint_people.setText(getResources().getString(R.string.singer) + " : " + people);
                break;
            case "initial_quiz":
                txt_hint_people.setText(getResources().getString(R.string.actor) + " : " + people);
                break;
        }
    }
}
