package com.dorvatix.platform.drinkingwar.Model;

import java.util.Arrays;

/**
 * One song of the JongHyun game: question and answer are the file names of its two clips.
 * Two samples with the same fields are equal, so a HashSet drops duplicates.
 */
public class MP3ModelSample {
    private String title;
    private String singer;
    private int year;
    private String question;
    private String answer;
    private String category;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MP3ModelSample && Arrays.equals(fields(), ((MP3ModelSample) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    private Object[] fields() {
        return new Object[]{title, singer, year, question, answer, category};
    }
}
