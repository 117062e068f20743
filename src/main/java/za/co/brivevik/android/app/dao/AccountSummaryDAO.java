/*
 * Fetches account summary, extended account summary and account balance data from REST endpoints
 * as JSON, and maps each reply onto a DTO. Each public method builds a GET URL from the url_base
 * resource plus an endpoint resource. It sends the request through a new SecureHttpClient and
 * SecureHttpGet, then hands the response to its own private handler. All three handlers follow one
 * pattern: status check, rejection of 401, Jackson parsing from a buffered reader, and closing the
 * reader in finally. No state is kept between calls apart from the constant buffer size.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.codehaus.jackson.map.ObjectMapper;

import za.co.brivevik.android.app.InvalidTokenException;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikApplication;
import za.co.brivevik.android.app.dto.account.summary.AccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.account.summary.ExtendedAccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;

public class AccountSummaryDAO extends BrivevikDAO
{

	/**
	 * Reader buffer of 8 * 1024 = 8192 chars, used by all three handlers.
	 */
	private static final int BUFFER_SIZE 	= 8 * 1024;


	/**
	 * Returns whatever AccountSummaryResponseHandler parsed; ClientProtocolException and
	 * IOException from the transport or the handler reach the caller unchanged.
	 */
	public AccountSummaryOutDTO getAccountSummary(Context context, String pMsisdn) throws ClientProtocolException, IOException
	{
		HttpClient httpclient 			= new SecureHttpClient(context);
		String vUrl 					= context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_account_summary);
		// pMsisdn is appended verbatim, so a value of 123 yields ...?msisdn=123.
		vUrl 							= vUrl + "?msisdn="+pMsisdn;			

		HttpGet httpGet 				= new SecureHttpGet(vUrl, context);

		AccountSummaryOutDTO vAccountSummaryOutDTO = null;	

		// execute passes the response to the handler and, under Apache HttpClient's
		// ResponseHandler contract, releases the connection after the handler returns or throws.
		vAccountSummaryOutDTO = httpclient.execute(httpGet, new AccountSummaryResponseHandler());

		return vAccountSummaryOutDTO;
	}


	public ExtendedAccountSummaryOutDTO getExtendedAccountSummary(Context context, String pLinkedMsisdn) throws ClientProtocolException, IOException
	{

		HttpClient httpclient 			= new SecureHttpClient(context);

		StringBuilder vUrlSB 			= new StringBuilder (context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_extended_account_summary));
		// Unlike getAccountSummary, msisdn here is the application's MAH msisdn read from the
		// BrivevikApplication singleton, and the caller's value goes into linkedmsisdn; MAH 111
		// and linked 222 give ...?msisdn=111&linkedmsisdn=222.
		vUrlSB.append("?msisdn=");
		vUrlSB.append(BrivevikApplication.getInstance().getMAHMsisdn());
		vUrlSB.append("&linkedmsisdn=");
		vUrlSB.append(pLinkedMsisdn);

		HttpGet httpGet 				= new SecureHttpGet(vUrlSB.toString(), context);

		ExtendedAccountSummaryOutDTO vExtendedAccountSummaryOutDTO = null;	

		vExtendedAccountSummaryOutDTO = httpclient.execute(httpGet, new ExtendedAccountSummaryResponseHandler());

		return vExtendedAccountSummaryOutDTO;
	}

	public AccountBalancesOutDTO getAccountBalances(Context context, String pLinkedMsisdn)
			throws ClientProtocolException, IOException {
		HttpClient httpclient 		= new SecureHttpClient(context);
		String vUrl = context.getResources().getString(R.string.url_base)
				+ context.getResources().getString(R.string.url_account_balances);
		// Same msisdn/linkedmsisdn pairing as the extended summary, plus a fixed servicetype=ALL:
		// MAH 111 and linked 222 give ...?msisdn=111&linkedmsisdn=222&servicetype=ALL.
		vUrl = vUrl + "?msisdn=" + BrivevikApplication.getInstance().getMAHMsisdn() + "&linkedmsisdn="
				+ pLinkedMsisdn + "&servicetype=ALL";
		System.out.println("getAccountBalances url: " + vUrl);

		HttpGet httpGet = new SecureHttpGet(vUrl, context);

		AccountBalancesOutDTO vAccountBalancesOutDTO = null;
		vAccountBalancesOutDTO = httpclient.execute(httpGet, new AccountBalancesResponseHandler());
		return vAccountBalancesOutDTO;
	}


	/**
	 * Non-static inner class, so it can call the enclosing DAO's handleTimeoutMessage unqualified.
	 */
	private class AccountSummaryResponseHandler implements ResponseHandler<AccountSummaryOutDTO>
	{

		public AccountSummaryOutDTO handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
		{
			final int vStatusCode 						= response.getStatusLine().getStatusCode();
			// handleTimeoutMessage sees every status code before the 401 check, so anything it
			// throws takes precedence over the token error.
			handleTimeoutMessage(vStatusCode);

			if(vStatusCode==401)
			{
				// A 401 ends handling before the body is touched, so callers get
				// InvalidTokenException instead of a DTO.
				throw new InvalidTokenException("The token is invalid.");
			}

			AccountSummaryOutDTO vAccountSummaryOutDTO = new AccountSummaryOutDTO();			
			BufferedReader vBufferedReader = null;

			try
			{
				// getContent may throw IllegalStateException when the content cannot be provided;
				// the reader decodes with the platform default charset.
				vBufferedReader = new BufferedReader (new InputStreamReader(response.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper = new ObjectMapper();
				// readValue replaces the placeholder; every exception below is rethrown, so the
				// method returns only what readValue produced.
				vAccountSummaryOutDTO = vObjectMapper.readValue(vBufferedReader, AccountSummaryOutDTO.class);

			}
			catch (IllegalStateException e)
			{
				throw e;
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				//Close the streams
				if(vBufferedReader != null)
				{
					try {
						// A close failure is only logged, so it neither hides an exception from
						// parsing nor discards a parsed result.
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(AccountSummaryDAO.class.getName(), e.getMessage(), e);
					}
				}

			}
			return vAccountSummaryOutDTO;
		}
	}

	/**
	 * Same flow as AccountSummaryResponseHandler, but it maps the body onto
	 * ExtendedAccountSummaryOutDTO.
	 */
	private class ExtendedAccountSummaryResponseHandler implements ResponseHandler<ExtendedAccountSummaryOutDTO>
	{

		public ExtendedAccountSummaryOutDTO handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
		{
			final int vStatusCode 								= response.getStatusLine().getStatusCode();	
			handleTimeoutMessage(vStatusCode);

			if(vStatusCode==401)
			{
				throw new InvalidTokenException("The token is invalid.");
			}


			ExtendedAccountSummaryOutDTO vExtendedAccountSummaryOutDTO 	= new ExtendedAccountSummaryOutDTO();			

			BufferedReader vBufferedReader = null;

			try
			{
				vBufferedReader = new BufferedReader (new InputStreamReader(response.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper = new ObjectMapper();

				vExtendedAccountSummaryOutDTO = vObjectMapper.readValue(vBufferedReader, ExtendedAccountSummaryOutDTO.class);
			}
			catch (IllegalStateException e)
			{
				throw e;
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				//Close the streams
				if(vBufferedReader != null)
				{
					try {
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(AccountSummaryDAO.class.getName(), e.getMessage(), e);
					}
				}

			}
			return vExtendedAccountSummaryOutDTO;
		}
	}

	/**
	 * Same flow as the other handlers, mapping onto AccountBalancesOutDTO, with the status code
	 * also printed to standard output first, 401s included.
	 */
	private class AccountBalancesResponseHandler implements
			ResponseHandler<AccountBalancesOutDTO> {

		public AccountBalancesOutDTO handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			final int vStatusCode = response.getStatusLine().getStatusCode();
			System.out.println("vStatusCode" + vStatusCode);

			handleTimeoutMessage(vStatusCode);

			if (vStatusCode == 401) {
				throw new InvalidTokenException("The token is invalid.");
			}

			AccountBalancesOutDTO vExtendedAccountSummaryOutDTO =  new AccountBalancesOutDTO();
			BufferedReader vBufferedReader = null;

			try {
				vBufferedReader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper = new ObjectMapper();
				// The placeholder is always replaced here, because both catch blocks rethrow
				// before the return can run.
				vExtendedAccountSummaryOutDTO = vObjectMapper.readValue(vBufferedReader,
						AccountBalancesOutDTO.class);
			} catch (IllegalStateException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				// Close the streams
				if (vBufferedReader != null) {
					try {
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(AccountSummaryDAO.class.getName(), e.getMessage(), e);
					}
				}

			}
			return vExtendedAccountSummaryOutDTO;
		}
	}
}
