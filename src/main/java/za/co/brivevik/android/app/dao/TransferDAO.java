/*
 * Sends bundle and airtime transfer requests through the BrivevikDAO helpers. For each kind there
 * is a lookup of allowed transfers, fetched by GET with the numbers in the query string and stored
 * under a per-number key. There is also a perform call that fetches a secondary token for the
 * target URL and then posts form fields. The airtime perform call returns null when the post
 * throws, while the other methods let exceptions pass to the caller.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.transfer.PerformServiceOperationOutDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesOutDTO;

public class TransferDAO extends BrivevikDAO {
	
	public TransferServicesOutDTO getAllowedBundleTransfers(final Context context, String bundleType) throws ClientProtocolException, IOException {
		String url = context.getResources().getString(R.string.url_base);
		url += context.getResources().getString(R.string.url_allowed_bundle_transfers);
		// The query carries both the stored and the linked number from the application object, and
		// bundleType selects which kind of allowed bundle is listed.
		url += "?msisdn=" + MyBrivevikApplication.getInstance().getStoredMsisdn();
		url += "&linkedmsisdn=" + MyBrivevikApplication.getInstance().getLinkedMsisdn();
		url += "&bundleType=" + bundleType;
		
		// The store key uses the linked number, or the stored number when the linked one is null
		// or empty, followed by the suffix _allowed_bundles, so each number keeps its own stored
		// list.
		String configUrl= MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if(configUrl == null || configUrl.length() == 0){
            configUrl = MyBrivevikApplication.getInstance().getStoredMsisdn();
        }
        configUrl += "_" +"allowed_bundles";
        
		TransferServicesOutDTO allowedResponseDTO = (TransferServicesOutDTO)this.httpGetAndStore(context, url.toString(), TransferServicesOutDTO.class, configUrl);
		return allowedResponseDTO;
	}
	
	public PerformServiceOperationOutDTO performBundleTransfer(final Context context, String linkedMsisdn, String targetMsisdn, String serviceCode, String bundleType) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		
		// The token is fetched for the perform URL before the post that goes to that same URL.
		this.getSecondaryToken(context,context.getResources().getString(R.string.url_perform_bundle_transfer));
		String url = context.getResources().getString(R.string.url_perform_bundle_transfer);
		
		// Five fields are added, so the list grows past its initial capacity of two. The source is
		// always the stored number, while the linked number, target, service code and bundle type
		// come from the caller.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("sourceMsisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("linkedmsisdn", linkedMsisdn));
		nameValuePairs.add(new BasicNameValuePair("targetMsisdn", targetMsisdn));
		nameValuePairs.add(new BasicNameValuePair("serviceCode", serviceCode));
		nameValuePairs.add(new BasicNameValuePair("bundleType", bundleType));
		 
		PerformServiceOperationOutDTO response = (PerformServiceOperationOutDTO)this.httpPost(context, url, nameValuePairs, PerformServiceOperationOutDTO.class);
		
		
		return response;
	}
	
	public TransferServicesOutDTO getAllowedAirtimeTransfers(final Context context) throws ClientProtocolException, IOException {
		StringBuilder url = new StringBuilder();
		String allowedAirtimeUrl = context.getResources().getString(R.string.url_base);
		allowedAirtimeUrl += context.getResources().getString(R.string.url_allowed_airtime_transfers);
		// In this query the linkedmsisdn value comes from getMsisdn rather than from the
		// application's linked number, unlike the bundle lookup.
		url.append(allowedAirtimeUrl).append("?msisdn=");
		url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
		url.append("&linkedmsisdn=");
		url.append(this.getMsisdn());
		
		// The store key is built from getMsisdn alone, with no fallback to the stored number, and
		// ends in _allowed_airtime.
		String configUrl= this.getMsisdn();
        configUrl += "_" +"allowed_airtime";
		TransferServicesOutDTO allowedAirtimeResponseDTO = (TransferServicesOutDTO)this.httpGetAndStore(context, url.toString(), TransferServicesOutDTO.class, configUrl);
		return allowedAirtimeResponseDTO;
	}
	
	public PerformServiceOperationOutDTO performAirtimeTransfer(final Context context, String linkedMsisdn, String targetMsisdn, String airtimeAmount, String minAmount, String maxAmount) throws ClientProtocolException, IOException {
		
		HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		
		// As with bundles, the token is requested for the same URL that the post then goes to.
		this.getSecondaryToken(context, context.getResources().getString(R.string.url_perform_airtime_transfer));
		String url = context.getResources().getString(R.string.url_perform_airtime_transfer);
		
		// The amount, minimum and maximum are forwarded as the caller's strings, with no parsing
		// or range check in this method.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("sourceMsisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("linkedmsisdn", linkedMsisdn));
		nameValuePairs.add(new BasicNameValuePair("targetMsisdn", targetMsisdn));
		nameValuePairs.add(new BasicNameValuePair("amount", airtimeAmount));
		nameValuePairs.add(new BasicNameValuePair("minamount", minAmount));
		nameValuePairs.add(new BasicNameValuePair("maxamount", maxAmount));
		 
		// Callers must check the result for null. Any exception from httpPost, IOException
		// included, is caught here instead of reaching the caller.
		PerformServiceOperationOutDTO response = null;
		try {
		    response = (PerformServiceOperationOutDTO)this.httpPost(context, url, nameValuePairs, PerformServiceOperationOutDTO.class);
		} catch (Exception e) {
		    // On failure the response stays null
		}
		
		return response;
	}
	
}
