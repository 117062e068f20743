/*
 * An Apache HttpGet that adds the app's Authorization header to itself while being constructed.
 * Every constructor sets the URI through super first and then adds the header, because the realm
 * chosen depends on that URI.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import za.co.brivevik.android.app.MyBrivevikApplication;

public class SecureHttpGet extends HttpGet
{

	
	private String PAGE_NAME = "MyBrivevikSG";
	
	private void addBrivevikAuthHeader( Context pContext)
	{
		
		// A URI containing "https" uses getRealm, and anything else uses getHttpRealm. The
		// no-argument constructor leaves the URI null, so it always takes the getHttpRealm branch.
		// A URI set later does not change the header already added.
		if(this.getURI() != null && this.getURI().toString().contains("https"))
		{
			if(MyBrivevikApplication.getInstance().getToken().length() != 0)
				this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\",vodacomauth_token=\"" + MyBrivevikApplication.getInstance().getToken()+ "\"");
			else
				this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\"");
		}
		else
		{
			
			// A non-empty token is appended after the realm; an empty one leaves only the realm.
			if(MyBrivevikApplication.getInstance().getToken().length() != 0)
				this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getHttpRealm() + "\",vodacomauth_token=\"" + MyBrivevikApplication.getInstance().getToken()+ "\"");
			else
				this.addHeader("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getHttpRealm() + "\"");
		}
	}
	
	public SecureHttpGet( Context pContext)
	{
		super();
		
		addBrivevikAuthHeader(pContext);
	}
	
	public SecureHttpGet(URI uri, Context pContext) 
	{
		super(uri);
		
		addBrivevikAuthHeader(pContext);
	}
	
	public SecureHttpGet(String uri, Context pContext) 
	{
		super(uri);
		
		addBrivevikAuthHeader(pContext);
	}
}
