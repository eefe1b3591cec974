/*
 * Wraps Graphics.drawRegion with top-left anchoring (20): one method draws an image from its own
 * top-left corner, the other a chosen region of an ImageHolder's image, each with a transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDraw{

    public static void drawImageRegion(Graphics g, Image imgT, int x, int y, int width, int height, int transform){
        g.drawRegion(imgT, 0, 0, width, height, transform, x, y, 20);
    }

    public static void drawSprite(Graphics g, ImageHolder imgCur, int x, int y, int srcX, int srcY, int width, int height, int transform){
        g.drawRegion(imgCur.image, srcX, srcY, width, height, transform, x, y, 20);
    }
}
