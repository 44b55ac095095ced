// Stand-in for the Minecraft server: plays the server for the built plug-in jar named by the first argument.
package com.example.standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {
    private static final String[] NAMES = {"curer", "near", "far"};

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Path root = Files.createTempDirectory("server");
        // Server is a class built from a folder in this stub, while Bukkit's Server is an
        // interface.
        Server server = new Server(root.toFile());
        JavaPlugin plugin = server.loadPlugin(new File(args[0]));
        World world = server.createWorld();
        // Players are constructed here from a location, while Bukkit's Player is an interface that
        // the server supplies.
        Player[] players = {new Player(new Location(world, 0, 64, 0)), new Player(new Location(world, 60, 64, 0)),
            new Player(new Location(world, 500, 64, 0))};
        cure(server, players);
        Files.writeString(root.resolve("plugins/SharedDiscounts/config.yml"),
            "discount-radius: 1000.0\ndiscount-message: \"§bA neighbour's cure!\"\n");
        System.out.println("far, not op, types sdr: " + server.dispatchCommand(players[2], "sdr") + players[2].getMessages());
        players[2].getMessages().clear();
        CommandSender console = server.getConsoleSender();
        System.out.println("console types sdr: " + server.dispatchCommand(console, "sdr") + console.getMessages());
        cure(server, players);
        server.disablePlugin(plugin);
    }

    /** The curer cures a zombie villager; 5 ticks later each player's reputation and messages are shown. */
    private static void cure(Server server, Player[] players) throws Exception {
        ZombieVillager zombie = new ZombieVillager(players[0].getLocation());
        zombie.setConversionPlayer(players[0]);
        VillagerHandle handle = (VillagerHandle) server.cure(zombie).getHandle();
        for (int tick = 0; tick < 5; tick++) {
            server.getScheduler().tick();
        }
        for (int i = 0; i < players.length; i++) {
            System.out.println(NAMES[i] + ": reputation " + handle.getGossips().getReputation(players[i].getUniqueId())
                + ", messages " + players[i].getMessages());
            players[i].getMessages().clear();
        }
    }
}
