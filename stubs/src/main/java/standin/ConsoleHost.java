// Stand-in of the game server's console, not the real server: one line of standard input a step, as
// the README describes; a line that names no step is a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class ConsoleHost {

    private ConsoleHost() {
    }

    public static void main(final String[] args) throws Exception {
        final Server server = new Server(new File("plugins"), System.out);
        server.load();
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                run(server, line.trim());
            } catch (final RuntimeException failure) {
                server.print("Error: " + failure);
            }
        }
        server.disable();
    }

    private static void run(final Server server, final String line) {
        final String[] words = line.split("\\s+", 2);
        final String rest = words.length > 1 ? words[1] : "";
        if (line.isEmpty()) {
            return;
        }
        if (words[0].equals("join")) {
            final String[] nameAndIp = rest.split("\\s+");
            server.join(nameAndIp[0], nameAndIp.length > 1 ? nameAndIp[1] : "127.0.0.1");
        } else if (words[0].equals("tick")) {
            server.getScheduler().tick(Long.parseLong(rest));
        } else if (words[0].equals("quit")) {
            server.quit(online(server, rest));
        } else if (words[0].endsWith(":")) {
            online(server, words[0].substring(0, words[0].length() - 1)).chat(rest);
        } else if (server.getPlayerExact(words[0]) != null && rest.matches("break|place|use|drop")) {
            final Player player = server.getPlayerExact(words[0]);
            final PlayerEvent event = switch (rest) {
                case "break" -> new BlockBreakEvent(player);
                case "place" -> new BlockPlaceEvent(player);
                case "use" -> new PlayerInteractEvent(player);
                default -> new PlayerDropItemEvent(player);
            };
            final boolean cancelled = server.getPluginManager().callEvent(event).isCancelled();
            server.print(player.getName() + " " + rest + ": " + (cancelled ? "cancelled" : "allowed"));
        } else {
            server.dispatch(server.getConsole(), line);
        }
    }

    private static Player online(final Server server, final String name) {
        final Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }
}
