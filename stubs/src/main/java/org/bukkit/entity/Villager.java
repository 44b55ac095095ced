// Stand-in for the Bukkit API: a villager with metadata and its server-side handle.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.metadata.FixedMetadataValue;

import com.example.standin.VillagerHandle;

public class Villager extends Entity {
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();
    private final VillagerHandle handle = new VillagerHandle();

    public Villager(Location location) {
        super(location);
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    /**
     * Gives one value or null; Bukkit gives a list, empty when unset.
     */
    public FixedMetadataValue getMetadata(String key) {
        return metadata.get(key);
    }

    public Object getHandle() {
        return handle;
    }
}
