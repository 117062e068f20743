// Stand-in for Google Play services (not served as a jar), under the name the app's shrinker gave it: OnFailureListener (the app passes it as a lambda, so its name is not seen).
package o.e.b.f.l;

public interface OnFailureListener {
    void onFailure(Exception e);
}
