// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit;

/** A place in a world. Orbinomy only hands it on (to sounds and drops), so it holds nothing. */
public class Location {
}
