// Stand-in for the SDK wrapper's request body of an HTTP call.
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface RequestBody {

    String getContentType();

    String toEntityString();
}
