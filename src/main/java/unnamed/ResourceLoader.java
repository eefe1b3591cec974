package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads every resource by its int id, (file << 10) | entry, from the pack files in the jar.
 *
 * Each file number has one pack, "/r" + file (for example /r7 holds the sounds 7168 to 7172):
 * a big-endian short entry count, then for each entry a type byte and a big-endian int length,
 * then the entries' bytes one after another. The type byte is the one getFlag returns (7 Nokia
 * tone, 8 tone sequence, anything else MIDI or a plain resource).
 *
 * Entries as the code reads them: images are PNG files; string tables are a big-endian short
 * count, then a short length and the UTF-8 bytes of each string; glyph tables are little-endian
 * shorts, as ShortReader reads them: the glyph image's id, the glyph count, then ten for each
 * glyph in the order of Sprite.loadFields (frameIndex is the char code, regionX the advance);
 * SpriteScene data is in the format SpriteScene.load reads.
 */
public final class ResourceLoader {
    // The pack read last, kept until reset so that reads from one file do not repeat.
    private static byte[] pack;
    private static int packFile = -1;

    private static int entryStart;
    private static int entryLength;
    private static byte entryType;

    /**
     * Finds the entry of id in its pack and leaves its start, length and type in the fields above.
     */
    private static void find(int id) {
        // Example: id 7170 is file 7 (7170 >> 10) and entry 2 (7170 & 1023).
        int file = id >> 10;
        // A pack is read only when the file changes, so reads within one file share one copy.
        if (pack == null || packFile != file) {
            // Cleared first: if the read fails, pack stays null and the next find tries the file
            // again.
            pack = null;
            try {
                InputStream in = ResourceLoader.class.getResourceAsStream("/r" + file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                pack = out.toByteArray();
                packFile = file;
            } catch (IOException e) {
                // Rethrown unchecked, carrying only the exception's text.
                throw new RuntimeException(e.toString());
            }
        }
        int entry = id & 1023;
        // Unsigned big-endian short: bytes 0x01 0x02 give 258.
        int count = (pack[0] & 0xFF) << 8 | pack[1] & 0xFF;
        // Data begins after the 2-byte count and 5 bytes per entry: with 3 entries, entry 0 starts
        // at 17.
        int start = 2 + count * 5;
        // The header holds lengths, not offsets, so starts are summed over entries 0 to entry.
        // entry must be below count.
        for (int i = 0; i <= entry; i++) {
            int p = 2 + i * 5;
            entryType = pack[p];
            // Each & 0xFF stops a byte's sign from spreading into the higher bits.
            entryLength = (pack[p + 1] & 0xFF) << 24 | (pack[p + 2] & 0xFF) << 16
                    | (pack[p + 3] & 0xFF) << 8 | pack[p + 4] & 0xFF;
            entryStart = start;
            start += entryLength;
        }
    }

    public static DataInputStream openStream(int id) {
        find(id);
        // The stream reads the shared pack array directly; a later pack load replaces the field,
        // not this array.
        return new DataInputStream(new ByteArrayInputStream(pack, entryStart, entryLength));
    }

    public static int getLength(int id) {
        find(id);
        return entryLength;
    }

    public static byte getFlag(int id) {
        find(id);
        return entryType;
    }

    public static byte[] loadBytes(int id) {
        find(id);
        // A copy, so the caller owns it whatever pack is loaded next.
        byte[] data = new byte[entryLength];
        System.arraycopy(pack, entryStart, data, 0, entryLength);
        return data;
    }

    /**
     * Puts the resource into GameEngine.inBuffer at inPos 0 for the readByte and readShort callers.
     */
    public static int getSize(int id) {
        // Replaces the shared input buffer; a read still going on the old one will not see this
        // data.
        GameEngine.inBuffer = loadBytes(id);
        GameEngine.inPos = 0;
        return GameEngine.inBuffer.length;
    }

    public static Image loadImage(int id) {
        return getImage(id, null);
    }

    /**
     * Builds the image from bytes, read from the resource when bytes is null.
     */
    public static Image getImage(int id, byte[] bytes) {
        if (bytes == null) {
            bytes = loadBytes(id);
        }
        return Image.createImage(bytes, 0, bytes.length);
    }

    public static StringTable openReader(int id) {
        // The second find hits the same pack, so the file is read only once.
        return new StringTable(openStream(id), getLength(id));
    }

    public static Sprite[] loadGlyphs(int id) {
        // ShortReader then reads from the GameEngine.inBuffer that getSize filled.
        getSize(id);
        int imageId = ShortReader.readShort();
        Sprite[] sprites = new Sprite[ShortReader.readShort()];
        // One array is reused for every glyph. loadFields must take its values before the next
        // glyph overwrites them.
        short[] values = new short[10];
        for (int i = 0; i < sprites.length; i++) {
            for (int k = 0; k < 10; k++) {
                values[k] = ShortReader.readShort();
            }
            sprites[i] = new Sprite();
            sprites[i].loadFields(values);
        }
        // The image id came first in the entry; it is applied once every glyph exists.
        Sprite.assignImage(sprites, imageId);
        return sprites;
    }

    /**
     * Drops the pack held since the last read.
     */
    public static void reset() {
        // The next read loads its pack from the jar again.
        pack = null;
        packFile = -1;
    }
}
