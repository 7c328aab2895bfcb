// Stand-in for the SDK wrapper's JSON entry point.
package jp.co.velralio.ssdk.sample.wrapper.json;

public class JsonUtils {

    public static Decoder getDecoder() {
        return new Decoder();
    }

    public static Encoder getEncoder() {
        return new Encoder();
    }
}
