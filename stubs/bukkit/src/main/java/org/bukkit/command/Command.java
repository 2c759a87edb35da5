// Stands in for the Bukkit server API: a command that a plugin.yml declares.
package org.bukkit.command;

public final class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
