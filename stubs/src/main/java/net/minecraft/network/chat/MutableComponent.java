// Stand-in for the host's mutable text component: literal text or a translation key with arguments, plus appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    /** Literal text, or the key's translation with %s / %n$s filled from the arguments (the key itself when missing). */
    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) out.append(text);
        else {
            String format = Component.Lang.get(key);
            if (format == null) out.append(key);
            else {
                Object[] plain = new Object[args.length];
                for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
                try { out.append(String.format(format, plain)); }
                catch (java.util.IllegalFormatException e) { out.append(format); }
            }
        }
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    /**
     * In the game, toString gives a debug form with the key and arguments, not the resolved text
     * returned here.
     */
    @Override public String toString() { return getString(); }
}
