// Stand-in for the host's holder: a value, and for registered values a Reference that knows its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();


    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered value with its key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
