/*
 * Runs a movie-still quiz. On creation it starts background sound and fetches questions from the
 * server in a background task, which splits them into a Korean list and a world list and hands
 * them to the activity when done. The start, next, answer and hint buttons then drive play. Each
 * next question is removed at a random index from the list for the selected category, its still is
 * loaded into the image view, and the answer text can take the image's place. When the selected
 * list runs out, the data is fetched again, and button backgrounds are frame animations restarted
 * as the game state changes.
 */
package com.dorvatix.platform.drinkingwar;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvatix.platform.drinkingwar.Model.MovieQuizModel;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.MovieHintDialogFragment;
import com.dorvatix.platform.drinkingwar.sound.BackgroundSound;
import com.dorvatix.platform.drinkingwar.util.HttpLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieQuizActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Category indexes; currentPosition flips between these two, and getNextQuiz picks its list by
	 * it.
	 */
	private static final int POSITION_KOREA = 0;
	private static final int POSITION_WORLD = 1;

	/**
	 * Selectors for startAnimation, one per animated button.
	 */
	private static final int ANIMATION_START = 0;
	private static final int ANIMATION_HINT = 1;
	private static final int ANIMATION_ANSWER = 2;
	private static final int ANIMATION_NEXT = 3;

	private DrinkingWarApplication mDrinkApp;

	private int currentPosition = POSITION_KOREA;

	/**
	 * Assigned only in GetQuizDataAsyncTask.onPostExecute, so they are null until the first fetch
	 * completes; getNextQuiz shrinks them by removing each question it serves.
	 */
	private List<MovieQuizModel> koreanMovieList;
	private List<MovieQuizModel> worldMovieList;

	/**
	 * Question on screen; it is null until the first start, and hint, answer and next do nothing
	 * while it is null.
	 */
	private MovieQuizModel currentQuestion;

	private ImageView imageViewMovie;
	private TextView txtViewCategory;
	private TextView txtViewAnswer;
	private ImageButton btnStart, btnAnswer, btnNext, btnHint;

	private AnimationDrawable animationStart, animationAnswer, animationNext,
			animationHint;

	private BackgroundSound backgroundSound;

	/**
	 * Latest fetch; the start button checks its status so play cannot begin while questions are
	 * loading.
	 */
	private GetQuizDataAsyncTask getQuizDataAsyncTask;

	/**
	 * Runs the delayed reveal-then-advance step of the next button on the UI thread; onDestroy
	 * clears it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainer_quiz);
		initUI();
	}

	/**
	 * Registers this screen with the application and starts sound, then fires the question fetch
	 * before the views are looked up, so loading overlaps the rest of setup; only the start button
	 * animates until play begins.
	 */
	private void initUI() {
		mDrinkApp = (DrinkingWarApplication) getApplication();
		mDrinkApp.setPresentActivity(DrinkingWar.MOVIE_GAME_ACTIVITY);
		mDrinkApp.setHomeButton(false);

		backgroundSound = new BackgroundSound(this);
		mDrinkApp.setBackgroundSound(backgroundSound);
		backgroundSound.startBackgroundSound();

		getQuizData();

		btnStart = (ImageButton) findViewById(R.id.btn_start);
		btnAnswer = (ImageButton) findViewById(R.id.btn_answer);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnHint = (ImageButton) findViewById(R.id.btn_hint);
		txtViewAnswer = (TextView) findViewById(R.id.txt_answer);
		imageViewMovie = (ImageView) findViewById(R.id.image_movie);
		txtViewCategory = (TextView) findViewById(R.id.txt_view_cinema_category);

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_guide).setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnAnswer.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnHint.setOnClickListener(this);

		findViewById(R.id.btn_arrow_left).setOnClickListener(this);
		findViewById(R.id.btn_arrow_right).setOnClickListener(this);

		startAnimation(ANIMATION_START);
	}

	/**
	 * Stops whichever button animations exist; the null checks cover buttons that have not been
	 * animated yet.
	 */
	private void stopAnimations() {
		if (animationAnswer != null)
			animationAnswer.stop();

		if (animationHint != null)
			animationHint.stop();

		if (animationNext != null)
			animationNext.stop();

		if (animationStart != null)
			animationStart.stop();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startAnimation(int value) {

		// Each case stops the button's previous animation, loads a fresh AnimationDrawable from
		// resources, installs it as the button background and starts it. setBackground exists only
		// from Jelly Bean, so older devices use setBackgroundDrawable.
		switch (value) {
		case ANIMATION_START:
			if (animationStart != null)
				animationStart.stop();

			animationStart = (AnimationDrawable) getResources().getDrawable(
					R.drawable.animation_btn_movie_start);

			// replace new animation to button
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				btnStart.setBackground(animationStart);
			else
				btnStart.setBackgroundDrawable(animationStart);

			// start animation
			if (animationStart != null)
				animationStart.start();
			break;
		case ANIMATION_HINT:
			if (animationHint != null)
				animationHint.stop();

			animationHint = (AnimationDrawable) getResources().getDrawable(
					R.drawable.animation_btn_movie_hint);

			// replace new animation to button
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				btnHint.setBackground(animationHint);
			else
				btnHint.setBackgroundDrawable(animationHint);

			// start animation
			if (animationHint != null)
				animationHint.start();
			break;
		case ANIMATION_ANSWER:
			if (animationAnswer != null)
				animationAnswer.stop();

			animationAnswer = (AnimationDrawable) getResources().getDrawable(
					R.drawable.animation_btn_movie_answer);

			// replace new animation to button
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				btnAnswer.setBackground(animationAnswer);
			else
				btnAnswer.setBackgroundDrawable(animationAnswer);

			// start animation
			if (animationAnswer != null)
				animationAnswer.start();
			break;
		case ANIMATION_NEXT:
			if (animationNext != null)
				animationNext.stop();

			animationNext = (AnimationDrawable) getResources().getDrawable(
					R.drawable.animation_btn_movie_next);

			// replace new animation to button
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				btnNext.setBackground(animationNext);
			else
				btnNext.setBackgroundDrawable(animationNext);

			// start animation
			if (animationNext != null)
				animationNext.start();

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_arrow_left:
		case R.id.btn_arrow_right:
			// Both arrows flip between the two categories. The question on screen stays, and the
			// new category takes effect at the next getNextQuiz call.
			if (currentPosition == POSITION_KOREA) {
				currentPosition = POSITION_WORLD;
				txtViewCategory.setText("World");
			} else {
				currentPosition = POSITION_KOREA;
				txtViewCategory.setText("Korea");
			}
			break;
		case R.id.btn_home:
			// Stops sound and resets the application flags to the main screen before closing, the
			// same steps onBackPressed takes.
			backgroundSound.stopBackgroundSound();
			mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
			mDrinkApp.setMovie(false);
			mDrinkApp.setMain(true);
			finish();
			break;
		case R.id.btn_guide:
			showGuideDialog("movie_quiz");
			break;
		case R.id.btn_hint:
			if (currentQuestion != null)
				showHintDialog();
			break;
		case R.id.btn_answer:
			if (currentQuestion != null) {
				stopAnimations();
				startAnimation(ANIMATION_NEXT);

				// change image to textview and vice versa
				if (txtViewAnswer.getVisibility() == View.GONE) {
					txtViewAnswer.setText(currentQuestion.getAnswer());
					imageViewMovie.setVisibility(View.GONE);
					txtViewAnswer.setVisibility(View.VISIBLE);
				} else {
					imageViewMovie.setVisibility(View.VISIBLE);
					txtViewAnswer.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_start:
			// Blocks starting while the fetch is still running, because the question lists are
			// assigned only when it finishes.
			if (getQuizDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				Toast.makeText(this, "Loading... Please Try Again.",
						Toast.LENGTH_SHORT).show();
			} else {
				// Removes the dark overlay and swaps the start button for the next button; from
				// here on, the next button drives play.
				findViewById(R.id.bg_dark).setVisibility(View.GONE);
				stopAnimations();
				startAnimation(ANIMATION_ANSWER);
				startAnimation(ANIMATION_HINT);

				btnStart.setVisibility(View.GONE);
				btnNext.setVisibility(View.VISIBLE);

				getNextQuiz();
			}
			break;
		case R.id.btn_next:
			if (currentQuestion != null) {
				stopAnimations();

				// If the answer was already revealed, advance at once. Otherwise show the answer
				// for 1200 ms with all three game buttons unclickable, so a double tap cannot skip
				// it, then restore the still and advance.
				if (currentQuestion.isAnswerShown()) {
					getNextQuiz();
				} else {
					btnNext.setClickable(false);
					btnHint.setClickable(false);
					btnAnswer.setClickable(false);

					txtViewAnswer.setText(currentQuestion.getAnswer());
					imageViewMovie.setVisibility(View.GONE);
					txtViewAnswer.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btnNext.setClickable(true);
							btnHint.setClickable(true);
							btnAnswer.setClickable(true);

							imageViewMovie.setVisibility(View.VISIBLE);
							txtViewAnswer.setVisibility(View.GONE);
							getNextQuiz();
						}

					}, 1200);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		mDrinkApp.setPresentActivity(DrinkingWar.MAIN_ACTIVITY);
		backgroundSound.stopBackgroundSound();
		mDrinkApp.setMovie(false);
		mDrinkApp.setMain(true);
		super.onBackPressed(); // 백버튼
	}

	@Override
	protected void onUserLeaveHint() {
		// Records that the user left through the home key and stops sound, but leaves the present
		// activity unchanged, unlike back and the home button.
		mDrinkApp.setHomeButton(true);
		backgroundSound.stopBackgroundSound();
		super.onUserLeaveHint(); // Home 버튼
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the next still, if still due, would load its image for this destroyed screen, which throws
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Removes any dialog still tagged "hint" in the same transaction and adds it to the back stack
	 * so back closes the dialog. It then passes the current question's release date, actors and
	 * summary.
	 */
	private void showHintDialog() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("hint");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		MovieHintDialogFragment hintfragment = new MovieHintDialogFragment();
		hintfragment.setAgument(currentQuestion.getReleaseDate(),
				currentQuestion.getPerformingActor(),
				currentQuestion.getSummary());

		hintfragment.setStyle(
				DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		hintfragment.show(ft, "hint");
	}

	private void showGuideDialog(String category) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		GuideDialogFragment guideFragment = new GuideDialogFragment();
		guideFragment.setAgument(category);

		guideFragment.setStyle(
				DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		guideFragment.show(ft, "dialog");
	}

	/**
	 * HELPER FUNCTIONS
	 */

	private void getNextQuiz() {

		// Picks the list for the current category. Each served question is removed, so nothing
		// repeats until the list is empty. Then a toast appears, currentQuestion keeps the last
		// question, and both lists are fetched again.
		List<MovieQuizModel> data;

		if (currentPosition == POSITION_KOREA) {
			data = koreanMovieList;
		} else {
			data = worldMovieList;
		}

		startAnimation(ANIMATION_ANSWER);
		startAnimation(ANIMATION_HINT);

		if (data.size() == 0) {
			Toast.makeText(this, getString(R.string.all_question_solved),
					Toast.LENGTH_SHORT).show();
			getQuizData(); // re-load questions
		} else {
			// Index comes from the clock: at 1234567 ms with 5 questions left, 1234567 % 5 = 2, so
			// the third remaining item is served. The remainder of a positive time is below size,
			// so it is a valid index.
			int rand_idx = (int) Math.abs(System.currentTimeMillis()
					% data.size());

			currentQuestion = data.remove(rand_idx);
			// Glide loads the still asynchronously into the image view, and the answer text is
			// hidden so each new question starts on the picture.
			Glide.with(this).load(currentQuestion.getQuestionImageUrl())
					.into(imageViewMovie);

			imageViewMovie.setVisibility(View.VISIBLE);
			txtViewAnswer.setVisibility(View.GONE);
		}
	}

	/**
	 * calling API to get movie question data
	 */
	private void getQuizData() {
		// Each call starts a new task and replaces the reference, so the start button's check
		// always looks at the latest fetch.
		HttpLib.ParamModel params = new HttpLib.ParamModel();
		params.setUrl(DrinkingWar.SERVER + "/api/get_movie_game_data");

		getQuizDataAsyncTask = new GetQuizDataAsyncTask();
		getQuizDataAsyncTask.execute(params);
	}

	/**
	 * Fetches and parses quiz data off the UI thread and publishes it only in onPostExecute, so
	 * the activity's lists are assigned only on the UI thread.
	 */
	private class GetQuizDataAsyncTask extends
			AsyncTask<HttpLib.ParamModel, Void, Void> {

		// filled on the background thread, handed to the activity on the UI thread in onPostExecute
		private List<MovieQuizModel> koreanList, worldList;

		@Override
		protected Void doInBackground(HttpLib.ParamModel... params) {

			// Both lists are created before the request, so a failed request or a non-200 code
			// still publishes two empty lists rather than null.
			koreanList = new ArrayList<MovieQuizModel>();
			worldList = new ArrayList<MovieQuizModel>();

			HttpLib http = new HttpLib();
			http.setMethod(2);
			JSONObject result;
			// sendGet gives null when the server cannot be reached or answers with an error status
			String response = http.sendGet(params[0]);
			if (response == null) {
				return null;
			}
			try {
				result = new JSONObject(response);
				// Only code 200 is parsed; any other code leaves both lists empty.
				if (result.optInt("code") == 200) {
					JSONArray data = result.getJSONArray("data");
					String awsS3Url = result.getString("aws_s3_url");
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						// The image URL joins aws_s3_url, directory and question_image with no
						// separator added. The answer is title_KR alone when title_ENG is missing
						// or empty. Otherwise it is title_KR, a line break and title_ENG, so "KR"
						// and "ENG" give two lines.
						MovieQuizModel model = new MovieQuizModel(awsS3Url
								+ obj.getString("directory")
								+ obj.getString("question_image"), (obj
								.optString("title_ENG").length() == 0) ? obj
								.getString("title_KR") : obj
								.getString("title_KR")
								+ "\n" + obj.optString("title_ENG"),
								obj.getString("release_date"),
								obj.getString("actors"), obj.getString("summary"));
						// Category KOR goes to the Korean list; any other value goes to the world
						// list.
						if (obj.getString("category").equals("KOR"))
							koreanList.add(model);
						else
							worldList.add(model);
					}
				}

			} catch (JSONException e) {
				// A parse error ends the loop, and the models added before it are kept.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the UI thread and replaces both lists at once, so any questions left from an
			// earlier fetch are dropped.
			koreanMovieList = koreanList;
			worldMovieList = worldList;
		}
	}
}
