// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: loads plug-ins by their plugin.yml, runs the commands that players and the console
 * type, and keeps the online players, the recipes and the scheduler. Plug-in data lives under
 * ROOT/plugins/NAME/.
 */
public class Server {

    private final File root;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Recipe> recipes = List.of(
            new ShapedRecipe(new ItemStack(Material.CRAFTING_TABLE), "PP", "PP")
                    .setIngredient('P', Material.OAK_PLANKS),
            new ShapedRecipe(new ItemStack(Material.CHEST), "PPP", "P P", "PPP")
                    .setIngredient('P', Material.OAK_PLANKS),
            new ShapedRecipe(new ItemStack(Material.STICK, 4), "P", "P").setIngredient('P', Material.OAK_PLANKS),
            new ShapedRecipe(new ItemStack(Material.TORCH, 4), "C", "S")
                    .setIngredient('C', Material.COAL).setIngredient('S', Material.STICK),
            new ShapedRecipe(new ItemStack(Material.FURNACE), "CCC", "C C", "CCC")
                    .setIngredient('C', Material.COBBLESTONE),
            new ShapedRecipe(new ItemStack(Material.IRON_PICKAXE), "III", " S ", " S ")
                    .setIngredient('I', Material.IRON_INGOT).setIngredient('S', Material.STICK),
            new ShapelessRecipe(new ItemStack(Material.OAK_PLANKS, 4)).addIngredient(Material.OAK_LOG),
            new ShapelessRecipe(new ItemStack(Material.FLINT_AND_STEEL))
                    .addIngredient(Material.IRON_INGOT).addIngredient(Material.FLINT),
            new ShapelessRecipe(new ItemStack(Material.MUSHROOM_STEW)).addIngredient(Material.BOWL)
                    .addIngredient(Material.BROWN_MUSHROOM).addIngredient(Material.RED_MUSHROOM),
            new FurnaceRecipe(new ItemStack(Material.GLASS), Material.SAND));
    private int joined;

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("[console] " + render(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    public Server(File root) {
        this.root = root;
        // Each new server replaces the last one in Bukkit, which restart relies on, unlike Paper,
        // where Bukkit.setServer refuses a second server.
        Bukkit.server = this;
    }

    /**
     * Loads a plug-in jar, or a folder of classes, as a server does: reads its plugin.yml, declares
     * its commands, creates its main class and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) {
            yml = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
        if (declared != null) {
            declared.forEach((name, props) -> commands.put(name.toLowerCase(),
                    new PluginCommand(name, props == null ? null : (String) props.get("permission"))));
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), loader);
        plugins.add(plugin);
        plugin.onEnable();
        print("Enabled " + name);
        return plugin;
    }

    public void stop() {
        for (Player player : new ArrayList<>(players.values())) quit(player.getName());
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
        print("Stopped");
    }

    /** Each player joins ten blocks east of the one before. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 10 * joined++, 64, 0));
        players.put(name.toLowerCase(), player);
        print(name + " joined at " + player.getLocation());
        return player;
    }

    public void quit(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) return;
        player.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
        players.remove(name.toLowerCase());
        print(player.getName() + " left");
    }

    /** Runs "/command args"; an unknown command says so, and one with a permission is for ops. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        } else if (command.getPermission() != null && !sender.isOp()) {
            sender.sendMessage(Component.text(
                    "I'm sorry, but you do not have permission to perform this command.", NamedTextColor.RED));
        } else {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions for "/command partial"; the last argument may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Only a whole name, in any case, is found in this stub, unlike a real server, whose getPlayer
     * also matches the start of an online player's name.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public List<Recipe> getRecipesFor(ItemStack result) {
        // Only the ten fixed recipes of this stub are searched, unlike a real server, which
        // searches every registered recipe.
        return recipes.stream().filter(r -> r.getResult().getType() == result.getType()).toList();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    /** A message as plain text, with each click command in brackets after the text it sits on. */
    public static String render(Component message) {
        StringBuilder text = new StringBuilder(message instanceof TextComponent t ? t.content() : "");
        if (message.clickEvent() != null) text.append(" (").append(message.clickEvent().value()).append(")");
        for (Component child : message.children()) text.append(render(child));
        return text.toString();
    }

    public static void print(String line) {
        System.out.println(line);
    }
}
