// Stand-in for the Bukkit API: a metadata value set by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owner, Object value) {
        // The owner is dropped; Bukkit keeps it.
        this.value = value;
    }

    public Object value() {
        return value;
    }
}
