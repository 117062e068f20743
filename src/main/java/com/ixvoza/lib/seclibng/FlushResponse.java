/*
 * Holds the result of a flush: the response code and message, plus how many events were flushed,
 * all set once in the constructor and never changed.
 */
package com.ixvoza.lib.seclibng;

public class FlushResponse {
	private int responseCode;
	private int totalFlushedEvent;
	private String responseMessage;

	public FlushResponse(int pResponseCode, int pTotalFlushedEvent, String pResponseMessage) {
		responseCode = pResponseCode;
		totalFlushedEvent = pTotalFlushedEvent;
		responseMessage = pResponseMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public int getTotalFlushedEvent() {
		return totalFlushedEvent;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

}
