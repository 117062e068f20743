// Stand-in for Google Play services (not served as a jar), under the name the app's shrinker gave it: OnSuccessListener.
package o.e.b.f.l;

public interface f<T> {
    void onSuccess(T result);
}
