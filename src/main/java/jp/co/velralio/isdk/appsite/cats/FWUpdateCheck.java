/*
 * Asks the device gateway with an HTTP PUT whether a firmware update is reserved, and keeps the
 * result code and the reserved start time. fwUpdateCheck must run before getResult and
 * getStartDate return more than their initial -1 and null. It reads {"check_pull_fw_update_req":
 * {"result": <number>, "start": <epoch seconds>}} into a local result first, so each HTTP 200
 * reply sets mResult afresh. It returns false for -1 and 1, and true for 0 or any other code.
 */
package jp.co.velralio.isdk.appsite.cats;

import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

import org.apache.http.HttpEntity;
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
 * ファームウェア更新要求状態を確認するクラス
 */
public class FWUpdateCheck {
	/**
	 * The reserved update's start, read from "start" in epoch seconds; null until one is read.
	 */
	private Calendar mStartDate;
	/**
	 * The result the service last reported; -1 until one is read.
	 */
	private int mResult = CatsDefine.GW_SYS_CHECK_PULL_FWU_NG_SERVICE_ERROR;

	/**
	 * ファームウェア予約状態を取得する
	 * @return		int
	 */
	public int getResult() {
		return mResult;
	}

	/**
	 * ファームウェア更新開始日時を取得する
	 * @return		Calendar
	 */
	public Calendar getStartDate() {
		// May be null or hold a start read by an earlier call, since it is only replaced when a
		// reply carries "start".
		return mStartDate;
	}

	/**
	 * ファームウェア更新の予約状態を取得する
	 * @param       ipAddr 本体IP
	 * @return 		boolean
	 */
	public boolean fwUpdateCheck(String ipAddr) {
		HttpResponse respose = null;
		try{
			// URL生成する
			String url = "http://" + ipAddr + ":" + CatsDefine.GW_SYS_PORT_NO
						 + CatsDefine.GW_SYS_CHECK_PULL_FW_UPDATE_REQ_URL;

			// Logs the URL built from the IP, port 18305 and the check path.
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
			// Sent with the 10-second connect and read limits set on this call's own client.
			respose = httpClient.execute(putRequest);

			// ステートチェック
			int response_code = respose.getStatusLine().getStatusCode();
			// A non-200 status returns false before mResult or mStartDate change.
			if ( response_code != HttpStatus.SC_OK) {
				Log.e(CatsDefine.TAG, url + " [statusCode:" + response_code + "]");
				return false;
			}

			// レスポンスを解析する
			int result = CatsDefine.GW_SYS_CHECK_PULL_FWU_NG_SERVICE_ERROR;
			HttpEntity entity = respose.getEntity();
			String body = EntityUtils.toString(entity,"UTF-8");

			// body解析
			Map<String, Object> json = GenericJsonDecoder.decodeToMap(body);
			if ( json != null && json.containsKey("check_pull_fw_update_req")) {
				Map<String, Object> obj = (Map<String, Object>)json.get("check_pull_fw_update_req");
				if ( obj.containsKey("result")) {
					BigDecimal bd = (BigDecimal)obj.get("result");
					// The BigDecimal is cut to an int, e.g. 1 when no update is reserved.
					result = bd.intValue();
			    }
				if ( obj.containsKey("start")) {
					mStartDate = Calendar.getInstance();
					// start is epoch seconds and is multiplied by 1000 for milliseconds, so 1000
					// becomes 1000000 ms; the Calendar uses the default time zone.
					mStartDate.setTimeInMillis(((BigDecimal)obj.get("start")).longValue() * 1000);
				}
			}
			// Stored before the check below, so getResult reports the code even when this method
			// returns false; only -1 and 1 fail.
			mResult = result;

			// 戻り値チェック
			if ( result == CatsDefine.GW_SYS_CHECK_PULL_FWU_NG_SERVICE_ERROR
				 || result == CatsDefine.GW_SYS_CHECK_PULL_FWU_NG_NO_RESERVED ) {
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
} // end of  class
