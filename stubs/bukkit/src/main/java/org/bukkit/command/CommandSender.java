// Stands in for the Bukkit server API: whoever sends a command and reads the answer.
package org.bukkit.command;

/**
 * No permission checks here, unlike Bukkit's CommandSender.
 */
public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
