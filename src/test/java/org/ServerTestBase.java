package org;

import java.io.File;
import java.nio.file.Path;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the stand-in server in a fresh folder with DCore loaded from target/classes by its
 * plugin.yml, as the server loads the jar, and types lines into its console.
 */
abstract class ServerTestBase {

  @TempDir
  Path dir;
  Server server;
  Console console;

  @BeforeEach
  void boot() throws Exception {
    server = new Server(dir.toFile());
    server.load(new File("target/classes"));
    console = new Console(server);
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  /** Stops the server and starts it again on the same folder. */
  void restart() throws Exception {
    stop();
    boot();
  }

  /** Types each line into the console; one tick passes after each. */
  void run(String... lines) {
    for (String line : lines) console.run(line);
  }

  Player join(String name) {
    run("join " + name);
    return server.getPlayer(name);
  }

  static String last(Player player) {
    return player.messages.get(player.messages.size() - 1);
  }

  static Inventory top(Player player) {
    return player.getOpenInventory().getTopInventory();
  }

  static String title(Player player) {
    return PlainTextComponentSerializer.plainText().serialize(player.getOpenInventory().title());
  }

  static String name(ItemStack item) {
    return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
  }
}
