/*
 * Sends a GET request and returns the response body stream, which the caller reads and closes;
 * SneakyThrows lets checked IO errors escape undeclared.
 */
package info.syviren.testcapitales.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.SneakyThrows;

public class HttpStreamFetcher {

	@SneakyThrows
	public synchronized static InputStream openStream(String apiURL) {
		// Only spaces are escaped, so "a b" becomes "a%20b".
		apiURL = apiURL.replaceAll(" ", "%20");
		URL url = new URL(apiURL);
	
		HttpURLConnection client = (HttpURLConnection)url.openConnection();
		client.setUseCaches(false);
		// Timeouts are in milliseconds: 20 seconds for reads and 15 seconds for connecting.
		client.setReadTimeout(20 * 1000);
		client.setConnectTimeout(15 * 1000);
	
		client.setRequestMethod("GET");
		client.setDoInput(true);
		client.connect();
	
		return client.getInputStream();
	}
}
