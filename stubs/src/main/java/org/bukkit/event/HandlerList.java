// Stand-in of the server API's handler list.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(final Listener listener) {
        Bukkit.getServer().getPluginManager().unregisterAll(listener);
    }
}
