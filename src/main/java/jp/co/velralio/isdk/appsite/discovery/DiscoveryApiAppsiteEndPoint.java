/*
 * Asks the discovery service for the endpoints registered under the /api/appsite scope and returns
 * the first one. One GET is sent with ten-second connect and read timeouts. A non-200 status, a
 * null body map, a missing scope or endpoints key, an I/O failure or an empty list each end in a
 * logged error and a null result.
 */
package jp.co.velralio.isdk.appsite.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import jp.co.velralio.isdk.appsite.common.HttpConnectionUtil;

public class DiscoveryApiAppsiteEndPoint {
	private static final String TAG = "AppSite";
	private static final int CONNECTION_TIMEOUT = 10 * 1000; // Unit : ms
	private static final int SO_TIMEOUT = 10 * 1000; // Unit : ms
	// A system property points runs at another discovery service.
	private static final String DISDCOVERY_URL = System.getProperty("appsite.discovery.url",
			"https://discovery.example/v1/discovery/appsite");

	public String discoveryEndpoint(){

		String scope = "/api/appsite";
		// The scope goes into the query unencoded, giving DISDCOVERY_URL + "?scope=/api/appsite".
		// The same string is later the key looked up in the response body.
		String url = DISDCOVERY_URL + "?"
				+ "scope=" + scope;
		HttpURLConnection conn = null;
		List<String> endpoints = null;
		try {
			conn = HttpConnectionUtil.getDefaultHttpURLConnection(url);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " endpoint get error [responseCode:" + responseCode + "]");
				return null;
			}
			// Check Discovery API endpoint
			Map<String, Object> bodyMap = HttpConnectionUtil.getBodyMap(conn);
			if (bodyMap == null) {
				Log.e(TAG, url + " failed to get endpoint response body.");
			} else {
				if (bodyMap.containsKey(scope)) {
					// The casts assume a body shaped like {"/api/appsite": {"endpoints": [...]}}.
					Map<String, Object> discoveryObj = (Map<String, Object>) bodyMap.get(scope);
					if (discoveryObj.containsKey("endpoints")) {
						endpoints = (List<String>) discoveryObj.get("endpoints");
					}

				}
			}
		} catch (ProtocolException e) {
			Log.e(TAG, url + " endpoint get error [" + e.getClass().getSimpleName() + ": " + e.getMessage() + "]");
		} catch (IOException e) {
			Log.e(TAG, url + " endpoint get error [" + e.getClass().getSimpleName() + ": " + e.getMessage() + "]");
		} finally {
			// Disconnect runs on every path, including the early null return for a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}

		String endpoint = null;
		if (endpoints == null || endpoints.size() == 0) {
			Log.e(TAG, url + " no endpoint.");
		} else {
			endpoint = endpoints.get(0);
		}
		return endpoint;
	}
}
