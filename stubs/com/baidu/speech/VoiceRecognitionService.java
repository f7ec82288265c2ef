// Stand-in for Baidu speech's VoiceRecognitionService: recognises a phrase spoken into the microphone as that phrase.
package com.baidu.speech;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;

/**
 * The recognizer the game creates is Robolectric's; speak() answers it as Baidu's service would
 * once the speaker stops: end of speech, then the results with Baidu's origin_result.
 */
public class VoiceRecognitionService {

    /** False when no recognizer is listening. */
    public static boolean speak(String phrase) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) {
            return false;
        }
        ShadowSpeechRecognizer shadow = Shadow.extract(recognizer);
        if (shadow.isDestroyed() || shadow.getLastRecognizerIntent() == null) {
            return false;
        }
        ArrayList<String> best = new ArrayList<String>();
        best.add(phrase);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, best);
        try {
            JSONObject origin = new JSONObject().put("err_no", 0).put("corpus_no", System.currentTimeMillis())
                    .put("result", new JSONObject().put("word", new JSONArray(best)));
            results.putString("origin_result", origin.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        shadow.triggerOnEndOfSpeech();
        shadow.triggerOnResults(results);
        return true;
    }
}
