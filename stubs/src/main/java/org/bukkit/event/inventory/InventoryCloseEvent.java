// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    /** Why the view closed: the player (escape), leaving, another view opening, or a plug-in. */
    public enum Reason {
        PLAYER, DISCONNECT, OPEN_NEW, PLUGIN
    }

    private final Reason reason;

    public InventoryCloseEvent(InventoryView view, Reason reason) {
        super(view);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
