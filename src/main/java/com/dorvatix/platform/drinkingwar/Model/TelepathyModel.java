/*
 * Holds one telepathy question as two text options, each paired with an image URL; all four values
 * are set in the constructor and are read-only afterwards.
 */
package com.dorvatix.platform.drinkingwar.Model;

public class TelepathyModel {
    private String questionStr1;
    private String questionStr2;
    private String questionUrl1;
    private String questionUrl2;

    public TelepathyModel(String questionStr1, String questionStr2, String questionUrl1, String questionUrl2) {
        this.questionStr1 = questionStr1;
        this.questionStr2 = questionStr2;
        this.questionUrl1 = questionUrl1;
        this.questionUrl2 = questionUrl2;
    }

    public String getQuestionStr1() {
        return questionStr1;
    }

    public String getQuestionStr2() {
        return questionStr2;
    }

    public String getQuestionUrl1() {
        return questionUrl1;
    }

    public String getQuestionUrl2() {
        return questionUrl2;
    }
}
