// Stand-in for the iFlytek MSC SpeechConstant parameter names.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String ENGINE_TYPE = "engine_type", TYPE_CLOUD = "cloud", VOICE_NAME = "voice_name",
			SPEED = "speed", VOLUME = "volume";
}
