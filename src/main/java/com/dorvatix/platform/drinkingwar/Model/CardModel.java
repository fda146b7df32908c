/*
 * Pairs a suit code and a card number with the id of the drawable that shows that card, looked up
 * once in the constructor by a name built from both. The getters read the stored values, and the
 * setters change only the suit or the number, not the image id.
 */
package com.dorvatix.platform.drinkingwar.Model;

import android.content.Context;

import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;

public class CardModel {
    private int cardImageResource;
    private int cardShape;
    private int cardNumber;

    public CardModel(Context context, int cardShape, int cardNumber){
        this.cardShape = cardShape;
        this.cardNumber = cardNumber;
        // The suit picks the name prefix: suit 2 (heart) with number 7 looks up
        // "drawable/heart_7". Android returns 0 when no such drawable exists, and a suit outside 0
        // to 3 matches no case, so in both cases the id stays 0.
        switch (cardShape){
            case DrinkingWar.CARD_SHAPE_SPADE:
                cardImageResource = context.getResources().getIdentifier("drawable/spade_"+cardNumber, "drawable", context.getPackageName());
                break;

            case DrinkingWar.CARD_SHAPE_DIAMOND:
                cardImageResource = context.getResources().getIdentifier("drawable/dia_"+cardNumber, "drawable", context.getPackageName());
                break;

            case DrinkingWar.CARD_SHAPE_HEART:
                cardImageResource = context.getResources().getIdentifier("drawable/heart_"+cardNumber, "drawable", context.getPackageName());
                break;

            case DrinkingWar.CARD_SHAPE_CLOVER:
                cardImageResource = context.getResources().getIdentifier("drawable/clover_"+cardNumber, "drawable", context.getPackageName());
                break;

        }
    }


    public int getCardImageResource() {
        return cardImageResource;
    }

    public int getCardShape() {
        return cardShape;
    }

    public void setCardShape(int cardShape) {
        this.cardShape = cardShape;
    }

    public int getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(int cardNumber) {
        this.cardNumber = cardNumber;
    }
}
