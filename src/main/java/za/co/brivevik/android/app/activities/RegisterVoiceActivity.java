/*
 * Shows the voice password screen for a logged-in user, with either the unregister/manage section
 * or the register section, chosen by the enrolment status cached in the application. onCreate
 * sends the user to login when needed. Otherwise it wires the start and manage buttons and either
 * reuses the cached VoiceBioIsEnrolledOutDTO or fetches it with IsVoiceBioEnrolledTask. The task
 * caches a successful answer and calls populateData; any failure shows a message and returns home.
 */
package za.co.brivevik.android.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.VoiceBioDAO;
import za.co.brivevik.android.app.dto.voicebio.VoiceBioIsEnrolledOutDTO;

public class RegisterVoiceActivity extends BrivevikActivity 
{
	private String PAGE_NAME = "MyBrivevikRegisterVoice";
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.register_voice);
		
		//Setup header
		setUpHeader(getWindow().getDecorView(), getString(R.string.voice_password),false);
        
        //Setup menu
  		setUpToolbar(getWindow().getDecorView());
        
        // The youth colours are applied before the login check, so both branches get them.
        if(((MyBrivevikApplication)MyBrivevikApplication.getInstance()).isYouth())
        {
        	 ((TextView) findViewById(R.id.textView4)).setTextColor(getResources().getColor(R.color.youth_voice_colour));
        	 ((TextView) findViewById(R.id.textView7)).setTextColor(getResources().getColor(R.color.youth_voice_colour));
        }
        
        if(!((MyBrivevikApplication)MyBrivevikApplication.getInstance()).isLoggedIn())
		{
        	((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
        	
			showMessageDialog(getString(R.string.err_loggedon),getString(R.string.ok), new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Bundle bun = new Bundle();
					
					bun.putBoolean("Forced", true);
					bun.putString("Name", "register_voice_login");
					Intent intent = getTheIntent("login_logout");
				    	
					//Now launch login
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
					stopMessageDialog();
				}});
		}
		else
		{        
	        Button btnStart = (Button) findViewById(R.id.buttonStart);
			
			btnStart.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					// Start opens the first registration step and closes this screen.
					Intent intent = getTheIntent("register_voice_login_1");
					startTheActivity(intent);
					finish();
				}
			});
	        
	        //Get data from service so will know if number registered or not
	        if(((MyBrivevikApplication)MyBrivevikApplication.getInstance()).getVoiceBioIsEnrolledOutDTO() == null)
			{
	        	showProgressDialog(getString(R.string.loading), getString(R.string.register_voice));
				new IsVoiceBioEnrolledTask().execute(new String[] {});
			}
	        else
	        {
	        	populateData();
	        }
	        
	        //Listen for manage click
			findViewById(R.id.manage_voice_call_button).setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View view) 
				{
					try 
					{
						// ACTION_DIAL only opens the dialer with the number filled in and places
						// no call; the catch covers devices with no app that handles it.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:055501")));
					} 
					catch (ActivityNotFoundException e) 
					{
						//No handler available to take the call in this case
					}
				}
			});
		}
	}
	
	/**
	 * Requires the cached enrolment DTO to be non-null; it is called only after that DTO was found
	 * in the cache or stored by the task.
	 */
	private void populateData()
	{
		//Display correct interface depending on whether enroled or not
		if(!((MyBrivevikApplication)MyBrivevikApplication.getInstance()).getVoiceBioIsEnrolledOutDTO().isIsEnrolled())
		{
			findViewById(R.id.manage_voice_unregister_container).setVisibility(View.GONE);
			findViewById(R.id.linRegister).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.manage_voice_unregister_container).setVisibility(View.VISIBLE);
			findViewById(R.id.linRegister).setVisibility(View.GONE);
		}
		
		// The font and parent visibility are applied here, once the section to show is known.
		applyVodafoneFont(getWindow().getDecorView());
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
	}
	
	protected void numberClicked(boolean bRefresh) {}
	
	@Override
	public void onResume()
	{
		super.onResume();
        
        //Setup menu
  		setUpToolbar(getWindow().getDecorView());
	}
	
	private class IsVoiceBioEnrolledTask extends AsyncTask <String, String, VoiceBioIsEnrolledOutDTO>
	{
		/**
		 * The varargs are unused. Any exception from the DAO leaves the result null, which
		 * onPostExecute handles as the service being unavailable.
		 */
		protected VoiceBioIsEnrolledOutDTO doInBackground(String... uri) 
		{
			VoiceBioIsEnrolledOutDTO vVoiceBioIsEnrolledOutDTO = null;
			
			try 
			{
				VoiceBioDAO vVoiceBioDAO = new VoiceBioDAO();
				vVoiceBioIsEnrolledOutDTO = vVoiceBioDAO.isEnrolled(mContext,((MyBrivevikApplication)MyBrivevikApplication.getInstance()).getStoredMsisdn());
			} 
			catch (Exception e) 
			{
			}
			
			return vVoiceBioIsEnrolledOutDTO;
		}
	
		protected void onPostExecute(VoiceBioIsEnrolledOutDTO vVoiceBioIsEnrolledOutDTO) 
		{
			if(!isFinishing())
			{
				// Only a successful answer is cached, so after a failure the next visit calls the
				// service again.
				if(vVoiceBioIsEnrolledOutDTO != null && vVoiceBioIsEnrolledOutDTO.isSuccessfull())
				{
					//Store enrolment status and show it
					((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setVoiceBioIsEnrolledOutDTO(vVoiceBioIsEnrolledOutDTO);
					populateData();
					stopProgressDialog();
				}
				else
				{
					String vMessage;
					
					// A null result means the call threw or returned nothing, so the
					// service-unavailable text is used; otherwise the service's own user message
					// is shown.
					if(vVoiceBioIsEnrolledOutDTO == null)
					{
						vMessage = getResources().getString(R.string.error_msg_service_unavailable);
					}
					else
					{
						vMessage = vVoiceBioIsEnrolledOutDTO.getUserMessages().getMessage();
					}
					
					sendOmnitureError("Transaction",null,vMessage,null,null);

					stopProgressDialog();
					showMessageDialog(vMessage,getString(R.string.ok), new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							//Dismiss screen
							stopMessageDialog();
							// Every failure sends the user back to the home screen once the dialog
							// is dismissed.
							goHome();
						}
					});
				}
			}
		}
	}
}
