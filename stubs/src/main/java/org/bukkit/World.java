// Stand-in for the Bukkit API: a world holding entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    /** The entities within x, y and z of the centre on each axis that pass the filter. */
    public Collection<Entity> getNearbyEntities(Location centre, double x, double y, double z,
            Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Compares entity positions; Bukkit tests each entity's bounding box against the box.
            if (Math.abs(at.x - centre.x) <= x && Math.abs(at.y - centre.y) <= y
                    && Math.abs(at.z - centre.z) <= z && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
