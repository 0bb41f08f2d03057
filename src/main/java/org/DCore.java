package org;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class. onEnable writes the default config, creates the managers, screens,
 * commands and listeners and registers them; onDisable saves the kit cooldowns.
 */
public class DCore extends JavaPlugin {

  private KitManager kitManager;

  @Override
  public void onEnable() {
    // The kits and the disabled commands are read from config.yml, so it is written first.
    saveDefaultConfig();
    CommandToggles toggles = new CommandToggles(this);
    kitManager = new KitManager(this);
    KitGUI kitGUI = new KitGUI(kitManager);
    AdminKitGUI adminKitGUI = new AdminKitGUI(kitManager);
    TeleportManager teleportManager = new TeleportManager();

    KitCommand kitCommand = new KitCommand(this, kitManager, toggles, kitGUI);
    getCommand("kit").setExecutor(kitCommand);
    getCommand("kit").setTabCompleter(kitCommand);
    RecipeCommand recipeCommand = new RecipeCommand(toggles);
    getCommand("recipe").setExecutor(recipeCommand);
    getCommand("recipe").setTabCompleter(recipeCommand);
    SpawnerCommand spawnerCommand = new SpawnerCommand(toggles);
    getCommand("spawner").setExecutor(spawnerCommand);
    getCommand("spawner").setTabCompleter(spawnerCommand);
    // One executor serves all five TPA commands; it dispatches on the command name.
    TpaCommands tpaCommands = new TpaCommands(this, teleportManager, toggles);
    for (String name : List.of("tpa", "tpahere", "tpatest", "tpaccept", "tpdeny")) {
      getCommand(name).setExecutor(tpaCommands);
      getCommand(name).setTabCompleter(tpaCommands);
    }
    // Only ops reach this executor: plugin.yml gives /adminkit a permission that defaults to op.
    getCommand("adminkit").setExecutor((sender, command, label, args) -> {
      if (toggles.isDisabled("adminkit")) {
        sender.sendMessage(Component.text("That command is disabled.", NamedTextColor.RED));
        return true;
      }
      if (!(sender instanceof Player player)) {
        sender.sendMessage(Component.text("Only players can use /adminkit.", NamedTextColor.RED));
        return true;
      }
      adminKitGUI.openMain(player, 0);
      return true;
    });

    getServer().getPluginManager().registerEvents(new KitGUIListener(this, kitGUI, kitManager), this);
    getServer().getPluginManager().registerEvents(new AdminKitListener(this, adminKitGUI, kitManager), this);
  }

  @Override
  public void onDisable() {
    // Nothing was created if onEnable failed early.
    if (kitManager != null) kitManager.saveCooldowns();
  }
}
