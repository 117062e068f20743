/*
 * Both constructors build a plain DefaultHttpClient, one with the given HttpParams and one with
 * its defaults, and configure nothing beyond that.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client of the DAOs. The Authorization headers come with SecureHttpGet/SecureHttpPost;
 * connections use the platform's trust store.
 */
public class SecureHttpClient extends DefaultHttpClient {

	public SecureHttpClient(Context pContext, HttpParams pParams) {
		super(pParams);
	}

	public SecureHttpClient(Context pContext) {
		super();
	}
}
