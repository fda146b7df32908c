/*
 * Runs a song quiz screen backed by the local SQLite table "jonghyun". On start it asks the server
 * how many new entries exist past the version saved in preferences, then either offers a download
 * or loads the "KOR" rows. Songs are shuffled and rotated one at a time through the mTitle,
 * mSinger, mYear, mQuestion and mAnswer fields, which the play, answer and hint actions read. Each
 * clip gets a fresh MediaPlayer in the shared mediaPlayer field, and the buttons stay disabled
 * until its completion listener runs. After a dialog closes, onDismiss stores the new version and
 * reloads the list.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.Model.MP3ModelSample;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.dialog.DownloadDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.GuideDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.HintDialogFragment;
import com.dorvatix.platform.drinkingwar.dialog.NoticeDialogFragment;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.dorvatix.platform.drinkingwar.util.HttpLib;
import com.dorvatix.platform.drinkingwar.util.ResourceDBHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JongHyunActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * The saved version is appended as the query value, so version 3 requests "...?version=3" and
     * the server replies with whatever is newer than that.
     */
    private static final String MP3URL = DrinkingWar.SERVER + "/api/get_jonghyun_data?version=";
    private static final int K_POP = 0;
    private static final int POP = 1;
    /**
     * Labels shown on screen, indexed by mPresentCategory. They differ from the category values
     * stored in the database ("KOR" and "POP"), so index 0 is shown as "K_POP" but queries "KOR".
     */
    private static final String[] CATEGORY = {"K_POP", "POP"};
    private static final String CATEGORY_POP = "POP";
    private static final String CATEGORY_KOR = "KOR";
    private static final int DOWNLOAD_DIALOG= 0;

    /**
     * Only ever 0 or 1; the arrow handler flips it between the two.
     */
    private int mPresentCategory = K_POP;
    private ResourceDBHelper mHelper;
    private SQLiteDatabase mDB;
    private GuideDialogFragment guidefragment;
    private HintDialogFragment hintfragment;
    private NoticeDialogFragment noticefragment;
    private DownloadDialogFragment mDownloadFragment;
    private ImageView btn_answer;
    private ImageView btn_next;
    private ImageView btn_quiz;
    private ImageView btn_home;
    private ImageView btn_setting;
    private ImageView btn_guide;
    private ImageView btn_hint;

    private ArrayList<MP3ModelSample> mMP3List;
    private TextView txt_answer;
    private TextView tv_category;
    private TextView tv_newmp3;

    private MediaPlayer mediaPlayer;
    private String mTitle;
    private String mSinger;
    private int mYear;
    private String mQuestion;
    private String mAnswer;

    /**
     * Holds the last non-empty "data" array from the version check. It is written on the
     * background thread.
     */
    private JSONArray mDownloadJSONArray;
    private JSONObject mDownloadJSONObject;
    /**
     * Number of new entries the server reported. Non-zero makes the download button open a
     * confirmation, and onDismiss resets it to 0.
     */
    private int mNewMP3Files;
    /**
     * Content version last confirmed, read from and written to the "jonghyun_key" preference.
     */
    private int mJonghyunVersion;

    private SharedPreferences mSharedPreferences;

    private Handler mHandler;

    private DrinkingWarApplication mDrinkApp;   // Application을 관리하는 객체

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jong_hyun);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtil.sendTracker(this, "JongHyunActivity");
        mDrinkApp = (DrinkingWarApplication)getApplication();
        // onUserLeaveHint sets this flag back to true when the user leaves with Home.
        mDrinkApp.setHomeButton(false);
        init();
        // The notice is shown only when effect sounds are muted, because both clip players do
        // nothing in that state.
        if(mDrinkApp.isEffectSoundMute()){
            showNoticeDialog();
        }
    }

    private void init() {
        // The handler must exist before the version check starts, since onPostExecute may post to
        // it.
        HandleMessage();
        mSharedPreferences = getSharedPreferences("musicflag", MODE_PRIVATE);
        // A first launch has no stored key and gets 0, so the server is asked for everything.
        mJonghyunVersion = mSharedPreferences.getInt("jonghyun_key",0);
        btn_home = (ImageView)findViewById(R.id.btn_home);
        btn_setting = (ImageView)findViewById(R.id.btn_setting);
        btn_quiz = (ImageView)findViewById(R.id.iv_quiz);
        btn_answer = (ImageView)findViewById(R.id.btn_answer);
        btn_next= (ImageView)findViewById(R.id.btn_next);
        btn_guide= (ImageView)findViewById(R.id.btn_guide);
        btn_hint= (ImageView)findViewById(R.id.btn_hint);
        txt_answer = (TextView)findViewById(R.id.txt_answer);

        btn_quiz.setImageResource(R.drawable.play_on);
        btn_answer.setImageResource(R.drawable.listen_answer_on);
        btn_home.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_quiz.setOnClickListener(this);
        btn_answer.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_guide.setOnClickListener(this);
        btn_hint.setOnClickListener(this);
        ((Button)findViewById(R.id.btn_jonghyun_arrow_left)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_jonghyun_arrow_right)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_jonghyun_download)).setOnClickListener(this);

        tv_category = (TextView)findViewById(R.id.tv_jonghyun_category);
        tv_newmp3 = (TextView)findViewById(R.id.tv_jonghyun_newmp3);
        // Every helper in this class opens "resources.db" at schema version 1.
        mHelper = new ResourceDBHelper(this,"resources.db",null,1);
        mDB = mHelper.getWritableDatabase();
        Log.d("jtest", "onCreate DB : " + mDB + ", " + mHelper);
        tv_category.setText(CATEGORY[mPresentCategory]);

        HttpLib.ParamModel params = new HttpLib.ParamModel();
        params.setUrl(MP3URL+String.valueOf(mJonghyunVersion));

        // The list stays empty until this task finishes, or until the user answers its download
        // prompt. Every path then ends in getDataBase.
        new CheckDownloadAsyncTask().execute(params);
    }

    /**
     * Rebuilds the quiz list from every row whose category column equals the argument, shuffles
     * it, and makes the first shuffled row the current question. A category with no rows leaves an
     * empty list and keeps the previous question fields.
     */
    public void getDataBase(String category) {
        if(mMP3List!=null)
            mMP3List.clear();

        mMP3List = new ArrayList<MP3ModelSample>();

        // All rows are read and the category is filtered in Java, not in SQL.
        Cursor c = mDB.rawQuery("SELECT * FROM jonghyun" ,null);
        if (c.moveToFirst()) {      // 데이터가 존재하면 moveToFirst() 메소드는 true를 반환
            while(!c.isAfterLast()){
                MP3ModelSample mp3Model = new MP3ModelSample();

                // The comparison is exact and case-sensitive, so only "KOR" or "POP" as stored
                // will match.
                if (c.getString(c.getColumnIndex("category")).equals(category)){
                    mp3Model.setTitle(c.getString(c.getColumnIndex("title")));
                    mp3Model.setSinger(c.getString(c.getColumnIndex("singer")));
                    mp3Model.setYear(c.getInt(c.getColumnIndex("year")));
                    mp3Model.setQuestion(c.getString(c.getColumnIndex("question")));
                    mp3Model.setAnswer(c.getString(c.getColumnIndex("answer")));
                    mp3Model.setCategory(c.getString(c.getColumnIndex("category")));
                    mMP3List.add(mp3Model);
                }
                c.moveToNext();
            }
        }
        c.close();
        // Order is random on every load, so switching category and back gives a new sequence.
        Collections.shuffle(mMP3List);

        for(int i =0; i < mMP3List.size(); i++){
            Log.d("jtest", i+" : "+mMP3List.get(i).getTitle()+", "+mMP3List.get(i).getSinger()+", "+mMP3List.get(i).getYear()+", "
                    +mMP3List.get(i).getQuestion()+", "+mMP3List.get(i).getAnswer()+", "+mMP3List.get(i).getCategory());
        }

        // Without this call the fields would still describe a song from the previous list.
        getNextQuiz();
    }

    // 목록의 첫 곡을 현재 문제로 정하고 맨 뒤로 돌린다
    private void getNextQuiz(){
        // On an empty list the fields keep their old values, so the buttons still act on the last
        // song.
        if(mMP3List == null || mMP3List.isEmpty())
            return;

        mTitle = mMP3List.get(0).getTitle();
        mSinger = mMP3List.get(0).getSinger();
        mYear = mMP3List.get(0).getYear();
        mQuestion = mMP3List.get(0).getQuestion();
        mAnswer = mMP3List.get(0).getAnswer();
        // Rotation instead of removal makes the list loop forever. For [A, B, C], A becomes
        // current and the list becomes [B, C, A]; the next call picks B.
        mMP3List.add(mMP3List.remove(0));

    }


    public void onBackPressed() {
        // Tells the application which screen is active before leaving.
        mDrinkApp.setJongHyun(false);
        mDrinkApp.setMain(true);
        stopPlay();
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d("jtest", "onUserLeaveHint");
        mDrinkApp.setHomeButton(true);
        super.onUserLeaveHint();
    }


    /**
     * One handler serves every button and switches on the view id.
     */
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.btn_home:
                finish();
                break;
            case R.id.btn_guide:
                showGuideDialog("jonghyun_game");
                break;
            case R.id.btn_hint:
                showHintDialog("jonghyun_game");
                break;
            case R.id.btn_answer:
                // Releasing first stops any question clip before the answer clip replaces the
                // player reference.
                if (mediaPlayer!=null) {
                    mediaPlayer.release();
                }

                // For singer "S" and title "T" the text reads "S_T".
                txt_answer.setText(mSinger+"_"+mTitle);
                answersoundPlay();
                btn_answer.setImageResource(R.drawable.listen_answer_off);
                // Both buttons stay disabled until the answer clip's completion listener enables
                // them again.
                btn_quiz.setEnabled(false);
                btn_answer.setEnabled(false);
                break;
            // Restores the idle button state and advances the rotation by one song.
            case R.id.btn_next:
                if(mediaPlayer!=null)
                    mediaPlayer.release();
                btn_quiz.setEnabled(true);
                btn_answer.setEnabled(true);
                btn_quiz.setImageResource(R.drawable.play_on);
                btn_answer.setImageResource(R.drawable.listen_answer_on);
                getNextQuiz();
                txt_answer.setText("");
                break;
            case R.id.iv_quiz:
                soundPlay();
                btn_quiz.setImageResource(R.drawable.play_off);
                // Disabling both buttons keeps a second player from being created over the running
                // one. The completion listener in soundPlay undoes this.
                btn_quiz.setEnabled(false);
                btn_answer.setEnabled(false);
                break;
            case R.id.btn_jonghyun_arrow_left:
            // Both arrows do the same thing: with only two categories, moving either way is a
            // toggle.
            case R.id.btn_jonghyun_arrow_right:
                if(mediaPlayer!=null)
                    mediaPlayer.release();
                btn_quiz.setEnabled(true);
                btn_answer.setEnabled(true);
                btn_quiz.setImageResource(R.drawable.play_on);
                btn_answer.setImageResource(R.drawable.listen_answer_on);
                txt_answer.setText("");

                // From K_POP (0) it moves to index 1 and loads "POP". From POP it returns to 0 and
                // loads "KOR".
                if(mPresentCategory == K_POP){
                    mPresentCategory++;
                    getDataBase(CATEGORY_POP);
                }
                else{
                    mPresentCategory = K_POP;
                    getDataBase(CATEGORY_KOR);
                }
                tv_category.setText(CATEGORY[mPresentCategory]);
                break;
            case R.id.btn_jonghyun_download:

                // The count comes from the version check and is reset by onDismiss, so a second
                // download is offered only after a new check.
                if(mNewMP3Files !=0){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    alertDialog.setTitle(getResources().getString(R.string.download_title));
                    alertDialog.setMessage(getResources().getString(R.string.download_message));

                    alertDialog.setPositiveButton(R.string.download_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDownloadDialog();
                        }
                    })

                            // Set the Negative button with No name Lister and do nothing on click
                            .setNegativeButton(R.string.download_no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
        }
    }

    private void stopPlay(){
        try{
            // isPlaying is checked first, so a paused or stopped player is left alone. A player
            // already released by its completion listener throws IllegalStateException here, which
            // is caught.
            if(mediaPlayer!=null && mediaPlayer.isPlaying())
                mediaPlayer.release();
        } catch (IllegalStateException ise){
            ise.printStackTrace();
        }
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction, so only one guide is
     * shown at a time. Adding it to the back stack lets Back close it.
     */
    private void showGuideDialog(String category) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        guidefragment= new GuideDialogFragment();
        guidefragment.setAgument(category);
        guidefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        guidefragment.show(ft, "dialog");
    }

    private void showHintDialog(String category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("hint");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        hintfragment= new HintDialogFragment();
        // The hint receives the current song's singer and year, so it reflects whatever
        // getNextQuiz chose last.
        hintfragment.setAgument(category, mSinger, mYear);
        hintfragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        hintfragment.show(ft, "hint");
    }

    private void showNoticeDialog(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("notice");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        noticefragment= new NoticeDialogFragment();
        noticefragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        noticefragment.show(ft, "notice");
    }

    /**
     * Unlike the other dialogs this one is not added to the back stack.
     */
    private void showDownloadDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("download");
        if (prev != null) {
            ft.remove(prev);
        }

        mDownloadFragment = new DownloadDialogFragment();
        mDownloadFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDownloadFragment.show(ft, "download");
    }

    /**
     * Plays the current question clip from the app-private "drinkingwar" directory under "temp".
     * Nothing plays while effect sounds are muted.
     */
    private void soundPlay() {

        if(!mDrinkApp.isEffectSoundMute()){
            // The file name is the question column of the row, for example "<dir>/temp/q1.mp3"
            // when the column holds "q1.mp3".
            mediaPlayer = MediaPlayer.create(JongHyunActivity.this, Uri.parse(getDir("drinkingwar", MODE_PRIVATE)+"/temp/"+mQuestion));   // Audio 재생
            // MediaPlayer.create returns null when the file cannot be opened or prepared, and the
            // method then returns without playing.
            if(mediaPlayer == null)
                return;
            Log.d("jtest", "Uri : "+Uri.parse(getDir("drinkingwar", MODE_PRIVATE)+"/temp/"+mQuestion)+", "+Uri.parse(getDir("drinkingwar", MODE_PRIVATE)+"/temp/"+mQuestion));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.d("JJO_DEBUG", "audition id " + mediaPlayer.getDuration());

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Each clip uses a new player, so the old one is released as soon as it
                    // finishes, then the play controls are restored.
                    mediaPlayer.release();
                    btn_quiz.setEnabled(true);
                    btn_answer.setEnabled(true);
                    btn_quiz.setImageResource(R.drawable.play_on);
                }
            });

            mediaPlayer.start();
        }
    }

    /**
     * Same as soundPlay but uses the answer column's file, and on completion it restores the
     * answer button image.
     */
    private void answersoundPlay() {

        if(!mDrinkApp.isEffectSoundMute()){
            mediaPlayer = MediaPlayer.create(JongHyunActivity.this, Uri.parse(getDir("drinkingwar", MODE_PRIVATE)+"/temp/"+mAnswer));   // Audio 재생
            if(mediaPlayer == null)
                return;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    btn_quiz.setEnabled(true);
                    btn_answer.setEnabled(true);
                    btn_answer.setImageResource(R.drawable.listen_answer_on);
                }
            });

            mediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {

        // Stops a playing clip when the screen is no longer visible.
        stopPlay();
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mHelper = new ResourceDBHelper(this,"resources.db",null,1);
        Log.d("jtest", "onDismiss, " + mDB + ", " + mHandler);
        // The displayed count drops to 0 on every dismissal, whatever was downloaded.
        tv_newmp3.setText(String.valueOf(0));

        mJonghyunVersion = mDrinkApp.getJonghyunVersion();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("jonghyun_key", mJonghyunVersion);
        // commit writes synchronously, so the version is on disk before the reload starts.
        editor.commit();

        mNewMP3Files=0;
        // Always reloads "KOR", even if the category label currently shows POP.
        getDataBase(CATEGORY_KOR);
    }

    /**
     * Asks the server for entries newer than the saved version. The result is null when there is
     * no response, and otherwise the number of entries in the "data" array, or 0 when it is empty
     * or the JSON does not parse.
     */
    private class CheckDownloadAsyncTask extends AsyncTask<HttpLib.ParamModel, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(HttpLib.ParamModel... params) {
            HttpLib http = new HttpLib();
            http.setMethod(2); // set method GET

            // Blocking network call, allowed here because doInBackground runs off the main thread.
            String strResult = http.sendGet(params[0]); // send get command
            if(strResult==null){
                return null;
            }else{
                try {
                    mDownloadJSONObject = new JSONObject(strResult);
                    JSONArray data = mDownloadJSONObject.getJSONArray("data");
                    if(data.length()==0){
                        return 0;
                    }else{
                        mDownloadJSONArray = data;
                        return data.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d("jtest", "post result : "+integer);

            // With no reply, the quiz still starts from whatever is already in the database.
            if(integer==null){  // Server 응답없음
                getDataBase(CATEGORY_KOR);
            }else{
                mNewMP3Files = integer;
                tv_newmp3.setText(String.format("%d",mNewMP3Files));
                if(integer!=0){
                    // what 0 carries the count as obj. The handler shows the download prompt once
                    // the current message finishes.
                    Message msg = mHandler.obtainMessage(0, integer);   // 다운로드 안내
                    mHandler.sendMessage(msg);
                }else{
                    getDataBase(CATEGORY_KOR);
                }
            }
            super.onPostExecute(integer);
        }
    }

    private void HandleMessage(){
        // Created on the main thread during onCreate, so it is bound to the main looper and its
        // dialogs run on the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 0: {   // 다운로드 안내

                        // The cast matches the Integer that onPostExecute puts in obj.
                        tv_newmp3.setText(String.format("%d", (Integer) msg.obj));
                        AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(JongHyunActivity.this, R.style.myDialog));
                        ab.setTitle(getResources().getString(R.string.new_mp3file));
                        ab.setMessage(getResources().getString(R.string.download_mp3file));

                        // 확인 버튼 설정
                        ab.setPositiveButton(getString(R.string.download_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showDownloadDialog();
                                    }
                                })
                                .setNegativeButton(getString(R.string.download_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the download still starts the quiz from the
                                        // existing rows.
                                        getDataBase(CATEGORY_KOR);
                                    }
                                }).show();

                        break;
                    }
                    // Reloads "KOR" for any sender that posts what 10.
                    case 10:    // DB 다시 읽기
                        getDataBase(CATEGORY_KOR);
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        Log.d("jtest", "onResume");

        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d("jtest", "onStart");

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.d("jtest", "onDestroy");
        super.onDestroy();
    }
}
