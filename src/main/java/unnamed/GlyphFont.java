package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with a glyph table. Each glyph Sprite holds its char code in frameIndex and its
 * advance in regionX; a char with no glyph is skipped. With no table set, the device font draws.
 */
public final class GlyphFont {
    public Sprite[] glyphs;
    public Font font = Font.getDefaultFont();
    public char[] buffer = new char[32];

    public final void setFont(Sprite[] glyphs) {
        this.glyphs = glyphs;
    }

    /**
     * The lowest glyph bottom of the table.
     */
    public final int getHeight() {
        if (glyphs == null) {
            return font.getHeight();
        }
        // Starting at 0 means an empty table gives height 0.
        int max = 0;
        for (int i = 0; i < glyphs.length; i++) {
            if (max < glyphs[i].offsetY + glyphs[i].height) {
                max = glyphs[i].offsetY + glyphs[i].height;
            }
        }
        return max;
    }

    /**
     * The first glyph with the code wins. The table must be set; stringWidth and drawString check
     * that first.
     */
    public final Sprite getGlyph(char c) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i].frameIndex == c) {
                return glyphs[i];
            }
        }
        return null;
    }

    public final int stringWidth(String s) {
        if (glyphs == null) {
            return font.stringWidth(s);
        }
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            Sprite glyph = getGlyph(s.charAt(i));
            if (glyph != null) {
                width += glyph.regionX;
            }
        }
        return width;
    }

    /**
     * anchor is a MIDP Graphics anchor: LEFT, HCENTER or RIGHT with TOP, VCENTER or BOTTOM.
     */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (glyphs == null) {
            g.setFont(font);
            g.drawString(s, x, y, anchor);
            return;
        }
        // Glyphs are drawn from their left and top, so x and y move to honour the anchor.
        if ((anchor & Graphics.HCENTER) != 0) {
            // The shift rounds down: a 15 wide string starts 7 left of x.
            x -= stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        // BOTTOM moves up by the whole table height, VCENTER by half of it.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= getHeight() >> 1;
        }
        for (int i = 0; i < s.length(); i++) {
            Sprite glyph = getGlyph(s.charAt(i));
            if (glyph != null) {
                glyph.draw(g, x, y);
                x += glyph.regionX;
            }
        }
    }

    /**
     * Copies length chars of s from start into buffer, which grows when it is too short.
     */
    public final void copyToBuffer(String s, int start, int length) {
        // The buffer only grows. Chars past length keep what an earlier copy left.
        if (buffer.length < length) {
            buffer = new char[length];
        }
        s.getChars(start, start + length, buffer, 0);
    }
}
