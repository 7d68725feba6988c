// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON
}
