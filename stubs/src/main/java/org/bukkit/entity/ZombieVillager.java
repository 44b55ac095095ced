// Stand-in for the Bukkit API: a zombie villager and the player curing it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public class ZombieVillager extends Entity {
    private OfflinePlayer conversionPlayer;

    public ZombieVillager(Location location) {
        super(location);
    }

    public OfflinePlayer getConversionPlayer() {
        return conversionPlayer;
    }

    public void setConversionPlayer(OfflinePlayer player) {
        conversionPlayer = player;
    }
}
