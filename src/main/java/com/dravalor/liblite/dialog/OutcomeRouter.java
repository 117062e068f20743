/*
 * Opens a session on the given client inside an ApiTask and maps the outcome to one of four string
 * tokens. onSuccess then turns each token into a call on the matching callback.
 * ActivationRequiredException leads to onSms, and AuthException to onForceTcs. An ApiException
 * with a key error leads to listener.onFailure(6, 26), while any other ApiException, like a normal
 * return, runs onSuccess. NetworkException is not caught in performRequest.
 */
package com.dravalor.liblite.dialog;

import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.StatusListener;
import com.dravalor.nix.api.ApiClient;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;

public class OutcomeRouter {

    public static void routeOutcome(final ApiClient client, final Runnable onSuccess, final Runnable onSms, final StatusListener listener, final Runnable onForceTcs) {
        ApiTask task = new ApiTask(new ApiTask.Callback() {

            @Override
            public Object performRequest() throws NetworkException {
                try {
                    client.openSession();
                    return "SUCCESS";
                } catch (ActivationRequiredException ex) {
                    return "SMS";
                } catch (ApiException ex) {
                    if (ex.isKeyError()) {
                        return "API_KEY_ERROR";
                    }
                    // An ApiException that is not a key error is treated the same as a successful
                    // session.
                    return "SUCCESS";
                } catch (AuthException ex) {
                    return "FORCE_TCS";
                }
            }

            @Override
            public void onSuccess(Object data) {
                // The default case also runs onSuccess, so an unexpected token proceeds as
                // success.
                switch ((String) data) {
                    case "SUCCESS":
                        onSuccess.run();
                        break;
                    case "SMS":
                        onSms.run();
                        break;
                    case "API_KEY_ERROR":
                        listener.onFailure(6, 26);
                        break;
                    case "FORCE_TCS":
                        onForceTcs.run();
                        break;
                    default:
                        onSuccess.run();
                        break;
                }
            }

            @Override
            public void onNetworkError(Object error) {
                // Network failures report 2 and 10, and API errors reaching onApiError report 1
                // and 9.
                listener.onFailure(2, 10);
            }

            @Override
            public void onApiError(Object error) {
                listener.onFailure(1, 9);
            }
        });
        task.execute();
    }
}
