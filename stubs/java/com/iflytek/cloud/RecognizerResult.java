// Stand-in for the iFlytek MSC RecognizerResult: one dictation JSON chunk.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() { return json; }
}
