/*
 * Asks the device gateway to cancel a reserved firmware update with an HTTP PUT that carries no
 * parameters, and keeps the service's result code. fwUpdateCancel returns true only for HTTP 200
 * with a result of exactly 0. After a false return, getResult tells apart no reservation (1),
 * already started (2) and service error (-1). The reply is read as {"cancel_pull_fw_update_req":
 * {"result": <number>}}.
 */
package jp.co.velralio.isdk.appsite.cats;

import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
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
 * ファームウェア更新要求取り消しをするクラス
 */
public class FWUpdateCancel {
	/**
	 * Starts at -1, so a first reply lacking a result counts as a service error; since it is never
	 * reset, later replies lacking a result keep the previous call's value.
	 */
	private int mResult = CatsDefine.GW_SYS_CANCEL_PULL_FWU_NG_SERVICE_ERROR;

	/**
	 * サービスより返却された実行結果を取得する
	 * @return		int
	 */
	public int getResult() {
		return mResult;
	}

	/**
	 * ファームウェア更新の予約実行要求を取り消す
	 * @param		ipAddr 本体IP
	 * @return 		boolean
	 */
	public boolean fwUpdateCancel(String ipAddr) {

		HttpResponse respose = null;
		try{
			// サイトURL生成する
			String url = "http://" + ipAddr + ":" + CatsDefine.GW_SYS_PORT_NO
						 + CatsDefine.GW_SYS_CANCEL_PULL_FW_UPDATE_REQ_URL;

			// Logs the URL built from the IP, port 18305 and the cancel path.
			Log.d(CatsDefine.TAG, "url:" + url);
			//PUTを実行する
			HttpPut request = new HttpPut();
			URI uri = new URI(url);
			request.setURI(uri);

			//TIME OUT チェック
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, CatsDefine.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, CatsDefine.SO_TIMEOUT);
			// The request goes out with the 10-second connect and read limits set on this call's
			// own client.
			respose = httpClient.execute(request);

			// ステートチェック
			int response_code = respose.getStatusLine().getStatusCode();
			// A non-200 status returns false before mResult is touched.
			if ( response_code != HttpStatus.SC_OK ) {
				Log.e(CatsDefine.TAG, url + " [statusCode:" + response_code + "]");
				return false;
			}

			// レスポンス
			HttpEntity entity = respose.getEntity();
			// The body is decoded as UTF-8 before JSON parsing.
			String body = EntityUtils.toString(entity, "UTF-8");

			// body解析
			Map<String, Object> json = GenericJsonDecoder.decodeToMap(body);
			if ( json != null && json.containsKey("cancel_pull_fw_update_req")) {
				Map<String, Object> obj = (Map<String, Object>)json.get("cancel_pull_fw_update_req");
				if ( obj.containsKey("result")) {
					BigDecimal bd = (BigDecimal)obj.get("result");
					// The number comes as BigDecimal and is cut to an int, e.g. 2 for an update
					// that has already started.
					mResult = bd.intValue();
				}
			}

			// 戻り値チェック
			if ( mResult != CatsDefine.GW_SYS_CANCEL_PULL_FWU_OK ) {
				// Any code but 0 is logged with the URL and gives false, e.g. 1 when nothing was
				// reserved.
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
