package com.dorvatix.platform.drinkingwar.Model;

/**
 * One entry of the game dictionary: a game's name and its rules.
 */
public class DictionaryModel {
    private final String title;
    private final String content;

    public DictionaryModel(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
