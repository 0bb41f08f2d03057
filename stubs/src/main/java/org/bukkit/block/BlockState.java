// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.block;

/** The state of a block that an item can carry. */
public interface BlockState {
}
