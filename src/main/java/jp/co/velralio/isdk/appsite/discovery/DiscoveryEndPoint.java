/*
 * Runs the top-page discovery for a device and keeps the returned endpoint list in mEndPoints,
 * which callers read through getEndPoints. discoveryEndPoint sends one GET with the serial number,
 * region and dealer code in the query and the serial number as an X-Device-Id header. It replaces
 * the stored list when a 200 reply holds one under /web/appsite/top. Its boolean result tells
 * whether a non-empty list is held afterwards, so a list kept from an earlier call or set through
 * setEndPoints lets 5xx replies and caught exceptions still report success.
 */
package jp.co.velralio.isdk.appsite.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DiscoveryEndPoint {
	private final String TAG = "AppSite";
	public static final int CONNECTION_TIMEOUT = 10 * 1000; // Unit : ms
	public static final int SO_TIMEOUT = 10 * 1000; // Unit : ms
	// A system property points runs at another discovery service.
	public static final String DISDCOVERY_URL = System.getProperty("appsite.discovery.url",
			"https://discovery.example/v1/discovery/appsite");
	/**
	 * Stays null until a discovery or setEndPoints supplies a list, and is kept across calls
	 * rather than cleared on failure.
	 */
	private ArrayList<String> mEndPoints =  null;

	public ArrayList<String> getEndPoints(){
		return mEndPoints;
	}

	public void setEndPoints(ArrayList<String> mEndPoints){
		this.mEndPoints = mEndPoints;
	}

	public boolean discoveryEndPoint(String serialNo, String region, String maintenanceCode){
		boolean ret = false;
		// Parameters are concatenated without URL encoding. A value containing a space makes new
		// URI throw URISyntaxException, which leads to the fallback at the end.
		String url = DISDCOVERY_URL + "?"
				+ "scope=/web/appsite/top"
				+ "&serial_id=" + serialNo
				+ "&region=" + region
				+ "&dealer=" + maintenanceCode;
		try{
			HttpGet getRequest = new HttpGet();
			URI uri = new URI(url);
			getRequest.setURI(uri);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParam = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParam, SO_TIMEOUT);
			getRequest.addHeader("X-Device-Id", serialNo);
			HttpResponse resp = httpClient.execute(getRequest);

			int statusCode = resp.getStatusLine().getStatusCode();

			if(statusCode != HttpStatus.SC_OK){
				// A 503 with three stored endpoints returns true. A 404, or a 503 with none
				// stored, returns false.
				if(statusCode >= 500 && statusCode <= 599
						&& mEndPoints != null && mEndPoints.size() > 0){
					//A 5xx server error still counts as success
					//when endpoints were already received.
					ret = true;
					Log.i(TAG, url + " [statusCode:" + statusCode + "]");
				}else{
					ret = false;
					Log.e(TAG, url + " [statusCode:" + statusCode + "]");
				}
			}else{
				String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Map<String, Object> generalRespMap = GenericJsonDecoder.decodeToMap(body);
				if(generalRespMap != null && generalRespMap.containsKey("/web/appsite/top")){
					Map<String, Object> generalRespMapObj = (Map<String, Object>)generalRespMap.get("/web/appsite/top");
					if(generalRespMapObj.containsKey("endpoints")){
						// A 200 body without the scope or endpoints key leaves the previous list
						// in place, so the check below can still succeed on earlier data.
						mEndPoints = (ArrayList<String>)generalRespMapObj.get("endpoints");
					}
				}
				if(mEndPoints == null
						|| mEndPoints.size() == 0){
					Log.e(TAG, url + " [endpoint get error]");
				}else{
					ret = true;
				}
			}
			// Every completed request returns here, so the fallback below runs only after one of
			// the three caught exceptions.
			return ret;
		}catch(URISyntaxException e){
			Log.e(TAG, e.getMessage());
		}catch(ClientProtocolException e){
			Log.e(TAG, e.getMessage());
		}catch(IOException e){
			Log.e(TAG, e.getMessage());
		}
		// After a failure, endpoints from an earlier discovery still count
		if(mEndPoints == null || mEndPoints.size() <= 0){
			ret = false;
		}else{
			ret = true;
		}
		return ret;
	}
}
