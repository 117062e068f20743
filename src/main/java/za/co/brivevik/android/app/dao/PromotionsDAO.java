/*
 * Wraps the promotion endpoints: a POST that sends an SMS, optionally scheduled, and three GETs
 * for promotion details, gift data and the promotions menu. Every GET is built on url_base and
 * passed to the inherited httpGetAndStore. Each key is getMsisdn plus a fixed suffix, so the three
 * results get different keys for one subscriber. The POST calls getSecondaryToken for its own URL
 * before httpPost.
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
import za.co.brivevik.android.app.dto.promotions.PromotionGiftDataOutDTO;
import za.co.brivevik.android.app.dto.promotions.PromotionMenuOutDTO;
import za.co.brivevik.android.app.dto.promotions.PromotionsOutDTO;
import za.co.brivevik.android.app.dto.sms.SendSmsResultOutDTO;

public class PromotionsDAO extends BrivevikDAO
{
	/**
	 * Sends the sender msisdn from getMsisdn, the recipients and the message text as form fields.
	 * The scheduling fields are added only when a date is given.
	 */
	public SendSmsResultOutDTO sendSms( Context pContext, String pRecipients, String pMessage,String pDate, String pHour, String pMinute) throws ClientProtocolException, IOException
	{
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		
		
		String url = pContext.getResources().getString(R.string.url_send_free_sms);
		
		// getSecondaryToken runs with the same URL the post goes to, before the fields are
		// assembled and before httpPost.
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_send_free_sms));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("msisdn", getMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("recipients", pRecipients));
		nameValuePairs.add(new BasicNameValuePair("textmessage",  pMessage));
		
		// Only pDate is tested. A non-null date sends hour and minute alongside it as given; a
		// null date sends just msisdn, recipients and textmessage.
		if(pDate !=null)
		{
			nameValuePairs.add(new BasicNameValuePair("date", pDate));
			nameValuePairs.add(new BasicNameValuePair("hour", pHour));
			nameValuePairs.add(new BasicNameValuePair("minute", pMinute));
		}
		
		
		SendSmsResultOutDTO vSendSmsResultOutDTO = (SendSmsResultOutDTO) httpPost(pContext,url, nameValuePairs, SendSmsResultOutDTO.class);
		return vSendSmsResultOutDTO;
	}
	
	/**
	 * Gets all the promotions details for the msisdn.
	 * 
	 * @param pContext The applications context.
	 * 
	 * @return The promotions DTO.
	 * 
	 * @throws ClientProtocolException Will be thrown for any error when getting the promotions details.
	 * @throws IOException Will be thrown if there is a network connection error.
	 */
	public PromotionsOutDTO getPromotionsDetails(Context pContext) throws ClientProtocolException, IOException
	{
		// Unlike the other two GETs, no query string is added here; the msisdn appears only in the
		// key below.
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_promotion_details);
		
		String vKey = (getMsisdn());
		
		// For msisdn "123" the key is "123_promotions".
		vKey += ("_promotions");
		
		PromotionsOutDTO vPromotionsOutDTO = (PromotionsOutDTO) httpGetAndStore(pContext,url.toString(), PromotionsOutDTO.class,vKey);
		return vPromotionsOutDTO;
	}
	
	/**
	 * Gets the gift data details.
	 * 
	 * @param pContext The applications context.
	 * @param pType The filter in terms of type.
	 * @param pFilter The filter.
	 * 
	 * @return The gift data result DTO.
	 * 
	 * @throws ClientProtocolException Will be thrown for any error when getting gift data details.
	 * @throws IOException Will be thrown if there is a network connection error.
	 */
	public PromotionGiftDataOutDTO getGiftData(Context pContext, String pType, String pFilter) throws ClientProtocolException, IOException
	{
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_promotion_gift_data);
		
		// For msisdn "123", type "a" and filter "b", the query becomes
		// "?msisdn=123&type=a&filter=b".
		url += "?msisdn=" + getMsisdn();
		url += "&type=" + pType;
		url += "&filter=" + pFilter;
		
		String vKey = (getMsisdn());
		
		// The key "123_promotions_gift_data" leaves out type and filter, so every type and filter
		// combination for one msisdn shares it.
		vKey += ("_promotions_gift_data");
		PromotionGiftDataOutDTO vPromotionGiftDataOutDTO = (PromotionGiftDataOutDTO) httpGetAndStore(pContext,url.toString(), PromotionGiftDataOutDTO.class,vKey);
		return vPromotionGiftDataOutDTO;
	}

	/**
	 * Gets the promotions menu.
	 * 
	 * @param pContext The applications context.
	 * 
	 * @return The promotions menu DTO.
	 * 
	 * @throws ClientProtocolException Will be thrown for any error when getting the promotions menu.
	 * @throws IOException Will be thrown if there is a network connection error.
	 */
	public PromotionMenuOutDTO getPromoMenu(Context pContext) throws ClientProtocolException, IOException
	{
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_promotion_menu);
		
		url += "?msisdn=" + getMsisdn();
		
		
		String vKey = (getMsisdn());
		
		// The suffix "_promotions_menu" keeps this key distinct from the details and gift-data
		// keys for the same msisdn.
		vKey += ("_promotions_menu");
		PromotionMenuOutDTO vPromotionMenuOutDTO = (PromotionMenuOutDTO) httpGetAndStore(pContext,url.toString(), PromotionMenuOutDTO.class,vKey);
		return vPromotionMenuOutDTO;
	}
	
}
