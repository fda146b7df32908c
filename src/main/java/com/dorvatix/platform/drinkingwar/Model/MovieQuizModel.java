/*
 * Holds one movie quiz question: an image URL, the answer, and the release date, actor and summary
 * as extra details, plus a flag for whether the answer has been revealed.
 */
package com.dorvatix.platform.drinkingwar.Model;

public class MovieQuizModel {
    private String questionImageUrl;
    private String answer;
    private String releaseDate;
    private String performingActor;
    private String summary;
    private boolean answerShown = false;



    public MovieQuizModel(String questionImageUrl, String answer, String releaseDate, String performingActor, String summary) {
        this.questionImageUrl = questionImageUrl;
        this.answer = answer;
        this.releaseDate = releaseDate;
        this.performingActor = performingActor;
        this.summary = summary;
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    public String getAnswer() {
        // Reading the answer marks it as shown, so any call sets the flag, even one made only to
        // compare a guess; setAnswerShown(false) is the only way to clear it.
        answerShown = true;
        return answer;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getPerformingActor() {
        return performingActor;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isAnswerShown() {
        return answerShown;
    }

    public void setAnswerShown(boolean answerShown) {
        this.answerShown = answerShown;
    }
}
