// Stand-in for the iFlytek MSC SpeechSynthesizer: "speaks" by running the listener's callbacks on the main looper; lastText keeps what was spoken.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	public static String lastText;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		lastText = text;
		handler.post(new Runnable() {
			public void run() {
				int len = text == null ? 0 : text.length();
				listener.onSpeakBegin();
				listener.onBufferProgress(100, 0, len, null);
				listener.onSpeakProgress(100, 0, len);
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
