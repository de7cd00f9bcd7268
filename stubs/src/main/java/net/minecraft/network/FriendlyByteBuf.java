// Stand-in for the host's packet buffer: a netty ByteBuf wrapper with VarInt/UTF helpers and chainable writes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte(v);
        return this;
    }
    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        // Unlike the game's writeUtf and readUtf, which reject strings longer than 32767
        // characters, this stub checks no length in either direction.
        buf.writeBytes(bytes);
        return this;
    }
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    @Override public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    @Override public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    @Override public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
    @Override public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    @Override public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
}
