/*
 * Runs a card guessing drinking game on one screen. After start, the player guesses the suit of
 * the next card drawn from a 52-card deck. A right guess resets the turn, a first miss gives a
 * second suit guess, and a second miss moves to guessing whether the next card's number is higher
 * than, lower than or equal to the last one. numOfThisTurn carries the phase between onTouch,
 * which draws and judges a card, and mOnClick, whose next button sets up the following guess;
 * cardClickEnable makes each draw wait for a choice made in onClick. The activity also keeps the
 * application's current-screen flags and background music in step with its lifecycle.
 */
package com.dorvatix.platform.drinkingwar;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.Model.CardModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;

import java.util.ArrayList;

/**
 * 딜러에게 엿먹이자.
 *
 */

public class FuckTheDealerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Shared application object; holds the current screen, the home-button and screen flags, the
     * font path, the effect-sound mute setting and the background music.
     */
    private DrinkingWarApplication myApplication;
    private GuideDialogFragment guidefragment;

    private View layoutChooseShape, layoutChooseHighLow;
    private ImageView imageViewSpade, imageViewDiamond, imageViewClover, imageViewHeart;
    private ImageView imageViewLow, imageViewHigh, imageViewDraw;
    private ImageView imageViewCardResultForShape, imageViewCardResultForHighLow;
    private ImageView imageViewCardManTop, imageViewCardManBottom;
    private TextView txtViewBottom;
    private Button btnCardDeck;
    private AnimationDrawable cardManAnimationDrawable;
    /**
     * Replaced by a newly loaded animation on each draw in onTouch, so the layout's original
     * drawable is only used until the first card.
     */
    private AnimationDrawable cardFlipAnimationDrawable;
    private BackgroundSound backgroundSound;
    private SoundPool cardEffectSoundPool;

    /**
     * The player's pending guess: a suit constant during the shape phases, or CARD_HIGH, CARD_DRAW
     * or CARD_LOW during the high-low phase; onTouch compares it with the drawn card.
     */
    private int userAnswer;
    private static final String FUCHTHEDEALER = "fuckthedealer";
    private int resCardFlipSound;

    /**
     * Phase values for numOfThisTurn. SHAPE_1 and SHAPE_2 are the first and second suit guesses
     * and HIGH_LOW is the number comparison. HIGH_LOW_FINISHED marks a judged high-low draw, so
     * that next slides that card away and restarts at SHAPE_1.
     */
    private final int GAME_HIGH_LOW_FINISHED = -1, GAME_GUESS_SHAPE_1 = 0, GAME_GUESS_SHAPE_2 = 1
            ,GAME_GUESS_HIGH_LOW = 2;

    /**
     * Card drawn by the previous touch; null until the first draw. The high-low phase is only
     * reached after two shape draws, so it is set whenever onTouch compares against it.
     */
    private CardModel theLastCard;

    /**
     * Cards not yet drawn. Each draw removes one, so no card repeats until the deck is empty and
     * rebuilt.
     */
    private ArrayList<CardModel> cardsInDeck = new ArrayList<>();

    private boolean cardClickEnable = false; // 예상을 고른 뒤에만 카드를 뒤집을 수 있다
    private int numOfThisTurn = GAME_GUESS_SHAPE_1;
    /**
     * True while a card slides between the two result views after next is pressed; onTouch ignores
     * touches meanwhile, so a new flip cannot replace a moving card.
     */
    private boolean isCardSliding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuck_the_dealer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //잠금 기능 OFF

        myApplication = (DrinkingWarApplication) getApplication();
        // Records this screen as current and clears the home flag that onUserLeaveHint sets,
        // before any view work.
        myApplication.setPresentActivity(DrinkingWar.FUCK_ACTIVITY);
        myApplication.setHomeButton(false);

        initUI();
    }

    private void initUI() {

        layoutChooseShape = findViewById(R.id.layout_choose_shape);
        layoutChooseHighLow = findViewById(R.id.layout_choose_high_low);
        layoutChooseShape.setVisibility(View.GONE);
        layoutChooseHighLow.setVisibility(View.GONE);

        // Font read from a file under the application's font path; only the bottom message uses
        // it.
        Typeface typeface = Typeface.createFromFile(myApplication.getFontPath() + "NotoSansCJKkr-Bold.ttf");

        txtViewBottom = (TextView) findViewById(R.id.txt_view_bottom);
        txtViewBottom.setTypeface(typeface);
        txtViewBottom.setText("한명의 딜러를 정하세요.");

        imageViewCardResultForHighLow = (ImageView) findViewById(R.id.image_view_result_card_for_high_low);
        imageViewCardResultForShape = (ImageView) findViewById(R.id.image_view_card_result_for_shape);
        btnCardDeck = (Button) findViewById(R.id.btn_card_deck);
        // Both the deck button and the shown result card draw on touch; onTouch treats them alike
        // and does not check which view was touched.
        btnCardDeck.setOnTouchListener(this);
        imageViewCardResultForShape.setOnTouchListener(this);
        // 카드 누르면 앞면이 나오거나 앞면의 이미지가 나오는 버튼이다
        imageViewSpade = (ImageView) findViewById(R.id.btn_spade);
        imageViewDiamond = (ImageView) findViewById(R.id.btn_diamond);
        imageViewHeart = (ImageView) findViewById(R.id.btn_heart);
        imageViewClover = (ImageView) findViewById(R.id.btn_clover);

        imageViewHigh = (ImageView) findViewById(R.id.btn_high);
        imageViewDraw = (ImageView) findViewById(R.id.btn_draw);
        imageViewLow = (ImageView) findViewById(R.id.btn_low);


        imageViewCardManBottom = (ImageView) findViewById(R.id.image_view_card_man_before_start);
        imageViewCardManTop = (ImageView) findViewById(R.id.image_view_card_man);
        // Both casts require the layout backgrounds of these views to be animation lists; any
        // other drawable throws here.
        cardManAnimationDrawable = (AnimationDrawable) imageViewCardManTop.getBackground();
        cardFlipAnimationDrawable = (AnimationDrawable) imageViewCardResultForShape.getBackground();

        imageViewSpade.setOnClickListener(this);
        imageViewDiamond.setOnClickListener(this);
        imageViewHeart.setOnClickListener(this);
        imageViewClover.setOnClickListener(this);
        imageViewHigh.setOnClickListener(this);
        imageViewDraw.setOnClickListener(this);
        imageViewLow.setOnClickListener(this);

        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);

        // Builds the deck before any touch can draw.
        initializeCardDeck();

        // SoundPool.Builder exists from API 21; older devices use the constructor on the music
        // stream. Both allow one stream, so at most one flip sound plays at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardEffectSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1).build();
        } else {
            // SoundPool(int maxStreams, int streamType, int srcQuality)
            cardEffectSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Registered with the application so it holds the same player, then started at once.
        backgroundSound = new BackgroundSound(this);
        myApplication.setBackgroundSound(backgroundSound);
        backgroundSound.startBackgroundSound();
    }

    @Override
    protected void onResume() {
        // Restarts music that onStop stopped; the check avoids a second start right after onCreate
        // has already started it.
        if (backgroundSound.isRunning() == false) {
            backgroundSound.startBackgroundSound();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        backgroundSound.stopBackgroundSound();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back and the home button run the same steps: mark the main screen current, stop the
        // music and set the application's screen flags before leaving.
        myApplication.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        backgroundSound.stopBackgroundSound();

        myApplication.setFuck(false);
        myApplication.setMain(true);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // Set when the user leaves through the system home key; onCreate clears it again.
        myApplication.setHomeButton(true);
        backgroundSound.stopBackgroundSound();
        super.onUserLeaveHint();
    }

    @Override
    public void onClick(View v) {
        // Every suit and high-low button follows one pattern: store the guess, enable the card,
        // clear all highlights, then highlight only the chosen button. Picking again before the
        // flip just replaces the guess.
        switch (v.getId()) {
            case R.id.btn_home:
                myApplication.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
                backgroundSound.stopBackgroundSound();

                myApplication.setFuck(false);
                myApplication.setMain(true);
                finish();
                break;
            case R.id.btn_guide:
                // Opens the guide for this game's category.
                showGuideDialog(FUCHTHEDEALER);
                break;
            case R.id.btn_spade:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_SHAPE_SPADE;
                initializeCardFrameImage();
                imageViewSpade.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");

                break;
            case R.id.btn_diamond:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_SHAPE_DIAMOND;
                initializeCardFrameImage();
                imageViewDiamond.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
            case R.id.btn_heart:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_SHAPE_HEART;
                initializeCardFrameImage();
                imageViewHeart.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
            case R.id.btn_clover:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_SHAPE_CLOVER;
                initializeCardFrameImage();
                imageViewClover.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
            case R.id.btn_high:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_HIGH;
                initializeCardFrameImage();
                imageViewHigh.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
            case R.id.btn_draw:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_DRAW;
                initializeCardFrameImage();
                imageViewDraw.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
            case R.id.btn_low:
                cardClickEnable = true;
                userAnswer = DrinkingWar.CARD_LOW;
                initializeCardFrameImage();
                imageViewLow.setImageResource(R.drawable.background_player_choice);

                txtViewBottom.setText("카드를 뒤집어서 확인하세요.");
                break;
        }
    }

    /**
     * Slides the idle card figure up. When the slide ends, the bottom figure is hidden and the top
     * figure is shown and starts its frame animation.
     */
    private void moveCardMan() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_card_man_move_to_top);
        imageViewCardManBottom.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewCardManBottom.setVisibility(View.GONE);
                imageViewCardManTop.setVisibility(View.VISIBLE);

                if (cardManAnimationDrawable != null) {
                    cardManAnimationDrawable.start();
                    Log.d("AppDEBUG", "animationstart");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clears the highlight on all seven guess buttons by setting a transparent image; used before
     * a new guess is marked and when next is pressed.
     */
    private void initializeCardFrameImage() {
        imageViewSpade.setImageResource(android.R.color.transparent);
        imageViewDiamond.setImageResource(android.R.color.transparent);
        imageViewHeart.setImageResource(android.R.color.transparent);
        imageViewClover.setImageResource(android.R.color.transparent);

        imageViewHigh.setImageResource(android.R.color.transparent);
        imageViewDraw.setImageResource(android.R.color.transparent);
        imageViewLow.setImageResource(android.R.color.transparent);
    }

    /**
     * Refills the deck with 52 cards, one for each pair of i in 0..3 and j in 1..13. Clearing
     * first keeps a rebuild from doubling the cards.
     */
    private void initializeCardDeck() {
        cardsInDeck.clear();

        for (int i = 0; i < 4; i++) {
            for (int j = 1; j <= 13; j++) { // 1 ~13
                cardsInDeck.add(new CardModel(this, i, j));
            }
        }
    }

    /**
     * The index is the current time in milliseconds modulo the deck size, so it lies in 0..size-1;
     * for example, a time of 1234 ms with 52 cards gives 1234 % 52 = 38. The deck must not be
     * empty, since modulo zero throws; onTouch checks this first.
     */
    private CardModel getRandomCard() {
        int randomIdx = (int) Math.abs(System.currentTimeMillis() % cardsInDeck.size());
        CardModel result = cardsInDeck.remove(randomIdx);

        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Draws only after a guess is chosen and while no card is sliding. The event action is not
        // checked, so the first event of a touch draws, and clearing cardClickEnable at the end
        // keeps the rest of that gesture from drawing again.
        if (cardClickEnable == true && isCardSliding == false) {
            Log.d("AppDEBUG", "cardSize == " + cardsInDeck.size());
            // On an empty deck this touch only rebuilds the deck and shows a toast;
            // cardClickEnable stays true, so the next touch draws from the new deck.
            if (cardsInDeck.size() == 0) {
                initializeCardDeck();
                Toast.makeText(this, "카드를 섞는중입니다.", Toast.LENGTH_SHORT).show();
            } else {
                CardModel cardModel = getRandomCard();
                // cardmodel방금 나온 카드까지 새로 지정을 한다
                cardFlipAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_card_flip);
                cardFlipAnimationDrawable.addFrame(getResources().getDrawable(cardModel.getCardImageResource()), 0);
                cardFlipAnimationDrawable.setOneShot(true);
                imageViewCardResultForShape.setBackgroundDrawable(cardFlipAnimationDrawable);
                cardFlipAnimationDrawable.start();

                if (!myApplication.isEffectSoundMute()) { // * 효과음 Part
                    // Loads the flip sound on each draw and plays it from the load-complete
                    // listener, since SoundPool cannot play a sample before it has loaded.
                    resCardFlipSound = cardEffectSoundPool.load(FuckTheDealerActivity.this, R.raw.cardflip, 1);
                    cardEffectSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            cardEffectSoundPool.play(resCardFlipSound, 1f, 1f, 1, 0, 1f);
                        }
                    });
                }

                // High-low judgement compares the numbers of the previous and the new card. For
                // example, last 5 and new 9 gives CARD_HIGH, while 5 and 5 gives CARD_DRAW. The
                // correct button gets the dealer mark either way. The phase becomes
                // HIGH_LOW_FINISHED, so the next round starts with a suit guess whatever the
                // outcome.
                if (numOfThisTurn == GAME_GUESS_HIGH_LOW) {
                    int answer;

                    if (theLastCard.getCardNumber() < cardModel.getCardNumber()) {
                        answer = DrinkingWar.CARD_HIGH;
                        imageViewHigh.setImageResource(R.drawable.background_dealer_card);
                    } else if (theLastCard.getCardNumber() > cardModel.getCardNumber()) {
                        answer = DrinkingWar.CARD_LOW;
                        imageViewLow.setImageResource(R.drawable.background_dealer_card);
                    } else {
                        answer = DrinkingWar.CARD_DRAW;
                        imageViewDraw.setImageResource(R.drawable.background_dealer_card);
                    }

                    if (userAnswer == answer) {
                        txtViewBottom.setText("예상이 맞았습니다. 딜러가 벌주를 마시고 플레이어가 왼쪽 사람에게 넘어갑니다. 딜러는 그대로 유지됩니다.");
                    } else {
                        txtViewBottom.setText("예상이 틀렸습니다. 이제 당신이 딜러입니다. 왼쪽 사람에게 플레이어를 넘기세요.");
                    }

                    layoutChooseShape.setVisibility(View.VISIBLE);
                    layoutChooseHighLow.setVisibility(View.GONE);
                    findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                    layoutChooseHighLow.setVisibility(View.GONE);
                    layoutChooseShape.setVisibility(View.GONE);

                    numOfThisTurn = GAME_HIGH_LOW_FINISHED;
                } else {
                    // 딜러 카드의 모양을 표시한다
                    int answer = cardModel.getCardShape();

                    // Marks the drawn card's suit button with the dealer background; a shape value
                    // outside the four constants marks nothing but is still compared below.
                    switch (answer) {
                        case DrinkingWar.CARD_SHAPE_SPADE:
                            imageViewSpade.setImageResource(R.drawable.background_dealer_card);
                            break;
                        case DrinkingWar.CARD_SHAPE_DIAMOND:
                            imageViewDiamond.setImageResource(R.drawable.background_dealer_card);
                            break;
                        case DrinkingWar.CARD_SHAPE_HEART:
                            imageViewHeart.setImageResource(R.drawable.background_dealer_card);
                            break;
                        case DrinkingWar.CARD_SHAPE_CLOVER:
                            imageViewClover.setImageResource(R.drawable.background_dealer_card);
                            break;
                    } // end-of-switch

                    // A right suit goes back to the first guess. A miss moves SHAPE_1 to SHAPE_2
                    // and SHAPE_2 to HIGH_LOW, so two straight misses lead to the number guess.
                    if (userAnswer == answer) {
                        txtViewBottom.setText("예상이 맞았습니다. 딜러가 벌주를 마십니다. 플레이어가 왼쪽으로 넘어갑니다. 딜러는 그대로 유지됩니다.");
                        numOfThisTurn = GAME_GUESS_SHAPE_1;
                    } else {
                        txtViewBottom.setText("예상이 틀렸습니다. 플레이어는 벌주를 마시고 다시 게임을 진행합니다. 딜러는 그대로 유지됩니다.");
                        if (numOfThisTurn == GAME_GUESS_SHAPE_1) {
                            numOfThisTurn = GAME_GUESS_SHAPE_2;
                        } else if (numOfThisTurn == GAME_GUESS_SHAPE_2) {
                            numOfThisTurn = GAME_GUESS_HIGH_LOW;
                        }
                    }

                    // Both choice panels stay hidden until next is pressed, so no new guess can be
                    // made for this draw.
                    findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                    layoutChooseHighLow.setVisibility(View.GONE);
                    layoutChooseShape.setVisibility(View.GONE);
                } // end-of-else

                theLastCard = cardModel; // 카드 체컬 위해서 이거한것도
                // Locks the card until the next guess is chosen.
                cardClickEnable = false;
            }
        }
        // Consumes every touch, even ones that are ignored.
        return true;
    }

    /**
     * Handles the start and next buttons. Start brings in the card figure and opens the first suit
     * guess; next clears the last result and opens the panel for the current phase.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                moveCardMan();
                // Start resets the phase, so a round always opens with a suit guess.
                numOfThisTurn = GAME_GUESS_SHAPE_1;

                findViewById(R.id.btn_start).setVisibility(View.GONE);
                layoutChooseShape.setVisibility(View.VISIBLE);

                txtViewBottom.setText("Player는 다음 카드에 나올 그림을 예상하세요.");
                break;
            case R.id.btn_next:
                findViewById(R.id.btn_next).setVisibility(View.GONE);
                imageViewCardResultForHighLow.setVisibility(View.GONE);
                initializeCardFrameImage();

                // After a judged high-low draw, this slides the pair away and resets the phase to
                // SHAPE_1, then falls through to the suit panel setup below.
                if (numOfThisTurn == GAME_HIGH_LOW_FINISHED) {

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_card_move_to_right);
                    imageViewCardResultForHighLow.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isCardSliding = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageViewCardResultForShape.setBackgroundResource(R.drawable.card_back);
                            imageViewCardResultForHighLow.setVisibility(View.GONE);
                            isCardSliding = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    numOfThisTurn = GAME_GUESS_SHAPE_1;
                }

                // Before the number guess, the last drawn card moves from the flip view to the
                // high-low view as the reference. Its image is set from theLastCard at both the
                // start and the end of the slide, and the flip view returns to the card back. The
                // break skips the suit panel setup below.
                if (numOfThisTurn == GAME_GUESS_HIGH_LOW) {
                    imageViewCardResultForHighLow.setBackgroundDrawable(imageViewCardResultForShape.getBackground());
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_card_move_to_left);
                    imageViewCardResultForShape.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isCardSliding = true;
                            imageViewCardResultForHighLow.setBackgroundResource(theLastCard.getCardImageResource());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageViewCardResultForHighLow.setVisibility(View.VISIBLE);
                            imageViewCardResultForHighLow.setBackgroundResource(theLastCard.getCardImageResource());
                            imageViewCardResultForShape.setBackgroundResource(R.drawable.card_back);
                            isCardSliding = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    layoutChooseShape.setVisibility(View.GONE);
                    layoutChooseHighLow.setVisibility(View.VISIBLE);
                    txtViewBottom.setText("카드의 숫자가 전의 카드보다 높을지, 같을지, 낮을지를 예상하세요.");
                    break; // switch break
                }

                // Reached for both suit phases and after a finished high-low round: shows the card
                // back and the suit panel.
                imageViewCardResultForShape.setBackgroundResource(R.drawable.card_back);
                layoutChooseShape.setVisibility(View.VISIBLE);
                layoutChooseHighLow.setVisibility(View.GONE);

                txtViewBottom.setText("다음 카드에 나올 그림을 예상하세요.");

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the figure animation if it is running and frees the sound pool's samples; the pool
        // is not used after this.
        if ((cardManAnimationDrawable).isRunning()) {
            cardManAnimationDrawable.stop();
        }
        cardEffectSoundPool.release();
        System.gc();
    }

    /**
     * Shows the guide as a full-screen translucent dialog for the given category. Any dialog
     * already shown with the same tag is removed in the same transaction, and adding to the back
     * stack lets back close the guide.
     */
    private void showGuideDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        guidefragment = new GuideDialogFragment();
        guidefragment.setAgument(category);
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        guidefragment.show(ft, "dialog");
    }
}
