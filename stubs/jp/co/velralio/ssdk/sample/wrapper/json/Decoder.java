// Stand-in for the SDK wrapper's JSON decoder; decoding hands on to JSONIC (numbers become BigDecimal).
package jp.co.velralio.ssdk.sample.wrapper.json;

import net.arnx.jsonic.JSON;

public class Decoder {

    public <T> T decode(String json, Class<T> clazz) throws DecodedException {
        T value;
        try {
            value = JSON.decode(json, clazz);
        } catch (RuntimeException e) {
            throw new DecodedException(e);
        }
        if (value == null) {
            throw new DecodedException(new IllegalArgumentException("no JSON value"));
        }
        return value;
    }
}
