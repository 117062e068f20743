/*
 * Shows a non-cancelable processing message while one of three submit methods runs a purchase
 * through the activity's client in an ApiTask and waits for its receipt. Each method sends the
 * purchase and, only when the reply status is SUCCESS, polls pollReceipt every 2000 ms until a
 * receipt arrives or more than 180000 ms have passed. The callback's status field carries the
 * outcome from performRequest to onSuccess, which maps it to a payment success, payment failure or
 * error finish on the activity and then dismisses. The methods differ in the purchase call they
 * make and the error codes they pass.
 */
package com.dravalor.liblite.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.liblite.R;
import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.liblite.internal.ApiTask;
import com.dravalor.liblite.internal.LibLiteDialogFragment;
import com.dravalor.liblite.internal.LocationHelper;
import com.dravalor.liblite.securecode.SecureCodeInfo;
import com.dravalor.nix.api.model.PurchaseRequest;
import com.dravalor.nix.api.model.SecureCodeResult;
import com.dravalor.nix.api.exception.ActivationRequiredException;
import com.dravalor.nix.api.exception.ApiException;
import com.dravalor.nix.api.exception.AuthException;
import com.dravalor.nix.api.exception.NetworkException;
import com.dravalor.nix.protobuf.MTMessageBuilder;

public class WaitDialog extends LibLiteDialogFragment {
    private TextView infoText;

    /**
     * Builds a SecureCodeResult and a PurchaseRequest from info and the activity before starting
     * the task; when save is true and the receipt succeeds, the card is also validated.
     */
    public void submitSecureCode(final SecureCodeInfo info, final LibLiteActivity activity, final String msisdn, final boolean save) {
        final SecureCodeResult result = new SecureCodeResult();

        result.secureCodeId = info.getSecureCodeId();
        result.transactionId = info.getTransactionId();

        final PurchaseRequest request = new PurchaseRequest();

        request.code = activity.getCodeResponse().getCodeInfo().getCode();
        request.amount = msisdn;
        request.cardId = info.getCardId();
        request.cvv = info.getPinKey();
        // The code and location are read from the activity on the caller's thread, before the task
        // starts.
        request.location = LocationHelper.buildLocationInfo(activity);

        new ApiTask(new ApiTask.Callback() {
            // Written in performRequest and read in onSuccess; every normal return from
            // performRequest sets it to SUCCESS, FAILED or ERROR first.
            private String status = null;

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                // extraRefValue is cleared on the shared request inside the task, just before the
                // purchase is sent.
                request.extraRefValue = "";

                MTMessageBuilder.MTPinResponse response = activity.getClient().purchaseWithSecureCode(request, result);

                // Any reply status other than SUCCESS skips polling and returns null with status
                // ERROR.
                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long startTime = System.currentTimeMillis();

                    while (true) {
                        // A null receipt means none yet, so the loop sleeps and polls again with
                        // the same transaction id.
                        MTMessageBuilder.MTReceipt receipt = activity.getClient().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";

                                if (save) {
                                    // A failed card validation is only printed and never changes
                                    // the SUCCESS outcome already recorded.
                                    try {
                                        activity.getClient().validateCard(true, info.getCardId(), "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                status = "FAILED";
                            }

                            return response.getTransactionId();
                        }

                        try {
                            // An interrupted sleep is ignored and polling goes on; the time limit
                            // is checked after each sleep.
                            Thread.sleep(2000);
                        } catch (Exception ignore) { }
                        // If polls took no time, 90 sleeps reach exactly 180000 ms, which is not
                        // greater, so the loop ends after the 91st sleep at 182000 ms with status
                        // FAILED.
                        if (System.currentTimeMillis() - startTime > 180000) {
                            status = "FAILED";
                            return response.getTransactionId();
                        }
                    }
                } else {
                    status = "ERROR";
                }

                // Only the ERROR path reaches this return, so onSuccess gets null only with status
                // ERROR.
                return null;
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                // API and network errors dismiss before finishing, with second codes 17 and 18 for
                // this variant.
                activity.finishWithError(1, 17);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                activity.finishWithError(2, 18);
            }

            @Override
            public void onSuccess(Object o) {
                // Switching on a String needs a non-null status, which the returns in
                // performRequest guarantee; default, which skips dismiss, is not reached from
                // them.
                switch (status) {
                    case "SUCCESS":
                        // The transaction id arrives boxed as a Long; ERROR is the one case that
                        // does not unbox o, since o is null there.
                        activity.finishWithPaymentSuccess(Long.toString((Long) o));
                        break;
                    case "ERROR":
                        activity.finishWithError(3, 19);
                        break;
                    case "FAILED":
                        activity.finishWithPaymentFailed(Long.toString((Long) o));
                        break;
                    default:
                        return;
                }

                dismiss();
            }
        }).execute();
    }

    /**
     * The receipt outcome maps to status as in submitSecureCode, without the card validation step.
     */
    public void submitPayment(final PurchaseRequest request, final LibLiteActivity activity, final String msisdn) {
        new ApiTask(new ApiTask.Callback() {
            private String status = null;

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                // This mutates the caller's request: extraRefValue is cleared and amount replaced
                // before sending.
                request.extraRefValue = "";
                request.amount = msisdn;

                // Unlike submitSecureCode, this sends the request alone, without a
                // SecureCodeResult.
                MTMessageBuilder.MTPinResponse response = activity.getClient().purchase(request);

                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long startTime = System.currentTimeMillis();

                    // Like the other two submit methods, this loop stops after more than
                    // 180000 ms and reports FAILED.
                    while (true) {
                        MTMessageBuilder.MTReceipt receipt = activity.getClient().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";
                            } else {
                                status = "FAILED";
                            }

                            return response.getTransactionId();
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception ignore) { }
                        if (System.currentTimeMillis() - startTime > 180000) {
                            status = "FAILED";
                            return response.getTransactionId();
                        }
                    }
                } else {
                    status = "ERROR";
                }

                return null;
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                activity.finishWithError(1, 14);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                activity.finishWithError(2, 15);
            }

            @Override
            public void onSuccess(Object o) {
                switch (status) {
                    case "SUCCESS":
                        activity.finishWithPaymentSuccess(Long.toString((Long) o));
                        break;
                    case "ERROR":
                        activity.finishWithError(3, 16);
                        break;
                    case "FAILED":
                        activity.finishWithPaymentFailed(Long.toString((Long) o));
                        break;
                    default:
                        return;
                }

                dismiss();
            }
        }).execute();
    }

    /**
     * Follows the same flow as submitPayment but sends the PIN along with the request, and shares
     * error codes 14, 15 and 16 with submitPayment.
     */
    public void submitPaymentWithPin(final PurchaseRequest request, final String pin, final LibLiteActivity activity, final String msisdn) {
        new ApiTask(new ApiTask.Callback() {
            private String status = null;

            @Override
            public Object performRequest() throws ApiException, NetworkException, ActivationRequiredException, AuthException {
                request.extraRefValue = "";
                request.amount = msisdn;
               
                MTMessageBuilder.MTPinResponse response = activity.getClient().purchaseWithPin(request,pin);

                if (response.getStatus() == MTMessageBuilder.MTPinResponse.Status.SUCCESS) {
                    long startTime = System.currentTimeMillis();

                    while (true) {
                        MTMessageBuilder.MTReceipt receipt = activity.getClient().pollReceipt(response.getTransactionId());
                        if (receipt != null) {
                            if ("SUCCESS".equals(receipt.getStatus())) {
                                status = "SUCCESS";
                            } else {
                                status = "FAILED";
                            }

                            return response.getTransactionId();
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception ignore) { }
                        if (System.currentTimeMillis() - startTime > 180000) {
                            status = "FAILED";
                            return response.getTransactionId();
                        }
                    }
                } else {
                    status = "ERROR";
                }

                return null;
            }

            @Override
            public void onApiError(Object o) {
                dismiss();
                activity.finishWithError(1, 14);
            }

            @Override
            public void onNetworkError(Object o) {
                dismiss();
                activity.finishWithError(2, 15);
            }

            @Override
            public void onSuccess(Object o) {
                switch (status) {
                    case "SUCCESS":
                        activity.finishWithPaymentSuccess(Long.toString((Long) o));
                        break;
                    case "ERROR":
                        activity.finishWithError(3, 16);
                        break;
                    case "FAILED":
                        activity.finishWithPaymentFailed(Long.toString((Long) o));
                        break;
                    default:
                        return;
                }

                dismiss();
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.liblite_wait, container);
        // setCancelable(false) stops back presses and outside touches from cancelling it, so the
        // task callbacks' dismiss calls close it.
        setCancelable(false);
        infoText = (TextView) root.findViewById(R.id.info);
        infoText.setText(getString(R.string.text_processing_payment));

        return root;
    }
}
