/*
 * Tries to give every player near a newly cured villager a positive reputation entry with that
 * villager, and not just the player who cured it. When a cure event arrives, the handler stores
 * the curer's UUID on the villager as metadata. It then collects players inside a box around the
 * villager and, five ticks later, calls applyDiscount for each of them, and for the curer if they
 * are online but outside the box. applyDiscount gets the villager's server object through
 * getHandle and tries two reflective strategies in order: a reputation-event method first, then an
 * add-like method on a gossip container. Settings are copied into fields by loadConfig at enable
 * and on reload, and the event and task code read those fields when they run.
 */
package com.example.shareddiscounts;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class SharedDiscounts extends JavaPlugin implements Listener {
    /**
     * Half the size of the search box, in blocks, on each axis. It is not a sphere radius, so the
     * default of 100 gives a 200 by 200 by 200 box centred on the villager.
     */
    private double discountRadius;
    private boolean showDiscountMessage;
    /**
     * Sent as is, so the section-sign colour codes in the default text are shown as colours.
     */
    private String discountMessage;
    /**
     * Key under which the cured villager stores the curer's UUID as a string.
     */
    private static final String METADATA_CURER = "shared_discounts_curer";
    
    @Override
    public void onEnable() {
        // Save default config and load settings
        saveDefaultConfig();
        // Runs after saveDefaultConfig, so on first start the file already exists before it is
        // read. Keys missing from the file fall back to the defaults given in loadConfig.
        loadConfig();
        
        // Registers this instance so that onZombieVillagerCure receives EntityTransformEvent.
        getServer().getPluginManager().registerEvents(this, this);
        
        // Register the reload command
        registerCommands();
        
        getLogger().info("SharedDiscounts plugin has been enabled!");
    }
    
    private void registerCommands() {
        ReloadCommand reloadCommand = new ReloadCommand(this);
        // getCommand finds sdr only if the plugin description declares it. One ReloadCommand
        // instance serves as both executor and tab completer.
        getCommand("sdr").setExecutor(reloadCommand);
        getCommand("sdr").setTabCompleter(reloadCommand);
    }
    
    private void loadConfig() {
        FileConfiguration config = getConfig();
        // Each getter's second argument is used only when the key is absent, so a partial file
        // still yields a complete set of settings.
        discountRadius = config.getDouble("discount-radius", 100.0);
        showDiscountMessage = config.getBoolean("show-discount-message", true);
        discountMessage = config.getString("discount-message", 
            "§aYou received discount from a recently cured villager!");
        
        getLogger().info("Loaded configuration: discount radius = " + discountRadius);
    }
    
    @Override
    public void onDisable() {
        getLogger().info("SharedDiscounts plugin has been disabled!");
    }
    
    /**
     * Used by ReloadCommand. reloadConfig re-reads the file from disk, and loadConfig then copies
     * the values into the fields. Later cures use the new radius, and any task still pending reads
     * the message fields when it runs.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        loadConfig();
        getLogger().info("Configuration reloaded");
    }
    
    @EventHandler
    public void onZombieVillagerCure(EntityTransformEvent event) {
        // All three checks must pass: a transform for any other reason, or from or to any other
        // entity type, is ignored.
        if (event.getTransformReason() == EntityTransformEvent.TransformReason.CURED &&
            event.getEntity() instanceof ZombieVillager && 
            event.getTransformedEntity() instanceof Villager) {
            
            ZombieVillager zombieVillager = (ZombieVillager) event.getEntity();
            Villager villager = (Villager) event.getTransformedEntity();
            
            // When no conversion player is recorded, nothing is stored and no discounts are given.
            OfflinePlayer curerPlayer = zombieVillager.getConversionPlayer();
            if (curerPlayer != null) {
                // FixedMetadataValue ties the value to this plugin, so other plugins' values under
                // the same key stay separate.
                villager.setMetadata(METADATA_CURER, 
                    new FixedMetadataValue(this, curerPlayer.getUniqueId().toString()));
                
                applyDiscountToNearbyPlayers(villager, curerPlayer.getUniqueId());
                
                getLogger().info("Zombie villager cured by " + curerPlayer.getUniqueId() + 
                               ". Applying discounts to nearby players.");
            }
        }
    }
    
    /**
     * Selects who gets the discount at the moment of the cure and applies it on a later tick.
     */
    private void applyDiscountToNearbyPlayers(Villager villager, UUID curerUUID) {
        // Resolved now, not in the task. It is null when the curer is offline at cure time, and
        // then the curer branch below is skipped even if they log in during the delay.
        Player curerPlayer = Bukkit.getPlayer(curerUUID);
        
        // The predicate keeps only players. The three radius values are half-extents, so with 100
        // a player 150 blocks away on one axis is excluded while one 100 blocks away on each of
        // all three axes is included.
        Collection<Entity> nearbyEntities = villager.getWorld().getNearbyEntities(
            villager.getLocation(), 
            discountRadius, discountRadius, discountRadius, 
            entity -> entity instanceof Player
        );
        
        // The set is captured before the five-tick delay, so players who enter the box during the
        // delay are left out and players who leave it are still included.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            for (Entity entity : nearbyEntities) {
                Player player = (Player) entity;
                // applyDiscount runs first and on every iteration; the message flag only decides
                // whether a successful call is announced.
                if (applyDiscount(villager, player.getUniqueId()) && showDiscountMessage) {
                    player.sendMessage(discountMessage);
                }
            }
            
            // Catches a curer who is online but outside the box, without calling applyDiscount a
            // second time for a curer already handled in the loop.
            if (curerPlayer != null && curerPlayer.isOnline() && 
                !nearbyEntities.contains(curerPlayer)) {
                if (applyDiscount(villager, curerUUID) && showDiscountMessage) {
                    curerPlayer.sendMessage(discountMessage + " (You cured this villager)");
                }
            }
        }, 5L);
    }
    
    /**
     * Returns true as soon as one strategy reports success. It returns false if both fail, or if
     * getHandle is missing or throws, with the exception logged.
     */
    private boolean applyDiscount(Villager villager, UUID playerUUID) {
        try {
            // Obtain the server-side villager handle via reflection
            Object nmsVillager = villager.getClass().getMethod("getHandle").invoke(villager);
            
            // Debug the villager entity
            getLogger().info("Villager handle class: " + nmsVillager.getClass().getName());
            
            // Try method 1: onReputationEventFrom
            boolean success = tryReputationEventMethod(nmsVillager, playerUUID);
            // The gossip strategy is tried only when the reputation-event strategy returns false.
            if (success) return true;
            
            // Try method 2: Using gossips container as a fallback
            success = tryGossipsContainerMethod(nmsVillager, playerUUID);
            if (success) return true;
            
            getLogger().warning("All discount application methods failed");
        } catch (Exception e) {
            getLogger().warning("Failed to apply discount: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Looks for a public method named onReputationEventFrom whose second parameter is an enum,
     * picks a constant from that enum and calls the method with the player UUID and that constant.
     * Any exception is logged and reported as false.
     */
    private boolean tryReputationEventMethod(Object nmsVillager, UUID playerUUID) {
        try {
            // Find the reputation method by examining all methods
            Method reputationMethod = null;
            // getMethods covers public methods, including inherited ones. The first one with a
            // matching name is taken, whatever its parameters.
            for (Method method : nmsVillager.getClass().getMethods()) {
                if (method.getName().equals("onReputationEventFrom")) {
                    reputationMethod = method;
                    getLogger().info("Found reputation method: " + method);
                    break;
                }
            }
            
            if (reputationMethod != null) {
                // Get enum type from parameters
                Class<?>[] paramTypes = reputationMethod.getParameterTypes();
                // At least two parameters are needed because the event type is read from the
                // second one.
                if (paramTypes.length < 2) {
                    getLogger().warning("Reputation method has wrong number of parameters: " + paramTypes.length);
                    return false;
                }
                
                // Second parameter should be the event type enum
                Class<?> eventTypeClass = paramTypes[1];
                if (!eventTypeClass.isEnum()) {
                    getLogger().warning("Not an enum class: " + eventTypeClass.getName());
                    return false;
                }
                
                getLogger().info("ReputationEventType class: " + eventTypeClass.getName());
                
                // Get the enum constants
                Object[] enumConstants = eventTypeClass.getEnumConstants();
                Object curedEvent = null;
                
                // Look through all enum constants to find a cure-related one
                getLogger().info("Available event types:");
                // Every constant is logged. Because the loop never breaks, the last match wins:
                // with constants A_CURE then B_ZOMBIE, B_ZOMBIE is used.
                for (Object enumConstant : enumConstants) {
                    getLogger().info("  " + enumConstant.toString());
                    
                    // More flexible matching for the cure event
                    if (enumConstant.toString().contains("CURED") || 
                        enumConstant.toString().contains("ZOMBIE") ||
                        enumConstant.toString().contains("CURE")) {
                        curedEvent = enumConstant;
                        getLogger().info("Found cure-related event: " + enumConstant);
                    }
                }
                
                // If we found a suitable event, apply it
                if (curedEvent != null) {
                    // The arguments are passed as UUID then event constant, matching the parameter
                    // order checked above.
                    reputationMethod.invoke(nmsVillager, playerUUID, curedEvent);
                    getLogger().info("Applied reputation event for player: " + playerUUID);
                    return true;
                }
                
                // Reached when the enum has no constant containing CURE or ZOMBIE; the caller then
                // falls back to the gossip strategy.
                getLogger().warning("Could not find ZOMBIE_VILLAGER_CURED event type");
            }
            return false;
        } catch (Exception e) {
            getLogger().warning("Error in reputation event method: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Fetches the villager's gossip container through a parameterless getGossips, then searches
     * the container's public methods for one that takes a UUID first and an enum second. It calls
     * that method with a chosen positive-sounding constant.
     */
    private boolean tryGossipsContainerMethod(Object nmsVillager, UUID playerUUID) {
        try {
            getLogger().info("Trying gossips container approach");
            
            // First, find the getGossips method
            Method getGossipsMethod = null;
            
            // Check all public methods for a parameterless getGossips
            for (Method method : nmsVillager.getClass().getMethods()) {
                // The parameter-count check excludes overloads of getGossips that take arguments.
                if (method.getName().equals("getGossips") && method.getParameterCount() == 0) {
                    getGossipsMethod = method;
                    break;
                }
            }
            
            if (getGossipsMethod == null) {
                getLogger().warning("Could not find getGossips method");
                return false;
            }
            
            getLogger().info("Found getGossips method: " + getGossipsMethod);
            Object gossipsContainer = getGossipsMethod.invoke(nmsVillager);
            
            // A null container ends this strategy with false rather than an exception.
            if (gossipsContainer == null) {
                getLogger().warning("Gossips container is null");
                return false;
            }
            
            getLogger().info("Got gossips container: " + gossipsContainer.getClass().getName());
            
            // Look for any method that might be able to add a gossip
            for (Method method : gossipsContainer.getClass().getMethods()) {
                // Candidates are methods whose name contains add, gossip or reputation and that
                // take at least two parameters. Each public method is logged, whether or not it
                // qualifies.
                getLogger().info("Checking method: " + method.getName() + " with " + 
                    method.getParameterCount() + " params");
                
                // Check for methods that might work with a UUID and some type
                if ((method.getName().equals("add") || 
                     method.getName().contains("add") || 
                     method.getName().contains("gossip") ||
                     method.getName().contains("reputation")) && 
                     method.getParameterCount() >= 2) {
                    
                    getLogger().info("Found potential add method: " + method);
                    
                    // Try to determine the parameter types
                    Class<?>[] paramTypes = method.getParameterTypes();
                    // Only candidates whose first parameter is UUID and second is an enum are
                    // tried; others are skipped and the scan continues.
                    if (paramTypes.length >= 2 && paramTypes[0] == UUID.class) {
                        // Second param might be an enum type
                        if (paramTypes[1].isEnum()) {
                            Class<?> typeEnum = paramTypes[1];
                            getLogger().info("Enum class: " + typeEnum.getName());
                            
                            // Get all enum constants
                            Object[] constants = typeEnum.getEnumConstants();
                            getLogger().info("Found " + constants.length + " enum constants");
                            
                            // Debug all enum constants
                            for (Object constant : constants) {
                                getLogger().info("  - " + constant.toString());
                            }
                            
                            // Try to find a positive reputation event like MAJOR_POSITIVE first
                            for (Object constant : constants) {
                                // An exact MAJOR_POSITIVE match is tried before any looser match
                                // on each candidate method.
                                if (constant.toString().equals("MAJOR_POSITIVE")) {
                                    try {
                                        // Try to call the method
                                        if (method.getParameterCount() == 3) {
                                            // If it has a third parameter, pass an amount
                                            method.invoke(gossipsContainer, playerUUID, constant, 25);
                                        } else if (method.getParameterCount() == 2) {
                                            // A two-parameter method gets only the UUID and the
                                            // constant. A three-parameter method gets a third
                                            // argument of 25.
                                            method.invoke(gossipsContainer, playerUUID, constant);
                                        }
                                        getLogger().info("Applied discount using MAJOR_POSITIVE");
                                        return true;
                                    } catch (Exception e) {
                                        // The failure is only logged, so the search goes on to
                                        // looser constant names and then to the next candidate
                                        // method.
                                        getLogger().warning("Error applying MAJOR_POSITIVE: " + e.getMessage());
                                        // Continue trying other methods
                                    }
                                }
                            }
                            
                            // If we can't find MAJOR_POSITIVE, try other positive reputation events
                            for (Object constant : constants) {
                                // A second pass over all constants accepts any name containing
                                // POSITIVE, HERO or TRADE. Since MAJOR_POSITIVE contains POSITIVE,
                                // a constant that failed above is tried again here.
                                String name = constant.toString();
                                if (name.contains("POSITIVE") || 
                                    name.contains("HERO") || 
                                    name.contains("TRADE")) {
                                    
                                    try {
                                        // Try to call the method
                                        if (method.getParameterCount() == 3) {
                                            // If it has a third parameter, pass an amount
                                            method.invoke(gossipsContainer, playerUUID, constant, 25);
                                        } else if (method.getParameterCount() == 2) {
                                            method.invoke(gossipsContainer, playerUUID, constant);
                                        }
                                        getLogger().info("Applied discount using " + name);
                                        return true;
                                    } catch (Exception e) {
                                        getLogger().warning("Error applying " + name + ": " + e.getMessage());
                                        // Continue trying other methods
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Reached when no candidate method and constant produced a successful call.
            return false;
        } catch (Exception e) {
            // Errors from getGossips or from scanning the methods end up here. Errors from the
            // individual add calls are caught and logged inside the loops above.
            getLogger().warning("Error in gossips container method: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
