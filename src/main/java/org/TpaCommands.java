/*
 * Serves five commands from one executor, tpa, tpahere, tpatest, tpaccept and tpdeny, choosing the
 * handler by the command's name. A request command builds a TpaRequest and stores it in the
 * TeleportManager under the target's UUID; tpaccept and tpdeny look up the caller's UUID in the
 * same store, act on the request found, and remove it. Messages to the target carry clickable
 * Accept and Deny buttons that run /tpaccept and /tpdeny, which come back through this same
 * executor. Tab completion suggests online player names for the first argument.
 */
package org;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TpaCommands implements CommandExecutor, TabCompleter {

    private final DCore plugin;
    private final TeleportManager teleportManager;
    private final CommandToggles toggles;

    public TpaCommands(DCore plugin, TeleportManager teleportManager, CommandToggles toggles) {
        this.plugin = plugin;
        this.teleportManager = teleportManager;
        this.toggles = toggles;
    }

    /**
     * Prefixes a fixed symbol and colours the whole message gold, used for one-colour status
     * lines.
     */
    private Component format(String message) {
        return Component.text("\ud83e\udded " + message, NamedTextColor.GOLD);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Toggles are keyed by the command's own name, so each of the five commands can be
        // disabled separately.
        if (toggles.isDisabled(command.getName().toLowerCase())) {
            sender.sendMessage(Component.text("That command is disabled.", NamedTextColor.RED));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use TPA commands.", NamedTextColor.RED));
            return true;
        }

        // A name outside these cases matches no branch and the call still returns true, so the
        // sender gets no usage text.
        switch (command.getName().toLowerCase()) {
            case "tpa", "tpahere", "tpatest" -> handleRequest(player, command.getName().toLowerCase(), args);
            case "tpaccept" -> handleAccept(player);
            case "tpdeny" -> handleDeny(player);
        }

        return true;
    }

    private void handleRequest(Player sender, String cmd, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(format("Usage: /" + cmd + " <player>"));
            return;
        }

        String targetName = args[0];
        Player target = Bukkit.getPlayer(targetName);

        // tpatest skips the online and self checks, so it can be run against a name that is not
        // online.
        boolean isTest = cmd.equalsIgnoreCase("tpatest");
        if (!isTest) {
            if (target == null) {
                sender.sendMessage(format("Player '" + targetName + "' not found."));
                return;
            }
            if (target.equals(sender)) {
                sender.sendMessage(format("You cannot teleport to yourself."));
                return;
            }
        }

        // Only tpahere makes a TPAHERE request; both tpa and tpatest make TPA.
        TpaRequest.Type type = cmd.equalsIgnoreCase("tpahere") ? TpaRequest.Type.TPAHERE : TpaRequest.Type.TPA;
        UUID targetId = target != null ? target.getUniqueId() : UUID.randomUUID(); // dummy UUID for test
        TpaRequest request = new TpaRequest(sender.getUniqueId(), targetId, type);
        // The request is keyed by the target, who is the player that later runs tpaccept or tpdeny
        // and looks it up by their own UUID.
        teleportManager.addRequest(targetId, request);

        sender.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                .append(Component.text("Request sent to ", NamedTextColor.GOLD))
                .append(Component.text(targetName, NamedTextColor.WHITE))
                .append(Component.text(".", NamedTextColor.GOLD)));

        // Prompts go only to an online target; a tpatest request for an offline name is stored but
        // nobody is notified.
        if (target != null) {
            Component msg = Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text(sender.getName(), NamedTextColor.WHITE))
                    .append(Component.text(type == TpaRequest.Type.TPA ? " wants to teleport to you." : " wants you to teleport to them.", NamedTextColor.GOLD));
            target.sendMessage(msg);

            Component options = Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text("[Accept]", NamedTextColor.GREEN)
                            .clickEvent(ClickEvent.runCommand("/tpaccept"))
                            .hoverEvent(HoverEvent.showText(Component.text("Click to accept", NamedTextColor.GRAY))))
                    .append(Component.text("   ", NamedTextColor.GOLD))
                    .append(Component.text("[Deny]", NamedTextColor.RED)
                            .clickEvent(ClickEvent.runCommand("/tpdeny"))
                            .hoverEvent(HoverEvent.showText(Component.text("Click to deny", NamedTextColor.GRAY))));

            target.sendMessage(options);
        }
    }

    private void handleAccept(Player target) {
        // Only the request stored under the caller's UUID is considered, so the caller is always
        // the target side of the request.
        TpaRequest request = teleportManager.getRequest(target.getUniqueId());
        if (request == null) {
            target.sendMessage(format("You have no pending requests."));
            return;
        }

        Player sender = Bukkit.getPlayer(request.getSender());
        // An offline sender can neither be moved nor moved to, so the request is discarded instead
        // of left pending.
        if (sender == null) {
            target.sendMessage(format("The sender is no longer online."));
            teleportManager.removeRequest(target.getUniqueId());
            return;
        }

        // TPA moves the sender to the target's location; TPAHERE moves the target to the sender.
        // For example, Ann runs /tpahere Bob, Bob accepts, and Bob is moved to Ann.
        if (request.getType() == TpaRequest.Type.TPA) {
            sender.teleport(target.getLocation());
            sender.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text("Teleporting to ", NamedTextColor.GOLD))
                    .append(Component.text(target.getName(), NamedTextColor.WHITE))
                    .append(Component.text("...", NamedTextColor.GOLD)));
            target.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text("Accepted ", NamedTextColor.GOLD))
                    .append(Component.text(sender.getName(), NamedTextColor.WHITE))
                    .append(Component.text("'s request.", NamedTextColor.GOLD)));
        } else {
            target.teleport(sender.getLocation());
            target.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text("Teleporting to ", NamedTextColor.GOLD))
                    .append(Component.text(sender.getName(), NamedTextColor.WHITE))
                    .append(Component.text("...", NamedTextColor.GOLD)));
            sender.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text(target.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" accepted your request.", NamedTextColor.GOLD)));
        }

        // The handled request is cleared once both players have been messaged, on either teleport
        // branch.
        teleportManager.removeRequest(target.getUniqueId());
    }

    private void handleDeny(Player target) {
        TpaRequest request = teleportManager.getRequest(target.getUniqueId());
        if (request == null) {
            target.sendMessage(format("You have no pending requests."));
            return;
        }

        Player sender = Bukkit.getPlayer(request.getSender());
        // The denial notice reaches the sender only if they are online; the request is cleared
        // either way.
        if (sender != null) {
            sender.sendMessage(Component.text("\ud83e\udded ", NamedTextColor.GOLD)
                    .append(Component.text(target.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" denied your request.", NamedTextColor.GOLD)));
        }

        target.sendMessage(format("Denied request."));
        teleportManager.removeRequest(target.getUniqueId());
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            String sub = args[0].toLowerCase();
            // Suggests names of online players whose names start with the typed prefix, ignoring
            // case; the same list serves all five commands, including tpaccept and tpdeny.
            return Bukkit.getOnlinePlayers().stream()
                    .map(OfflinePlayer::getName)
                    .filter(name -> name.toLowerCase().startsWith(sub))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
