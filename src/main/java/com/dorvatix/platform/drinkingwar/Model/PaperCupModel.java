/*
 * Holds the state of one paper cup on screen: its color code, the ImageView that draws it, a band
 * of distances and angles measured from a ball, the current angle to the ball, and whether it
 * holds the ball. It has no logic of its own: callers write every value through the setters and
 * read it back.
 */
package com.dorvatix.platform.drinkingwar.Model;

import android.widget.ImageView;

public class PaperCupModel {
    private int colorOfTheCup;
    private ImageView cupImageView;
    /**
     * All five distance and angle values start at 0 until set. No setter checks that a minimum
     * stays at or below its maximum, or that degreeFromBall falls between them.
     */
    private float minDistanceFromBall=0;
    private float maxDistanceFromBall=0;
    private float maxDegreeFromBall =0;
    private float minDegreeFromBall =0;
    private float degreeFromBall =0;
    /**
     * Starts false; setHasBall is the only writer.
     */
    private boolean hasBall = false;

    public PaperCupModel(int colorOfTheCup,ImageView cupImageView) {
        this.colorOfTheCup = colorOfTheCup;
        this.cupImageView = cupImageView;
    }

    public int getColorOfTheCup() {
        return colorOfTheCup;
    }

    public ImageView getCupImageView() {
        return cupImageView;
    }

    public void setCupImageView(ImageView cupImageView) {
        this.cupImageView = cupImageView;
    }

    public float getMinDistanceFromBall() {
        return minDistanceFromBall;
    }

    public void setMinDistanceFromBall(float minDistanceFromBall) {
        this.minDistanceFromBall = minDistanceFromBall;
    }

    public float getMaxDistanceFromBall() {
        return maxDistanceFromBall;
    }

    public void setMaxDistanceFromBall(float maxDistanceFromBall) {
        this.maxDistanceFromBall = maxDistanceFromBall;
    }

    public float getDegreeFromBall() {
        return degreeFromBall;
    }

    public void setDegreeFromBall(float degreeFromBall) {
        this.degreeFromBall = degreeFromBall;
    }

    public float getMaxDegreeFromBall() {
        return maxDegreeFromBall;
    }

    public void setMaxDegreeFromBall(float maxDegreeFromBall) {
        this.maxDegreeFromBall = maxDegreeFromBall;
    }

    public float getMinDegreeFromBall() {
        return minDegreeFromBall;
    }

    public void setMinDegreeFromBall(float minDegreeFromBall) {
        this.minDegreeFromBall = minDegreeFromBall;
    }

    public boolean isHasBall() {
        return hasBall;
    }

    public void setHasBall(boolean hasBall) {
        this.hasBall = hasBall;
    }
}
