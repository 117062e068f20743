/*
 * Performs one authenticated GET with HttpURLConnection and returns the whole response body as a
 * single string. The constructor opens the connection and sets the Authorization header, method
 * and timeout. get then reads the body through that shared connection and always disconnects, so
 * construction has to come first.
 */
package za.co.brivevik.android.app.dao;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import za.co.brivevik.android.app.MyBrivevikApplication;

public class MyHttpUrlConnection 
{

	
	private HttpURLConnection myURLConnection ;
	private String PAGE_NAME = "MyVodaconHUC";
	
	public MyHttpUrlConnection(String url)
	{ 
		   URL myURL;
		try 
		{
			
			myURL = new URL(url);
			myURLConnection = (HttpURLConnection)myURL.openConnection();
		    // A URL containing "https" takes its realm from getRealm, and any other URL from
		    // getHttpRealm. A non-empty token is appended after the realm; an empty token leaves
		    // the realm alone.
		    if(url.toString().contains("https"))
			{
				if(MyBrivevikApplication.getInstance().getToken().length() != 0)
					myURLConnection.setRequestProperty("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\",vodacomauth_token=\"" + MyBrivevikApplication.getInstance().getToken()+ "\"");
				else
					myURLConnection.setRequestProperty("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getRealm() + "\"");
			}
			else
			{
				
				if(MyBrivevikApplication.getInstance().getToken().length() != 0)
					myURLConnection.setRequestProperty("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getHttpRealm() + "\",vodacomauth_token=\"" + MyBrivevikApplication.getInstance().getToken()+ "\"");
				else
					myURLConnection.setRequestProperty("Authorization", "BrivevikAuth realm=\"" + MyBrivevikApplication.getInstance().getHttpRealm() + "\"");
			}
			myURLConnection.setRequestMethod("GET");
		    myURLConnection.setUseCaches(false);
		    myURLConnection.setDoInput(true);
		    // 60 * 1000 milliseconds gives a 60-second connect timeout.
		    myURLConnection.setConnectTimeout(60 * 1000);
				
					
			
		} 
		catch (Exception e) 
		{
			
			
		}
		    
	}
	public String get()
	{
		
		StringBuilder total = new StringBuilder();
		String tempResponse = "";
		InputStream in;
		try 
		{
			
			
			in = myURLConnection.getInputStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops line terminators and nothing adds them back, so a body of "a\nb"
			// comes back as "ab".
			while ((line = r.readLine()) != null) 
			{
				total.append(line);
				
			}
			
			
		} 
		catch (Exception e) 
		{
			
		} 
		 finally
			{
				// This runs after success or failure. When reading throws, the catch skips the
				// remaining lines, and whatever was already appended, possibly nothing, is still
				// returned below.
				myURLConnection.disconnect();	 
				
			}
		   tempResponse = total.toString();
		   return tempResponse;
	
	}
}
