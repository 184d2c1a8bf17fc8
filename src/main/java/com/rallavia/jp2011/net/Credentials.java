/*
 * Holds a username and password pair with plain getters and setters; the no-argument constructor
 * leaves both fields null.
 */
package com.rallavia.jp2011.net;

public class Credentials {
	private String username;
	private String password;

	public Credentials () {
		username = null;
		password = null;
	}
	
	public Credentials (String username, String password) {
		setUsername(username);
		setPassword(password);
	}
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}
