// Stand-in for the HUD draw context: draws nothing, lists each text and rectangle of the frame with its screen position and colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Points pass through the current pose and are rounded to whole pixels; text notes only the pose's
 * m00 scale, for example x2.0, and drops the shadow flag that the game would draw.
 */
public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** What this frame drew, in order. */
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    private String at(int x, int y) {
        Vector2f v = pose.transformPosition(x, y, new Vector2f());
        return Math.round(v.x) + "," + Math.round(v.y);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        drawn.add(String.format("fill %s %s #%08X", at(x0, y0), at(x1, y1), argb));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        float scale = pose.m00();
        drawn.add(String.format("text \"%s\" %s #%08X%s", text, at(x, y), argb, scale == 1f ? "" : " x" + scale));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int wrapWidth, int argb, boolean shadow) {
        for (String line : font.split(text.getString(), wrapWidth)) {
            text(font, line, x, y, argb, shadow);
            y += font.lineHeight;
        }
    }
}
