// Stand-in for the iFlytek MSC SpeechRecognizer: "hears" the text set by the start or a test (setText) and returns it as dictation JSON.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechRecognizer {
	private static String text;

	public static void setText(String spoken) {
		text = spoken;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onInit(0);
			}
		});
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (text == null) {
					listener.onError(noSpeech());
				} else {
					listener.onResult(result(text, 1, false), false);
					listener.onResult(result("", 2, true), true);
				}
			}
		});
		return 0;
	}

	private static SpeechError noSpeech() {
		return new SpeechError(10118, "您好像没有说话哦");
	}

	// A dictation chunk as the service sends it: {"sn":..,"ls":..,"ws":[{"cw":[{"w":text}]}]}; the last one is empty.
	private static RecognizerResult result(String words, int sn, boolean last) {
		try {
			JSONArray ws = new JSONArray();
			if (words.length() > 0)
				ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", words))));
			return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
