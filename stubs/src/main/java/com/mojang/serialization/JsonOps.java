// Stand-in for the codec library's JSON format: the one format the stand-in's codecs read and write (gson trees).
package com.mojang.serialization;

/**
 * Has no methods here, unlike the codec library's JsonOps, which implements DynamicOps over gson
 * trees; codecs in this stub only take it and ignore it.
 */
public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
