/*
 * Shows a popup page from the server in a transparent WebView with JavaScript turned on. The popup
 * id comes from the arguments written by setId, and onCreateView loads SERVER/api/popup/ followed
 * by that id. WebViewClientClass treats each link the page opens as a command: close dismisses the
 * popup, and any other word is looked up as an activity class in the app's package and started.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;

public class EventDialogFragment extends DialogFragment{
    private WebView popup_webview;
    private Handler handler;

    private int id;

    // Kept in the arguments, which the system hands back to the fragment it makes again after a
    // rotation or a process restore.
    public void setId(int id){
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate(R.layout.event_popup_layout, container ,false);

        handler = new Handler();
        // setId must be called before the fragment is shown, or getArguments returns null and this
        // line throws.
        id = getArguments().getInt("id");
        popup_webview = (WebView) view.findViewById(R.id.popup_webview);
        popup_webview.setWebViewClient(new WebViewClientClass());
        WebSettings webSettings = popup_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        popup_webview.setBackgroundColor(0x00000000);
        final String popup_webview_url = DrinkingWar.SERVER + "/api/popup/" + id;
        popup_webview.loadUrl(popup_webview_url);
        return view;
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url) {

            Log.d("JJO_DEBUG", "action " + url);

            // Drops the first six characters of the URL and uses the rest as the action, so the
            // tail close dismisses the popup.
            String action = url.substring(6);

            if (action.equals("close")){
                dismiss();
            }else {
                try {
                    // The action is appended to the package name, so it must be a simple class
                    // name in the root package; an unknown name is only logged and the popup stays
                    // open.
                    Class<?> activityClass = Class.forName(getActivity().getPackageName() + "." + action);
                    Intent intent = new Intent(getActivity(), activityClass);
                    startActivity(intent);
                    dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true keeps the WebView from loading any link itself, unknown actions
            // included.
            return true;
        }
    }
}
