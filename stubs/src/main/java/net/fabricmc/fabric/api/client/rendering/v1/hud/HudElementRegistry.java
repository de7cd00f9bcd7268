// Stand-in for the HUD element registry: elements in order, drawn by the client's frame after the game's own HUD.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    @FunctionalInterface
    public interface HudElement { void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta); }

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " is already registered");
    }

    /** Host side: the registered elements, first to last. */
    public static List<HudElement> elements() { return new ArrayList<>(ELEMENTS.values()); }
}
