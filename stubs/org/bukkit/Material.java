// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit;

public enum Material {
    AIR, OAK_SIGN, OAK_WALL_SIGN, WALL_SIGN, STAINED_CLAY, ORANGE_TERRACOTTA, LIME_TERRACOTTA, RED_TERRACOTTA;

    /** The material of that name, or null when there is none. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
