/*
 * Paints a picture frame from up to eight images: four corners and four edges loaded by path when
 * the object is built. Paint tiles the side images down the given height, draws the corners, then
 * tiles the top and bottom edges between the corners across the graphics clip width. Horizontal
 * placement comes from 0 and from the clip width, with the vertical extent from height.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameBorder
  extends Decoration
{
  private Image topLeft;
  private Image topRight;
  private Image bottomLeft;
  private Image bottomRight;
  private Image leftEdge;
  private Image rightEdge;
  private Image topEdge;
  private Image bottomEdge;
  
  /**
   * Each path that is null or fails to load with an IOException leaves its image field null.
   */
  public FrameBorder(String topLeft, String topRight, String bottomLeft, String bottomRight, String leftEdge, String rightEdge, String topEdge, String bottomEdge)
  {
    if (topLeft != null) {
      try
      {
        this.topLeft = UiStyles.loadImage(topLeft, this, false);
      }
      catch (IOException e) {}
    }
    if (topRight != null) {
      try
      {
        this.topRight = UiStyles.loadImage(topRight, this, false);
      }
      catch (IOException e) {}
    }
    if (bottomLeft != null) {
      try
      {
        this.bottomLeft = UiStyles.loadImage(bottomLeft, this, false);
      }
      catch (IOException e) {}
    }
    if (bottomRight != null) {
      try
      {
        this.bottomRight = UiStyles.loadImage(bottomRight, this, false);
      }
      catch (IOException e) {}
    }
    if (leftEdge != null) {
      try
      {
        this.leftEdge = UiStyles.loadImage(leftEdge, this, false);
      }
      catch (IOException e) {}
    }
    if (rightEdge != null) {
      try
      {
        this.rightEdge = UiStyles.loadImage(rightEdge, this, false);
      }
      catch (IOException e) {}
    }
    if (topEdge != null) {
      try
      {
        this.topEdge = UiStyles.loadImage(topEdge, this, false);
      }
      catch (IOException e) {}
    }
    if (bottomEdge != null) {
      try
      {
        this.bottomEdge = UiStyles.loadImage(bottomEdge, this, false);
      }
      catch (IOException e) {}
    }
  }
  
  /**
   * The left and right edges and all four corners are drawn without null checks, so paint needs
   * them loaded; the top and bottom edges are optional.
   */
  public void paint(int x, int y, int width, int height, Graphics g)
  {
    // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the side edges hug x 0 and the clip's right
    // edge; 36 and 40 are the BOTTOM variants, placing the bottom corners and edge so they end at
    // height.
    for (int i = 0; i < height; i += this.leftEdge.getHeight()) {
      g.drawImage(this.leftEdge, 0, i, 20);
    }
    for (int i = 0; i < height; i += this.rightEdge.getHeight()) {
      g.drawImage(this.rightEdge, g.getClipWidth(), i, 24);
    }
    g.drawImage(this.topLeft, 0, 0, 20);
    g.drawImage(this.topRight, g.getClipWidth(), 0, 24);
    g.drawImage(this.bottomLeft, 0, height, 36);
    g.drawImage(this.bottomRight, g.getClipWidth(), height, 40);
    if (this.topEdge != null) {
      // The loop runs one tile past the right corner's start, so the last top tile reaches under
      // the corner and leaves no gap.
      for (int i = this.topLeft.getWidth(); i <= 
        g.getClipWidth() - this.topRight.getWidth() + this.topEdge.getWidth(); i += this.topEdge.getWidth()) {
        g.drawImage(this.topEdge, i, 0, 20);
      }
    }
    if (this.bottomEdge != null) {
      for (int i = this.bottomLeft.getWidth(); i <= 
        g.getClipWidth() - this.bottomRight.getWidth() + this.bottomEdge.getWidth(); i += this.bottomEdge.getWidth()) {
        g.drawImage(this.bottomEdge, i, height, 36);
      }
    }
  }
}
