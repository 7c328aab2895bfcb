/*
 * Asks the device gateway for the SSDK version installed on the device with an HTTP GET and keeps
 * it as a float. fwGetSsdkVersion must run first; getSsdkVer then returns the parsed value, or -1
 * while none has been stored. The JSON reply is read as {"ssdk_version": {"version": "<string>"}}
 * after decoding with GenericJsonDecoder.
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
 * 本体SSDKバージョン情報を取得するクラス
 */
public class FWGetSsdkVersion {
	/**
	 * Stays -1 until a reply with both keys is parsed, and is never reset, so a failed later call
	 * keeps the earlier version.
	 */
	private float mSsdkVer = -1;

	/**
	 * 本体SSDKバージョンを取得する
	 * @return		float
	 */
	public float getSsdkVer() {
		return mSsdkVer;
	}

	/**
	 * 本体SSDKバージョンを取得する
	 * @param       ipAddr 本体IP
	 * @return 		boolean
	 */
	public boolean fwGetSsdkVersion(String ipAddr) {
		HttpResponse respose = null;
		try{
		    // サイトURL生成する
		    String url = "http://" + ipAddr + ":" + CatsDefine.GW_SYS_PORT_NO
						 + CatsDefine.GW_SYS_SSDK_VERSION_URL;

			// Logs the full URL built from the IP, port 18305 and the SSDK version path.
			Log.d(CatsDefine.TAG, "url:" + url);

		    //GETを実行する
		    HttpGet getSsdkVerRequest = new HttpGet();
			URI uri = new URI(url);
			getSsdkVerRequest.setURI(uri);

			//TIME OUT チェック
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Both limits are 10000 ms and apply only to this call's new client.
			HttpConnectionParams.setConnectionTimeout(params, CatsDefine.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, CatsDefine.SO_TIMEOUT);
			respose = httpClient.execute(getSsdkVerRequest);

			// ステートチェック
			int response_code = respose.getStatusLine().getStatusCode();
			// Any status other than 200 returns false and leaves mSsdkVer unchanged.
			if ( response_code != HttpStatus.SC_OK) {
				Log.e(CatsDefine.TAG, url + " [statusCode:" + response_code + "]");
				return false;
			}

			// body解析
			String body = EntityUtils.toString(respose.getEntity(), "UTF-8");
			Map<String, Object> json = GenericJsonDecoder.decodeToMap(body);
			// If either key is absent the method still returns true, so a caller must compare
			// getSsdkVer with -1 to know whether a version arrived.
			if ( json != null && json.containsKey("ssdk_version")) {
				Map<String, Object> obj = (Map<String, Object>)json.get("ssdk_version");
				if ( obj.containsKey("version")) {
					// The string value is parsed as a float, e.g. "2.0" gives 2.0f; a non-numeric
					// string throws NumberFormatException, handled by the first catch.
					mSsdkVer = Float.parseFloat((String)obj.get("version"));
				}
			}
		} catch (NumberFormatException e) {
			// Each caught failure is logged and turned into false.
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
