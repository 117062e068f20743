/*
 * Registers and deregisters the device for push notifications by form POST, and fetches
 * notification pages by GET. Both POSTs call getSecondaryToken for their URL first, then send the
 * msisdn from getMsisdn and the device serial held by the application instance. Both GETs hit the
 * same list endpoint but parse into different DTO types under different keys.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.pushnotifications.NotificationsOutDTO;
import za.co.brivevik.android.app.dto.pushnotifications.PushNotificationOutDTO;

public class PushNotificationDAO extends BrivevikDAO
{
	/**
	 * Posts the device description, subscriber status and subscription identifier along with the
	 * msisdn and the application-held serial. The reply is parsed as PushNotificationOutDTO.
	 */
	public PushNotificationOutDTO updateOptInStatus( Context pContext, String deviceDescription, String subscriberStatus, String subscriptionIndentifier	) throws ClientProtocolException, IOException
	{
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_push_notifications_register));
		
		String url = pContext.getResources().getString(R.string.url_push_notifications_register);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
		
		// A null or empty identifier is replaced by "Not Specified", so this field is always sent
		// with a non-empty value.
		String subscriptionIndentifierValue = (subscriptionIndentifier == null || subscriptionIndentifier.length() == 0) ? "Not Specified" : subscriptionIndentifier;
		
		nameValuePairs.add(new BasicNameValuePair("msisdn", getMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("deviceSerial", MyBrivevikApplication.getInstance().getDeviceSerial()));
		nameValuePairs.add(new BasicNameValuePair("deviceDescription", deviceDescription));
		nameValuePairs.add(new BasicNameValuePair("subscriberStatus", subscriberStatus));
		nameValuePairs.add(new BasicNameValuePair("subscriptionIndentifier", subscriptionIndentifierValue));
		
		
		PushNotificationOutDTO vPushNotificationOutDTO = (PushNotificationOutDTO) httpPost(pContext,url, nameValuePairs, PushNotificationOutDTO.class);
		return vPushNotificationOutDTO;
	}
	
	/**
	 * Posts only the msisdn and deviceSerial fields to the deregister URL, after requesting a
	 * secondary token for that URL.
	 */
	public PushNotificationOutDTO deregisterPushNotification( Context pContext, String deviceSerial) throws ClientProtocolException, IOException
	{
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_push_notifications_deregister));
		
		String url = pContext.getResources().getString(R.string.url_push_notifications_deregister);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

		nameValuePairs.add(new BasicNameValuePair("msisdn", getMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("deviceSerial", MyBrivevikApplication.getInstance().getDeviceSerial()));
		
		PushNotificationOutDTO vPushNotificationOutDTO = (PushNotificationOutDTO) httpPost(pContext,url, nameValuePairs, PushNotificationOutDTO.class);
		return vPushNotificationOutDTO;
	}
	
	public PushNotificationOutDTO getPushNotificationOutDTO(Context pContext, String pPageNumber, String pNumberOfRows) throws ClientProtocolException, IOException
	{
	    StringBuilder url = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_push_notifications_list));
	    
	    // The msisdn parameter is the stored msisdn from the application instance, and
	    // linkedmsisdn is getMsisdn. For stored "111", current "222", page "1" and rows "10", the
	    // query is "?msisdn=111&linkedmsisdn=222&pageno=1&noofrows=10".
	    url.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
	    url.append("&linkedmsisdn=").append(getMsisdn());
	    url.append("&pageno=").append(pPageNumber);
	    url.append("&noofrows=").append(pNumberOfRows);
	    
		
		String vKey = (getMsisdn());
		
		// The key ends in "_notifications_list", so in the example above it is
		// "222_notifications_list".
		vKey += ("_notifications_list");
		PushNotificationOutDTO vPushNotificationOutDTO = (PushNotificationOutDTO) httpGetAndStore(pContext,url.toString(), PushNotificationOutDTO.class,vKey);
		return vPushNotificationOutDTO;
	}
	
	public NotificationsOutDTO getNotificationsList(Context pContext, String pLinkedMsisdn, String pPageNumber, String pNumberOfRows) throws ClientProtocolException, IOException
	{
	    StringBuilder url = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_push_notifications_list));
	    
	    url.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
	    // Here the caller chooses linkedmsisdn, but the key below still comes from getMsisdn, not
	    // from pLinkedMsisdn.
	    url.append("&linkedmsisdn=").append(pLinkedMsisdn);
	    url.append("&pageno=").append(pPageNumber);
	    url.append("&noofrows=").append(pNumberOfRows);
	    
		
		String vKey = (getMsisdn());
		
		// The suffix "_notifications_main" keeps this key apart from the "_notifications_list"
		// key, even though both methods call the same URL.
		vKey += ("_notifications_main");
		
		NotificationsOutDTO vNotificationsOutDTO = (NotificationsOutDTO) httpGetAndStore(pContext,url.toString(), NotificationsOutDTO.class,vKey);
		return vNotificationsOutDTO;
	}
}
