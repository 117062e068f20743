/*
 * Builds the menu requests. Two GETs hit the unsecured menu URL: one keyed to a subscriber msisdn
 * and one for the logged-out state. A form POST sends the chosen menu ids. The GETs go through the
 * inherited httpGetAndStore with a key per case. The update first calls getSecondaryToken for its
 * URL and then httpPost.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;

public class NewMenuDAO extends BrivevikDAO 
{


	public NewMenuOutDTO getMenu( Context pContext, String pMsisdn) throws ClientProtocolException, IOException 
	{
	    StringBuilder url = new StringBuilder(pContext.getResources().getString(R.string.url_base_unsecured) + pContext.getResources().getString(R.string.url_menu));
	    
	    // For msisdn "123" the URL becomes base plus menu path plus "?msisdn=123&os=AND", and the
	    // key below becomes "123_menu".
	    url.append("?msisdn=").append(pMsisdn);
	    url.append("&os=AND");
	    
		
		String vKey = (pMsisdn);
		
		vKey += ("_menu");
		
		NewMenuOutDTO vNewMenuOutDTO = (NewMenuOutDTO) httpGetAndStore(pContext,url.toString(), NewMenuOutDTO.class,vKey);
		return vNewMenuOutDTO;
	}
	
	public NewMenuOutDTO getMenu( Context pContext) throws ClientProtocolException, IOException 
	{
	    StringBuilder url = new StringBuilder(pContext.getResources().getString(R.string.url_base_unsecured) + pContext.getResources().getString(R.string.url_menu));
	    url.append("?os=AND");
	    
		
		// With no msisdn, the key is the fixed "logout_menu" and the query carries only "os=AND".
		String vKey = "logout";
		
		vKey += ("_menu");
		
		NewMenuOutDTO vNewMenuOutDTO = (NewMenuOutDTO) httpGetAndStore(pContext,url.toString(), NewMenuOutDTO.class,vKey);
		return vNewMenuOutDTO;
	}
	
	public NewMenuOutDTO updateMenu( Context pContext, String pMsisdn, String menuIds) throws ClientProtocolException, IOException 
	{
		String url = pContext.getResources().getString(R.string.url_menu_update);
		// getSecondaryToken is called with the same update URL before the fields are built, so it
		// always runs ahead of httpPost.
		getSecondaryToken(pContext, pContext.getResources().getString(R.string.url_menu_update));
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		
		nameValuePairs.add(new BasicNameValuePair("msisdn",pMsisdn));
		nameValuePairs.add(new BasicNameValuePair("os", "AND"));
		nameValuePairs.add(new BasicNameValuePair("menuIds", menuIds));
		
		
		NewMenuOutDTO vNewMenuOutDTO = (NewMenuOutDTO) httpPost(pContext,url.toString(), nameValuePairs, NewMenuOutDTO.class);
		return vNewMenuOutDTO;
	}

}
