/*
 * Drives /adminkit through the scripted lines of ServerTestBase (op, click, rename, give, drag,
 * close) and checks the open screen's title and items, the last chat message, the player's
 * inventory and config.yml as read back from disk. Creating a kit walks the screens in a fixed
 * order: name anvil, item grid, hotbar, armor, icon and cooldown anvil. Each is left through its
 * Next slot (50, 17, 8 and 8), the path toCooldownAnvil replays. place moves whatever sits in
 * Alice's hotbar slot 0 into a top slot, so that slot must hold the item before each call.
 */
package org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /adminkit: create, edit and delete kits, the refusals, the hand-back and a restart. */
class AdminKitTest extends ServerTestBase {

  @Test
  void createsKitSavedListedAndClaimable() {
    Player alice = toCooldownAnvil("MyKit");
    // A new kit's cooldown anvil starts from 86400 seconds, shown as the name of its slot-0 item;
    // "click 2" takes the anvil's result slot, which submits the typed value.
    assertEquals("86400", name(top(alice).getItem(0)));
    // 0, the least cooldown allowed.
    run("Alice rename 0", "Alice click 2");
    assertEquals("📦 Kit 'MyKit' saved.", last(alice));
    assertEquals("Admin Kit Manager", title(alice));
    // The stock kits Starter and Warrior sit at 9 and 10; by name ignoring case MyKit sorts before
    // both, so the new kit takes slot 9.
    assertEquals("MyKit", name(top(alice).getItem(9)));
    YamlConfiguration config = config();
    assertEquals(0L, config.getLong("kits.MyKit.cooldown", -1));
    // Items are saved in screen order, the item grid's DIAMOND before the hotbar's BREAD, each
    // with the slot it was placed in.
    assertEquals(List.of(Map.of("material", "DIAMOND", "amount", 3, "slot", 9),
        Map.of("material", "BREAD", "amount", 5, "slot", 0)), config.getList("kits.MyKit.items"));
    assertEquals("IRON_HELMET", config.get("kits.MyKit.helmet.material"));
    assertEquals("EMERALD", config.get("kits.MyKit.icon.material"));
    run("Alice /kit");
    assertEquals("MyKit", name(top(alice).getItem(9)));
    assertEquals(Material.EMERALD, top(alice).getItem(9).getType());
    run("Alice close", "Alice /kit MyKit");
    // A 0-second cooldown is shown as "0s", the text formatDuration gives for no time at all.
    assertEquals("📦 Received kit 'MyKit'. Next use in 0s.", last(alice));
    // Each item goes back to the player slot it was saved with; 39 is the helmet slot of a player
    // inventory.
    assertItem(alice.getInventory().getItem(9), Material.DIAMOND, 3);
    assertItem(alice.getInventory().getItem(0), Material.BREAD, 5);
    assertItem(alice.getInventory().getItem(39), Material.IRON_HELMET, 1);
  }

  @Test
  void editKeepsPendingEditsThroughBackAndSaves() {
    Player alice = join("Alice");
    // Slot 9 of the manager is Starter, the first stock kit by name.
    run("op Alice", "Alice /adminkit", "Alice click 9");
    assertEquals("Edit Kit: Starter", title(alice));
    place("DIAMOND", 54, 10);
    // Next (50) leads to the hotbar screen, where Starter's stored stone sword already fills slot
    // 0.
    run("Alice click 50");
    assertItem(top(alice).getItem(0), Material.STONE_SWORD, 1);
    place("APPLE", 18, 2);
    // Back (15) on the hotbar returns to the item grid, and the diamond placed before leaving is
    // still there.
    run("Alice click 15");
    assertEquals("Edit Kit: Starter", title(alice));
    assertItem(top(alice).getItem(10), Material.DIAMOND, 1);
    run("Alice click 50");
    assertItem(top(alice).getItem(2), Material.APPLE, 1);
    // Next (17) opens the armor screen, whose slot 0 holds Starter's stored leather helmet.
    run("Alice click 17");
    assertItem(top(alice).getItem(0), Material.LEATHER_HELMET, 1);
    place("IRON_BOOTS", 9, 3);
    // Back (6) from the armor screen leads to the hotbar; going forward again shows the boots
    // still in armor slot 3.
    run("Alice click 6");
    assertEquals("Hotbar: Starter", title(alice));
    run("Alice click 15", "Alice click 50", "Alice click 17");
    assertItem(top(alice).getItem(3), Material.IRON_BOOTS, 1);
    // Next (8) from the armor screen opens the icon screen, which holds a stone sword for Starter
    // in slot 0.
    run("Alice click 8");
    assertItem(top(alice).getItem(0), Material.STONE_SWORD, 1);
    run("Alice click 8");
    // The cooldown anvil starts from Starter's stored 3600 seconds, not the new-kit default.
    assertEquals("3600", name(top(alice).getItem(0)));
    run("Alice rename 120", "Alice click 2");
    assertEquals("📦 Kit 'Starter' saved.", last(alice));
    YamlConfiguration config = config();
    assertEquals(120L, config.getLong("kits.Starter.cooldown", 0));
    // The grid's diamond comes first, then the hotbar items by slot, and the stored bread stays at
    // 8.
    assertEquals(List.of(Map.of("material", "DIAMOND", "amount", 1, "slot", 10),
        Map.of("material", "STONE_SWORD", "amount", 1, "slot", 0),
        Map.of("material", "STONE_PICKAXE", "amount", 1, "slot", 1),
        Map.of("material", "APPLE", "amount", 1, "slot", 2),
        Map.of("material", "BREAD", "amount", 16, "slot", 8)), config.getList("kits.Starter.items"));
    assertEquals("LEATHER_HELMET", config.get("kits.Starter.helmet.material"));
    assertEquals("IRON_BOOTS", config.get("kits.Starter.boots.material"));
  }

  @Test
  void deleteRemovesKitFromConfigAndKitCommand() {
    Player alice = join("Alice");
    // Slot 10 is Warrior, the second stock kit by name; Delete is slot 48 of its item grid.
    run("op Alice", "Alice /adminkit", "Alice click 10");
    assertEquals("Edit Kit: Warrior", title(alice));
    run("Alice click 48");
    assertEquals("📦 Kit 'Warrior' deleted.", last(alice));
    assertEquals("Admin Kit Manager", title(alice));
    assertNull(top(alice).getItem(10));
    assertNull(config().get("kits.Warrior"));
    // Starter keeps its 3600-second cooldown, so deleting one kit leaves the others' config in
    // place.
    assertEquals(3600L, config().getLong("kits.Starter.cooldown", 0));
    run("Alice /kit Warrior");
    // /kit now treats the name as unknown and echoes it in lower case.
    assertEquals("! Unknown kit: warrior", last(alice));
  }

  @Test
  void refusesBadNamesControlDragsAndNonOps() {
    Player alice = join("Alice");
    // Button 45 of the manager starts a new kit at the name anvil; a rename with no text submits
    // an empty name.
    run("op Alice", "Alice /adminkit", "Alice click 45", "Alice rename", "Alice click 2");
    assertEquals("! Invalid kit name (1-32 chars, no dots).", last(alice));
    assertEquals(InventoryType.ANVIL, top(alice).getType());
    alice.messages.clear();
    // Only spaces, 33 characters and a dot each get the same refusal while the anvil stays open;
    // clearing the messages first lets all three be checked exactly.
    run("Alice rename    ", "Alice click 2", "Alice rename " + "k".repeat(33), "Alice click 2",
        "Alice rename v1.5", "Alice click 2");
    assertEquals(List.of("! Invalid kit name (1-32 chars, no dots).", "! Invalid kit name (1-32 chars, no dots).",
        "! Invalid kit name (1-32 chars, no dots)."), alice.messages);
    assertEquals(InventoryType.ANVIL, top(alice).getType());
    // 32 characters, the upper bound, passes and opens the item grid under that name.
    run("Alice rename " + "k".repeat(32), "Alice click 2");
    assertEquals("Edit Kit: " + "k".repeat(32), title(alice));
    // A drag touching the Next button is cancelled whole; one over item slots goes through.
    run("Alice give DIAMOND 2", "Alice click 81", "Alice drag 10 50");
    assertNull(top(alice).getItem(10));
    assertEquals(Material.EMERALD_BLOCK, top(alice).getItem(50).getType());
    assertItem(alice.getItemOnCursor(), Material.DIAMOND, 2);
    run("Alice drag 10 11");
    // Slot 11 receiving a diamond shows the drag over item slots was let through.
    assertItem(top(alice).getItem(11), Material.DIAMOND, 1);
    Player bob = join("Bob");
    // Bob is not op, so the server's own permission refusal answers, and the CRAFTING top shows no
    // screen was opened.
    run("Bob /adminkit");
    assertEquals("I'm sorry, but you do not have permission to perform this command.", last(bob));
    assertEquals(InventoryType.CRAFTING, top(bob).getType());
  }

  @Test
  void refusesBadCooldownsAndClosingCancelsSave() {
    Player alice = toCooldownAnvil("MyKit");
    // Negative numbers and text that is not a whole number of seconds get different refusals, and
    // the anvil stays open for another try.
    run("Alice rename -5", "Alice click 2");
    assertEquals("! Cooldown must be 0 or positive.", last(alice));
    assertEquals(InventoryType.ANVIL, top(alice).getType());
    run("Alice rename 1h", "Alice click 2");
    assertEquals("! Enter a valid number (seconds).", last(alice));
    assertEquals(InventoryType.ANVIL, top(alice).getType());
    // Closing the anvil drops the pending save and hands back what the screens held: the diamonds
    // to slot 0 and the icon's emerald to slot 3.
    run("Alice close");
    assertEquals("! Kit save cancelled.", last(alice));
    assertItem(alice.getInventory().getItem(0), Material.DIAMOND, 3);
    assertItem(alice.getInventory().getItem(3), Material.EMERALD, 1);
    assertNull(config().get("kits.MyKit"));
    run("Alice /kit MyKit");
    assertEquals("! Unknown kit: mykit", last(alice));
    // Nothing of the dropped save leaks into the next kit's hotbar.
    run("Alice /adminkit", "Alice click 45", "Alice rename Other", "Alice click 2", "Alice click 50");
    assertEquals("Hotbar: Other", title(alice));
    assertNull(top(alice).getItem(0));
  }

  @Test
  void abandonedEditorHandsPlacedItemsBackOnce() {
    Player alice = join("Alice");
    // A fresh kit's item grid; Back (45) is pressed after diamonds are placed at 9.
    run("op Alice", "Alice /adminkit", "Alice click 45", "Alice rename New", "Alice click 2");
    place("DIAMOND 3", 54, 9);
    run("Alice click 45");
    assertEquals("Admin Kit Manager", title(alice));
    // The diamonds return to slot 0, and slot 1 staying empty shows no second copy was handed out.
    assertItem(alice.getInventory().getItem(0), Material.DIAMOND, 3);
    assertNull(alice.getInventory().getItem(1));
    run("Alice click 45", "Alice rename New", "Alice click 2");
    // A blank place moves what hotbar slot 0 already holds, here the handed-back diamonds, into
    // grid slot 12 before the close.
    place("", 54, 12);
    run("Alice close");
    assertItem(alice.getInventory().getItem(0), Material.DIAMOND, 3);
    assertNull(alice.getInventory().getItem(1));
    // Closing a later screen hands back what the earlier ones carried, and leaves no pending save
    // for the next kit.
    run("Alice /adminkit", "Alice click 45", "Alice rename New", "Alice click 2");
    place("", 54, 9);
    run("Alice click 50");
    place("BREAD 5", 18, 0);
    // Closing the hotbar screen returns both the grid's diamonds and the hotbar's bread, into
    // slots 0 and 1, and nothing more.
    run("Alice close");
    assertItem(alice.getInventory().getItem(0), Material.DIAMOND, 3);
    assertItem(alice.getInventory().getItem(1), Material.BREAD, 5);
    assertNull(alice.getInventory().getItem(2));
    // Warrior's hotbar still shows its stored blade, so nothing from the dropped kit carried over.
    run("Alice /adminkit", "Alice click 10", "Alice click 50");
    assertEquals("Warrior Blade", name(top(alice).getItem(0)));
  }

  @Test
  void savedKitLoadsAfterRestart() throws Exception {
    // The kit is saved with a 60-second cooldown before the restart, so it has to come back from
    // config.yml.
    toCooldownAnvil("MyKit");
    run("Alice rename 60", "Alice click 2");
    restart();
    Player alice = join("Alice");
    run("op Alice", "Alice /adminkit");
    assertEquals("MyKit", name(top(alice).getItem(9)));
    run("Alice close", "Alice /kit MyKit");
    // 60 seconds is shown as "1m".
    assertEquals("📦 Received kit 'MyKit'. Next use in 1m.", last(alice));
    assertItem(alice.getInventory().getItem(9), Material.DIAMOND, 3);
    assertItem(alice.getInventory().getItem(39), Material.IRON_HELMET, 1);
  }

  /** Creates a kit through every screen up to the cooldown anvil, which is left open. */
  private Player toCooldownAnvil(String kit) {
    Player alice = join("Alice");
    run("op Alice", "Alice /adminkit", "Alice click 45", "Alice rename " + kit, "Alice click 2");
    // Three diamonds go to grid slot 9, then Next (50) opens the 18-slot hotbar.
    place("DIAMOND 3", 54, 9);
    run("Alice click 50");
    place("BREAD 5", 18, 0);
    // Next (17) on the hotbar opens the 9-slot armor screen, where the helmet takes slot 0.
    run("Alice click 17");
    place("IRON_HELMET", 9, 0);
    run("Alice click 8");
    // The emerald placed on the following 9-slot screen becomes the kit's icon; Next (8) then
    // opens the cooldown anvil.
    place("EMERALD", 9, 0);
    run("Alice click 8");
    assertEquals(InventoryType.ANVIL, top(alice).getType());
    return alice;
  }

  /**
   * Gives Alice the item (none if blank) into her hotbar slot 0, raw slot size + 27 under a top
   * of that size, and moves it to the top's slot.
   */
  private void place(String item, int size, int slot) {
    if (!item.isEmpty()) run("Alice give " + item);
    // Raw slot size + 27 skips the top and the 27 main-inventory slots and lands on hotbar slot 0:
    // 54 + 27 = 81 under an item grid, 9 + 27 = 36 under a 9-slot screen.
    run("Alice click " + (size + 27), "Alice click " + slot);
  }

  private YamlConfiguration config() {
    // The file is read fresh on each call, so assertions see what the plugin wrote to disk.
    return YamlConfiguration.loadConfiguration(dir.resolve("plugins/DCore/config.yml").toFile());
  }

  private static void assertItem(ItemStack item, Material type, int amount) {
    // Comparing "TYPE xN" strings checks type and amount together and lets an empty (null) slot
    // fail with a readable message instead of a NullPointerException.
    assertEquals(type + " x" + amount, item == null ? null : item.getType() + " x" + item.getAmount());
  }
}
