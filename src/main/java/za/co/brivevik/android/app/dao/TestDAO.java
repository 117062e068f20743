/*
 * Calls a fixed test REST endpoint with a name and a numeric value and parses the JSON reply into
 * a TestOutDTO. test builds the URL and sends a GET through SecureHttpClient and SecureHttpGet. It
 * then hands the reply to TestResponseHandler, which checks the status, rejects 401 with
 * InvalidTokenException and maps the body with Jackson, closing the reader in finally.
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
import za.co.brivevik.android.app.dto.test.TestOutDTO;

public class TestDAO extends BrivevikDAO
{

	private static final int BUFFER_SIZE 	= 8 * 1024;
	
	
	public TestOutDTO test(Context context, String name, int value) throws ClientProtocolException, IOException
	{
		HttpClient httpclient 			= new SecureHttpClient(context);
		// The host is hard-coded rather than read from resources, and name and value are
		// concatenated as given; name abc and value 5 give ...?name=abc&value=5.
		String vUrl 					= "https://qa.telco.example/TestRESTServices/test?name="+name+"&value="+value;
		

		HttpGet httpGet 				= new SecureHttpGet(vUrl, context);
				
		TestOutDTO vTestOutDTO 			= null;	
        
        vTestOutDTO 					= httpclient.execute(httpGet, new TestResponseHandler());    
         
		 return vTestOutDTO;
	}
   
	
	private class TestResponseHandler implements ResponseHandler<TestOutDTO>
	{

		public TestOutDTO handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
		{
			final int vStatusCode 			= response.getStatusLine().getStatusCode();
			// Runs on every status, ahead of the 401 check.
			handleTimeoutMessage(vStatusCode);

			if(vStatusCode==401)
			{
				throw new InvalidTokenException("The token is invalid.");
			}

			TestOutDTO vTestOutDTO 			= new TestOutDTO();			
			BufferedReader vBufferedReader 	= null;

			try
			{
				vBufferedReader 			= new BufferedReader (new InputStreamReader(response.getEntity().getContent()), BUFFER_SIZE);
				ObjectMapper vObjectMapper 	= new ObjectMapper();
				// Parse and read failures propagate, so only a DTO produced by readValue is
				// returned.
				vTestOutDTO 				= vObjectMapper.readValue(vBufferedReader, TestOutDTO.class);
				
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
						// A close failure is logged rather than thrown, so it cannot replace an
						// earlier exception.
						vBufferedReader.close();
					} catch (IOException e) {
						Log.e(TestDAO.class.getName(), e.getMessage(), e);
					}
				}

			}
			return vTestOutDTO;
		}
	}
}
