/*
 * Shows a one-message guide dialog for the beer pong game: who goes first, or which team won.
 * setArgument chooses the message, and onCreateView reads the type back from the arguments,
 * inflates the layout, applies the font and asks getMessage for the text. getMessage also swaps
 * the close button's image, so it must run after that button is found. Closing the dialog
 * dismisses it and passes the dismissal on to the host activity.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class BeerPongGuideDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Values stored under the "guide_type" argument key; any other value is shown the same way as
     * GUIDE_TYPE_WHO_IS_FIRST.
     */
    public static final int GUIDE_TYPE_WHO_IS_FIRST = 0;
    public static final int GUIDE_TYPE_RED_TEAM_WIN = 1;
    public static final int GUIDE_TYPE_BLUE_TEAM_WIN = 2;

    private TextView txt_guide;
    private ImageButton btnCloseDialog;
    private Typeface font_lottedream;
    private DrinkingWarApplication mDrinkApp;
    private int guideType;

    /**
     * Must be called before the dialog is shown. The type is kept in the arguments Bundle too, so a
     * re-created fragment shows the same message.
     */
    public void setArgument(int guideType) {
        this.guideType = guideType;
        Bundle args = new Bundle();
        args.putInt("guide_type", guideType);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beer_pong_guide_dialog, container, false);
        // If no arguments were set, guideType keeps its field default of 0, which is
        // GUIDE_TYPE_WHO_IS_FIRST.
        if (getArguments() != null)
            guideType = getArguments().getInt("guide_type");

        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();
        font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath()+"lottemartdream_medium.ttf");

        txt_guide = (TextView)view.findViewById(R.id.txt_guide);
        txt_guide.setTypeface(font_lottedream);

        btnCloseDialog = (ImageButton)view.findViewById(R.id.btn_close_dialog);
        btnCloseDialog.setOnClickListener(this);

        // Must come after btnCloseDialog is assigned, because getMessage sets that button's
        // background.
        txt_guide.setText(getMessage());

        return view;
    }

    /**
     * Returns the text for the current type and sets the button image to match. For example, type
     * 2 gives the restart image and the blue-team-win string, while an unknown type such as 5
     * takes the default branch and looks exactly like type 0.
     */
    private String getMessage() {
        String strMessage;
        switch (guideType){
            case GUIDE_TYPE_WHO_IS_FIRST:

                btnCloseDialog.setBackgroundResource(R.drawable.selector_btn_next);
                strMessage = getString(R.string.beer_pong_first);
                break;

            case GUIDE_TYPE_RED_TEAM_WIN:

                btnCloseDialog.setBackgroundResource(R.drawable.btn_shark_restart);
                strMessage = getString(R.string.beer_pong_red_team_win);
                break;

            case GUIDE_TYPE_BLUE_TEAM_WIN:
                btnCloseDialog.setBackgroundResource(R.drawable.btn_shark_restart);
                strMessage = getString(R.string.beer_pong_blue_team_win);
                break;

            default :
                btnCloseDialog.setBackgroundResource(R.drawable.selector_btn_next);
                strMessage = getString(R.string.beer_pong_first);
                break;
        }

        return strMessage;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only a host activity that implements DialogInterface.OnDismissListener is notified. A
        // host that does not implement it, or a null activity, causes an exception that is printed
        // and swallowed, so dismissal still completes.
        try {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
