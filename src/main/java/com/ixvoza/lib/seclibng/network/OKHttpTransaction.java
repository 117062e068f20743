/*
 * Adapts OkHttp Headers to the transaction bean: each header is copied in order into an HttpHeader
 * pair, the list is serialized to JSON by JsonConverter, and the result is stored in the inherited
 * request or response header field, which the string getters later pass to FormatUtils.
 */
package com.ixvoza.lib.seclibng.network;

import com.squareup.okhttp.Headers;

import java.util.ArrayList;
import java.util.List;

public class OKHttpTransaction extends NetworkTransactionBean {

	private List<HttpHeader> toHttpHeaderList(Headers headers) {
		List<HttpHeader> httpHeaderList = new ArrayList<HttpHeader>();

		// Iterating by index keeps each repeated header name as its own entry and preserves header
		// order.
		for (int i = 0, count = headers.size(); i < count; i++) {
			String name = headers.name(i);
			String value =  headers.value(i);
			httpHeaderList.add(new HttpHeader(name, value));
		}

		return httpHeaderList;
	}

	void setRequestHeaders(Headers requestHeaders) {
		final List<HttpHeader> httpHeaderList = toHttpHeaderList(requestHeaders);
		setRequestHeaders(httpHeaderList);
	}

	private void setRequestHeaders(List<HttpHeader> httpHeaderList) {
		requestHeaders = JsonConverter.getInstance().toJson(httpHeaderList);
	}

	/**
	 * The flag is forwarded unchanged to FormatUtils.formatHeaders together with the stored
	 * request header JSON.
	 */
	String getRequestHeadersString(boolean isFullLogEnabled) {
		return FormatUtils.formatHeaders(getRequestHeaders(), isFullLogEnabled);
	}

	void setResponseHeaders(Headers responseHeaders) {
		final List<HttpHeader> httpHeaderList = toHttpHeaderList(responseHeaders);
		setResponseHeaders(httpHeaderList);
	}

	private void setResponseHeaders(List<HttpHeader> httpHeaderList) {
		responseHeaders = JsonConverter.getInstance().toJson(httpHeaderList);
	}

	String getResponseHeadersString(boolean isFullLogEnabled) {
		return FormatUtils.formatHeaders(getResponseHeaders(), isFullLogEnabled);
	}
}
