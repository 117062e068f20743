// Stand-in for Google Play services (not served as a jar), under the name the app's shrinker gave it: SmsRetriever.
package o.e.b.f.a.a.d;

import android.content.Context;

import o.e.b.f.l.i;

public class a {
    /** SmsRetriever.getClient(Context) */
    public static a b(Context context) {
        return new a();
    }

    /** SmsRetrieverClient.startSmsRetriever(): the retriever listens from now on. */
    public i<Void> x() {
        // Always succeeds and never delivers an SMS, where the real retriever passes a matching
        // message to the app by broadcast.
        return new i<>(true);
    }
}
