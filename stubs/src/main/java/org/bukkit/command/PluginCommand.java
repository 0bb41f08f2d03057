// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.command;

/** A command declared in plugin.yml; with a permission only ops may run it. */
public class PluginCommand extends Command {

    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String permission) {
        super(name);
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
