// Stand-in for the Minecraft server: plays the server for the built plug-in jar named by the first argument.
package com.example.standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Path root = Files.createTempDirectory("server");
        Server server = new Server(root.toFile());
        JavaPlugin plugin = server.loadPlugin(new File(args[0]));
        World world = server.createWorld();
        Map<String, Player> players = new TreeMap<>(Map.of("curer", new Player(new Location(world, 0, 64, 0)),
            "near", new Player(new Location(world, 60, 64, 0)), "far", new Player(new Location(world, 500, 64, 0))));

        cure(server, world, players);
        Files.writeString(root.resolve("plugins/SharedDiscounts/config.yml"),
            "discount-radius: 1000.0\nshow-discount-message: true\ndiscount-message: \"§bA neighbour's cure!\"\n");
        Player notOp = players.get("far");
        System.out.println("far types sdr: " + server.dispatchCommand(notOp, "sdr") + " " + notOp.getMessages());
        System.out.println("console types sdr: " + server.dispatchCommand(server.getConsoleSender(), "sdr") + " "
            + server.getConsoleSender().getMessages());
        notOp.getMessages().clear();
        cure(server, world, players);
        server.disablePlugin(plugin);
    }

    /** The curer cures a zombie villager beside it; after 5 ticks each player's messages and reputation are shown. */
    private static void cure(Server server, World world, Map<String, Player> players) throws Exception {
        ZombieVillager zombie = new ZombieVillager(new Location(world, 2, 64, 2));
        zombie.setConversionPlayer(players.get("curer"));
        Villager villager = server.cure(zombie);
        for (int tick = 0; tick < 5; tick++) {
            server.getScheduler().tick();
        }
        VillagerHandle.Gossips gossips = ((VillagerHandle) villager.getHandle()).getGossips();
        players.forEach((name, player) -> {
            System.out.println(name + ": reputation " + gossips.getReputation(player.getUniqueId())
                + ", messages " + player.getMessages());
            player.getMessages().clear();
        });
    }
}
