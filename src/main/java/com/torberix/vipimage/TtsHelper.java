package com.torberix.vipimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Reads page text aloud with the system TextToSpeech. checkData asks the engine whether its voice
 * data is there; onActivityResult then starts the engine, or opens the data install screen. When
 * the engine is ready the callback gets onProgress, and after each spoken text onFinish.
 */
public class TtsHelper extends BaseImageLoader implements TextToSpeech.OnInitListener {
	public static int REQUEST_CHECK_DATA = requestCode;
	private TextToSpeech tts;
	private boolean available = false;
	private long startTime = 0;

	public TtsHelper(Activity activity) {
		super(activity);
	}

	public void checkData() {
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			activity.startActivityForResult(intent, REQUEST_CHECK_DATA);
		} catch (Exception e) {
			// no engine answers the check: try the default engine directly
			tts = new TextToSpeech(activity, this);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CHECK_DATA) {
			return;
		}
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			tts = new TextToSpeech(activity, this);
		} else {
			try {
				activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS || tts == null) {
			available = false;
			return;
		}
		available = true;
		startTime = System.currentTimeMillis();
		tts.setSpeechRate(AppSettings.speechRate);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				if (String.valueOf(sessionId).equals(utteranceId)) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (callback != null) {
								callback.onFinish();
							}
						}
					});
				}
			}

			@Override
			public void onError(String utteranceId) {
				onDone(utteranceId);
			}
		});
		if (callback != null) {
			callback.onProgress(0);
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isSpeaking() {
		return tts != null && tts.isSpeaking();
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public void load(String content) {
		if (tts == null || !available) {
			return;
		}
		sessionId++;
		Bundle params = new Bundle();
		tts.speak(content, TextToSpeech.QUEUE_FLUSH, params, String.valueOf(sessionId));
		loaded = true;
	}

	/**
	 * Stops speaking; the engine stays ready.
	 */
	@Override
	public void release() {
		if (tts != null) {
			sessionId++;
			tts.stop();
		}
		loaded = false;
	}

	/**
	 * Shuts the engine down.
	 */
	public void release2() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		available = false;
	}
}
