// Stand-in for the SecLib React Native bridge of the version MainApplication was built against
// (package com.ixvoza.rnseclib, attachInterceptor() without arguments), which is not in the tree;
// the tree's com.ixvoza.react.android.seclib.RNSecLib is another version. Both calls do nothing.
package com.ixvoza.rnseclib;

public class RNSecLib {
    public static void launch() {
    }

    public static void attachInterceptor() {
    }
}
