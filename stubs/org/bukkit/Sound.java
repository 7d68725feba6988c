// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_BASS, ENTITY_PLAYER_LEVELUP
}
