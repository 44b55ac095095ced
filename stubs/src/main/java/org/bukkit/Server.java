// Stand-in for the Minecraft server: loads, enables and disables plug-ins, keeps worlds and dispatches commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender();

    public Server(File root) {
        this.root = root;
        console.setOp(true);
        Bukkit.setServer(this);
    }

    /** Loads a plug-in from its jar (or classes folder) by its plugin.yml, then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared =
            (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        // Keeps only each command's permission; Bukkit also reads aliases, usage and description.
        declared.forEach((command, properties) -> commands.put(command,
            new Command(command, properties == null ? null : (String) properties.get("permission"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        // Only onEnable runs; Bukkit first calls onLoad, then enables.
        plugin.onEnable();
        return plugin;
    }

    /**
     * Only calls onDisable; Bukkit's disablePlugin also cancels the plug-in's tasks and
     * unregisters its listeners.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
    }

    public World createWorld() {
        World world = new World();
        worlds.add(world);
        return world;
    }

    /** Finishes a zombie villager's cure: a villager takes its place and the transform event is fired. */
    public Villager cure(ZombieVillager zombie) throws ReflectiveOperationException {
        Villager villager = new Villager(zombie.getLocation());
        zombie.getWorld().getEntities().remove(zombie);
        pluginManager.callEvent(new EntityTransformEvent(zombie, villager, EntityTransformEvent.TransformReason.CURED));
        return villager;
    }

    public Player getPlayer(UUID uniqueId) {
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player && entity.getUniqueId().equals(uniqueId)) {
                    return (Player) entity;
                }
            }
        }
        return null;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Runs a typed command line such as "sdr"; false when no plug-in declared it or the sender was refused. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        // An unknown command returns false silently; Bukkit's server also tells the sender it is
        // unknown.
        if (command == null) {
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }
}
