/*
 * Offers three ways to share the app: a KakaoTalk link message, a Facebook feed post and a generic
 * ACTION_SEND intent for messaging apps. All three use the same promo text from resources,
 * together with the store URL or the image URL. The Facebook path depends on onActivityResult
 * passing results on to the callback manager created in sendFaceBook. The GetFileUrifromBitmap
 * task can download the share image to a local file for the send intent, and onDismiss deletes
 * that file when the dialog closes.
 */
package com.dorvatix.platform.drinkingwar.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvatix.platform.drinkingwar.R;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private String str_KakaoText;
    /**
     * Used as the image in both the KakaoTalk message and the Facebook post, and downloaded by
     * GetFileUrifromBitmap for the send intent.
     */
    private final String KAKAO_IMAGE = "https://static.example/community/image/temp.jpeg";
    /**
     * The store page link, used as the Facebook content URL and appended to the send-intent text.
     */
    private final String FACEBOOK_URL = "https://play.google.com/store/apps/details?id=com.dorvatix.platform.drinkingwar";
    private Bitmap bitmap;
    /**
     * Stays null until GetFileUrifromBitmap runs; while it is null, the send intent carries text
     * only and onDismiss deletes nothing.
     */
    private Uri fileUri = null;
    private ImageView btn_exit;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private GetFileUrifromBitmap getFileUrifromBitmap;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_dialog_layout, container, false);
        btn_exit = (ImageView)view.findViewById(R.id.btn_exit);
        str_KakaoText = getResources().getString(R.string.kakao_text1);

        view.findViewById(R.id.btn_kakao).setOnClickListener(this);
        view.findViewById(R.id.btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.btn_mms).setOnClickListener(this);

        btn_exit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;

            case R.id.btn_kakao:
                sendKaKaoMessage();
                break;

            case R.id.btn_facebook:
                sendFaceBook();
                break;

            case R.id.btn_mms:
                sendMMS();
                break;
        }
    }

    /**
     * Builds a KakaoTalk message with the promo text, a 320 by 320 image and an app button
     * carrying execute and market parameters. Any exception is printed and swallowed, so a failure
     * leaves the dialog open with no message to the user.
     */
    private void sendKaKaoMessage() {
        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());
            KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            kakaoTalkLinkMessageBuilder.addText(str_KakaoText);
            kakaoTalkLinkMessageBuilder.addImage(KAKAO_IMAGE, 320, 320);
            kakaoTalkLinkMessageBuilder.addAppButton(getResources().getString(R.string.gotoapp),
                    new AppActionBuilder()
                            .addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
                                    .setExecuteParam("where=drinkingwar")
                                    .setMarketParam("referrer=kakaotalklink")
                                    .build())
                            .build());
            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendFaceBook() {
        // The SDK is initialized and a new callback manager is made on every tap, so each share
        // gets a fresh callback chain.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // The ShareDialog is built on this fragment, so the share result comes back through this
        // fragment's onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(getActivity(), getResources().getString(R.string.sharing_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), getResources().getString(R.string.sharing_cancel), Toast.LENGTH_SHORT).show();
            }

            // Errors are only printed; unlike success and cancel, no toast is shown.
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("DrinkingWar")
                .setContentDescription(str_KakaoText)
                .setImageUrl(Uri.parse(KAKAO_IMAGE))
                .setContentUrl(Uri.parse(FACEBOOK_URL))
                .build();
        shareDialog.show(content, ShareDialog.Mode.FEED);

    }

    /**
     * callbackManager is assigned only in sendFaceBook, so this forwarding relies on that method
     * having run before any result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void sendMMS() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Example: the body is the promo text, then a newline, then the store URL.
        sendIntent.putExtra("sms_body", str_KakaoText + "\n" + FACEBOOK_URL);
        if (fileUri != null) sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The type is image/jpg even when no stream is attached, and this type decides which apps
        // can receive the intent.
        sendIntent.setType("image/jpg");
        getActivity().startActivity(sendIntent);
    }

    /**
     * Downloads the image on a worker thread, then calls sendMMS back on the main thread only when
     * the image was saved.
     */
    private class GetFileUrifromBitmap extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if(isSuccess)
                sendMMS();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = false;

            // fileUri is assigned before the download, so even a failed download leaves it set and
            // onDismiss tries to delete its path.
            fileUri = CommonUtil.getDrinkingwarFileUri();
            try {
                InputStream is = new URL(KAKAO_IMAGE).openStream();
                // decode stream
                bitmap = BitmapFactory.decodeStream(is);
                Log.d("JJO_DEBUG", "filePath : " + fileUri.getPath());
                // The task counts as a success only when the save helper returns non-null.
                isSuccess = CommonUtil.SaveBitmapToFileCache(bitmap, fileUri.getPath()) != null;
            } catch (IOException e) {
                Log.d("JJO_DEBUG", "Cannot load image");
                e.printStackTrace();
            }
            return isSuccess;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Removes the cached image file when the dialog closes, by any of its dismiss paths.
        if(fileUri != null) {
            CommonUtil.FileDelete(fileUri.getPath());
        }
    }
}
