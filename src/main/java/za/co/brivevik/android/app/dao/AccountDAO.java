/*
 * Gathers account data by building URLs or form bodies from string resources and
 * MyBrivevikApplication session values, then handing them to inherited BrivevikDAO helpers. The
 * overview and balance getters use url_base_unsecured with MyGetAndStore; the top-ten, summary and
 * free-change getters use url_base with httpGetAndStore. The two update methods call
 * getSecondaryToken with the target URL before posting through httpPost. A null session value
 * concatenated or appended to a URL becomes the text "null".
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.account.AccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.account.ChangePricePlanOutDTO;
import za.co.brivevik.android.app.dto.account.FreeChangeOutDTO;
import za.co.brivevik.android.app.dto.account.TopTenLinesOutDTO;
import za.co.brivevik.android.app.dto.balances.AccountBalancesOutDTO;

/**
 * Each getter builds a GET URL from the session values held by MyBrivevikApplication. The key it
 * passes is the linked MSISDN, or the stored MSISDN when the linked one is null or empty, followed
 * by a per-call suffix.
 */
public class AccountDAO extends BrivevikDAO {

	public AccountOverviewOutDTO getAccountOverviewDetails(Context aContext, String aRefresh)
			throws ClientProtocolException, IOException {
		final StringBuilder vUri = new StringBuilder(
				aContext.getResources().getString(R.string.url_base_unsecured))
				.append(aContext.getResources().getString(R.string.url_account_overview));
		vUri.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
		vUri.append("&os=AND");
		vUri.append("&deviceSerial=").append(
				MyBrivevikApplication.getInstance().getDeviceSerial());
		vUri.append("&linkedmsisdn=").append(
				MyBrivevikApplication.getInstance().getLinkedMsisdn());
		// Only the exact string "true" adds the refresh parameter; null or any other value leaves
		// it out.
		if("true".equals(aRefresh)){
			vUri.append("&refresh=").append(aRefresh);
		}
		vUri.append("&token=").append(MyBrivevikApplication.getInstance().getStoredToken());
		vUri.append("&version=").append(MyBrivevikApplication.getInstance().getVersionNumber());
		vUri.append("&loggedIn=").append(MyBrivevikApplication.getInstance().isLoggedIn());

		// With stored msisdn "123" and linked msisdn null or empty the key is
		// "123_account_overview"; with linked "456" it is "456_account_overview".
		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_account_overview";
		AccountOverviewOutDTO vAccountOverviewOutDTO = (AccountOverviewOutDTO) MyGetAndStore(
				aContext, vUri.toString(), AccountOverviewOutDTO.class, vKey);
		return vAccountOverviewOutDTO;
	}
	
	/**
	 * Same request as getAccountOverviewDetails, except that loggedIn is always false and the key
	 * ends in "_pre", so its result is stored apart from the logged-in overview.
	 */
	public AccountOverviewOutDTO getPreLoginAccountOverviewDetails(Context aContext, String aRefresh)
			throws ClientProtocolException, IOException {
		final StringBuilder vUri = new StringBuilder(
				aContext.getResources().getString(R.string.url_base_unsecured))
				.append(aContext.getResources().getString(R.string.url_account_overview));
		vUri.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
		vUri.append("&os=AND");
		vUri.append("&deviceSerial=").append(
				MyBrivevikApplication.getInstance().getDeviceSerial());
		vUri.append("&linkedmsisdn=").append(
				MyBrivevikApplication.getInstance().getLinkedMsisdn());
		if("true".equals(aRefresh)){
			vUri.append("&refresh=").append(aRefresh);
		}
		vUri.append("&token=").append(MyBrivevikApplication.getInstance().getStoredToken());
		vUri.append("&version=").append(MyBrivevikApplication.getInstance().getVersionNumber());
		vUri.append("&loggedIn=false");

		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_account_overview_pre";
		AccountOverviewOutDTO vAccountOverviewOutDTO = (AccountOverviewOutDTO) MyGetAndStore(
				aContext, vUri.toString(), AccountOverviewOutDTO.class, vKey);
		return vAccountOverviewOutDTO;
	}

	public AccountBalancesOutDTO getAccountBalances(Context aContext, String aRefresh)
			throws ClientProtocolException, IOException {
		final StringBuilder vUri = new StringBuilder(
				aContext.getResources().getString(R.string.url_base_unsecured))
				.append(aContext.getResources().getString(R.string.url_account_balances));
		vUri.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
		// The parameter is skipped only for null; an empty linked msisdn still adds
		// "&linkedmsisdn=" with no value, although the key falls back to the stored msisdn for
		// both cases.
		if (MyBrivevikApplication.getInstance().getLinkedMsisdn() != null){
			vUri.append("&linkedmsisdn=").append(
					MyBrivevikApplication.getInstance().getLinkedMsisdn());
		}
		vUri.append("&servicetype=ALL");
		if("true".equals(aRefresh)){
			vUri.append("&refresh=").append(aRefresh);
		}
		vUri.append("&token=").append(MyBrivevikApplication.getInstance().getStoredToken());
		vUri.append("&loggedIn=").append(MyBrivevikApplication.getInstance().isLoggedIn());
		

		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_account_balances";
		AccountBalancesOutDTO vAccountBalancesOutDTO = (AccountBalancesOutDTO) MyGetAndStore(
				aContext, vUri.toString(), AccountBalancesOutDTO.class, vKey);
		return vAccountBalancesOutDTO;
	}

	/**
	 * Get the top ten listing
	 */
	public TopTenLinesOutDTO getTopTenLines(Context aContext, String aType)
			throws ClientProtocolException, IOException {
		// String concatenation here turns a null linked msisdn into "linkedmsisdn=null" in the
		// URL.
		String vUri = aContext.getResources().getString(R.string.url_base);
		vUri = vUri + aContext.getResources().getString(R.string.url_top_ten_lines);
		vUri = vUri + "?msisdn=" + MyBrivevikApplication.getInstance().getStoredMsisdn();
		vUri = vUri + "&linkedmsisdn=" + MyBrivevikApplication.getInstance().getLinkedMsisdn();
		vUri = vUri + "&type=" + aType;

		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_top_ten";
		// Uses httpGetAndStore rather than MyGetAndStore, matching the url_base prefix.
		TopTenLinesOutDTO vTopTenLinesOutDTO = (TopTenLinesOutDTO) httpGetAndStore(aContext,
				vUri.toString(), TopTenLinesOutDTO.class, vKey);
		return vTopTenLinesOutDTO;
	}

	/**
	 * Get the account summary
	 */
	public AccountSummaryOutDTO getAccountSummary(Context aContext)
			throws ClientProtocolException, IOException {
		final StringBuilder vUri = new StringBuilder(
				aContext.getResources().getString(R.string.url_base))
				.append(aContext.getResources().getString(R.string.url_account_summary));
		vUri.append("?msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
		vUri.append("&linkedmsisdn=").append(
				MyBrivevikApplication.getInstance().getLinkedMsisdn());

		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_account_summary";
		AccountSummaryOutDTO vAccountSummaryOutDTO = (AccountSummaryOutDTO) httpGetAndStore(
				aContext, vUri.toString(), AccountSummaryOutDTO.class, vKey);
		return vAccountSummaryOutDTO;
	}

	public VSPOutDTO updateEbilling(Context aContext, String pEmailAddress)
			throws ClientProtocolException, IOException {
		// The e-billing URL is used on its own, not appended to a base URL.
		String vUri = aContext.getResources().getString(R.string.url_update_ebilling);

		getSecondaryToken(aContext,
				aContext.getResources().getString(R.string.url_update_ebilling));

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Sends the stored msisdn, whereas changePricePlan sends the linked one.
		nameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance()
				.getStoredMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("emailaddress", pEmailAddress));
		VSPOutDTO vOutDTO = (VSPOutDTO) httpPost(aContext, vUri.toString(), nameValuePairs, VSPOutDTO.class);
		return vOutDTO;
	}

	public FreeChangeOutDTO getFreeChangeOptions(Context aContext, String pMsisdn)
			throws ClientProtocolException, IOException {
		String vUri = aContext.getResources().getString(R.string.url_base);
		vUri = vUri + aContext.getResources().getString(R.string.url_free_change_options);
		// The URL uses pMsisdn, but the key comes from the session msisdn, so results for
		// different pMsisdn values share one key.
		vUri = vUri + "?msisdn=" + pMsisdn;

		String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		if (vKey == null || vKey.length() == 0)
			vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
		vKey = vKey + "_free_change";

		FreeChangeOutDTO vFreeChangeOutDTO = (FreeChangeOutDTO) httpGetAndStore(aContext,
				vUri.toString(), FreeChangeOutDTO.class, vKey);
		return vFreeChangeOutDTO;
	}

	public ChangePricePlanOutDTO changePricePlan(Context aContext, String pOfferId)
			throws ClientProtocolException, IOException {
		
		HttpParams vHTTPParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(vHTTPParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(vHTTPParams, 60 * 1000);
		
		// The secondary token is requested for the same URL that is then posted to.
		getSecondaryToken(aContext, aContext.getResources()
				.getString(R.string.url_change_price_plan));
		String vUri = aContext.getResources().getString(R.string.url_change_price_plan);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The msisdn field carries the linked msisdn, not the stored one.
		nameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance()
				.getLinkedMsisdn()));
		nameValuePairs.add(new BasicNameValuePair("offerId", pOfferId));

		return (ChangePricePlanOutDTO) httpPost(aContext, vUri, nameValuePairs,
				ChangePricePlanOutDTO.class);		
	}
}
