// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.event;

public interface Listener {
}
