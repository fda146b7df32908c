// Stand-in for the KakaoLink SDK, which no registry here serves: the action of an app button.
package com.kakao.kakaolink;

import java.util.List;

public class AppAction {
	final List<AppActionInfo> infos;

	AppAction(List<AppActionInfo> infos) {
		this.infos = infos;
	}
}
