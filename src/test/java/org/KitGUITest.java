/*
 * Drives the /kit screens as the player Alice through typed console lines, then checks the open
 * screen's title, slot items, plain-text names and lore, her own inventory and her last chat
 * message. A test that calls restart gets a new server and must join Alice again, since the old
 * Player belongs to the stopped one. The tests fix the slot layout: kits from 9, the page label at
 * 49, previous at 46, next at 52 and Edit Layout at 51.
 */
package org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The players' kit screens through /kit and clicks: list, claim, refresh, preview, layout, pages. */
class KitGUITest extends ServerTestBase {

  /**
   * Flattens Adventure components to plain text, so names and lore compare as strings.
   */
  static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
  Player alice;

  @BeforeEach
  void alice() {
    alice = join("Alice");
  }

  String title() {
    return title(alice);
  }

  ItemStack top(int slot) {
    return top(alice).getItem(slot);
  }

  /**
   * Slots of Alice's own inventory: 0 to 8 are the hotbar, 38 the chestplate and 39 the helmet; an
   * empty slot gives null.
   */
  Material own(int slot) {
    ItemStack item = alice.getInventory().getItem(slot);
    return item == null ? null : item.getType();
  }

  /**
   * Joins lore lines with |, so an empty lore line shows as || in the expected strings; an item
   * with no lore throws here.
   */
  static String lore(ItemStack item) {
    return item.getItemMeta().lore().stream().map(PLAIN::serialize).collect(Collectors.joining("|"));
  }

  /** Through the screens: preview Starter, edit its layout, move the sword from 0 to 5, save. */
  void saveStarterSwordAt5() {
    // Slot 9 holds Starter and 51 is Edit Layout; clicking 0 then 5 picks the sword up onto the
    // cursor and puts it down, and 50 is expected to save.
    run("Alice /kit", "Alice click 9 right", "Alice click 51", "Alice click 0",
        "Alice click 5", "Alice click 50");
  }

  @Test
  void kitOpensScreenListingKitsSortedWithTheirDetails() {
    run("Alice /kit");
    assertEquals("📦 Kits", title());
    assertEquals(Material.STONE_SWORD, top(9).getType());
    assertEquals("Starter", name(top(9)));
    assertEquals("Cooldown: 1h|Items: 3|Armor/Offhand: 2 piece(s)||Left-click to claim!|Right-click to preview",
        lore(top(9)));
    assertEquals(Material.IRON_CHESTPLATE, top(10).getType());
    assertEquals("Warrior", name(top(10)));
    assertTrue(lore(top(10)).startsWith("Cooldown: 1d|Items: 4|Armor/Offhand: 5 piece(s)|"));
    assertNull(top(11));
    assertEquals("Page 1/1", name(top(49)));
    assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(52).getType());
  }

  @Test
  void leftClickClaimsOnceThenRefusesWithTimeLeft() {
    // A claim closes the screen: Crafting is the title of the view a player has with no screen
    // open.
    run("Alice /kit", "Alice click 9 left");
    assertEquals("Crafting", title());
    assertEquals(Material.STONE_SWORD, own(0));
    assertEquals(Material.STONE_PICKAXE, own(1));
    assertEquals(16, alice.getInventory().getItem(8).getAmount());
    assertEquals(Material.LEATHER_HELMET, own(39));
    assertEquals(Material.LEATHER_CHESTPLATE, own(38));
    assertEquals("📦 Received kit 'Starter'. Next use in 1h.", last(alice));

    run("Alice /kit");
    assertEquals(Material.RED_DYE, top(9).getType());
    assertTrue(lore(top(9)).contains("Available in: "), lore(top(9)));
    run("Alice click 9 left");
    // Some time passes between the claim and this click, so the one-hour cooldown shows either as
    // 1h or as 59m and some seconds.
    assertTrue(last(alice).matches("! Kit 'starter' is on cooldown\\. Wait (1h|59m 5\\ds)\\."), last(alice));
    assertEquals(1, alice.getInventory().getItem(0).getAmount());
  }

  @Test
  void refreshTurnsAKitClaimedMeanwhileRed() {
    run("Alice /kit", "Alice /kit starter");
    assertEquals(Material.STONE_SWORD, top(9).getType());
    // Right after the command the slot still shows the sword; within 20 ticks the screen's refresh
    // replaces it with red dye.
    run("wait 20");
    assertEquals(Material.RED_DYE, top(9).getType());
    assertEquals("Starter", name(top(9)));
    assertTrue(lore(top(9)).matches(".*\\|Available in: (1h|59m 5\\ds)"), lore(top(9)));
  }

  @Test
  void rightClickPreviewsReadOnlyWithoutClaiming() {
    run("Alice /kit", "Alice click 10 right");
    assertEquals("Preview: Warrior", title());
    assertEquals("Warrior Blade", name(top(0)));
    assertEquals(32, top(9).getAmount());
    assertEquals(Material.IRON_HELMET, top(36).getType());
    assertEquals(Material.SHIELD, top(40).getType());
    assertEquals("Edit Layout", name(top(51)));
    assertNull(own(0));
    run("Alice click 0");
    assertNull(alice.getItemOnCursor());
    assertEquals("Warrior Blade", name(top(0)));
    // A stack dragged over the preview or the kits screen stays on the cursor.
    alice.setItemOnCursor(new ItemStack(Material.DIRT, 4));
    run("Alice drag 3 4");
    assertNull(top(3));
    // Slot 49 of the preview is expected to lead back to the kits screen, where the second drag
    // lands.
    run("Alice click 49");
    alice.setItemOnCursor(new ItemStack(Material.DIRT, 4));
    run("Alice drag 11 12");
    assertNull(top(11));
  }

  @Test
  void savedLayoutMovesWhereALaterClaimPutsItems() {
    saveStarterSwordAt5();
    assertEquals("📦 Layout for 'Starter' saved.", last(alice));
    assertEquals("📦 Kits", title());
    // No kit item leaves the editor: not by a shift-click, a put or a drag into the own inventory,
    // or a close.
    run("Alice click 9 right", "Alice click 51", "Alice click 1 shift", "Alice click 5",
        "Alice click 54", "Alice drag 55 56", "Alice close");
    assertNull(own(0));
    assertNull(own(9));
    assertNull(own(10));
    run("Alice /kit starter");
    // The later claim follows the saved layout: the sword goes to 5 instead of 0, while the
    // unmoved pickaxe stays at 1.
    assertNull(own(0));
    assertEquals(Material.STONE_SWORD, own(5));
    assertEquals(Material.STONE_PICKAXE, own(1));
  }

  @Test
  void moreThan36KitsPageForwardAndBackSortedIgnoringCase() throws Exception {
    StringBuilder yml = new StringBuilder("kits:\n");
    // Names alternate k and K with two-digit numbers, so only a sort that ignores case keeps
    // numeric order: plain String order puts K01 before k00, since K sorts before k.
    for (int i = 0; i < 40; i++) yml.append(String.format("  %s%02d: {cooldown: 60}\n", i % 2 == 0 ? "k" : "K", i));
    Files.writeString(dir.resolve("plugins/DCore/config.yml"), yml);
    restart();
    alice = join("Alice");
    run("Alice /kit");
    assertEquals("Page 1/2", name(top(49)));
    assertEquals("k00", name(top(9)));
    assertEquals("K01", name(top(10)));
    // 36 kits per page fill slots 9 to 44, so K35 ends page 1 and page 2 holds k36 to K39 in slots
    // 9 to 12.
    assertEquals("K35", name(top(44)));
    assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(46).getType());
    run("Alice click 52");
    assertEquals("Page 2/2", name(top(49)));
    assertEquals("k36", name(top(9)));
    assertEquals("K39", name(top(12)));
    assertNull(top(13));
    assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(52).getType());
    run("Alice click 46");
    assertEquals("Page 1/2", name(top(49)));
    assertEquals("k00", name(top(9)));
  }

  @Test
  void cooldownsAndLayoutsSurviveARestart() throws Exception {
    saveStarterSwordAt5();
    run("Alice /kit starter");
    restart();
    alice = join("Alice");
    run("Alice /kit starter");
    assertTrue(last(alice).startsWith("! Kit 'starter' is on cooldown."), last(alice));
    run("Alice /kit", "Alice click 9 right", "Alice click 51");
    assertEquals("Layout: Starter", title());
    assertNull(top(0));
    assertEquals(Material.STONE_SWORD, top(5).getType());
  }

  @Test
  void unknownKitIsNamedLowercase() {
    run("Alice /kit NoSuch");
    assertEquals("! Unknown kit: nosuch", last(alice));
    assertNull(own(0));
  }

  @Test
  void formatDurationLeavesOutZeroParts() {
    // Each part is a whole count of days, hours, minutes or seconds: 90061 is 86400 + 3600 + 60 +
    // 1, and 5400 is 3600 + 1800, giving 1h 30m.
    assertEquals("1d", KitGUI.formatDuration(86400));
    assertEquals("1h 30m", KitGUI.formatDuration(5400));
    assertEquals("45s", KitGUI.formatDuration(45));
    assertEquals("0s", KitGUI.formatDuration(0));
    assertEquals("1d 1h 1m 1s", KitGUI.formatDuration(90061));
  }
}
