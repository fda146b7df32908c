// Stand-in for the KakaoLink SDK, which no registry here serves.
package com.kakao.kakaolink;

public class AppActionInfoBuilder {
	private String executeParam;
	private String marketParam;

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder();
	}

	public AppActionInfoBuilder setExecuteParam(String executeParam) {
		this.executeParam = executeParam;
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String marketParam) {
		this.marketParam = marketParam;
		return this;
	}

	public AppActionInfo build() {
		return new AppActionInfo(executeParam, marketParam);
	}
}
