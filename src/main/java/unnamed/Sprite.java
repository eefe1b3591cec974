/*
 * Describes one image frame: its offset from a drawing point, its size, the top-left of its source
 * region in an Image (regionLeft, regionTop), and frame and flip data. loadFields fills it from a
 * ten-value short record, assignImage points a whole array at one loaded image, and draw copies
 * the region to the screen. updateAll swaps each sprite in an array for its copy, an ImageFrame
 * built from it, unless the array is empty or its first sprite reports blank.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends SpriteBase
{
  public short offsetX;
  public short offsetY;

  public short width;
  public short height;

  public short regionX;
  public short regionY;

  public short frameIndex;
  public short frameDelay;

  private byte flipBits;

  short regionLeft;
  short regionTop;

  Image image;

  static
  {
    short[] transforms = new short[4];
    transforms[1] = 16384;
    transforms[2] = 8192;
    transforms[3] = 24576;
  }

  Sprite()
  {
  }

  

  /**
   * Copies the layout, frame and flip fields but not regionLeft, regionTop or image.
   */
  final void copyTo(Sprite target)
  {
    target.offsetX = this.offsetX;
    target.offsetY = this.offsetY;
    target.width = this.width;
    target.height = this.height;
    target.regionX = this.regionX;
    target.regionY = this.regionY;
    target.frameIndex = this.frameIndex;
    target.frameDelay = this.frameDelay;
    target.flipBits = this.flipBits;
  }

  public final int getOffsetX()
  {
    return this.offsetX;
  }

  public final int getOffsetY()
  {
    return this.offsetY;
  }

  /**
   * Draws the source region anchored top-left (20) at the point plus the offset; a zero or
   * negative width or height draws nothing.
   */
  public void draw(Graphics g, int x, int y)
  {
    int drawX = x + this.offsetX;
    int drawY = y + this.offsetY;
    short w = this.width;
    short h = this.height;
    short srcX = this.regionLeft;
    short srcY = this.regionTop;
    if(w > 0 && h > 0)
    {
      g.drawRegion(this.image, srcX, srcY, w, h, 0, drawX, drawY, 20);
    }

  }

  /**
   * Loads the image once and gives the same reference to every sprite in the array.
   */
  static void assignImage(Sprite[] sprites, int imageId)
  {
    Image shared = ResourceLoader.getImage(imageId, null);

    for(int i = 0; i < sprites.length; ++i)
    {
      sprites[i].image = shared;
    }

  }

  /**
   * Expects at least ten values: offsets, source corner, size, region, frame-and-flip, frame
   * delay. Example: values[8] = 0x8005 gives frameIndex 5 and, after sign extension and the byte
   * cast, flipBits -1; a clear top bit gives 0.
   */
  final void loadFields(short[] values)
  {
    this.offsetX = values[0];
    this.offsetY = values[1];
    this.regionLeft = values[2];
    this.regionTop = values[3];
    this.width = values[4];
    this.height = values[5];
    this.regionX = values[6];
    this.regionY = values[7];
    // the top bit of values[8] carries the flip flag
    this.frameIndex = (short)(values[8] & 32767);
    this.frameDelay = values[9];
    this.flipBits = (byte)(values[8] >>> 15);
  }

  public Sprite copy()
  {
    return new ImageFrame(this);
  }

  public boolean isBlank()
  {
    return false;
  }

  public void setState(int state)
  {
  }

  /**
   * Each element is replaced in place by its copy.
   */
  public static void updateAll(Sprite[] sprites)
  {
    if(sprites.length <= 0 || sprites[0].isBlank())
    {
      return;
    }

    for(int i = 0; i < sprites.length; ++i)
    {
      sprites[i] = sprites[i].copy();
    }

  }
}
