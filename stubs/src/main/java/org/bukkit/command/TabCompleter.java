// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
