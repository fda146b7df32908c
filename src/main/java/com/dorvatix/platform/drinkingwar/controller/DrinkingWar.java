/*
 * Gathers the app's shared constants in one interface: lookup keys, server endpoint URLs, screen
 * and character ids, card indices, handler message codes, animation step codes, and game limits
 * and timings. Interface fields are implicitly public, static and final, so any class can read
 * them as DrinkingWar.NAME or by implementing the interface. Most are compile-time constants that
 * callers copy in when they are compiled. The URLs are not, because they depend on SERVER, which
 * is evaluated once when the interface is first initialized.
 */
package com.dorvatix.platform.drinkingwar.controller;

public interface DrinkingWar {
    /**
     * The String values here serve as lookup names; if one is renamed, a lookup by the new value
     * won't find data kept under the old one.
     */
    final String PREFERENCES_KEY = "music";

    final String FINE_NAME = "musicflag";
    final String RESOURCE_KEY = "resource";
    final String BESTSCORE_KEY = "score";
    final String MOUSE_BESTSCORE_KEY = "mouse";
    final String SOONSIL_BESTSCORE_KEY = "soonsil_best";
    /**
     * Content keys come in groups of an unsuffixed base name plus _ja, _zh and _en variants, for
     * example QUIZ, QUIZ_JA, QUIZ_ZH and QUIZ_EN; the BOMB_KEY group lists its variants before the
     * base.
     */
    final String TRUTH = "truth";
    final String TRUTH_JA = "truth_ja";
    final String TRUTH_ZH = "truth_zh";
    final String TRUTH_EN = "truth_en";
    final String BOMB_KEY_ZH = "ox_quiz_zh";
    final String BOMB_KEY_JA = "ox_quiz_ja";
    final String BOMB_KEY_EN = "ox_quiz_en";
    final String BOMB_KEY = "ox_quiz";
    final String SON = "son_quiz";
    final String SON_JA = "son_quiz_ja";
    final String SON_ZH = "son_quiz_zh";
    final String SON_EN = "son_quiz_en";
    final String QUIZ = "initial_quiz";
    final String QUIZ_JA = "initial_quiz_ja";
    final String QUIZ_ZH = "initial_quiz_zh";
    final String QUIZ_EN = "initial_quiz_en";
    final String DICTIONARY = "dictionary";
    final String DICTIONARY_JA = "dictionary_ja";
    final String DICTIONARY_ZH = "dictionary_zh";
    final String DICTIONARY_EN = "dictionary_en";
    final String SOONSIL_KEY = "soonsil";
    final String JONGHYUN_KEY = "jonghyun_key";
    final String MOUSE_EVENT_KEY = "mouseevent";
    final String KEY_SLIDING_PLATE_BEST_SCORE="key_sliding_plate_best_score";
    final String SOUND_KEY="sound";

    // Game server base URL; the system property "drinkingwar.server" overrides it.
    final String SERVER = System.getProperty("drinkingwar.server", "http://203.0.113.10");
    /**
     * Each endpoint is SERVER plus a path, so setting the property redirects all of them together.
     */
    final String URL_WEBVIEW = SERVER + "/api/popup";
    /**
     * Ends in "version=", so the caller appends the value; URL_MOUSEEVENT_SUCCESS likewise ends in
     * "score=" and needs a score appended.
     */
    final String URL_VERSIONCHECK =SERVER + "/api/force_update?version=";
    final String URL_MOUSEEVENT_STATE = SERVER + "/api/event?name=mouse";
    final String URL_MOUSEEVENT_SUCCESS =SERVER + "/api/mouse?score=";
    final String URL_GET_MOVIE_GAME_DATA = SERVER + "/api/get_movie_game_data";
    final String URL_GET_FOOD_GAME_DATA = SERVER + "/api/get_food_game_data";
    final String URL_GET_QUOTE_GAME_DATA = SERVER + "/api/get_quote_game_data";
    final String URL_GET_DIFFERENCE_GAME_DATA = SERVER + "/api/get_difference_game_data";
    final String URL_GET_GOONGHAP_GAME_DATA = SERVER + "/api/get_goonghap_data";

    final String MOVIE_KOREA = "KOR";
    final String MOVIE_WORLD = "ETC";

    /**
     * Screen ids, with the Soonsil character ids GNE, TAEMIN, EUNTACK, SIHO, YURA and BYUNGWOO
     * among them. Values overlap across the two sets, e.g. EUNTACK and JONGHYUN_ACTIVITY are both 3
     * and BYUNGWOO and TRUTH_ACTIVITY_LOVE both 11. One switch cannot use both names as case labels.
     */
    final int SHARK_ACTIVITY = 6;
    final int EUNTACK = 3;
    final int GOONGHAP_GAME_ACTIVITY = 18;
    final int BYUNGWOO = 11;
    final int FUCK_ACTIVITY = 19;
    final int FOOD_GAME_ACTIVITY = 21;
    final int MOVIE_GAME_ACTIVITY = 20;
    final int JONGHYUN_ACTIVITY = 3;
    final int TAEMIN = 2;
    final int GNE = 1;
    final int YURA = 5;
    final int SIHO = 4;
    /**
     * BOMB_ACTIVITY shares 4 with SIHO, just as QUIZ_ACTIVITY shares 1 with GNE,
     * BOKBULBOK_ACTIVITY 2 with TAEMIN and SONBYUNGHO_ACTIVITY 5 with YURA.
     */
    final int BOMB_ACTIVITY = 4;
    final int CATCHMOUSE_ACTIVITY = 7;
    final int FINGER_ACTIVITY = 8;
    final int BOKBULBOK_ACTIVITY = 2;
    /**
     * The *_ACTIVITY constants use each value from 0 to 21 exactly once, so they stay distinct
     * among themselves; the next unused value is 22.
     */
    final int MAIN_ACTIVITY = 0;
    final int SONBYUNGHO_ACTIVITY = 5;
    final int FIND_DIFFERENCE_GAME_ACTIVITY = 17;
    final int ROULETTE_ACTIVITY = 13;
    final int SOONSIL_ACTIVITY = 12;
    final int SLIDING_PLATE_ACTIVITY=16;
    final int QUIZ_ACTIVITY = 1;
    final int TRUTH_ACTIVITY_ALL = 9;
    final int UPDOWN_ACTIVITY = 15;
    final int TRUTH_ACTIVITY_LOVE = 11;
    final int TRUTH_ACTIVITY_19TALK = 10;
    final int BEER_PONG_ACTIVITY = 14;

    final int FINGER_LEFT = 100;
    final int FINGER_RIGHT = 101;
    final int SOONSIL_BODY_1 = 0;
    final int SOONSIL_BODY_2 = 1;
    final int SOONSIL_TEXT_1 = 2;
    final int SOONSIL_TEXT_2 = 3;
    final int SIRI = 0;
    /**
     * Card indices come in two sets. The *1 to *3 constants give each of twelve names three
     * consecutive values, covering 0 to 35 once each: 36 values, equal to CARD_LENGTH. The *4 and
     * *5 constants give ten names two values each, covering 0 to 19 once: 20 values, equal to
     * CARD_UNLOCK_LENGTH. Values repeat across the two sets, for example CARD_GNE2 and CARD_SIHO4
     * are both 4, so one switch cannot use both as case labels.
     */
    final int CARD_SIRI1 = 0;
    final int CARD_SIRI2 = 1;
    final int CARD_SIRI3 = 2;
    final int CARD_SIHO1 = 12;
    final int CARD_SIHO2 = 13;
    final int CARD_SIHO3 = 14;
    final int CARD_SIHO4 = 4;
    final int CARD_SIHO5 = 5;
    final int CARD_GNE1 = 3;
    final int CARD_GNE2 = 4;
    final int CARD_GNE3 = 5;
    final int CARD_EUNTACK1 = 9;
    final int CARD_EUNTACK2 = 10;
    final int CARD_EUNTACK3 = 11;
    final int CARD_EUNTACK4 = 2;
    final int CARD_EUNTACK5 = 3;
    final int CARD_JONGBUM1 = 18;
    final int CARD_JONGBUM2 = 19;
    final int CARD_JONGBUM3 = 20;
    final int CARD_JONGBUM4 = 8;
    final int CARD_JONGBUM5 = 9;
    final int CARD_YURA1 = 15;
    final int CARD_YURA2 = 16;
    final int CARD_YURA3 = 17;
    final int CARD_YURA4 = 6;
    final int CARD_YURA5 = 7;
    final int CARD_TAEMIN1 = 6;
    final int CARD_TAEMIN2 = 7;
    final int CARD_TAEMIN3 = 8;
    final int CARD_TAEMIN4 = 0;
    final int CARD_TAEMIN5 = 1;
    final int CARD_MACKJONG1 = 21;
    final int CARD_MACKJONG2 = 22;
    final int CARD_MACKJONG3 = 23;
    final int CARD_MACKJONG4 = 10;
    final int CARD_MACKJONG5 = 11;
    final int CARD_JINTAE1 = 30;
    final int CARD_JINTAE2 = 31;
    final int CARD_JINTAE3 = 32;
    final int CARD_JINTAE4 = 16;
    final int CARD_JINTAE5 = 17;
    final int CARD_BYUNGWOO1 = 33;
    final int CARD_BYUNGWOO2 = 34;
    final int CARD_BYUNGWOO3 = 35;
    final int CARD_BYUNGWOO4 = 18;
    final int CARD_BYUNGWOO5 = 19;
    final int CARD_LOW = 6;
    final int CARD_HIGH = 4;
    final int CARD_DRAW = 5;
    final int CARD_JUNGHYUN1 = 27;
    final int CARD_JUNGHYUN2 = 28;
    final int CARD_JUNGHYUN3 = 29;
    final int CARD_JUNGHYUN4 = 14;
    final int CARD_JUNGHYUN5 = 15;
    final int CARD_KICKUN1 = 24;
    final int CARD_KICKUN2 = 25;
    final int CARD_KICKUN3 = 26;
    final int CARD_KICKUN4 = 12;
    final int CARD_KICKUN5 = 13;


    /**
     * Together with GNE through YURA above and BYUNGWOO, these fill 1 to 11 with one name each.
     */
    final int KIMJONG =7;
    final int KICHUN =8;
    final int JUNGHYUN = 9;
    final int JINTAE = 10;
    final int JONGBUM = 6;

    final int HANDLER_COUNTDOWN = 0;
    final int HANDLER_CHARACTER_1 = 1;
    final int HANDLER_CHARACTER_2 = 2;
    final int HANDLER_CALLHAMMER = 3;
    final int HANDLER_SIREN_1 =4;
    final int HANDLER_SIREN_2 =5;
    final int HANDLER_SIREN_3 =6;
    final int HANDLER_SIREN_4 =7;
    final int HANDLER_HAMMER_0 =8;
    final int HANDLER_HAMMER_1 =9;
    final int HANDLER_HAMMER_2 =10;
    final int HANDLER_HAMMER_3 =11;
    final int HANDLER_HAMMER_4 =12;
    final int HANDLER_HAMMER_5 =13;
    final int HANDLER_HAMMER_FINISH =14;
    final int HANDLER_ARREST_1 =15;
    final int HANDLER_ARREST_2 =16;
    final int HANDLER_ARREST_3 =17;
    final int HANDLER_RESULT_1=18;
    final int HANDLER_RESULT_2=19;
    final int HANDLER_RESULT_3=20;
    final int HANDLER_RESULT_4=21;
    final int CARD_UNLOCK_LENGTH = 20;


    /**
     * HANDLER_CHECK_1 to 4 take 100 to 103, clear of the 0 to 21 handler codes above; the first
     * two equal FINGER_LEFT and FINGER_RIGHT.
     */
    final int HANDLER_CHECK_1 = 100;
    final int HANDLER_CHECK_2 = 101;
    final int HANDLER_CHECK_3 = 102;
    final int HANDLER_CHECK_4 = 103;
    final int SPACE_COUNT = 7;

    //Bomb
    public final static long BOMB_DEFAULT_PLAYTIME = 180000;
    /**
     * With a default of 180000 and a gap of 30000, the minimum is 180000 - 2 × 30000 = 120000; the
     * maximum of 600000 is the default plus fourteen gaps.
     */
    public final static long BOMB_GAP_PLAYTIME = 30000;
    public final static long BOMB_MAX_PLAYTIME = 600000;
    public final static long BOMB_MIN_PLAYTIME = BOMB_DEFAULT_PLAYTIME - (BOMB_GAP_PLAYTIME*2);
    public final static long BOMB_MIN_BOOMTIME = 5000;
    public final static int DEFAULT_PLAYER = 4;
    final int DEFAULT_BOOMPLAYER = 1;
    final int MIN_PLAYER = 2;
    final int MAX_SHARK_PLAYER = 8;
    final int MAX_BEER_PLAYER=25;



    //Soonsil
    final int SOONSIL_FAIL_1 = 0;
    /**
     * The Soonsil step codes run from 0 to 24 in order, and SOONSIL_GAMELENGTH = 25 equals their
     * count.
     */
    final int SOONSIL_FAIL_2 = 1;
    final int SOONSIL_CHARACTER1 = 2;
    final int SOONSIL_CHARACTER2 = 3;
    final int SOONSIL_CHARACTER3 = 4;
    final int SOONSIL_HAMMER_0 = 5;
    final int SOONSIL_HAMMER_1 = 6;
    final int SOONSIL_HAMMER_2 = 7;
    final int SOONSIL_HAMMER_3 = 8;
    final int SOONSIL_HAMMER_4 = 9;
    final int SOONSIL_HAMMER_5 = 10;
    final int SOONSIL_HAMWAV_1 = 11;
    final int SOONSIL_HAMWAV_2 = 12;
    final int SOONSIL_HAMWAV_3 = 13;
    final int SOONSIL_SIREN_1 = 14;
    final int SOONSIL_SIREN_2 = 15;
    final int SOONSIL_SIREN_3 = 16;
    final int SOONSIL_SIREN_4 = 17;
    final int SOONSIL_READY_3BIG = 18;
    final int SOONSIL_READY_3 = 19;
    final int SOONSIL_READY_2BIG = 20;
    final int SOONSIL_READY_2 = 21;
    final int SOONSIL_READY_1BIG = 22;
    final int SOONSIL_READY_1 = 23;
    final int SOONSIL_READY_GO = 24;
    final int SOONSIL_GAMELENGTH = 25;

    /**Finger Act**/
    final int FINGER_ANIM_1 = 1;
    final int FINGER_ANIM_2 = 2;
    final int FINGER_ANIM_3 = 3;
    final int FINGER_ANIM_4 = 4;
    final int FINGER_ANIM_5 = 5;
    final int FINGER_DISTINCTION = 6;
    final int FINGER_COUNTDOWN_START =7;
    final int FINGER_COUNTDOWN =8;
    final int FINGER_PROGRESS_COUNTDOWN =9;
    final int FINGER_WINNER_LEFT=10;
    final int FINGER_WINNER_RIGHT=11;
    final int FINGER_CLICK_ANIM_1 =12;
    final int FINGER_CLICK_ANIM_2 =13;

    /**
     * Left-win frames take 1000 to 1003 and right-win frames 1005 to 1008, with 1004 unused and
     * the finish at 1009; none of them collides with the finger codes 1 to 13 above.
     */
    final int FINGER_LEFTWIN_ANIM_1 =1000;
    final int FINGER_LEFTWIN_ANIM_2 =1001;
    final int FINGER_LEFTWIN_ANIM_3 =1002;
    final int FINGER_LEFTWIN_ANIM_4 =1003;
    final int FINGER_RIGHTWIN_ANIM_1 =1005;
    final int FINGER_RIGHTWIN_ANIM_2 =1006;
    final int FINGER_RIGHTWIN_ANIM_3 =1007;
    final int FINGER_RIGHTWIN_ANIM_4 =1008;
    final int FINGER_WINNER_ANIM_FINISH = 1009;

    final long FINGER_WATER_GAP = 50;
    final long FINGER_GRABWIN_COUNT=500;
    final long FINGER_WINNER_ANIMATION_GAB=300;

    final  int CARD_LENGTH =36;
    /**
     * Suit codes 0 to 3, which CardModel switches on to choose the drawable prefix; any other
     * value leaves a card's image id at 0.
     */
    final  int CARD_SHAPE_SPADE = 0;
    final  int CARD_SHAPE_DIAMOND = 1;
    final  int CARD_SHAPE_HEART = 2;
    final  int CARD_SHAPE_CLOVER = 3;
}
