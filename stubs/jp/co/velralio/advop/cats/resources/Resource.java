// Stand-in for the platform's base of all resource types (Notification, ResourceMap).
package jp.co.velralio.advop.cats.resources;

public abstract class Resource {
}
