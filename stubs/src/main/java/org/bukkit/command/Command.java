// Stand-in for the Bukkit API: a command declared in plugin.yml, with its permission, executor and tab completer.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** A permission is held only by ops (the console is one); a sender without it is refused. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.isOp()) {
            sender.sendMessage("You do not have permission to use /" + name + ".");
            // A refused sender gets false here; Bukkit's PluginCommand returns true after
            // refusing, and checks the permission node rather than op.
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
