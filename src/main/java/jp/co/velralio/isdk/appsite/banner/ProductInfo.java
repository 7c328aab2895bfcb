/*
 * Read-only view over a loosely typed product map that returns each known string field, or the
 * empty string when its key is absent. toString joins service class, product id and version with
 * underscores, so "a", "12" and "1.0" give "a_12_1.0".
 */
package jp.co.velralio.isdk.appsite.banner;

import java.util.Map;

public class ProductInfo {
	public static final String PRODUCTS = "products";
	public static final String SERVICE_CLASS = "service_class";
	public static final String PRODUCT_ID = "product_id";
	public static final String VERSION = "version";
	public static final String FROM = "from";

	private final Map<?, ?> info;

	public ProductInfo(final Map<?, ?> info) {
		this.info = info;
	}

	public Map<?, ?> getInfo() {
		return info;
	}

	public String getServiceClass() {
		// A present key with a non-String value throws ClassCastException.
		return info.containsKey(SERVICE_CLASS) ? (String) info.get(SERVICE_CLASS) : "";
	}

	public String getProductId() {
		return info.containsKey(PRODUCT_ID) ? (String) info.get(PRODUCT_ID) : "";
	}

	public String getVersion() {
		return info.containsKey(VERSION) ? (String) info.get(VERSION) : "";
	}

	@Override
	public String toString() {
		return getServiceClass() + "_" + getProductId() + "_" + getVersion();
	}
}
