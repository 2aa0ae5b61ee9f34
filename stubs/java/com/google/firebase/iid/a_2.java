/* Stand-in for Firebase instance id, which no registry serves: the task succeeds at once with a token made on the device. */
package com.google.firebase.iid;

/** The instance id result, under the name the app calls. */
public final class a_2 {
    private final String token;

    a_2(String token) {
        this.token = token;
    }

    /** The token. */
    public String a() {
        return token;
    }
}
