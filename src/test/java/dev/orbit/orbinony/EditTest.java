/*
 * Tests the editsell and editshop admin commands end to end, each time on a fresh Harness over a
 * temporary folder. An admin holding orbinomy.admin sends chat commands, and the checks cover the
 * chat replies, the raw category YAML under shops, the shop menu showing the change and the
 * transactions log. The refusal test also checks that the Ores file is left exactly as it was.
 */
package dev.orbit.orbinony;

import static dev.orbit.orbinony.Harness.all;
import static dev.orbit.orbinony.Harness.last;
import static dev.orbit.orbinony.Harness.slot;
import static dev.orbit.orbinony.Harness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class EditTest {
    /**
     * JUnit gives each test its own directory, so file edits made by one test never reach another.
     */
    @TempDir
    Path dir;
    Harness harness;
    StandInPlayer admin;

    @BeforeEach
    void start() throws Exception {
        harness = new Harness(dir);
        admin = harness.player("Admin", "orbinomy.admin");
    }

    /**
     * Reads the raw YAML so assertions can match exact layout, such as "material: DIAMOND\n
     * buy: 120.0", which pins down how the command writes the file.
     */
    private String shopFile(String category) throws Exception {
        return Files.readString(harness.file("shops/" + category + ".yml").toPath());
    }

    /**
     * Opens the main shop, clicks the category at the given main-menu slot and describes the item
     * at the given slot of that page as its material, name and lore. It returns "" when that slot
     * is empty. Slot 21 opens Ores and slot 10 opens Blocks in these tests.
     */
    private String menu(int section, int item) {
        admin.chat("shop");
        admin.click(section, false);
        return slot(admin, item) == null ? "" : slot(admin, item).getType() + " " + text(slot(admin, item));
    }

    @Test
    void editSellSetsBothPrices() throws Exception {
        admin.chat("editsell diamond 30 120");
        // The command takes the sell price first and the buy price second, so "30 120" means sell
        // 30 and buy 120, while the reply lists buy above sell.
        assertTrue(all(admin).contains("✓ UPDATED PRICES\nItem: DIAMOND\nBuy Price: $120.00\nSell Price: $30.00"));
        assertTrue(shopFile("Ores").contains("material: DIAMOND\n        buy: 120.0\n        sell: 30.0"), shopFile("Ores"));
        assertTrue(menu(21, 3).contains("BUY: $120.00"));
        assertEquals(30, harness.plugin.getShopManager().getSellPrice(new ItemStack(Material.DIAMOND)), 1e-9);
        assertTrue(harness.transactions().contains("ADMIN: Admin set DIAMOND buy=$120.0 sell=$30.0"));

        // The "hand" form takes its material from the item in the main hand, here COAL, priced
        // sell 2 and buy 8.
        admin.getInventory().setItemInMainHand(new ItemStack(Material.COAL));
        admin.chat("editsell hand 2 8");
        assertTrue(shopFile("Ores").contains("material: COAL\n        buy: 8.0\n        sell: 2.0"));
        assertEquals(2, harness.plugin.getShopManager().getSellPrice(new ItemStack(Material.COAL)), 1e-9);
    }

    @Test
    void editSellRefusals() throws Exception {
        String before = shopFile("Ores");
        StandInPlayer steve = harness.player("Steve");
        steve.chat("editsell DIAMOND 30 120");
        assertEquals("[Orbinomy] You don't have permission to do that.", last(steve));
        admin.chat("editsell DIAMOND 30");
        // A missing price argument answers with the usage text, and last() sees only its final
        // line.
        assertEquals("  /editsell hand 50 100", last(admin));
        admin.chat("editsell NOPE 30 120");
        assertEquals("Invalid material: NOPE", last(admin));
        admin.chat("editsell hand 30 120");
        assertEquals("Hold an item in your hand!", last(admin));
        admin.chat("editsell DIAMOND x 120");
        assertEquals("Invalid prices. Must be numbers.", last(admin));
        admin.chat("editsell DIAMOND 120 120");
        // Equal prices are refused as well, so sell must be strictly below buy.
        assertEquals("This prevents economy exploits!", last(admin));
        // The console is refused since it is not a player, and get(0) works because it has
        // received nothing else in this test.
        harness.server.dispatchCommand(harness.server.getConsole(), "editsell DIAMOND 30 120");
        assertEquals("Only players can edit prices.", harness.server.getConsole().getMessages().get(0));
        // After every refusal above, the Ores file must be unchanged byte for byte.
        assertEquals(before, shopFile("Ores"));
    }

    @Test
    void editShopAdd() throws Exception {
        admin.chat("editshop add Blocks DIAMOND_BLOCK 1000 500");
        assertTrue(all(admin).contains("✓ ITEM ADDED"));
        assertTrue(shopFile("Blocks").contains("material: DIAMOND_BLOCK"));
        // Blocks holds STONE, DIRT and OAK_PLANKS at slots 0 to 2, so the added listing appearing
        // at slot 3 shows it is appended after them.
        assertTrue(menu(10, 3).startsWith("DIAMOND_BLOCK"));
        assertTrue(harness.transactions().contains("ADMIN: Admin added DIAMOND_BLOCK to Blocks"));

        admin.chat("editshop add Nothing DIAMOND_BLOCK 1000 500");
        assertEquals("Failed to add item. Check category name!", last(admin));
        admin.chat("editshop add Blocks SPONGE 10 10");
        // The same strict rule as editsell: 10 and 10 are refused, and nothing is written.
        assertEquals("ERROR: Sell price must be LESS than buy price!", last(admin));
        assertFalse(shopFile("Blocks").contains("SPONGE"));
    }

    /**
     * After a remove, an add must leave the remaining listings, DIRT and OAK_PLANKS, in the file
     * beside the new GRASS_BLOCK.
     */
    @Test
    void addAfterRemoveKeepsEveryItem() throws Exception {
        admin.chat("editshop remove Blocks STONE");
        admin.chat("editshop add Blocks GRASS_BLOCK 4 1");
        String blocks = shopFile("Blocks");
        assertTrue(blocks.contains("DIRT") && blocks.contains("OAK_PLANKS") && blocks.contains("GRASS_BLOCK"), blocks);
    }

    @Test
    void editShopRemove() throws Exception {
        admin.chat("editshop remove Blocks DIRT");
        assertTrue(all(admin).contains("✓ ITEM REMOVED\nRemoved DIRT from Blocks"));
        assertFalse(shopFile("Blocks").contains("DIRT"));
        // With DIRT gone, OAK_PLANKS moves up from slot 2 to slot 1 of the Blocks page.
        assertTrue(menu(10, 1).startsWith("OAK_PLANKS"));

        admin.chat("editshop remove Blocks DIAMOND");
        assertEquals("Item not found in that category!", last(admin));
    }

    @Test
    void editShopListUsageAndPermission() {
        admin.chat("editshop list");
        assertTrue(all(admin).contains("═══ SHOP CATEGORIES ═══\nAvailable categories:\n• Blocks"));
        admin.chat("editshop");
        assertEquals("  → List all categories", last(admin));
        // An unknown subcommand such as rename gets the same usage text as no subcommand at all.
        admin.chat("editshop rename");
        assertEquals("  → List all categories", last(admin));
        StandInPlayer steve = harness.player("Steve");
        steve.chat("editshop list");
        // This refusal has no "[Orbinomy]" prefix, unlike the editsell one, so each command's
        // refusal is matched exactly as that command sends it.
        assertEquals("You don't have permission to do that.", last(steve));
    }
}
