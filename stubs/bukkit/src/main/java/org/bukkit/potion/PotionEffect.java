// Stands in for the Bukkit server API: an effect of a type, for some ticks, at an amplifier.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    /**
     * A null type is kept here, unlike Bukkit, which throws.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type; this.duration = duration; this.amplifier = amplifier;
    }

    @Override
    public String toString() { return type + " amplifier " + amplifier + " for " + duration + " ticks"; }
}
