// Stand-in for the SDK wrapper's error for text that is not JSON of the wanted type.
package jp.co.velralio.ssdk.sample.wrapper.json;

public class DecodedException extends Exception {

    public DecodedException(Throwable cause) {
        super(cause);
    }
}
