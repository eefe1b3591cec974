/*
 * Holds an animation set read from a resource: tables of tile rectangles, plus tracks whose layers
 * list parts that each point at one tile, drawn from the image that loadFrame loads. load and
 * loadFrame must run before draw or getFrameInfo, since both index tiles, layers and frames; clear
 * drops all of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteScene
{
    public int frameCount;
    public Track[] layers;
    public TileRef[][] tiles;
    private ImageHolder[] frames;
    private byte levelCount;
    public Rect displayInfo;

    /**
     * displayInfo is allocated once here and reused by every getFrameInfo call.
     */
    public SpriteScene() { new ShortReader(); displayInfo = new Rect(); new Rect(); }
    
    public final void loadFrame(int id) {
        // Always a single holder, so only table index 0 has an image to draw from.
        frames = new ImageHolder[1];
        int i = 0;
        while (i < frames.length) {
            frames[i++] = new ImageHolder();
        }
        int resId = id;
        ImageHolder holder = frames[0];
        holder.image = null;
        byte[] buf = ResourceLoader.loadBytes(resId);
        // appendCrc32 runs on the loaded bytes before getImage builds the image; if getImage
        // returns null, the holder keeps a null image.
        GameEngine.appendCrc32(buf);
        holder.image = ResourceLoader.getImage(resId, buf);
        if (holder.image != null) {
            holder.image.getWidth();
            holder.image.getHeight();
        }
    }

    public final void clear() {
        SpriteScene scene = this;
        // The track count is read before frameCount is zeroed, because it bounds the loop over
        // layers below.
        int count = scene.frameCount;
        scene.frameCount = 0;
        scene = this;
        if (scene.layers != null) {
            int i = 0;
            while (i < count) {
                // startTime is the track's layer count, so only that many layers have their parts
                // dropped.
                int count3 = scene.layers[i].startTime;
                int j = 0;
                while (j < count3) {
                    if (scene.layers[i].layers[j].parts != null) {
                        scene.layers[i].layers[j].parts = null;
                    }
                    j++;
                }
                scene.layers[i].startTime = 0;
                if (scene.layers[i].layers != null) {
                    scene.layers[i].layers = null;
                }
                i++;
            }
            scene.layers = null;
        }
        if (scene.tiles != null) {
            int i = 0;
            while (i < scene.tiles.length) {
                if (scene.tiles[i] != null) {
                    scene.tiles[i] = null;
                }
                i++;
            }
            scene.tiles = null;
        }
        scene = this;
        if (frames != null) {
            int j = 0;
            while (j < frames.length) {
                if (frames[j] != null) {
                    frames[j].image = null;
                    frames[j] = null;
                }
                j++;
            }
        }
        if (scene.frames != null) {
            scene.frames = null;
        }
    }

    public final void load(int off) {
        // The reads below must follow the resource's layout in exactly this order, since each one
        // advances the shared reader.
        ResourceLoader.getSize(off);
        levelCount = GameEngine.readByte();
        tiles = new TileRef[levelCount][];
        int i = 0;
        while (i < levelCount) {
            short count = ShortReader.readShort();
            tiles[i] = new TileRef[count];
            short[] vals = new short[4];
            int j = 0;
            // Only count >> 3 entries are filled, each from four shorts; for a count of 16 that is
            // two TileRefs, and the remaining slots stay null.
            while (j < (count >> 3)) {
                int k = 0;
                while (k < 4) {
                    vals[k] = ShortReader.readShort();
                    k++;
                }
                tiles[i][j] = new TileRef(vals[0], vals[1], vals[2], vals[3]);
                j++;
            }
            i++;
        }
        short n = ShortReader.readShort();
        frameCount = n;
        layers = new Track[n];
        int m = 0;
        while (m < n) {
            // The first short becomes startTime, which also sizes the layer array; endTime and
            // count are stored but never read in this class.
            short timeStart = ShortReader.readShort();
            short timeEnd = ShortReader.readShort();
            short partCount = ShortReader.readShort();
            layers[m] = new Track();
            layers[m].startTime = timeStart;
            layers[m].endTime = timeEnd;
            layers[m].count = partCount;
            Layer[] lyrs = new Layer[timeStart];
            layers[m].layers = lyrs;
            int k2 = 0;
            while (k2 < (int)timeStart) {
                // A layer's x doubles as its part count; each part reads x, y, tile index, a
                // mirrored flag and a table index.
                short px = ShortReader.readShort();
                short py = ShortReader.readShort();
                short pw = ShortReader.readShort();
                short ph = ShortReader.readShort();
                short pz = ShortReader.readShort();
                layers[m].layers[k2] = new Layer();
                layers[m].layers[k2].x = px;
                layers[m].layers[k2].y = py;
                layers[m].layers[k2].width = pw;
                layers[m].layers[k2].height = ph;
                layers[m].layers[k2].zOrder = pz;
                GlyphMetrics[] glyphs = new GlyphMetrics[px];
                layers[m].layers[k2].parts = glyphs;
                int g = 0;
                while (g < (int)px) {
                    Layer sub = layers[m].layers[k2];
                    GlyphMetrics gm = new GlyphMetrics();
                    short asc = ShortReader.readShort();
                    gm.x = asc;
                    gm.y = ShortReader.readShort();
                    gm.tile = ShortReader.readShort();
                    gm.mirrored = GameEngine.readBoolean();
                    gm.table = GameEngine.readByte();
                    sub.parts[g] = gm;
                    g++;
                }
                k2++;
            }
            m++;
        }
    }

    /**
     * Draws layer partIdx of track trackIdx offset by offX, offY; flipX mirrors the layer
     * horizontally, using the layer's y field as its width.
     */
    public final void draw(Graphics g, boolean flipX, int trackIdx, int partIdx, int offX, int offY) {
        if (layers == null) {
            return;
        }
        // Nothing is drawn for a negative track or for a part index past the track's layer count.
        if (trackIdx < 0 || partIdx >= layers[trackIdx].startTime) {
            return;
        }
        int p = 0;
        int n = layers[trackIdx].layers[partIdx].x;
        while (p < n) {
            Layer ly = layers[trackIdx].layers[partIdx];
            int ax = ly.parts[p].x;
            int ay = ly.parts[p].y;
            int ai = ly.parts[p].tile;
            byte al = ly.parts[p].table;
            int ly2 = ly.y;
            short tileW = tiles[al][ai].width;
            short tileH = tiles[al][ai].height;
            short srcY = tiles[al][ai].srcY;
            int partY = ay + offY;
            int partX = ax + offX;
            boolean flip = flipX;
            // With layer y 40, part x 5 and tile width 10, the mirrored part starts at offX + 25
            // instead of offX + 5.
            if (flipX) {
                // Mirror the part's position within the layer
                partX = offX + (ly2 - ax - tileW);
            }
            short srcX = tiles[al][ai].srcX;
            // A mirrored part inverts the flip, so it is drawn flipped only when flipX is false.
            if (ly.parts[p].mirrored) {
                flip = !flipX;
            }
            if (!flip) {
                SpriteDraw.drawSprite(g, frames[al], partX, partY, srcX, srcY, tileW, tileH, 0);
            } else if (flip) {
                SpriteDraw.drawSprite(g, frames[al], partX, partY, srcX, srcY, tileW, tileH, 2);
            }
            p++;
        }
    }

    /**
     * Reports the first part of layer frame in track 0: its offset and its tile's size.
     */
    public final Rect getFrameInfo(int frame) {
        // When there are no tracks, track 0 lacks that layer, or the layer has no parts, the
        // previous contents come back unchanged.
        if (frameCount > 0 && frame < layers[0].startTime && 0 < layers[0].layers[frame].x) {
            Layer ly = layers[0].layers[frame];
            int a = ly.parts[0].tile;
            byte b = ly.parts[0].table;
            displayInfo.x = ly.parts[0].x;
            displayInfo.y = ly.parts[0].y;
            displayInfo.width = tiles[b][a].width;
            displayInfo.height = tiles[b][a].height;
        }
        // The same Rect comes back on every call, so a caller keeping it must copy the fields
        // before calling again.
        return displayInfo;
    }
}
