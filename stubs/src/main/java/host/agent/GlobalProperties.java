// Stand-in for the loader's global property service: Mixin's global properties, kept in a map.
package host.agent;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public class GlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}

    private static final Map<IPropertyKey, Object> VALUES = new HashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(key); }
    @Override public void setProperty(IPropertyKey key, Object value) { VALUES.put(key, value); }
    @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T def) { return (T) VALUES.getOrDefault(key, def); }
    @Override public String getPropertyString(IPropertyKey key, String def) { Object v = VALUES.get(key); return v == null ? def : v.toString(); }
}
