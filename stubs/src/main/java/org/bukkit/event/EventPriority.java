// Stand-in of the server API's event priorities: handlers run in this order.
package org.bukkit.event;

/**
 * LOW, HIGH and HIGHEST are absent here, unlike in Bukkit.
 */
public enum EventPriority {
    LOWEST,
    NORMAL,
    MONITOR
}
