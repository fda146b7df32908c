/*
 * Runs a quote game. Quotes are fetched from a server endpoint, and each round one unused quote
 * has its spaces stripped and its characters scattered across 18 text slots for the player to put
 * in order. questionList holds the fetched quotes and loses one per round, and strAnswer holds the
 * current quote, which showAnswer lays out in order. Start triggers the first fetch,
 * GetQuizDataAsyncTask adds the results on the UI thread and shows the first question, and an
 * empty questionList on next triggers a fresh fetch. The answer and next buttons swap visibility
 * between rounds.
 */
package com.dorvatix.platform.drinkingwar;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteGameActivity extends BaseActivity implements View.OnClickListener{

    private DrinkingWarApplication mDrinkApp;

    /**
     * Quotes not yet shown; each showNextQuestion removes one.
     */
    private List<String> questionList = new ArrayList<String>();
    /**
     * The 18 letter slots in layout order; showAnswer fills them from the first one.
     */
    private List<TextView> txtViewList = new LinkedList<TextView>();
    private ImageView imageAstronaut;
    private ImageButton btnNext, btnAnswer;
    /**
     * Preset value, used by showAnswer only if answer is pressed before any quote is drawn.
     */
    private String strAnswer = "시작이 나쁘면 끝도 나쁘다";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_game);
        initUI();
    }

    private void initUI() {
        mDrinkApp = ((DrinkingWarApplication) getApplication());

        txtViewList.add((TextView)findViewById(R.id.txt_1));
        txtViewList.add((TextView)findViewById(R.id.txt_2));
        txtViewList.add((TextView)findViewById(R.id.txt_3));
        txtViewList.add((TextView)findViewById(R.id.txt_4));
        txtViewList.add((TextView)findViewById(R.id.txt_5));
        txtViewList.add((TextView)findViewById(R.id.txt_6));
        txtViewList.add((TextView)findViewById(R.id.txt_7));
        txtViewList.add((TextView)findViewById(R.id.txt_8));
        txtViewList.add((TextView)findViewById(R.id.txt_9));
        txtViewList.add((TextView)findViewById(R.id.txt_10));
        txtViewList.add((TextView)findViewById(R.id.txt_11));
        txtViewList.add((TextView)findViewById(R.id.txt_12));
        txtViewList.add((TextView)findViewById(R.id.txt_13));
        txtViewList.add((TextView)findViewById(R.id.txt_14));
        txtViewList.add((TextView)findViewById(R.id.txt_15));
        txtViewList.add((TextView)findViewById(R.id.txt_16));
        txtViewList.add((TextView)findViewById(R.id.txt_17));
        txtViewList.add((TextView)findViewById(R.id.txt_18));

        imageAstronaut = (ImageView)findViewById(R.id.image_astronaut);
        btnNext = (ImageButton)findViewById(R.id.btn_next);
        btnAnswer = (ImageButton)findViewById(R.id.btn_answer);

        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnAnswer.setOnClickListener(this);


        // Each slot's background has to be an AnimationDrawable from the layout; any other
        // background makes the cast throw.
        for(TextView t : txtViewList) {
            ((AnimationDrawable)t.getBackground()).start();
        }
    }

    private void showNextQuestion(){
        if(questionList.size() != 0) {
            // Setting a fresh drawable restarts the astronaut animation each round.
            imageAstronaut.setBackgroundDrawable(getResources().getDrawable(R.drawable.animation_quote_astronaut));
            ((AnimationDrawable)imageAstronaut.getBackground()).start();

            for(TextView txtView : txtViewList) {
                txtView.setText("");
                txtView.setVisibility(View.GONE);
            }

            // The index is the current time modulo the list size, e.g. 12345 ms with 4 quotes
            // gives 1. Removing the quote keeps it from coming up twice before the next fetch.
            int rand_idx = (int) Math.abs(System.currentTimeMillis() % questionList.size());
            strAnswer = questionList.remove(rand_idx);
            // Spaces are dropped so that every slot holds one visible character.
            strAnswer = strAnswer.replaceAll(" ", "");

            char[] questionChar = strAnswer.toCharArray();

            // scatter the characters over randomly chosen text views
            ArrayList<TextView> textViews = new ArrayList<TextView>();
            // A copy, so that taking slots out does not change txtViewList.
            textViews.addAll(txtViewList);
            int random;
            for(char quoteChar : questionChar) {
                // If there are more characters than the 18 slots, a toast shows and the method
                // returns with the slots filled so far and the buttons unchanged.
                if(textViews.size() == 0) {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Math.random() * 10000 stays below 10000, so the remainder is an index from 0 to
                // size-1; e.g. 0.37 gives 3700, which with 7 slots left gives 4.
                random = (int)(Math.random() * 10000 % textViews.size());
                TextView textView = textViews.remove(random);
                textView.setText(String.valueOf(quoteChar));
                textView.setVisibility(View.VISIBLE);
            }

            // Next stays hidden until the answer has been shown.
            btnAnswer.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else {
            // All quotes have been used, so a refetch follows and its onPostExecute shows the
            // first new question.
            Toast.makeText(this, getString(R.string.all_question_solved), Toast.LENGTH_SHORT).show();
            getQuoteGameDataFromServer();
        }
    }

    private void showAnswer() {
        for(TextView txtView : txtViewList) {
            txtView.setText("");
            txtView.setVisibility(View.GONE);
        }

        char[] questionChar = strAnswer.toCharArray();

        // Characters go into the first slots in order. A quote longer than the 18 slots (which
        // showNextQuestion could not scatter either) shows its first 18 characters.
        for(int idx = 0; idx<questionChar.length && idx<txtViewList.size(); idx++) {
            txtViewList.get(idx).setText(String.valueOf(questionChar[idx]));
            txtViewList.get(idx).setVisibility(View.VISIBLE);
        }

        btnAnswer.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                // Hands control back to the main screen in the shared app state before finishing;
                // onBackPressed does the same.
                mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
                mDrinkApp.setQuote(false);
                mDrinkApp.setMain(true);
                finish();
                break;

            case R.id.btn_guide:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                GuideDialogFragment guideFragment = new GuideDialogFragment();
                guideFragment.setAgument("quote_game");
                guideFragment.setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                guideFragment.show(ft, "dialog");
                break;
            case R.id.btn_answer:
                showAnswer();
                break;
            case R.id.btn_start:
                v.setVisibility(View.GONE);
                // Start is pressed once: it hides itself, shows the answer button and loads the
                // quotes, and the first question appears when the fetch returns.
                findViewById(R.id.btn_answer).setVisibility(View.VISIBLE);
                getQuoteGameDataFromServer();
                break;
            case R.id.btn_next:
                showNextQuestion();
                break;

        }
    }

    private class GetQuizDataAsyncTask extends AsyncTask<HttpLib.ParamModel, Void, Void> {

		/**
		 * Shown for the whole fetch and dismissed in onPostExecute.
		 */
		private ProgressDialog progressDialog;
		// filled on the background thread, added to questionList on the UI thread in onPostExecute
		private final List<String> fetched = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(QuoteGameActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(HttpLib.ParamModel... params) {
			JSONObject result;
			HttpLib http = new HttpLib();
			http.setMethod(2);

			// sendGet gives null when the server cannot be reached or answers with an error status.
			String response = http.sendGet(params[0]);
			if (response == null) {
				return null;
			}
			try {
				result = new JSONObject(response);

				// Only a body whose code field is 200 yields quotes. Any other code, or a missing
				// field (optInt gives 0), leaves fetched empty.
				int code = result.optInt("code");
				if (code == 200) {
					JSONArray data = result.getJSONArray("data");
					JSONObject obj;
					for (int i = 0; i < data.length(); i++) {
						obj = data.getJSONObject(i);
						// A JSONException stops the loop but keeps the quotes read before the
						// faulty element.
						fetched.add(obj.getString("quote"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Added on the UI thread, so questionList is only ever changed there.
            questionList.addAll(fetched);

            // With nothing fetched only the message shows (showNextQuestion would fetch again at
            // once, without end); the user asks again with next.
            if(questionList.size() == 0) {
                Toast.makeText(QuoteGameActivity.this, "Error was occurred please check your network status please.", Toast.LENGTH_SHORT).show();
            } else {
                showNextQuestion();
            }
		}
	}

    private void getQuoteGameDataFromServer() {
        HttpLib.ParamModel params = new HttpLib.ParamModel();

        params.setUrl(DrinkingWar.SERVER + "/api/get_quote_game_data");
        // params[0] is the only parameter doInBackground reads.
        new GetQuizDataAsyncTask().execute(params);
    }

    @Override
    public void onBackPressed() {
        // Same app state change as the home button, followed by the default back handling.
        mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
        mDrinkApp.setQuote(false);
        mDrinkApp.setMain(true);
        super.onBackPressed();
    }
}
