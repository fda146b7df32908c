package com.dorvatix.platform.drinkingwar.Model;

/**
 * One question of the truth game; category is "all", "19talk" or "love".
 */
public class TruthModel {
    private String category;
    private String question;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
