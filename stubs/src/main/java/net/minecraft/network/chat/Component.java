// Stand-in for the host's text component: literal or translatable text; getString() resolves keys through the mod's en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** en_us texts of every assets/<ns>/lang/en_us.json on the class path. */
    final class Lang {
        private static Map<String, String> texts;

        private Lang() {}

        public static synchronized String get(String key) {
            if (texts == null) {
                texts = new HashMap<>();
                try {
                    for (String ns : new String[] {"minecraft", "lorlatra"}) {
                        Enumeration<URL> urls = Component.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                        while (urls.hasMoreElements()) {
                            try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                                JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Cannot read lang file", e);
                }
            }
            // A key that none of the read files defines gives null here, while the game's Language
            // lookup falls back to the key itself.
            return texts.get(key);
        }
    }
}
