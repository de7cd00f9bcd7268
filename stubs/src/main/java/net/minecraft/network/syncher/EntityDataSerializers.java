// Stand-in for the host's synched-data value types the mod names.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Unlike the game's serializers, these only copy values and carry no network codec.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = new EntityDataSerializer<>() {
        @Override public Vector3fc copy(Vector3fc v) { return new Vector3f(v); }
    };

    private EntityDataSerializers() {}
}
