// Stand-in for the iFlytek MSC RecognizerListener (dictation results without the dialog).
package com.iflytek.cloud;

public interface RecognizerListener {
	void onResult(RecognizerResult result, boolean isLast);
	void onError(SpeechError error);
}
