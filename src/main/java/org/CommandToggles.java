package org;

/**
 * Tells whether a command is switched off by being listed under disabled-commands in config.yml.
 */
public class CommandToggles {

    private final DCore plugin;

    public CommandToggles(DCore plugin) {
        this.plugin = plugin;
    }

    /**
     * The list is read on each call, so it follows the loaded config. Names match ignoring case.
     */
    public boolean isDisabled(String command) {
        return plugin.getConfig().getStringList("disabled-commands").stream()
                .anyMatch(command::equalsIgnoreCase);
    }
}
