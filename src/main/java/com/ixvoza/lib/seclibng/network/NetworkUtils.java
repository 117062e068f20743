/*
 * Turns one captured network transaction into a flat JSON object and hands it, along with the HTTP
 * method and trace id, to the shared SecLib instance as a NETWORK event.
 */
package com.ixvoza.lib.seclibng.network;

import com.ixvoza.lib.seclibng.Event;
import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.comms.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils extends SecLibInternal {

	public static final String TAG = "NetworkUtils";

	/**
	 * Builds a JSON summary of the given transaction and logs it as a network event.
	 */
	public static void createNetworkEvent(NetworkTransactionBean networkTransactionBean) {

		JSONArray headersList = new JSONArray();
		JSONObject headers = new JSONObject();
		JSONArray responseHeadersList = new JSONArray();
		JSONObject responseHeaders = new JSONObject();
		JSONObject jsonData = new JSONObject();

		try {
			// Request date, protocol and endpoint are always written; every later field is added
			// only when non-null, so a missing value leaves its key out instead of storing null.
			jsonData.put("requestDate", networkTransactionBean.getRequestDate());

			if (networkTransactionBean.getTookMs() != null) {
				jsonData.put("responseTimeinMS", networkTransactionBean.getTookMs());
			}

			jsonData.put("protocol", networkTransactionBean.getProtocol());
			jsonData.put("endPoint", networkTransactionBean.getUrl());

			if (networkTransactionBean.getRequestContentType() != null) {
				jsonData.put("requestContentType", networkTransactionBean.getRequestContentType());
			}

			if (networkTransactionBean.getResponseCode() != null) {
				jsonData.put("responseCode", networkTransactionBean.getResponseCode());
			}

			if (networkTransactionBean.getResponseMessage() != null) {
				jsonData.put("responseMessage", networkTransactionBean.getResponseMessage());
			}

			if (networkTransactionBean.getError() != null) {
				jsonData.put("error", networkTransactionBean.getError());
			}

			if (networkTransactionBean.getResponseContentType() != null) {
				jsonData.put("responseContentType", networkTransactionBean.getResponseContentType());
			}

			String method = networkTransactionBean.getMethod();

			// Only the JSON string is the payload; the method and trace id are passed as separate
			// arguments and are not stored inside it.
			getInstance().logNetworkevent(method, jsonData.toString(), Event.EventType.NETWORK, networkTransactionBean.getTraceId());
		} catch (JSONException e) {
			// A JSONException from any put is only logged, and no event is sent for that
			// transaction.
			Logger.e(TAG,  "Exception in NetworkUtils.createNetworkEvent() method :: ", e);
		}
	}
}
