package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Typed view over a map of result fields; every accessor reads or writes the map held by
 * ResourceMap under the keys below.
 */
public class HybridAppMngResult extends ResourceMap {

    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_ERROR_INFO = "error_info";
    private static final String KEY_KIND = "kind";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_RESULT = "result";

    public HybridAppMngResult(HashMap<String, Object> data) {
        super(data);
    }

    public static String getResourceName() {
        return HybridAppMngResult.class.getSimpleName();
    }

    public String getErrorCode(){
        return (String)data.get(KEY_ERROR_CODE);
    }
    public String getErrorInfo(){
        return (String)data.get(KEY_ERROR_INFO);
    }
    /**
     * Numeric fields arrive as Double, so the getters cast to Double before narrowing; a missing
     * key throws NullPointerException.
     */
    public int getKind(){
        return ((Double)data.get(KEY_KIND)).intValue();
    }
    /**
     * Read as any Number: parsed data holds a Double, which loses the low digits of a product id
     * above 2^53, and setProductId stores a Long.
     */
    public long getProductId(){
        return ((Number)data.get(KEY_PRODUCT_ID)).longValue();
    }
    public int getResult(){
        return ((Double)data.get(KEY_RESULT)).intValue();
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public void setErrorCode(String error_code){
        if (data != null){
            data.put(KEY_ERROR_CODE, error_code);
        }
    }
    public void setErrorInfo(String error_info){
        if (data != null){
            data.put(KEY_ERROR_INFO, error_info);
        }
    }
    /**
     * Stored as a boxed Double so getKind can read it back with the same cast it uses for parsed
     * data.
     */
    public void setKind(double kind){
        if (data != null){
            data.put(KEY_KIND, kind);
        }
    }
    /**
     * Unlike the other numeric setters, this stores a boxed Long, so the id keeps every digit.
     */
    public void setProductId(long product_id){
        if (data != null){
            data.put(KEY_PRODUCT_ID, product_id);
        }
    }
    public void setResult(double result){
        if (data != null){
            data.put(KEY_RESULT, result);
        }
    }

    @Override
    public String toString() {
        return "HybridAppMngResult["+data.toString()+"]";
    }

    //RESULT
    public static final int HYBRID_APP_MNG_RESULT_OK =              0;
    public static final int HYBRID_APP_MNG_RESULT_NG =              1;

    //KIND
    public static final int HYBRID_APP_MNG_INSTALL =                0;
    public static final int HYBRID_APP_MNG_UNINSTALL =              1;
    public static final int HYBRID_APP_MNG_ACTIVATE =               2;
    public static final int HYBRID_APP_MNG_DEACTIVATE =             3;

}
