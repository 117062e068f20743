/*
 * Lets a subscriber pick a once-off data bundle from a spinner, confirm the purchase and activate
 * it, with two background requests. onCreate wires the buy button and then shows the loading
 * progress dialog. onPrepareDialog starts the worker thread that belongs to whichever progress
 * dialog is being shown, so showing a dialog is what sets off each request. Each worker thread
 * puts either the DAO result or the caught exception into a Message and posts it to its Handler,
 * which dismisses the dialog on the UI thread and branches on the type of that object. The chosen
 * bundle is shared through selectedServiceInfoDTO by the confirm step, the activation thread and
 * the success handler.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.ServiceInfoDTO;
import za.co.brivevik.android.app.dto.vas.SubscriberServicesVasOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class PurchaseOnceOffDataBundlesActivity extends PurchaseMenuActivity {

    /**
     * Holds the activity itself; it is used for Toasts, dialog builders and the DAO calls,
     * including the calls made from the worker threads.
     */
    private Context mContext;
    private GetVasServicesThread getVasServicesThread;
    private ActivateServiceThread activateServiceThread;
    /**
     * Both dialog ids reuse this field, so it holds whichever progress dialog onCreateDialog built
     * most recently.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the UI thread before activation starts. It is read by ActivateServiceThread for
     * the service code and by the success branch of ActivateServiceHandler for revenue reporting,
     * so it must keep the bundle being bought until the result arrives.
     */
    private ServiceInfoDTO selectedServiceInfoDTO;

    /**
     * Ids passed to showDialog and dismissDialog; each id also decides which background request
     * onPrepareDialog starts.
     */
    private static final int GET_VAS_SERVICES_PROGRESS_DIALOG = 1;
    private static final int ACTIVATE_SERVICE_PROGRESS_DIALOG = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.purchase_data_bundles_page);
        updatePageNavigation("purchase data bundles:purchase once-off data bundles");
        sendOmniture("Transaction");

        ((TextView) findViewById(R.id.purchase_data_heading)).setText(getIntent().getExtras().getString("header"));
        final TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
        // Wraps the link's existing text and underlines all of it, from index 0 to its length.
        SpannableString content = new SpannableString(vTermsLink.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        vTermsLink.setText(content);

        Button buyNowButton = (Button) findViewById(R.id.buy_now_button);
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A purchase cannot go ahead until the terms checkbox is ticked; if it is
                // unticked, only a toast is shown and the error is reported, with no confirmation
                // dialog.
                CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
                if (!vTermsConditionsAccept.isChecked()) {
                    sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
                    Toast.makeText(mContext, getResources().getString(R.string.terms_not_accepted), Toast.LENGTH_SHORT).show();;
                } else {
                    // Yes shows the processing dialog, and through onPrepareDialog that starts the
                    // activation; No only closes the confirmation.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                showDialog(ACTIVATE_SERVICE_PROGRESS_DIALOG);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    VSPUser vspUser = null;
                    // The user is fetched here only for the MSISDN shown in the confirmation text.
                    // On ClientProtocolException or IOException the error is reported and logged,
                    // and vspUser keeps its null value.
                    try {
                        vspUser = BrivevikApplication.getInstance().getVspUser(true);
                    } catch (ClientProtocolException e) {
                        sendOmnitureError("Transaction", null, e.getMessage());
                        Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(),e.getMessage(),e);
                    } catch (IOException e) {
                        sendOmnitureError("Transaction", null, e.getMessage());
                        Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(),e.getMessage(),e);
                    }

                    // Confirm the bundle currently selected in the spinner
                    Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);
                    // This stores the selection at confirmation time; onPrepareDialog reads the
                    // spinner again when activation actually starts.
                    selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
                    // The name, the cost passed through the inherited round helper and the user's
                    // MSISDN go into the prompt, giving text such as "Are you sure you want to
                    // purchase '<name> - R<rounded cost>' on <msisdn>?".
                    String vMessage = "Are you sure you want to purchase '" + selectedServiceInfoDTO.getServiceName() + " - R" + round(selectedServiceInfoDTO.getServiceCost()) +"' on " + vspUser.getMsisdn() +"?";
                    // The confirmation text itself is sent through the error-reporting call under
                    // "Transaction".
                    sendOmnitureError("Transaction", null, vMessage);
                    builder.setMessage(vMessage).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }

        });

        // The spinner stays empty until the handler of the load started by this dialog fills it.
        showDialog(GET_VAS_SERVICES_PROGRESS_DIALOG);
    }

    /**
     * Created while the activity is constructed on the main thread, so the Handler binds to the
     * main Looper and handleMessage can touch views.
     */
    private GetVasServicesHandler getVasServicesHandler = new GetVasServicesHandler(this);

    /**
     * The managed-dialog mechanism calls this once per id. Both cases build a spinner-style dialog
     * that an outside touch cannot dismiss, and they differ only in the message; an unknown id
     * gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case GET_VAS_SERVICES_PROGRESS_DIALOG:
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
            return progressDialog;
        case ACTIVATE_SERVICE_PROGRESS_DIALOG:
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
            return progressDialog;
        default:
            return null;
        }
    }

    // Showing a progress dialog starts the matching background request
    @Override
    protected void onPrepareDialog(int id,Dialog dialog) {
        // Unlike onCreateDialog, this runs on every showDialog call, so each showing starts a
        // fresh worker thread.
        switch(id) {
        case   GET_VAS_SERVICES_PROGRESS_DIALOG:
            getVasServicesThread = new GetVasServicesThread(getVasServicesHandler);
            getVasServicesThread.start();
            break;
        case ACTIVATE_SERVICE_PROGRESS_DIALOG:
            // The selection is read again at the moment activation begins; if the spinner has no
            // selected item, for example after an empty list loaded, no thread is started.
            Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);
            selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
            if (selectedServiceInfoDTO != null) {
                activateServiceThread = new ActivateServiceThread(activateServiceHandler);
                activateServiceThread.start();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Bound to the main Looper in the same way as getVasServicesHandler, so activation results are
     * handled on the UI thread.
     */
    private ActivateServiceHandler activateServiceHandler = new ActivateServiceHandler(this);
    private class ActivateServiceHandler extends Handler {

        private Context context;

        private ActivateServiceHandler(Context context) {
            this.context = context;
        }

        public void handleMessage(Message msg) {
            // dismissDialog throws if that dialog is not currently managed; in that case the
            // result is dropped without any further handling.
            try {
                dismissDialog(ACTIVATE_SERVICE_PROGRESS_DIALOG);
            }
            catch(Exception pException) {
                return;
            }
            // The two specific exception types are tested before the generic Exception branch, so
            // that branch only sees the other failures. A timeout shows its message, clears the
            // token and opens the login screen.
            if ( msg.obj instanceof TimeoutException ) {
                sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
                Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, LoginActivity.class);
                PurchaseOnceOffDataBundlesActivity.this.startActivity(intent);
            } else if ( msg.obj instanceof InvalidTokenException ) {
                sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, LoginActivity.class);
                PurchaseOnceOffDataBundlesActivity.this.startActivity(intent);
            } else if ( msg.obj instanceof Exception ) {
                sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
                new AlertDialog.Builder(context).setMessage(PurchaseOnceOffDataBundlesActivity.this.getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(PurchaseOnceOffDataBundlesActivity.this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialogInterface,int pClicked) {
                    }
                }).show();
            } else {
                // Anything that is not an exception is taken to be the activation result from
                // VasServicesDAO.
                final ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;
                if (manageServiceResultOutDTO.isSuccessfull()) {
                    // The revenue string is ";" + service code + ";1;" + cost, so a code C with
                    // cost 99 yields ";C;1;99" with the quantity always 1, tagged "Once-Off".
                    sendOmnitureRevenue(";"+ selectedServiceInfoDTO.getServiceCode() + ";1;" + selectedServiceInfoDTO.getServiceCost(),"Once-Off");
                    sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
                    new AlertDialog.Builder(context).setMessage(manageServiceResultOutDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface pDialogInterface,int pClicked) {
                            // OK moves to the purchase menu and passes this page's parentHeader as
                            // that menu's header; this activity is not finished here.
                            Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
                            intent.putExtra("header", PurchaseOnceOffDataBundlesActivity.this.getIntent().getExtras().getString("parentHeader"));
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
                    new AlertDialog.Builder(context).setMessage(manageServiceResultOutDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface pDialogInterface,int pClicked) {
                            // After a failed activation the terms box is unticked, so the user
                            // must accept the terms again before the next attempt.
                            CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
                            vTermsConditionsAccept.setChecked(false);
                        }
                    }).show();
                }
            }
        }
    };


    /**
     * Background worker for the activation; the UI thread starts it from onPrepareDialog only
     * after selectedServiceInfoDTO has been set.
     */
    private class ActivateServiceThread extends Thread {
        private Handler handler;

        ActivateServiceThread(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            // The message comes from the handler, so it is already addressed to that handler.
            // Success and a caught exception both end in the single sendMessage below, which is
            // what lets the handler dismiss the progress dialog.
            Message message = handler.obtainMessage();
            try {
                VasServicesDAO vasServicesDAO = new VasServicesDAO();
                VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
                // The bundle code comes from the shared selectedServiceInfoDTO; the category code
                // is the same one that GetVasServicesThread passes to getVasServices.
                ManageServiceResultOutDTO manageServiceResultOutDTO = vasServicesDAO.activateService(mContext, "BUNDATAO", selectedServiceInfoDTO.getServiceCode());
                message.obj = manageServiceResultOutDTO;
            } catch (Exception e) {
                sendOmnitureError("Transaction", null, e.getMessage());
                Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(),e.getMessage(),e);
                // The exception object itself becomes the payload, so the handler can branch on
                // its type.
                message.obj = e;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Handles the bundle-list load on the UI thread and fills the spinner on success.
     */
    private class GetVasServicesHandler extends Handler {

        private Context context;

        private GetVasServicesHandler(Context context) {
            this.context = context;
        }

        public void handleMessage(Message msg) {
            try {
                dismissDialog(GET_VAS_SERVICES_PROGRESS_DIALOG);
            }
            catch(Exception pException) {
                return;
            }
            // The error branches match the activation handler's, except that the generic failure
            // dialog has a null listener, so its OK only closes the dialog.
            if ( msg.obj instanceof TimeoutException ) {
                sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
                Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, LoginActivity.class);
                PurchaseOnceOffDataBundlesActivity.this.startActivity(intent);
            } else if ( msg.obj instanceof InvalidTokenException ) {
                sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, LoginActivity.class);
                PurchaseOnceOffDataBundlesActivity.this.startActivity(intent);
            } else if ( msg.obj instanceof Exception ) {
                sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
                new AlertDialog.Builder(context).setMessage(PurchaseOnceOffDataBundlesActivity.this.getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(PurchaseOnceOffDataBundlesActivity.this.getResources().getString(R.string.dialog_ok), null).show();
            } else {
                SubscriberServicesVasOutDTO subscriberServicesVasOutDTO = (SubscriberServicesVasOutDTO) msg.obj;
                if (subscriberServicesVasOutDTO.isSuccessfull()) {

                    Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);
                    ServiceInfoDTO defaultServiceInfoDTO = new ServiceInfoDTO();
                    defaultServiceInfoDTO.setServiceName("Choose a bundle ...");
                    final TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
                    // The terms link becomes clickable only once the list has loaded successfully.
                    vTermsLink.setClickable(true);
                    ServiceInfoDTO[] serviceInfoDTOs = subscriberServicesVasOutDTO.getServices();
                    // An empty list shows a message whose OK returns to the purchase menu. The
                    // adapter below is still set with the empty array, so the spinner then has no
                    // selected item.
                    if (serviceInfoDTOs.length == 0) {
                        sendOmnitureError("Transaction", null, getResources().getString(R.string.progress_msg_unaible_to_load_data));
                        new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.progress_msg_unaible_to_load_data)).setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface pDialogInterface,int pClicked) {
                                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
                                intent.putExtra("header", PurchaseOnceOffDataBundlesActivity.this.getIntent().getExtras().getString("parentHeader"));
                                startActivity(intent);
                            }
                        }).show();
                    }
                    // ArrayAdapter renders each ServiceInfoDTO through its toString(), with one
                    // layout for the closed spinner and another for the dropdown rows.
                    final ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(context,R.layout.brivevik_spinner_item, serviceInfoDTOs);
                    dataBundlesAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
                    availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
                } else {
                    // A non-null, non-empty server message is shown with an OK that only closes
                    // the dialog. Otherwise a fixed text is shown, and its OK returns to the
                    // purchase menu.
                    if (subscriberServicesVasOutDTO.getUserMessages().getMessage() != null &&  subscriberServicesVasOutDTO.getUserMessages().getMessage().length() > 0) {
                        sendOmnitureError("Transaction", null, subscriberServicesVasOutDTO.getUserMessages().getMessage());
                        new AlertDialog.Builder(context).setMessage(subscriberServicesVasOutDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
                    } else {
                        sendOmnitureError("Transaction", null, "This function is currently unavailable. Please try again later.");
                        new AlertDialog.Builder(context).setMessage("This function is currently unavailable. Please try again later.").setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface pDialogInterface,int pClicked) {
                                Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
                                intent.putExtra("header", PurchaseOnceOffDataBundlesActivity.this.getIntent().getExtras().getString("parentHeader"));
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
            }
        }
    };

    /**
     * Background worker that loads the list of available bundles; onPrepareDialog starts it each
     * time the loading dialog is shown.
     */
    private class GetVasServicesThread extends Thread {
        private Handler handler;

        GetVasServicesThread(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            try {
                VasServicesDAO vasServicesDAO = new VasServicesDAO();
                VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
                // Requests the services for the bundle category code, the same code used for
                // activation.
                SubscriberServicesVasOutDTO subscriberServicesVasOutDTO = vasServicesDAO.getVasServices(mContext, "BUNDATAO");
                message.obj = subscriberServicesVasOutDTO;
            } catch (Exception e) {
                sendOmnitureError("Transaction", null, e.getMessage());
                Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(),e.getMessage(),e);
                message.obj = e;
            }
            // Exactly one message is posted per run, carrying either the result or the exception.
            handler.sendMessage(message);
        }
    }

    /**
     * A public method that takes a View, the signature used for an onClick handler named in XML.
     * It opens the web screen with link key "PurchaseOnceOff" and forwards this page's header and
     * its parent's header as parentHeader and parentParentHeader.
     */
    public void showTerms( View pView ) {
        Intent vNextActivity = new Intent(PurchaseOnceOffDataBundlesActivity.this, WebScreenActivity.class);
        vNextActivity.putExtra("link", "PurchaseOnceOff");
        vNextActivity.putExtra("parentHeader",getIntent().getExtras().getString("header"));
        vNextActivity.putExtra("parentParentHeader",getIntent().getExtras().getString("parentHeader"));
        startActivity(vNextActivity);
    }

    @Override
    public void onBackPressed() {
        // Finishes this page and starts the purchase menu directly with parentHeader as its
        // header, rather than returning through the back stack.
        finish();
        Intent intent = new Intent(PurchaseOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
        intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
        startActivity(intent);
    }
}
