// Stand-in for the Bukkit API: a player, online while it stands in a world of the server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public class Player extends Entity implements OfflinePlayer {
    public Player(Location location) {
        super(location);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }
}
