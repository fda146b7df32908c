/*
 * Holds a song entry's title, singer, year, question and answer file URLs and a version number.
 * Only the nested Builder can create one, because the constructor is private. The Builder takes
 * the four required values up front and lets the singer and version be set in any order through
 * chained calls. build then copies every field into a model that has no setters.
 */
package com.dorvatix.platform.drinkingwar.Model;

public class MP3Model {
    private String title;
    private String singer;
    private int year;
    private String question_file_url;
    private String answer_file_url;
    private int version;

    public static class Builder{
        private final String title;
        private final int year;
        private final String question_file_url;
        private final String answer_file_url;

        /**
         * These defaults apply when a setter isn't called: new Builder("t", 1999, q,
         * a).setVersion(2).build() gives singer "anonymous singer" and version 2.
         */
        private String singer = "anonymous singer";
        private int version = 0;

        public Builder(String title,int year, String question_file_url, String answer_file_url) {
            this.title = title;
            this.year = year;
            this.question_file_url = question_file_url;
            this.answer_file_url = answer_file_url;
        }

        public Builder setSinger(String singer){
            this.singer = singer;
            return this;
        }

        public Builder setVersion(int version){
            this.version = version;
            return this;
        }

        public MP3Model build(){
            return new MP3Model(this);
        }
    }

    private MP3Model(Builder builder){
        this.title = builder.title;
        this.singer = builder.singer;
        this.year = builder.year;
        this.question_file_url = builder.question_file_url;
        this.answer_file_url = builder.answer_file_url;
        this.version = builder.version;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public int getYear() {
        return year;
    }

    public String getQuestion_file_url() {
        return question_file_url;
    }

    public String getAnswer_file_url() {
        return answer_file_url;
    }

    public int getVersion() {
        return version;
    }
}
