/*
 * Defines the base for laid-out, styled widgets that sit in a parent chain under a screen, with an
 * optional label beside or above a content box. A style is stored first and applied lazily: layout
 * calls applyStyle, which copies alignment, spacing, background, border, label style and focus
 * style into fields. Layout then sizes the label, asks the subclass to size its content through
 * layoutContent, and adds margins, border and padding. Paint reuses those sizes to place the
 * label, background, content (through paintContent) and border, re-laying out first if layoutValid
 * is false. Changes flow upward through invalidate and refresh, which clear ancestor layouts and
 * repaint the current screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses fill extraWidth and extraHeight in layoutContent and draw inside the box given to
 * paintContent; every other size field is set here by applyStyle and layout.
 */
public abstract class Component
{
  public int layoutFlags;
  public ActionHandler commandHandler;
  public Command command;
  public int index;
  public int count;
  /**
   * Set only at the end of layout and cleared by invalidate, setLabel and applyStyle;
   * getContentWidth, getContentHeight and paint lay out again while it is false.
   */
  public boolean layoutValid;
  public Decoration decoration;
  public Adornment adornment;
  public Attributes style;
  public int contentWidth;
  public int contentHeight;
  public int paddingLeft;
  public int paddingTop;
  public int paddingRight;
  public int paddingBottom;
  public int borderLeft;
  public int borderTop;
  public int marginLeft;
  public int marginTop;
  public int marginRight;
  public int marginBottom;
  public int extraWidth;
  public int extraHeight;
  /**
   * One thickness used on all four sides of the box, both in layout and in paint.
   */
  public int borderWidth;
  /**
   * Size of the background and border box, which is the content size without margins and without
   * the label's share.
   */
  public int innerWidth;
  public int innerHeight;
  public int selectableCount;
  public BaseScreen screen;
  public boolean styleApplied;
  public Component parent;
  public Vector observer;
  public boolean centered;
  public boolean fullWidth;
  public boolean rightAligned;
  public int left;
  public int top;
  public int selfEndX;
  public int bottom;
  public int contentX;
  public int contentY;
  public int cachedHeight = -9999;
  public int cachedLength;
  public int cachedX;
  public int cachedY;
  public boolean swapped;
  public Attributes defaultStyle = UiStyles.defaultStyleAlias;
  public FormattedText label;
  /**
   * Set by layout: true puts the label to the left of the content, false stacks it above.
   */
  private boolean labelBeside;
  public Attributes focusStyle;
  /**
   * Read from style key 1012; when true the label is painted inside the background and border box
   * instead of outside it.
   */
  private boolean labelOnTop = false;
  
  public Component()
  {
    this(null, 0, 0, null);
  }
  
  public Component(Attributes style)
  {
    this(null, 0, 0, style);
  }
  
  public Component(String label, int layoutFlags, int selectableCount, Attributes style)
  {
    this.style = style;
    this.layoutFlags = layoutFlags;
    this.selectableCount = selectableCount;
    if ((label != null) && (label.length() != 0)) {
      setLabel(label);
    }
    if (style == null)
    {
      this.layoutFlags = layoutFlags;
    }
    else
    {
      this.style = style;
      // Clearing styleApplied defers applyStyle until the first layout call.
      this.styleApplied = false;
    }
  }
  
  public void setLabel(String text)
  {
    if (this.label == null)
    {
      this.label = new FormattedText(null, text, this.defaultStyle);
      // The label shares this component's parent at creation; it is not updated if the parent
      // changes later.
      this.label.parent = this.parent;
    }
    else
    {
      this.label.setText(text);
    }
    // Only a component that was already laid out triggers a repaint; before the first layout the
    // new text is picked up anyway.
    if (this.layoutValid)
    {
      this.layoutValid = false;
      refresh();
    }
  }
  
  public void applyStyle(Attributes style)
  {
    this.layoutValid = false;
    this.styleApplied = true;
    this.style = style;
    // The shared default style leaves the flags passed to the constructor in place; any other
    // style replaces them.
    if (style != UiStyles.defaultStyle) {
      this.layoutFlags = style.layoutFlags;
    }
    // Both low bits set means centered; only bit 0x2 means right-aligned; otherwise neither flag
    // is set.
    if ((this.layoutFlags & 0x3) == 3)
    {
      this.centered = true;
      this.rightAligned = false;
    }
    else
    {
      this.centered = false;
      if ((this.layoutFlags & 0x2) == 2) {
        this.rightAligned = true;
      } else {
        this.rightAligned = false;
      }
    }
    // 0x800: stretch to the full available width
    if ((this.layoutFlags & 0x800) == 2048) {
      this.fullWidth = true;
    } else {
      this.fullWidth = false;
    }
    this.decoration = style.background;
    this.adornment = style.border;
    // A border's thickness wins; without one, the background's flags value is used as the width,
    // and with neither the box has no border.
    if (this.adornment != null) {
      this.borderWidth = this.adornment.thickness;
    } else if (this.decoration != null) {
      this.borderWidth = this.decoration.flags;
    } else {
      this.borderWidth = 0;
    }
    this.paddingLeft = style.innerLeft;
    this.paddingRight = style.innerRight;
    this.paddingTop = style.innerTop;
    this.paddingBottom = style.innerBottom;
    // The style's marginX and marginY feed borderLeft and borderTop, and its padding fields feed
    // the outer margins used by layout and paint.
    this.borderLeft = style.marginX;
    this.borderTop = style.marginY;
    this.marginLeft = style.paddingLeft;
    this.marginRight = style.paddingRight;
    this.marginTop = style.paddingTop;
    this.marginBottom = style.paddingBottom;
    
    // Style object 3 styles the label; without it the label falls back to the shared default
    // alias.
    Attributes labelStyle = (Attributes)style.getObject(3);
    if (labelStyle != null) {
      this.defaultStyle = labelStyle;
    } else {
      this.defaultStyle = UiStyles.defaultStyleAlias;
    }
    if (this.label != null) {
      this.label.applyStyle(this.defaultStyle);
    }
    // Style object 1 is kept as the focus style; a style without one leaves the previous focus
    // style in place.
    Attributes focusStyle = (Attributes)style.getObject(1);
    if (focusStyle != null) {
      this.focusStyle = focusStyle;
    }
    if (style.getString(1012) != null) {
      // Any text other than "true" after trimming and lowercasing turns labelOnTop off; an absent
      // key leaves it unchanged.
      this.labelOnTop = style.getString(1012).toString().trim().toLowerCase().equals("true");
    }
  }
  
  public int getContentWidth(int extent, int availableWidth)
  {
    if (!this.layoutValid) {
      layout(extent, availableWidth);
    }
    return this.contentWidth;
  }
  
  public int getContentHeight(int extent, int availableWidth)
  {
    if (!this.layoutValid) {
      layout(extent, availableWidth);
    }
    return this.contentHeight;
  }
  
  public void refresh()
  {
    // A command bar parent keeps its own layout cache, so it is marked stale before the repaint.
    if (this.parent instanceof CommandBarView) {
      ((CommandBarView)this.parent).layoutValid = false;
    }
    BaseScreen screen = getScreen();
    // Repaints only when this component's screen is the one currently shown.
    if ((screen != null) && (screen == UiStyles.currentScreen)) {
      screen.repaint();
    }
  }
  
  public void invalidate()
  {
    // Every ancestor is marked stale so that its next layout includes this component's new size.
    for (Component ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
      ancestor.layoutValid = false;
    }
    // The refresh runs only when this component was valid, so repeated invalidations cost one
    // repaint.
    if (this.layoutValid)
    {
      this.layoutValid = false;
      refresh();
    }
  }
  
  public BaseScreen getScreen()
  {
    if (this.screen != null) {
      return this.screen;
    }
    if (this.parent != null)
    {
      Component root;
      // Walks to the root of the parent chain; only the root's screen is used, not screens stored
      // on ancestors in between.
      for (root = this.parent; root.parent != null; root = root.parent) {}
      return root.screen;
    }
    return null;
  }
  
  public void notifyChanged()
  {
    BaseScreen screen = getScreen();
    if ((screen instanceof ItemListener) && (screen != null))
    {
      ((ItemListener)screen).enqueue(this);
      return;
    }
    // Reached when no screen is found or the screen does not implement ItemListener.
    throw new IllegalStateException();
  }
  
  public void paint(int x, int y, int left, int right, Graphics g)
  {
    // available is the full span between left and right, and alignment below measures against it.
    int available = right - left;
    if (!this.layoutValid) {
      layout(right - x, available);
    }
    this.left = left;
    this.top = y;
    this.selfEndX = right;
    this.bottom = (y + this.contentHeight);
    if (this.label != null) {
      // A label beside the content gets the span left over after the content width, and the
      // content then starts after the label's width.
      if (this.labelBeside)
      {
        if (!this.labelOnTop) {
          this.label.paint(x, y, left, right - this.contentWidth, g);
        }
        x += this.label.contentWidth;
        left += this.label.contentWidth;
      }
      else
      {
        if (!this.labelOnTop) {
          this.label.paint(x, y, left, right, g);
        }
        // A stacked label pushes the content down by its height.
        y += this.label.contentHeight;
      }
    }
    // The content's horizontal bounds exclude margin, border and padding on each side.
    int innerLeft = left + (this.marginLeft + this.borderWidth + this.paddingLeft);
    int innerRight = right - (this.marginRight + this.borderWidth + this.paddingRight);
    // Example: left 0, right 100 and contentWidth 60 give available 100, so centering adds 20 to x
    // and right alignment adds 40.
    if ((this.centered) && (available > this.contentWidth)) {
      x += (available - this.contentWidth) / 2;
    } else if ((this.rightAligned) && (available > this.contentWidth)) {
      x += available - this.contentWidth;
    }
    int boxX = x + this.marginLeft;
    int boxY = y + this.marginTop;
    // With labelOnTop the background is painted tall enough to cover the label too, and the label
    // is drawn inside the box before the content.
    if ((this.labelOnTop) && (this.label != null))
    {
      if (this.decoration != null) {
        this.decoration.paint(boxX, boxY, this.innerWidth, this.innerHeight + this.label.contentHeight, g);
      }
      if (this.labelBeside)
      {
        this.label.paint(boxX, boxY, innerLeft, innerRight - this.contentWidth, g);
        boxX += this.label.contentWidth;
        innerLeft += this.label.contentWidth;
      }
      else
      {
        this.label.paint(boxX, boxY, innerLeft, innerRight, g);
        boxY += this.label.contentHeight;
      }
    }
    else if (this.decoration != null)
    {
      this.decoration.paint(boxX, boxY, this.innerWidth, this.innerHeight, g);
    }
    int innerX = boxX + this.borderWidth + this.paddingLeft;
    int innerY = boxY + this.borderWidth + this.paddingTop;
    int startY = innerY;
    this.contentX = innerX;
    this.contentY = innerY;
    // contentX and contentY keep the content origin of the last paint.
    paintContent(innerX, innerY, innerLeft, innerRight, g);
    // The border is drawn after the content so it stays on top of it.
    if (this.adornment != null) {
      if ((this.labelOnTop) && (this.label != null)) {
        // A stacked label has already moved boxY down, so its height is subtracted to start the
        // border above the label.
        this.adornment.draw(boxX, this.labelBeside ? boxY : boxY - this.label.contentHeight, this.innerWidth, this.innerHeight + this.label.contentHeight, g);
      } else {
        this.adornment.draw(boxX, boxY, this.innerWidth, this.innerHeight, g);
      }
    }
  }
  
  public void layout(int extent, int availableWidth)
  {
    // A style passed to the constructor is applied here on first layout.
    if ((this.style != null) && (!this.styleApplied)) {
      applyStyle(this.style);
    }
    int labelWidth = 0;
    int labelHeight = 0;
    if (this.label != null)
    {
      if (!this.label.layoutValid) {
        this.label.layout(extent, availableWidth);
      }
      labelWidth = this.label.contentWidth;
      labelHeight = this.label.contentHeight;
    }
    // Example: margins 2, border 1 and padding 3 on each side give horizontal 2+1+3+3+1+2 = 12,
    // and the subclass lays out within 12 less.
    int horizontal = this.marginLeft + this.borderWidth + this.paddingLeft + this.paddingRight + this.borderWidth + this.marginRight;
    layoutContent(extent - horizontal, availableWidth - horizontal);
    // extraWidth is the content size that layoutContent has just set.
    this.contentWidth = (horizontal + this.extraWidth);
    int height = this.extraHeight;
    int vertical = this.marginTop + this.borderWidth + this.paddingTop + this.paddingBottom + this.borderWidth + this.marginBottom;
    // Example: horizontal 12 plus extraWidth 50 gives 62; a 30-wide label fits beside it only when
    // availableWidth is at least 92.
    if (this.contentWidth + labelWidth <= availableWidth)
    {
      this.contentWidth += labelWidth;
      this.labelBeside = true;
      // 0x200: the label is always placed above the content
      if ((this.label != null) && ((this.label.layoutFlags & 0x200) != 0))
      {
        this.labelBeside = false;
        height += labelHeight;
      }
      // A label beside the content raises the box height so the whole height is never shorter than
      // the label.
      if (height + vertical < labelHeight) {
        height = labelHeight - vertical;
      }
    }
    else
    {
      this.labelBeside = false;
      height += labelHeight;
    }
    // Full-width components take all available width; others are capped at it, so contentWidth
    // never exceeds availableWidth.
    if (this.fullWidth) {
      this.contentWidth = availableWidth;
    } else if (this.contentWidth > availableWidth) {
      this.contentWidth = availableWidth;
    }
    this.contentHeight = (height + vertical);
    if (this.labelBeside)
    {
      // A label beside the content takes its width out of the box; a stacked label takes its
      // height out instead.
      this.innerWidth = (this.contentWidth - this.marginLeft - this.marginRight - labelWidth);
      this.innerHeight = (height + vertical - this.marginTop - this.marginBottom);
    }
    else
    {
      this.innerWidth = (this.contentWidth - this.marginLeft - this.marginRight);
      this.innerHeight = (height + vertical - this.marginTop - this.marginBottom - labelHeight);
    }
    this.layoutValid = true;
  }
  
  public abstract void layoutContent(int extent, int availableWidth);
  
  public abstract void paintContent(int x, int y, int left, int right, Graphics g);
  
  public boolean handleKey(int keyCode, int action)
  {
    boolean b = false;
    // Only the FIRE action is handled, and it counts as handled only when both a command and a
    // handler are set.
    if (action == Canvas.FIRE) {
      if (this.command != null)
      {
        if (this.commandHandler != null)
        {
          this.commandHandler.handleCommand(this.command, this);
          b = true;
        }
      }
      else
      {
        b = false;
      }
    }
    return b;
  }
  
  public boolean isActive()
  {
    if (this.decoration != null) {
      // A component without a background is never active.
      return this.decoration.isFocusable();
    }
    return false;
  }
  
  /**
   * Applies the focus style if one is set, otherwise the given style, and returns the style that
   * was in use so the caller can restore it with setStyle.
   */
  public Attributes swapStyle(Attributes style)
  {
    Attributes previousStyle = this.style;
    if (this.focusStyle != null) {
      style = this.focusStyle;
    }
    applyStyle(style);
    this.swapped = true;
    if (this.observer != null)
    {
      BaseScreen screen;
      // Components with observers also show their menu on the screen while swapped.
      if ((screen = getScreen()) != null) {
        screen.setMenu(this);
      }
    }
    return previousStyle;
  }
  
  public void setStyle(Attributes style)
  {
    // A null style clears the background, border and style but keeps the spacing and alignment
    // fields from the last applied style.
    if (style != null) {
      applyStyle(style);
    } else {
      this.decoration = null;
      this.adornment = null;
      this.style = null;
    }
    this.swapped = false;
    if (this.observer != null)
    {
      BaseScreen screen;
      if ((screen = getScreen()) != null) {
        screen.removeMenu(this);
      }
    }
  }
  
  public void onShow() {}
  
  public void onHide() {}
}
