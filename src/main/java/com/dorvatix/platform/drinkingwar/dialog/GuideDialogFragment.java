/*
 * Shows the guide text for one game in the app's font, chosen by a category string passed in
 * through setAgument. onCreateView reads the category from the arguments, loads both font weights
 * from the application's font path, wires the exit and OK images and lets setGuideText pick the
 * text. Both images only dismiss the dialog.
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

public class GuideDialogFragment extends DialogFragment implements View.OnClickListener {
    private DrinkingWarApplication mDrinkApp;
    private Typeface font_lottedream;
    private Typeface font_lottedream_bold;

    private ImageView btn_exit;
    private ImageView btn_ok;
    private TextView txt_guide;

    /**
     * Read from the arguments in onCreateView; setGuideText switches on it, so setAgument must be
     * called before the dialog is shown.
     */
    private String category;

    // Kept in the arguments, which the system hands back to the fragment it makes again after a
    // rotation or a process restore.
    public void setAgument(String category){
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.guide_dialog_layout, container ,false);

        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();
        category = getArguments().getString("category");

        // The font file name is appended straight to getFontPath, so that path must end with a
        // separator.
        font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf");
        font_lottedream_bold = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_bold.ttf");

        btn_exit = (ImageView) view.findViewById(R.id.btn_exit);
        btn_ok = (ImageView) view.findViewById(R.id.btn_ok);

        txt_guide = (TextView)view.findViewById(R.id.txt_guide);
        txt_guide.setTypeface(font_lottedream);

        setGuideText();

        btn_exit.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;

            // OK does the same as exit: it only closes the guide.
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }

    private void setGuideText() {

        // A switch on a null String throws a NullPointerException, and a category with no matching
        // case leaves the text as the layout set it.
        switch (category) {
            case "jonghyun_game":
                txt_guide.setText(R.string.jonghyun_game);
                break;

            case "initial_quiz":
                txt_guide.setText(R.string.initial_quiz);
                break;
            case "bokbulbok_game":
                txt_guide.setText(R.string.bokbulbok_game);
                break;

            case "bomb_game":
                txt_guide.setText(R.string.bomb_game);
                break;

            case "catch_mouse":
                txt_guide.setText(R.string.catch_mouse);
                break;

            case "sonbyungho_game":
                txt_guide.setText(R.string.sonbyungho_game);
                break;

            case "shark_game":
                txt_guide.setText(R.string.shark_game);
                break;

            case "finger_game":
                txt_guide.setText(R.string.finger_game);
                break;

            case "fuckthedealer":
                txt_guide.setText(R.string.fuckthedealer);
                break;

            case "truth_game":
                txt_guide.setText(R.string.truth_game);
                break;

            case "beerpong_game":
                txt_guide.setText(R.string.beerpong_game);
                break;

            case "roulette_game":
                txt_guide.setText(R.string.roulette_game);
                break;

            case "updown_game":
                txt_guide.setText(R.string.updown_game);
                break;

            case "sliding_game":
                txt_guide.setText(R.string.sliding_game);
                break;

            case "find_difference_game":
                txt_guide.setText(R.string.find_difference_game);
                break;

            case "telepathy_game":
                txt_guide.setText(R.string.telepathy_game);
                break;

            // The one case where key and resource differ: movie_quiz shows the movie_game string.
            case "movie_quiz":
                txt_guide.setText(R.string.movie_game);
                break;

            case "quote_game":
                txt_guide.setText(R.string.quote_game);
                break;

            case "food_game":
                txt_guide.setText(R.string.food_game);
                break;
        }
    }
}
