/*
 * An Apache HttpPost that adds Authorization headers when constructed: first one carrying the
 * primary token, then, if a secondary token exists, a second one carrying that.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;

import za.co.brivevik.android.app.MyBrivevikApplication;

public class SecureHttpPost extends HttpPost
{
	private void addBrivevikAuthHeader( Context pContext)
	{
		// Added unconditionally. Unlike SecureHttpGet, the token part is kept even when getToken
		// is empty.
		this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\",vodacomauth_token=\"" + MyBrivevikApplication.getInstance().getToken()+ "\"");
	}
	
	private void addBrivevikAuthSecondaryHeader( Context pContext)
	{
		// addHeader appends rather than replaces, so a non-null secondary token gives the request
		// two Authorization headers, with the primary one first.
		if(MyBrivevikApplication.getInstance().getSecondaryToken() != null)
		{
			this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\",vodacomauth_secondary_token=\"" + MyBrivevikApplication.getInstance().getSecondaryToken()+ "\"");
		}
		
		
	}
	
	public SecureHttpPost( Context pContext)
	{
		super();
		
		addBrivevikAuthHeader(pContext);
		addBrivevikAuthSecondaryHeader(pContext);
	}
	
	public SecureHttpPost(URI uri, Context pContext) 
	{
		super(uri);
		
		
		addBrivevikAuthHeader(pContext);
		addBrivevikAuthSecondaryHeader(pContext);
	}
	
	public SecureHttpPost(String uri, Context pContext) 
	{
		super(uri);
		
		
		addBrivevikAuthHeader(pContext);
		addBrivevikAuthSecondaryHeader(pContext);
	}
	public SecureHttpPost(String uri, Context pContext, boolean pUseAuthToken) 
	{
		super(uri);
		
		
		// Passing false skips both helpers, leaving the post with no Authorization header at all.
		if(pUseAuthToken){
		addBrivevikAuthHeader(pContext);
		addBrivevikAuthSecondaryHeader(pContext);
		}
	}
}
