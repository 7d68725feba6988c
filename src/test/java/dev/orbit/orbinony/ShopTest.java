/*
 * Tests the chest-menu shop: the main menu built from the sections files, category pages with back
 * and page buttons, the quantity screen for buying, right-click selling and reload. Each test uses
 * a fresh Harness with Steve holding 1000 and drives the menus by slot clicks. The sums use the
 * Blocks listing for STONE, bought at 2 and sold at 0.5 each.
 */
package dev.orbit.orbinony;

import static dev.orbit.orbinony.Harness.last;
import static dev.orbit.orbinony.Harness.slot;
import static dev.orbit.orbinony.Harness.text;
import static dev.orbit.orbinony.Harness.title;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class ShopTest {
    @TempDir
    Path dir;
    Harness harness;
    StandInPlayer steve;

    @BeforeEach
    void start() throws Exception {
        harness = new Harness(dir);
        steve = harness.player("Steve");
        // Starting from 1000 makes each expected balance a plain difference, such as 1000 − 32 =
        // 968.
        harness.economy.depositPlayer(steve, 1000);
    }

    /**
     * Overwrites a file in the data folder, and loadShop has to run afterwards before the shop
     * sees the change.
     */
    private void write(String path, String yaml) throws Exception {
        Files.writeString(harness.file(path).toPath(), yaml);
    }

    /** A Bulk category at slot 32: 45 DIRT listings on page 1, then 5 APPLE listings on page 2. */
    private void writeBulk() throws Exception {
        // Writes 50 listings under one page key; the menu shows 45 per page, so items 45 to 49,
        // the APPLE listings, land on page 2 at slots 0 to 4.
        StringBuilder bulk = new StringBuilder("pages:\n  page1:\n    items:\n");
        for (int i = 0; i < 50; i++) {
            bulk.append("      i").append(i).append(":\n        material: ").append(i < 45 ? "DIRT" : "APPLE")
                    .append("\n        buy: 1.0\n");
        }
        write("shops/Bulk.yml", bulk.toString());
        write("sections/Bulk.yml", "slot: 32\n");
        // Reloads so the new category and its section take effect at once.
        harness.plugin.getShopManager().loadShop();
    }

    private void openBlocks() {
        steve.chat("shop");
        steve.click(10, false);
    }

    @Test
    void shopOpensTheMainMenu() throws Exception {
        // A section marked hidden, or with enable false, must leave its slot empty in the main
        // menu.
        write("sections/Hidden.yml", "slot: 40\nhidden: true\n");
        write("sections/Off.yml", "slot: 41\nenable: false\n");
        harness.plugin.getShopManager().loadShop();

        steve.chat("shop");
        assertTrue(title(steve).contains("⚡ SHOP"));
        // The Blocks section sits at slot 10 with a GRASS_BLOCK icon, and slot 31 holds a CRAFTER
        // from the default sections.
        assertEquals(Material.GRASS_BLOCK, slot(steve, 10).getType());
        assertEquals("Blocks", text(slot(steve, 10)));
        assertEquals(Material.CRAFTER, slot(steve, 31).getType());
        assertNull(slot(steve, 40));
        assertNull(slot(steve, 41));
        String info = text(slot(steve, 49));
        // Slot 49 is the info item showing the player's balance and multiplier.
        assertTrue(info.contains("Balance: $1000.00") && info.contains("Multiplier: 1.0x"), info);

        steve.closeInventory();
        // "orbinomy" opens the same main menu as "shop".
        steve.chat("orbinomy");
        assertTrue(title(steve).contains("⚡ SHOP"));

        harness.server.dispatchCommand(harness.server.getConsole(), "shop");
        assertEquals("Only players can open the shop.", harness.server.getConsole().getMessages().get(0));
    }

    @Test
    void categoriesPageAndGoBack() throws Exception {
        openBlocks();
        assertEquals("Categories » Blocks (Page 1)", title(steve));
        assertEquals(Material.STONE, slot(steve, 0).getType());
        assertTrue(text(slot(steve, 0)).contains("BUY: $2.00"));
        // Blocks fits on one page, so slot 50 shows a gray pane in place of a next-page button,
        // and slot 45 leads back to the main menu.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(steve, 50).getType());
        steve.click(45, false);
        assertTrue(title(steve).contains("⚡ SHOP"));

        writeBulk();
        steve.chat("shop");
        steve.click(32, false);
        // On page 1 the previous-page slot 48 is the gray pane, and slot 50 moves on to page 2.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(steve, 48).getType());
        steve.click(50, false);
        assertEquals("Categories » Bulk (Page 2)", title(steve));
        assertEquals(Material.APPLE, slot(steve, 4).getType());
        // Page 2 holds only the five APPLE listings, at slots 0 to 4.
        assertNull(slot(steve, 5));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(steve, 50).getType());
        // Slot 48 leads back from page 2 to page 1.
        steve.click(48, false);
        assertEquals("Categories » Bulk (Page 1)", title(steve));
    }

    @Test
    void onlyListingsInTheShopsOwnMenusAreClicks() throws Exception {
        // A menu from elsewhere whose title looks like a category page must keep its clicks, so
        // the shop acts only on its own menus.
        steve.openInventory(Bukkit.createInventory(null, 27, "Warps (Page 1)"));
        assertFalse(steve.click(0, false).isCancelled());

        writeBulk();
        steve.chat("shop");
        steve.click(32, false);
        // Slot 46 is neither a listing nor a button, so the page stays as it is.
        steve.click(46, false);
        assertEquals("Categories » Bulk (Page 1)", title(steve));

        steve.getInventory().setItem(4, new ItemStack(Material.DIRT));
        // A slot number past the 54-slot menu falls in the player's own inventory, and clicking a
        // DIRT there must not act as the DIRT listing.
        steve.click(54 + 4, false);
        assertEquals("Categories » Bulk (Page 1)", title(steve));
    }

    @Test
    void quantitySelectorBuysWithinItsBounds() throws Exception {
        openBlocks();
        // Clicking a listing opens its quantity screen.
        steve.click(0, false);
        assertTrue(title(steve).startsWith("BUYING » Stone"));
        for (int i = 0; i < 11; i++) {
            steve.click(12, false);
        }
        // After eleven clicks on slot 12 the total reads 1280, which at 2 each is 640 STONE.
        assertEquals("CONFIRM PURCHASE\nTotal: $1280.00", text(slot(steve, 21)));
        for (int i = 0; i < 41; i++) {
            steve.click(15, false);
        }
        // Forty-one clicks on slot 15 bring the quantity down to 1, where it stops.
        assertTrue(text(slot(steve, 13)).contains("Quantity: 1"));
        steve.click(11, false);
        steve.click(10, false);
        steve.click(14, false);
        steve.click(14, false);
        assertTrue(text(slot(steve, 13)).contains("Quantity: 16"));

        // Slot 21 confirms: 16 STONE at 2 cost 32, taking 1000 to 968, and the menu closes.
        steve.click(21, false);
        assertNull(steve.getOpenInventory());
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
        assertEquals(16, steve.getInventory().getItem(0).getAmount());
        assertEquals(968, harness.economy.getBalance(steve), 1e-9);
        assertTrue(last(steve).contains("PURCHASED 16x Stone for $32.00"));
        assertTrue(harness.transactions().contains("BUY: Steve bought 16x STONE for $32.0"));

        openBlocks();
        steve.click(0, false);
        // Slot 23 leaves the quantity screen and returns to the main menu.
        steve.click(23, false);
        assertTrue(title(steve).contains("⚡ SHOP"));
    }

    @Test
    void buyingRefusesWhatItCannotDo() throws Exception {
        StandInPlayer poor = harness.player("Poor");
        poor.chat("shop");
        poor.click(10, false);
        poor.click(0, false);
        // Poor has nothing, so one STONE at 2 is refused with the shortfall of 2.00 and no item is
        // given.
        poor.click(21, false);
        assertEquals("Insufficient funds! Need $2.00 more.", last(poor));
        assertNull(poor.getInventory().getItem(0));

        // An APPLE listing with only a sell price cannot be bought.
        write("shops/Free.yml", "pages:\n  p:\n    items:\n      a:\n        material: APPLE\n        sell: 1.0\n");
        write("sections/Free.yml", "slot: 32\n");
        harness.plugin.getShopManager().loadShop();
        steve.chat("shop");
        steve.click(32, false);
        steve.click(0, false);
        steve.click(21, false);
        assertEquals("This item cannot be purchased!", last(steve));

        // Fills slots 1 to 35, so only slot 0 can take the purchase.
        for (int i = 1; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        }
        openBlocks();
        steve.click(0, false);
        steve.click(12, false);
        steve.click(11, false);
        steve.click(21, false);
        assertTrue(Harness.all(steve).contains("Inventory full! Some items could not be given."));
        assertEquals(64, steve.getInventory().getItem(0).getAmount());
        // The balance falls by 128, the price of the 64 STONE that fit into slot 0.
        assertEquals(1000 - 128, harness.economy.getBalance(steve), 1e-9);
    }

    @Test
    void rightClickSellsEveryStackOfTheItem() {
        steve.getInventory().setItem(3, new ItemStack(Material.STONE, 10));
        steve.getInventory().setItem(7, new ItemStack(Material.STONE, 5));
        openBlocks();
        // A right-click on the STONE listing sells every STONE the player holds: 10 + 5 = 15 at
        // 0.5 is 7.50, so 1000 becomes 1007.5.
        steve.click(0, true);
        assertEquals("✓ SOLD 15x Stone for $7.50", last(steve));
        assertNull(steve.getInventory().getItem(3));
        assertNull(steve.getInventory().getItem(7));
        assertEquals(1007.5, harness.economy.getBalance(steve), 1e-9);
    }

    @Test
    void reloadNeedsAdminAndReadsTheFiles() throws Exception {
        // Reload needs orbinomy.admin, and anyone else gets the prefixed permission message.
        steve.chat("shop reload");
        assertEquals("[Orbinomy] You don't have permission to do that.", last(steve));

        Path blocks = harness.file("shops/Blocks.yml").toPath();
        // Raises the STONE buy price on disk from 2.0 to 3.0; the menu shows the new price only
        // after the reload.
        Files.writeString(blocks, Files.readString(blocks).replace("buy: 2.0", "buy: 3.0"));
        StandInPlayer admin = harness.player("Admin", "orbinomy.admin");
        admin.chat("shop reload");
        assertEquals("✓ RELOADED Shop + Sell prices updated!", last(admin));
        admin.chat("shop");
        admin.click(10, false);
        assertTrue(text(slot(admin, 0)).contains("BUY: $3.00"));
    }
}
