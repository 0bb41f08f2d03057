/*
 * Runs /recipe, /spawner and the TPA commands as scripted player lines and checks each reply in
 * the players' recorded messages. Teleports are checked by comparing Location objects with
 * assertSame, console replies through a captured System.out, and suggestions through
 * server.tabComplete. The toggle test rewrites config.yml and restarts before joining players, so
 * the plugin works from the edited file.
 */
package org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

/** /recipe, /spawner, the TPA commands, toggles, the console and tab completion. */
class CommandsTest extends ServerTestBase {

  @Test
  void recipeShowsShapedGridOfNamedItem() {
    Player alice = join("Alice");
    // Item names are shown in lower case with underscores turned to spaces; a shaped recipe prints
    // one line per grid row, with "[ ]" for an empty cell.
    run("Alice /recipe chest");
    assertEquals(List.of("📖 Recipe for chest",
        "   [oak planks] [oak planks] [oak planks]",
        "   [oak planks] [ ] [oak planks]",
        "   [oak planks] [oak planks] [oak planks]"), alice.messages);
  }

  @Test
  void recipeShowsShapelessListOfHeldItem() {
    Player alice = join("Alice");
    // With no argument the held item is looked up; a shapeless recipe lists its ingredients on one
    // line instead of a grid.
    run("Alice give flint_and_steel", "Alice /recipe");
    assertEquals(List.of("📖 Recipe for flint and steel", "  Ingredients: [iron ingot] [flint]"),
        alice.messages);
  }

  @Test
  void recipeOtherKindNoRecipeUnknownItemAndEmptyHand() {
    Player alice = join("Alice");
    // Glass comes from smelting, a recipe kind that is neither shaped nor shapeless, so only the
    // header and a notice are sent.
    run("Alice /recipe glass");
    assertEquals(List.of("📖 Recipe for glass", "  Recipe type not supported for display."),
        alice.messages);
    run("Alice /recipe dirt");
    assertEquals("📖 No recipe found for dirt.", last(alice));
    // Alice holds nothing, so with no argument there is nothing to look up.
    run("Alice /recipe");
    assertEquals("! Hold an item or specify an item name.", last(alice));
    // A bad name is reported, not replaced by the held item.
    run("Alice give flint_and_steel", "Alice /recipe notathing");
    assertEquals("! Unknown item: notathing", last(alice));
  }

  @Test
  void spawnerShowsAndChangesTypeOfHeldSpawner() {
    Player alice = join("Alice");
    // A spawner fresh from give reports pig as its type.
    run("Alice give spawner", "Alice /spawner");
    assertEquals("✦ Current spawner type: pig", last(alice));
    run("Alice /spawner zombie_villager");
    // The type argument is taken in lower case with underscores and echoed back with spaces.
    assertEquals("✦ Spawner type changed to zombie villager.", last(alice));
    // The change is stored on the held item.
    run("Alice /spawner");
    assertEquals("✦ Current spawner type: zombie villager", last(alice));
  }

  @Test
  void spawnerRefusesNoSpawnerUnknownAndUnusableTypes() {
    Player alice = join("Alice");
    run("Alice /spawner cow");
    assertEquals("! You must be holding a spawner.", last(alice));
    run("Alice give dirt", "Alice /spawner");
    assertEquals("! You must be holding a spawner.", last(alice));
    // Emptying hotbar slot 0 lets the given spawner land in the held slot.
    alice.getInventory().setItem(0, null);
    run("Alice give spawner", "Alice /spawner dragon");
    // "dragon" is not an entity type name, so it is reported as unknown rather than unusable.
    assertEquals("! Unknown entity type: dragon", last(alice));
    // An arrow is not alive, a player is not spawnable.
    for (String type : List.of("arrow", "player")) {
      run("Alice /spawner " + type);
      assertEquals("! That entity type cannot be used in a spawner.", last(alice));
    }
    run("Alice /spawner");
    assertEquals("✦ Current spawner type: pig", last(alice));
    // A spawner item whose stored block state has no spawned type is built by hand, because give
    // yields one set to pig, as seen above.
    ItemStack empty = new ItemStack(Material.SPAWNER);
    BlockStateMeta meta = (BlockStateMeta) empty.getItemMeta();
    CreatureSpawner state = (CreatureSpawner) meta.getBlockState();
    state.setSpawnedType(null);
    meta.setBlockState(state);
    empty.setItemMeta(meta);
    alice.getInventory().setItem(0, empty);
    run("Alice /spawner");
    assertEquals("✦ This spawner has no entity set.", last(alice));
  }

  @Test
  void tpaAcceptedMovesRequesterToTarget() {
    Player alice = join("Alice");
    Player bob = join("Bob");
    Location at = bob.getLocation();
    // Each request sends the target two lines: who is asking, and the accept/deny hint.
    run("Alice /tpa Bob");
    assertEquals("🧭 Request sent to Bob.", last(alice));
    assertEquals(List.of("🧭 Alice wants to teleport to you.",
        "🧭 [Accept] (/tpaccept)   [Deny] (/tpdeny)"), bob.messages);
    run("Bob /tpaccept");
    // Alice now holds Bob's own Location object and Bob has not moved, so a TPA moves only the
    // sender.
    assertSame(at, alice.getLocation());
    assertSame(at, bob.getLocation());
    assertEquals("🧭 Teleporting to Bob...", last(alice));
    assertEquals("🧭 Accepted Alice's request.", last(bob));
    // A request is accepted once.
    run("Bob /tpaccept");
    assertEquals("🧭 You have no pending requests.", last(bob));
  }

  @Test
  void tpahereAcceptedMovesTargetToRequesterAndReplacesOlderRequest() {
    Player alice = join("Alice");
    Player bob = join("Bob");
    Player carol = join("Carol");
    Location aliceAt = alice.getLocation();
    Location carolAt = carol.getLocation();
    // Alice's request replaces Carol's, as each target keeps one pending request; Carol's two
    // lines are messages 0 and 1, so Alice's first line is at index 2.
    run("Carol /tpa Bob", "Alice /tpahere Bob");
    assertEquals("🧭 Alice wants you to teleport to them.", bob.messages.get(2));
    run("Bob /tpaccept");
    // TPAHERE moves Bob to Alice and leaves Carol where she stood.
    assertSame(aliceAt, bob.getLocation());
    assertSame(aliceAt, alice.getLocation());
    assertSame(carolAt, carol.getLocation());
    assertEquals("🧭 Bob accepted your request.", last(alice));
  }

  @Test
  void tpdenyRefusesAndDropsTheRequest() {
    Player alice = join("Alice");
    Player bob = join("Bob");
    Location aliceAt = alice.getLocation();
    // Deny tells both sides and drops the request, so the later accept finds nothing and Alice
    // stays put.
    run("Alice /tpa Bob", "Bob /tpdeny");
    assertEquals("🧭 Denied request.", last(bob));
    assertEquals("🧭 Bob denied your request.", last(alice));
    run("Bob /tpaccept");
    assertEquals("🧭 You have no pending requests.", last(bob));
    assertSame(aliceAt, alice.getLocation());
  }

  @Test
  void tpaNotFoundSelfNothingPendingAndSenderGone() {
    Player alice = join("Alice");
    Player bob = join("Bob");
    run("Alice /tpa Nobody");
    assertEquals("🧭 Player 'Nobody' not found.", last(alice));
    // The self check applies to /tpahere as well as /tpa.
    run("Alice /tpahere Alice");
    assertEquals("🧭 You cannot teleport to yourself.", last(alice));
    run("Alice /tpa");
    assertEquals("🧭 Usage: /tpa <player>", last(alice));
    // Denying with nothing pending gets the same reply as accepting with nothing pending.
    run("Bob /tpdeny");
    assertEquals("🧭 You have no pending requests.", last(bob));
    Location bobAt = bob.getLocation();
    // Alice quits after asking Bob to come to her; Bob's accept then fails and he stays where he
    // was.
    run("Alice /tpahere Bob", "quit Alice", "Bob /tpaccept");
    assertEquals("🧭 The sender is no longer online.", last(bob));
    assertSame(bobAt, bob.getLocation());
    // The dead request is dropped, even once the sender is back.
    run("join Alice", "Bob /tpaccept");
    assertEquals("🧭 You have no pending requests.", last(bob));
  }

  @Test
  void disabledCommandsAnswerDisabledOthersStillWork() throws Exception {
    Path config = dir.resolve("plugins/DCore/config.yml");
    // The written config's empty "disabled-commands: []" list is replaced; "Recipe" in another
    // case still turns off /recipe because names match ignoring case.
    Files.writeString(config, Files.readString(config)
        .replace("disabled-commands: []", "disabled-commands: [Recipe, tpaccept]"));
    restart();
    Player alice = join("Alice");
    Player bob = join("Bob");
    Location aliceAt = alice.getLocation();
    run("Alice /recipe chest");
    // The disabled reply is the only message, so no recipe text is sent.
    assertEquals(List.of("That command is disabled."), alice.messages);
    // The toggle is per command: /tpa still sends, /tpaccept is off.
    run("Alice /tpa Bob", "Bob /tpaccept");
    assertEquals("🧭 Request sent to Bob.", last(alice));
    assertEquals("That command is disabled.", last(bob));
    assertSame(aliceAt, alice.getLocation());
  }

  @Test
  void consoleIsToldOnlyPlayersCanUseCommands() {
    Player bob = join("Bob");
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Console replies go to standard output, so it is captured while the commands run and restored
    // in finally even if one throws.
    System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
    try {
      run("/recipe chest", "/spawner cow", "/tpa Bob", "/tpaccept");
    } finally {
      System.setOut(out);
    }
    String text = buf.toString(StandardCharsets.UTF_8);
    // /tpa and /tpaccept share one reply naming the TPA commands, so three texts cover four
    // commands, each prefixed "[console]".
    for (String command : List.of("/recipe.", "/spawner.", "TPA commands.")) {
      assertTrue(text.contains("[console] Only players can use " + command), text);
    }
    // Bob hears nothing, since the console's /tpa was refused before any request was made.
    assertTrue(bob.messages.isEmpty());
  }

  @Test
  void tabCompletesMaterialsUsableTypesAndOnlineNames() {
    Player alice = join("Alice");
    join("Bob");
    join("bella");
    // Material suggestions are upper-case names that start with the typed text regardless of its
    // case.
    assertEquals(List.of("FLINT", "FLINT_AND_STEEL"), server.tabComplete(alice, "/recipe fli"));
    // ARROW is not alive and PLAYER not spawnable, so neither is offered.
    assertEquals(List.of("ALLAY", "ARMOR_STAND", "AXOLOTL"), server.tabComplete(alice, "/spawner a"));
    // When no type qualifies, an empty list comes back rather than null.
    assertEquals(List.of(), server.tabComplete(alice, "/spawner pl"));
    // Online names match the prefix ignoring case, so both Bob and bella come back for "b".
    assertEquals(List.of("Bob", "bella"), server.tabComplete(alice, "/tpa b"));
    // An empty prefix lists every online player, the asking player included.
    assertEquals(List.of("Alice", "Bob", "bella"), server.tabComplete(alice, "/tpahere "));
    // Nothing is suggested past the first argument.
    assertEquals(List.of(), server.tabComplete(alice, "/tpa Bob "));
  }
}
