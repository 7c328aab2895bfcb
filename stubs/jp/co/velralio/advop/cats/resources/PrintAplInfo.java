// Stand-in for the platform's resource type PrintAplInfo, which Notification names; no job of this app reads it.
package jp.co.velralio.advop.cats.resources;

public class PrintAplInfo {
}
