package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines of a GlyphFont: at each "\n" and between words, so that no line is
 * wider than the wrap width unless one word is.
 */
public final class TextBlock {
    private Vector lines = new Vector();
    private GlyphFont font;
    private int wrapWidth;
    private int lineHeight;

    public final void wrap(GlyphFont font, String text, int width) {
        // Lines from an earlier wrap are dropped.
        reset();
        this.font = font;
        wrapWidth = width;
        // Every line takes the font's height; with a glyph table that is the lowest glyph bottom.
        lineHeight = font.getHeight();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
            String line = "";
            int wordStart = 0;
            // <= lets a trailing space or an empty paragraph give an empty word: "a " gives "a"
            // and "".
            while (wordStart <= paragraph.length()) {
                int wordEnd = paragraph.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = paragraph.length();
                }
                String word = paragraph.substring(wordStart, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                // A line's first word is always taken, so a word wider than width gets a line of
                // its own.
                if (line.length() == 0 || font.stringWidth(joined) <= width) {
                    line = joined;
                } else {
                    lines.addElement(line);
                    line = word;
                }
                wordStart = wordEnd + 1;
            }
            // Each paragraph closes its own line, so "\n\n" leaves an empty line.
            lines.addElement(line);
            if (end < 0) {
                return;
            }
            start = end + 1;
        }
    }

    public final int getLineCount() {
        return lines.size();
    }

    public final int height() {
        return lines.size() * lineHeight;
    }

    /**
     * Draws the lines down from y. With HCENTER each line is centred in the wrap width from x,
     * otherwise it starts at x.
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                // Centred in wrapWidth from x, not around x: a 40 wide line in 100 starts 30 right
                // of x.
                lineX += (wrapWidth - font.stringWidth(line)) >> 1;
            }
            font.drawString(g, line, lineX, y + i * lineHeight, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void reset() {
        lines.removeAllElements();
    }
}
