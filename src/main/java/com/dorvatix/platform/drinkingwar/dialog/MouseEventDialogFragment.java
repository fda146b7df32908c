/*
 * Shows a server-hosted mouse event page in a WebView inside a dialog and turns the page's
 * navigations into commands. onCreateView sets up the WebView, shows the page's JavaScript alerts
 * as native dialogs and loads the page with the current score. The inner WebViewClientClass then
 * reads each URL the page tries to open as an action: "close" dismisses the dialog, and "success"
 * records the event in shared preferences and on the application object before dismissing.
 * setScore has to be called before the view is created, because the score is read only when the
 * URL is built.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWarApplication;

public class MouseEventDialogFragment extends DialogFragment{

    private DrinkingWarApplication mDrinkApp;
    private WebView popup_webview;

    /**
     * Sent as the score query parameter; it stays 0 if setScore is never called.
     */
    private int score;
    public void setScore(int score) {
        this.score = score;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_popup_layout, container, false);
        // Makes the host activity's window resize when the soft keyboard opens, so the keyboard
        // does not cover the page content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDrinkApp = (DrinkingWarApplication)getActivity().getApplication();

        popup_webview = (WebView) view.findViewById(R.id.popup_webview);
        popup_webview.setWebViewClient(new WebViewClientClass());
        popup_webview.getSettings().setJavaScriptEnabled(true);
        popup_webview.getSettings().setBuiltInZoomControls(true);
        popup_webview.getSettings().setSupportZoom(true);
        // With no cache, each opening fetches the page fresh from the server.
        popup_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        popup_webview.setBackgroundColor(Color.TRANSPARENT);
        popup_webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert cannot be cancelled, and the JsResult is confirmed only on OK, so the
                // page's script stays blocked until the user taps it.
                AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));
                b.setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Handled here, so the WebView shows no alert of its own.
                return true;
            }

        });
        // Example: a score of 120 gives SERVER + "/api/mouse?score=120".
        popup_webview.loadUrl(DrinkingWar.SERVER + "/api/mouse?score=" + score);
        return view;
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("JJO_DEBUG", "action " + url);
            // Drops the first six characters of the URL and compares what remains, so an action
            // fires only when everything from the seventh character on is exactly "close" or
            // "success". A URL shorter than six characters throws here.
            String action = url.substring(6);
            if(action.equals("close")) {
                dismiss();
            } else if(action.equals("success")){
                Log.d("jtest", "이벤트 등록 완료");
                SharedPreferences preferences = getActivity().getSharedPreferences("musicflag", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("mouseevent", 1);
                // commit writes synchronously, so the flag is stored before the toast and the
                // dismiss.
                editor.commit();
                mDrinkApp.setMouseEvent(true);
                Toast.makeText(getActivity(), getResources().getString(R.string.event_success), Toast.LENGTH_SHORT).show();
                dismiss();
            }
            // Returning true for every URL keeps the WebView from loading any of them itself, and
            // unmatched actions leave the current page as it is.
            return true;
        }
    }
}
