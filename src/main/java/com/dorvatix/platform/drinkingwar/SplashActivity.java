/*
 * Runs the startup screen: it asks the server for font resource files, asks the user before
 * downloading them, then fetches the song list and any missing MP3 question and answer files,
 * stores the songs in the local SQLite database, and finally plays a splash animation and sound
 * before opening MainActivity. Control passes through a chain of AsyncTasks: FileCheckAsyncTask
 * hands a nonzero entry count to mHandler, whose dialog starts DownloadFontAsyncTask, which starts
 * DownloadMP3AsyncTask, whose onPostExecute calls startSplash. With no font entries the check goes
 * straight to the MP3 task or to startSplash. The tasks share state through fields: the font list
 * JSON saved by the check, the two version counters read from and written back to the "musicflag"
 * preferences, the isVersionConfig flag and the song list collected for insertion. Each file path
 * is checked with isWithinDir against a private directory before it is downloaded.
 */
package com.dorvatix.platform.drinkingwar;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatix.platform.drinkingwar.Model.MP3ModelSample;
import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;
import com.dorvatix.platform.drinkingwar.util.HttpLib;
import com.dorvatix.platform.drinkingwar.util.ResourceDBHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. FILE VERSION CHECK
 * 2. VERSION CHANGE -> DOWNLOAD FONTFILE
 * 3. VERSION CHANGE -> DOWNLOAD MP3 FILE
 * 4. DATABASE INSERT
 */

public class SplashActivity extends BaseActivity {

    /**
     * Font list endpoint; the stored font version is appended to it in onCreate and again when the
     * user agrees to download.
     */
    private static final String FONTURL = DrinkingWar.SERVER + "/api/get_font_file_data?version=";
    /**
     * Song list endpoint, always requested with version 0 whatever MP3 version is stored; which
     * files get fetched is decided per file in DownloadMP3AsyncTask by whether they already exist
     * on disk.
     */
    private static final String MP3URL = DrinkingWar.SERVER + "/api/get_jonghyun_data?version=0";
    /**
     * The what code of the message FileCheckAsyncTask posts to mHandler; its obj carries the
     * number of font entries found.
     */
    private static final int CHECKFILE = 0;
    /**
     * Built in onCreate on the main thread, so handleMessage and the download dialog run there.
     */
    private Handler mHandler;

    private ImageView gif_splash;
    private AnimationDrawable animation;
    private SQLiteDatabase mDB;
    private SharedPreferences sharedPreferences;
    private SoundPool splashSound;
    private ArrayList<MP3ModelSample> mArrayList;

    /**
     * Full font-list response, kept by FileCheckAsyncTask so DownloadFontAsyncTask can read
     * aws_s3_url from it later.
     */
    private JSONObject mDownloadJSONObject;
    /**
     * The response's data array, set only when it is non-empty; DownloadFontAsyncTask iterates it.
     */
    private JSONArray mDownloadJSONArray;
    private ResourceDBHelper mHelper;
    /**
     * Font resource version from key resource; raised to the highest entry version seen while
     * downloading fonts.
     */
    private int mLocateVersion;
    /**
     * MP3 version from key jonghyun_key; zero makes the song task record every listed song. It is
     * raised during the MP3 task and reset from preferences after a failed download.
     */
    private int mJonghyunVersion;

    /**
     * Stream of the looping splash sound; stays 0 when the sound setting turns playback off.
     */
    private int streamId = 0;
    /**
     * The music preference split on ':'; only its first field is read, as the sound-off switch.
     */
    private String[] arr;
    private ProgressBar downloadProgress;
    private TextView mTv_Download;
    /**
     * When true, DownloadMP3AsyncTask records every listed song, not only those whose question
     * file was missing.
     */
    private boolean isVersionConfig = false;
    private DrinkingWarApplication mDrinkApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDrinkApp = (DrinkingWarApplication) getApplication();
        // Same folder DownloadFontAsyncTask writes fonts into: fonts under the private drinkingwar
        // directory.
        mDrinkApp.setFontPath((getDir("drinkingwar", Context.MODE_PRIVATE)) + "/fonts/");


        sharedPreferences = getSharedPreferences("musicflag", Context.MODE_PRIVATE);
        mLocateVersion = sharedPreferences.getInt("resource", 0);    //font resource version
        mJonghyunVersion = sharedPreferences.getInt("jonghyun_key", 0); //MP3 version
        Log.d("jtest" , "App LocateVersion : " + mLocateVersion);
        // Opens resources.db at schema version 1; the writable handle is kept for the inserts in
        // DownloadMP3AsyncTask.onPostExecute.
        mHelper = new ResourceDBHelper(this, "resources.db", null, 1);
        mDB = mHelper.getWritableDatabase();
        mArrayList = new ArrayList<MP3ModelSample>();
        gif_splash = (ImageView)findViewById(R.id.gif_splash);

        mTv_Download = (TextView)findViewById(R.id.tv_download);
        // The animation is only started in startSplash, after the download chain ends.
        animation = (AnimationDrawable)getResources().getDrawable(R.drawable.gif_splash_animation);
        gif_splash.setImageDrawable(animation);

        downloadProgress = (ProgressBar) findViewById(R.id.pb_download);

        // mHandler must exist before the check task can post to it.
        sendHandleMessage();

        // First step of the chain, sending the stored font version to the server.
        HttpLib.ParamModel params = new HttpLib.ParamModel();
        params.setUrl(FONTURL + String.valueOf(mLocateVersion));
        new FileCheckAsyncTask().execute(params);

    }



    /**
     * Plays the splash animation and, unless switched off, a looping sound; after the animation's
     * length plus one second it checks the network and either opens MainActivity or shows a
     * warning that closes the screen. A new SoundPool is built on each call because the timer task
     * releases it.
     */
    private void startSplash() {
        // One stream at most; stopping and releasing happen in the timer task.
        splashSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        final int soundId = splashSound.load(this, R.raw.splash, 1);


        arr = sharedPreferences.getString("music", "").split(":");
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // SoundPool.load returns before the sample is decoded; the play call is put
                    // off by 500 ms on this thread rather than on the main thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only the exact text "true" turns the sound off; any other value plays it.
                if (soundEffectCheck(arr[0])) {
                    streamId = 0;
                } else {
                    // Loop count -1 repeats the sound until the timer task stops it.
                    streamId = splashSound.play(soundId, 1, 1, 1, -1, 1);
                }


            }
        }).start();

        animation.start();

        // Wait time is one second plus every frame's duration, e.g. 12 frames of 100 ms give 1000
        // + 1200 = 2200 ms; an animation set to repeat is still stopped after one pass plus that
        // second.
        long totlalDuration = 1000;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            totlalDuration += animation.getDuration(i);
        }

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            public void run() {
                // Runs on the Timer thread; after release, splashSound must not be used again.
                animation.stop();
                splashSound.stop(streamId);
                splashSound.release();
                // Only mobile and Wi-Fi are checked; a device connected through any other type is
                // treated as offline.
                ConnectivityManager manager =
                        (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // a device may lack one of the network types, in which case its info is null
                if ((wifi == null || !wifi.isConnected()) && (mobile == null || !mobile.isConnected())) {

                    // The dialog is built on the UI thread because this code runs on the Timer
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(SplashActivity.this, R.style.myDialog));
                            ab.setTitle("Warning!");
                            ab.setMessage(SplashActivity.this.getResources().getString(R.string.network_state_check));
                            ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK closes the splash without opening MainActivity.
                                    finish();
                                }
                            }).show();

                        }
                    });

                } else {

                    // The splash finishes so Back from MainActivity doesn't return here.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        timer.schedule(timerTask, totlalDuration);
    }

    /**
     * True only when file resolves, after following .. and links, to somewhere below baseDir. The
     * appended separator stops a same-prefix sibling: for base /x/app_drinkingwar, the file
     * /x/app_drinkingwar2/a does not start with "/x/app_drinkingwar/". baseDir itself also fails,
     * and an IOException gives false, so the entry is skipped.
     */
    private static boolean isWithinDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * "true" gives true and every other value false; a null argument would throw, since a String
     * switch dereferences it.
     */
    private boolean soundEffectCheck(String check) {
        switch (check) {
            case "true":
                return true;

            case "false":
            default:
                return false;
        }
    }

    /**
     * Creates mHandler; despite its name it sends nothing.
     */
    private void sendHandleMessage() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECKFILE:
                        Log.d("jtest", "Handler Get DataLength : " + msg.obj);
                        // msg.obj is the boxed entry count; FileCheckAsyncTask only posts nonzero
                        // counts, so the dialog branch is the one taken.
                        if((int)msg.obj == 0 ) {
                            startSplash();

                        } else {
                            // Cancelling ends the activity, so neither fonts nor songs are fetched
                            // and the splash never plays.
                            AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(SplashActivity.this, R.style.myDialog));
                            ab.setTitle(getResources().getString(R.string.download_title));
                            ab.setMessage(getResources().getString(R.string.download_message));
                            ab.setPositiveButton(getString(R.string.download_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /** DOWNLOAD NEW ITEM AND CALL "DownloadFontAsyncTask" */
                                    HttpLib.ParamModel params = new HttpLib.ParamModel();
                                    // DownloadFontAsyncTask ignores its params and works from the
                                    // list already saved in mDownloadJSONObject and
                                    // mDownloadJSONArray.
                                    params.setUrl(FONTURL + String.valueOf(mLocateVersion));
                                    new DownloadFontAsyncTask().execute(params);
                                }
                            }).setNegativeButton(getString(R.string.download_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Sends the stored font version and yields the number of entries returned; 0 covers a null
     * response, unparsable JSON and an empty list alike.
     */
    private class FileCheckAsyncTask extends AsyncTask<HttpLib.ParamModel, Void, Integer>{


        @Override
        protected void onPreExecute() {
            mTv_Download.setText(SplashActivity.this.getResources().getString(R.string.file_check));
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(HttpLib.ParamModel... params) {
            HttpLib http = new HttpLib();
            http.setMethod(2);
            String strResult = http.sendGet(params[0]);
            // A null response is handled as if the server listed nothing.
            if(strResult == null){
                return 0;
            } else {
                try {
                    // Saved before the length check so aws_s3_url stays readable for the font
                    // task.
                    mDownloadJSONObject = new JSONObject(strResult);
                    JSONArray data = mDownloadJSONObject.getJSONArray("data");
                    Log.d("jtest", "Data Length : " + data.length());
                    if(data.length() == 0 ) {
                        return 0;
                    } else {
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
        protected void onPostExecute(Integer length) {
            Log.d("jtest", "new version length : "+length);
            // Nonzero: the handler asks the user. Zero with no songs stored yet: fonts are skipped
            // and the full song list is recorded with isVersionConfig set. Zero with songs stored:
            // straight to the splash, with no MP3 check.
            if(length != 0) {
                Message msg_download = mHandler.obtainMessage(CHECKFILE, length);
                mHandler.sendMessage(msg_download);
            } else if(mJonghyunVersion == 0 ){
                isVersionConfig = true;
                HttpLib.ParamModel params = new HttpLib.ParamModel();
                params.setUrl(MP3URL);
                new DownloadMP3AsyncTask().execute(params);
            } else {
                startSplash();
            }

            super.onPostExecute(length);
        }
    }

    /**
     * Downloads each font-list entry whose file isn't on disk, then stores the font version and
     * hands over to DownloadMP3AsyncTask.
     */
    private class DownloadFontAsyncTask extends AsyncTask<HttpLib.ParamModel, Integer, Integer> {
        /**
         * Set by downloadFontFile on an I/O error; once set, the previously stored version is
         * returned.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            downloadProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(HttpLib.ParamModel... params) {
            // mkdirs does nothing harmful when these folders already exist.
            File path = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/fonts/");
            path.mkdirs();
            File musicPath = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/media/music_files");
            musicPath.mkdirs();
            try {
                String s3BaseUrl = mDownloadJSONObject.getString("aws_s3_url");
                for(int i = 0 ; i < mDownloadJSONArray.length(); i++){
                    JSONObject obj = mDownloadJSONArray.getJSONObject(i);
                    // Tracked across all entries, including skipped or existing ones; versions 3,
                    // 7, 5 leave 7.
                    if( mLocateVersion < obj.getInt("version") ) mLocateVersion = obj.getInt("version");

                    // base_url is a path inside the private directory and also the suffix appended
                    // to aws_s3_url for the download.
                    File resourcePath = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/" + obj.getString("base_url") + obj.getString("file_name"));
                    // Entries whose names lead out of the private directory, for example through
                    // .., are never downloaded.
                    if(!isWithinDir(getDir("drinkingwar", Context.MODE_PRIVATE), resourcePath)) continue;
                    // Existing files are not fetched again, so a changed file kept under the same
                    // name stays as it is.
                    if(!resourcePath.exists()){
                        Log.d("jtest", "파일 없음 ["+i+"] : " + resourcePath);

                        // Shows the 1-based position among all entries; the third of 8 reads (3/8)
                        // even when earlier ones were skipped.
                        final int finalI = i+1;
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_Download.setText("ResourceFile Download.." + "(" + String.format("%d", finalI) + "/" + String.format("%d", mDownloadJSONArray.length()) + ")");
                                downloadProgress.setProgress(0);
                            }
                        });

                        downloadFontFile(s3BaseUrl + obj.getString("base_url"), obj.getString("file_name"), resourcePath);
                    }
                    Log.d("jtest", "" + resourcePath.getAbsolutePath());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // After a broken download the saved version stays, so the next start fetches the file again.
            return failed ? sharedPreferences.getInt("resource", 0) : mLocateVersion;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d("jtest", "save version : " + integer);
            // Reached whether or not each download succeeded.
            downloadProgress.setProgress(100);
            mTv_Download.setText("FontFile Download Complete!!");

            /** FILE CHECK -> DOWNLOAD TO INTERNAL STORAGE -> SAVE MAXVERSION -> DOWNLOAD MP3 FILE */
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Saves the value from doInBackground; after a failure this is the value already
            // stored.
            editor.putInt("resource", integer);
            editor.commit();
            // No songs saved yet (a first start, or a broken download before): list every song,
            // whether its files are here or not.
            isVersionConfig = mJonghyunVersion == 0;
            HttpLib.ParamModel params = new HttpLib.ParamModel();
            params.setUrl(MP3URL);
            new DownloadMP3AsyncTask().execute(params);
            super.onPostExecute(integer);
        }

        /**
         * Streams one file to path in 1 KB chunks, updating the progress bar as it goes.
         */
        private void downloadFontFile(String baseUrl, String fontUrl, File path){
            try {
                URL url = new URL(baseUrl + fontUrl);
                // This connection only supplies the content length; the bytes come from a second
                // stream that url.openStream opens.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(path);
                try {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent is bytes so far over the total length; 3072 of 4096 gives 75.
                        downloadProgress.setProgress((int) (total * 100 / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    output.close();
                    input.close();
                }
                Log.d("jtest", path + ", 다운로드 상태 : " + path.exists());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // no partial file is kept: it would count as downloaded
                path.delete();
                failed = true;
            }

        }
    }

    /**
     * Fetches the song list, downloads missing question and answer MP3s into temp and collects
     * song records; onPostExecute inserts them, saves the MP3 version and starts the splash.
     */
    private class DownloadMP3AsyncTask extends AsyncTask<HttpLib.ParamModel, Integer ,Integer>{
        /**
         * Set when any file download throws an IOException.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            mTv_Download.setText("MP3 File Download...");
            downloadProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(HttpLib.ParamModel... params) {
            HttpLib http = new HttpLib();
            http.setMethod(2);
            String strResult = http.sendGet(params[0]);

            // temp is also the base that each file name is checked against with isWithinDir.
            File filepath = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/temp/");
            filepath.mkdirs();

            if(strResult == null){
                // No response inserts nothing; the version field wasn't raised, so the stored
                // value is written back unchanged.
                return null;
            } else {
                try {
                    JSONObject result = new JSONObject(strResult);
                    // Any code other than 200 is handled like no response.
                    if(result.optInt("code") != 200) return null;
                    final String s3BaseUrl = result.getString("aws_s3_url");
                    final JSONArray data = result.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);

                        if(mJonghyunVersion < obj.getInt("version")) {
                            mJonghyunVersion = obj.getInt("version");
                        }

                        // Per-song try: an error on one song is logged and the loop moves on; only
                        // IOExceptions mark the task failed, so a song with a missing JSON field
                        // is just skipped.
                        try {
                            File questionPath = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/temp/" + obj.getString("question_file_name"));
                            File answerPath = new File(getDir("drinkingwar", Context.MODE_PRIVATE) + "/temp/" + obj.getString("answer_file_name"));
                            if(!isWithinDir(filepath, questionPath) || !isWithinDir(filepath, answerPath)) continue;

                            // With isVersionConfig every song is added here; one whose question
                            // file is also missing is added a second time below, and onPostExecute
                            // passes the list through a HashSet before inserting.
                            if(isVersionConfig == true){
                                /** 파일 존재 여부와 상관 없이 ARRAYLIST에 ADD */
                                MP3ModelSample mp3ModelSample = new MP3ModelSample();
                                mp3ModelSample.setTitle(obj.getString("title"));
                                mp3ModelSample.setSinger(obj.getString("singer"));
                                mp3ModelSample.setYear(obj.getInt("year"));
                                mp3ModelSample.setQuestion(obj.getString("question_file_name"));
                                mp3ModelSample.setAnswer(obj.getString("answer_file_name"));
                                mp3ModelSample.setCategory(obj.getString("category"));
                                mArrayList.add(mp3ModelSample);
                            }

                            // A failed download throws to the catch, so the song below is recorded
                            // only once its question file has arrived.
                            if(!questionPath.exists()){
                                // Insert 데이터에도 추가
                                final int finalI = i+1;
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTv_Download.setText("MusicFile Downloading.." + "(" + String.format("%d", finalI) + "/" + String.format("%d", data.length()) + ")");
                                        downloadProgress.setProgress(0);
                                    }
                                });
                                downloadMP3File(s3BaseUrl + obj.getString("question_base_url"), obj.getString("question_file_name"), questionPath);

                                MP3ModelSample mp3ModelSample = new MP3ModelSample();
                                mp3ModelSample.setTitle(obj.getString("title"));
                                mp3ModelSample.setSinger(obj.getString("singer"));
                                mp3ModelSample.setYear(obj.getInt("year"));
                                mp3ModelSample.setQuestion(obj.getString("question_file_name"));
                                mp3ModelSample.setAnswer(obj.getString("answer_file_name"));
                                mp3ModelSample.setCategory(obj.getString("category"));
                                mArrayList.add(mp3ModelSample);
                            }

                            // Checked on its own, so a missing answer is fetched even when the
                            // question exists; it comes from the question_base_url folder.
                            if(!answerPath.exists()){
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadProgress.setProgress(0);
                                    }
                                });
                                downloadMP3File(s3BaseUrl + obj.getString("question_base_url"), obj.getString("answer_file_name"), answerPath);
                            }
                            Log.d("jtest", "donwloadMP3["+i+"] "+ s3BaseUrl + obj.getString("question_base_url")+", "+obj.getString("question_file_name")+", "+questionPath.getAbsolutePath());
                        } catch (Exception e){
                            Log.d("jtest", "download Error");
                            e.printStackTrace();
                            if(e instanceof IOException) failed = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Whatever songs were collected are dropped by returning null.
            if (failed) {
                // A broken download stores no songs and keeps the saved version, so the next start
                // fetches them again.
                mJonghyunVersion = sharedPreferences.getInt("jonghyun_key", 0);
                return null;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d("jtest", "onPostExecute");
            mTv_Download.setText("MP3 File Download Complete!!");
            downloadProgress.setProgress(100);

            // Entries merge only if MP3ModelSample's equals and hashCode treat them as equal; the
            // set's iteration order replaces the list's order.
            HashSet hs = new HashSet(mArrayList);
            mArrayList.clear();
            mArrayList = new ArrayList(hs);

            // null (no response, non-200 code or a failed download) inserts nothing; 0 inserts
            // every collected song, including after a JSON error on the whole response.
            if(integer != null && integer == 0){
                for(int i = 0 ; i < mArrayList.size() ; i ++)
                    Log.d("jtest", "MP3Model["+i+"] : " + mArrayList.get(i).getTitle() + ", " +
                            mArrayList.get(i).getSinger() + ", " +
                            mArrayList.get(i).getYear() + ", " +
                            mArrayList.get(i).getQuestion() + ", " +
                            mArrayList.get(i).getAnswer() + ", " +
                            mArrayList.get(i).getCategory());
                // Each song is added as a new row; existing rows are not checked first.
                for(int i = 0 ; i < mArrayList.size() ; i ++)
                    insert(mArrayList.get(i).getTitle(),
                            mArrayList.get(i).getSinger(),
                            mArrayList.get(i).getYear(),
                            mArrayList.get(i).getQuestion(),
                            mArrayList.get(i).getAnswer(),
                            mArrayList.get(i).getCategory());
            }
            // a failed list or download still opens the main screen; the songs come on a later start
            startSplash();

            // Written after startSplash is called; after a failure this is the value read back
            // from preferences, so the version only advances after a run with no I/O errors.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("jonghyun_key", mJonghyunVersion);
            editor.commit();


            super.onPostExecute(integer);
        }

        /**
         * Adds one row to table jonghyun; the row id from insert is not used.
         */
        private void insert(String title, String singer, int year, String question, String answer, String category) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("singer", singer);
            values.put("year", year);
            values.put("question", question);
            values.put("answer", answer);
            values.put("category", category);

            mDB.insert("jonghyun", null, values);
        }

        /**
         * Same streaming as downloadFontFile, but errors go to the caller, whose per-song catch
         * sets failed.
         */
        private void downloadMP3File(String baseUrl, String mp3Url, File myPath) throws Exception{
            URL url = new URL(baseUrl + mp3Url);
            URLConnection connection = url.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(myPath);
            try {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while((count = input.read(data)) != -1){
                    total += count;
                    // Same percent rule as for fonts: bytes so far times 100 over the reported
                    // length.
                    downloadProgress.setProgress((int)(total*100/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
            } catch (IOException e) {
                // no partial file is kept: it would count as downloaded
                myPath.delete();
                // Rethrown after deleting, so the caller's catch still sees the IOException.
                throw e;
            } finally {
                output.close();
                input.close();
            }

        }


    }


}
