// Stands in for the Bukkit server API: a command that a plugin.yml declares.
package org.bukkit.command;

/**
 * Empty, unlike Bukkit's named Command.
 */
public final class Command {
}
