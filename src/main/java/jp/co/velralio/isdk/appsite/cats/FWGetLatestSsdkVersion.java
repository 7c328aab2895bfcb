/*
 * Asks the device gateway for the latest SSDK version with an HTTP GET and stores it as a float.
 * Call fwLatestGetSsdkVersion with the device IP first; getLatestSsdkVer then returns the parsed
 * value, or -1 if no call has stored one yet. The reply body is decoded with GenericJsonDecoder
 * and read as {"latest_ssdk_version": {"version": "<string>"}}.
 */
package jp.co.velralio.isdk.appsite.cats;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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

/**
 * ファームウェア最新SSDKバージョン情報を取得するクラス
 */
public class FWGetLatestSsdkVersion {
	/**
	 * -1 means nothing has been parsed; a failed call or a reply without the keys leaves the value
	 * as it was, including a value stored by an earlier call.
	 */
	private float mLatestSsdkVer = -1;

	/**
	 * ファームウェア最新SSDKバージョンを取得する
	 * @return		float
	 */
	public float getLatestSsdkVer() {
		return mLatestSsdkVer;
	}

	/**
	 *  ファームウェア最新SSDKバージョンを取得する
	 * @param       ipAddr 本体IP
	 * @return 		boolean
	 */
	public boolean fwLatestGetSsdkVersion(String ipAddr) {
		HttpResponse respose = null;
		try{
			// サイトURL生成する
		    String url = "http://" + ipAddr + ":" + CatsDefine.GW_SYS_PORT_NO
						 +  CatsDefine.GW_SYS_LATEST_SSDK_VERSION_URL;
		    Log.d(CatsDefine.TAG, "url:" + url);

		    //GETを実行する
		    HttpGet getRequest = new HttpGet();
			URI uri = new URI(url);
			getRequest.setURI(uri);

			//TIME OUT チェック
			HttpClient httpClient = new DefaultHttpClient();
			// The timeouts are set on this call's own client, so they govern the connect step and
			// each wait for data for this one request.
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, CatsDefine.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, CatsDefine.SO_TIMEOUT);
			respose = httpClient.execute(getRequest);

			// ステートチェック
			int response_code = respose.getStatusLine().getStatusCode();
			// Any status other than 200, e.g. 404, returns false without touching the stored
			// version.
			if ( response_code != HttpStatus.SC_OK ) {
				Log.e(CatsDefine.TAG, url + " [statusCode:" + response_code + "]");
				return false;
			}

			// body解析
			String body = EntityUtils.toString(respose.getEntity(), "UTF-8");
			Map<String, Object> json = GenericJsonDecoder.decodeToMap(body);
			// A reply without these keys still reaches the final return true, so callers must
			// check getLatestSsdkVer against -1 to tell whether a version was read.
			if ( json != null && json.containsKey("latest_ssdk_version")) {
				Map<String, Object> obj = (Map<String, Object>)json.get("latest_ssdk_version");
				if ( obj.containsKey("version")) {
					// The version arrives as a string, e.g. "1.5" becomes 1.5f; a non-numeric
					// string throws NumberFormatException, which the first catch turns into false.
					mLatestSsdkVer = Float.parseFloat((String)obj.get("version"));
				}
			}
		} catch (NumberFormatException e) {
			// Every caught failure is logged with its message and reported as false.
			Log.e(CatsDefine.TAG, e.getMessage());
			return false;
		} catch (URISyntaxException e) {
			Log.e(CatsDefine.TAG, e.getMessage());
			return false;
		} catch (ClientProtocolException e) {
			Log.e(CatsDefine.TAG, e.getMessage());
			return false;
		} catch (IOException e) {
			Log.e(CatsDefine.TAG, e.getMessage());
			return false;
		}

		return true;
	}
} // end of class
