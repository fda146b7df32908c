/*
 * Shows a download dialog that asks the server for music entries newer than the stored version. It
 * downloads each entry's question and answer MP3 into a private temp folder and records each entry
 * as a row in the local resources database. init runs from onCreateView: it opens the database,
 * reads the stored version from shared preferences and starts DownloadAsyncTask with a URL that
 * carries that version. The task parses the JSON reply, tracks the highest version it sees,
 * updates the title text on the UI thread and streams the files. onPostExecute reports success or
 * failure, hands the new version to the application object and dismisses the dialog, and onDismiss
 * closes the database helper and passes the dismissal on to the host activity.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.JongHyunActivity;
import com.dorvatix.platform.drinkingwar.Model.MP3ModelSample;
import com.dorvatix.platform.drinkingwar.R;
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
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener{
    // ResourceDB
    private ResourceDBHelper mHelper;
    /**
     * Writable handle opened in init and used by insert from the background task; its helper is
     * closed in onDismiss.
     */
    private SQLiteDatabase mDB;

    private TextView mTv_Download_Title, mTv_Download_State;

    private ProgressBar mPB_Donwload;

    private View mView;

    private JongHyunActivity mJongHyunActivity;

    // MP3 URL
    private static final String MP3URL = DrinkingWar.SERVER + "/api/get_jonghyun_data?version=";
    /**
     * Starts as the stored preference value, is raised in doInBackground to the largest version in
     * the reply, and is given to the application in onPostExecute.
     */
    private int mMP3Version;
    private DrinkingWarApplication mDrinkApp;

    private SharedPreferences mSharedPreferences;

    public DownloadDialogFragment() {
    }

    // Fragment 가 생성되면 자동으로 호출되는 메서드
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        mView = inflater.inflate( R.layout.download_dialog_layout, container, false );

        init();

        return mView;
    }

    private void init() {
        mDrinkApp = (DrinkingWarApplication) getActivity().getApplication();
        mJongHyunActivity = new JongHyunActivity();

        // ResourceDB
        mHelper = new ResourceDBHelper(getActivity(), "resources.db", null, 1);
        // The database must be open before the task starts below, because the task's inserts write
        // through this handle.
        mDB = mHelper.getWritableDatabase();

        mTv_Download_Title = (TextView) mView.findViewById(R.id.tv_download_title);
        mTv_Download_State = (TextView) mView.findViewById(R.id.tv_download_state);

        // 다운로드 바
        mPB_Donwload = (ProgressBar) mView.findViewById(R.id.pb_jonghyun_download);

        // The musicflag preferences hold the saved version under jonghyun_key.
        mSharedPreferences = getActivity().getSharedPreferences("musicflag", Context.MODE_PRIVATE);

        // Defaults to 0 when the key is absent, so a first run asks for version 0.
        mMP3Version = mSharedPreferences.getInt("jonghyun_key", 0);
        mDrinkApp.setJonghyunVersion(mMP3Version);

        // 현재 저장되어있는 가장 최신 MP3 Resource 요청
        HttpLib.ParamModel param = new HttpLib.ParamModel();
        // The version is appended as text to the query, e.g. a stored 3 makes the URL end in
        // version=3.
        param.setUrl(MP3URL + String.valueOf(mMP3Version));
        new DownloadAsyncTask().execute(param);

        sendHandleMessage();
    }

    private Handler mHandler;

    private void sendHandleMessage() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 버전별로 MP3 파일 받아오는 AsyncTask
     */
    private class DownloadAsyncTask extends AsyncTask<HttpLib.ParamModel, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the view can be set
            // directly here.
            mTv_Download_Title.setText(getResources().getString(R.string.ready_download));
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground( HttpLib.ParamModel... paramModels ) {
            HttpLib http = new HttpLib();
            http.setMethod(2);
            // sendGet gives the raw JSON text; a null reply makes the task return null, which
            // onPostExecute shows as a failure toast.
            String strResult = http.sendGet(paramModels[0]);

            File questionPath;
            // getDir gives the app's private directory, and its temp subfolder holds every file
            // this task writes.
            String path = mDrinkApp.getDir("drinkingwar", Context.MODE_PRIVATE) + "/temp/";
            File tempDir = new File(path);
            tempDir.mkdirs();

            if (strResult == null) {
                return null;
            }

            try {
                JSONObject result = new JSONObject(strResult);

                // optInt gives 0 when the code key is missing, so such a reply takes the else
                // branch and the task fails.
                if (result.optInt("code") == 200) {
                    String s3BaseUrl = result.getString("aws_s3_url");
                    JSONArray data = result.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        Log.d("jtest", "MP3 version : " + mMP3Version);

                        // Keeps the maximum, whatever the order: entries with versions 4, 7 and 5
                        // leave mMP3Version at 7.
                        if (mMP3Version < obj.getInt("version")) {
                            mMP3Version = obj.getInt("version");
                        }

                        questionPath = resolveInDir(tempDir, obj.getString("question_file_name"));
                        File answerPath = resolveInDir(tempDir, obj.getString("answer_file_name"));

                        // An entry whose file name resolves outside the temp folder is skipped,
                        // with no download and no database row.
                        if (questionPath == null || answerPath == null) {
                            continue;
                        }

                        Log.d("jtest", "dialog download : " + questionPath + ", " + questionPath.exists());
                        questionPath.delete();
                        answerPath.delete();

                        if (!questionPath.exists()) {
                            // finalI is a final, one-based copy of i for the runnable, e.g. the
                            // first of three entries shows (1/3).
                            final int finalI = i + 1;

                            // Views may only be touched on the UI thread, so the label change is
                            // posted from the background through runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTv_Download_Title.setText("Downloading...");
                                            mTv_Download_Title.setText("MusicFile Downloading..(" + String.format("%d", finalI) + "/" + String.format("%d", data.length()) + ")");
                                            mPB_Donwload.setProgress(0);
                                        }
                                    }
                            );
                            downloadMP3File(s3BaseUrl + obj.getString("question_base_url"), obj.getString("question_file_name"), questionPath);

                            // A row is written only in this branch and only after the question
                            // file has downloaded; if that download throws, the catch ends the
                            // task and no row is added for the entry.
                            MP3ModelSample mp3ModelSample = new MP3ModelSample();
                            mp3ModelSample.setTitle(obj.getString("title"));
                            mp3ModelSample.setSinger(obj.getString("singer"));
                            mp3ModelSample.setYear(obj.getInt("year"));
                            mp3ModelSample.setQuestion(obj.getString("question_file_name"));
                            mp3ModelSample.setAnswer(obj.getString("answer_file_name"));
                            mp3ModelSample.setCategory(obj.getString("category"));

                            insert(mp3ModelSample.getTitle(),
                                    mp3ModelSample.getSinger(),
                                    mp3ModelSample.getYear(),
                                    mp3ModelSample.getQuestion(),
                                    mp3ModelSample.getAnswer(),
                                    mp3ModelSample.getCategory());
                        }

                        if (!answerPath.exists()) {
                            final int finalI = i + 1;

                            getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTv_Download_Title.setText("MusicFile Downloading..(" + String.format("%d", finalI) + "/" + String.format("%d", data.length()) + ")");
                                            mPB_Donwload.setProgress(0);
                                        }
                                    }
                            );

                            // The answer file URL joins the S3 base, the entry's question_base_url
                            // field and answer_file_name.
                            downloadMP3File(s3BaseUrl + obj.getString("question_base_url"), obj.getString("answer_file_name"), answerPath);
                        }
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // onPostExecute only checks whether the result is null, so 0 simply marks success.
            return 0;
        }

        @Override
        protected void onPostExecute( Integer integer ) {
            // The fragment may have been detached while the task ran, and getActivity and
            // getResources would then fail, so it returns early.
            if (!isAdded()) {
                return;
            }

            if (integer == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.fail_download), Toast.LENGTH_SHORT).show();
            } else {
                mTv_Download_Title.setText(getResources().getString(R.string.complete_download));
                mPB_Donwload.setProgress(100);
                mDrinkApp.setJonghyunVersion(mMP3Version);
            }

            dismiss();

            super.onPostExecute(integer);
        }

        /**
         * Returns null when the canonical path of name under dir does not start with dir's
         * canonical path plus a separator, e.g. ../x.mp3 leaves temp and yields null; the added
         * separator also rejects a sibling folder whose name merely starts with temp.
         */
        private File resolveInDir(File dir, String name) throws IOException {
            File file = new File(dir, name);
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                return null;
            }
            return file;
        }

        /**
         * ResourceDB에 Insert 하는 메서드
         */
        private void insert(String title, String singer, int year, String question, String answer, String category) {
            // Writes one row with the six entry fields into the jonghyun table.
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
         * 실제 MP3파일 다운로드 하는 메서드
         */
        private void downloadMP3File(String baseUrl, String mp3Url, File myPath) throws Exception {
            URL url = new URL(baseUrl + mp3Url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength gives the size the server reports for the file, which the loop
            // below uses as the 100 percent mark.
            int lenghtOfFile = connection.getContentLength();

            // The bytes are read through url.openStream, a second request apart from the
            // connection used above for the length.
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;

            try {
                output = new FileOutputStream(myPath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is the percentage of bytes read so far: 512000 of 1024000 bytes
                    // gives 50.
                    mPB_Donwload.setProgress((int)(total * 100 / lenghtOfFile));
                    output.write(data, 0, count);

                }

                output.flush();
            } finally {
                if (output != null) {
                    output.close();
                }
                input.close();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the helper opened in init, then tells the host activity, if it implements the
        // listener, that the dialog has gone.
        mHelper.close();

        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }
}
