// Stand-in of the server API's potion effect; only its type is kept.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    public PotionEffect(final PotionEffectType type, final int duration, final int amplifier,
                        final boolean ambient, final boolean particles, final boolean icon) {
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
