/*
 * Turns a JSON string into a Map or List using the decoder that JsonUtils supplies. If decoding
 * throws DecodedException, it returns an empty immutable collection instead of passing the
 * exception on.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.json.DecodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.Decoder;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class GenericJsonDecoder {

    private static <T> T decode(String json, Class<T> clazz) throws DecodedException {
        Decoder decoder = JsonUtils.getDecoder();
        return decoder.decode(json, clazz);
    }
    
    /**
     * Raw Map.class is decoded and assigned unchecked, so K and V are never verified; a mismatched
     * type only surfaces when the caller reads an entry.
     */
    public static <K, V> Map<K, V> decodeToMap(String json) {
        Map<K, V> map;
        try {
            map = decode(json, Map.class); 
        } catch (DecodedException e) {
            map = Collections.<K, V>emptyMap();
        }
        return map;
    }
    
    public static <T> List<T> decodeToList(String json) {
        List<T> list;
        try {
            list = decode(json, List.class); 
        } catch (DecodedException e) {
            list = Collections.<T>emptyList();
        }
        return list;
    }

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private GenericJsonDecoder(){}
}
