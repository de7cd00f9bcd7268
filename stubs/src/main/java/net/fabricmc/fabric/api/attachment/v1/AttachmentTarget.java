// Stand-in for the attachment target injected into entities: get, create and set attached values; a set on a server player syncs it.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

public interface AttachmentTarget {
    default <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        A value = type.values.get(this);
        if (value != null) return value;
        value = initializer.get();
        setAttached(type, value);
        return value;
    }

    /** Returns the previous value. */
    default <A> A setAttached(AttachmentType<A> type, A value) {
        A old = value == null ? type.values.remove(this) : type.values.put(this, value);
        AttachmentRegistry.sync(this, type, value);
        return old;
    }
}
