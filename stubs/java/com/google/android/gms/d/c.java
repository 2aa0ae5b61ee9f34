/* Stand-in for Firebase instance id, which no registry serves: the task succeeds at once with a token made on the device. */
package com.google.android.gms.d;

/** A failure listener, under the name the app calls. */
public interface c {
    void a(Exception e);
}
