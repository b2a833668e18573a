/*
 * Keeps one TextToSpeech engine for the whole process, built on the application context. The
 * playing flag is set from play's result, and is cleared by stop and by the engine's done or error
 * callbacks.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * 用系统的TextToSpeech朗读中文天气。
 */
public class SpeechUtilOffline implements TextToSpeech.OnInitListener {
	private static SpeechUtilOffline instance;
	private TextToSpeech tts;
	private boolean playing;

	private SpeechUtilOffline(Context context) {
		tts = new TextToSpeech(context, this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				playing = false;
			}

			@Override
			public void onError(String utteranceId) {
				playing = false;
			}
		});
	}

	public static synchronized SpeechUtilOffline getInstance(Context context) {
		if (instance == null) {
			instance = new SpeechUtilOffline(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Chinese is selected only when the engine reports a successful init.
			tts.setLanguage(Locale.CHINA);
		}
	}

	public void play(String text) {
		// QUEUE_FLUSH drops whatever is queued or speaking. The utterance id is what lets the
		// progress listener report this utterance.
		playing = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "weather") == TextToSpeech.SUCCESS;
	}

	public void stop() {
		tts.stop();
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
