/*
 * Records requests made through an Apache DefaultHttpClient as network events. After an execute
 * call, afterHttpClientexecute installs a request interceptor and a response interceptor that
 * share one JSONObject. The first notes the start time, method, date, protocol and Host. The
 * second adds timing, status and content type, then passes the JSON text to
 * SecLibInternal.logNetworkevent. A single instance carries the method and start time from one
 * interceptor to the other.
 */
package com.ixvoza.lib.seclibng;

import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class ApacheHttpURI {
	private static final String LOG_TAG = "ApacheHttpURI";
	public static ApacheHttpURI ajc$perSingletonInstance;
	private static Throwable ajc$initFailureCause;
	/**
	 * Method of the latest intercepted request, used as the event element when its response is
	 * logged; it stays NA until one is seen.
	 */
	private String eventElement = "NA";
	/**
	 * Start time of the latest request, taken from System.nanoTime.
	 */
	private long startNs;

	// Singleton aspect instance; a failure during creation is kept for aspectOf()
	static {
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ApacheHttpURI();
	}

	public static ApacheHttpURI aspectOf() {
		ApacheHttpURI instance = ajc$perSingletonInstance;
		if (instance == null) {
			throw new NoAspectBoundException("com.ixvoza.lib.seclibng.ApacheHttpURI", ajc$initFailureCause);
		}
		return instance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	// Pointcut marker for DefaultHttpClient.execute calls
	public void httpClientExecute(JoinPoint joinPoint) {

	}

	public void afterHttpClientexecute(final JoinPoint joinPoint) {
		Logger.i(LOG_TAG, "httpClientExecute");
		// Only DefaultHttpClient targets get interceptors; any other target is just logged by the
		// line above.
		if (joinPoint.getTarget() instanceof DefaultHttpClient) {
			final JSONObject responseObj = new JSONObject();

			final DefaultHttpClient client = (DefaultHttpClient) joinPoint.getTarget();

			final HttpRequestInterceptor requestInterceptor = new HttpRequestInterceptor() {

				@Override public void process(HttpRequest request, HttpContext context) {
					try {
						startNs = System.nanoTime();
						// Clears values left by an earlier request through the same interceptor,
						// so a request without a Host header, or a success after an error, carries
						// no stale fields.
						responseObj.remove("endPoint");
						responseObj.remove("error");
						responseObj.remove("responseMessage");
						if (request.getRequestLine() != null && request.getRequestLine().getMethod() != null) {
							eventElement = request.getRequestLine().getMethod();
						}
						responseObj.put("requestDate", new Date());
						if (request.getRequestLine() != null && request.getRequestLine().getProtocolVersion() != null) {
							responseObj.put("protocol", request.getRequestLine().getProtocolVersion());
						} else {
							responseObj.put("protocol", "NA");
						}

						// With several Host headers the last value wins; with none, endPoint stays
						// absent.
						for (Header header : request.getAllHeaders()) {
							if (header.getName().equalsIgnoreCase("Host")) {
								responseObj.put("endPoint", header.getValue());
							}
						}
					} catch (Exception e) {
						Logger.e(LOG_TAG, "JSONException in network interception " + e.getMessage());
					}
				}

			};
			// Every instance of this anonymous class shares one Class, so removing by class first
			// makes repeated execute calls replace the previous interceptor rather than stack
			// copies that would each log the same request.
			client.removeRequestInterceptorByClass(requestInterceptor.getClass());
			client.addRequestInterceptor(requestInterceptor);

			final HttpResponseInterceptor responseInterceptor = new HttpResponseInterceptor() {

				@Override public void process(HttpResponse response, HttpContext context) {
					try {
						responseObj.put("responseHeaders", Arrays.toString(response.getAllHeaders()));
						// Elapsed time is truncated to whole milliseconds; for example, 2,500,000
						// ns gives 2 ms.
						Long endTimeNs = System.nanoTime() - startNs;
						Long responseTimeInMS = TimeUnit.NANOSECONDS.toMillis(endTimeNs);
						responseObj.put("responseTimeinMS", responseTimeInMS);
						if (response.getStatusLine() != null) {
							// Codes 100 to 399 store the reason phrase as responseMessage and
							// other codes store it as error; for example, 302 goes to
							// responseMessage and 404 goes to error.
							if (isErrorResponseCode(response.getStatusLine().getStatusCode())) {
								responseObj.put("error", response.getStatusLine().getReasonPhrase());
							} else {
								responseObj.put("responseMessage", response.getStatusLine().getReasonPhrase());
							}
							responseObj.put("responseCode", response.getStatusLine().getStatusCode());
						} else {
							responseObj.put("responseCode", "NA");
						}
						if (response.getEntity() != null && response.getEntity().getContentType() != null) {
							responseObj.put("responseContentType", response.getEntity().getContentType());
						} else {
							responseObj.put("responseContentType", "NA");
						}
						SecLibInternal.getInstance().logNetworkevent(eventElement, responseObj.toString(), Event.EventType.NETWORK, "");
					} catch (Exception e) {
						Logger.e(LOG_TAG, "JSONException in network interception " + e.getMessage());
					}
				}

			};
			client.removeResponseInterceptorByClass(responseInterceptor.getClass());
			client.addResponseInterceptor(responseInterceptor);

		}
	}

	/**
	 * Looks up a header name through SharedPref with the two keys shown and returns that request
	 * property; it gives NA when there is no app context or when the property is absent or empty.
	 */
	private String getTraceIdValue(URLConnection urlConnection) {
		String transactionId = "NA";
		if (SecLibInternal.getInstance().getAppContext() != null) {
			String traceIdInformationHeaders = SharedPref.getConfigKeys(SecLibInternal.getInstance().getAppContext(),
					"trace-id", "vf-trace-transaction-id");
			if (urlConnection.getRequestProperty(traceIdInformationHeaders) != null
					&& !urlConnection.getRequestProperty(traceIdInformationHeaders).isEmpty()) {
				transactionId = urlConnection.getRequestProperty(traceIdInformationHeaders);
			}
		}
		return transactionId;
	}

	/**
	 * Returns false only for codes 100 to 399 inclusive, so 99 or 500 count as errors; a parse
	 * failure also leaves the result true.
	 */
	private boolean isErrorResponseCode(int responseCode) {
		boolean isErrorResponseCode = true;
		try {
			String strStatusCode = String.valueOf(responseCode);
			if (!strStatusCode.equalsIgnoreCase("NA")) {
				int iStatusCode = Integer.parseInt(strStatusCode);
				if (iStatusCode >= 100 && iStatusCode < 400) {
					isErrorResponseCode = false;
				}
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Number Format Exception " + e.getMessage());
		}

		return isErrorResponseCode;
	}

}
