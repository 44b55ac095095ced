/*
 * Handles the sdr command: it has SharedDiscounts reread its configuration, confirms in green to
 * whoever typed it, and offers no tab completions.
 */
package com.example.shareddiscounts;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ReloadCommand implements CommandExecutor, TabCompleter {
    /**
     * The owning plug-in, whose reloadPluginConfig does the rereading.
     */
    private final SharedDiscounts plugin;
    
    public ReloadCommand(SharedDiscounts plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The server has already refused senders without shareddiscounts.reload.
        plugin.reloadPluginConfig();
        sender.sendMessage("§aSharedDiscounts configuration reloaded!");
        // True tells the server the command was used correctly, so it shows no usage text.
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // sdr takes no arguments, so nothing is offered.
        return Collections.emptyList();
    }
}
