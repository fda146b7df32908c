// Stand-in for the KakaoLink SDK, which no registry here serves: hands the message to KakaoTalk as a share Intent.
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KakaoLink {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	/**
	 * The context is ignored here, while the SDK reads the app key through it and can throw
	 * KakaoParameterException, for instance when no key is set; this stub makes no such check and
	 * never throws.
	 */
	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(KAKAOTALK_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, builder.text);
		intent.putExtra("image_url", builder.imageUrl);
		intent.putExtra("image_width", builder.imageWidth);
		intent.putExtra("image_height", builder.imageHeight);
		intent.putExtra("button_text", builder.buttonText);
		if (builder.buttonAction != null && !builder.buttonAction.infos.isEmpty()) {
			AppActionInfo info = builder.buttonAction.infos.get(0);
			intent.putExtra("execute_param", info.executeParam);
			intent.putExtra("market_param", info.marketParam);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
