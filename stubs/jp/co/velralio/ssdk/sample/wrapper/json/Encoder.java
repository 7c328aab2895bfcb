// Stand-in for the SDK wrapper's JSON encoder; encoding hands on to JSONIC.
package jp.co.velralio.ssdk.sample.wrapper.json;

import net.arnx.jsonic.JSON;

public class Encoder {

    public String encode(Object value) throws EncodedException {
        try {
            return JSON.encode(value);
        } catch (RuntimeException e) {
            throw new EncodedException(e);
        }
    }
}
