/*
 * Builds requests for the talking-points service through helpers inherited from BrivevikDAO. One
 * method posts an exchange for an option the caller chose. The other fetches the option list by
 * GET and stores it under a key tied to the current number. Before returning that list, it puts a
 * default entry, whose description comes from a string resource, ahead of the server's options.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.talkingpoints.TalkingPointsDTO;
import za.co.brivevik.android.app.dto.talkingpoints.TalkingPointsOptionsBean;

public class TalkingPointsDAO extends BrivevikDAO {
	public TalkingPointsDTO exchangeTalkingPoints(final Context context, String mOption) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		
		// getSecondaryToken is called with the same exchange URL that the post then goes to, and
		// it runs before the post is made.
		this.getSecondaryToken(context, context.getResources().getString(R.string.url_exchange_talking_points));
		String url = context.getResources().getString(R.string.url_exchange_talking_points);
		
		// Two form fields are sent: the current number from getMsisdn and the option string
		// exactly as the caller passed it.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		 
		nameValuePairs.add(new BasicNameValuePair("msisdn", this.getMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("optiontype", mOption));
		TalkingPointsDTO talkingPointsDTO = (TalkingPointsDTO)this.httpPost(context, url, nameValuePairs, TalkingPointsDTO.class);
		return talkingPointsDTO;
	}

	public TalkingPointsDTO getTalkingPointsOptions(final Context context) throws ClientProtocolException, IOException {
		String url = context.getResources().getString(R.string.url_base)
				+ context.getResources().getString(
						R.string.url_talking_points_get_options);
		// Unlike the exchange call, the number travels here as a query parameter on a GET URL
		// rather than as a form field.
		url = url + "?msisdn=" + this.getMsisdn();
		String configUrl = MyBrivevikApplication.getInstance()
				.getLinkedMsisdn();
		// The store key prefers the linked number and falls back to the stored number when the
		// linked one is null or empty; with stored number 27820000000 and no linked number, the
		// key becomes 27820000000_talking_points.
		if (configUrl == null || configUrl.length() == 0) {
			configUrl = MyBrivevikApplication.getInstance()
					.getStoredMsisdn();
		}
		configUrl = configUrl + "_" + "talking_points";
		TalkingPointsDTO talkingPointDTO = (TalkingPointsDTO) this
				.httpGetAndStore(context, url, TalkingPointsDTO.class,
						configUrl);
		 // The default entry is added only to a successful response that carries at least one
		 // option; a null, failed or empty response is returned unchanged.
		 if(talkingPointDTO != null && talkingPointDTO.isSuccessfull() && talkingPointDTO.getRedemptionOptionsBean() != null && talkingPointDTO.getRedemptionOptionsBean().length > 0){
			 // Prepend a default entry to the redemption options
			 TalkingPointsOptionsBean defaultPointsOption = new TalkingPointsOptionsBean();
	         defaultPointsOption.setRedemptionDescription(context.getResources().getString(R.string.talking_points_default_value));
	         ArrayList<TalkingPointsOptionsBean> benefits = new
	         ArrayList<TalkingPointsOptionsBean>(Arrays.asList(talkingPointDTO.getRedemptionOptionsBean()));
	         // Inserting at index 0 moves the server's options down by one, so three options
	         // become four with the default first; the array is first copied into an ArrayList
	         // because Arrays.asList returns a fixed-size list that cannot grow.
	         benefits.add(0, defaultPointsOption);
	         talkingPointDTO.setRedemptionOptionsBean(benefits.toArray(new TalkingPointsOptionsBean[benefits.size()]));
		 }
		return talkingPointDTO;
	}

}
