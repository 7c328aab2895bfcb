// Stand-in for the SDK wrapper's error for a value that cannot be written as JSON.
package jp.co.velralio.ssdk.sample.wrapper.json;

public class EncodedException extends Exception {

    public EncodedException(Throwable cause) {
        super(cause);
    }
}
