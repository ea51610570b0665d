// Stand-in for the iFlytek MSC RecognizerDialog: once shown, passes SpeechRecognizer's results to the listener and closes.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("请说话");
		SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener l) { listener = l; }

	/**
	 * Shows just an empty titled dialog, not the MSC recording view; the words come from
	 * SpeechRecognizer.setText.
	 */
	@Override
	public void show() {
		super.show();
		SpeechRecognizer.createRecognizer(getContext(), null).startListening(new RecognizerListener() {
			public void onResult(RecognizerResult result, boolean isLast) {
				if (isLast)
					dismiss();
				if (listener != null)
					listener.onResult(result, isLast);
			}

			public void onError(SpeechError error) {
				dismiss();
				if (listener != null)
					listener.onError(error);
			}
		});
	}
}
