/*
 * Shows a block of text in a fixed-height box, wrapped by a layout built from a bitmap font named
 * in the style, and scrolls it line by line with the UP and DOWN keys. applyStyle reads line
 * spacing, alignment, font and scroll bar images from style keys; layoutContent wraps the text to
 * the width and narrows it to leave room for a scroll bar when it is taller than the box.
 * paintContent clips and shifts the graphics to draw the text at the current scrollOffset, and
 * paintSideImages draws the scroll bar. The box height is set through fitToHeight; the width
 * always takes all available width.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem
  extends Component
{
  public int lineSpacing;
  public int horizontalAlign = Graphics.HCENTER;
  public int verticalAlign = Graphics.VCENTER;
  public BitmapFont layoutFactory;
  public TextLayout textFlow;
  /**
   * Pixels of text scrolled above the visible top; reset to 0 on each layout.
   */
  public int scrollOffset;
  private String text;
  public Image topCap;
  public Image bottomCap;
  public Image trackFill;
  public Image thumbTop;
  public Image thumbFill;
  public Image thumbBottom;
  /**
   * Width of the widest loaded scroll bar image, and the width reserved for the bar.
   */
  public int imageWidth;
  public int textWidth;
  public int textHeight;
  public boolean overflowing;
  
  public TextItem(String text, Attributes style)
  {
    super(style);
    this.text = text;
  }
  
  public void applyStyle(Attributes style)
  {
    super.applyStyle(style);
    String s;
    if ((s = this.style.getString(1017)) != null) {
      // Key 1017 must hold a plain integer, otherwise parseInt throws NumberFormatException.
      this.lineSpacing = Integer.parseInt(s);
    }
    if ((this.style.layoutFlags & 0x3) == 3) {
      this.horizontalAlign = Graphics.HCENTER;
    } else if ((this.style.layoutFlags & 0x2) == 2) {
      this.horizontalAlign = Graphics.RIGHT;
    } else {
      this.horizontalAlign = Graphics.LEFT;
    }
    // Layout bits 0x30 both set mean vertical centering, 0x20 alone means bottom, anything else
    // top.
    if ((this.style.layoutFlags & 0x30) == 48) {
      this.verticalAlign = Graphics.VCENTER;
    } else if ((this.style.layoutFlags & 0x20) == 32) {
      this.verticalAlign = Graphics.BOTTOM;
    } else {
      this.verticalAlign = Graphics.TOP;
    }
    if ((s = this.style.getString(38)) != null)
    {
      this.layoutFactory = BitmapFont.getFont(s);
    }
    else
    {
      // Without a font key no text layout exists, so nothing is drawn and the text never scrolls.
      this.layoutFactory = null;
      this.textFlow = null;
    }
    this.imageWidth = 0;
    this.topCap = this.bottomCap = this.trackFill = this.thumbFill = null;
    if ((s = this.style.getString(1018)) != null)
    {
      try
      {
        this.topCap = UiStyles.loadImage(s, this, false);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (this.topCap != null) {
        this.imageWidth = Math.max(this.imageWidth, this.topCap.getWidth());
      }
    }
    if ((s = this.style.getString(1019)) != null)
    {
      try
      {
        this.bottomCap = UiStyles.loadImage(s, this, false);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (this.bottomCap != null) {
        this.imageWidth = Math.max(this.imageWidth, this.bottomCap.getWidth());
      }
    }
    if ((s = this.style.getString(1020)) != null)
    {
      try
      {
        this.trackFill = UiStyles.loadImage(s, this, false);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (this.trackFill != null) {
        this.imageWidth = Math.max(this.imageWidth, this.trackFill.getWidth());
      }
    }
    if ((s = this.style.getString(1021)) != null)
    {
      try
      {
        this.thumbFill = UiStyles.loadImage(s, this, false);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      if (this.thumbFill != null) {
        this.imageWidth = Math.max(this.imageWidth, this.thumbFill.getWidth());
      }
    }
  }
  
  public void fitToHeight(int height)
  {
    // extraHeight is the box height less the style's top and bottom padding, and the invalidation
    // makes the parents lay out again.
    this.extraHeight = (height - this.style.paddingTop - this.style.paddingBottom);
    invalidate();
  }
  
  public int getLineHeight()
  {
    // Needs a font in the style, since textFlow stays null without one.
    return this.textFlow.getLineHeight();
  }
  
  public void layoutContent(int extent, int availableWidth)
  {
    this.extraWidth = availableWidth;
    this.scrollOffset = 0;
    if (this.layoutFactory != null) {
      this.textFlow = this.layoutFactory.createLayout(this.text);
    }
    // The text area is inset by the style's marginY at each side horizontally and by marginX at
    // top and bottom.
    this.textWidth = (this.extraWidth - 2 * this.style.marginY);
    this.textHeight = (this.extraHeight - 2 * this.style.marginX);
    if (this.textFlow != null)
    {
      this.textFlow.layout(this.textWidth, this.textWidth, this.lineSpacing, this.horizontalAlign);
      // Text taller than the box: reserve room for the scroll bar and wrap again
      if ((this.textFlow.getHeight() > this.textHeight) && (this.imageWidth > 0))
      {
        this.overflowing = true;
        this.textWidth -= this.imageWidth;
        this.textFlow.layout(this.textWidth, this.textWidth, this.lineSpacing, this.horizontalAlign);
      }
      else
      {
        this.overflowing = false;
      }
    }
  }
  
  public void paintContent(int x, int y, int left, int right, Graphics g)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int translateX = g.getTranslateX();
    int translateY = g.getTranslateY();
    // Translates to left rather than x, so the text box starts at the left edge of the content
    // span.
    g.translate(left, y);
    g.clipRect(0, 0, this.extraWidth, this.extraHeight);
    if (this.overflowing) {
      paintSideImages(g);
    }
    if (this.textFlow != null)
    {
      g.clipRect(this.style.marginY, this.style.marginX, this.textWidth, this.textHeight);
      g.translate(this.style.marginY, -this.scrollOffset + this.style.marginX);
      // The text layout already knows the alignment, so the origin is moved to the middle or right
      // edge of the text area.
      if (this.horizontalAlign == Graphics.HCENTER) {
        g.translate(this.textWidth / 2, 0);
      } else if (this.horizontalAlign == Graphics.RIGHT) {
        g.translate(this.textWidth, 0);
      }
      // Overflowing text always starts at the top; vertical alignment only positions text that
      // fits.
      if (!this.overflowing) {
        if (this.verticalAlign == Graphics.VCENTER) {
          g.translate(0, (this.textHeight - this.textFlow.getHeight()) / 2);
        } else if (this.verticalAlign == Graphics.BOTTOM) {
          g.translate(0, this.textHeight - this.textFlow.getHeight());
        }
      }
      this.textFlow.draw(0, 0, g);
    }
    // Undoes all translations at once by the difference from the saved values.
    g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  public void paintSideImages(Graphics g)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int translateX = g.getTranslateX();
    int translateY = g.getTranslateY();
    int trackHeight = this.extraHeight;
    int topHeight = 0;
    int bottomHeight = 0;
    // The bar occupies the rightmost imageWidth pixels of the box.
    g.translate(this.extraWidth - this.imageWidth, 0);
    g.clipRect(0, 0, this.imageWidth, this.extraHeight);
    if (this.topCap != null)
    {
      topHeight = this.topCap.getHeight();
      // Anchor 17 is TOP|HCENTER and 33 is BOTTOM|HCENTER, so every bar image is centered in the
      // bar's width.
      g.drawImage(this.topCap, this.imageWidth / 2, 0, 17);
    }
    if (this.bottomCap != null)
    {
      bottomHeight = this.bottomCap.getHeight();
      g.drawImage(this.bottomCap, this.imageWidth / 2, this.extraHeight - bottomHeight, 17);
    }
    // The track is clipped between the caps so its last tile does not draw over the bottom cap.
    g.clipRect(0, topHeight, this.imageWidth, this.extraHeight - bottomHeight - topHeight);
    if (this.trackFill != null) {
      for (int y = topHeight; y < this.extraHeight; y += this.trackFill.getHeight()) {
        g.drawImage(this.trackFill, this.imageWidth / 2, y, 17);
      }
    }
    // The saved clip is in the original coordinates, so it is shifted by the translation applied
    // since then.
    g.setClip(clipX + translateX - g.getTranslateX(), clipY + translateY - g.getTranslateY(), clipWidth, clipHeight);
    g.clipRect(0, 0, this.imageWidth, this.extraHeight);
    // Thumb length and position scale the visible part against the full text height
    int thumbLength = (trackHeight - topHeight - bottomHeight) * this.textHeight / this.textFlow.getHeight() + 2;
    int thumbY = topHeight + (trackHeight - topHeight - bottomHeight) * this.scrollOffset / this.textFlow.getHeight();
    int thumbTopHeight = 0;
    int thumbBottomHeight = 0;
    if (this.thumbTop != null)
    {
      g.drawImage(this.thumbTop, this.imageWidth / 2, thumbY, 17);
      thumbTopHeight = this.thumbTop.getHeight();
    }
    if (this.thumbBottom != null)
    {
      g.drawImage(this.thumbBottom, this.imageWidth / 2, thumbY + thumbLength, 33);
      thumbBottomHeight = this.thumbBottom.getHeight();
    }
    if (this.thumbFill != null)
    {
      // The thumb fill is clipped between the thumb's end pieces and tiled down that span.
      g.clipRect(0, thumbY + thumbTopHeight, this.imageWidth, thumbLength - thumbTopHeight - thumbBottomHeight + 1);
      for (int y = thumbY + thumbTopHeight; y <= thumbY + thumbTopHeight + thumbLength - thumbTopHeight - thumbBottomHeight; y += this.thumbFill.getHeight()) {
        g.drawImage(this.thumbFill, this.imageWidth / 2, y, 17);
      }
    }
    g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  public boolean handleKey(int keyCode, int action)
  {
    boolean b = false;
    // Scrolling works only when the text overflows; any other key, or text that fits, is reported
    // as not handled.
    if ((this.textFlow != null) && (this.overflowing)) {
      if (action == Canvas.UP)
      {
        // Moves up one line plus spacing, stopping at 0.
        int value = Math.max(
          this.scrollOffset - (
          this.textFlow.getLineHeight() + this.lineSpacing), 0);
        if (value != this.scrollOffset) {
          b = true;
        }
        this.scrollOffset = value;
        refresh();
      }
      else if (action == Canvas.DOWN)
      {
        // The lowest offset is the text height less the inner box height, never below 0: text
        // height 200, extraHeight 60 and marginX 5 allow scrolling to 150.
        int value = Math.min(
          this.scrollOffset + (
          this.textFlow.getLineHeight() + this.lineSpacing), 
          Math.max(this.textFlow.getHeight(), 
          this.extraHeight - 2 * this.style.marginX) - this.extraHeight + 2 * this.style.marginX);
        // True only when the offset moved, though the repaint below runs either way.
        if (value != this.scrollOffset) {
          b = true;
        }
        this.scrollOffset = value;
        refresh();
      }
    }
    return b;
  }
}
