package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Frame that applies its alpha by rewriting its own pixel copy. lastAlpha 0 means the pixels have
 * not yet been prepared.
 */
final class ImageFrame extends Sprite {
    private int[] pixels;

    /* Alpha to apply the next time the frame is drawn: 0 hides it, 255 draws it unmodified. */
    private byte alpha = (byte)0xFF;

    /* Alpha previously applied to the pixels. */
    private byte lastAlpha;

    /* Source alpha per pixel, kept when the image has partially transparent pixels. */
    private byte[] alphaMap;

    ImageFrame(Sprite source) {
        source.copyTo(this);
        pixels = new int[width * height];
        GameEngine.readImageRgb(source.image, pixels, width, source.regionLeft, source.regionTop, width, height);
    }

    @Override
    public final Sprite copy() {
        // Returns itself, so copies share pixels and alpha state.
        return this;
    }

    private ImageFrame() {
    }

    @Override
    public final boolean isBlank() {
        return true;
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        byte p;
        if((p = alpha) != 0) {
            x += getOffsetX();
            y += getOffsetY();
            int xx = x;

            ImageFrame image = this;
            final int newAlpha = p;
            if(newAlpha != image.lastAlpha && newAlpha != 0) {
                if(image.lastAlpha == 0) {
                    /* Fully opaque: draw the source pixels unchanged. */
                    if((image.alpha & 0xFF) == 0xFF) {
                        GameEngine.drawRgbClipped(g, image.pixels, 0, image.width, xx, y, image.width, image.height);
                        return;
                    }

                    boolean translucent = false;
                    for(int p1 = image.pixels.length - 1; p1 >= 0; p1--) {
                        int a2;
                        if((a2 = image.pixels[p1] >>> 24) != 0 && a2 != 255) {
                            translucent = true;
                            break;
                        }
                    }

                    if(translucent) {
                        image.alphaMap = new byte[image.pixels.length];
                        /* Save image alpha for later blends. */
                        for(int r = image.pixels.length - 1; r >= 0; r--)
                            image.alphaMap[r] = (byte)(image.pixels[r] >> 24);
                    } else {
                        for(int p1 = image.pixels.length - 1; p1 >= 0; p1--) {
                            int answ;
                            if(((answ = image.pixels[p1]) & 0xFF000000) != 0)
                                image.pixels[p1] = 0xFF000000 | answ & 0x00FFFFFF;
                            else
                                /* Key color for fully transparent pixels. */
                                image.pixels[p1] = 0x00FF00FF;
                        }
                    }

                    // -1 is 0xFF, so the pixels count as fully opaque before the first blend.
                    image.lastAlpha = -1;
                }

                if(image.alphaMap != null) {
                    // a is (alpha+1)<<16. Masking the product keeps (src*(alpha+1))>>8; for
                    // example, src 255 at alpha 255 gives 0xFF.
                    int a = (image.alpha & 0xFF) + 1 << 16;
                    for(int r = image.pixels.length - 1; r >= 0; r--)
                        /* Scale the saved image alpha by the requested alpha. */
                        image.pixels[r] = (image.pixels[r] & 0xFFFFFF) | ((image.alphaMap[r] & 0xFF) * a) & 0xFF000000;

                } else {
                    /* Pixels all share one alpha, so XOR the old alpha out and the new one in. */
                    int a = (image.alpha ^ image.lastAlpha) << 24;
                    // This works because every non-key pixel holds exactly lastAlpha. The
                    // key-color pixels stay transparent.
                    for(int r = image.pixels.length - 1; r >= 0; r--)
                        if(image.pixels[r] != 0x00FF00FF)
                            image.pixels[r] ^= a;
                }

                image.lastAlpha = image.alpha;
            }

            GameEngine.drawRgbClipped(g, image.pixels, 0, image.width, xx, y, image.width, image.height);
        }
    }

    /* State is used as alpha: 0 = hidden, 255 = solid, values in between blend the pixels. */
    public final void setState(int p) {
        alpha = (byte)p;
    }

}
