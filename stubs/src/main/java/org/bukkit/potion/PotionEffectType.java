// Stand-in of the server API's potion effect types.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS,
    SLOWNESS
}
