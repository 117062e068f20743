/*
 * Shows one service's cost and terms and lets the user turn it on or off on the server. The caller
 * supplies the service bean and an "Available" flag in the intent; that flag alone picks the
 * button label and which task runs, with true meaning activate. Each task calls the DAO on a
 * background thread with the service's group code and service code. Back on the UI thread, it
 * closes the progress dialog and then either clears the cached group and finishes, or shows the
 * server's message, or shows a generic error when the result is null.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServiceBean;

public class MyServicesActionActivity extends BrivevikActivity {

	//Set the name of the page
	private String PAGE_NAME = "MyBrivevikServiceAction";

	/**
	 * Read from the "VasService" extra and used for the cost, the name, the terms link and the
	 * codes sent to the server; the intent must carry it, because onCreate dereferences it without
	 * a null check.
	 */
	private VasServiceBean mVasServiceBean;
	/**
	 * Defaults to false when the extra is absent, so a missing flag leads to the deactivate path.
	 */
	private boolean mblnAvailable = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
		
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        setContentView(R.layout.my_services_action);

        mVasServiceBean = (VasServiceBean)getIntent().getSerializableExtra("VasService");
        mblnAvailable = getIntent().getBooleanExtra("Available", false);
        
        setUpHeader(getWindow().getDecorView(), getString(R.string.manage_my_services), false, true);
        setUpToolbar(getWindow().getDecorView());

        TextView txtCost = (TextView)findViewById(R.id.textViewCost);
        Button btnActivate = (Button)findViewById(R.id.buttonActivate);
        
        txtCost.setText(mVasServiceBean.getServiceCost());
        if(mblnAvailable) {
        	
        	btnActivate.setText(getString(R.string.activate));
        } else {
        	
        	btnActivate.setText(getString(R.string.deactivate));
        }
        
		TextView txtAccept=(TextView) findViewById(R.id.accept_terms_text);

		// The label is read back after it is set above, so the terms text uses the same word as
		// the button; Html.fromHtml renders any markup in the returned string.
		txtAccept.setText(Html.fromHtml(getTermsText(btnActivate.getText().toString())));
		txtAccept.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
			  
				// The terms link goes in as "url", with "external" set to true, to the intent
				// returned by getTheIntent("web").
				Bundle vBundles = new Bundle();
				vBundles.putString("url", mVasServiceBean.getTermsLink());
				vBundles.putBoolean("external", true);
				Intent intent = getTheIntent("web");
        	  
				intent.putExtras(vBundles);
				startTheActivity(intent);		
			}
		});

		btnActivate.setOnClickListener(new OnClickListener(){      
  			public void onClick(View v) {
  				
  				// The same flag that set the label picks the task, so the button always does what
  				// it says.
  				if(mblnAvailable) {

  					// The progress text is a prefix plus the service name; a service named "Data
  					// Bundle" shows "Activating Data Bundle".
  					showProgressDialog("Activating "+mVasServiceBean.getServiceName(), getString(R.string.manage_my_services));
                    new ActivateServiceTask().execute();
                    
  				} else {
  					
  					showProgressDialog("Deactivating "+mVasServiceBean.getServiceName(), getString(R.string.manage_my_services));
                    new DeactivateServiceTask().execute();
  				}
			}
		});
    
        applyVodafoneFont(getWindow().getDecorView());
    }    
    
	@Override
	protected void numberClicked(boolean fromRefresh) { }

	@Override
	public void onResume() {
		super.onResume();
		setUpToolbar(getWindow().getDecorView());
	}
	
    /**
     * Activation task; its result drives which of three branches onPostExecute takes.
     */
    private class ActivateServiceTask extends AsyncTask<String, String, ManageServiceResultOutDTO>{
        
        //Procedure run in separate thread
        @Override
        protected ManageServiceResultOutDTO doInBackground(String... pStrings) {
                     
    		ManageServiceResultOutDTO vManageServiceResultOutDTO = null;
    		try{    			
    			
    			VasServicesDAO vasServicesDAO = new VasServicesDAO();
    			// Any exception leaves the result null, which sends onPostExecute to the generic
    			// error branch.
    			vManageServiceResultOutDTO = vasServicesDAO.activateService(mContext, mVasServiceBean.getServiceGroupCode(), mVasServiceBean.getServiceCode());
        		
    		}catch (Exception e){    			
    		}   		
    		return vManageServiceResultOutDTO;
        }
            
        @Override
        protected void onPostExecute(ManageServiceResultOutDTO pManageServiceResultOutDTO) {
        	super.onPostExecute(pManageServiceResultOutDTO);
        		        		        	
        	if(!isFinishing()){
	            // The refresh indicator and the progress dialog are both stopped before any
	            // outcome is shown.
	            stopRefreshing();

				//Stop the progress dialog
				stopProgressDialog();
	            
	        	if(pManageServiceResultOutDTO != null && pManageServiceResultOutDTO.isSuccessfull()){

	        		// Clears the application's stored entries for this service's group code, since
	        		// their state has just changed; finish then closes this screen.
	        		MyBrivevikApplication.getInstance().clearVasServicesGroup(mVasServiceBean.getServiceGroupCode());

	        		finish();
	        		
	        	}else if(pManageServiceResultOutDTO != null){
	            	// Failures while building the dialog, such as getMessages() returning null,
	            	// are caught, and then no message appears.
	            	try{    		    		 
	            	    
	            		showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage());		        		
	            	}catch(Exception e){}	        		
	        		
	        	}else{        		        		        		        	
	        		
		        	try{    		    		 
		            	    
		        		// Used when no result came back at all, from a failed call or an
		        		// exception.
		        		showMessageDialog(getString(R.string.err_unknown));
		        		
		        	}catch(Exception e){
		        		        			        		
		        	}	        		
	        	}
        	}
        }
    }        

    /**
     * Mirrors ActivateServiceTask but calls deactivateService, and does not call stopRefreshing.
     */
    private class DeactivateServiceTask extends AsyncTask<String, String, ManageServiceResultOutDTO>{
        
        //Procedure run in separate thread
        @Override
        protected ManageServiceResultOutDTO doInBackground(String... pStrings) {
                     
    		ManageServiceResultOutDTO vManageServiceResultOutDTO = null;
    		try{    			
    			
    			VasServicesDAO vasServicesDAO = new VasServicesDAO();
    			// As with activation, an exception leaves the result null and leads to the generic
    			// error.
    			vManageServiceResultOutDTO = vasServicesDAO.deactivateService(mContext, mVasServiceBean.getServiceGroupCode(), mVasServiceBean.getServiceCode());
        		
    		}catch (Exception e){    			
    		}   		
    		return vManageServiceResultOutDTO;
        }
            
        @Override
        protected void onPostExecute(ManageServiceResultOutDTO pManageServiceResultOutDTO) {
        	super.onPostExecute(pManageServiceResultOutDTO);
        		        		        	
        	if(!isFinishing()){

				//Stop the progress dialog
				stopProgressDialog();
	            
	        	if(pManageServiceResultOutDTO != null && pManageServiceResultOutDTO.isSuccessfull()){
	        		
	        		// On success the same group cache is cleared and the screen closes, as after
	        		// activation.
	        		MyBrivevikApplication.getInstance().clearVasServicesGroup(mVasServiceBean.getServiceGroupCode());

	        		finish();
	        		
	        	}else if(pManageServiceResultOutDTO != null){
	            	try{    		    		 
	            	    
	            		showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage());		        		
	            	}catch(Exception e){}
	        		
	        	}else{
	            	// A null result shows the generic unknown-error string; any exception while
	            	// showing it is swallowed.
	            	try{    		    		 
		        		//Show the dialog              		
	            		showMessageDialog(getString(R.string.err_unknown));
		        		
		        	}catch(Exception e){		            			        	
		        			        		
		        	}
        		}
        	}
        }
    }  
}
