/*
 * Animates a switch between two images. The first image is drawn squeezed into a centered band
 * that shrinks from the full clip size to zero. The second image then grows back in the same band,
 * and once the duration has passed the current image is drawn unscaled at the origin. configure is
 * called repeatedly to fill the first image, second image, transition type and fill color in turn.
 * start sets the start time that paint measures from.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WipeTransition extends TimedScreen {

  private Image firstImage, secondImage, currentImage;
  private int speed;  
  private int drawWidth, drawHeight;
  private byte transitionType;
  private Integer fillColor;
  private boolean finished = false;

  /**
   * Each call fills the first empty slot; an argument of the wrong type leaves it empty, so the
   * next call tries that slot again. A type value of 0 leaves the type slot open.
   */
  public void configure(Object parameter) throws IllegalArgumentException {
    if (firstImage == null) {
      if (parameter instanceof Image)
        firstImage = currentImage = (Image) parameter;
    } else if (secondImage == null) {
      if (parameter instanceof Image)
        secondImage = (Image) parameter;
    } else if (transitionType == 0) {
        if (parameter instanceof Byte)
            transitionType = ((Byte) parameter).byteValue();
    } else if (fillColor == null) {
      if (parameter instanceof Integer)
        fillColor = (Integer) parameter;
    }
  }

  public void paint(Graphics g) {

    // The first paint sizes the band and sets speed to twice the clip extent over the duration, in
    // 1/1024 pixel per ms; e.g. a 200-pixel clip and 1000 ms give (400<<10)/1000 = 409.
    if (drawWidth == 0 && drawWidth == 0) {
      // init
        
      if (firstImage != null) {
        drawWidth = firstImage.getWidth();
        drawHeight = firstImage.getHeight();
      } else {
        drawWidth = g.getClipWidth();
        drawHeight = g.getClipHeight();
      }

      // transition type 5 shrinks horizontally, any other vertically
      if (transitionType == 5 && firstImage != null)
          speed = (int) ((g.getClipWidth() * 2 << 10) / duration);
      else
          speed = (int) ((g.getClipHeight() * 2 << 10) / duration);
    }

    // calculate last position
    long elapsed = System.currentTimeMillis() - startTime;

    if (elapsed > duration)
      finished = true;
    
    // The extent falls from the clip size through zero; e.g. speed 409 with a 200-pixel clip gives
    // 200 - (409*500>>10) = 1 at 500 ms.
    if (transitionType == 5) 
        drawWidth = (int) (g.getClipWidth() - (speed * elapsed >> 10));
    else
        drawHeight = (int) (g.getClipHeight() - (speed * elapsed >> 10));

    // Once the extent turns negative the second image is shown, and abs makes its band grow back,
    // never below 1 pixel.
    if (drawWidth < 0 || drawHeight < 0) {
      currentImage = secondImage;
    }

    drawWidth = Math.max(Math.abs(drawWidth), 1);
    drawHeight = Math.max(Math.abs(drawHeight), 1);

    // now do the drawing 
    g.setColor(fillColor.intValue());
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

    // draw the current image squeezed into the centered area
    int offset = 0;
    int x = (g.getClipWidth() - drawWidth) / 2;
    int y;

    if (transitionType == 5 && currentImage != null)
      y = (currentImage.getHeight() - drawHeight) / 2;
    else
      y = (g.getClipHeight() - drawHeight) / 2;

    if (currentImage == null)
      return;

    // After the duration the image is drawn at its natural size from the top-left corner.
    if (finished)
      g.drawImage(currentImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    else {    
      if (transitionType == 5)
          ImageTiler.drawTiledHorizontal(currentImage, offset, g.getClipWidth(), drawWidth, x, y, false, g);
      else
          ImageTiler.drawTiledVertical(currentImage, offset, g.getClipHeight(), drawHeight, x, y, false, g);
    }

  }

  public void start() throws IllegalStateException {
    startTime = System.currentTimeMillis();
  }

  public boolean isExpired() {
    // True only after a paint has seen more time elapse than the duration.
    return finished;
  }
}
