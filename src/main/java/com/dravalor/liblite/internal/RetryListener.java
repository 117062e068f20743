/*
 * EmptyWalletDialog calls exactly one of these per button click.
 */
package com.dravalor.liblite.internal;

/**
 * Choice offered when there is nothing to show: try again, or leave.
 */
public interface RetryListener {
    void onRetry();

    void onExit();
}
