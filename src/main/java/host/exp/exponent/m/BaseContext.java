/*
 * Passes every Context call through to the wrapped base unchanged.
 */
package host.exp.exponent.m;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The base context a DelegatingApplication is attached to.
 */
public class BaseContext extends ContextWrapper {

    public BaseContext(Context base) {
        super(base);
    }
}
