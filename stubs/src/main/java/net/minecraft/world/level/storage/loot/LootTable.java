// Stand-in for the host's loot table: read from data/<ns>/loot_table/<path>.json; a plain roll of its pools (rolls, weighted item entries, set_count).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.dimension.DimensionType;

public class LootTable {
    private final JsonObject json;

    private LootTable(JsonObject json) { this.json = json; }

    public static LootTable load(ResourceKey<LootTable> key) {
        Identifier id = key.identifier();
        return new LootTable(DimensionType.readJson("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json").getAsJsonObject());
    }

    /** A number, or {"min", "max"} drawn uniformly. */
    private static int number(JsonElement e, RandomSource random) {
        if (e.isJsonPrimitive()) return e.getAsInt();
        JsonObject o = e.getAsJsonObject();
        int min = o.get("min").getAsInt(), max = o.get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }

    public List<ItemStack> roll(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement pe : json.getAsJsonArray("pools")) {
            JsonObject pool = pe.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement ee : pool.getAsJsonArray("entries")) {
                entries.add(ee.getAsJsonObject());
                total += weight(ee.getAsJsonObject());
            }
            // Pool conditions and bonus_rolls are not read here, whereas Minecraft applies them.
            for (int r = number(pool.get("rolls"), random); r > 0 && total > 0; r--) {
                int pick = random.nextInt(total);
                for (JsonObject e : entries) {
                    if ((pick -= weight(e)) >= 0) continue;
                    // Other entry types, such as tag or loot_table, yield nothing here, whereas in
                    // Minecraft they produce items.
                    if (e.get("type").getAsString().endsWith("item")) out.add(stack(e, random));
                    break;
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject e) { return e.has("weight") ? e.get("weight").getAsInt() : 1; }

    private static ItemStack stack(JsonObject e, RandomSource random) {
        int count = 1;
        if (e.has("functions")) for (JsonElement f : e.getAsJsonArray("functions")) {
            JsonObject fo = f.getAsJsonObject();
            // Every function but set_count is skipped, whereas Minecraft applies them all.
            if (fo.get("function").getAsString().endsWith("set_count")) count = number(fo.get("count"), random);
        }
        Identifier id = Identifier.parse(e.get("name").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Unknown item " + id + " in loot table");
        return new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
    }
}
