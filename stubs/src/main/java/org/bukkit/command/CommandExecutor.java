// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
