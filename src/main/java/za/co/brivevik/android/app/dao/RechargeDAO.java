/*
 * Wraps two recharge calls. A form POST applies a voucher from a source msisdn to a target msisdn,
 * and a GET fetches the recharge history of the current msisdn. The POST calls getSecondaryToken
 * for its URL before httpPost. The history GET goes through plain httpGet rather than
 * httpGetAndStore, so it passes no key.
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

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.recharge.PerformRechargeResultOutDTO;
import za.co.brivevik.android.app.dto.recharge.RechargeHistoryOutDTO;

public class RechargeDAO extends BrivevikDAO
{
	/**
	 * Posts four form fields, sourceMsisdn, targetMsisdn, voucherType and voucherNumber, and
	 * parses the reply as PerformRechargeResultOutDTO.
	 */
	public PerformRechargeResultOutDTO performRecharge( Context pContext, String sourceMsisdn, String targetMsisdn, String voucherType, String voucherNumber) throws ClientProtocolException, IOException
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_perform_recharge));
		
		String url = pContext.getResources().getString(R.string.url_perform_recharge);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		// Both msisdns come from the caller and nothing here reads getMsisdn, so the target can be
		// a number other than the current one.
		nameValuePairs.add(new BasicNameValuePair("sourceMsisdn", sourceMsisdn));
		nameValuePairs.add(new BasicNameValuePair("targetMsisdn", targetMsisdn));
		nameValuePairs.add(new BasicNameValuePair("voucherType", voucherType));
		nameValuePairs.add(new BasicNameValuePair("voucherNumber",  voucherNumber));
		
		
		PerformRechargeResultOutDTO vPerformRechargeResultOutDTO = (PerformRechargeResultOutDTO) httpPost(pContext,url, nameValuePairs, PerformRechargeResultOutDTO.class);
		return vPerformRechargeResultOutDTO;
	}
	
	public RechargeHistoryOutDTO getRechargeHistory( Context pContext ) throws ClientProtocolException, IOException
	{
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_recharge_history);
		
		// For msisdn "123" the URL is base plus history path plus "?msisdn=123".
		url += "?msisdn=" + getMsisdn();
		
		RechargeHistoryOutDTO vRechargeHistoryOutDTO = (RechargeHistoryOutDTO) httpGet(pContext,url.toString(), RechargeHistoryOutDTO.class);
		return vRechargeHistoryOutDTO;
	}
	
}
