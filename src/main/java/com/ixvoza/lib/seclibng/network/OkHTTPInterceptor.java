/*
 * OkHttp 2 interceptor that times each call and turns it into a network event. When the SMAPI
 * status is on and network monitoring is not disabled in SharedPref, it fills an SLRequestMetrics
 * with request data, proceeds down the chain, adds response data and hands the metrics to
 * NetworkUtils.createNetworkEvent. Otherwise the call passes straight through. The response is
 * returned as received and its body is not read.
 */
package com.ixvoza.lib.seclibng.network;

import android.os.SystemClock;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.io.IOException;
import java.util.Date;

public class OkHTTPInterceptor extends SecLibInternal implements Interceptor {

	public final static String TAG = "OkHTTPInterceptor";

	/**
	 * Scans the request headers in order and returns the value of the first whose name matches the
	 * trace id key ignoring case, or "NA" when none matches.
	 */
	private String verifyTraceHeader(Headers headers) {
		String headerName;
		String value;

		String traceIdKey = EventFlushHelper.getTraceIdKey();
		int size = headers.size();

		for (int i = 0; i < size; i++) {
			headerName  = headers.name(i);
			value = headers.value(i);
			if (headerName.equalsIgnoreCase(traceIdKey)) {
				return value;
			}
		}

		return "NA";
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// Both switches are read on every call, so a change takes effect on the next request.
		boolean isSubFeatureEnabled = SecLibInternal.getInstance().getSMAPIStatus();

		if (isSubFeatureEnabled && !SharedPref.isNetworkMonitoringDisable()) {
			Response response;
			Request request = chain.request();

			//initialize the SLRequestMetrics with the request info
			SLRequestMetrics slRequestMetrics = new SLRequestMetrics();
			slRequestMetrics.setRequestDate(new Date());
			slRequestMetrics.setMethod(request.method());
			slRequestMetrics.setUrl(request.url().toString());

			Logger.d(TAG, "URL:" + request.url());

			//add trace id in SLRequestMetrics
			slRequestMetrics.setTraceId(verifyTraceHeader(request.headers()));

			//track time of request processing from now
			long startTime = SystemClock.elapsedRealtime();

			// A failing call still produces an event carrying the error, and the same exception is
			// rethrown so the caller sees the original failure.
			try {
				//proceed with the request
				response = chain.proceed(request);
			} catch (Exception e) {
				slRequestMetrics.setError(e.toString());
				Logger.d(TAG, "Exception during OkHTTPInterceptor interception: " + e.getMessage());
				//create network event
				NetworkUtils.createNetworkEvent(slRequestMetrics);

				throw e;
			}

			//stop time of processing the request
			long stopTime = SystemClock.elapsedRealtime();

			//find delta of timings : Final tookMs- backup
			long tookMs    = stopTime - startTime;

			ResponseBody responseBody = response.body();

			try {
				Headers responseHeaders = response.headers();
				// These response headers carry send and receive times in milliseconds; when both
				// are present their difference is used, for example 1250 minus 1000 gives 250 ms.
				if (responseHeaders != null
						&& responseHeaders.toMultimap().containsKey("OkHttp-Sent-Millis")
						&& responseHeaders.toMultimap().containsKey("OkHttp-Received-Millis")) {

					long requestTime  = Long.parseLong(responseHeaders.get("OkHttp-Sent-Millis"));
					long responseTime = Long.parseLong(responseHeaders.get("OkHttp-Received-Millis"));

					//get network latency
					long diffInMills = responseTime-requestTime;

					Logger.d(TAG, "requestTime:" + requestTime);
					Logger.d(TAG, "responseTime:" + responseTime);
					Logger.d(TAG, "diffInMills:" + diffInMills);
					slRequestMetrics.setTookMs(diffInMills);
				} else {
					Logger.d(TAG, "start time:" + startTime);
					Logger.d(TAG, "stop time:" + stopTime);
					Logger.d(TAG, "tookMs:" + tookMs);
					// Without those headers the elapsedRealtime difference is used, which is
					// monotonic and unaffected by wall-clock changes.
					slRequestMetrics.setTookMs(tookMs);
				}
			} catch (Exception e) {
				// A missing or unparsable header value lands here and falls back to the measured
				// elapsed time.
				Logger.e(TAG, "Exception in header response:"+e.toString());
				slRequestMetrics.setTookMs(tookMs);
			}

			//add response info in SLRequestMetrics
			slRequestMetrics.setProtocol(response.protocol().toString());
			slRequestMetrics.setResponseCode(response.code());
			slRequestMetrics.setResponseMessage(response.message());

			// Without a content type the field stays null and the metrics getter reports "NA".
			if (responseBody.contentType() != null) {
				slRequestMetrics.setResponseContentType(responseBody.contentType().toString());
			}
			//create network event
			NetworkUtils.createNetworkEvent(slRequestMetrics);

			return response;
		} else {
			return chain.proceed(chain.request());
		}
	}
}
