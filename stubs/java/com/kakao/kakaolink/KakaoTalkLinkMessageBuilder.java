// Stand-in for the KakaoLink SDK, which no registry here serves: keeps what the message is built from.
package com.kakao.kakaolink;

public class KakaoTalkLinkMessageBuilder {
	String text;
	String imageUrl;
	int imageWidth;
	int imageHeight;
	String buttonText;
	AppAction buttonAction;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		this.text = text;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) {
		imageUrl = url;
		imageWidth = width;
		imageHeight = height;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, AppAction action) {
		buttonText = text;
		buttonAction = action;
		return this;
	}
}
