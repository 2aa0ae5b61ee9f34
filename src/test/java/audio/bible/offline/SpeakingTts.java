package audio.bible.offline;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * A speech engine for the tests: as the real engine does, it refuses a null text with ERROR (the
 * framework's shadow throws), and it is speaking from a spoken text until stopped.
 */
@Implements(TextToSpeech.class)
public class SpeakingTts extends ShadowTextToSpeech {

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    protected boolean isSpeaking() {
        return !isStopped() && getLastSpokenText() != null;
    }
}
