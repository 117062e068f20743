/*
 * Fetches the PUK details of a number with one GET whose answer is not stored, unlike the FAQ and
 * SMS calls.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.pinpuk.GetPinPukOutDTO;

/**
 * The PIN/PUK lookup of a number (PinAndPukActivity).
 */
public class PinPukDAO extends BrivevikDAO {

	/**
	 * Uses httpGet, so every call goes to the service, and the answer is cast to GetPinPukOutDTO.
	 */
	public GetPinPukOutDTO getPinPukDetails(Context pContext, String pMsisdn) throws ClientProtocolException, IOException {
		String url = pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_pin_puk);
		url += "?msisdn=" + (pMsisdn != null ? pMsisdn : getMsisdn()); // null: the logged-in (MAH) number
		return (GetPinPukOutDTO) httpGet(pContext, url, GetPinPukOutDTO.class);
	}
}
