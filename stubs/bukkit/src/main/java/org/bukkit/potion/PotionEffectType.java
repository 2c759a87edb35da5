// Stands in for the Bukkit server API: a potion effect type, known by its current name only.
package org.bukkit.potion;

import java.util.List;

public final class PotionEffectType {
    private static final List<String> NAMES = List.of("SLOWNESS", "BLINDNESS", "NAUSEA", "WEAKNESS", "MINING_FATIGUE", "JUMP_BOOST");

    private final String name;

    /**
     * Each lookup builds a new, unequal instance, unlike Bukkit's single shared constant per type.
     */
    private PotionEffectType(String name) { this.name = name; }

    /** Null for a name this server doesn't know, such as an old one. */
    public static PotionEffectType getByName(String name) { return NAMES.contains(name) ? new PotionEffectType(name) : null; }

    @Override
    public String toString() { return name; }
}
