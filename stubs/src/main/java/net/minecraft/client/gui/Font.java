// Stand-in for the text font: fixed 6-pixel glyphs, 9-pixel lines, word wrapping on spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Font {
    final int lineHeight = 9;

    /**
     * Every character counts as 6 pixels in this stub, unlike Minecraft's font, which adds up each
     * glyph's own width.
     */
    public int width(String text) { return text.length() * 6; }

    public int width(Component text) { return width(text.getString()); }

    public int wordWrapHeight(Component text, int maxWidth) { return split(text.getString(), maxWidth).size() * lineHeight; }

    /** The lines a text breaks into at maxWidth, breaking at spaces. */
    List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(line.toString());
        return lines;
    }
}
