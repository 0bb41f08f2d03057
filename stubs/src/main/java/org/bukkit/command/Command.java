// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
