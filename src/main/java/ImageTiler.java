/*
 * Draws an image with a shear effect, one-pixel column or row at a time, each strip offset by a
 * rounded share of a total skew. Every strip is drawn through a one-pixel clip, and the caller's
 * clip is restored before each strip and at the end. drawTiledBox chains both passes, shearing
 * horizontally into an off-screen buffer and then drawing that buffer sheared vertically onto the
 * target.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTiler
{
  // Draws the image one column at a time, shifting each column vertically by a share of the skew
  public static void drawTiledHorizontal(Image image, int offset, int skew, int length, int x, int y, boolean invert, Graphics g)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int height = image.getHeight();
    for (int column = 0; column < length; column++)
    {
      int base = column * skew / length;
      // The shift is column·skew/length rounded, with exact halves rounding down: length 10 and
      // skew 3 give shift 1 at column 5 (15/10, remainder 5) and 2 at column 7 (21/10, remainder
      // 1).
      int shift = column * skew % length > length >> 1 ? base + 1 : base;
      if (invert) {
        shift = length - shift;
      }
      // clipRect can only shrink the clip, so the saved clip is restored before each column is
      // narrowed.
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRect(column + x, y, 1, height);
      g.drawImage(image, column + x - shift - offset, y, 20);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  // Draws the image one row at a time, shifting each row vertically by a share of the skew
  public static void drawTiledVertical(Image image, int offset, int skew, int length, int x, int y, boolean invert, Graphics g)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int width = image.getWidth();
    for (int row = 0; row < length; row++)
    {
      int base = row * skew / length;
      // Same rounding as the horizontal pass, applied per row.
      int shift = row * skew % length > length >> 1 ? base + 1 : base;
      if (invert) {
        shift = length - shift;
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRect(x, y + row, width, 1);
      g.drawImage(image, x, row + y - shift - offset, 20);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  public static void drawTiledBox(Image image, int offsetX, int offsetY, int skewX, int skewY, int width, int height, int x, int y, boolean invertX, boolean invertY, Graphics g)
  {
    // The buffer is the target width by the image's height; only the vertical pass writes to g, at
    // x and y.
    Image buffer = Image.createImage(width, image.getHeight());
    drawTiledHorizontal(image, offsetX, skewX, width, 0, 0, invertX, buffer.getGraphics());
    drawTiledVertical(buffer, offsetY, skewY, height, x, y, invertY, g);
  }
}
