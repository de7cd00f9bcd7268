/*
 * Holds static state for the mod's HUD overlays and draws them through extract, which init
 * registers as the last HUD element. tick advances a private clock, eases the white fade toward
 * whiteTarget, forces white when sinking low in Lorlatra, and refreshes the guide step every fifth
 * tick. extract draws in order: the white fill, cutscene bars and texts, then the boss bar,
 * tracker and grip prompt while the bars are under half, then Quell's subtitle, the hint and the
 * banner. Timed texts keep their start clock and are cleared by extract once past their length.
 * Fades use the clock plus the partial tick.
 */
package lorlatra.client.hud;

import lorlatra.Lorlatra;
import lorlatra.client.fx.ClientFight;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.whale.ClientWhale;
import lorlatra.registry.EWorld;
import lorlatra.whale.WhaleDeck;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The mod's HUD overlay: hints, banners, the white fade, cutscene bars and texts, Quell's
 * boss bar and the guide tracker. Timed texts expire on their own.
 */
public final class Hud {
    private Hud() {}

    public static void init() {
        HudElementRegistry.addLast(Lorlatra.id("hud"), Hud::extract);
    }

    // --- quick hints (sparse)

    private static Component hint;
    /**
     * The clock value at which the current hint was set. Hints live 110 ticks.
     */
    private static long hintStart;

    public static void hint(Component text) {
        hint = text;
        hintStart = clock;
    }

    // --- big centred banner with an optional subtitle

    private static Component banner;
    private static Component bannerSub;
    private static long bannerStart;
    /**
     * The banner's full lifetime in ticks, fades included.
     */
    private static int bannerTicks;

    public static void banner(Component title, Component sub, int ticks) {
        banner = title;
        bannerSub = sub;
        bannerStart = clock;
        bannerTicks = ticks;
    }

    /**
     * Counts tick calls. It is the time base for hint, banner and tracker timing.
     */
    private static long clock;

    /* ---------------------------------------------------------------- per tick */

    /**
     * White screen fade: rises quickly towards {@link #whiteTarget}, falls back slowly.
     */
    public static float whiteTarget;
    /**
     * extract draws the fill only above 0.004 and clamps it to 1.
     */
    public static float white;

    public static void tick(Minecraft mc) {
        clock++;
        // Rising uses 0.22 of the gap, falling 0.035. For example, from 0 toward 1 it reaches
        // 0.22, then 0.39; from 1 toward 0 it drops to 0.965 after one tick.
        white += (whiteTarget - white) * (whiteTarget > white ? 0.22f : 0.035f);
        // Snaps a tiny residue to zero once the target is low, so the fill stops being drawn.
        if (whiteTarget < 0.5f && white < 0.01f) white = 0f;

        // sinking low in Lorlatra fades the screen to white
        LocalPlayer p = mc.player;
        if (p != null && mc.level != null && EWorld.isLorlatra(mc.level)
                && !p.isSpectator() && !p.isCreative()) {
            // At y 31 or above this is 0. At y 24 it is 0.5, so white is at least 0.45. At y 17 or
            // below it is 1, giving 0.9. Next tick the fade eases down from this raised value.
            float sink = (float) Mth.clamp((31 - p.getY()) / 14.0, 0.0, 1.0);
            white = Math.max(white, sink * 0.9f);
        }

        // Steps are compared by resolved title text. A null step maps to "", and any change
        // restarts the tracker's highlight through stepChanged.
        if (clock % 5 == 0) {
            Guide.Step next = Guide.current(mc);
            String key = next == null ? "" : next.title().getString();
            if (!key.equals(stepKey)) {
                stepKey = key;
                stepChanged = clock;
            }
            step = next;
        }
    }

    /* ---------------------------------------------------------------- render */

    private static final int INK = 0xFFF6EEDC, DIM = 0xFFB9AE9A, GOLD = 0xFFF2C14E, ROSE = 0xFFFF7ADF;
    private static final int PLATE = 0xB0140E1C, EDGE = 0xFF4A2F5C;

    /**
     * Scales only the alpha byte and keeps RGB. For example, PLATE's alpha of 176 at a = 0.5
     * becomes 88.
     */
    private static int alpha(int colour, float a) {
        int v = Mth.clamp((int) (((colour >>> 24) & 0xFF) * a), 0, 255);
        return (v << 24) | (colour & 0x00FFFFFF);
    }

    /* ---- current guide step for the tracker */

    private static Guide.Step step;
    private static String stepKey = "";
    private static long stepChanged;

    /**
     * A translucent fill with one-pixel EDGE lines along the top and bottom.
     */
    private static void plate(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, float a) {
        g.fill(x0, y0, x1, y1, alpha(PLATE, a));
        g.fill(x0, y0, x1, y0 + 1, alpha(EDGE, a));
        g.fill(x0, y1 - 1, x1, y1, alpha(EDGE, a));
    }

    /**
     * Translating first and then scaling makes the -width/2 offset centre the text on cx at any
     * scale.
     */
    private static void scaled(GuiGraphicsExtractor g, Font font, Component text, float cx, float y,
                               float scale, int colour) {
        g.pose().pushMatrix();
        g.pose().translate(cx, y);
        g.pose().scale(scale, scale);
        g.text(font, text, -font.width(text) / 2, 0, colour, true);
        g.pose().popMatrix();
    }

    private static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the HUD is hidden.
        if (mc.player == null || mc.level == null || mc.gui.hud.isHidden()) return;
        Font font = mc.font;
        int w = g.guiWidth(), h = g.guiHeight();
        float partial = delta.getGameTimeDeltaPartialTick(false);
        float now = clock + partial;

        if (white > 0.004f) g.fill(0, 0, w, h, alpha(0xFFFFFFFF, Math.min(1f, white)));

        boolean lorlatra = EWorld.isLorlatra(mc.level);
        // Cutscene bars appear only in Lorlatra. Each bar reaches 15.5% of the screen height when
        // fully in.
        float bars = lorlatra ? Cutscene.bars(partial) : 0f;
        if (bars > 0.001f) {
            int bar = (int) (h * 0.155f * bars);
            g.fill(0, 0, w, bar, 0xFF000000);
            g.fill(0, h - bar, w, h, 0xFF000000);
            cutsceneText(g, font, w, h, partial);
        }
        // Once the bars cover half, the boss bar, tracker and prompt are hidden. The tracker turns
        // compact when the boss bar is more than half shown.
        if (bars < 0.5f) {
            if (lorlatra && ClientFight.barShown > 0.02f) bossBar(g, font, w, ClientFight.barShown);
            tracker(g, font, now, ClientFight.barShown > 0.5f);
            if (lorlatra && ClientFight.bracing()) holdOn(g, font, w, h, mc, now);
        }
        if (lorlatra && ClientFight.line != 0) subtitle(g, font, w, h, bars);

        if (hint != null) {
            float t = now - hintStart;
            if (t > 110) hint = null;
            else {
                // Fades in over 6 ticks and out over the last 14. At t = 100, a is 10/14, about
                // 0.71.
                float a = Math.min(1f, Math.min(t / 6f, (110 - t) / 14f));
                int tw = font.width(hint), y = (int) (h * 0.57f);
                plate(g, w / 2 - tw / 2 - 8, y - 5, w / 2 + tw / 2 + 8, y + 13, a);
                g.text(font, hint, w / 2 - tw / 2, y, alpha(INK, a), true);
            }
        }

        if (banner != null) {
            float t = now - bannerStart;
            if (t > bannerTicks) banner = null;
            else {
                // Fades in over 8 ticks and out over the last 16.
                float a = Math.min(1f, Math.min(t / 8f, (bannerTicks - t) / 16f));
                scaled(g, font, banner, w / 2f, h * 0.24f, 2f, alpha(ROSE, a));
                if (bannerSub != null)
                    scaled(g, font, bannerSub, w / 2f, h * 0.24f + 22, 1f, alpha(INK, a));
            }
        }
    }

    /** Quell's health bar at top centre, with a trailing ghost bar. */
    private static void bossBar(GuiGraphicsExtractor g, Font font, int w, float shown) {
        // The bar is 190 pixels wide, centred horizontally, 20 pixels from the top.
        int bw = 190, x = w / 2 - bw / 2, y = 20;
        Component name = Component.translatable("boss.lorlatra.quell");
        g.text(font, name, w / 2 - font.width(name) / 2, y - 12, alpha(ROSE, shown), true);
        g.fill(x - 2, y - 2, x + bw + 2, y + 8, alpha(0xFF0E0814, shown));
        g.fill(x - 1, y - 1, x + bw + 1, y + 7, alpha(EDGE, shown));
        g.fill(x, y, x + bw, y + 6, alpha(0xFF1B1024, shown));
        int ghost = (int) (bw * Mth.clamp(ClientFight.barGhost, 0f, 1f));
        int fill = (int) (bw * Mth.clamp(ClientFight.barHealth, 0f, 1f));
        // The ghost is drawn before the health fill, so it shows only where it runs past the
        // current health.
        g.fill(x, y, x + ghost, y + 6, alpha(0xFFFFE3FA, shown));
        g.fill(x, y, x + fill, y + 6, alpha(0xFFE84FCB, shown));
        g.fill(x, y, x + fill, y + 1, alpha(0xFFFF9BEA, shown));
        g.fill(x, y + 5, x + fill, y + 6, alpha(0xFFA8238F, shown));
        for (int i = 1; i < 3; i++) { // notches at each third
            // At 190 pixels wide, the notches fall at 63 and 126.
            int nx = x + bw * i / 3;
            g.fill(nx, y - 1, nx + 1, y + 7, alpha(0xFF0E0814, shown));
        }
        // three markers, one per remaining third; spent ones go dark
        for (int i = 0; i < 3; i++) {
            int ex = w / 2 - 14 + i * 12, ey = y + 11;
            // Marker i stays lit while health is above (2-i)/3. At health 0.5, markers 1 and 2 are
            // lit and marker 0 is dark.
            boolean alive = ClientFight.barHealth > (2 - i) / 3f + 0.001f;
            g.fill(ex, ey + 1, ex + 5, ey + 4, alpha(alive ? 0xFFFF6EE0 : 0xFF3A2148, shown));
            g.fill(ex + 1, ey, ex + 4, ey + 5, alpha(alive ? 0xFFFF6EE0 : 0xFF3A2148, shown));
            g.fill(ex + 2, ey + 1, ex + 3, ey + 4, alpha(alive ? 0xFF2A0C30 : 0xFF1B1024, shown));
        }
    }

    /** Quell's spoken line, typed out two characters per tick and fading out after 84 ticks. */
    private static void subtitle(GuiGraphicsExtractor g, Font font, int w, int h, float bars) {
        Component full = Component.translatable("quell.lorlatra.line." + ClientFight.line);
        String text = full.getString();
        long t = ClientWhale.now() - ClientFight.lineStart;
        // Two characters show at t = 0, plus two per tick after, capped at the full length.
        int shownChars = (int) Math.min(text.length(), t * 2 + 2); // two characters per tick
        String part = text.substring(0, shownChars);
        // Full opacity until t 84, then a linear fade reaching 0 at 96.
        float a = t > 84 ? Math.max(0f, (96 - t) / 12f) : 1f;
        // The width comes from the full line, so the plate does not grow while the text types out.
        int tw = font.width(text);
        // inside the lower cutscene bar while the bars are shown
        int y = bars > 0.5f ? h - (int) (h * 0.155f) + 12 : h - 70;
        Component who = Component.translatable("quell.lorlatra.name");
        // The plate is skipped inside the bars, which already give a dark backing.
        if (bars <= 0.5f) plate(g, w / 2 - tw / 2 - 10, y - 14, w / 2 + tw / 2 + 10, y + 13, a);
        g.text(font, who, w / 2 - tw / 2, y - 10, alpha(ROSE, a), true);
        g.text(font, part, w / 2 - tw / 2, y + 1, alpha(INK, a), true);
    }

    /** Prompt to hold the sneak key while the whale braces; pulses until the player grips. */
    private static void holdOn(GuiGraphicsExtractor g, Font font, int w, int h, Minecraft mc, float now) {
        // Gripping needs both the sneak key and standing on the deck.
        boolean gripping = mc.player.isShiftKeyDown() && WhaleDeck.isOn(mc.player);
        Component key = mc.options.keyShift.getTranslatedKeyMessage();
        Component text = Component.translatable(
                gripping ? "hud.lorlatra.holding" : "hud.lorlatra.hold_on", key);
        // Alpha swings between 0.5 and 1.0, with a period of about 10.5 ticks.
        float pulse = gripping ? 1f : 0.75f + 0.25f * Mth.sin(now * 0.6f);
        // Widened by the 1.5 draw scale so the plate fits the scaled text.
        int tw = (int) (font.width(text) * 1.5f);
        int y = (int) (h * 0.44f);
        plate(g, w / 2 - tw / 2 - 10, y - 6, w / 2 + tw / 2 + 10, y + 18, 1f);
        scaled(g, font, text, w / 2f, y, 1.5f, alpha(gripping ? 0xFF9BE88F : GOLD, pulse));
    }

    /**
     * The current guide step: title, wrapped detail, progress pips or a counter and - for
     * steps with a target - a distance readout with a bearing arrow. Compact mode drops the
     * detail and sits lower.
     */
    private static void tracker(GuiGraphicsExtractor g, Font font, float now, boolean compact) {
        Guide.Step s = step;
        if (s == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Falls from 1 to 0 over 40 ticks after a title change, brightening the stripe and title
        // meanwhile.
        float fresh = Math.max(0f, 1f - (now - stepChanged) / 40f);
        int x = 8, y = compact ? 42 : 8, wrap = 230;
        // the panel's width follows the longer of title and detail; compact mode ignores the detail
        int tw = Math.max(font.width(s.title()), compact ? 0 : Math.min(wrap, font.width(s.detail())));
        int width = Math.max(120, tw + 30);
        // Compact mode uses a fixed 16-pixel height; otherwise the height grows with the wrapped
        // detail lines.
        int height = compact ? 16 : 19 + font.wordWrapHeight(s.detail(), wrap);
        plate(g, x, y, x + width, y + height, 0.92f);
        g.fill(x, y, x + 3, y + height, alpha(GOLD, 0.55f + 0.45f * fresh));
        g.text(font, s.title(), x + 9, y + 4,
                fresh > 0.01f ? 0xFFFFE9A8 : INK, true);
        if (!compact)
            g.textWithWordWrap(font, s.detail(), x + 9, y + 17, wrap, DIM, false);
        if (s.of() > 0) {
            // Pips are right-aligned, 5 pixels apart, each 4 wide.
            int px = x + width - 6 - s.of() * 5;
            // The gather step's of of 10 exceeds 4, so it shows a counter such as "6/10".
            if (s.of() <= 4) { // pips for pieces
                for (int i = 0; i < s.of(); i++)
                    g.fill(px + i * 5, y + 5, px + i * 5 + 4, y + 9, i < s.done() ? GOLD : 0xFF3A2F45);
            } else { // too many for pips: a counter reads better
                String n = s.done() + "/" + s.of();
                g.text(font, n, x + width - 6 - font.width(n), y + 4, GOLD, false);
            }
        }

        if (s.hasTarget() && mc.player != null && !compact) {
            double dx = s.x() - mc.player.getX(), dz = s.z() - mc.player.getZ();
            double dy = s.y() - mc.player.getY();
            // Horizontal distance only, rounded to whole blocks. Height is handled by the arrow
            // glyph below.
            int far = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
            // bearing relative to where the player looks
            float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz)) - mc.player.getYRot();
            float rad = bearing * Mth.DEG_TO_RAD;
            int cx = x + width + 12, cy = y + 15;
            g.fill(cx - 9, cy - 9, cx + 9, cy + 9, alpha(PLATE, 0.92f));
            // Six dots run along the bearing, 2 pixels apart. The i = 3 dot, 6 pixels from centre,
            // is the bright tip.
            for (int i = -2; i <= 3; i++) {
                int ax = cx + Math.round(Mth.sin(rad) * i * 2f);
                int ay = cy - Math.round(Mth.cos(rad) * i * 2f);
                g.fill(ax - 1, ay - 1, ax + 1, ay + 1, i == 3 ? 0xFFFFE9A8 : GOLD);
            }
            // An up or down mark is added only when the height difference exceeds 6 blocks.
            String d = far + " m" + (Math.abs(dy) > 6 ? (dy > 0 ? " ▲" : " ▼") : "");
            g.text(font, d, cx + 13, cy - 4, DIM, true);
        }
    }

    /** Big centred cutscene texts: 1 Quell's title, 3 the ending. */
    private static void cutsceneText(GuiGraphicsExtractor g, Font font, int w, int h, float partial) {
        float t = Cutscene.time(partial);
        int id = Cutscene.id();
        // Quell's name and title show between 92 and 130 ticks, with 8-tick fades at each end.
        if (id == Cutscene.WAKE && t > 92 && t < 130) {
            float a = Math.min(1f, Math.min((t - 92) / 8f, (130 - t) / 8f));
            scaled(g, font, Component.translatable("boss.lorlatra.quell.name"), w / 2f, h * 0.60f, 4f, alpha(ROSE, a));
            scaled(g, font, Component.translatable("boss.lorlatra.quell.title"), w / 2f, h * 0.60f + 38, 1.5f, alpha(INK, a));
        } else if (id == Cutscene.ENDING) {
            // Two cards in turn: 24 to 82, then 100 to 162.
            card(g, font, w, h, t, 24, 82, "ending.lorlatra.1", 1.5f);
            card(g, font, w, h, t, 100, 162, "ending.lorlatra.2", 1.5f);
            if (t > 186) { // ending title
                // Past 268 the value goes negative, and alpha clamps it to zero.
                float a = Math.min(1f, Math.min((t - 186) / 14f, (268 - t) / 12f));
                scaled(g, font, Component.translatable("ending.lorlatra.title"), w / 2f, h * 0.36f, 5f, alpha(GOLD, a));
                scaled(g, font, Component.translatable("ending.lorlatra.3"), w / 2f, h * 0.36f + 50, 1f, alpha(INK, a));
            }
        }
    }

    private static void card(GuiGraphicsExtractor g, Font font, int w, int h, float t,
                             float from, float to, String key, float scale) {
        // Bounds are exclusive, with a 10-tick fade at each end.
        if (t <= from || t >= to) return;
        float a = Math.min(1f, Math.min((t - from) / 10f, (to - t) / 10f));
        scaled(g, font, Component.translatable(key), w / 2f, h * 0.70f, scale, alpha(INK, a));
    }
}
