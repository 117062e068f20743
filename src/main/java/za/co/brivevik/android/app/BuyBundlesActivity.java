/*
 * Lets the user pick and buy a bundle through a chain of spinners: bundle type, then sub-type,
 * then an optional once-off data option, then a service, for their own number or a linked one.
 * Each step calls showDialog with one of five ids. onPrepareDialog then starts a worker thread
 * that calls VasServicesDAO and posts either the result or the caught exception to a matching
 * Handler. That handler dismisses the progress dialog and fills the next spinner or reports the
 * error. Selection state lives in string fields that use "-1" for "nothing chosen", and these
 * fields are read and written by both the UI listeners and the workers. showTerms packs that state
 * into an intent, and onCreate rebuilds the screen from the same extras keys.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.bundles.BundleTypesOutDTO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.ServiceInfoDTO;
import za.co.brivevik.android.app.dto.vas.SubscriberServicesVasOutDTO;

public class BuyBundlesActivity extends BrivevikActivity {
	/**
	 * Holds the most recent activation worker. A new one is created in onPrepareDialog each time
	 * the activation dialog is shown.
	 */
	private ActivateServiceThread vActivateServiceThread;
	private GetBundlesThread vGetBundlesThread;
	/**
	 * Both handlers are built during construction on the main thread, so their handleMessage runs
	 * there. This lets them touch views even though the workers posting to them run in the
	 * background.
	 */
	private GetBundlesHandler getBundlesHandler = new GetBundlesHandler(BuyBundlesActivity.this);
	private ActivateServiceHandler activateServiceHandler = new ActivateServiceHandler(BuyBundlesActivity.this);
	/**
	 * One ProgressDialog field shared by all five dialog ids; onCreateDialog overwrites it
	 * whenever it builds a dialog for a new id.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Dialog ids passed to showDialog. Each id selects both the progress dialog and, in
	 * onPrepareDialog, the worker thread to start.
	 */
	private static final int GET_BUNDLES_PROGRESS_DIALOG = 1;
	private static final int ACTIVATE_SERVICE_PROGRESS_DIALOG = 2;
	private static final int GET_BUNDLE_TYPES_PROGRESS_DIALOG = 3;
	private static final int GET_BUNDLE_ONCE_OFF_DATA_PROGRESS_DIALOG = 4;
	private static final int GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG = 5;
	/**
	 * Service chosen for purchase. It is set from the service spinner in onPrepareDialog for the
	 * activation id, or lazily by the buy button when still null.
	 */
	private ServiceInfoDTO selectedServiceInfoDTO;
	/**
	 * "-1" means no bundle type chosen yet. GetBundleTypesThread checks for this value and
	 * populateCostTable branches on the lower-cased value.
	 */
	private String mBundleSelected = "-1";
	private String mSubType = "-1";
	private String mServiceSelected = "-1";
	/**
	 * "-1" means no once-off option; GetActiveDataBundlesThread turns it into null before calling
	 * the DAO.
	 */
	private String mOnceOffDataSelected = "-1";
	/**
	 * Number the bundles are bought for. It stays null until it comes from the intent, from the
	 * linked-number spinner, or from the VSP user's MSISDN inside a worker.
	 */
	private String mNumberSelected;
	private BundleTypesOutDTO mBundlesOutDTO;
	private BundleTypesOutDTO mBundleTypesDTO;
	private SubscriberServicesVasOutDTO mServicesDTO;
	private BundleTypesOutDTO mOnceOffDTO;
	// Set while restoring a previous selection so the spinner listeners don't reload data
	private boolean mDontLoad = false;
	/**
	 * Refers to this activity. Inner handlers and threads use it for toasts, adapters and DAO
	 * calls, and the buy button uses it to build its dialogs.
	 */
	private Context mContext;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, because the restore blocks fill
		// spinners straight from the intent extras.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_bundles_page);
		updatePageNavigation("buy bundles");
		sendOmniture("Transaction");
		mContext = this;
		
		// The activity must be started with an extras bundle, because every read here calls
		// getExtras() without a null check. Each string extra overrides its "-1" or null default
		// only when present.
		if (getIntent().getExtras().getString("mNumberSelected") != null) {
			mNumberSelected = this.getIntent().getExtras().getString("mNumberSelected");
		}
		
		if (this.getIntent().getExtras().getString("mBundleSelected") != null) {
			mBundleSelected = this.getIntent().getExtras().getString("mBundleSelected");
		}
		
		if (this.getIntent().getExtras().getString("mSubType") != null) {
			mSubType = this.getIntent().getExtras().getString("mSubType");
		}
		
		if (this.getIntent().getExtras().getString("mServiceSelected") != null) {
			mServiceSelected = this.getIntent().getExtras().getString("mServiceSelected");
		}
		
		if (this.getIntent().getExtras().getString("mOnceOffDataSelected") != null) {
			mOnceOffDataSelected = this.getIntent().getExtras().getString("mOnceOffDataSelected");
		}
		
		// Rebuilds the bundle-type spinner from a DTO passed back in the intent, as showTerms
		// does. The saved key is matched case-insensitively, so a saved "data" selects the entry
		// keyed "Data".
		if (getIntent().getExtras().getSerializable("bundleDTO") != null) {
			System.out.println("building bundles with selection: " + mBundleSelected);
			mBundlesOutDTO = (BundleTypesOutDTO) getIntent().getExtras().getSerializable("bundleDTO");
			Spinner vBundlesTypesSpinner = (Spinner) this.findViewById(R.id.buy_bundles_bundle_type_spinner);
			
			ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(this, R.layout.brivevik_spinner_item,
	        		mBundlesOutDTO.getKeyValuePair());
			
			msisdnAdapter
	        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
	    
			vBundlesTypesSpinner.setAdapter(msisdnAdapter);
			
			for (int i = 0; i < mBundlesOutDTO.getKeyValuePair().length; i++) {
	        	if (mBundlesOutDTO.getKeyValuePair()[i].getKey().toLowerCase().equals(mBundleSelected.toLowerCase())) {
	        		vBundlesTypesSpinner.setSelection(i);
	        		// Marks that state was restored, so the initial GET_BUNDLES fetch at the end
	        		// of onCreate is skipped.
	        		this.mDontLoad = true;
	        		break;
	        	}
	        }
		}
		
		// Same restore for the sub-type spinner. The heading and spinner start hidden and are
		// shown only when a sub-type DTO came in.
		if (getIntent().getExtras().getSerializable("subTypeDTO") != null) {
			System.out.println("building sub bundles with selection: " + mBundleTypesDTO);
			mBundleTypesDTO = (BundleTypesOutDTO) getIntent().getExtras().getSerializable("subTypeDTO");
			Spinner vBundlesTypesSpinner = (Spinner) this.findViewById(R.id.buy_bundles_bundle_subtype_spinner);
			
			ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(this, R.layout.brivevik_spinner_item,
	        		mBundleTypesDTO.getKeyValuePair());
			
			msisdnAdapter
	        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
	    
			vBundlesTypesSpinner.setAdapter(msisdnAdapter);
			((View)this.findViewById(R.id.buy_bundles_bundle_subtype_heading)).setVisibility(View.VISIBLE);
			((View)this.findViewById(R.id.buy_bundles_bundle_subtype_spinner)).setVisibility(View.VISIBLE);
			
			for (int i = 0; i < mBundleTypesDTO.getKeyValuePair().length; i++) {
	        	if (mBundleTypesDTO.getKeyValuePair()[i].getKey().toLowerCase().equals(mSubType.toLowerCase())) {
	        		vBundlesTypesSpinner.setSelection(i);
	        		this.mDontLoad = true;
	        		break;
	        	}
	        }
		}
		
		// Restores the once-off data spinner and makes its label visible. The saved
		// mOnceOffDataSelected key picks the entry.
		if (getIntent().getExtras().getSerializable("onceOffDTO") != null) {
			mOnceOffDTO = (BundleTypesOutDTO) getIntent().getExtras().getSerializable("onceOffDTO");
			Spinner vBundlesTypesSpinner = (Spinner) this.findViewById(R.id.buy_bundles_once_off_data_spinner);
			
			ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(this, R.layout.brivevik_spinner_item,
	        		mOnceOffDTO.getKeyValuePair());
			
			msisdnAdapter
	        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
	    
			vBundlesTypesSpinner.setAdapter(msisdnAdapter);
			((View)this.findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.VISIBLE);
			((View)this.findViewById(R.id.buy_bundles_once_off_data_spinner)).setVisibility(View.VISIBLE);
			
			for (int i = 0; i < mOnceOffDTO.getKeyValuePair().length; i++) {
	        	if (mOnceOffDTO.getKeyValuePair()[i].getKey().toLowerCase().equals(mOnceOffDataSelected.toLowerCase())) {
	        		vBundlesTypesSpinner.setSelection(i);
	        		this.mDontLoad = true;
	        		break;
	        	}
	        }
		}
		
		// Restores the service spinner. Here the match is on service code rather than key. A match
		// also shows the buy controls and fills the cost table, so the user can buy straight away
		// after returning.
		if (getIntent().getExtras().getSerializable("serviceDTO") != null) {
			mServicesDTO = (SubscriberServicesVasOutDTO) getIntent().getExtras().getSerializable("serviceDTO");
			Spinner vBundlesTypesSpinner = (Spinner) this.findViewById(R.id.buy_bundles_bundle_service_spinner);
			
			ArrayAdapter<ServiceInfoDTO> msisdnAdapter = new ArrayAdapter<ServiceInfoDTO>(this, R.layout.brivevik_spinner_item,
	        		mServicesDTO.getServices());
			
			msisdnAdapter
	        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
	    
			vBundlesTypesSpinner.setAdapter(msisdnAdapter);
			((View)this.findViewById(R.id.buy_bundles_bundle_service_label)).setVisibility(View.VISIBLE);
			((View)this.findViewById(R.id.buy_bundles_bundle_service_spinner)).setVisibility(View.VISIBLE);
			
			for (int i = 0; i < mServicesDTO.getServices().length; i++) {
	        	if (mServicesDTO.getServices()[i].getServiceCode().toLowerCase().equals(mServiceSelected.toLowerCase())) {
	        		vBundlesTypesSpinner.setSelection(i);
	        		((View)this.findViewById(R.id.buy_bundles_buy_bundle_button)).setVisibility(View.VISIBLE);
	        		((View)this.findViewById(R.id.view_terms_link)).setVisibility(View.VISIBLE);
	        		((View)this.findViewById(R.id.textView4)).setVisibility(View.VISIBLE);
	        		((View)this.findViewById(R.id.purchase_data_accept_term)).setVisibility(View.VISIBLE);
	        		this.populateCostTable(mServicesDTO.getServices()[i]);
	        		this.mDontLoad = true;
	        		break;
	        	}
	        }
		}
		
		((TextView)findViewById(R.id.manage_data_bundles_heading)).setText(getIntent().getExtras().getString("header"));
		
		// The linked-number block appears only when the application holds at least one linked
		// user. Otherwise the spinner stays unconfigured and the number comes from the workers.
		final Spinner vLinkedMsisdnsSpinner = (Spinner)findViewById(R.id.buy_bundle_mah_spinner);
		ArrayList<String> vLinkedMsisdnsCollection = BrivevikApplication.getInstance().getLinkedUsers();
		
        if (vLinkedMsisdnsCollection != null && vLinkedMsisdnsCollection.size() > 0) {
        	
        	// Defaults to the logged-in user's own MSISDN so the loop below can preselect it.
        	if (this.mNumberSelected == null) {
        		this.mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
			}
        	
        	String[] vLinkedMsisdns = vLinkedMsisdnsCollection.toArray(new String[vLinkedMsisdnsCollection.size()]);
        	
        	
        	ArrayAdapter<String> msisdnAdapter = new ArrayAdapter<String>(this, R.layout.brivevik_spinner_item,
	        		vLinkedMsisdns);
			
			msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
		    
			vLinkedMsisdnsSpinner.setAdapter(msisdnAdapter);
			((View)this.findViewById(R.id.linearLayoutMah)).setVisibility(View.VISIBLE);
			
			// Exact, case-sensitive match on the MSISDN string. If nothing matches, the spinner
			// keeps its default position.
			for (int i = 0; i < vLinkedMsisdns.length; i++) {
	        	if (vLinkedMsisdns[i].equals(mNumberSelected)) {
	        		vLinkedMsisdnsSpinner.setSelection(i);
	        		break;
	        	}
	        }
			
			vLinkedMsisdnsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> pArg0, View pArg1,
						int pArg2, long pArg3) {
					// Picking the logged-in user's own number does nothing here. Any other number
					// hides every dependent control, resets all four selections to "-1" and
					// reloads the bundle types for that number.
					mNumberSelected = (String) vLinkedMsisdnsSpinner.getSelectedItem();
					System.out.println("mNumberSelected: " + mNumberSelected);
					
					if (!mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) {
						((View)findViewById(R.id.buy_bundles_bundle_subtype_heading)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_subtype_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_once_off_data_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostDataLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostSmsLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostMmsLayout)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.buy_bundles_buy_bundle_button)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.view_terms_link)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.textView4)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.purchase_data_accept_term)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.linearLayoutBuyPendingActivations)).setVisibility(View.GONE);
		        		mSubType = "-1";
		        		mBundleSelected = "-1";
		        		mServiceSelected = "-1";
		        		mOnceOffDataSelected = "-1";
		        		// Through onPrepareDialog this starts GetBundlesThread, which reads the
		        		// mNumberSelected just updated above.
		        		showDialog(GET_BUNDLES_PROGRESS_DIALOG);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> pArg0) {
				}
				
			});
        }
		
		final Spinner vTypesSpinner = (Spinner) findViewById(R.id.buy_bundles_bundle_type_spinner);
		
		// Reacts only when the chosen key differs from mBundleSelected. This lets
		// GetBundlesHandler pre-set mBundleSelected to the first item so the initial selection
		// does not trigger a lookup.
		vTypesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				if (!mDontLoad) {
					KeyValuePairOutDTO vBundleSelected = (KeyValuePairOutDTO) vTypesSpinner.getSelectedItem();
					System.out.println("mBundleSelected: " + mBundleSelected);
					System.out.println("vBundleSelected " + vBundleSelected.getKey());
					
					if (!vBundleSelected.getKey().equals(mBundleSelected)) {
						// Stores the new type first, because GetBundleTypesThread reads
						// mBundleSelected to choose which sub-types to fetch.
						mBundleSelected = vBundleSelected.getKey();
						((View)findViewById(R.id.buy_bundles_bundle_subtype_heading)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_subtype_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_once_off_data_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostDataLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostSmsLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostMmsLayout)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.buy_bundles_buy_bundle_button)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.view_terms_link)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.textView4)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.purchase_data_accept_term)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.linearLayoutBuyPendingActivations)).setVisibility(View.GONE);
		        		// Clears everything below the type level. A stale sub-type, service or
		        		// once-off key would otherwise be sent with the next request.
		        		mSubType = "-1";
		        		mServiceSelected = "-1";
		        		mOnceOffDataSelected = "-1";
		        		showDialog(GET_BUNDLE_TYPES_PROGRESS_DIALOG);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> pArg0) {
			}
			
		});
		
		final Spinner vSubtypesSpinner = (Spinner) findViewById(R.id.buy_bundles_bundle_subtype_spinner);
		
		// A sub-type change hides the once-off, service, cost and purchase controls and resets
		// those selections before deciding which fetch to start.
		vSubtypesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				if (!mDontLoad) {
					KeyValuePairOutDTO vSubType = (KeyValuePairOutDTO) vSubtypesSpinner.getSelectedItem();
					System.out.println("mSubType: " + mSubType);
					System.out.println("vSubType " + vSubType.getKey());
					
					if (!vSubType.getKey().equals(mSubType)) {
						mSubType = vSubType.getKey();
						((View)findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_once_off_data_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_label)).setVisibility(View.GONE);
						((View)findViewById(R.id.buy_bundles_bundle_service_spinner)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostDataLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostSmsLayout)).setVisibility(View.GONE);
						((View)findViewById(R.id.serviceCostMmsLayout)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.buy_bundles_buy_bundle_button)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.view_terms_link)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.textView4)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.purchase_data_accept_term)).setVisibility(View.GONE);
		        		((View)findViewById(R.id.linearLayoutBuyPendingActivations)).setVisibility(View.GONE);
		        		mServiceSelected = "-1";
		        		mOnceOffDataSelected = "-1";
		        		
		        		// Chooses the once-off path only when both tests pass. For example, a
		        		// sub-type value "Once-Off Data" under type "Data" fetches once-off
		        		// options, while a value "Monthly" goes straight to the service lookup.
		        		if (vSubType.getValue().toLowerCase().contains("once") && mBundleSelected.toLowerCase().contains("data")) {
		        			System.out.println("once off data");
		        			showDialog(GET_BUNDLE_ONCE_OFF_DATA_PROGRESS_DIALOG);
		        		} else {
		        			// On the direct path the sub-type key is stored as mServiceSelected.
		        			// GetActiveDataBundlesThread then fetches services for mSubType with
		        			// no once-off option, since mOnceOffDataSelected was just reset to
		        			// "-1".
		        			mServiceSelected = vSubType.getKey();
		        			((View)findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.GONE);
		        			((View)findViewById(R.id.buy_bundles_once_off_data_spinner)).setVisibility(View.GONE);
		        			((View)findViewById(R.id.view_terms_link)).setVisibility(View.GONE);
		        			((View)findViewById(R.id.textView4)).setVisibility(View.GONE);
				    		((View)findViewById(R.id.purchase_data_accept_term)).setVisibility(View.GONE);
		        			showDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
		        		}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> pArg0) {
			}
			
		});
		
		final Spinner vOnceOffDataSpinner = (Spinner) findViewById(R.id.buy_bundles_once_off_data_spinner);
		
		vOnceOffDataSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				if (!mDontLoad) {
					KeyValuePairOutDTO vOnceOffDataType = (KeyValuePairOutDTO) vOnceOffDataSpinner.getSelectedItem();
					System.out.println("mOnceOffDataSelected: " + mOnceOffDataSelected);
					System.out.println("vOnceOffDataType " + vOnceOffDataType.getKey());
					
					// A new once-off option refetches the service list. GetActiveDataBundlesThread
					// passes this key to the DAO along with mSubType.
					if (!vOnceOffDataType.getKey().equals(mOnceOffDataSelected)) {
						mOnceOffDataSelected = vOnceOffDataType.getKey();
						showDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
		        		
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> pArg0) {
			}
			
		});
		
		final Spinner vServiceSpinner = (Spinner) findViewById(R.id.buy_bundles_bundle_service_spinner);
		
		vServiceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				// This listener has no mDontLoad guard. It only reveals controls and does not
				// fetch anything.
				ServiceInfoDTO vServiceInfoDTO = (ServiceInfoDTO) vServiceSpinner.getSelectedItem();
				System.out.println("mServiceSelected: " + mServiceSelected);
				System.out.println("vServiceCode " + vServiceInfoDTO.getServiceCode());
				
				// Skips the "-1" placeholder that GetActiveDataBundlesHandler puts first, and
				// skips a reselection of the current service. Either way the buy controls stay as
				// they are.
				if (!vServiceInfoDTO.getServiceCode().equals(mServiceSelected) && !vServiceInfoDTO.getServiceCode().equals("-1")) {
					mServiceSelected = vServiceInfoDTO.getServiceCode();
					((View)findViewById(R.id.buy_bundles_buy_bundle_button)).setVisibility(View.VISIBLE);
					((View)findViewById(R.id.view_terms_link)).setVisibility(View.VISIBLE);
					((View)findViewById(R.id.textView4)).setVisibility(View.VISIBLE);
		    		((View)findViewById(R.id.purchase_data_accept_term)).setVisibility(View.VISIBLE);
		    		populateCostTable(vServiceInfoDTO);
		    		TextView vServiceLabel = (TextView) findViewById(R.id.buy_bundles_bundle_service_label);
		    		// Uses the label's top offset within its parent as the vertical scroll
		    		// position, so the service section moves into view once the cost table is
		    		// shown.
		    		int vScrollTo = vServiceLabel.getTop();
		    		System.out.println("vScrollTo: " + vScrollTo);
		    		ScrollView vScrollContainer = (ScrollView) findViewById(R.id.buy_bundles_scroll_layout);
		    		System.out.println("vScrollContainer: " + vScrollContainer.getScrollY());
		    		vScrollContainer.scrollTo(0, vScrollTo);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> pArg0) {
			}
			
		});
		
		final Button buyNowButton = (Button) findViewById(R.id.buy_bundles_buy_bundle_button);
		
		buyNowButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("mSubType: " + mSubType);
				CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
				
				// The terms checkbox must be ticked before any confirmation appears. Otherwise the
				// refusal is reported and shown as a short toast.
				if (!vTermsConditionsAccept.isChecked()) {
					sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
					Toast.makeText(mContext, getResources().getString(R.string.terms_not_accepted), Toast.LENGTH_SHORT).show();
					return;
				}
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        // "Yes" shows the activation progress dialog, and onPrepareDialog then
				        // starts ActivateServiceThread. "No" only closes the confirmation.
				        case DialogInterface.BUTTON_POSITIVE:
				        	dialog.dismiss();
				            showDialog(ACTIVATE_SERVICE_PROGRESS_DIALOG);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				        	dialog.dismiss();
				            break;
				        }
				    }
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				new Thread() {
					@Override
					public void run() {
						try {
							// Refreshes the user on a worker thread, off the UI thread, while the
							// confirmation appears. A failure is only reported and logged.
							BrivevikApplication.getInstance().getVspUser(true);
						} catch (ClientProtocolException e) {
							sendOmnitureError("Transaction", null, e.getMessage());
							Log.e(
									PurchaseOnceOffDataBundlesActivity.class.getName(),
									e.getMessage(), e);
						} catch (IOException e) {
							sendOmnitureError("Transaction", null, e.getMessage());
							Log.e(
									PurchaseOnceOffDataBundlesActivity.class.getName(),
									e.getMessage(), e);
						}
					}
				}.start();
				    // Reuses a service captured by an earlier activation attempt when present,
				    // otherwise takes the service spinner's current item.
				    if (selectedServiceInfoDTO == null) {
				    	Spinner availDataBundlesSpinner = (Spinner)findViewById(R.id.buy_bundles_bundle_service_spinner);
						selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
				    }
					
				    String vBackEndMessage = "";
				    // A back-end opt-in message is used only when it is non-null and contains no
				    // "..". Otherwise a default question is built from the service name, the
				    // rounded cost and the target number.
				    if (selectedServiceInfoDTO.getOptInMessage() != null && !selectedServiceInfoDTO.getOptInMessage().contains("..")) {
				    	vBackEndMessage = selectedServiceInfoDTO.getOptInMessage();
				    }
					
					String vMessage = "";
					if (vBackEndMessage.length() > 0) {
						vMessage = selectedServiceInfoDTO.getOptInMessage();
					} else {
						// For example, a service named "1GB" on 0821234567 produces a question of
						// the form "Are you sure you want to purchase '1GB - R…' on 0821234567?",
						// where the amount comes from round.
						vMessage = "Are you sure you want to purchase '"+selectedServiceInfoDTO.getServiceName()+" - R" + round(selectedServiceInfoDTO.getServiceCost()) + "' on " + mNumberSelected + "?";
					}
					
					// The confirmation text itself is recorded through sendOmnitureError before
					// the dialog is shown.
					sendOmnitureError("Transaction", null, vMessage);
					builder.setMessage(vMessage).setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		TextView vTermsLink = (TextView)findViewById(R.id.view_terms_link);
		// Underlines the whole text of the terms link by spanning from index 0 to its length.
		SpannableString content = new SpannableString(vTermsLink.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		vTermsLink.setText(content);
		
		// A fresh screen with nothing restored starts by loading the bundle types. A restored
		// screen already has its spinners filled from the extras.
		if (!mDontLoad) {
			showDialog(GET_BUNDLES_PROGRESS_DIALOG);
		}
		
		// Cleared once setup ends, so later user selections in the type, sub-type and once-off
		// spinners start their lookups again.
		mDontLoad = false;
	}
	
	/**
	 * Opens the terms page with every selection and list DTO attached under the same extras keys
	 * onCreate reads. The current header is passed as "parentHeader" and the parent header as
	 * "parentParentHeader".
	 */
	public void showTerms(View pView) {
		Intent vOpaqueActivity = new Intent(this, WebScreenActivity.class);
		vOpaqueActivity.putExtra("link", "BuyBundles");
		vOpaqueActivity.putExtra("mNumberSelected", mNumberSelected);
		vOpaqueActivity.putExtra("mBundleSelected", mBundleSelected);
		System.out.println("buy bundles: " + mBundleSelected);
		vOpaqueActivity.putExtra("bundleDTO", mBundlesOutDTO);
		vOpaqueActivity.putExtra("mSubType", mSubType);
		vOpaqueActivity.putExtra("subTypeDTO", mBundleTypesDTO);
		vOpaqueActivity.putExtra("mServiceSelected", mServiceSelected);
		vOpaqueActivity.putExtra("serviceDTO", mServicesDTO);
		vOpaqueActivity.putExtra("mOnceOffDataSelected", mOnceOffDataSelected);
		vOpaqueActivity.putExtra("onceOffDTO", mOnceOffDTO);
		vOpaqueActivity.putExtra("parentHeader", getIntent().getExtras().getString("header"));
		vOpaqueActivity.putExtra("parentParentHeader", getIntent().getExtras().getString("parentHeader"));
		this.startActivity(vOpaqueActivity);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case GET_BUNDLES_PROGRESS_DIALOG:
		case ACTIVATE_SERVICE_PROGRESS_DIALOG:
		case GET_BUNDLE_TYPES_PROGRESS_DIALOG:
		case GET_BUNDLE_ONCE_OFF_DATA_PROGRESS_DIALOG:
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage(this.getResources().getString(
					R.string.progress_msg_processing));
			dialog = this.progressDialog;
			break;
		}

		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case GET_BUNDLES_PROGRESS_DIALOG:
			this.vGetBundlesThread = new GetBundlesThread(
					this.getBundlesHandler, this);
			this.vGetBundlesThread.start();
			break;
		case ACTIVATE_SERVICE_PROGRESS_DIALOG:
			Spinner availDataBundlesSpinner = (Spinner)findViewById(R.id.buy_bundles_bundle_service_spinner);
			// Re-reads the selected service right before activation. If the spinner has no item,
			// no thread starts and the handler that would dismiss the dialog is never reached.
			this.selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
			if (this.selectedServiceInfoDTO != null) {
				this.vActivateServiceThread = new ActivateServiceThread(
						this.activateServiceHandler);
				this.vActivateServiceThread.start();
			}
			break;
		case GET_BUNDLE_TYPES_PROGRESS_DIALOG:
			GetBundleTypesThread vGetBundleTypesThread = new GetBundleTypesThread(new GetBundleTypesHandler(this));
			vGetBundleTypesThread.start();
			break;
		case GET_BUNDLE_ONCE_OFF_DATA_PROGRESS_DIALOG:
			GetBundleOnceOffDataThread vGetBundleOnceOffDataThread = new GetBundleOnceOffDataThread(new GetBundleOnceOffDataHandler(this));
			vGetBundleOnceOffDataThread.start();
			break;
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
			GetActiveDataBundlesThread vGetActiveDataBundlesThread = new GetActiveDataBundlesThread(new GetActiveDataBundlesHandler(this));
			vGetActiveDataBundlesThread.start();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Finishes this screen and opens HomeActivity, passing this screen's parent header as the
	    // home screen's header.
	    finish();
	    Intent intent = new Intent(this, HomeActivity.class);
	    intent.putExtra("header", getIntent().getExtras().getString("parentHeader")); 
	    startActivity(intent);
	}
	
	/**
	 * Fetches the list of bundle types for mNumberSelected. Any exception becomes the message
	 * payload, so GetBundlesHandler always receives exactly one message per run.
	 */
	private class GetBundlesThread extends Thread {
		private Handler handler;
		private Context mContext;

		GetBundlesThread(Handler h, Context pContext) {
			this.handler = h;
			this.mContext = pContext;
		}

		public void run() {
			Message message = this.handler.obtainMessage();
			try {

				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				// Refreshes the VSP user before the DAO call. The refresh has to finish before the
				// null check below reads the user's MSISDN.
				BrivevikApplication.getInstance().getVspUser(true);
				if (mNumberSelected == null) {
					mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
				}
				BundleTypesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getBundles(
						this.mContext, mNumberSelected);
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			this.handler.sendMessage(message);
		}
	}

	/**
	 * Handles the bundle-type result on the main thread. A timeout or invalid token invalidates
	 * the session and opens the login screen, another exception shows a generic error dialog, and
	 * a DTO fills the type spinner.
	 */
	private class GetBundlesHandler extends Handler {
		private Context mContext;

		private GetBundlesHandler(Context context) {
			this.mContext = context;
		}

		public void handleMessage(Message msg) {
			// Dismissal comes first. If it throws, as Activity.dismissDialog does for an id never
			// shown, the result is dropped without touching the UI.
			try {
				BuyBundlesActivity.this
						.dismissDialog(BuyBundlesActivity.GET_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(this.mContext, ((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(this.mContext)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) msg.obj;
				if (vBundleTypesOutDTO.isSuccessfull()) {
					Spinner vBundlesTypesSpinner = (Spinner) findViewById(R.id.buy_bundles_bundle_type_spinner);
					
					ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(this.mContext, R.layout.brivevik_spinner_item,
			        		vBundleTypesOutDTO.getKeyValuePair());
					
					msisdnAdapter
			        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			    
					vBundlesTypesSpinner.setAdapter(msisdnAdapter);
					
					// Records the key of the item the spinner reports as selected after the new
					// adapter is set. When the type listener then reports that same item, the keys
					// match and no sub-type lookup starts.
					mBundleSelected = ((KeyValuePairOutDTO)vBundlesTypesSpinner.getSelectedItem()).getKey();
					mBundlesOutDTO = vBundleTypesOutDTO;
				} else {
					sendOmnitureError("Transaction", null, vBundleTypesOutDTO.getUserMessages()
					.getMessage());
					new AlertDialog.Builder(this.mContext)
							.setMessage(vBundleTypesOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											// After an unsuccessful reply, OK moves the
											// linked-number spinner back to the MAH number. The
											// loop checks up to as many positions as there are
											// linked users and stops at the first exact match.
											Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.buy_bundle_mah_spinner);
											for (int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers().size(); i++) {
												if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(BrivevikApplication.getInstance().getMAHMsisdn())) {
													vLinkedMsisdnsSpinner.setSelection(i);
													break;
												}
											}
										}
									}).show();
				}
			}
		}
	}
	
	/**
	 * Activates the chosen service. It sends mSubType together with the service code of
	 * selectedServiceInfoDTO, which onPrepareDialog set just before starting this thread.
	 */
	private class ActivateServiceThread extends Thread {
		private Handler handler;

		ActivateServiceThread(Handler h) {
			this.handler = h;
		}

		public void run() {
			Message message = this.handler.obtainMessage();
			try {

				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				// Refreshes the user before activation, matching the other workers. An exception
				// here skips the DAO call and is posted to the handler instead.
				BrivevikApplication.getInstance().getVspUser(true);
				ManageServiceResultOutDTO manageServiceResultOutDTO = vVasServicesDAO
						.activateService(BuyBundlesActivity.this.mContext,
								mSubType, selectedServiceInfoDTO.getServiceCode()); // the group whose services were listed
				message.obj = manageServiceResultOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(
						PurchaseMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			this.handler.sendMessage(message);
		}
	}
	
	/**
	 * Handles the activation result on the main thread. Error handling follows the same pattern as
	 * the other handlers, and a successful DTO records revenue and offers a fresh start of the
	 * screen.
	 */
	private class ActivateServiceHandler extends Handler {
		private Context context;

		private ActivateServiceHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				BuyBundlesActivity.this
						.dismissDialog(BuyBundlesActivity.ACTIVATE_SERVICE_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface pDialogInterface, int pClicked) {}
								}).show();
			} else {
				ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;
				
				if (manageServiceResultOutDTO.isSuccessfull()) {
					// A sub-type key ending in an uppercase "O" is recorded as "Once-Off" and any
					// other key as "Reocurring". For example, a service "1GB" costing 99 produces
					// the product string ";1GB;1;99".
					if (mSubType.endsWith("O")) {
						sendOmnitureRevenue(";"+selectedServiceInfoDTO.getServiceName()+";1;"+selectedServiceInfoDTO.getServiceCost(), "Once-Off");
					} else {
						sendOmnitureRevenue(";"+selectedServiceInfoDTO.getServiceName()+";1;"+selectedServiceInfoDTO.getServiceCost(), "Reocurring");
					}
					
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources()
											.getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											// Starts a new instance of this screen with only the
											// header. With no DTO extras nothing is restored,
											// mDontLoad stays false and the bundle types are
											// fetched again.
											Intent intent = new Intent(BuyBundlesActivity.this, BuyBundlesActivity.class);
											intent.putExtra("header", getIntent().getExtras().getString("header")); 
											BuyBundlesActivity.this.startActivity(intent);
										}
									}).show();
				} else {
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources()
											.getString(R.string.dialog_ok),  new DialogInterface.OnClickListener() {
												// After an unsuccessful activation, OK unticks the
												// terms box, so the user must accept the terms again
												// before the next attempt.
												public void onClick(
														DialogInterface pDialogInterface,
														int pClicked) {
													((CheckBox) findViewById(R.id.purchase_data_accept_term)).setChecked(false);
												}
											}).show();
				}
			}
		}
	}
	
	/**
	 * Fetches the sub-types for the chosen bundle type. The lookup is keyed by mBundleSelected,
	 * not by the phone number.
	 */
	private class GetBundleTypesThread extends Thread {
		private Handler handler;

		GetBundleTypesThread(Handler h) {
			this.handler = h;
		}

		public void run() {
			Message message = this.handler.obtainMessage();
			try {
				// With no bundle type chosen, the thread returns before building or sending a
				// message, so GetBundleTypesHandler does not run for this request.
				if ("-1".equals(mBundleSelected)) {
					return;
				}

				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				BrivevikApplication.getInstance().getVspUser(true);
				if (mNumberSelected == null) {
					mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
				}
				
				System.out.println("Looking up types for: " + mBundleSelected);
				
				BundleTypesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getBundleTypes(
						BuyBundlesActivity.this.mContext, mBundleSelected);
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			this.handler.sendMessage(message);
		}
	}
	
	/**
	 * Fills and shows the sub-type spinner and its heading, and stores the DTO in mBundleTypesDTO
	 * so showTerms can pass it on.
	 */
	private class GetBundleTypesHandler extends Handler {
		private Context context;

		private GetBundleTypesHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				BuyBundlesActivity.this
						.dismissDialog(BuyBundlesActivity.GET_BUNDLE_TYPES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) msg.obj;
				// The new adapter is set before the views are made visible. The sub-type listener
				// may then fire with mDontLoad false and start the next lookup.
				if (vBundleTypesOutDTO.isSuccessfull()) {
					Spinner vBundlesTypesSpinner = (Spinner) findViewById(R.id.buy_bundles_bundle_subtype_spinner);
					
					ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(BuyBundlesActivity.this.mContext, R.layout.brivevik_spinner_item,
			        		vBundleTypesOutDTO.getKeyValuePair());
					
					msisdnAdapter
			        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			    
					vBundlesTypesSpinner.setAdapter(msisdnAdapter);
					vBundlesTypesSpinner.setVisibility(View.VISIBLE);
					((View)findViewById(R.id.buy_bundles_bundle_subtype_heading)).setVisibility(View.VISIBLE);
					mBundleTypesDTO = vBundleTypesOutDTO;
				} else {
					sendOmnitureError("Transaction", null, vBundleTypesOutDTO.getUserMessages()
					.getMessage());
					new AlertDialog.Builder(context)
							.setMessage(vBundleTypesOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.buy_bundle_mah_spinner);
											for (int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers().size(); i++) {
												if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(BrivevikApplication.getInstance().getMAHMsisdn())) {
													vLinkedMsisdnsSpinner.setSelection(i);
													break;
												}
											}
										}
									}).show();
				}
			}
		}
	}
	
	/**
	 * Fetches the once-off data options for mNumberSelected. The DAO receives the number, and
	 * mBundleSelected is only logged.
	 */
	private class GetBundleOnceOffDataThread extends Thread {
		private Handler handler;

		GetBundleOnceOffDataThread(Handler h) {
			this.handler = h;
		}

		public void run() {
			Message message = this.handler.obtainMessage();
			try {

				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				BrivevikApplication.getInstance().getVspUser(true);
				if (mNumberSelected == null) {
					mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
				}
				System.out.println("Looking up types for: " + mBundleSelected);
				BundleTypesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getOnceOffDataTypes(
						BuyBundlesActivity.this.mContext, mNumberSelected);
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			this.handler.sendMessage(message);
		}
	}
	
	/**
	 * Fills and shows the once-off spinner and its label, and keeps the DTO in mOnceOffDTO for
	 * showTerms. Errors follow the same pattern as the other handlers.
	 */
	private class GetBundleOnceOffDataHandler extends Handler {
		private Context context;

		private GetBundleOnceOffDataHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				BuyBundlesActivity.this
						.dismissDialog(BuyBundlesActivity.GET_BUNDLE_ONCE_OFF_DATA_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) msg.obj;
				if (vBundleTypesOutDTO.isSuccessfull()) {
					Spinner vOnceOffDataTypesSpinner = (Spinner) findViewById(R.id.buy_bundles_once_off_data_spinner);
					
					ArrayAdapter<KeyValuePairOutDTO> msisdnAdapter = new ArrayAdapter<KeyValuePairOutDTO>(BuyBundlesActivity.this.mContext, R.layout.brivevik_spinner_item,
			        		vBundleTypesOutDTO.getKeyValuePair());
					
					msisdnAdapter
			        .setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			    
					vOnceOffDataTypesSpinner.setAdapter(msisdnAdapter);
					vOnceOffDataTypesSpinner.setVisibility(View.VISIBLE);
					((View)findViewById(R.id.buy_bundles_once_off_data_label)).setVisibility(View.VISIBLE);
					mOnceOffDTO = vBundleTypesOutDTO;
				} else {
					sendOmnitureError("Transaction", null, vBundleTypesOutDTO.getUserMessages()
					.getMessage());
					new AlertDialog.Builder(context)
							.setMessage(vBundleTypesOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.buy_bundle_mah_spinner);
											for (int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers().size(); i++) {
												if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(BrivevikApplication.getInstance().getMAHMsisdn())) {
													vLinkedMsisdnsSpinner.setSelection(i);
													break;
												}
											}
										}
									}).show();
				}
			}
		}
	}
	
	/**
	 * Fetches the services that can be bought for mSubType, narrowed by the once-off option when
	 * one is chosen.
	 */
	private class GetActiveDataBundlesThread extends Thread {
		private Handler handler;

		GetActiveDataBundlesThread(Handler h) {
			this.handler = h;
		}

		public void run() {
			Message message = this.handler.obtainMessage();
			try {

				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				BrivevikApplication.getInstance().getVspUser(true);
				String vOnceOffData = null;

				// Turns the "-1" sentinel into null. For example, a direct sub-type path sends
				// (mSubType, null), while a chosen once-off key "X" sends (mSubType, "X").
				if (mOnceOffDataSelected != null && !mOnceOffDataSelected.equals("-1")) {
					vOnceOffData = mOnceOffDataSelected;
				}
				
				SubscriberServicesVasOutDTO vSubscriberServicesVasOutDTO = vVasServicesDAO.getVasServices(
						BuyBundlesActivity.this.mContext, mSubType, vOnceOffData);

				message.obj = vSubscriberServicesVasOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageOnceOffDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			this.handler.sendMessage(message);
		}
	}
	
	/**
	 * Builds the service spinner, with a placeholder first, and lists any pending activations. If
	 * the reply carries no services, it shows a notice whose OK button goes home.
	 */
	private class GetActiveDataBundlesHandler extends Handler {
		private Context context;

		private GetActiveDataBundlesHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				BuyBundlesActivity.this
						.dismissDialog(BuyBundlesActivity.GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent vIntent = new Intent(BuyBundlesActivity.this, LoginActivity.class);
				BuyBundlesActivity.this.startActivity(vIntent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				SubscriberServicesVasOutDTO vSubscriberServicesVasOutDTO = (SubscriberServicesVasOutDTO) msg.obj;
				if (vSubscriberServicesVasOutDTO.isSuccessfull()) {
					Spinner availDataBundlesSpinner = (Spinner)findViewById(R.id.buy_bundles_bundle_service_spinner);
					
					// Placeholder entry so that no service is preselected
					ServiceInfoDTO vServiceInfoDTO = new ServiceInfoDTO();
					vServiceInfoDTO.setServiceName(getResources().getString(R.string.buy_bundles_services_default));
					vServiceInfoDTO.setServiceCode("-1");
					// A null services array is replaced by an empty one so Arrays.asList still
					// works. For example, three services give a list of four entries once the
					// placeholder is inserted at index 0.
					ArrayList<ServiceInfoDTO> vServices = new ArrayList<ServiceInfoDTO>(Arrays.asList(vSubscriberServicesVasOutDTO.getServices() != null ? vSubscriberServicesVasOutDTO.getServices() : new ServiceInfoDTO[0]));
					vServices.add(0, vServiceInfoDTO);
					
					System.out.println("vSubscriberServicesVasOutDTO.getPendingServices(): " + (vSubscriberServicesVasOutDTO.getPendingServices() != null ? vSubscriberServicesVasOutDTO.getPendingServices().length : 0));
					if (vSubscriberServicesVasOutDTO.getPendingServices() != null && vSubscriberServicesVasOutDTO.getPendingServices().length > 0) {
						LinearLayout vPendingLayout = ((LinearLayout)findViewById(R.id.linearLayoutBuyPendingActivations));
						System.out.println("vPendingLayout.getChildCount(): " + vPendingLayout.getChildCount());
						// Keeps the layout's first child and removes the rest. For example, with 4
						// children it removes 3 starting at index 1, so repeated lookups do not
						// stack old entries.
						if (vPendingLayout.getChildCount() > 1) {
							vPendingLayout.removeViews(1, vPendingLayout.getChildCount()-1);
						}
						
						vPendingLayout.setVisibility(View.VISIBLE);
						// Adds a bold heading and then one plain line per pending service, in the
						// order the DTO returns them.
						TextView vPendingLabelService = new TextView(mContext);
						vPendingLabelService.setTypeface(null, Typeface.BOLD);
						vPendingLabelService.setText(getResources().getString(R.string.buy_bundles_pending_activations_label));
						vPendingLabelService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
		    			vPendingLayout.addView(vPendingLabelService);
						
						for (int i = 0; i < vSubscriberServicesVasOutDTO.getPendingServices().length; i++) {
							ServiceInfoDTO vPendingServiceInfoDTO = vSubscriberServicesVasOutDTO.getPendingServices()[i];
							TextView vPendingService = new TextView(mContext);
							vPendingService.setText(vPendingServiceInfoDTO.getServiceName());
							vPendingService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
		    				vPendingLayout.addView(vPendingService);
						}
					}
					
					// The adapter and mServicesDTO are updated only when a services array came
					// back. Otherwise the spinner keeps its previous adapter.
					if (vSubscriberServicesVasOutDTO != null && vSubscriberServicesVasOutDTO.getServices() != null) {
						ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(context,
								R.layout.brivevik_spinner_item, vServices.toArray(new ServiceInfoDTO[vServices.size()]));
						
						dataBundlesAdapter
								.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
						
						availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
						mServicesDTO = vSubscriberServicesVasOutDTO;
					} else {
						// Repeats the pending-activations listing for a reply that has pending
						// services but no purchasable ones.
						if (vSubscriberServicesVasOutDTO.getPendingServices() != null && vSubscriberServicesVasOutDTO.getPendingServices().length > 0) {
							LinearLayout vPendingLayout = ((LinearLayout)findViewById(R.id.linearLayoutBuyPendingActivations));
							System.out.println("vPendingLayout.getChildCount(): " + vPendingLayout.getChildCount());
							if (vPendingLayout.getChildCount() > 1) {
								vPendingLayout.removeViews(1, vPendingLayout.getChildCount()-1);
							}
							
							vPendingLayout.setVisibility(View.VISIBLE);
							TextView vPendingLabelService = new TextView(mContext);
							vPendingLabelService.setTypeface(null, Typeface.BOLD);
							vPendingLabelService.setText(getResources().getString(R.string.buy_bundles_pending_activations_label));
							vPendingLabelService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			    			vPendingLayout.addView(vPendingLabelService);
							
							for (int i = 0; i < vSubscriberServicesVasOutDTO.getPendingServices().length; i++) {
								ServiceInfoDTO vPendingServiceInfoDTO = vSubscriberServicesVasOutDTO.getPendingServices()[i];
								TextView vPendingService = new TextView(mContext);
								vPendingService.setText(vPendingServiceInfoDTO.getServiceName());
								vPendingService.setTextColor(getResources().getColor(R.color.brivevik_dark_gray));
			    				vPendingLayout.addView(vPendingService);
							}
						}
						
						// The notice is recorded and shown, and its OK opens HomeActivity without
						// a header extra.
						sendOmnitureError("Transaction", null, "You do not have any bundles to manage.");
						new AlertDialog.Builder(context)
								.setMessage("You do not have any bundles to manage.")
								.setNeutralButton(
										getResources()
												.getString(R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												Intent vHomeIntent = new Intent(BuyBundlesActivity.this, HomeActivity.class);
												BuyBundlesActivity.this.startActivity(vHomeIntent);
											}
										}).show();
					}
					
					// Runs on both paths, so the service label and spinner become visible even
					// when no services were returned.
					availDataBundlesSpinner.setVisibility(View.VISIBLE);
					((View)findViewById(R.id.buy_bundles_bundle_service_label)).setVisibility(View.VISIBLE);
				} else if (vSubscriberServicesVasOutDTO.getUserMessages().getMessage() != null 
						&& vSubscriberServicesVasOutDTO.getUserMessages().getMessage().length() > 0) {
					sendOmnitureError("Transaction", null, vSubscriberServicesVasOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(vSubscriberServicesVasOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									null).show();
				}else {
					// Used when the reply is unsuccessful and carries no user message. OK goes to
					// HomeActivity with this screen's parent header.
					sendOmnitureError("Transaction", null, "This function is currently unavailable. Please try again later.");
					new AlertDialog.Builder(context)
					.setMessage("This function is currently unavailable. Please try again later.")
					.setNeutralButton(
							getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface pDialogInterface,
										int pClicked) {
									Intent vIntent = new Intent(BuyBundlesActivity.this,
											HomeActivity.class);
									vIntent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
									BuyBundlesActivity.this
											.startActivity(vIntent);
									
								}
							}).show();
				}
			}
		}
	}
	
	/**
	 * Fills one of three cost tables according to the lower-cased mBundleSelected. "data" shows
	 * size, cost, in-bundle rate and out-of-bundle rate, while "sms" and "mms" show peak and
	 * off-peak out-of-bundle rates instead of a single one. Any other type shows no table.
	 */
	private void populateCostTable(ServiceInfoDTO pServiceInfo) {
		if (mBundleSelected.toLowerCase().equals("data")) {
			((TextView)findViewById(R.id.buy_bundles_selected_bundle_size)).setText(pServiceInfo.getServiceCostBean().getSize().toString());
			((TextView)findViewById(R.id.buy_bundles_selected_bundle_cost)).setText(pServiceInfo.getServiceCostBean().getCost());
			
			// A null or empty rate shows the progress_msg_unavailable text instead. For example,
			// an in-bundle rate of "" is displayed as that text.
			if (pServiceInfo.getServiceCostBean().getInBundleRate() != null && pServiceInfo.getServiceCostBean().getInBundleRate().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_bundle_in_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getInBundleRate());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			if (pServiceInfo.getServiceCostBean().getOutBundleRate() != null && pServiceInfo.getServiceCostBean().getOutBundleRate().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_bundle_out_of_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getOutBundleRate());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_bundle_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			((View)findViewById(R.id.serviceCostDataLayout)).setVisibility(View.VISIBLE);
		} else if (mBundleSelected.toLowerCase().equals("sms")) {
			((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_size)).setText(pServiceInfo.getServiceCostBean().getSize().toString());
			((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_cost)).setText(pServiceInfo.getServiceCostBean().getCost());
			
			// The SMS table uses the same fallback rule for the in-bundle rate as the data table.
			if (pServiceInfo.getServiceCostBean().getInBundleRate() != null && pServiceInfo.getServiceCostBean().getInBundleRate().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_in_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getInBundleRate());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			// Peak and off-peak out-of-bundle rates are checked separately, so one can be shown
			// while the other falls back to the unavailable text.
			if (pServiceInfo.getServiceCostBean().getOutBundleRatePeak() != null && pServiceInfo.getServiceCostBean().getOutBundleRatePeak().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_peak_out_of_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getOutBundleRatePeak());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			if (pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak() != null && pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_off_peak_out_of_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_sms_bundle_off_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			((View)findViewById(R.id.serviceCostSmsLayout)).setVisibility(View.VISIBLE);
		} else if (mBundleSelected.toLowerCase().equals("mms")) {
			((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_size)).setText(pServiceInfo.getServiceCostBean().getSize().toString());
			((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_cost)).setText(pServiceInfo.getServiceCostBean().getCost());
			
			// The MMS table repeats the SMS checks against its own views, then reveals
			// serviceCostMmsLayout.
			if (pServiceInfo.getServiceCostBean().getInBundleRate() != null && pServiceInfo.getServiceCostBean().getInBundleRate().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_in_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getInBundleRate());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_in_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			if (pServiceInfo.getServiceCostBean().getOutBundleRatePeak() != null && pServiceInfo.getServiceCostBean().getOutBundleRatePeak().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_peak_out_of_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getOutBundleRatePeak());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			
			if (pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak() != null && pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak().length() != 0) {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_off_peak_out_of_bundle_rate)).setText(pServiceInfo.getServiceCostBean().getOutBundleRateOffPeak());
			} else {
				((TextView)findViewById(R.id.buy_bundles_selected_mms_bundle_off_peak_out_of_bundle_rate)).setText(getResources().getString(R.string.progress_msg_unavailable));
			}
			((View)findViewById(R.id.serviceCostMmsLayout)).setVisibility(View.VISIBLE);
		}
	}
}
