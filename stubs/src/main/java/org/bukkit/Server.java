// Stand-in of the game server, not the real one: it loads the plug-in from plugin.yml, keeps the online
// players and prints what happens to them, so that a console or a test can follow a run.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(this);
    private final List<Player> players = new ArrayList<>();
    /** Every name that has joined, by its lower-case form. */
    private final Map<String, String> knownNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> playerPermissions = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(final String message) {
            print("[to console] " + plain(message));
        }

        @Override
        public boolean hasPermission(final String name) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private boolean enabled;

    public Server(final File pluginsFolder, final PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the classpath, creates its main class, and enables it. */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        final Map<String, Object> description;
        // plugin.yml is read from the classpath here, whereas Bukkit reads it from each jar in the
        // plugins folder.
        try (InputStream input = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(input);
        }
        final String name = (String) description.get("name");
        final Map<String, Map<String, Object>> permissions = section(description, "permissions");
        permissions.forEach((permission, settings) -> {
            // Only default true is kept. Bukkit also grants default op permissions to operators
            // and not op permissions to other players, which this stub ignores.
            if ("true".equals(String.valueOf(settings.get("default")))) {
                playerPermissions.add(permission);
            }
        });
        section(description, "commands").keySet().forEach(command -> commands.put(command, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands, logger(name));
        enabled = true;
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            plugin.onDisable();
        }
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayerExact(final String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(final UUID uuid) {
        return players.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(final String name) {
        final String known = knownNames.get(name.toLowerCase(Locale.ROOT));
        return known == null ? new OfflinePlayer(name, false) : new OfflinePlayer(known, true);
    }

    public CommandSender getConsole() {
        return console;
    }

    public Player join(final String name, final String ip) {
        knownNames.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
        final Player player = new Player(this, name, new InetSocketAddress(ip, 50000));
        players.add(player);
        print(name + " joined from " + ip);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(final Player player) {
        print(player.getName() + " left");
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    public void kick(final Player player, final Component reason) {
        if (players.contains(player)) {
            print(player.getName() + " was kicked: " + PlainTextComponentSerializer.plainText().serialize(reason));
            quit(player);
        }
    }

    /** A line typed by a player: a command when it starts with a slash, else chat. */
    public void chat(final Player player, final String text) {
        // AsyncPlayerChatEvent is called here on the caller's thread, whereas Bukkit fires it off
        // the main thread for player chat.
        if (text.startsWith("/")) {
            if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
                dispatch(player, text.substring(1));
            }
        } else if (!pluginManager.callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            print("<" + player.getName() + "> " + text);
        }
    }

    public void dispatch(final CommandSender sender, final String line) {
        final String[] words = line.trim().split("\\s+");
        // While disabled, every command counts as unknown. Bukkit keeps a disabled plug-in's
        // commands and refuses them with an error saying the plug-in is disabled.
        final PluginCommand command = enabled ? commands.get(words[0].toLowerCase(Locale.ROOT)) : null;
        // A false result also prints Unknown command here. In Bukkit, a false result from the
        // executor sends the usage from plugin.yml instead.
        if (command == null || !command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage("Unknown command: " + words[0]);
        }
    }

    /** A player holds a permission only where plugin.yml gives it default true. */
    public boolean grantsPlayers(final String permission) {
        return playerPermissions.contains(permission);
    }

    public void print(final String line) {
        out.println(line);
    }

    /** The text of a legacy-coloured string without its colour codes. */
    public static String plain(final String text) {
        return text.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> section(final Map<String, Object> description, final String key) {
        return (Map<String, T>) description.getOrDefault(key, Map.of());
    }

    private Logger logger(final String name) {
        final Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
