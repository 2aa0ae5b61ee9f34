/* Stand-in for Firebase instance id, which no registry serves: the task succeeds at once with a token made on the device. */
package com.google.android.gms.d;

/** A task that has already succeeded with its result, under the name the app calls. */
public final class g<T> {
    private final T result;

    public g(T result) {
        this.result = result;
    }

    /** Adds a success listener: called at once with the result. */
    public g<T> a(d<? super T> listener) {
        listener.a(result);
        return this;
    }

    /** Adds a failure listener: the task has succeeded, so it is never called. */
    public g<T> a(c listener) {
        return this;
    }
}
