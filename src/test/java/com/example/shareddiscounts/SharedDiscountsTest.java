/*
 * Runs the compiled plug-in inside the test server and checks it end to end: the config file and
 * sdr command it sets up on enable, reloading through sdr, the reputation and message it gives
 * players near a cure five ticks later, the transforms it skips, and its fallbacks for villager
 * handles of other shapes. Every test starts with enable, which builds a new server and world in a
 * fresh temp directory. Players stand on the x axis and zombies at the origin, so a player's x is
 * its distance from the cure.
 */
package com.example.shareddiscounts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.entity.EntityTransformEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.standin.VillagerHandle;

/** Each test loads the built plug-in into the stand-in server, as a server loads its jar. */
class SharedDiscountsTest {
    /**
     * The default discount-message, expected in the written config.yml and in what players receive
     * when no config overrides it.
     */
    static final String MESSAGE = "§aYou received discount from a recently cured villager!";
    @TempDir File root;
    Server server;
    World world;

    Path config() {
        return root.toPath().resolve("plugins/SharedDiscounts/config.yml");
    }

    /**
     * A non-null text is written as config.yml before the server starts, which lets a test check
     * that enabling keeps an existing file; null leaves the folder empty so the default is
     * written.
     */
    void enable(String existingConfig) throws Exception {
        if (existingConfig != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), existingConfig);
        }
        server = new Server(root);
        world = server.createWorld();
        // Reads target/classes, so the plug-in must be compiled first; loadPlugin also enables it,
        // so the config exists once this returns.
        server.loadPlugin(new File("target/classes"));
    }

    Player player(double x) {
        return new Player(new Location(world, x, 64, 0));
    }

    ZombieVillager zombie(Player curer) {
        ZombieVillager zombie = new ZombieVillager(new Location(world, 0, 64, 0));
        zombie.setConversionPlayer(curer);
        return zombie;
    }

    void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            server.getScheduler().tick();
        }
    }

    /**
     * Reads the handle's gossip total, 0 for a player never added; only works for villagers whose
     * handle is a VillagerHandle.
     */
    static int reputation(Villager villager, Player player) {
        return ((VillagerHandle) villager.getHandle()).getGossips().getReputation(player.getUniqueId());
    }

    @Test
    void enablingWritesTheDefaultConfigAndRegistersSdr() throws Exception {
        enable(null);
        assertEquals(List.of("discount-radius: 100.0", "show-discount-message: true",
            "discount-message: \"" + MESSAGE + "\""), Files.readAllLines(config()));
        assertNotNull(server.getCommand("sdr"));
    }

    @Test
    void sdrReloadsTheConfigForTheConsoleAndRefusesPlayersWhoAreNotOp() throws Exception {
        enable(null);
        Player curer = player(0), near = player(50);
        // The new file is on disk but unread: radius 10 would leave near, at 50, out of range, yet
        // the next cure still reaches it because only sdr rereads the file.
        Files.writeString(config(), "discount-radius: 10.0\ndiscount-message: New\n");
        // near is not op, so Command refuses it with a permission message, cleared next so later
        // assertions see only discount messages.
        assertFalse(server.dispatchCommand(near, "sdr"));
        near.getMessages().clear();
        server.cure(zombie(curer));
        ticks(5);
        assertEquals(List.of(MESSAGE), near.getMessages());

        assertTrue(server.dispatchCommand(server.getConsoleSender(), "sdr"));
        assertEquals(List.of("§aSharedDiscounts configuration reloaded!"), server.getConsoleSender().getMessages());
        server.cure(zombie(curer));
        ticks(5);
        // After the reload the radius is 10 and the message is New: the curer at 0 gets New after
        // its first message, while near at 50 gets nothing more.
        assertEquals(List.of(MESSAGE, "New"), curer.getMessages());
        assertEquals(List.of(MESSAGE), near.getMessages());
        assertTrue(server.getCommand("sdr").tabComplete(near, "sdr", new String[0]).isEmpty());
    }

    @Test
    void aCureSharesTheDiscountWithPlayersInRangeAfterFiveTicks() throws Exception {
        enable(null);
        Player curer = player(0), near = player(100), far = player(101);
        Villager villager = server.cure(zombie(curer));
        // After four ticks near has neither reputation nor message; both arrive with the fifth.
        ticks(4);
        assertEquals(0, reputation(villager, near));
        assertTrue(near.getMessages().isEmpty());
        ticks(1);
        assertEquals(20, reputation(villager, curer));
        assertEquals(20, reputation(villager, near));
        // The range check is per axis and inclusive: near at x 100 is within radius 100, far at
        // 101 is not.
        assertEquals(0, reputation(villager, far));
        assertEquals(List.of(MESSAGE), curer.getMessages());
        assertEquals(List.of(MESSAGE), near.getMessages());
        assertTrue(far.getMessages().isEmpty());
        assertEquals(curer.getUniqueId().toString(), villager.getMetadata("shared_discounts_curer").value());
    }

    @Test
    void aCurerOutOfRangeIsToldTheyCuredIt() throws Exception {
        enable(null);
        // At x 500 the curer is far outside radius 100, yet still gains the reputation and gets
        // the message with its own suffix.
        Player curer = player(500);
        Villager villager = server.cure(zombie(curer));
        ticks(5);
        assertEquals(20, reputation(villager, curer));
        assertEquals(List.of(MESSAGE + " (You cured this villager)"), curer.getMessages());
    }

    @Test
    void noCurerOrAnotherTransformGivesNothing() throws Exception {
        enable(null);
        Player player = player(0);
        // A cure with no curer and an INFECTION transform with a curer are both fired; neither may
        // give metadata, reputation or a message.
        Villager uncured = server.cure(zombie(null));
        Villager infected = new Villager(new Location(world, 0, 64, 0));
        server.getPluginManager().callEvent(new EntityTransformEvent(zombie(player), infected,
            EntityTransformEvent.TransformReason.INFECTION));
        ticks(5);
        assertNull(uncured.getMetadata("shared_discounts_curer"));
        assertEquals(0, reputation(uncured, player) + reputation(infected, player));
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void anExistingConfigIsKeptAndAHiddenMessageStillGivesTheDiscount() throws Exception {
        enable("show-discount-message: false\n");
        Player curer = player(0), near = player(100);
        Villager villager = server.cure(zombie(curer));
        ticks(5);
        // The file is unchanged, so the default was not copied over it.
        assertEquals("show-discount-message: false\n", Files.readString(config()));
        assertEquals(20, reputation(villager, near));
        assertTrue(curer.getMessages().isEmpty() && near.getMessages().isEmpty());
    }

    /** A handle with only a gossips container. */
    public static class GossipsOnlyHandle {
        /**
         * This handle has getGossips but no onReputationEventFrom, so the plug-in can raise
         * reputation only through this container, which the test reads directly.
         */
        final VillagerHandle.Gossips gossips = new VillagerHandle.Gossips();

        public VillagerHandle.Gossips getGossips() {
            return gossips;
        }
    }

    @Test
    void aHandleWithoutTheReputationEventFallsBackToGossipsAndOneWithNeitherLogsAWarning() throws Exception {
        enable(null);
        Player curer = player(0);
        GossipsOnlyHandle gossipsOnly = new GossipsOnlyHandle();
        ByteArrayOutputStream warnings = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(warnings, new SimpleFormatter());
        handler.setLevel(Level.WARNING);
        // JavaPlugin.getLogger names its logger after the plug-in, so this is the plug-in's
        // logger.
        Logger logger = Logger.getLogger("SharedDiscounts");
        logger.addHandler(handler);
        for (Object handle : List.of(gossipsOnly, new Object())) {
            server.getPluginManager().callEvent(new EntityTransformEvent(zombie(curer),
                new Villager(new Location(world, 0, 64, 0)) {
                    @Override
                    public Object getHandle() {
                        return handle;
                    }
                }, EntityTransformEvent.TransformReason.CURED));
        }
        // Neither handle may make the delayed task throw out of the scheduler.
        assertDoesNotThrow(() -> ticks(5));
        // The gossips-only handle ends at 25, unlike the 20 that a VillagerHandle's cure event
        // gives.
        assertEquals(25, gossipsOnly.gossips.getReputation(curer.getUniqueId()));
        // StreamHandler buffers its output, so it is flushed before the buffer is read.
        handler.flush();
        // Removed so this buffer stops collecting from the shared JDK logger.
        logger.removeHandler(handler);
        assertTrue(warnings.toString().contains("All discount application methods failed"));
    }
}
