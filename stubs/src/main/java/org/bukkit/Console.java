// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The server's console: java -jar this.jar PLUGIN.jar loads the plug-in, then each line of
 * standard input is typed as a player or the console would, and one tick passes after it:
 * join NAME, quit NAME, op NAME, NAME /command args, /command args, NAME tab /command partial,
 * NAME click SLOT [left|right|shift], NAME drag SLOT..., NAME rename TEXT, NAME give MATERIAL
 * [AMOUNT], NAME close, NAME look, wait TICKS, stop.
 */
public class Console {

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar <stand-in jar> <plug-in jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && console.run(line); line = in.readLine()) {
            // each line is run by the loop's condition
        }
        server.stop();
    }

    /** Runs one line and a tick; false once the line is stop. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(words[1]);
                case "op" -> player(words[1]).setOp(true);
                case "wait" -> {
                    for (int i = 1; i < Integer.parseInt(words[1]); i++) server.getScheduler().tick();
                }
                default -> {
                    if (words[0].startsWith("/")) server.dispatch(server.console, line.trim());
                    else act(player(words[0]), words, line.stripLeading().substring(words[0].length()).stripLeading());
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Server.print("! " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        server.getScheduler().tick();
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online.");
        return player;
    }

    private void act(Player player, String[] words, String rest) {
        switch (words.length > 1 ? words[1] : "") {
            case "tab" -> Server.print("[" + player.getName() + "] tab: "
                    + String.join(" ", server.tabComplete(player, rest.substring(3).stripLeading())));
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "drag" -> drag(player, Arrays.stream(words, 2, words.length).map(Integer::valueOf)
                    .collect(Collectors.toCollection(LinkedHashSet::new)));
            case "rename" -> rename(player, rest.substring(Math.min(rest.length(), 7)));
            case "give" -> player.getInventory()
                    .addItem(new ItemStack(material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1))
                    .values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            case "close" -> player.closeInventory(InventoryCloseEvent.Reason.PLAYER);
            case "look" -> look(player);
            default -> {
                if (!rest.startsWith("/")) throw new IllegalArgumentException("Unknown line: " + words[0] + " " + rest);
                server.dispatch(player, rest.trim());
            }
        }
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown material " + name);
        return material;
    }

    private static InventoryView openView(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view.getTopInventory().getType() == InventoryType.CRAFTING) {
            throw new IllegalArgumentException(player.getName() + " has nothing open.");
        }
        return view;
    }

    /**
     * Left picks up, puts down, merges or swaps with the cursor; right picks up half or puts one;
     * shift moves the stack to the other inventory.
     */
    private void click(Player player, int rawSlot, String how) {
        InventoryView view = openView(player);
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        ItemStack slot = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        if (type == ClickType.SHIFT_LEFT) {
            if (slot == null) return;
            view.setItem(rawSlot, null);
            Inventory other = rawSlot < view.getTopInventory().getSize() ? player.getInventory() : view.getTopInventory();
            other.addItem(slot).values().forEach(left -> view.setItem(rawSlot, left));
        } else if (cursor == null) {
            if (slot == null) return;
            ItemStack taken = slot.clone();
            taken.setAmount(type == ClickType.RIGHT ? (slot.getAmount() + 1) / 2 : slot.getAmount());
            slot.setAmount(slot.getAmount() - taken.getAmount());
            view.setItem(rawSlot, slot);
            player.setItemOnCursor(taken);
        } else if (slot == null || slot.isSimilar(cursor)) {
            put(player, view, rawSlot, type == ClickType.RIGHT ? 1 : cursor.getAmount());
        } else {
            view.setItem(rawSlot, cursor);
            player.setItemOnCursor(slot);
        }
    }

    /** Spreads the cursor evenly over the slots that are empty or hold a similar stack. */
    private void drag(Player player, Set<Integer> rawSlots) {
        InventoryView view = openView(player);
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null) throw new IllegalArgumentException(player.getName() + " has nothing on the cursor.");
        InventoryDragEvent event = new InventoryDragEvent(view, rawSlots);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        List<Integer> fit = rawSlots.stream()
                .filter(s -> view.getItem(s) == null || view.getItem(s).isSimilar(cursor)).toList();
        int each = fit.isEmpty() ? 0 : Math.max(1, cursor.getAmount() / fit.size());
        for (int rawSlot : fit) {
            if (player.getItemOnCursor() != null) put(player, view, rawSlot, each);
        }
    }

    /** Moves up to max of the cursor's stack into the slot, which holds at most 64. */
    private static void put(Player player, InventoryView view, int rawSlot, int max) {
        ItemStack cursor = player.getItemOnCursor();
        ItemStack slot = view.getItem(rawSlot);
        int have = slot == null ? 0 : slot.getAmount();
        // Every slot here holds up to 64 of any item, unlike a real server, which caps a slot at
        // the item's own maximum stack size, such as 1 for a sword.
        int move = Math.min(max, 64 - have);
        ItemStack placed = cursor.clone();
        placed.setAmount(have + move);
        view.setItem(rawSlot, placed);
        cursor.setAmount(cursor.getAmount() - move);
        player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
    }

    /** Typing a name in the anvil puts a renamed copy of slot 0 into the result slot 2. */
    private static void rename(Player player, String text) {
        Inventory anvil = player.getOpenInventory().getTopInventory();
        if (anvil.getType() != InventoryType.ANVIL) throw new IllegalArgumentException(player.getName() + " has no anvil open.");
        if (anvil.getItem(0) == null) return;
        ItemStack result = anvil.getItem(0).clone();
        ItemMeta meta = result.getItemMeta();
        meta.displayName(text.isEmpty() ? null : Component.text(text));
        result.setItemMeta(meta);
        anvil.setItem(2, result);
    }

    private static void look(Player player) {
        InventoryView view = player.getOpenInventory();
        Server.print(player.getName() + " sees '" + Server.render(view.title()) + "':" + slots(view.getTopInventory()));
        Server.print(player.getName() + "'s inventory:" + slots(player.getInventory()));
        ItemStack cursor = player.getItemOnCursor();
        Server.print(player.getName() + "'s cursor: " + (cursor == null ? "empty" : cursor) + "; at " + player.getLocation());
    }

    private static String slots(Inventory inventory) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            List<Component> lore = item.getItemMeta().lore();
            text.append("\n  ").append(i).append(": ").append(item);
            if (lore != null) text.append(" [").append(lore.stream().map(Server::render).collect(Collectors.joining(" | "))).append("]");
        }
        return text.isEmpty() ? " nothing" : text.toString();
    }
}
