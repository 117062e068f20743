/*
 * Adds to PromotionsDAO one GET for the number's remaining free SMS count, built from url_base,
 * the url_remaining_sms path and the msisdn parameter.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.sms.SendSmsResultOutDTO;

/**
 * Free SMSs: the remaining count, and sending (sendSms, the one of PromotionsDAO). The count is
 * stored under the key MyBrivevikApplication.getSmsOutDTO reads.
 */
public class SmsDAO extends PromotionsDAO {

	/**
	 * The answer is stored under the number followed by _sms_remaining, so each number keeps its
	 * own count.
	 */
	public SendSmsResultOutDTO getRemainingSmsTotal(Context pContext) throws ClientProtocolException, IOException {
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_remaining_sms);
		url += "?msisdn=" + getMsisdn();
		return (SendSmsResultOutDTO) httpGetAndStore(pContext, url, SendSmsResultOutDTO.class, getMsisdn() + "_sms_remaining");
	}
}
