// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    String getName();

    boolean isOp();
}
