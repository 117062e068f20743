/*
 * Reads and updates the device settings of a handset. The read is a GET whose query carries the
 * msisdn and the stored token from the application instance, sent through the inherited httpGet.
 * The update calls getSecondaryToken for the update URL and then sends the msisdn and enabled flag
 * through httpPost.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.settings.SettingsOutDTO;

/**
 * This class handles all the DAO services around the application settings.
 */
public class SettingsDAO extends BrivevikDAO 
{
	/**
	 * Gets the device settings for this handset.
	 * 
	 * @param pContext The android applications context.
	 * @param pMsisdn The msisdn number of the handset.
	 * 
	 * @return The settings DTO.
	 * 
	 * @throws ClientProtocolException Will be thrown for any error when getting the settings.
	 * @throws IOException Will be thrown if there is a network connection error.
	 */
	public SettingsOutDTO getSettings( Context pContext, String pMsisdn) throws ClientProtocolException, IOException 
	{
	    StringBuilder url = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_device_settings));
	    
	    // For msisdn "123" the query is "?msisdn=123&token=" followed by the stored token, so the
	    // token also travels in the URL.
	    url.append("?msisdn=").append(pMsisdn);
	    
	    url.append("&token=");
	    url.append(MyBrivevikApplication.getInstance().getStoredToken());
	    
		// Plain httpGet is used, so no store key is passed, unlike the menu and promotion reads.
		SettingsOutDTO vSettingsOutDTO = (SettingsOutDTO) httpGet(pContext,url.toString(), SettingsOutDTO.class);
		return vSettingsOutDTO;
	}

	/**
	 * Updates the device settings for this handset.
	 * 
	 * @param pContext The android applications context.
	 * @param pMsisdn The msisdn number of the handset.
	 * @param pEnabled The value for the push notifications.
	 * 
	 * @return The settings DTO.
	 * 
	 * @throws ClientProtocolException Will be thrown for any error when getting the settings.
	 * @throws IOException Will be thrown if there is a network connection error.
	 */
	public SettingsOutDTO updateSettings( Context pContext, String pMsisdn, boolean pEnabled) throws ClientProtocolException, IOException 
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_device_settings_update));
		String url = pContext.getResources().getString(R.string.url_device_settings_update);
		  
		// This comes after the getSecondaryToken call, and its constructor reads the application's
		// token and secondary token at that moment.
		HttpPost httpPost = new SecureHttpPost(url, pContext);
		 
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    nameValuePairs.add(new BasicNameValuePair("msisdn", pMsisdn));
	    // pEnabled+"" turns the boolean into the text "true" or "false".
	    nameValuePairs.add(new BasicNameValuePair("enabled", pEnabled+""));
	    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    
	    
	    
		// Sends the same url and two form fields through httpPost and returns its reply parsed as
		// SettingsOutDTO.
		SettingsOutDTO vSettingsOutDTO = (SettingsOutDTO) httpPost(pContext,url.toString(), nameValuePairs, SettingsOutDTO.class);
		return vSettingsOutDTO;
	}
}
