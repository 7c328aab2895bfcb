/*
 * Wraps the decoded JSON reply map of the update query in typed accessors. A reply holds paging
 * counts and a results array; each Result has labels, a types array and a products array.
 * Result.getProducts copies the result's service_class and the id of its first type into every
 * product map before wrapping them as Product, which is where Product.getServiceClass and
 * getTypeId read them. Product also compares dotted versions numerically over their first three
 * parts.
 */
package jp.co.velralio.isdk.appsite.banner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

class UpdateInfoResponseBody extends Element implements ResponseBody {

	private static final String KEY_TOTAL_RESULTS = "total_results";
	private static final String KEY_PAGE = "page";
	private static final String KEY_ITEMS_PER_PAGE = "item_per_page";
	private static final String KEY_RESULTS = "results";

	public UpdateInfoResponseBody(Map<String,Object> read) {
		super(read);
	}

	/**
	 * A missing count reads as 0; getPage and getItemPerPage follow the same rule.
	 */
	public int getTotalResults() {
		Integer result = getNumberValue(KEY_TOTAL_RESULTS);
		return (result == null) ? 0 : result;
	}

	public int getPage() {
		Integer result = getNumberValue(KEY_PAGE);
		return (result == null) ? 0 : result;
	}

	public int getItemPerPage() {
		Integer result = getNumberValue(KEY_ITEMS_PER_PAGE);
		return (result == null) ? 0 : result;
	}

	/**
	 * Returns null rather than an empty list when the results key is absent, which is why
	 * UpdateInfo checks for null.
	 */
	public ResultList getResults() {
		List<Map<String,Object>> list = getArrayValue(KEY_RESULTS);
		return (list == null) ? null : new ResultList(list);
	}

	public static class Product extends Element {
		
		private static final String KEY_PRODUCT_ID = "product_id";
		private static final String KEY_VERSION = "version";
		private static final String KEY_SERVICE_CLASS = "service_class";
		
		public Product(Map<String,Object> values) {
			super(values);
		}

		public String getServiceClass() { return getStringValue(KEY_SERVICE_CLASS); }
		public String getProductId() { return getStringValue(KEY_PRODUCT_ID); }
		public String getVersion() { return getStringValue(KEY_VERSION); }

		/**
		 * Reads the "id" value that ProductList copied in from the owning result's first type
		 * entry.
		 */
		public int getTypeId() { return getNumberValue("id"); }

		/**
		 * Copies the map into a new HashMap, so ProductInfo receives its own top-level map that
		 * includes the injected service_class and id.
		 */
		public ProductInfo convertProductInfo() {
			HashMap<String,Object> info = new HashMap<String,Object>(); 
			info.putAll(values);
			return new ProductInfo(info);
		}

		/**
		 * Compares the three version parts in order and stops at the first that differs; equal
		 * versions yield false. For example, "1.10.0" against "1.9.5" gives 1=1, then 10>9, so the
		 * result is true.
		 */
		public boolean isNewerThan(String version) {
			boolean result = false;

			int [] checkVersion = getVersionNumbers(version);
			int [] recVersion = getVersionNumbers(getVersion());

			for(int n = 0; n < 3; n++) {
				if(recVersion[n] > checkVersion[n]) {
					result = true;
					break;
				} else if(recVersion[n] < checkVersion[n]) {
					break;
				}
			}
			return result;
		}

		private static int[] getVersionNumbers(String version) {
			int[] nums = new int[3];

			if(version != null) {			
				StringTokenizer tz = new StringTokenizer(version, ".");
				int n = tz.countTokens();
				for(int i = 0; i < n && i < nums.length; i++) {
					try {
						nums[i] = Integer.parseInt(tz.nextToken());
					}
					catch(Exception ex) {
	
					}
				}
			}

			return nums;
		}
	}

	public static class Result extends Element {
		
		private static final String KEY_SERVICE_NAME = "service_name";
		
		private static final String KEY_LABELS = "labels";
		private static final String KEY_PRODUCTS = "products";
		private static final String KEY_TYPE = "types"; // getProducts() の取得のタイミングで、後の結果のTypeIdをセットしておく
		private static final String KEY_TYPE_ID = "id"; 
		private static final String KEY_SERVICE_CLASS = "service_class"; 

		public static class Label {
			public static final String RECENT_UPDATED = "recent_updated";
			public static final String RECENT_CREATED = "recent_created";
		}

		public Result(Map<String,Object> values) {
			super(values);
		}

		public String getServiceName() {
			return getStringValue(KEY_SERVICE_NAME);
		}

		public List<String> getLabels() {
			return getArrayValue(KEY_LABELS);
		}

		/**
		 * Returns null when the result has no products; only the first entry of the types array
		 * supplies the type id.
		 */
		public ProductList getProducts() {
			
			ProductList result = null;
			
			final List<Map<String,Object>> list = getArrayValue(KEY_PRODUCTS);
			if(list != null) {
				@SuppressWarnings("unchecked")
				final List<Map<String,Object>> mapList = getArrayValue(KEY_TYPE);
				Map<String,Object> map = mapList.get(0); // 先頭のtypeを使う
				BigDecimal bigDecimal = (BigDecimal)map.get(KEY_TYPE_ID);
				int typeId = bigDecimal.intValue();
				result = new ProductList(list,getStringValue(KEY_SERVICE_CLASS),typeId);
			}
			
			return result;
		}
	}

	public static class ProductList extends ArrayElement<Product> {
		protected ProductList(List<Map<String,Object>> list,String serviceClass, int typeId) {
			super(list);
			
			// Both keys are written only when a service class is present; the type id goes under
			// the same "id" key that Product.getTypeId reads.
			if((list != null) && (serviceClass != null)){
				for(Map<String,Object> map:list){
					map.put(Product.KEY_SERVICE_CLASS, serviceClass);
					map.put(Result.KEY_TYPE_ID, typeId);
				}				
			}
		}

		@Override
		protected Product createElement(Map<String,Object> map) {
			return new Product(map);
		}
	}

	public static class ResultList extends ArrayElement<Result> {
		protected ResultList(List<Map<String,Object>> list) {
			super(list);
		}

		@Override
		protected Result createElement(Map<String,Object> map) {
			return new Result(map);
		}
	}
}
