/*
 * Handles the app's sign-in and session calls: password sign-in, one-time-PIN generation and
 * sign-in, logout, and fetching a number's details before and after login. Each public method
 * gathers its parameters from its arguments and from the MyBrivevikApplication singleton (stored
 * number, device serial, token, app version). It turns string resources into a URL and hands the
 * request to a BrivevikDAO helper, passing the DTO class the JSON reply should map to. Logout
 * alone builds its own HttpClient and parses its reply in LogoutResponseHandler. The fetches that
 * take a key pass one built from the number to a store helper.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.auth.AuthOutDTO;
import za.co.brivevik.android.app.dto.auth.BasicAuthOutDTO;
import za.co.brivevik.android.app.dto.auth.PreLoginDetailsOutDTO;
import za.co.brivevik.android.app.dto.auth.WidgetPreLoginDetailsOutDTO;
import za.co.brivevik.android.app.exceptions.CommsException;

/**
 * Data access for sign-in, one-time PIN, logout and pre/post-login detail calls. Network, token
 * and cache helpers come from BrivevikDAO.
 */
public class AuthDAO extends BrivevikDAO {
	private String PAGE_NAME = "MyVodaconAuthD";

	/**
	 * Posts the username, password, device serial, the fixed os value AND and the app version.
	 * httpPost is given only the url_basic_auth path resource, while logout below joins url_base
	 * to its path itself.
	 */
	public BasicAuthOutDTO basicAuth(Context pContext, String username, String password, String pDeviceSerial)
			throws ClientProtocolException, IOException {
		
		// The 3 is only an initial capacity; ArrayList grows to hold all five pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("deviceSerial", pDeviceSerial));
		nameValuePairs.add(new BasicNameValuePair("os", "AND"));
		nameValuePairs.add(new BasicNameValuePair("version", MyBrivevikApplication.getInstance().getVersionNumber()));

		// The cast relies on httpPost returning an instance of the class passed as its last
		// argument.
		BasicAuthOutDTO vBasicAuthOutDTO = (BasicAuthOutDTO) httpPost(pContext,
				pContext.getResources().getString(R.string.url_basic_auth), nameValuePairs, BasicAuthOutDTO.class);

		return vBasicAuthOutDTO;
	}

	/**
	 * Logs the stored number out with a POST whose parameters ride in the query string (msisdn and
	 * newlycreateduser=N) rather than in a form body, and returns the parsed reply.
	 */
	public VSPOutDTO logout( Context context)
			throws ClientProtocolException, IOException {
		
        // The connect and read timeouts are both 60000 ms, so one attempt can wait up to 60
        // seconds to connect and another 60 seconds between reads.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);

	    HttpClient httpclient = new SecureHttpClient(context,httpParameters);

		// The base class's secondary-token step runs for the logout path before the URL and POST
		// are built; keep that order when changing this method.
		this.getSecondaryToken(context, context.getResources().getString(R.string.url_logout));
		
		StringBuilder url = new StringBuilder(
				context.getResources().getString(R.string.url_base)
						+ context.getResources().getString(R.string.url_logout));
		
		url.append("?msisdn=");
		url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());	
		url.append("&newlycreateduser=");
		url.append("N");

		HttpPost httpPost = new SecureHttpPost(url.toString(), context);
		VSPOutDTO vVspOutDTO = null;

		// Retry once on a communication or connection failure
		try {
			vVspOutDTO = httpclient
					.execute(httpPost, new LogoutResponseHandler());
		} catch (CommsException e) {
			// The retry reuses the same HttpPost and a fresh handler. If this second attempt also
			// fails, its exception reaches the caller.
			vVspOutDTO = httpclient
					.execute(httpPost, new LogoutResponseHandler());
		} catch (HttpHostConnectException e) {
			// Only these two exception types are retried; any other IOException, such as a read
			// timeout, propagates at once.
			vVspOutDTO = httpclient
					.execute(httpPost, new LogoutResponseHandler());
		}

		return vVspOutDTO;
	}
	/**
	 * Asks for a one-time PIN through httpPostNoToken, the only call in this class on that helper.
	 * The number travels as msisdn here, not as username.
	 */
	public AuthOutDTO generateOTP(Context context, String username, String pDeviceSerial)
			throws ClientProtocolException, IOException {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("msisdn", username));
		nameValuePairs.add(new BasicNameValuePair("deviceSerial", pDeviceSerial));
		nameValuePairs.add(new BasicNameValuePair("os", "AND"));
		nameValuePairs.add(new BasicNameValuePair("version", MyBrivevikApplication.getInstance().getVersionNumber()));

		AuthOutDTO vAuthOutDTO = (AuthOutDTO) httpPostNoToken(context,
				context.getResources().getString(R.string.url_otp_generate), nameValuePairs, AuthOutDTO.class);

		return vAuthOutDTO;
	}
	
	/**
	 * Posts the PIN and referencenumber to url_otp_auth, together with the same device, os and
	 * version fields as basicAuth.
	 */
	public AuthOutDTO authUsingOTP(Context context, String username, String otp, String pReferenceNumber, String pDeviceSerial)
			throws ClientProtocolException, IOException {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("otp", otp));
		nameValuePairs.add(new BasicNameValuePair("deviceSerial", pDeviceSerial));
		nameValuePairs.add(new BasicNameValuePair("os", "AND"));
		nameValuePairs.add(new BasicNameValuePair("referencenumber", pReferenceNumber));
		nameValuePairs.add(new BasicNameValuePair("version", MyBrivevikApplication.getInstance().getVersionNumber()));

		AuthOutDTO vAuthOutDTO = (AuthOutDTO) httpPost(context,
				context.getResources().getString(R.string.url_otp_auth), nameValuePairs, AuthOutDTO.class);

		return vAuthOutDTO;
	}
	
	/**
	 * Fetches the account overview after SSO login, with the stored token appended last to the
	 * query string. The reply goes through httpGetAndStore under the key msisdn +
	 * "_account_overview"; for example "123" gives "123_account_overview".
	 */
	public AccountOverviewOutDTO getSSOPostLoginDetails(Context context, String pMsisdn, String pLinkedMsisdn)
			throws ClientProtocolException, IOException {

        StringBuilder url = new StringBuilder(
                context.getResources().getString(R.string.url_base)
                		+ context.getResources().getString(R.string.url_sso_post_login_details));

        url.append("?os=AND");
        url.append("&msisdn=");
        url.append(pMsisdn);
        url.append("&deviceSerial=");
        url.append(MyBrivevikApplication.getInstance().getDeviceSerial());
        // linkedmsisdn is sent only for a non-null, non-empty value. The cache key ignores it, so
        // overviews for different linked numbers of one msisdn share one key.
        if (pLinkedMsisdn != null && pLinkedMsisdn.length() > 0) {
            url.append("&linkedmsisdn=");
            url.append(pLinkedMsisdn);
        }
        url.append("&token=");
        url.append(MyBrivevikApplication.getInstance().getStoredToken());
        
        String vKey = pMsisdn+"_account_overview";

        AccountOverviewOutDTO vAccountOverviewOutDTO = (AccountOverviewOutDTO) httpGetAndStore(context, url.toString(), AccountOverviewOutDTO.class, vKey);

        return vAccountOverviewOutDTO;
    }
	
	public WidgetPreLoginDetailsOutDTO getWidgetPreLoginDetails(Context context, String pMsisdn, String pLinkedMsisdn, String pRefresh)
			throws ClientProtocolException, IOException {

        // Built on the unsecured base URL, yet the stored token is still appended to the query
        // below.
        StringBuilder url = new StringBuilder(
                context.getResources().getString(R.string.url_base_unsecured)
                		+ context.getResources().getString(R.string.url_widget));

        url.append("?os=AND");
        url.append("&msisdn="+pMsisdn);
        // The key grows as the URL does. Msisdn "111" with linked number "222" gives
        // "111_222_widget_details"; without a distinct linked number it gives
        // "111_widget_details".
        String vKey = pMsisdn+"_";
        url.append("&deviceSerial=");
        url.append(MyBrivevikApplication.getInstance().getDeviceSerial());
        
        // A linked number equal to the stored msisdn is left out of both the URL and the key, so
        // it is handled like no linked number at all.
        if (pLinkedMsisdn != null && !MyBrivevikApplication.getInstance().getStoredMsisdn().equals(pLinkedMsisdn)) {
            url.append("&linkedmsisdn=");
            url.append(pLinkedMsisdn);
            vKey = vKey + pLinkedMsisdn + "_";
        }
        
        // With the literal first, a null pRefresh just yields false. Only exactly "true" adds the
        // refresh parameter, so "TRUE" or "false" send nothing.
        if("true".equals(pRefresh)){
        	url.append("&refresh=" + pRefresh);
        }
        
        url.append("&token=");
        url.append(MyBrivevikApplication.getInstance().getStoredToken());
        
        vKey = vKey + "widget_details";

        // Uses the NoAppTimer variant of the store helper rather than httpGetAndStore.
        WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = (WidgetPreLoginDetailsOutDTO) httpGetAndStoreNoAppTimer(context, url.toString(), WidgetPreLoginDetailsOutDTO.class, vKey);

        return vWidgetPreLoginDetailsOutDTO;
    }
	
	/**
	 * The old home screen's details (menu, user, balances) of a number before login, over the
	 * unsecured base URL.
	 */
	public PreLoginDetailsOutDTO getPreLoginDetails(Context context, String pMsisdn)
			throws ClientProtocolException, IOException {
		return getLoginDetails(context, R.string.url_base_unsecured, R.string.url_pre_login_details, pMsisdn);
	}

	/**
	 * The same details for a logged-in number, sent with its token.
	 */
	public PreLoginDetailsOutDTO getPostLoginDetails(Context context, String pMsisdn)
			throws ClientProtocolException, IOException {
		return getLoginDetails(context, R.string.url_base, R.string.url_post_login_details, pMsisdn);
	}

	/**
	 * Shared by the pre- and post-login getters. pBase and pPath are string resource IDs. The
	 * query carries only os, msisdn and deviceSerial, with no token, and plain httpGet fetches it
	 * with no cache key.
	 */
	private PreLoginDetailsOutDTO getLoginDetails(Context context, int pBase, int pPath, String pMsisdn)
			throws ClientProtocolException, IOException {
		String url = context.getResources().getString(pBase) + context.getResources().getString(pPath)
				+ "?os=AND&msisdn=" + pMsisdn + "&deviceSerial=" + MyBrivevikApplication.getInstance().getDeviceSerial();
		return (PreLoginDetailsOutDTO) httpGet(context, url, PreLoginDetailsOutDTO.class);
	}

	/**
	 * Maps the logout reply body onto a VSPOutDTO with Jackson.
	 */
	private class LogoutResponseHandler implements ResponseHandler<VSPOutDTO> {
		@Override
		public VSPOutDTO handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			// This default is replaced by the mapped value. If readValue throws, the exception
			// leaves the method and the default is never returned.
			VSPOutDTO responseObject = new VSPOutDTO();

			// 8192 is the reader's buffer size in chars.
			BufferedReader r = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()), 8192);

			try {
				ObjectMapper mapper = new ObjectMapper();
				responseObject = mapper.readValue(r,
						VSPOutDTO.class);
			} finally {
				// A failure on close is ignored, so it cannot replace the result or an exception
				// already thrown by readValue.
				try {
					r.close();
				} catch (IOException ioe) {
				}
			}

			return responseObject;
		}
	}
}
