/*
 * Paints a container-sized decoration: an optional solid background fill, then an image placed at
 * an anchor chosen by the alignment and shifted by a fixed pixel offset. The constructor only
 * records settings. The first paint loads the image through UiStyles.loadImage, and later paints
 * reuse that result, which may be null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Decoration {

  private Image image;
  private final int bgColor;
  private boolean imageLoaded;
  private final String imageUrl;
  private final int alignment;
  private final boolean centered;
  private final int offsetX, offsetY;

  public ImageItem(int bgColor, String url, int align) {
      this(bgColor, url, align, 0, 0);
  }

  public ImageItem(int bgColor, String url, int align, int offsetX, int offsetY) {

    this.bgColor = bgColor;
    
    imageUrl = url;
    alignment = align;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    // Centered only when align is exactly HCENTER|VCENTER; any extra bit sends painting through
    // the per-axis branch below instead.
    this.centered = align == (Graphics.HCENTER | Graphics.VCENTER);

    // A null URL counts as already loaded, so paint never tries a load and image stays null.
    imageLoaded = url == null;
  }


  public void paint(int containerX, int containerY, int containerWidth, int containerHeight, Graphics graphics) {

    if (!imageLoaded) {
      // try to use cached image and load it if necessary
      try {
        image = UiStyles.loadImage(imageUrl, this, false);
      } catch (IOException ioe) { 
          // it's ok to ignore it (don't show any image in that case) 
      }
      // Set even after an IOException, so a failed load is not retried on later paints.
      imageLoaded = true;
    }

    // A value of -1 means no background fill.
    if (bgColor != -1) {
      graphics.setColor(bgColor);
      graphics.fillRect(containerX, containerY, containerWidth, containerHeight);
    }

    // handle offsets
    containerX += offsetX;
    containerY += offsetY;

    if (image != null) {
      if (centered) {
        containerX += containerWidth / 2;
        containerY += containerHeight / 2;
        graphics.drawImage(image, containerX, containerY, Graphics.HCENTER | Graphics.VCENTER);
      } else {
        // The anchor point is moved to match the alignment because drawImage reads the coordinates
        // through the same anchor; e.g. RIGHT|BOTTOM in a 100x40 container at (0,0) anchors at
        // (100,40), putting the image in the lower right corner.
        if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
          containerX += containerWidth / 2;
        } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
          containerX += containerWidth;
        }
        if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
          containerY += containerHeight / 2;
        } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
          containerY += containerHeight;
        }
        graphics.drawImage(image, containerX, containerY, alignment);
      }
    }
  }

}
