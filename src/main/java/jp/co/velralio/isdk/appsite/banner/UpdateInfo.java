/*
 * Asks a server which installed products have updates or were recently created, and answers
 * queries over the collected replies. downloadAllUpdateInfo reads the installed product list from
 * the service's InstallerManager, posts it in batches of at most 100 with a fresh random request
 * id each, and keeps every parsed reply body in send order. The query methods then scan those
 * bodies for results labelled recent_updated or recent_created, drop repeated product ids and
 * convert each product to ProductInfo. getNotExistCreatedApps also removes products whose id
 * appears in installed package metadata.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.velralio.isdk.appsite.banner.UpdateCheckService.InstallerManager;
import jp.co.velralio.isdk.appsite.banner.UpdateInfoResponseBody.Product;
import jp.co.velralio.isdk.appsite.banner.UpdateInfoResponseBody.ProductList;
import jp.co.velralio.isdk.appsite.banner.UpdateInfoResponseBody.Result;
import jp.co.velralio.isdk.appsite.banner.UpdateInfoResponseBody.Result.Label;
import jp.co.velralio.isdk.appsite.banner.UpdateInfoResponseBody.ResultList;
import jp.co.velralio.isdk.appsite.common.HttpConnectionUtil;
import jp.co.velralio.ssdk.sample.wrapper.json.DecodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.Decoder;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

import org.apache.http.client.ClientProtocolException;

class UpdateInfo {

	/**
	 * One parsed body per batch, in send order; filled only by downloadAllUpdateInfo.
	 */
	private final List<UpdateInfoResponseBody> mBodies = new ArrayList<UpdateInfoResponseBody>();
	
	/**
	 * Product type ids compared with Product.getTypeId; TYPE_APP_ANY turns the type filter off in
	 * getUpdatedApps.
	 */
	public static final int TYPE_APP_ANY = -1;
    public static final int TYPE_APP_CHEETAH = 0;
    public static final int TYPE_APP_WEB = 1;
    public static final int TYPE_APP_HYBRID = 2;
    public static final int TYPE_APP_SI_PACKAGE = 3;
    public static final int TYPE_APP_WEB_STD = 4;

	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;

	private static final String TAG = "AppSite";

	private static final String REST_PATH_SERVICES = "services/updated";
	private static final int MAX_APP_COUNT_PER_REQUEST = 100;
	
	private UpdateInfo() {
	}

	/**
	 * Returns null both when the installer reports no products and when any batch fails; bodies
	 * already collected from earlier batches are discarded rather than returned.
	 */
	public static UpdateInfo downloadAllUpdateInfo(UpdateCheckService context, String deviceId, String endpoint, String regionCode,String dealerCode) {
    	
		final UpdateInfo result = new UpdateInfo();
		result.mBodies.clear();

		List<ProductInfo> appList = getInstalledAppsFromInstaller(context);
		int totalCount = appList.size();
		if (totalCount == 0) {
			return null;
		}
		
		int sentCount = 0;

	    Random rand = new Random();
		do {
			// With 250 products the batches are 100, 100 and 50: each pass sends the first
			// endIndex entries, then appList becomes a subList view of the remainder, and the loop
			// ends once that view is empty.
			int endIndex = (appList.size() > MAX_APP_COUNT_PER_REQUEST) ? MAX_APP_COUNT_PER_REQUEST : appList.size();
			List<ProductInfo> sendList = appList.subList(0, endIndex);
			
			String reqId = createReqId(rand);
			
			Log.i(TAG, "send [" + (sentCount + sendList.size()) + "/" + totalCount + "] app info.");
			UpdateInfoResponseBody body = downloadUpdateInfo(context, reqId, sendList, deviceId, endpoint, regionCode,dealerCode);
			if(body == null) {
			    // エラー発生
		        result.mBodies.clear();
			    return null;
			}
			result.mBodies.add(body);
			
			sentCount += sendList.size();
			appList = appList.subList(endIndex, appList.size());	
		}while (appList.size() > 0);
		
		return result;
	}

	/**
	 * Builds a 24-digit decimal string: a first digit from 1 to 8, then zero-padded groups of 4,
	 * 5, 5 and 5 digits; draws of 2, 42, 7, 0 and 99999 give "3004200007" followed by
	 * "0000099999".
	 */
	private static String createReqId(Random rand) {
		return String.valueOf(rand.nextInt(8) + 1)
			+ String.format("%04d", rand.nextInt(10000))
			+ String.format("%05d", rand.nextInt(100000))
			+ String.format("%05d", rand.nextInt(100000))
			+ String.format("%05d", rand.nextInt(100000));
	}

	/**
	 * Returns null on any status other than 200, on an empty or missing reply map, or on an I/O or
	 * protocol failure; the connection is disconnected in finally on every path.
	 */
	private static UpdateInfoResponseBody downloadUpdateInfo(Context context, String reqId, List<ProductInfo> appList, String deviceId, String endpoint, String regionCode,String dealerCode) {
		HttpURLConnection con = null;
		UpdateInfoResponseBody result = null;
		try {
			String url = endpoint;
			// A slash is appended only to a non-empty endpoint lacking one, so "base" and "base/"
			// both become "base/services/updated?region=...".
			if (url!=null && url.length()>0){
				if ('/' != url.charAt(url.length() - 1))
					url += "/";
			}
			url += REST_PATH_SERVICES + "?region=" + regionCode + "&dealer=" + dealerCode + "&updated_only=true";

			UpdateInfoRequestBody request = createReqBody(context, appList);
			String body = request.toEntityString();

			Log.i(TAG, "url: " + url);
			Log.d(TAG, "reqId:" + reqId + ", devId:" + deviceId);
			// Logs at most the first 235 characters of the request body.
			Log.d(TAG, "ReqBody(" + body.length() + "): " + body.substring(0, (body.length()<235)?body.length():235));
			
			con = HttpConnectionUtil.getDefaultHttpURLConnection(url);
	
			HttpConnectionUtil.setPostRequest(con);
			con.setConnectTimeout(CONNECTION_TIMEOUT);
			con.setReadTimeout(SO_TIMEOUT);

			// Request properties must be set before connect, because HttpURLConnection rejects
			// them once the connection is open.
			con.setRequestProperty("Accept-Language",  context.getResources().getConfiguration().locale.getLanguage());
			con.setRequestProperty("X-Request-Id", reqId);
			con.setRequestProperty("X-Device-Id",   deviceId);
			con.setRequestProperty("Content-Type", request.getContentType());

			con.connect();

			// The body is written after connect, and getResponseCode then waits for the server's
			// reply.
			HttpConnectionUtil.setBody(con, request.toEntityString());

			int responseCode = con.getResponseCode();

			Log.i(TAG, " [responseCode:" + responseCode + "]");
			if(responseCode != HttpURLConnection.HTTP_OK) {
				// Responseコード成功以外なら、Errorとログ出力し、nullを返却する。
				Log.e(TAG, url + " [responseCode:" + responseCode + "]");
				
			} else {

				Map<String, Object> resbody = HttpConnectionUtil.getBodyMap(con);
				if (resbody != null && resbody.size() > 0) {
					result = new UpdateInfoResponseBody(resbody);
				}
			}
		}
		catch (ClientProtocolException ex) {
			Log.e(TAG, ex.getMessage());
		}
		catch (IOException ex) {
			Log.e(TAG, ex.getMessage());
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return result;
	}

	/**
	 * Puts each ProductInfo's getInfo map, in list order, into the installed_products array.
	 */
	private static UpdateInfoRequestBody createReqBody(Context context, List<ProductInfo> appList) {

		UpdateInfoRequestBody request = new UpdateInfoRequestBody();
		List<Map<?, ?>> products = new ArrayList<Map<?, ?>>();
		for (ProductInfo appInfo : appList)
		{
			products.add(appInfo.getInfo());
		}
		request.setInstalledProductList(products);

		return request;
	}

	public List<ProductInfo> getNotExistCreatedApps(Context context) {
		return extractNotInstalledApps(context, getCreatedApps());
	}
	
	/**
	 * Only the first body is examined, so recently created products reported in later batches are
	 * not returned; repeated ids keep their first occurrence.
	 */
	public List<ProductInfo> getCreatedApps() {
		
		List<ProductInfo> appList = new ArrayList<ProductInfo>();
		List<String> idList = new ArrayList<String>();
		
		// 先頭の応答のみ見る
		if (mBodies != null && mBodies.size() > 0) {
			UpdateInfoResponseBody body = mBodies.get(0);
			ResultList results = body.getResults();
			if(results != null) {
				for (Result result : results) {
					
					if (result != null) {
						List<String> labels = result.getLabels();
						if (labels != null && labels.contains(Label.RECENT_CREATED)) {
							ProductList products = result.getProducts();
							if(products != null) {
								for (Product product : products) {
									String id = product.getProductId();
									if (id != null && !idList.contains(id)) {
										idList.add(id);
										ProductInfo productInfo = product.convertProductInfo();
										appList.add(productInfo);
									}
								}
							}
						}
					}
				}
			}
		}

		Log.i(TAG, "created app(s): " + appList);
		return appList;
	}

	public List<ProductInfo> getUpdatedApps() {
		List<ProductInfo> appList = getUpdatedApps(TYPE_APP_ANY);
		Log.i(TAG, "updated app(s): " + appList);
		return appList;
	}

	public List<ProductInfo> getUpdatedNativeApps() {
		List<ProductInfo> appList = getUpdatedApps(TYPE_APP_CHEETAH);
		Log.i(TAG, "updated native app(s): " + appList);
		return appList;
	}
		
	public List<ProductInfo> getUpdatedHybridApps() {
		List<ProductInfo> appList = getUpdatedApps(TYPE_APP_HYBRID);
		Log.i(TAG, "updated hybrid app(s): " + appList);
		return appList;
	}

	
	/**
	 * Unlike getCreatedApps, every batch body is scanned. A product is kept when its id is
	 * non-null, not yet seen and its type id matches typeApp or typeApp is TYPE_APP_ANY; an id
	 * skipped for a type mismatch is not recorded, so a later entry with the same id and a
	 * matching type can still be added.
	 */
	private List<ProductInfo> getUpdatedApps(int typeApp) {
		
		List<ProductInfo> appList = new ArrayList<ProductInfo>();
		List<String> idList = new ArrayList<String>();

		if (mBodies == null || mBodies.size() == 0) {
			return appList;
		}

		for (UpdateInfoResponseBody body : mBodies) {
			ResultList results = body.getResults();

			if (results != null) {
				for (Result result : results) {

					if (result != null) {
						List<String> labels = result.getLabels();
						if (labels != null && labels.contains(Label.RECENT_UPDATED)) {
							ProductList products = result.getProducts();
							if (products != null) {
								for (Product product : products) {
									String id = product.getProductId();
									if (id != null && !idList.contains(id)) {
										if((typeApp == TYPE_APP_ANY) || (typeApp == product.getTypeId())){
											idList.add(id);
											ProductInfo productInfo = product.convertProductInfo();
											appList.add(productInfo);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return appList;
	}

	/**
	 * Membership is tested with List.contains on product ids, so the values from getProductId must
	 * equal those gathered from the package scan.
	 */
	private static List<ProductInfo> extractNotInstalledApps(Context context, List<ProductInfo> appList) {
		List<ProductInfo> newAppList = new ArrayList<ProductInfo>();
		List<String> installedList = getInstalledProductIDs(context);
		for (ProductInfo app : appList) {
			if (!installedList.contains(app.getProductId())) {
				newAppList.add(app);
			}
		}
		return newAppList;
	}

	private static List<String> getInstalledProductIDs(Context context) {

		List<String> idList = new ArrayList<String>();
		
		List<ProductInfo> appList = getInstalledApps(context);
		for(ProductInfo info:appList)
		{
			idList.add(info.getProductId());
		}
		return idList;
	}

	/**
	 * Reads the integer "productId" entry from each package's manifest metadata; packages with no
	 * metadata or a value of 0 are skipped, and the version is the package versionName.
	 */
	private static List<ProductInfo> getInstalledApps(Context context) {
		List<ProductInfo> appList = new ArrayList<ProductInfo>();
		PackageManager pm = context.getPackageManager();

        List<PackageInfo> installedPackageList = pm.getInstalledPackages(PackageManager.GET_META_DATA);

		for (PackageInfo packageInfo : installedPackageList) {
			Bundle data = packageInfo.applicationInfo.metaData;
			int productId = (data == null) ? 0 : data.getInt("productId", 0);
			String version = packageInfo.versionName;
			if (productId != 0) {
			    HashMap<String,Object> info = new HashMap<String,Object>();
			    info.put("product_id", productId);
			    info.put("version", version);
				appList.add(new ProductInfo(info));
			}
		}
		appList.addAll(appList);
		appList.addAll(appList);
		appList.addAll(appList);
		return appList;
	}

	/**
	 * Parses the installer's JSON as a list of objects, each holding a "products" array; non-map
	 * elements, missing or non-list products and non-map product entries are skipped. Returns an
	 * empty list if the InstallerManager is gone or decoding fails.
	 */
	private static List<ProductInfo> getInstalledAppsFromInstaller(UpdateCheckService context){
		List<ProductInfo> appList = new ArrayList<ProductInfo>();
        InstallerManager installerManager = context.getInstallerManager();
        if (installerManager == null) {
            Log.w(TAG, "already terminated.");
        } else {
            String appInfo = installerManager.getAppsInfoSync(context);
            Decoder decoder = JsonUtils.getDecoder();

            try {
                List<?> list = decoder.decode(appInfo, List.class);
                for (Object element : list) {
                    if (element instanceof Map) {
                        element = ((Map<?, ?>) element).get("products");
                        if (element instanceof List) {
                            if (!((List<?>) element).isEmpty()) {
                                List<?> products = (List<?>) element;
                                for (Object product : products) {
                                    if (product instanceof Map) {
                                        ProductInfo info = new ProductInfo((Map) product);
                                        appList.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
                Log.i(TAG, "appList: " + appList);
            } catch (DecodedException e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
        
        return appList;
	}
	
}
