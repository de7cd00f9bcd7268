// Stand-in for the host's synched-data value type; copy() keeps mutable values apart between server and client.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
