// Stand-in for the QQ SDK's UserInfo: the profile of the account set with Tencent.setAccount.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The profile comes from static fields on Tencent, not a server call; the token is
				// ignored.
				if (Tencent.openId == null) {
					listener.onError(new UiError(100030, "no such user", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("nickname", Tencent.nickname)
							.put("figureurl_qq_2", Tencent.figureUrl));
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
