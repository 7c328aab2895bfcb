// Stand-in for the SDK wrapper's writable JSON object.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

public class WritableElement extends Element {

    public WritableElement(Map<String, Object> values) {
        super(values);
    }

    protected void setArrayValue(String key, List<?> list) {
        values.put(key, list);
    }
}
