/*
 * Loads the signed-in user's WASP services and unsubscribes from them, with the network work kept
 * off the UI thread. Showing a progress dialog is what starts the work: onPrepareDialog launches
 * the matching worker thread. That thread asks WaspServicesDAO for a result using the user's
 * msisdn and posts either the DTO or the caught exception to a handler. Each handler runs on the
 * thread that built the activity and closes its dialog. Timeouts and invalid tokens then clear the
 * token and open LoginActivity, other exceptions show a generic alert, and DTO results can show
 * the server's message.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.WaspServicesDAO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;
import za.co.brivevik.android.app.dto.wasp.WaspServicesOutDTO;
import za.co.brivevik.android.app.dto.wasp.WaspUnsubscriberResultDTO;

public class ManageWASPServicesActivity extends BrivevikActivity{

	/**
	 * Dialog ids for showDialog; each id picks both the progress text in onCreateDialog and the
	 * worker thread started in onPrepareDialog.
	 */
	private static final int GET_WASP_SERVICES_PROGRESS_DIALOG = 1;
	private static final int UNSUBSCRIBE_WASP_PROGRESS_DIALOG = 2;
	
	/**
	 * Set to this activity in onCreate and read by both worker threads when they call the DAO.
	 */
	private Context mContext;
	//--------------------------
	// Progress Dialog
	//--------------------------
	private ProgressDialog progressDialog;
	//--------------------------
	// Declare threads
	//--------------------------
	private GetWaspServicesThread getWaspServicesThread;
	private UnsubscribeWaspThread unsubscribeWaspThread;
	//--------------------------
	// Declare handler references
	//--------------------------
	private GetWaspServicesHandler getWaspServicesHandler = new GetWaspServicesHandler(this);
	/**
	 * Both handlers are created during field initialisation, so they bind to the thread
	 * constructing the activity and their handleMessage calls run there rather than on the worker
	 * threads.
	 */
	private UnsubscribeWaspHandler unsubscribeWaspHandler = new UnsubscribeWaspHandler(this);
	
    /**
     * Sets the heading, then calls showDialog to start the service lookup; mContext is assigned
     * before that call because the worker it starts reads mContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.manage_wasp_services);
    	updatePageNavigation("manage wasp services");
    	sendOmniture(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION);
    	
	    //Assign context a value
	    mContext = this;
    	
    	TextView manageHeading=(TextView)findViewById(R.id.manage_wasp_heading);
    	//-----------------------------------
		// Set the header of the screen
		//-----------------------------------
		Bundle extras = getIntent().getExtras();
		// The launching Intent must always carry extras, since getExtras() is read directly; its
		// "header" string becomes the heading text.
		String vMenuName = extras.getString("header");
    	manageHeading.setText(vMenuName);
	     
    	//------------------
    	// Get Wasp Services
    	//------------------
    	showDialog(GET_WASP_SERVICES_PROGRESS_DIALOG);
    	
    } 
    
    /**
     * Android builds a managed dialog once per id and reuses it. Both branches make a spinner that
     * ignores outside touches and differ only in message text; unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case GET_WASP_SERVICES_PROGRESS_DIALOG:
        	//------------------------------------------
        	// Progress dialog while loading Wasp services
        	//------------------------------------------
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
	        dialog = progressDialog;
            break;
        case UNSUBSCRIBE_WASP_PROGRESS_DIALOG:
        	//------------------------------------------
        	// Progress dialog while unsubscribing from Wasp
        	//------------------------------------------
            progressDialog = new ProgressDialog(this);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
	        dialog = progressDialog;
	        break;
        default:
            dialog = null;
        }
        return dialog;
    }
    
    /**
     * Runs every time a dialog with this id is shown, not just the first time, so each showDialog
     * call starts a fresh worker thread.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case GET_WASP_SERVICES_PROGRESS_DIALOG:
            getWaspServicesThread = new GetWaspServicesThread(getWaspServicesHandler);
            getWaspServicesThread.start();
            break;
        case UNSUBSCRIBE_WASP_PROGRESS_DIALOG:
            unsubscribeWaspThread = new UnsubscribeWaspThread(unsubscribeWaspHandler);
            unsubscribeWaspThread.start();
            break;
        }
    }
    
    //------------------------------------------
    // Get Wasp Services Handlers and Threads
    //------------------------------------------
    private class GetWaspServicesHandler extends Handler
	{
		/**
		 * The activity passed in at construction, used as the owner of the alert dialogs.
		 */
		private Context context;

    	private GetWaspServicesHandler(Context context)
    	{
    		this.context = context;
    	}

        @Override
		public void handleMessage(Message msg)
		{
        	// If dismissal throws, the dialog is taken as not showing and the message is dropped,
        	// with nothing reported or displayed.
        	try
        	{
        		dismissDialog(GET_WASP_SERVICES_PROGRESS_DIALOG);
        	}
        	catch (Exception e)
        	{
        		return; // Dialog was not on screen.
        	}

	        // The specific exception types are tested before the general Exception branch so that
	        // a timeout or invalid token leads to the login redirect instead of the generic alert.
	        if (msg.obj instanceof TimeoutException)
			{
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((TimeoutException)msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				// Clearing the token before starting LoginActivity makes the user sign in again;
				// this activity is not finished, so it stays on the back stack.
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ManageWASPServicesActivity.this, LoginActivity.class);
				startActivity(intent);
	        }
	        else if (msg.obj instanceof InvalidTokenException)
	        {
				//---------------------------------------
				// Report error and redirect to login
				//---------------------------------------
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((InvalidTokenException)msg.obj).getMessage());
	        	BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ManageWASPServicesActivity.this, LoginActivity.class);
				startActivity(intent);
	        }
	        else if(msg.obj instanceof Exception)
	        {
	        	// Any other failure is reported with its own message, but the user sees only the
	        	// fixed "function unavailable" text.
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((Exception)msg.obj).getMessage());
	        	new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
	        }
	        else 
	        {
	        	// Anything that is not an Exception is treated as the DTO posted by
	        	// GetWaspServicesThread; a successful result shows nothing further here.
	        	WaspServicesOutDTO vWaspServicesOutDTO = (WaspServicesOutDTO)msg.obj;
	        	
	        	//---------------------------------------------
	        	// In case request was not successful show msg
	        	//---------------------------------------------
	        	if(!vWaspServicesOutDTO.isSuccessfull())
	        	{
		        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, vWaspServicesOutDTO.getUserMessages().getMessage());
	        		new AlertDialog.Builder(context).setMessage(vWaspServicesOutDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
	        	}
	        }	
	    }
	}
    
    private class GetWaspServicesThread extends Thread
	{
		private Handler handler;

		GetWaspServicesThread(Handler h)
		{
			handler = h;
		}

		public void run()
		{
			Message message;

			// The message is obtained up front so the success and failure paths both fill the same
			// object before the single send below.
			message = handler.obtainMessage();

			try
			{
				//------------------------
				// Get WASP services
				//------------------------
				WaspServicesDAO vWaspServicesDAO = new WaspServicesDAO();
				
				// Runs on the background thread; an exception from getVspUser or from the DAO is
				// caught below and handed to the UI the same way.
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				String msisdn = vspUser.getMsisdn();
				WaspServicesOutDTO vWaspServicesOutDTO = vWaspServicesDAO.getWaspServices(mContext, msisdn, "");

				//-----------------------------------
				// Save response for UI purposes
				//-----------------------------------
				message.obj = vWaspServicesOutDTO;
			}
			catch (Exception exception)
			{
				// Logged with its stack trace before being passed to the handler, which decides
				// how to present it.
				Log.e(ManageWASPServicesActivity.class.getName(), exception.getMessage(), exception);
				//-----------------------------------
				// Save response for UI purposes
				//-----------------------------------
				message.obj = exception;
			}
			// Sent after the try/catch, so the handler receives exactly one message whether the
			// call succeeded or failed.
			handler.sendMessage(message);
		}
	}
    
   //----------------------------------
    // Unsubscribe WASP Handlers and Threads
    //----------------------------------
    private class UnsubscribeWaspHandler extends Handler
	{
		private Context context;

    	private UnsubscribeWaspHandler(Context context)
    	{
    		this.context = context;
    	}

        @Override
		public void handleMessage(Message msg)
		{
        	try
        	{
        		// Same rule as the lookup handler: a failed dismissal means the message is
        		// dropped.
        		dismissDialog(UNSUBSCRIBE_WASP_PROGRESS_DIALOG);
        	}
        	catch (Exception e)
        	{
        		return; // Dialog was not on screen.
        	}

	        if (msg.obj instanceof TimeoutException)
			{
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((TimeoutException)msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ManageWASPServicesActivity.this, LoginActivity.class);
				startActivity(intent);
	        }
	        else if (msg.obj instanceof InvalidTokenException)
	        {
				//---------------------------------------
				// Report error and redirect to login
				//---------------------------------------
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((InvalidTokenException)msg.obj).getMessage());
	        	BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ManageWASPServicesActivity.this, LoginActivity.class);
				startActivity(intent);
	        }
	        else if(msg.obj instanceof Exception)
	        {
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, ((Exception)msg.obj).getMessage());
	        	new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
	        }
	        else 
	        {
	        	// Unlike the lookup handler, success is not checked: the result's user message is
	        	// reported through sendOmnitureError and shown in an alert in every case.
	        	WaspUnsubscriberResultDTO vWaspUnsubscriberResultDTO = (WaspUnsubscriberResultDTO)msg.obj;
	        	sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, vWaspUnsubscriberResultDTO.getUserMessages().getMessage());
	        	//---------------------------------------
	        	// Show unsubscribe result message
	        	//---------------------------------------
        		new AlertDialog.Builder(context).setMessage(vWaspUnsubscriberResultDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
	        }	
	    }
	}
    
    /**
     * Worker for the unsubscribe call; like GetWaspServicesThread it posts either the DTO or the
     * caught exception.
     */
    private class UnsubscribeWaspThread extends Thread
	{
		private Handler handler;

		UnsubscribeWaspThread(Handler h)
		{
			handler = h;
		}

		public void run()
		{
			Message message;

			message = handler.obtainMessage();

			try
			{
				//------------------------
				// Unsubscribe from wasp
				//------------------------
				WaspServicesDAO vWaspServicesDAO = new WaspServicesDAO();
				
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				String msisdn = vspUser.getMsisdn();
				WaspUnsubscriberResultDTO vWaspUnsubscriberResultDTO = vWaspServicesDAO.unsubscribeWapService(mContext, msisdn,"", "");

				//-----------------------------------
				// Save response for UI purposes
				//-----------------------------------
				message.obj = vWaspUnsubscriberResultDTO;
				
			}
			catch (Exception exception)
			{
				// Reported here on the worker thread; UnsubscribeWaspHandler reports the same
				// exception again when it handles the message.
				sendOmnitureError(OmnitureTracker.OMNITURE_PAGE_TYPE_TRANSACTION, null, exception.getMessage());
				Log.e(ManageWASPServicesActivity.class.getName(), exception.getMessage(), exception);
				//-----------------------------------
				// Save response for UI purposes
				//-----------------------------------
				message.obj = exception;
			}
			handler.sendMessage(message);
		}
	}
}
