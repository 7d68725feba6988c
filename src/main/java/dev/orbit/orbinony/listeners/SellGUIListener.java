package dev.orbit.orbinony.listeners;

import dev.orbit.orbinony.Orbinomy;
import dev.orbit.orbinony.utils.TextUtil;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * The sell screen opened by OrbinomySellManager.openSellGUI, recognised by its title. The confirm
 * button only closes the screen; closing it, by the button or otherwise, sells what it holds.
 */
public class SellGUIListener implements Listener {

    /**
     * Compared with the coloured view title, so both text and colour codes must match openSellGUI
     * exactly.
     */
    private static final String TITLE = TextUtil.color("&8Sell Items - Drop items to sell");
    // Must match the button slot in openSellGUI.
    private static final int CONFIRM_SLOT = 49;

    private final Orbinomy plugin;

    public SellGUIListener(Orbinomy plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The title is the only thing that tells this screen apart from other inventories.
        if (!e.getView().getTitle().equals(TITLE)) return;

        if (e.getSlot() == CONFIRM_SLOT) {
            // Cancelled so the button item cannot be taken; closing then fires onClose, which does
            // the selling.
            e.setCancelled(true);
            e.getWhoClicked().closeInventory();
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(TITLE)) return;

        // Every close, including the confirm button's, sells through this one call.
        plugin.getSellManager().processSellGUI(e.getPlayer(), e.getInventory());
    }
}
