/*
 * Builds the URL that every HTTP call opens, optionally moved to another server by a system
 * property, and opens an HttpURLConnection on it. The property is read once, in the constructor.
 */
package com.norvivo.freshap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Every HTTP call of the app opens its connection here. When the system property freshap.server
 * is set (for example http://127.0.0.1:8080), it takes the place of the URL's scheme and host;
 * path and query stay.
 */
public class F1URLConnection {

	public static final String SERVER_PROPERTY = "freshap.server";

	private final URL url;

	public F1URLConnection(String url) throws MalformedURLException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			URL given = new URL(url);
			// getFile() is path plus query, and any #fragment is dropped. So for a server ending
			// in "/" and a URL whose file is /apps?id=7, the trailing slash is stripped and the
			// result has exactly one slash before apps?id=7.
			url = server.replaceAll("/+$", "") + given.getFile();
		}
		this.url = new URL(url);
	}

	public URL getUrl() {
		return url;
	}

	public HttpURLConnection getConn() throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
