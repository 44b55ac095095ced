// Stand-in for the Bukkit API: one entity turning into another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Not cancellable, unlike Bukkit's; only two transform reasons exist here.
 */
public class EntityTransformEvent {
    public enum TransformReason { CURED, INFECTION }

    private final Entity entity;
    private final Entity transformedEntity;
    private final TransformReason reason;

    public EntityTransformEvent(Entity entity, Entity transformedEntity, TransformReason reason) {
        this.entity = entity;
        this.transformedEntity = transformedEntity;
        this.reason = reason;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getTransformedEntity() {
        return transformedEntity;
    }

    public TransformReason getTransformReason() {
        return reason;
    }
}
