// Stand-in for the Minecraft server: a villager's server-side handle, which keeps each player's reputation.
package com.example.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VillagerHandle {
    public enum ReputationEventType { ZOMBIE_VILLAGER_CURED }

    private final Gossips gossips = new Gossips();

    /** Curing the villager makes its curer much liked. */
    public void onReputationEventFrom(UUID player, ReputationEventType type) {
        // Ignores the type and adds MAJOR_POSITIVE 20 only; Minecraft's cure also adds
        // MINOR_POSITIVE 25.
        gossips.add(player, Gossips.GossipType.MAJOR_POSITIVE, 20);
    }

    public Gossips getGossips() {
        return gossips;
    }

    public static class Gossips {
        public enum GossipType { MAJOR_POSITIVE }

        private final Map<UUID, Integer> reputation = new HashMap<>();

        public void add(UUID player, GossipType type, int amount) {
            reputation.merge(player, amount, Integer::sum);
        }

        public int getReputation(UUID player) {
            return reputation.getOrDefault(player, 0);
        }
    }
}
