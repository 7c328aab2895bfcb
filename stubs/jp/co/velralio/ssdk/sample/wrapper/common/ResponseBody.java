// Stand-in for the SDK wrapper's marker of a decoded response body.
package jp.co.velralio.ssdk.sample.wrapper.common;

public interface ResponseBody {
}
