// Stand-in for Google Play services (not served as a jar), under the name the app's shrinker gave it: Task, already complete.
package o.e.b.f.l;

import android.os.Handler;
import android.os.Looper;

/**
 * Lacks the real Task's getResult, isSuccessful and continuation methods.
 */
public class i<T> {
    private final boolean successful;

    public i(boolean successful) {
        this.successful = successful;
    }

    /** addOnSuccessListener: called on the main thread if the task succeeded. */
    public i<T> g(final f<T> listener) {
        if (successful) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(null));
        return this;
    }

    /** addOnFailureListener: called on the main thread if the task failed. */
    public i<T> e(final OnFailureListener listener) {
        if (!successful) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(new Exception("task failed")));
        return this;
    }
}
