/*
 * Parses the server's JSON login reply and keeps its response code and, on success, the token.
 */
package com.rallavia.jp2011.net;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginResult implements Serializable {
	private static final long serialVersionUID = -8703924388298335228L;
	private int response = 0;
	private String token = null;
	private int status = 0;
	private String time = null;

	public int getResponse() { return response; }
	public String getToken() { return token; }
	
	/**
	 * Returns true only when the text is a JSON object whose response field parses as the integer
	 * 0 and which also has token and time. Any parse error returns false, but response may already
	 * hold the parsed code, for example 0 when token is missing.
	 */
	public boolean parse(String httpResponseText) {
		boolean result = false;
		if((httpResponseText!=null) && !(httpResponseText.isEmpty())) {
			try{
				JSONObject json = (JSONObject)new JSONTokener(httpResponseText).nextValue();
				response = Integer.parseInt(json.getString("response")); 

				if(0==response) {
					token = json.getString("token");
					time  = json.getString("time");
					result = true;
				}
				else result = false;
			
			}catch(JSONException | ClassCastException | NumberFormatException e) {
				result = false;
			}
		}
		
		return result;
	}
	
}
