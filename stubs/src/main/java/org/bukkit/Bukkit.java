// Stand-in for the Bukkit API: static access to the one running Server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    static void setServer(Server running) {
        // Overwrites an earlier server; Bukkit refuses a second.
        server = running;
    }

    public static Player getPlayer(UUID uniqueId) {
        return server.getPlayer(uniqueId);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
