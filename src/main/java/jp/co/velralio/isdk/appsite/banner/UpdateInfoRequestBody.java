/*
 * Builds the JSON request body for the update query: a map holding the installed product list
 * under installed_products, encoded with JsonUtils and declared as UTF-8 JSON. UpdateInfo fills it
 * through setInstalledProductList and reads it back through toEntityString and getContentType when
 * posting each batch.
 */
package jp.co.velralio.isdk.appsite.banner;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class UpdateInfoRequestBody extends WritableElement implements RequestBody{

	/**
	 * Pairs a product id with its version string.
	 */
	public static class InstalledProduct {
		
		private String product_id;
		private String version;
		
		public InstalledProduct(String productId, String version) {
			this.product_id = productId;
			this.version = version;
		}
		public String getProduct_Id() {
			return product_id;
		}
		public String getVersion() {
			return version;
		}
	}

	private static final String TAG = "AppSite";

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	private static final String KEY_INSTALLED_PRODUCTS = "installed_products";
	
	public UpdateInfoRequestBody() {
		super(new HashMap<String, Object>());
	}
	
	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		String body = "{}";
		
		try {
			body = JsonUtils.getEncoder().encode(values);
	
		} catch (EncodedException e) {
			Log.d(TAG, e.toString());
		}
		return body;
	}

	public List<Map<?, ?>> getInstalledProductList() {
		return getArrayValue(KEY_INSTALLED_PRODUCTS);
	}

	public void setInstalledProductList(List<Map<?, ?>> installedProducts) {
		setArrayValue(KEY_INSTALLED_PRODUCTS, installedProducts);
	}
}
