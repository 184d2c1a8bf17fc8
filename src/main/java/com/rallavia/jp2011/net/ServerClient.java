/*
 * Sends login data and measurement data to the health server as URL-encoded form posts through one
 * shared HTTP client. login posts the credentials as a JSON string and, when the reply parses as a
 * success, keeps the returned token and the username for later callers. uploadData posts a
 * prepared string and reads the success code from the JSON reply. Network failures reach the
 * caller as IOException.
 */
package com.rallavia.jp2011.net;

import com.rallavia.jp2011.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerClient {
	/**
	 * Created when the class loads, so every caller shares one client, token and username.
	 */
	private static ServerClient instance = new ServerClient();
	private HttpClient httpClient = null;
	private String token = null;
	private String username;
	
    public static ServerClient getInstance() { return instance; }    
    private ServerClient () { 
    	httpClient = new DefaultHttpClient();
    	// The connection and read timeouts are both 30 seconds, given as 30*1000 milliseconds.
    	httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30*1000);
    	httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30*1000);
    }
    
    public String getToken() { return token; }
    public String getUsername() { return this.username; }

    /**
     * Returns false for empty credentials, a non-200 status, or a reply that loginResult cannot
     * parse. The token and username change only on success. loginResult must not be null.
     */
    public boolean login(String username, String password, LoginResult loginResult) throws IOException, JSONException {
    	if(username==null || username.isEmpty() || password==null || password.isEmpty()) {
    		AppUtils.logError("login()'s parameters are error.");
    		return false;
    	}
    	
		String target = "https://www.health-server.example/index.php/post/login";

		// The credentials go out as a JSON object with name and password, serialized into the
		// single form field Login.
		JSONObject json = new JSONObject();
    	json.put("name", username);
    	json.put("password", password);
    	String login_string = json.toString();

    	HttpPost request = new HttpPost(target);
    	request.addHeader("Content-Type", "application/x-www-form-urlencoded");

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Login", login_string));
    	// UTF-8 URL encoding keeps non-ASCII names and passwords intact in the form body.
    	HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
    	// explicitly set encoding

    	request.setEntity(entity);
		// An IOException from the request, such as a timeout, is thrown to the caller, and token
		// and username stay unchanged.
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) {
			AppUtils.logError("login()'s result is error.");
			// Frees the shared connection for the next request
			if(response.getEntity()!=null) response.getEntity().consumeContent();
			return false;
		}
		
		// Reads the whole reply body as a string before handing it to LoginResult.
		String result = EntityUtils.toString(response.getEntity());
		if(!loginResult.parse(result)) {
			AppUtils.logError("Parse login()'s result failure.");
			return false;
		}
		
		this.token = loginResult.getToken();
		this.username = username;
		return true;
    }
    
    /**
     * Returns false for a null or empty string, a non-200 status, an empty reply, or a reply that
     * is not a JSON object with a numeric response field. Returns true only when that field is 0.
     * The string is sent as given in the Upload form field.
     */
    public boolean uploadData(String string) throws IOException {
		boolean success = false;

    	if(string==null || string.isEmpty())
    		return success;

    	HttpPost request = new HttpPost("https://www.health-server.example/index.php/post/upload");
    	request.addHeader("Content-Type", "application/x-www-form-urlencoded");

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("Upload", string));
    	HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
    	// explicitly set encoding

    	request.setEntity(entity);
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) {
			AppUtils.logError("login()'s result is error.");
			// Releases the connection the same way login does on a failed status.
			if(response.getEntity()!=null) response.getEntity().consumeContent();
			return success;
		}
		
		String result = EntityUtils.toString(response.getEntity());
		
		try {
			if(result==null || result.isEmpty())
				return false;
			else {
				JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
				// A response of 0 gives true; any other number, such as 1, gives false without an
				// exception.
				success = 0==Integer.parseInt(json.getString("response"));
			}
		}catch(JSONException | ClassCastException | NumberFormatException e) {
			return false;
		}
    	
    	return success;
    }
}
