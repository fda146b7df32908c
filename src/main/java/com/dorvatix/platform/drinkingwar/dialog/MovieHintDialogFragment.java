/*
 * Shows a movie hint dialog with three tab buttons (release date, performing actors and summary)
 * that switch one text view between three strings. The strings travel through the fragment
 * arguments set by setAgument and are read back in onCreateView, which opens on the release-date
 * tab. onClick keeps exactly one tab selected with the text in step with it, and dismisses the
 * dialog on the exit button or a tap on the outer layout.
 */
package com.dorvatix.platform.drinkingwar.dialog;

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

public class MovieHintDialogFragment extends DialogFragment implements View.OnClickListener {
    private ImageButton btnReleaseDate, btnPerformingActors, btnSummary;
    private DrinkingWarApplication mDrinkApp;
    private TextView txtViewHint;
    private String releaseDate, performingActor, summary;

    // Kept in the arguments, which the system hands back to the fragment it makes again after a
    // rotation or a process restore.
    public void setAgument(String releaseDate, String performingActor, String summary) {
        Bundle args = new Bundle();
        args.putString("releaseDate", releaseDate);
        args.putString("performingActor", performingActor);
        args.putString("summary", summary);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movie_hint_layout, container, false);

        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();
        // The arguments are read without a null check, so setAgument must have been called before
        // the dialog is shown.
        releaseDate = getArguments().getString("releaseDate");
        performingActor = getArguments().getString("performingActor");
        summary = getArguments().getString("summary");
        // The typeface is loaded from a file under the application's font path, not from assets.
        Typeface font_lottedream = Typeface.createFromFile(mDrinkApp.getFontPath() + "lottemartdream_medium.ttf");
        btnReleaseDate = (ImageButton)view.findViewById(R.id.btn_release_date);
        btnPerformingActors = (ImageButton)view.findViewById(R.id.btn_performing_actors);
        btnSummary = (ImageButton)view.findViewById(R.id.btn_summary);
        txtViewHint = (TextView)view.findViewById(R.id.txt_view_hint);

        txtViewHint.setTypeface(font_lottedream);
        txtViewHint.setText(releaseDate);

        // This initial selection matches the text set just above, and onClick keeps the same
        // pairing for every tab.
        btnReleaseDate.setSelected(true);

        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.layout_outside).setOnClickListener(this);
        btnReleaseDate.setOnClickListener(this);
        btnPerformingActors.setOnClickListener(this);
        btnSummary.setOnClickListener(this);
        // Along with the layout_outside listener, this lets a touch outside the dialog window
        // cancel it.
        getDialog().setCanceledOnTouchOutside(true);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
            case R.id.layout_outside:
                dismiss();
                break;

            // Each tab case clears the other two selections and sets its own, so only one tab is
            // selected at any time.
            case R.id.btn_release_date:
                btnReleaseDate.setSelected(true);
                btnPerformingActors.setSelected(false);
                btnSummary.setSelected(false);
                txtViewHint.setText(releaseDate);
                break;

            case R.id.btn_performing_actors:
                btnReleaseDate.setSelected(false);
                btnPerformingActors.setSelected(true);
                btnSummary.setSelected(false);
                txtViewHint.setText(performingActor);
                break;

            case R.id.btn_summary:
                btnReleaseDate.setSelected(false);
                btnPerformingActors.setSelected(false);
                btnSummary.setSelected(true);
                txtViewHint.setText(summary);
                break;
        }
    }
}
