/*
 * Sends a firmware update request to the device gateway as an HTTP PUT whose parameters all travel
 * in the query string, then keeps the numeric result from the JSON reply for getResult. Mode 0
 * asks for an immediate update with empty start and end, and any other mode sends a two-hour
 * window from startTime. The reply is read as {"pull_fw_update_req": {"result": <number>}}, and
 * negative codes make fwUpdate return false.
 */
package jp.co.velralio.isdk.appsite.cats;

import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * ファームウェアを更新要求をするクラス
 */
public class FWUpdate {
	/**
	 * Starts as SERVICE_ERROR (-10) and stays so when the response carries no result.
	 */
	private int mResult = CatsDefine.GW_SYS_PULL_FW_UPDATE_SERVICE_ERROR;


	/**
	 * サービスより返却された実行結果を取得する
	 * @return		int
	 */
	public int getResult() {
		return mResult;
	}

	/**
	 * ファームウェアを更新要求をする
	 * @param		ipAddr		本体IP
	 * @param		mode		ファームウェア更新開始方式、0：即時実行方式
	 * @param		startTime	計画更新方式の時のみ使用、計画更新の許可開始時間
	 * @param		ssdkver		ファームウェア更新SSDKのバージョン
	 * @return		boolean
	 */
	public boolean fwUpdate(String ipAddr,
							int mode, long startTime, String ssdkver) {

		// Returns true on HTTP 200 with a result that is not a rejection (a negative code).
		HttpResponse respose = null;
		// mResult is not reset at the start of a call, so a reply without a result leaves whatever
		// an earlier call stored.
		try{
			// サイトURL生成する
			String url = "http://" + ipAddr + ":" + CatsDefine.GW_SYS_PORT_NO
						 + CatsDefine.GW_SYS_PULL_FW_UPDATE_REQ_URL;

			// mode check
			if ( mode == CatsDefine.GW_SYS_PULL_FW_UPDATE_EXEC_NOW ) {		// 即時実行方式の場合
				// Immediate mode still sends the start and end keys, only empty, giving
				// "?mode=0&start=&end=".
				url = url + "?mode=" + mode + "&start=" + "&end=";
			} else {
				// start時刻、end時刻をセットする
		        // EndTime＝ＳｔａｒｔＴｉｍｅ＋２時間
		        long end = startTime + 2 * 60 * 60;
				// startTime is in seconds, as the end adds 2 * 60 * 60 = 7200; startTime 1000
				// gives end 8200.
				url = url + "?mode=" + mode
						  +"&start=" + startTime + "&end=" + end;
			}

			// ssdkver is appended without encoding; a character not allowed in a URI, such as a
			// space, makes new URI throw URISyntaxException and the method return false.
			url = url + "&ssdkver=" + ssdkver+"&marketver=" + CatsDefine.GW_SYS_PULL_FW_MARKET_VER_ZOO_BETA_1;
			Log.d(CatsDefine.TAG, "url:" + url);

			//PUTを実行する
			HttpPut putRequest = new HttpPut();
			URI uri = new URI(url);
			putRequest.setURI(uri);

			//TIME OUT チェック
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, CatsDefine.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, CatsDefine.SO_TIMEOUT);
			// A new client per call carries the 10-second connect and read limits for this request
			// only.
			respose = httpClient.execute(putRequest);

			int response_code = respose.getStatusLine().getStatusCode();
			// A non-200 status returns false before the body is read, so mResult keeps its earlier
			// value.
			if ( response_code != HttpStatus.SC_OK ) {
				Log.e(CatsDefine.TAG, url + " [statusCode:" + response_code + "]");
				return false;
			}

			// body解析
			String body = EntityUtils.toString(respose.getEntity(), "UTF-8");
			Map<String, Object> json = GenericJsonDecoder.decodeToMap(body);
			if ( json != null && json.containsKey("pull_fw_update_req")) {
				Map<String, Object> obj = (Map<String, Object>)json.get("pull_fw_update_req");
				if ( obj.containsKey("result")) {
					// The decoder is expected to give numbers as BigDecimal; intValue drops any
					// fraction, so 1.0 becomes 1.
					BigDecimal bd = (BigDecimal)obj.get("result");
					mResult = bd.intValue();
				}
			}

			// 戻り値チェック
			if ( mResult < 0 ) {
				// For example, result -4 is logged and returns false, while 0 or 1 passes to
				// return true; getResult gives the code in either case.
				Log.e(CatsDefine.TAG, url + " [mResult:" + mResult + "]");
				return false;
			}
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
