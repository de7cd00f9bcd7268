/*
 * Checks what Start registers under the Lorlatra namespace: the counts of sound events, blocks and
 * items, the gate block entity type, and the creative tab's title and order. It then checks that
 * every block and item name resolves to English text.
 */
package lorlatra.registry;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.List;
import lorlatra.Lorlatra;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

class RegistrationTest {

    private static long ours(Registry<?> registry) {
        // Only keys in the mod's namespace are counted, so vanilla entries do not affect the
        // expected totals.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Lorlatra.ID)).count();
    }

    @Test
    void startRegistersSoundsBlocksItemsAndTheTab() {
        Start.get();
        assertEquals(115, ours(BuiltInRegistries.SOUND_EVENT));
        assertEquals(53, ours(BuiltInRegistries.BLOCK));
        assertEquals(EBlocks.GATE_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Lorlatra.id("gate")));
        // 16 plain items plus 52 block items. The 53 blocks less the portal, which has no item,
        // give the 52.
        assertEquals(16 + 52, ours(BuiltInRegistries.ITEM));
        assertNull(EBlocks.LORLATRA_PORTAL.asItem());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(EItems.TAB);
        assertEquals("Lorlatra", tab.getDisplayName().getString());
        // The tab's display items are filled by buildContents, so it must run before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> listed = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertEquals(68, listed.size());
        // The listing puts the 16 plain items first, starting with GLOWSHARD, and then the 52
        // block items starting with LOAM's item.
        assertEquals(EItems.GLOWSHARD, listed.get(0));
        assertTrue(listed.subList(0, 16).stream().noneMatch(i -> i instanceof BlockItem));
        assertTrue(listed.subList(16, 68).stream().allMatch(i -> i instanceof BlockItem));
        assertEquals(EBlocks.LOAM.asItem(), listed.get(16));
    }

    @Test
    void everyNameHasEnglishText() {
        Start.get();
        // An untranslated key comes back as the key itself, so inequality means a language entry
        // exists.
        for (Block b : EBlocks.ALL) assertNotEquals(b.getDescriptionId(), text(b.getDescriptionId()));
        for (Item i : EItems.ALL) assertNotEquals(i.getDescriptionId(), text(i.getDescriptionId()));
    }

    private static String text(String key) {
        return net.minecraft.network.chat.Component.translatable(key).getString();
    }
}
