/*
 * Lets the user pick a phone number, a bundle type (data, SMS or MMS) and one of their active
 * services of that type, see its cost breakdown, and deactivate it after accepting terms and
 * confirming. Each network call runs on a worker thread started from onPrepareDialog when a
 * progress dialog is shown; the thread posts one Message to a Handler on the UI thread, which
 * dismisses the dialog and then updates the spinners or sends the user to login or home. The steps
 * form a chain: the bundle-types fetch fills the type spinner, a type selection sets
 * mBundleGroupCode and fetches active services into the service spinner, and a service selection
 * fills the cost table and reveals the deactivate controls. Selection state lives in activity
 * fields that UI listeners and worker threads both read and write, and it can be passed in through
 * intent extras, including serialized DTOs, so the screen rebuilds without fetching again.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ActiveServicesOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleTypesOutDTO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.ServiceInfoDTO;

/**
 * Helpers such as updatePageNavigation, sendOmniture, sendOmnitureError and round are not defined
 * here, so they come from BrivevikActivity or its ancestors. All background work hangs off the
 * legacy showDialog, onCreateDialog and onPrepareDialog cycle.
 */
public class ManageBundlesActivity extends BrivevikActivity {
	/**
	 * Reads the extras first because the spinner-matching loops below compare against them. Then
	 * wires the three spinner listeners and the deactivate button. Last, it decides through
	 * mDontLoad whether to start the bundle-types fetch.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_bundles_page);
        updatePageNavigation("manage bundles");
        
        sendOmniture("Transaction");
        mContext = this;
        
        // An absent extra keeps the field default: mNumberSelected stays null, and mBundleSelected
        // and mServiceSelected stay "-1".
        if (getIntent().getExtras().getString("mNumberSelected") != null) {
        	mNumberSelected = getIntent().getExtras().getString("mNumberSelected");
        }
        
        if (getIntent().getExtras().getString("mBundleSelected") != null) {
        	mBundleSelected = getIntent().getExtras().getString("mBundleSelected");
        }
        
        if (getIntent().getExtras().getString("mServiceSelected") != null) {
        	mServiceSelected = getIntent().getExtras().getString("mServiceSelected");
        }
        
    	// When a serialized bundle list is passed in, the type spinner is rebuilt from it rather
    	// than fetched from the server.
    	if (getIntent().getExtras().getSerializable("bundleDTO") != null) {
    		System.out.println("building bundles with selection: " + mBundleSelected);
    		
    		mBundlesOutDTO = (BundleTypesOutDTO) getIntent().getExtras().getSerializable("bundleDTO"); 

    		Spinner vBundlesTypesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_type_spinner);
    	    ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(this, R.layout.brivevik_spinner_item, mBundlesOutDTO.getKeyValuePair());
    	    msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
    	    vBundlesTypesSpinner.setAdapter(msisdnAdapter);

    	    for (int i = 0; i < mBundlesOutDTO.getKeyValuePair().length; i++) {
    	        // The match ignores case. For example, mBundleSelected "SMS" matches key "sms".
    	        // When mBundleSelected is still "-1" nothing matches, mDontLoad stays false, and
    	        // the bundle types are fetched at the end of onCreate.
    	        if (mBundlesOutDTO.getKeyValuePair()[i].getKey().toLowerCase().equals(mBundleSelected.toLowerCase())) {
    	        	vBundlesTypesSpinner.setSelection(i);
    	        	
    	        	// The group code has to be restored here, because the active-services and
    	        	// deactivate workers read mBundleGroupCode rather than the spinner.
    	        	setBundleGroupCode();
    	        	
    	        	// Setting this skips the GET_BUNDLES fetch at the end of onCreate. While it
    	        	// stays true, it also mutes the type listener.
    	        	mDontLoad = true;
    	        	
    	        	mShowPending = false;
    	        	
    	        	break;
    	        }
    	    }
    	}
    	
    	// The restored service spinner uses the DTO's own array. Unlike a fresh load, it therefore
    	// has no "-1" placeholder row at the top.
    	if (getIntent().getExtras().getSerializable("serviceDTO") != null) {
    		mServicesDTO = (ActiveServicesOutDTO) getIntent().getExtras().getSerializable("serviceDTO"); 

    		Spinner vBundlesTypesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_service_spinner);
    	    ArrayAdapter<ServiceInfoDTO> msisdnAdapter = new ArrayAdapter<ServiceInfoDTO>(this, R.layout.brivevik_spinner_item, mServicesDTO.getActiveServices());
    	    msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
    	    vBundlesTypesSpinner.setAdapter(msisdnAdapter);

    	    findViewById(R.id.manage_bundles_bundle_service_label).setVisibility(View.VISIBLE);
	    	findViewById(R.id.manage_bundles_bundle_service_spinner).setVisibility(View.VISIBLE);

    	    for (int i = 0; i < mServicesDTO.getActiveServices().length; i++) {
    	        // A matching service code, ignoring case, restores the same state the service
    	        // listener would produce: the deactivate controls are visible and the cost table
    	        // is filled.
    	        if (mServicesDTO.getActiveServices()[i].getServiceCode().toLowerCase().equals(mServiceSelected.toLowerCase())) {
    	        	vBundlesTypesSpinner.setSelection(i);
    	        	
    	        	findViewById(R.id.manage_bundles_buy_bundle_button).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.view_terms_link).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.textView4).setVisibility(View.VISIBLE);
    	        	findViewById(R.id.purchase_data_accept_term).setVisibility(View.VISIBLE);
    	        	
    	        	if (mShowPending) {
    	        		findViewById(R.id.linearLayoutManagePendingActivations).setVisibility(View.VISIBLE);
    	        	} else {
    	        		findViewById(R.id.linearLayoutManagePendingActivations).setVisibility(View.GONE);
    	        	}
    	        	
    	        	// populateCostTable picks its panel from mBundleSelected, so it depends on the
    	        	// bundle extra having been read above.
    	        	populateCostTable(mServicesDTO.getActiveServices()[i]);
    	        	
    	        	mDontLoad = true;
    	        	
    	        	break;
    	        }
    	    }
    	}
    	
    	((TextView) findViewById(R.id.manage_bundles_heading)).setText(getIntent().getExtras().getString("header"));
        
        // The number picker appears only when the account has linked users. Otherwise
        // mNumberSelected comes from the extras or is defaulted later by GetBundlesThread.
        final Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.manage_bundle_mah_spinner);
        ArrayList<String> vLinkedMsisdnsCollection = BrivevikApplication.getInstance().getLinkedUsers();
        
        if (vLinkedMsisdnsCollection != null && vLinkedMsisdnsCollection.size() > 0) {
        	// With no number passed in, the account's own MSISDN is used, so the loop below can
        	// preselect it.
        	if (mNumberSelected == null) {
        		mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
        	}
        	
        	String [] vLinkedMsisdns = vLinkedMsisdnsCollection.toArray(new String[vLinkedMsisdnsCollection.size()]);
        	ArrayAdapter<String> msisdnAdapter = new ArrayAdapter<String>(this, R.layout.brivevik_spinner_item, vLinkedMsisdns);
    		msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
    		vLinkedMsisdnsSpinner.setAdapter(msisdnAdapter);
    		findViewById(R.id.linearLayoutMah).setVisibility(View.VISIBLE);
    	    
    	    for (int i = 0; i < vLinkedMsisdns.length; i++) {
    	        // This match is exact and case-sensitive. If no entry matches, the spinner stays
    	        // at position 0.
    	        if (vLinkedMsisdns[i].equals(mNumberSelected)) {
    	        	vLinkedMsisdnsSpinner.setSelection(i);
        	        break;
    	        }
    	    }
    	    
    	    vLinkedMsisdnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    	public void onItemSelected(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
    	    		mNumberSelected = (String) vLinkedMsisdnsSpinner.getSelectedItem();
    	    		System.out.println("mNumberSelected: "+mNumberSelected);
    	    		// Picking the account's own number changes only mNumberSelected and triggers
    	    		// nothing. Any other number hides the service controls and cost panels and
    	    		// refetches bundle types for that number.
    	    		if (!mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) {
    	    			findViewById(R.id.manage_bundles_bundle_service_label).setVisibility(View.GONE);
    	    			findViewById(R.id.manage_bundles_bundle_service_spinner).setVisibility(View.GONE);
    	    			findViewById(R.id.serviceCostDataLayout).setVisibility(View.GONE);
    	    			findViewById(R.id.serviceCostSmsLayout).setVisibility(View.GONE);
    	    			findViewById(R.id.serviceCostMmsLayout).setVisibility(View.GONE);
    	    			findViewById(R.id.manage_bundles_buy_bundle_button).setVisibility(View.GONE);
    	    			findViewById(R.id.view_terms_link).setVisibility(View.GONE);
    	    			findViewById(R.id.textView4).setVisibility(View.GONE);
    		        	findViewById(R.id.purchase_data_accept_term).setVisibility(View.GONE);
    		        	findViewById(R.id.linearLayoutManagePendingActivations).setVisibility(View.GONE);
    		        	
    		        	// Resetting to "-1" means that if the same service code is chosen again
    		        	// after the reload, the service listener counts it as a change.
    		        	mServiceSelected = "-1";
    		        	
    		        	showDialog(GET_BUNDLES_PROGRESS_DIALOG);
    	    		}
    	    	}
    	    	
    	    	@Override
				public void onNothingSelected(AdapterView<?> pArg0) {
					
				}
    	    });
        }
        
        final Spinner vTypesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_type_spinner);
        
        vTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
	    		// Loads are suppressed only while mDontLoad is true. onCreate sets it back to
	    		// false before returning.
	    		if (!mDontLoad) {	    		
		    		KeyValuePairOutDTO vBundleSelected = (KeyValuePairOutDTO) vTypesSpinner.getSelectedItem();

		    		System.out.println("mBundleSelected: "+mBundleSelected);
		    		System.out.println("vBundleSelected " + vBundleSelected.getKey());
		    		
		    		// Only a different key starts a reload. This comparison is case-sensitive.
		    		// GetBundlesHandler copies the current key into mBundleSelected after
		    		// rebuilding the spinner, so that rebuild does not count as a change here.
		    		if (!vBundleSelected.getKey().equals(mBundleSelected)) {
			    		
			    		mBundleSelected = vBundleSelected.getKey();
			    		
			    		System.out.println("mBundleSelected: "+mBundleSelected);
			    		
			    		// This must run before showDialog below, because
			    		// GetActiveDataBundlesThread reads mBundleGroupCode. For example, key
			    		// "sms" gives "BUNSMSM" before the request starts.
			    		setBundleGroupCode();
			    		
			    		System.out.println("mBundleGroupCode: "+mBundleGroupCode);
			    		
			    		// The old service list and its cost panel stay hidden until
			    		// GetActiveDataBundlesHandler shows the new list.
			    		findViewById(R.id.manage_bundles_bundle_service_label).setVisibility(View.GONE);
				    	findViewById(R.id.manage_bundles_bundle_service_spinner).setVisibility(View.GONE);
				    	findViewById(R.id.serviceCostDataLayout).setVisibility(View.GONE);
				    	findViewById(R.id.serviceCostSmsLayout).setVisibility(View.GONE);
				    	findViewById(R.id.serviceCostMmsLayout).setVisibility(View.GONE);
				    	findViewById(R.id.manage_bundles_buy_bundle_button).setVisibility(View.GONE);
		        		findViewById(R.id.view_terms_link).setVisibility(View.GONE);
		        		findViewById(R.id.textView4).setVisibility(View.GONE);
		        		findViewById(R.id.purchase_data_accept_term).setVisibility(View.GONE);
		        		findViewById(R.id.linearLayoutManagePendingActivations).setVisibility(View.GONE);
		        		
		        		mServiceSelected = "-1";
		        		
		    	    	showDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
		    		}
	    		}
	    	}

	    	@Override
			public void onNothingSelected(AdapterView<?> pArg0) {
				
			}
	    });
        
        final Spinner vServiceSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_service_spinner);
        
        vServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
	    		ServiceInfoDTO vServiceInfoDTO = (ServiceInfoDTO) vServiceSpinner.getSelectedItem();
		    		
	    		System.out.println("mServiceSelected: "+mServiceSelected);
	    		System.out.println("vServiceCode " + vServiceInfoDTO.getServiceCode());
	    		
	    		// Re-selecting the current service does nothing. The "-1" placeholder row is
	    		// ignored, so the deactivate controls appear only for a real service. Example:
	    		// with rows [placeholder, A, B], picking A shows the controls and the cost of A;
	    		// going back to the placeholder leaves A's panel as it is.
	    		if (!vServiceInfoDTO.getServiceCode().equals(mServiceSelected)) {
	    			if (!vServiceInfoDTO.getServiceCode().equals("-1")) {
	    				mServiceSelected = vServiceInfoDTO.getServiceCode();
	    				
		    			findViewById(R.id.manage_bundles_buy_bundle_button).setVisibility(View.VISIBLE);
		        		findViewById(R.id.view_terms_link).setVisibility(View.VISIBLE);
		        		findViewById(R.id.textView4).setVisibility(View.VISIBLE);
		        		findViewById(R.id.purchase_data_accept_term).setVisibility(View.VISIBLE);
	    				
	    				populateCostTable(vServiceInfoDTO);
	    			}
	    		}
	    	}

	    	@Override
			public void onNothingSelected(AdapterView<?> pArg0) {

			}
	    });

        // This button starts deactivation of the selected service. Nothing is sent to the server
        // until the terms box is ticked and the user confirms.
        Button vDeactivateButton = (Button) findViewById(R.id.manage_bundles_buy_bundle_button);
        
        vDeactivateButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
        		
        		// With the box unticked, the user only sees a toast and the event is recorded in
        		// analytics; no dialog or request follows.
        		if (!vTermsConditionsAccept.isChecked()) {
        			sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
        			
        			Toast.makeText(mContext, getResources().getString(R.string.terms_not_accepted), Toast.LENGTH_SHORT).show();
        		} else {
        	    	// Yes triggers the deactivate progress dialog, and preparing that dialog
        	    	// starts DeactivateServiceThread. No sends nothing.
        	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	    	    @Override
        	    	    public void onClick(DialogInterface dialog, int which) {
        	    	        switch (which){
        	    	        case DialogInterface.BUTTON_POSITIVE:
        	    	            dialog.dismiss();
        	    	            showDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
        	    	            break;

        	    	        case DialogInterface.BUTTON_NEGATIVE:
        	    	            dialog.dismiss();
        	    	            break;
        	    	        }
        	    	    }
        	    	};

        	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	    	
        	    	// DeactivateServiceThread calls getVspUser(true) again itself, so the later
        	    	// request does not wait on or depend on this thread.
        	    	new Thread() {
        	    		@Override
        	    		public void run() {
		        	    	try {
		    	    			// This runs on a worker thread, off the UI thread. Failures of this call
		    	    			// are reported and logged, but the confirmation is still shown.
		    	    			BrivevikApplication.getInstance().getVspUser(true);
		    	    		} catch (ClientProtocolException e) {
		    	    			sendOmnitureError("Transaction", null, e.getMessage());
    	    			
		    	    			Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(), e.getMessage(), e);
		    	    		} catch (IOException e) {
		    	    			sendOmnitureError("Transaction", null, e.getMessage());
    	    			
		    	    			Log.e(PurchaseOnceOffDataBundlesActivity.class.getName(), e.getMessage(), e);
		    	    		}
        	    		}
        	    	}.start();
    	    		
    	    		// This is filled from the service spinner on every press. When
    	    		// DEACTIVATE_SERVICE_PROGRESS_DIALOG is prepared, the spinner is read again
    	    		// just before the thread starts, and the thread uses that value.
    	    		Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_service_spinner);
    	    		selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
        	    	
        	    	String vBackEndMessage = "";
        	    	
        	    	System.out.println("opt out: "+selectedServiceInfoDTO.getOptOutMessage());
        	    	System.out.println("opt out: "+selectedServiceInfoDTO.getOptoutMessage());
        	    	
        	    	// The server's opt-out text is used only when it is non-null and does not
        	    	// contain "....". A text with that marker, or a missing one, falls back to the
        	    	// built question below.
        	    	if (selectedServiceInfoDTO.getOptOutMessage() != null && !selectedServiceInfoDTO.getOptOutMessage().contains("....")) {
        	    		vBackEndMessage = selectedServiceInfoDTO.getOptOutMessage();
        	    	}
        	    	
        	    	System.out.println("vBackEndMessage:"+vBackEndMessage);
        	    	
        	    	String vMessage;
        	    	
        	    	// vBackEndMessage is non-empty only when it was taken from the opt-out text,
        	    	// so an empty opt-out text also falls back.
        	    	if (vBackEndMessage.length() > 0) {
        	    		vMessage = selectedServiceInfoDTO.getOptOutMessage();
        	    	} else {
        	    		// The question combines the service name, its cost passed through round
        	    		// with an "R" prefix, and the number being managed.
        	    		vMessage = "Are you sure you want to deactivate '"+selectedServiceInfoDTO.getServiceName()+" - R"+round(selectedServiceInfoDTO.getServiceCost())+"' on "+mNumberSelected+"?";
        	    	}
        	    	
        	    	sendOmnitureError("Transaction", null, vMessage);

        	    	builder.setMessage(vMessage).setPositiveButton("Yes", dialogClickListener)
        	    	.setNegativeButton("No", dialogClickListener).show();
        		}
            }
        });
        
        TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
        SpannableString content = new SpannableString(vTermsLink.getText());
        // The span covers the whole text, from 0 to its length, so the entire link label is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        vTermsLink.setText(content);
        
        // A fresh screen fetches bundle types here. A screen restored with a matching bundle type
        // skips the fetch and keeps the passed-in lists.
        if (!mDontLoad) {
        	showDialog(GET_BUNDLES_PROGRESS_DIALOG);
        }
        
        // After this reset, later type selections made by the user reach the loading code in the
        // type listener.
        mDontLoad = false;
    }
	
	/**
	 * The public void method(View) signature is the form an XML onClick attribute needs. It passes
	 * every selection and both DTOs under the same extra keys onCreate reads, so a screen started
	 * with them can rebuild this one without a network call.
	 */
	public void showTerms (View pView) {
		Intent intent = new Intent(this, WebScreenActivity.class);
		intent.putExtra("link", "ManageBundles");
		intent.putExtra("mNumberSelected", mNumberSelected);
		intent.putExtra("mBundleSelected", mBundleSelected);
		
		System.out.println("buy bundles: " + mBundleSelected);
		
		intent.putExtra("bundleDTO", mBundlesOutDTO);
		intent.putExtra("mServiceSelected", mServiceSelected);
		intent.putExtra("serviceDTO", mServicesDTO);
		intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
		intent.putExtra("parentParentHeader", getIntent().getExtras().getString("parentHeader"));
		
		startActivity (intent);
	}

	/**
	 * The legacy managed-dialog API calls this once per id and then reuses the dialog. All three
	 * ids get the same non-cancellable spinner dialog, and the last one created is kept in the
	 * progressDialog field. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		switch (id) {
			case GET_BUNDLES_PROGRESS_DIALOG:
			case DEACTIVATE_SERVICE_PROGRESS_DIALOG:
			case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
		        progressDialog.setCanceledOnTouchOutside(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
		        this.progressDialog = progressDialog;
				break;
		}
		return progressDialog;
	}

	/**
	 * This runs on every showDialog call, even when the dialog is reused, so each showing starts a
	 * new worker thread. The bundle-types worker shares the handler field, while the
	 * active-services worker gets a new handler each time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Thread vThread = null;
		
		switch (id) {
			case GET_BUNDLES_PROGRESS_DIALOG:
				vGetBundlesThread = new GetBundlesThread(getBundlesHandler, this);
				vThread = vGetBundlesThread;
				break;
			case DEACTIVATE_SERVICE_PROGRESS_DIALOG:
				Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_service_spinner);
	    		selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
				
				// With no service selected, no deactivate thread is started.
				if (selectedServiceInfoDTO != null) {
					vDeactivateServiceThread = new DeactivateServiceThread(vDeactivateServiceHandler);
					vThread = vDeactivateServiceThread;
				}
				break;
			case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
				GetActiveDataBundlesThread vGetActiveDataBundlesThread = new GetActiveDataBundlesThread(new GetActiveDataBundlesHandler(this));
				vThread = vGetActiveDataBundlesThread;
				break;
		}
		if (vThread != null) {
			vThread.start();
		}
	}
	
	/**
	 * Back does not return through the back stack. It closes this screen and opens HomeActivity,
	 * passing this screen's parentHeader as that screen's header.
	 */
	@Override
	public void onBackPressed() {
		finish();
		
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		startActivity (intent);
	}
	
	/**
	 * The lowercased type key in mBundleSelected maps to the group code used by the
	 * active-services and deactivate requests. Any other key leaves the previous code in place,
	 * which is "-1" at first.
	 */
	private void setBundleGroupCode() {
		if ("data".equals(mBundleSelected.toLowerCase())) {
			mBundleGroupCode = "BUNDATAM";
		} else if ("sms".equals(mBundleSelected.toLowerCase())) {
			mBundleGroupCode = "BUNSMSM";
		} else if ("mms".equals(mBundleSelected.toLowerCase())) {
			mBundleGroupCode = "BUNMMSM";
		}
	}

	/**
	 * Fills and shows only the panel for the current type. Data shows one out-of-bundle rate; SMS
	 * and MMS show separate peak and off-peak rates. Any other type value changes nothing. Each
	 * rate that is null or empty is replaced by the "unavailable" string.
	 */
	private void populateCostTable(ServiceInfoDTO vServiceInfoDTO) {
		if (mBundleSelected.toLowerCase().equals("data")) {
    		((TextView) findViewById(R.id.manage_bundles_selected_bundle_size)).setText(vServiceInfoDTO.getServiceCostBean().getSize().toString());
	    	((TextView) findViewById(R.id.manage_bundles_selected_bundle_cost)).setText(vServiceInfoDTO.getServiceCostBean().getCost());
	    	if (vServiceInfoDTO.getServiceCostBean().getInBundleRate() != null && vServiceInfoDTO.getServiceCostBean().getInBundleRate().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_bundle_in_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getInBundleRate());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	if (vServiceInfoDTO.getServiceCostBean().getOutBundleRate() != null && vServiceInfoDTO.getServiceCostBean().getOutBundleRate().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_bundle_out_of_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getOutBundleRate());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_bundle_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	
	    	findViewById(R.id.serviceCostDataLayout).setVisibility(View.VISIBLE);
    	} else if (mBundleSelected.toLowerCase().equals("sms")) {
    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_size)).setText(vServiceInfoDTO.getServiceCostBean().getSize().toString());
	    	((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_cost)).setText(vServiceInfoDTO.getServiceCostBean().getCost());
	    	if (vServiceInfoDTO.getServiceCostBean().getInBundleRate() != null && vServiceInfoDTO.getServiceCostBean().getInBundleRate().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_in_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getInBundleRate());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	if (vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak() != null && vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_peak_out_of_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	if (vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak() != null && vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_off_peak_out_of_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_sms_bundle_off_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	
	    	findViewById(R.id.serviceCostSmsLayout).setVisibility(View.VISIBLE);
    	} else if (mBundleSelected.toLowerCase().equals("mms")) {
    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_size)).setText(vServiceInfoDTO.getServiceCostBean().getSize().toString());
	    	((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_cost)).setText(vServiceInfoDTO.getServiceCostBean().getCost());
	    	if (vServiceInfoDTO.getServiceCostBean().getInBundleRate() != null && vServiceInfoDTO.getServiceCostBean().getInBundleRate().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_in_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getInBundleRate());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	if (vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak() != null && vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_peak_out_of_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getOutBundleRatePeak());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	if (vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak() != null && vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak().length() != 0) {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_off_peak_out_of_bundle_rate)).setText(vServiceInfoDTO.getServiceCostBean().getOutBundleRateOffPeak());
	    	} else {
	    		((TextView) findViewById(R.id.manage_bundles_selected_mms_bundle_off_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
	    	}
	    	
	    	findViewById(R.id.serviceCostMmsLayout).setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * This handler is created in a field initializer on the main thread, so its messages are
	 * handled on the UI thread, where the views can be touched.
	 */
	private class GetBundlesHandler extends Handler {
		private Context mContext;
		
		private GetBundlesHandler(Context context) {
			mContext = context;
		}
		
		@Override
        public void handleMessage(Message msg) {
			try {
				// dismissDialog throws when the activity has no managed dialog for this id. In
				// that case the result is dropped and the screen is not updated.
				dismissDialog(GET_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}
			
			// A timeout shows its message, invalidates the session token and sends the user to
			// login. It is checked before the generic Exception branch so that it does not end in
			// the plain error alert.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				
			    Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();

				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				
				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				
				new AlertDialog.Builder(mContext)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
				.show();
			} else {
				BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) msg.obj;
				
				if (vBundleTypesOutDTO.isSuccessfull()) {
					Spinner vBundlesTypesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_type_spinner);
		    	    ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(mContext, R.layout.brivevik_spinner_item, vBundleTypesOutDTO.getKeyValuePair());
		    	    msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
		    	    vBundlesTypesSpinner.setAdapter(msisdnAdapter);
		    	    // A new adapter starts at position 0, so this is the first key. Storing it
		    	    // keeps the type listener from treating the rebuild as a change.
		    	    mBundleSelected = ((KeyValuePairOutDTO) vBundlesTypesSpinner.getSelectedItem()).getKey();
					
					mBundlesOutDTO = vBundleTypesOutDTO;
				} else {
					sendOmnitureError("Transaction", null, vBundleTypesOutDTO.getUserMessages().getMessage());
					
					new AlertDialog.Builder(mContext)
					.setMessage(vBundleTypesOutDTO.getUserMessages().getMessage())
					.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface pDialogInterface, int pClicked) {
							/** Reset the linked msisdns spinner to the main account holder's number */
							Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.manage_bundle_mah_spinner);
							
							// The linked-numbers spinner was filled from getLinkedUsers in the
							// same order, so its positions line up with this loop. When there are
							// no linked users the loop does not run. Changing the selection then
							// fires the number listener.
							for(int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers().size(); i++) {
							    if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(BrivevikApplication.getInstance().getMAHMsisdn())) {
							    	vLinkedMsisdnsSpinner.setSelection(i);
							        break;
							    }
							}
						}
					})
					.show();
				}
			}
		}
	}
	
	/**
	 * Runs off the UI thread. It sends exactly one message, holding either the bundle types or the
	 * exception that stopped the work.
	 */
	private class GetBundlesThread extends Thread {
		private Handler handler;
		private Context mContext;
		
		GetBundlesThread (Handler h, Context pContext) {
			handler = h;
			mContext = pContext;
		}
		
		public void run () {
			Message message = handler.obtainMessage();
			
			try {
				VasServicesDAO vVasServicesDAO = new VasServicesDAO();

				BrivevikApplication.getInstance().getVspUser(true);
				
				// This writes the shared field from the worker thread; the number listener also
				// reads and writes it on the UI thread.
				if (mNumberSelected == null) {
					mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
				}
				
				BundleTypesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getBundles(mContext, mNumberSelected);
				
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(), e.getMessage(), e);
				
				message.obj = e;
			}
			
			handler.sendMessage(message);
		}
	}
	
	/**
	 * A new instance is made for each request in onPrepareDialog on the UI thread, so its messages
	 * come back on that thread.
	 */
	private class GetActiveDataBundlesHandler extends Handler {
		private Context context;
		
		private GetActiveDataBundlesHandler(Context context) {
			this.context = context;
		}
		
		@Override
        public void handleMessage(Message msg) {
			try {
				dismissDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}
			
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				
			    Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();

				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				
				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				
				new AlertDialog.Builder(context)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
				.show();
			} else {
				ActiveServicesOutDTO vActiveServicesOutDTO = (ActiveServicesOutDTO) msg.obj;
				if (vActiveServicesOutDTO.isSuccessfull()) {
					// show pending activations
					if (vActiveServicesOutDTO.getPendingServices() != null && vActiveServicesOutDTO.getPendingServices().length > 0) {
						mShowPending = true;
						
						LinearLayout vPendingLayout = (LinearLayout) findViewById(R.id.linearLayoutManagePendingActivations);
						
						System.out.println("vPendingLayout.getChildCount(): " + vPendingLayout.getChildCount());
						
						// The first child is kept and the rows from earlier loads are removed. For
						// example, 4 children become 1, and the new rows are added after it.
						if (vPendingLayout.getChildCount() > 1) {
							vPendingLayout.removeViews(1, vPendingLayout.getChildCount()-1);
						}
						
						vPendingLayout.setVisibility(View.VISIBLE);
						
						for (int i = 0; i < vActiveServicesOutDTO.getPendingServices().length; i++) {
							ServiceInfoDTO vPendingServiceInfoDTO = vActiveServicesOutDTO.getPendingServices()[i];
							
							TextView vPendingService = new TextView(mContext);
							vPendingService.setText(vPendingServiceInfoDTO.getServiceName());
							vPendingService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
							
							vPendingLayout.addView(vPendingService);
						}
					}
					
					Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_bundles_bundle_service_spinner);
					
					// A placeholder row with code "-1" is put at index 0, so the spinner first
					// shows no real service and the service listener ignores it. Example: [A, B]
					// from the server is shown as [placeholder, A, B].
					ServiceInfoDTO vServiceInfoDTO = new ServiceInfoDTO();
		    		vServiceInfoDTO.setServiceName(getResources().getString(R.string.buy_bundles_services_default));
		    		vServiceInfoDTO.setServiceCode("-1");
					
					ArrayList<ServiceInfoDTO> vServices = new ArrayList<ServiceInfoDTO>();
					if (vActiveServicesOutDTO.getActiveServices() != null) {
						vServices.addAll(Arrays.asList(vActiveServicesOutDTO.getActiveServices()));
					}
					vServices.add(0, vServiceInfoDTO);
					
					// A null active list leads to the "no bundles" alert, whose OK button opens
					// HomeActivity.
					if (vActiveServicesOutDTO != null && vActiveServicesOutDTO.getActiveServices() != null) {
						ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(context, R.layout.brivevik_spinner_item, vServices.toArray(new ServiceInfoDTO[vServices.size()]));
						dataBundlesAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
						availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
						
						// The stored DTO is the server's own, without the placeholder. It is what
						// showTerms passes on and what onCreate rebuilds from.
						mServicesDTO = vActiveServicesOutDTO;
					} else {
						sendOmnitureError("Transaction", null, "You do not have any bundles to manage.");
						
						new AlertDialog.Builder(context)
						.setMessage("You do not have any bundles to manage.")
						.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface pDialogInterface, int pClicked) {
								Intent intent = new Intent(ManageBundlesActivity.this, HomeActivity.class);
								intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
						        startActivity(intent);
							}
						})
						.show();
					}
					
					// The spinner and its label are shown in both branches, so on the empty path
					// the spinner is visible without a new adapter.
					availDataBundlesSpinner.setVisibility(View.VISIBLE);
					findViewById(R.id.manage_bundles_bundle_service_label).setVisibility(View.VISIBLE);
				} else {
					if (vActiveServicesOutDTO.getPendingServices() != null && vActiveServicesOutDTO.getPendingServices().length > 0) {
						mShowPending = true;
						
						LinearLayout vPendingLayout = (LinearLayout) findViewById(R.id.linearLayoutManagePendingActivations);
						
						System.out.println("vPendingLayout.getChildCount(): " + vPendingLayout.getChildCount());
						
						if (vPendingLayout.getChildCount() > 1) {
							vPendingLayout.removeViews(1, vPendingLayout.getChildCount()-1);
						}
						
						vPendingLayout.setVisibility(View.VISIBLE);
						
						for (int i = 0; i < vActiveServicesOutDTO.getPendingServices().length; i++) {
							ServiceInfoDTO vPendingServiceInfoDTO = vActiveServicesOutDTO.getPendingServices()[i];
							
							TextView vPendingService = new TextView(mContext);
							vPendingService.setText(vPendingServiceInfoDTO.getServiceName());
							vPendingService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
							
							vPendingLayout.addView(vPendingService);
						}
					}
					
					// The server's message is preferred. Only when it is empty or null does the
					// fixed text appear, and its OK button then leaves for HomeActivity.
					if (vActiveServicesOutDTO.getUserMessages().getMessage() != null && vActiveServicesOutDTO.getUserMessages().getMessage().length() > 0) {
						sendOmnitureError("Transaction", null, vActiveServicesOutDTO.getUserMessages().getMessage());
			    		
						new AlertDialog.Builder(context)
						.setMessage(vActiveServicesOutDTO.getUserMessages().getMessage())
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
						.show();
					} else {
						sendOmnitureError("Transaction", null, "This function is currently unavailable. Please try again later.");
						
						new AlertDialog.Builder(context)
						.setMessage("This function is currently unavailable. Please try again later.")
						.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface pDialogInterface, int pClicked) {
								Intent intent = new Intent(ManageBundlesActivity.this, HomeActivity.class);
								intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
						        startActivity(intent);
							}
						})
						.show();
					}
				}
			}
		}
	}
	
	/**
	 * Sends exactly one message to the given handler: either the active services for
	 * mBundleGroupCode or the exception.
	 */
	private class GetActiveDataBundlesThread extends Thread {
		private Handler handler;
		
		GetActiveDataBundlesThread (Handler h) {
			handler = h;
		}
		
		public void run () {
			Message message = handler.obtainMessage();
			
			try {
				VasServicesDAO vVasServicesDAO = new VasServicesDAO();

				BrivevikApplication.getInstance().getVspUser(true);
				
				// mBundleGroupCode is "-1" unless setBundleGroupCode recognised a type before this
				// thread started.
				ActiveServicesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getActiveVasServices(mContext, mBundleGroupCode);
				
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				
				Log.e(ManageOnceOffDataBundlesActivity.class.getName(), e.getMessage(), e);
				
				message.obj = e;
			}
			
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created in a field initializer on the main thread, like getBundlesHandler, so the deactivate
	 * outcome is handled on the UI thread.
	 */
	private class DeactivateServiceHandler extends Handler {
		private Context context;
		
		private DeactivateServiceHandler(Context context) {
			this.context = context;
		}
		
		@Override
        public void handleMessage(Message msg) {
			try {
				dismissDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}
			
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				
			    Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();

				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				
				BrivevikApplication.getInstance().invalidateToken();
				
				Intent intent = new Intent(ManageBundlesActivity.this, LoginActivity.class);
				ManageBundlesActivity.this.startActivity (intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				
				new AlertDialog.Builder(context)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface pDialogInterface, int pClicked) {
						((CheckBox) findViewById(R.id.purchase_data_accept_term)).setChecked(false);
					}
				})
				.show();
			} else {
				ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;
				if (manageServiceResultOutDTO.isSuccessfull()) {
					// Success sends a termination event named after the service that was prepared
					// for this request, then shows the server's message.
					sendOmnitureTermination(";" + selectedServiceInfoDTO.getServiceName());
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
					
					new AlertDialog.Builder(context)
					.setMessage(manageServiceResultOutDTO.getUserMessages().getMessage())
					.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface pDialogInterface, int pClicked) {
							// OK reopens this screen with only the header. Without DTO extras,
							// mDontLoad stays false and everything is fetched again, showing the
							// state after deactivation.
							Intent intent = new Intent(ManageBundlesActivity.this, ManageBundlesActivity.class);
							intent.putExtra("header", getIntent().getExtras().getString("header"));
					        startActivity(intent);
						}
					})
					.show();
				} else {
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
					
					new AlertDialog.Builder(context)
					.setMessage(manageServiceResultOutDTO.getUserMessages().getMessage())
					.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface pDialogInterface, int pClicked) {
							((CheckBox) findViewById(R.id.purchase_data_accept_term)).setChecked(false);
						}
					})
					.show();
				}
			}
		}
	}
	
	/**
	 * Uses the service that onPrepareDialog stored just before start(). Thread.start makes that
	 * write visible to this thread.
	 */
	private class DeactivateServiceThread extends Thread {
		private Handler handler;
		
		DeactivateServiceThread (Handler h) {
			handler = h;
		}
		
		public void run () {
			Message message = handler.obtainMessage();
			
			try {
				VasServicesDAO vasServicesDAO = new VasServicesDAO();

				BrivevikApplication.getInstance().getVspUser(true);
				
				// The group code and service code sent here are whatever the shared fields hold
				// when the thread runs.
				ManageServiceResultOutDTO manageServiceResultOutDTO = vasServicesDAO.deactivateService(mContext, mBundleGroupCode, selectedServiceInfoDTO.getServiceCode());
				
				message.obj = manageServiceResultOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(), e.getMessage(), e);
				
				message.obj = e;
			}
			
			handler.sendMessage(message);
		}
	}
	
	private ProgressDialog progressDialog;
    
    /**
     * Stays null until set from extras, from the own-number default in onCreate, from the number
     * spinner, or by GetBundlesThread.
     */
    private String mNumberSelected;
	/**
	 * "-1" means no selection. The listeners compare new choices against these values to decide
	 * whether anything changed.
	 */
	private String mBundleSelected = "-1";
	private String mBundleGroupCode = "-1";
	private String mServiceSelected = "-1";
	private BundleTypesOutDTO mBundlesOutDTO;
	private ActiveServicesOutDTO mServicesDTO;
	/**
	 * True only inside onCreate when a passed-in bundle type or service matched; reset to false
	 * before onCreate returns.
	 */
	private boolean mDontLoad = false;
	/**
	 * Set true when a server response lists pending activations.
	 */
	private boolean mShowPending;
	/**
	 * Set to the activity in onCreate. The workers pass it to the DAO, and the handlers use it for
	 * toasts and new views.
	 */
	private Context mContext;
	/**
	 * Written on the UI thread when the confirmation is built and again in onPrepareDialog; read
	 * by DeactivateServiceThread and by its handler on success.
	 */
	private ServiceInfoDTO selectedServiceInfoDTO;
	
	/**
	 * The three ids only need to differ from each other, because onCreateDialog, onPrepareDialog
	 * and each dismissDialog call switch on them.
	 */
	private final static int GET_BUNDLES_PROGRESS_DIALOG = 1;
	private final static int DEACTIVATE_SERVICE_PROGRESS_DIALOG = 2;
	private final static int GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG = 5;
	
	private GetBundlesHandler getBundlesHandler = new GetBundlesHandler(ManageBundlesActivity.this);
	private GetBundlesThread vGetBundlesThread;
	
	private DeactivateServiceThread vDeactivateServiceThread;
	private DeactivateServiceHandler vDeactivateServiceHandler = new DeactivateServiceHandler(ManageBundlesActivity.this);
}
