// Stand-in for the host's entity synched data: values by accessor, change notice to the owner, dirty values packed for the other side.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder owner;
    private final Map<Integer, Item<?>> items;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Item<?>> items) { this.owner = owner; this.items = items; }

    /** Ids are unique across all classes, so a subclass never collides with its parents. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends net.minecraft.world.entity.Entity> owner, EntityDataSerializer<T> serializer) {
        // This stub ignores owner and draws ids from one global counter. The game numbers ids per
        // class, starting after the parent class's last id, and rejects ids above 254.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        Item<T> item = (Item<T>) items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Data value id not defined: " + accessor.id());
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = item(accessor);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            owner.onSyncedDataUpdated(accessor);
        }
    }


    /** Changed values since the last pack (copies), and clears the marks. */
    public List<DataValue<?>> packDirty() {
        // When nothing is dirty, this gives an empty list, while the game's packDirty gives null.
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items.values()) if (i.dirty) { i.dirty = false; out.add(i.pack()); }
        return out;
    }

    public List<DataValue<?>> getAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items.values()) out.add(i.pack());
        return out;
    }

    /** Takes values from the other side, telling the owner of each. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            Item item = items.get(v.id());
            if (item == null) continue;
            // Here a value is stored whatever its serializer. The game throws when a received
            // value's serializer differs from the defined one.
            item.value = v.value();
            owner.onSyncedDataUpdated(item.accessor);
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

        public Builder(SyncedDataHolder owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            items.put(accessor.id(), new Item<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, items); }
    }
}
