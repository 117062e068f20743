/*
 * Sends GET and POST requests to a server whose base address comes from string resources, and
 * turns each JSON reply into a VSPOutDTO subclass with Jackson. The GET methods add a random uuid
 * query parameter and go through the private get helper, which uses 60-second timeouts and one
 * retry. They read the whole body and then branch: a body that begins with an html namespace is
 * opened as a VIEW intent, a bare "Unauthorized" body becomes a failed DTO carrying a login
 * message, and any other body is parsed. Most successful replies start the application timer, and
 * the store variants also write the DTO to InternalStorage under the caller's key.
 * httpPostWithSecondaryToken first calls getSecondaryToken, which leaves a header value on the
 * application singleton, and only then sends its form post.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.TimeoutException;
import za.co.brivevik.android.app.dto.VSPMessage;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.util.InternalStorage;

public class BrivevikDAO {
	
	/**
	 * Character buffer size for each BufferedReader this class builds over a response entity.
	 */
	final static int BUFFER_SIZE = 0x2000; // 8K for chunks
	
	/**
	 * Tag passed to logError when closing a response reader fails.
	 */
	private String PAGE_NAME = "MyBrivevikVD"; 
	
    /**
     * The logged-in (primary) MSISDN goes on the URL. pPath and the token are appended without
     * encoding.
     */
    public void getSecondaryToken(Context pContext, String pPath) throws ClientProtocolException, IOException {
    	// Construct the token URL path
        StringBuilder url = new StringBuilder(
        			pContext.getResources().getString(R.string.url_base) 
        			+ pContext.getResources().getString(R.string.url_update));
        
        // The query is built by plain appending: for example, pPath "/a" gives url_base +
        // url_update + "?updateMethodPath=/a&msisdn=<stored msisdn>&token=<stored token>".
        url.append("?updateMethodPath=").append(pPath);
        
        // Send MSISDN and token
        url.append("&msisdn=").append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        url.append("&token=").append(MyBrivevikApplication.getInstance().getStoredToken());

        // Goes through get, so a refused connection, an unverified peer or a socket timeout is
        // retried once before the exception reaches the caller.
        HttpResponse vResponse = get(pContext, url.toString());
        
        BufferedReader in = null;

        String lSecondaryToken = null;
        // Only headers are read here; the response body is never opened or parsed.
        try {
        	// Read the response to obtain the "BrivevikAuth-Secondary-Token"
        	Header[] vHeaders = vResponse.getHeaders("BrivevikAuth-Secondary-Token");
        	// Only the first "BrivevikAuth-Secondary-Token" header is used.
        	if (vHeaders != null && vHeaders.length != 0) {
        		Header vHeader = vHeaders[0];
        		// If the header is missing, lSecondaryToken stays null and that null is still
        		// passed to setSecondaryToken below.
        		lSecondaryToken = vHeader.getValue();
        	}
        } catch (IllegalStateException pE) {
			throw pE;
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException pE) {
					MyBrivevikApplication.getInstance().logError(PAGE_NAME, pE.getMessage(), pE);
				}
			}
		}

        // The token is not returned; later requests can reach it only through the application
        // singleton, so this call has to finish before any request that depends on it.
        MyBrivevikApplication.getInstance().setSecondaryToken(lSecondaryToken);
    }
    
	/**
	 * This method fetches an URL and converts the response into Java objects by
	 * using the ObjectMapper from the Jackson JSON framework.
	 */
	@SuppressWarnings("rawtypes")
	public Object httpGet(Context pContext, String pUrl, Class pClass) throws ClientProtocolException, IOException {

		// A fresh random uuid makes every request URL distinct, and the separator depends on
		// whether a query already exists: "/x" becomes "/x?uuid=..." and "/x?a=1" becomes
		// "/x?a=1&uuid=...".
		if (pUrl.contains("?")) {
			pUrl = pUrl + "&uuid=" + UUID.randomUUID();
		} else {
			pUrl = pUrl + "?uuid=" + UUID.randomUUID();
		}
		
		StringBuilder vJson = new StringBuilder();
		
		HttpResponse vResponse = get(pContext, pUrl);
		
		// A null response makes the method return null rather than throw.
		if (vResponse != null) {
			// Starts as an empty DTO, and this instance is what gets returned if building the
			// Unauthorized DTO below throws, because that catch block leaves the value unchanged.
			VSPOutDTO vVspOutDTO = new VSPOutDTO();
			
			// Only reads the status line and the content length and does not change control flow
			// here; it requires the response to have an entity.
			handleHttpResponse(vResponse);
			
			BufferedReader in = null;
			
			try {
	        	String inputLine;
	
	        	try { 
					try {
						in = new BufferedReader(
								new InputStreamReader(vResponse.getEntity().getContent()), BUFFER_SIZE);
					} catch (IllegalStateException pE) {
						throw pE;
					} catch (IOException pE) {
						throw pE;
					}
	        		
	        		// readLine drops line terminators, so a multi-line body is joined into one
	        		// string before the text checks and the parse.
	        		while ((inputLine = in.readLine()) != null) {
	        			vJson.append(inputLine);
	        		}
	        		
	        		// An html page body is passed to the system as a VIEW intent, with the whole
	        		// body used as the URI. The next if statement is separate, so this same body
	        		// then reaches the JSON parse in the else branch.
	        		if (vJson.toString().startsWith("<html xmlns=\"http://www.w3.org")){
	        			Intent myIntent = null;
	        			try {
	        				myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(vJson.toString()));
	        				pContext.startActivity(myIntent);
	        			} catch (Exception vE){
	        				//TODO: invalid link
	        			}
	        		}
	        		// A body equal to "Unauthorized", in any letter case, is not parsed. Instead a
	        		// pClass instance is built from a fixed template, marked unsuccessful, and
	        		// given one type-2 message in both the messages and the userMessages lists.
	        		if (vJson.toString().equalsIgnoreCase("Unauthorized")) {
	        			VSPMessage[] mess = new VSPMessage[1];
						VSPMessage message1 = new VSPMessage("Please login to the My Brivevik application to continue.", 2);
						mess[0] = message1;
	        			try {
		        			ObjectMapper vObjectMapper = new ObjectMapper();
		        			// pClass must be VSPOutDTO or a subclass of it; any other class makes
		        			// the cast throw, and the catch below ignores that exception.
		        			vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue("{\"surveyUrl\":null,\"userMessages\":[],\"successfull\":true,\"messages\":[]}", pClass);
							vVspOutDTO.setSuccessfull(false);			
							
							vVspOutDTO.setMessages(mess);
							vVspOutDTO.setUserMessages(mess);
	        			} catch (Exception vE){
	        			}
		        		
	        		} else {
		        		ObjectMapper vObjectMapper = new ObjectMapper();
		        		vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(vJson.toString(), pClass);
		        		
		        		// The timer starts only when the parse produced a non-null DTO whose
		        		// successfull flag is true.
		        		if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
		        			MyBrivevikApplication.getInstance().startTimer();
		        		}
		        		
	        		}
	
	    	    } catch (IllegalStateException pE) {
	    			throw pE;
					
	    		} catch (IOException pE) {
					throw pE;
					
				} catch (OutOfMemoryError pE) {
					
					// CLEAR THE CACHE
					MyBrivevikApplication.getInstance().clearCache(true, false);
					
					// THEN DO AN INSTANT RETRY WITHOUT THE CACHE
					try {
	        			// Runs after the cache has been cleared with clearCache(true, false) and
	        			// parses the text already read one more time; if this retry throws
	        			// anything, the original OutOfMemoryError is rethrown.
	        			ObjectMapper vObjectMapper = new ObjectMapper();
	        			vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(vJson.toString(), pClass);
	        		} catch (Exception vE){
	        			//nothing more can be done here
	        			throw pE;
	        		}
					return null;
	    		}
	        } finally {
				// The reader is closed on every exit path, and a failure to close it is logged
				// under PAGE_NAME instead of being thrown.
				if (in != null){
					try {
						in.close();
					} catch (IOException pE) {
						MyBrivevikApplication.getInstance().logError(PAGE_NAME, pE.getMessage(), pE);
					}
				}
			}
		
			return vVspOutDTO;
		}
		
		return null;
	}


	/**
	 * Builds a fresh client for each call, with a 60000 ms connect timeout and a 60000 ms socket
	 * timeout, so a request waits at most a minute to connect and at most a minute of silence
	 * while reading.
	 */
	private HttpResponse get(Context pContext, String pUrl) throws IOException,
			ClientProtocolException {

		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);


		HttpClient httpclient = new SecureHttpClient(pContext, httpParameters);
		HttpGet httpGet = new SecureHttpGet(pUrl, pContext);

		HttpResponse vResponse = null;
		
		try {
			// Three kinds of failure each get exactly one more attempt with the same client and
			// request. A second failure of any kind, or any other IOException on the first
			// attempt, goes to the caller.
			vResponse = httpclient.execute(httpGet);
	    } catch (HttpHostConnectException pHE) {
	    	vResponse = httpclient.execute(httpGet);
	    }catch (SSLPeerUnverifiedException pSPUE) {
	    	vResponse = httpclient.execute(httpGet);
	    } catch (SocketTimeoutException pSTE) {
	    	vResponse = httpclient.execute(httpGet);
	    }
	    
		// Releases only expired pooled connections; the response being returned keeps its entity
		// open so the caller can read it.
		httpclient.getConnectionManager().closeExpiredConnections();
		return vResponse;
	}


	/**
	 * Same branching as httpGetAndStore, but the body is fetched through MyHttpUrlConnection and
	 * every exception is caught, so any failure, including the cast to VSPOutDTO or the storage
	 * write, yields null. An html body starts the VIEW activity and returns an empty VSPOutDTO,
	 * and an Unauthorized body returns the failed login DTO.
	 */
	@SuppressWarnings("rawtypes")
	public Object MyGetAndStore(Context pContext, String pUrl, Class pClass, final String pKey) {
		if (pUrl.contains("?")) {
			pUrl = pUrl + "&uuid=" + UUID.randomUUID();
		} else {
			pUrl = pUrl + "?uuid=" + UUID.randomUUID();
		}
		
		Object vResult = null;
		
		StringBuilder vJson = new StringBuilder();
		
		try{
			MyHttpUrlConnection vConn = new MyHttpUrlConnection(pUrl);
		
			vJson.append(vConn.get()); 
			
			
			if (vJson.toString().startsWith("<html xmlns=\"http://www.w3.org")){
				Intent myIntent = null;

					myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(vJson.toString()));
					pContext.startActivity(myIntent);

					vResult = new VSPOutDTO();
					
 			}else if (vJson.toString().equalsIgnoreCase("Unauthorized")) {
        			VSPMessage[] mess = new VSPMessage[1];
					VSPMessage message1 = new VSPMessage("Please login to the My Brivevik application to continue.", 2);
					mess[0] = message1;

						ObjectMapper vObjectMapper = new ObjectMapper();
					VSPOutDTO vVspOutDTO;
						vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue("{\"surveyUrl\":null,\"userMessages\":[],\"successfull\":true,\"messages\":[]}", pClass);
						vVspOutDTO.setSuccessfull(false);			
						
						vVspOutDTO.setMessages(mess);
						vVspOutDTO.setUserMessages(mess);

					vResult = vVspOutDTO;
				
        		
			}else{

        		ObjectMapper vObjectMapper = new ObjectMapper();
        		vResult = vObjectMapper.readValue(vJson.toString(), pClass);
        		
        		// A successful DTO is written under pKey before the timer starts; if writeObject
        		// throws, the outer catch turns the whole result into null and the timer never
        		// starts.
        		if (vResult!=null) {
        			if ( ((VSPOutDTO) vResult).isSuccessfull()){
	        			InternalStorage.writeObject(pContext, pKey, vResult);
	        			MyBrivevikApplication.getInstance().startTimer();
	        		}
        		}
			}
		} catch (Exception vE){
			vResult = null;
		}
		
		return vResult;
	}
	
	/**
	 * Performs a HttpGet using the URL and using pClass as the class to convert from JSON to POJO
	 */
	public Object httpGetAndStore(Context pContext, String pUrl, Class pClass, String pKey) throws ClientProtocolException, IOException {
		// Delegates with pUseAppTimer true, so a successful fetch is both cached and starts the
		// timer.
		return httpGetAndStore(pContext, pUrl, pClass, pKey, true);
	}
	
	public Object httpGetAndStoreNoAppTimer(Context pContext, String pUrl, Class pClass, final String pKey) throws ClientProtocolException, IOException {
		// Delegates with pUseAppTimer false: a successful DTO is still cached, but the timer is
		// left alone.
		return httpGetAndStore(pContext, pUrl, pClass, pKey, false);
	}
	/**
	 * This method fetches an URL and converts the response into Java objects by
	 * using the ObjectMapper from the Jackson JSON framework.
	 */
	@SuppressWarnings("rawtypes")
	public Object httpGetAndStore(Context pContext, String pUrl, final Class pClass, final String pKey, final boolean pUseAppTimer) throws ClientProtocolException, IOException {
		
		if (pUrl.contains("?")) {
			pUrl = pUrl + "&uuid=" + UUID.randomUUID();
		} else {
			pUrl = pUrl + "?uuid=" + UUID.randomUUID();
		}
		
		StringBuilder vJson = new StringBuilder();
	
		HttpResponse vResponse = get(pContext, pUrl);
		
		if (vResponse != null) {
			// Starts as null, so if the html intent launch throws, or the Unauthorized mapping
			// fails, the method returns null.
			VSPOutDTO vVspOutDTO = null;
			
			BufferedReader in = null;
			
			try {
	        	String inputLine;
	
	        	try { 
					try {
						in = new BufferedReader(
								new InputStreamReader(vResponse.getEntity().getContent()), BUFFER_SIZE);
					} catch (IllegalStateException pE) {
						throw pE;
					} catch (IOException pE) {
						throw pE;
					}
	        		
	        		while ((inputLine = in.readLine()) != null) {
	        			vJson.append(inputLine);
	        		}
	        		// The entity is consumed as soon as it has been fully read, which releases the
	        		// connection before any branching or parsing.
	        		vResponse.getEntity().consumeContent();
	        		
	        		// Gonna do lookups on output well before parsing into object
	        		
	        		if (vJson.toString().startsWith("<html xmlns=\"http://www.w3.org")){
	        			Intent myIntent = null;
	        			try {
	        				myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(vJson.toString()));
	        				pContext.startActivity(myIntent);
	        				// Here the html branch excludes the parse, so an empty DTO is returned
	        				// once the activity has started.
	        				vVspOutDTO = new VSPOutDTO();
	        			} catch (Exception vE){
	        				//TODO: invalid link
	        			}
	        		} else if (vJson.toString().equalsIgnoreCase("Unauthorized")) {
	        			VSPMessage[] mess = new VSPMessage[1];
	        			VSPMessage message1 = new VSPMessage("Please login to the My Brivevik application to continue.", 2);
	        			mess[0] = message1;
	        			try {
	        				ObjectMapper vObjectMapper = new ObjectMapper();
	        				vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue("{\"surveyUrl\":null,\"userMessages\":[],\"successfull\":true,\"messages\":[]}", pClass);
	        				vVspOutDTO.setSuccessfull(false);			
	        				
	        				vVspOutDTO.setMessages(mess);
	        				vVspOutDTO.setUserMessages(mess);
	        			} catch (Exception vE){
	        				vVspOutDTO = null;
	        			}
	        			
	        		} else {
	        			ObjectMapper vObjectMapper = new ObjectMapper();
	        			vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(vJson.toString(), pClass);
	        			
	        			if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
	        				// Stored before the DTO is returned, so the caller's own write and read of
	        				// the same key (the menu at login) come after it. The timer starts only
	        				// after a successful write, and only when pUseAppTimer is set; write
	        				// failures are swallowed.
	        				try {
	        					InternalStorage.writeObject(pContext, pKey, vVspOutDTO);
	        					if(pUseAppTimer){
	        						MyBrivevikApplication.getInstance().startTimer();
	        					}
	        				} catch (Exception e) {
	        					//TODO: a warning that caching failed?
	        				}
		    				
	        				
	        			}
	        			
	        		}
	    	    } catch (IllegalStateException pE) {
	    			throw pE;
					
	    		} catch (IOException pE) {
					throw pE;
					
				} catch (OutOfMemoryError pE) {
					
					// CLEAR THE CACHE
					MyBrivevikApplication.getInstance().clearCache(true, false);
					
					// THEN DO AN INSTANT RETRY WITHOUT THE CACHE
					try {
	        			// The retry also caches a successful DTO but does not start the timer; if
	        			// the retry throws, the original OutOfMemoryError is rethrown.
	        			ObjectMapper vObjectMapper = new ObjectMapper();
	        			vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(vJson.toString(), pClass);
	        			if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
	        				InternalStorage.writeObject(pContext, pKey, vVspOutDTO);
		    			}
	        		} catch (Exception vE){
	        			//nothing more can be done here
	        			throw pE;
	        		}
					return null;
	    		}
	        } finally {
				if (in != null){
					try {
						in.close();
					} catch (IOException pE) {
						MyBrivevikApplication.getInstance().logError(PAGE_NAME, pE.getMessage(), pE);
					}
				}
			}
			return vVspOutDTO;
			
		}
		return null;
	}
	
	/**
	 * Step 1:  Perform a request to get a secondary HTTP auth token
	 * Step 2:  Submit the name-value pairs to the given path
	 */
	protected Object httpPostWithSecondaryToken(Context pContext, String pUrl, List<NameValuePair> pNameValuePairs, Class pClass) throws ClientProtocolException, IOException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new SecureHttpClient(pContext, httpParameters);
		
		// This call must come before the post: it sends its own GET and stores the secondary token
		// on the application singleton. pUrl is still relative at this point and is sent as the
		// updateMethodPath value.
		getSecondaryToken(pContext, pUrl);
		
				
        // pUrl is a path relative to url_base; for example, "/submit" becomes url_base +
        // "/submit".
        pUrl = pContext.getResources().getString(R.string.url_base) + pUrl; // Submit to URL and controller path
        
        HttpPost httpPost = new SecureHttpPost(pUrl, pContext);
        UrlEncodedFormEntity lU = new UrlEncodedFormEntity(pNameValuePairs);
        httpPost.setEntity(lU);
        
        // This request goes through httpclient.execute directly and not through get, so a
        // connection failure or timeout is not retried.
        HttpResponse vResponse = httpclient.execute(httpPost);
		handleHttpResponse(vResponse);
        
        BufferedReader in = null;
        
        VSPOutDTO vVspOutDTO = null;
        try {
        	try {
				in = new BufferedReader(
						new InputStreamReader(vResponse.getEntity().getContent()), BUFFER_SIZE);
			} catch (IllegalStateException pE) {
				throw pE;
			} catch (IOException pE) {
				throw pE;
			}
        	
        	
    		ObjectMapper vObjectMapper = new ObjectMapper();
        	// Jackson reads straight from the stream, so the html and Unauthorized checks of the
        	// GET methods do not apply here, and a body that is not JSON makes readValue throw an
        	// IOException.
        	vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(in, pClass);
        	
        	// The timer starts only for a successful DTO, just as in the GET methods.
        	if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
        		MyBrivevikApplication.getInstance().startTimer();
    		}

	    } catch (IllegalStateException pE) {
			throw pE;
			
		} catch (IOException pE) {
			throw pE;
			
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException pE) {
					MyBrivevikApplication.getInstance().logError(PAGE_NAME, pE.getMessage(), pE);
				}
			}
		}
		
		return vVspOutDTO;
		
	}
	
	/**
	 * Performs a HttpPost and converts the JSON response into an instance of pClass
	 */
	protected Object httpPost(Context pContext, String pUrl, List<NameValuePair> pNameValuePairs, Class pClass) throws ClientProtocolException, IOException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new SecureHttpClient(pContext, httpParameters);
				
        pUrl = pContext.getResources().getString(R.string.url_base) + pUrl; // Submit to URL and controller path

        HttpPost httpPost = new SecureHttpPost(pUrl, pContext);
        UrlEncodedFormEntity lU = new UrlEncodedFormEntity(pNameValuePairs);
        httpPost.setEntity(lU);

        // Like the secondary-token post, this one is sent once with no retry, and the token step
        // is skipped.
        HttpResponse vResponse = httpclient.execute(httpPost);
		handleHttpResponse(vResponse);
        
        BufferedReader in = null;
        
        VSPOutDTO vVspOutDTO = null;
        try {
        	try {
				in = new BufferedReader(
						new InputStreamReader(vResponse.getEntity().getContent()), BUFFER_SIZE);
			} catch (IllegalStateException pE) {
				throw pE;
			} catch (IOException pE) {
				throw pE;
			}
        	
        	
    		ObjectMapper vObjectMapper = new ObjectMapper();
        	// A pClass that is not VSPOutDTO or a subclass makes this cast throw
        	// ClassCastException, which none of the catch blocks below handles.
        	vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(in, pClass);
        	
        	if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
        		MyBrivevikApplication.getInstance().startTimer();
        	}
        	

	    } catch (IllegalStateException pE) {
			throw pE;
			
		} catch (IOException pE) {
			throw pE;
			
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException pE) {
					MyBrivevikApplication.getInstance().logError(PAGE_NAME, pE.getMessage(), pE);
				}
			}
		}
		
		return vVspOutDTO;
		
	}
	
	/**
	 * Checks the HTTP status of the response; no handling is done yet.
	 */
	public void handleHttpResponse(HttpResponse pResponse) {
		// The status is read for redirects, auth failures and 503, but no branch takes any action,
		// so every status falls through to the caller's parse.
		if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY || 
				pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY ||
				pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SEE_OTHER || 
				pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED ||
				pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN ||
				pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_METHOD_NOT_ALLOWED) {
			
			/* TODO Log message */
		}
		if (pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE 
				|| pResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
			
			/* TODO */
		}
		// getEntity() is dereferenced here, so a response without an entity throws
		// NullPointerException before the caller reaches its reader.
		long len = pResponse.getEntity().getContentLength();
	}
	
	/**
	 * Turns a timeout status (408 from the server, 504 from a gateway) into a TimeoutException
	 * for the old screens' handlers.
	 */
	public void handleTimeoutMessage(int pStatusCode) throws TimeoutException {
		// Status 408 (request timeout) and status 504 (gateway timeout) throw; every other code,
		// 200 included, returns normally.
		if (pStatusCode == HttpStatus.SC_REQUEST_TIMEOUT || pStatusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
			throw new TimeoutException("The service took too long to respond. Please try again.");
		}
	}
	
	/**
	 * Returns the MSISDN to act on: the linked MSISDN when it is set.
	 */
	public String getMsisdn(){
		String vMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn();		
		// A null or empty linked value falls back to the stored MSISDN, which is the same one
		// getSecondaryToken puts on its URL.
		if (vMsisdn == null || vMsisdn.length() < 1){
			vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
		}
		return vMsisdn;
	}
	
	/**
	 * Same steps as httpPost, except that the SecureHttpPost is built with a third argument of
	 * false, and a failure to close the reader is dropped without being logged.
	 */
	protected Object httpPostNoToken(Context pContext, String pUrl, List<NameValuePair> pNameValuePairs, Class pClass) throws ClientProtocolException, IOException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new SecureHttpClient(pContext, httpParameters);
				
        pUrl = pContext.getResources().getString(R.string.url_base) + pUrl; // Submit to URL and controller path

        // The only difference from httpPost is this constructor call with the extra false
        // argument.
        HttpPost httpPost = new SecureHttpPost(pUrl, pContext, false);
        UrlEncodedFormEntity lU = new UrlEncodedFormEntity(pNameValuePairs);
        httpPost.setEntity(lU);

        HttpResponse vResponse = httpclient.execute(httpPost);
		handleHttpResponse(vResponse);
        
        BufferedReader in = null;
        
        VSPOutDTO vVspOutDTO = null;
        try {
        	try {
				in = new BufferedReader(
						new InputStreamReader(vResponse.getEntity().getContent()), BUFFER_SIZE);
			} catch (IllegalStateException pE) {
				throw pE;
			} catch (IOException pE) {
				throw pE;
			}
        	
        	
    		ObjectMapper vObjectMapper = new ObjectMapper();
        	vVspOutDTO = (VSPOutDTO) vObjectMapper.readValue(in, pClass);
        	
        	if (vVspOutDTO != null && vVspOutDTO.isSuccessfull()){
        		MyBrivevikApplication.getInstance().startTimer();
        	}

	    } catch (IllegalStateException pE) {
			throw pE;
			
		} catch (IOException pE) {
			throw pE;
			
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException pE) {
					
					
				}
			}
		}
		
		return vVspOutDTO;
		
	}
	

}
