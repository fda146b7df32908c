// Stand-in for the KakaoLink SDK, which no registry here serves: parameters for the Android app.
package com.kakao.kakaolink;

public class AppActionInfo {
	final String executeParam;
	final String marketParam;

	AppActionInfo(String executeParam, String marketParam) {
		this.executeParam = executeParam;
		this.marketParam = marketParam;
	}
}
