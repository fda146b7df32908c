/*
 * Binds one plate's ImageView to its rank and score labels and keeps its touch, score and rank
 * state. The constructor stores the model as the image view's tag, so code holding only the view
 * can reach it. initializePlateInfo puts everything back to its starting values.
 */
package com.dorvatix.platform.drinkingwar.Model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PlateModel {
    private ImageView plateImageView;
    private TextView txtViewRank;
    private TextView txtViewScore;
    private boolean isActionDown = false;
    /**
     * A score of -1 marks a plate that has no score yet; rank starts at 1.
     */
    private float score = -1;
    private int rank = 1;

    public PlateModel(ImageView plateImageView, TextView txtViewRank, TextView txtViewScore) {
        this.plateImageView = plateImageView;
        this.txtViewRank = txtViewRank;
        this.txtViewScore = txtViewScore;
        // Only the view passed here carries the tag; setPlateImageView swaps in a new view without
        // tagging it.
        plateImageView.setTag(this);
    }

    public TextView getTxtViewRank() {
        return txtViewRank;
    }

    public void setTxtViewRank(TextView txtViewRank) {
        this.txtViewRank = txtViewRank;
    }

    public TextView getTxtViewScore() {
        return txtViewScore;
    }

    public void setTxtViewScore(TextView txtViewScore) {
        this.txtViewScore = txtViewScore;
    }

    public ImageView getPlateImageView() {
        return plateImageView;
    }

    public void setPlateImageView(ImageView plateImageView) {
        this.plateImageView = plateImageView;
    }

    public boolean isActionDown() {
        return isActionDown;
    }

    public void setActionDown(boolean actionDown) {
        isActionDown = actionDown;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Restores the constructor defaults, hides both labels with GONE so they take no layout space,
     * and stops any animation on the plate image.
     */
    public void initializePlateInfo(){
        isActionDown = false;
        score = -1;
        rank = 1;
        txtViewRank.setVisibility(View.GONE);
        txtViewScore.setVisibility(View.GONE);
        plateImageView.clearAnimation();
    }
}
