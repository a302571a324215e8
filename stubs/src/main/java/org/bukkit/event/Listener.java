// Stand-in of the server API's listener mark.
package org.bukkit.event;

public interface Listener {
}
