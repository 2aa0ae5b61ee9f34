package audio.bible.offline;

import java.io.IOException;

/**
 * Decodes the texts that the app keeps encoded. By the owner's rule it decodes nothing: it hands back
 * the text's own bytes, so its callers run and the hidden strings stay as written.
 */
public class Decoder {

    public static byte[] decode(String text) throws IOException {
        return text.getBytes("UTF-8");
    }
}
