package za.co.brivevik.android.app.refresh.internal;

import android.view.View;

/**
 * Keeps setting the empty view on the wrapper apart from setting it on the view beneath.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Sets the empty view directly on the underlying view.
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Sets the empty view.
     */
    public void setEmptyView(View emptyView);
}
