/*
 * Holds one find-the-difference puzzle: two image URLs, the x and y of the answer point, and a
 * solved flag, which is the only value that can change after construction.
 */
package com.dorvatix.platform.drinkingwar.Model;

public class FindDifferenceModel{
    private String questionUrl1;
    private String questionUrl2;
    private double answerX;
    private double answerY;
    /**
     * Starts false because the constructor leaves it unset; setSolved is the only writer.
     */
    private boolean solved;

    public FindDifferenceModel(String questionUrl1, String questionUrl2, double answerX, double answerY) {
        this.questionUrl1 = questionUrl1;
        this.questionUrl2 = questionUrl2;
        this.answerX = answerX;
        this.answerY = answerY;
    }

    public String getQuestionUrl1() {
        return questionUrl1;
    }

    public String getQuestionUrl2() {
        return questionUrl2;
    }

    public double getAnswerX() {
        return answerX;
    }

    public double getAnswerY() {
        return answerY;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }
}
