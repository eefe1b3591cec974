/*
 * Checks the building blocks directly, without starting the host. It covers fixed-point parsing,
 * the string table's UTF-8 reading and replacement, resources by id, sprite scenes, glyph layout
 * and anchors, text wrapping and scrolling, rectangle collisions and the player's jump steps. A
 * test font of recording glyphs lets layout be checked as a list of draw positions instead of
 * pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

/** The rules the jobs rest on that need no running host. */
public class RulesTest {
    /** A glyph that records where it is drawn. */
    static final class Glyph extends Sprite {
        /**
         * Shared by every Glyph and kept across tests, so each test that reads it clears it before
         * the draws it inspects.
         */
        static Vector drawn = new Vector();

        Glyph(char c, int width, int advance) {
            // The short array places the width at index 4, a height of 8 at 5, the advance at 6
            // and the char at 8; the char comes back as the frame index, so 'a' records as 97.
            loadFields(new short[] {0, 0, 0, 0, (short) width, 8, (short) advance, 0, (short) c, 0});
        }

        /**
         * Records the frame index and position instead of painting, so the Graphics passed in may
         * be null.
         */
        public void draw(Graphics g, int x, int y) {
            drawn.addElement(frameIndex + "@" + x + "," + y);
        }
    }

    static GlyphFont font() {
        GlyphFont font = new GlyphFont();
        // Two 5-wide glyphs that advance 6 and a zero-width space that advances 4; any other char
        // has no glyph.
        font.setFont(new Sprite[] {new Glyph('a', 5, 6), new Glyph('b', 5, 6), new Glyph(' ', 0, 4)});
        return font;
    }

    @Test
    public void fixedPointParsing() {
        // Values are scaled by 4096: 1.5 gives 6144, -2 gives -8192, .5 gives 2048, and 0.001
        // comes to 4 out of 4.096.
        assertEquals(6144, FixedParser.parseFixed("1.5"));
        assertEquals(-8192, FixedParser.parseFixed("-2"));
        assertEquals("no integer digits", 2048, FixedParser.parseFixed(".5"));
        assertEquals("the frame timer's step", 4, FixedParser.parseFixed("0.001"));
    }

    @Test
    public void stringTableDecodesUtf8AndReplaces() throws Exception {
        String[] texts = {"ab", "", "\u00e9t\u00e9", "\u20ac"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The table layout is a count, then for each string a length followed by its UTF-8 bytes;
        // DataOutputStream writes the shorts big-endian.
        out.writeShort(texts.length);
        for (String text : texts) {
            byte[] utf8 = text.getBytes("UTF-8");
            out.writeShort(utf8.length);
            out.write(utf8);
        }
        StringTable table = new StringTable(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), bytes.size());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], table.get(i));
        }
        StringBuffer sb = new StringBuffer("a<br>b<br>");
        StringTable.replaceAll(sb, "<br>", "\n");
        assertEquals("a\nb\n", sb.toString());
        sb = new StringBuffer("xax");
        // The search must go on after the inserted text; otherwise a replacement that contains the
        // target would be found again.
        StringTable.replaceAll(sb, "a", "aa");
        assertEquals("a replacement holding the text ends", "xaax", sb.toString());
    }

    @Test
    public void resourcesReadByIdAcrossPacks() throws Exception {
        ResourceLoader.reset();
        assertEquals("Play", ResourceLoader.openReader(1024).get(12));
        // Id 7168 holds MIDI data, as its MThd header and flag 0 show.
        byte[] midi = ResourceLoader.loadBytes(7168);
        assertEquals("MThd", new String(midi, 0, 4, "US-ASCII"));
        assertEquals("MIDI, not a Nokia tone", 0, ResourceLoader.getFlag(7168));
        // getLength and loadBytes must agree on an entry's size.
        assertEquals(ResourceLoader.getLength(1029), ResourceLoader.loadBytes(1029).length);
        assertEquals("Ingles", ResourceLoader.openReader(1029).get(61));
        assertEquals(midi.length, ResourceLoader.getSize(7168));
        assertEquals(0, GameEngine.inPos);
        // From position 0, readByte returns 'M', the first header byte.
        assertEquals('M', GameEngine.readByte());

        SpriteScene scene = new SpriteScene();
        scene.load(15360);
        assertEquals(7, scene.frameCount);
        assertEquals("only count/8 tiles are read", 24, scene.tiles[0].length);
        assertNotNull(scene.tiles[0][2]);
        assertNull(scene.tiles[0][3]);
        // Layer 2's first frame sits at x 3, and its third part draws tile 2, which is 12 wide, at
        // x 24.
        Layer frame = scene.layers[2].layers[0];
        assertEquals(3, frame.x);
        assertEquals(24, frame.parts[2].x);
        assertEquals(2, frame.parts[2].tile);
        assertEquals(12, scene.tiles[0][frame.parts[2].tile].width);
        assertEquals("track 0 is kind 0", 24, scene.getFrameInfo(0).width);
    }

    @Test
    public void glyphLayoutAndAnchors() {
        GlyphFont font = font();
        // 'a b' is 6 + 4 + 6 = 16: width is the sum of the advances, not of the glyph widths.
        assertEquals(16, font.stringWidth("a b"));
        assertEquals("a char with no glyph takes no room", 6, font.stringWidth("a?"));
        assertEquals(8, font.getHeight());
        Glyph.drawn.clear();
        // HCENTER at 20 with width 12 starts at 14, and BOTTOM at 30 with height 8 puts the top at
        // 22; b follows one advance later at 20.
        font.drawString(null, "ab", 20, 30, Graphics.HCENTER | Graphics.BOTTOM);
        assertEquals("[97@14,22, 98@20,22]", Glyph.drawn.toString());
        Glyph.drawn.clear();
        // RIGHT at 40 with width 16 starts at 24, and the glyphs land at 24, 30 and 34.
        font.drawString(null, "a b", 40, 0, Graphics.RIGHT | Graphics.TOP);
        assertEquals("the space draws nothing", "[97@24,0, 32@30,0, 98@34,0]", Glyph.drawn.toString());
        // Copies 3 chars from offset 2 into the font's buffer, giving abc.
        font.copyToBuffer("xxabcx", 2, 3);
        assertEquals("abc", new String(font.buffer, 0, 3));
    }

    @Test
    public void textWrapsAtNewlinesAndWords() {
        TextBlock text = new TextBlock();
        // At width 40, 'aa bb' (28) fits but adding ' ab' would make 44, the double newline leaves
        // a blank line, and the 72-wide word stands on its own before b: 5 lines of 8, so 40 high.
        text.wrap(font(), "aa bb ab\n\naaaaaaaaaaaa b", 40);
        assertEquals(5, text.getLineCount());
        assertEquals(40, text.height());
        Glyph.drawn.clear();
        // x 10 is the left edge of the 40-wide block, and each line is centred in it: 'aa bb' at
        // 10 + (40 - 28) / 2 = 16, 'ab' at 10 + 14 = 24, the long word at 10 - 16 = -6 and b at 10
        // + 17 = 27.
        text.draw(null, 10, 0, Graphics.HCENTER | Graphics.TOP);
        assertEquals("'aa bb' is 28 wide, centred in 40", "97@16,0", Glyph.drawn.elementAt(0));
        assertEquals("'ab' goes to the next line", "97@24,8", Glyph.drawn.elementAt(5));
        assertEquals("a long word stands alone, centred", "97@-6,24", Glyph.drawn.elementAt(7));
        assertEquals("98@27,32", Glyph.drawn.lastElement());
    }

    @Test
    public void textScrollsByLinesWithinItsEnds() throws Exception {
        // ScrollText reads the font and the screen width from these statics, so they are set
        // before it is built.
        MainCanvas.loader = font();
        MainCanvas.imageTable = MainCanvas.loader.glyphs;
        GameContext.screenWidth = 128;
        ScrollText scroll = new ScrollText();
        // Five lines of 8 with 3 visible: each step moves the offset by 8, and the offset stops at
        // -(5 - 3) * 8 = -16.
        scroll.setText("ab<br>ab<br>ab<br>ab<br>ab", 3);
        scroll.scroll(true);
        assertEquals("not above the top", 0, Host.field(scroll, "scrollOffset"));
        scroll.scroll(false);
        scroll.scroll(false);
        scroll.scroll(false);
        assertEquals("stops at the last line", -16, Host.field(scroll, "scrollOffset"));
        scroll.scroll(true);
        assertEquals(-8, Host.field(scroll, "scrollOffset"));
        scroll.setText("ab", 3);
        scroll.scroll(false);
        assertEquals("a short text does not scroll", 0, Host.field(scroll, "scrollOffset"));
    }

    @Test
    public void collisions() {
        Rect a = new Rect();
        Rect b = new Rect();
        a.set(0, 0, 10, 10);
        b.set(10, 0, 10, 10);
        // Sharing only the x = 10 edge is no hit, but sharing the y = 10 edge is one, so the two
        // axes treat touching differently.
        assertFalse("touching sides", ActorManager.intersects(a, b));
        b.set(0, 10, 10, 10);
        assertTrue("a touching bottom edge counts", ActorManager.intersects(a, b));
        b.set(5, 5, 10, 10);
        assertTrue(ActorManager.intersects(a, b));
        // With the health cheat on, even overlapping rectangles report no hit; it is reset
        // afterwards because the flag is static and other tests share it.
        GameScreen.healthCheat = true;
        assertFalse(ActorManager.intersects(a, b));
        GameScreen.healthCheat = false;
    }

    @Test
    public void jumpCurveAndPlayerSteps() {
        GameContext.screenWidth = 128;
        GameContext.screenHeight = 160;
        PlayerState player = new PlayerState(null);
        assertEquals(0, player.data.kind);
        player.stepForward();
        assertEquals(1, player.data.kind);
        // The far end is 128 minus the wall inset, the player width and 20.
        int end = 128 - GameConstants.wallInset - GameConstants.playerWidth - 20;
        assertEquals("the jump ends at the far side", end, player.data.cells[0][player.segments].width);
        assertTrue(player.data.cells[0][1].width < player.data.cells[0][player.segments - 1].width);
        // Drawing the marker at the last segment moves the player to the jump's end.
        player.drawMarker(player.segments);
        assertEquals(end, player.data.pos.x);
        player.stepForward();
        assertEquals("lands only when ready", 1, player.data.kind);
        player.ready = true;
        player.stepForward();
        assertEquals(3, player.data.kind);
        player.stepBack();
        assertEquals("knocked off the right wall", 5, player.data.kind);
        player.stepForward();
        player.stepForward();
        assertEquals("falls", 10, player.data.kind);
    }
}
