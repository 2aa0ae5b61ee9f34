package audio.bible.offline.gcm;

/**
 * Told the server's answer once a token is registered.
 */
public interface RegistrationListener {

    void onRegistered(String message);
}
