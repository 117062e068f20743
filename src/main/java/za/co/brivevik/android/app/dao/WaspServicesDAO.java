/*
 * Lists the WASP services for an msisdn and group code, and unsubscribes one service, mapping each
 * JSON reply onto a DTO. getWaspServices sends a GET with query parameters. unsubscribeWapService
 * first calls the inherited getSecondaryToken for the unsubscribe endpoint and then POSTs form
 * fields. Both create a new SecureHttpClient per call and use a private ResponseHandler. That
 * handler checks the status, rejects 401 with InvalidTokenException and parses the body with
 * Jackson, closing the reader in finally.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

import za.co.brivevik.android.app.InvalidTokenException;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.wasp.WaspServicesOutDTO;
import za.co.brivevik.android.app.dto.wasp.WaspUnsubscriberResultDTO;

public class WaspServicesDAO extends BrivevikDAO
{

	/**
	 * Reader buffer of 8 * 1024 = 8192 chars, shared by both handlers.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	public WaspServicesOutDTO getWaspServices(Context context, String pMsisdn, String pGroupCode)
			throws ClientProtocolException, IOException {
		HttpClient httpclient 			= new SecureHttpClient(context);

		// The URL is url_base plus the wasp services endpoint, with msisdn and groupCode appended
		// verbatim; msisdn 123 and group G1 give ...?msisdn=123&groupCode=G1.
		StringBuilder vUrlSB 			= new StringBuilder (context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_wasp_services));
		vUrlSB.append("?msisdn=");
		vUrlSB.append(pMsisdn);
		vUrlSB.append("&groupCode=");
		vUrlSB.append(pGroupCode);

		HttpGet httpGet 				= new SecureHttpGet(vUrlSB.toString(), context);

		WaspServicesOutDTO vWaspServicesOutDTO = null;	

		// Transport and handler exceptions, including the InvalidTokenException raised on 401,
		// propagate to the caller.
		vWaspServicesOutDTO = httpclient.execute(httpGet, new WaspServicesResponseHandler());

		return vWaspServicesOutDTO;
	}

	public WaspUnsubscriberResultDTO unsubscribeWapService(Context context,
			String pMsisdn, String pGroupCode, String pServiceCode)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new SecureHttpClient(context);

		// getSecondaryToken runs before the request is built and receives only the endpoint path,
		// not url_base; its return value is not used, and if it throws, no POST is sent.
		getSecondaryToken(context,
				context.getResources().getString(
						R.string.url_unsubscribe_wasp_services));
		String vUrl = context.getResources().getString(R.string.url_base)
				+ context.getResources().getString(
						R.string.url_unsubscribe_wasp_services);

		HttpPost httpPost = new SecureHttpPost(vUrl, context);

		// The initial capacity of 2 is only a sizing hint; the list grows to hold the three pairs
		// added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("msisdn", pMsisdn));
		nameValuePairs.add(new BasicNameValuePair("groupCode", pGroupCode));
		nameValuePairs.add(new BasicNameValuePair("serviceCode", pServiceCode));
		// The pairs are sent form-url-encoded in the POST body, so a groupCode of "a b" goes out
		// as groupCode=a+b.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		WaspUnsubscriberResultDTO vWaspUnsubscriberResultDTO = null;
		vWaspUnsubscriberResultDTO = httpclient.execute(httpPost,
				new WaspUnsubscribeResponseHandler());

		return vWaspUnsubscriberResultDTO;
	}

	/**
	 * Non-static inner class, so it can call the enclosing DAO's handleTimeoutMessage unqualified.
	 */
	private class WaspServicesResponseHandler implements
			ResponseHandler<WaspServicesOutDTO> {
		public WaspServicesOutDTO handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			final int vStatusCode = response.getStatusLine().getStatusCode();
			handleTimeoutMessage(vStatusCode);

			// A 401 stops handling before the body is read.
			if (vStatusCode == 401) {
				throw new InvalidTokenException(
						"The token is invalid.");
			}

			WaspServicesOutDTO vWaspServicesOutDTO = new WaspServicesOutDTO();
			BufferedReader vBufferedReader = null;

			try {
				vBufferedReader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper = new ObjectMapper();
				// The placeholder DTO is always replaced on success, since both catch blocks
				// rethrow before the return.
				vWaspServicesOutDTO = vObjectMapper.readValue(
						vBufferedReader, WaspServicesOutDTO.class);

			} catch (IllegalStateException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				// Close the streams
				if (vBufferedReader != null) {
					try {
						// Close errors are only logged, which keeps the parsed result or the
						// original exception intact.
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(VasServicesDAO.class.getName(), e.getMessage(),
								e);
					}
				}

			}
			return vWaspServicesOutDTO;
		}
	}

	/**
	 * Parses the unsubscribe reply into WaspUnsubscriberResultDTO, with the same status checks and
	 * stream handling as WaspServicesResponseHandler.
	 */
	private class WaspUnsubscribeResponseHandler implements
			ResponseHandler<WaspUnsubscriberResultDTO> {
		public WaspUnsubscriberResultDTO handleResponse(
				final HttpResponse response) throws ClientProtocolException,
				IOException {
			final int vStatusCode = response.getStatusLine().getStatusCode();
			// Sees every status before the 401 check, so anything it throws takes precedence over
			// the token error.
			handleTimeoutMessage(vStatusCode);

			if (vStatusCode == 401) {
				throw new InvalidTokenException(
						"The token is invalid.");
			}

			WaspUnsubscriberResultDTO vUnsubscriberResultDTO = new WaspUnsubscriberResultDTO();
			BufferedReader vBufferedReader = null;

			try {
				vBufferedReader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper = new ObjectMapper();
				// Any parse or read failure is rethrown below, so only the value from readValue is
				// returned.
				vUnsubscriberResultDTO = vObjectMapper.readValue(
						vBufferedReader, WaspUnsubscriberResultDTO.class);

			} catch (IllegalStateException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				// Close the streams
				if (vBufferedReader != null) {
					try {
						// A close failure is only logged, so the parsed result is still returned.
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(VasServicesDAO.class.getName(), e.getMessage(),
								e);
					}
				}

			}
			return vUnsubscriberResultDTO;
		}
	}
}
