// Stand-in for the SDK wrapper's read view over one decoded JSON object.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class Element {

    protected final Map<String, Object> values;

    public Element(Map<String, Object> values) {
        this.values = values;
    }

    protected String getStringValue(String key) {
        Object value = values.get(key);
        return (value == null) ? null : value.toString();
    }

    protected Integer getNumberValue(String key) {
        Object value = values.get(key);
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).intValue();
        }
        return (Integer) value;
    }

    @SuppressWarnings("rawtypes")
    protected List getArrayValue(String key) {
        return (List) values.get(key);
    }
}
