// Stand-in of the server API's online player: each message, effect change, visibility change and kick is
// printed by the console host's Server as it happens.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends OfflinePlayer implements CommandSender, Audience {

    private final Server server;
    private final InetSocketAddress address;
    private final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
    private final Set<Player> hiddenPlayers = new HashSet<>();

    public Player(final Server server, final String name, final InetSocketAddress address) {
        super(name, true);
        this.server = server;
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** Types a line: a command when it starts with a slash, else chat. */
    public void chat(final String message) {
        server.chat(this, message);
    }

    @Override
    public void sendMessage(final String message) {
        server.print("[to " + getName() + "] " + Server.plain(message));
    }

    @Override
    public void sendMessage(final Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(final String name) {
        // Every player gets the same answer for a permission here, unlike Bukkit, where
        // permissions are held per player.
        return server.grantsPlayers(name);
    }

    public void kick(final Component message) {
        server.kick(this, message);
    }

    public void addPotionEffect(final PotionEffect effect) {
        if (effects.add(effect.getType())) {
            server.print(getName() + " + " + effect.getType());
        }
    }

    public void removePotionEffect(final PotionEffectType type) {
        if (effects.remove(type)) {
            server.print(getName() + " - " + type);
        }
    }

    public void hidePlayer(final Plugin plugin, final Player player) {
        // The plugin argument is ignored, so one showPlayer undoes any hide; Bukkit keeps hides
        // per plug-in.
        if (hiddenPlayers.add(player)) {
            server.print(player.getName() + " hidden from " + getName());
        }
    }

    public void showPlayer(final Plugin plugin, final Player player) {
        if (hiddenPlayers.remove(player)) {
            server.print(player.getName() + " shown to " + getName());
        }
    }
}
