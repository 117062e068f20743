/*
 * Handles GCM push callbacks and keeps the app's opt-in status and server registration in step
 * with them. An incoming message with extras has its "Message" value shown as a notification. On
 * registration the key is stored in a field, a background task sends it to the server with the
 * device model and current status, and the status is set to OPT_IN. Unregistration runs a task
 * that deregisters the device serial and sets OPT_OUT. When a server reply reports failure, the
 * status is flipped back and the server's message is shown in a dialog activity.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import za.co.brivevik.android.app.activities.GCMDialogActivity;
import za.co.brivevik.android.app.dao.PushNotificationDAO;
import za.co.brivevik.android.app.dto.pushnotifications.PushNotificationOutDTO;
import za.co.brivevik.android.app.util.BrivevikUtils;

public class GCMIntentService extends GCMBaseIntentService {

		private String PAGE_NAME = "MyBrivevikGCM";
		private String mRegistrationKey;
		
		public GCMIntentService() {
			// The sender ID for the base class comes from the application singleton, so that
			// instance must exist before this service is built.
			super(MyBrivevikApplication.getInstance().getGcmId());
		}

		@Override
		protected String[] getSenderIds(Context context) {
				// Sender IDs here come from the string resource instead, returned as a one-element
				// array.
				String[] ids = {(getResources().getString(R.string.gcm_sender_id))};
		        return ids;
		}


		@Override
		protected  void onError(Context pContext, String pArg1) {
		}

		@Override
		protected  void onMessage(Context pContext, Intent intent) 
		{
			if (intent != null && intent.getExtras() != null)
			{
				String vMessage = intent.getExtras().getString("Message");
			
				BrivevikUtils vBrivevikUtils = new BrivevikUtils(); 
				vBrivevikUtils.generateNotification(pContext, vMessage);
			}
		}

		@Override
		protected void onRegistered(final Context pContext, final String pRegistrationKey) {
			// Kept in a field because the register task reads it later on its background thread.
			mRegistrationKey = pRegistrationKey;
			new RegisterPushNotificationsTask().execute();
			MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_IN");

		}
	
		@Override
		protected void onUnregistered(Context pContext, final String registrationId) 
		{
			new AsyncTask<Void,Void,Void>()
			{
					@Override
					protected Void doInBackground(Void... arg0) 
					{
						// Deregistration runs as a further task started from this background
						// thread; OPT_OUT is set without waiting for its reply.
						new DeregisterPushNotificationsTask().execute();
						MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_OUT");
						return null;
					}
			}.execute();
		}

        @Override
        protected boolean onRecoverableError(Context context, String errorId) {
        		return super.onRecoverableError(context, errorId);
        }
        
        private class RegisterPushNotificationsTask extends AsyncTask<String, String, PushNotificationOutDTO> {
	
        		@Override
				protected PushNotificationOutDTO doInBackground(String... uri) {
	            		
        				PushNotificationOutDTO vPushNotificationOutDTO = null;
		
        				try
						{
						    PushNotificationDAO vPushNotificationDAO = new PushNotificationDAO();
						    vPushNotificationOutDTO = vPushNotificationDAO.updateOptInStatus(getApplicationContext(),
																						     Build.MODEL,
																						     MyBrivevikApplication.getInstance().getPushNotificationStatus(),
																						     mRegistrationKey);
						}
						catch (Exception pException)
						{
							
					    }
        
        				return vPushNotificationOutDTO;
	            }

	            @Override
				protected void onPostExecute(PushNotificationOutDTO pPushNotificationOutDTO) {
	            		// A null result, from an exception swallowed in doInBackground, leaves the
	            		// status as it is; only an explicit unsuccessful reply reverts it to
	            		// OPT_OUT.
	            		if (pPushNotificationOutDTO != null && !pPushNotificationOutDTO.isSuccessfull())
	                	{
		            	   MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_OUT");
	                	   showMessage(pPushNotificationOutDTO.getMessages().getMessage());
	                    }
	            }
        }
        
        private class DeregisterPushNotificationsTask extends AsyncTask<String, String, PushNotificationOutDTO> {
        		
        		@Override
				protected PushNotificationOutDTO doInBackground(String... uri) {
	            		
        				PushNotificationOutDTO vPushNotificationOutDTO = null;
		
        				try
						{
						    PushNotificationDAO vPushNotificationDAO = new PushNotificationDAO();
						    vPushNotificationOutDTO = vPushNotificationDAO.deregisterPushNotification(getApplicationContext(),
																								     MyBrivevikApplication.getInstance().getDeviceSerial());
						}
						catch (Exception pException)
						{
							
        				}
        
        				return vPushNotificationOutDTO;
	            }

	            @Override
				protected void onPostExecute(PushNotificationOutDTO pPushNotificationOutDTO) {
	            		// As with registration, only an explicit unsuccessful reply reverts the
	            		// status, here back to OPT_IN.
	            		if (pPushNotificationOutDTO != null && !pPushNotificationOutDTO.isSuccessfull())
	                	{
		            	   MyBrivevikApplication.getInstance().setPushNotificationStatus("OPT_IN");
	                	   showMessage(pPushNotificationOutDTO.getMessages().getMessage());
	                    }
	            }
	    }
        
        private void showMessage(String message)
        {
			final Intent i = new Intent(getApplicationContext(), GCMDialogActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("message", message);
			getApplicationContext().startActivity(i);
        }
}
