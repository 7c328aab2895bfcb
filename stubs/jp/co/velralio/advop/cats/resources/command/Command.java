// Stand-in for the platform's resource type Command, which Notification names; no job of this app reads it.
package jp.co.velralio.advop.cats.resources.command;

public class Command {
}
