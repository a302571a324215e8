// Stand-in of the server API's plug-in manager: it calls the handlers of registered listeners in
// priority order, and disables the plug-in through the console host's Server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class PluginManager {

    private final Server server;
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    public PluginManager(final Server server) {
        this.server = server;
    }

    public void registerEvents(final Listener listener, final Plugin plugin) {
        for (final Method method : listener.getClass().getMethods()) {
            final EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(listener, method, handler.priority()));
            }
        }
        handlers.sort(Comparator.comparing(RegisteredHandler::priority));
    }

    public void unregisterAll(final Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    public <T extends PlayerEvent> T callEvent(final T event) {
        for (final RegisteredHandler handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (final IllegalAccessException | InvocationTargetException failure) {
                    // A failing handler stops the dispatch and throws; Bukkit logs the failure and
                    // goes on to the next handler.
                    throw new IllegalStateException("An event handler failed", failure);
                }
            }
        }
        return event;
    }

    public void disablePlugin(final Plugin plugin) {
        // The plugin argument is not used here.
        server.disable();
    }

    private record RegisteredHandler(Listener listener, Method method, EventPriority priority) {
    }
}
