// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
