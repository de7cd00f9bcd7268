// Stand-in for a key binding: its name and the key it is bound to, shown as text.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String key;

    public KeyMapping(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * This stub returns the stored key text as a literal, unlike Minecraft, which returns the
     * bound key's translatable display name.
     */
    public Component getTranslatedKeyMessage() { return Component.literal(key); }

    @Override public String toString() { return name + "=" + key; }
}
