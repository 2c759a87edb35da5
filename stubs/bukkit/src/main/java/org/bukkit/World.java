// Stands in for the Bukkit server API: the one world.
package org.bukkit;

public final class World {
    /**
     * Only prints; Bukkit's returns the strike.
     */
    public void strikeLightningEffect(Location at) { System.out.println("Lightning strikes at " + at); }
}
