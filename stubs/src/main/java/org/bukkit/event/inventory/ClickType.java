// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT
}
