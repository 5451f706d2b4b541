/*
 * Wraps a TextToSpeech engine and reports each finished utterance to a SpeechListener. The
 * constructor starts the engine with this object as its init callback. onInit then registers for
 * completion through both the older utterance-completed interface and an
 * UtteranceProgressListener, each in its own try block so a failure in one still lets the other
 * register. speak() uses the text itself as the utterance id, so the listener gets the spoken text
 * back as its id.
 */
package com.norrivan;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;

public class SpeechSynth implements TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    private final TextToSpeech tts;
    private SpeechListener speechListener;
    private final HashMap<String, String> params = new HashMap<String, String>();

    public interface SpeechListener {
        public void onSpeechComplete(String id);
    }

    public SpeechSynth(Context c, SpeechListener speechListener) {
        this.tts = new TextToSpeech(c, this);
        this.speechListener = speechListener;
    }

    @Override
    public void onInit(int status) {

        try {
            tts.setOnUtteranceCompletedListener(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }


        try {
            UtteranceProgressListener progressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {


                }

                @Override
                public void onDone(String utteranceId) {
                    onUtteranceCompleted(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {


                }

            };

            tts.setOnUtteranceProgressListener(progressListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        Log.i("puts", "SpeechSynth.onUtteranceCompleted");
        speechListener.onSpeechComplete(utteranceId);
    }

    @SuppressWarnings("deprecation")
    public void speak(String text) {
        // The shared params map is overwritten on each call. QUEUE_FLUSH drops anything still
        // queued, so only the newest text is spoken.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public void stop() {
        Log.i("puts", "SPEECH STOP - SPEECH STOP - SPEECH STOP");
        tts.stop();
    }

    public void shutdown() {
        tts.shutdown();
    }
}
