/*
 * Wraps a Callback in an AsyncTask. performRequest runs on a background thread, and any exception
 * is kept in one of two fields. onPostExecute then runs on the main thread and calls exactly one
 * of the three result methods. As with any AsyncTask, an instance can run only once.
 */
package com.dravalor.liblite.internal;

import android.os.AsyncTask;

import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;

/**
 * Runs one platform request off the main thread, then reports on the main thread: the result to
 * onSuccess; a refusal by the platform (ApiException, ActivationRequiredException, AuthException)
 * to onApiError; a NetworkException or any other exception to onNetworkError. The error callbacks
 * get the exception.
 */
public class ApiTask extends AsyncTask<Void, Void, Object> {

    public abstract static class Callback<T> {
        public abstract T performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException;

        public abstract void onSuccess(T result);

        public abstract void onApiError(Object error);

        public abstract void onNetworkError(Object error);
    }

    private final Callback callback;
    private Exception apiError;
    private Exception networkError;

    public ApiTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return callback.performRequest();
        } catch (ApiException | ActivationRequiredException | AuthException e) {
            apiError = e;
        } catch (Exception e) {
            e.printStackTrace();
            networkError = e;
        }
        // At most one error field is ever set. A successful request that returns null still
        // reaches onSuccess with null.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        if (apiError != null) {
            callback.onApiError(apiError);
        } else if (networkError != null) {
            callback.onNetworkError(networkError);
        } else {
            callback.onSuccess(result);
        }
    }
}
