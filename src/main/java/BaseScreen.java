/*
 * Builds a full-screen canvas that stacks a title, an optional info bar and subtitle, a scrollable
 * content pane, a bottom marquee bar and a command bar, and paints them back to front. The
 * constructor applies the style and title. The command bar is rebuilt and the geometry computed
 * lazily by layout, on the first showNotify or the next one after applyStyle. Keys go to the
 * command bar first and then to the scroll pane, while commands go to the current menu or a
 * delegate listener. While shown, the screen is published in UiStyles.currentScreen so the shared
 * repaint thread can poll its animations.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A BaseScreen can display FormattedText title text as well as components.
 */
public abstract class BaseScreen extends Canvas {

   public FormattedText title; // the title text object, or null for no title bar
   /**
    * Height of the title measured at the fixed 176-pixel width, zero when there is no title; it is
    * part of the header height that setContentBounds subtracts.
    */
   public int titleHeight;

   public Decoration background;
   public Adornment overlay;

   private Attributes defaultStyle;
   public Attributes screenStyle;

   private boolean titleVisible = true;
   private Component infoBar;
   public int infoBarHeight;
   private FormattedText subtitle;
   private boolean hasSubtitle;
   public int subtitleHeight;

   private MarqueeItem bottomBar;

   public CommandBarView scrollPane;
   public int contentX;
   public int contentTop;
   public int contentWidth;
   public int contentHeight;

   private boolean centerContent;
   private boolean bottomAlign;
   private boolean layoutDone;
   /**
    * Bottom of the area above the command bar, fullScreenHeight minus commandBarHeight after
    * layout; contentBottom equals this while setFullScreenMode(false) is in effect.
    */
   public int fullHeight;
   /**
    * Fixed screen height of 208 pixels; together with width 176, the screen never queries the
    * canvas size.
    */
   public int fullScreenHeight;
   /**
    * Current bottom edge of the content area: the clip limit in paint and the y at which the
    * command bar is drawn.
    */
   public int contentBottom;
   public int commandBarHeight;
   public final int width;
   public CommandBar commandBar;
   /**
    * Kept so that layout can add every command again to the command bar it recreates.
    */
   private Vector commands = new Vector(2); // commands added to the command bar
   public Component extraBar;
   private Component currentMenu; // maintain link between command bar and menu
   private MenuCommandListener commandListener;
   /**
    * Scroll-arrow state: paintContent sets it from the content, and paint replaces it from the
    * command bar when that is expanded.
    */
   private boolean showScrollArrows;
   private boolean showUpArrow;
   private boolean showDownArrow;
   private int arrowColor;
   /**
    * Arrow square position and side, computed in layout from the command bar padding.
    */
   private int arrowX;
   private int arrowY;
   private int arrowSize;

   public BaseScreen(String title, Attributes style, boolean scrollable) {
      // Calls the Canvas version directly, bypassing this class's override, which would also hide
      // the title and move contentBottom.
      super.setFullScreenMode(true);

      this.fullScreenHeight = 208;
      this.contentBottom = fullScreenHeight;
      this.fullHeight = contentBottom;
      this.width = 176;

      // Only scrollable screens get a scroll pane; paintContent and handleGameKey rely on it being
      // present.
      if (scrollable) {
         scrollPane = new CommandBarView(true);
         scrollPane.screen = this;
      }
      commandListener = new MenuCommandListener();

      // When the style holds an object under key 1000, that object styles the command bar;
      // otherwise the shared text style does. layout repeats this choice with the screen style.
      if (style.getObject(1000) != null) {
         commandBar = new CommandBar(this, (Attributes) style.getObject(1000));
      } else {
         commandBar = new CommandBar(this, UiStyles.textStyle);
      }

      // applyStyle records the style, so the later applyStyle call in layout with the same object
      // returns early. It also sets defaultStyle, which setTitle needs to style the title.
      applyStyle(style);
      setTitle(title);
   }

   /**
    * Passes commands to the current menu if it handles them, otherwise to the
    * listener set with setCommandListener.
    */
   private class MenuCommandListener implements CommandListener {
      /**
       * Listener set by setCommandListener; null until then.
       */
      public CommandListener delegate;

      /**
       * A command goes to the current menu only if the menu has a handler and an observer that
       * contains this command. Otherwise the delegate gets it, and with no delegate it is dropped.
       */
      public void commandAction(Command command, Displayable displayable) {
         Component menu = getCurrentMenu(BaseScreen.this);

         if ((menu != null) && (menu.commandHandler != null) &&
                 (menu.observer != null) && menu.observer.contains(command)) {
            menu.commandHandler.handleCommand(command, menu);
         } else if (delegate != null) {
            delegate.commandAction(command, displayable);
         }
      }
   }

   /**
    * Rebuilds the command bar from the current screen style, adds the stored commands back,
    * measures the bar and derives the content geometry, then marks layout done. It creates the
    * shared repaint thread once if none exists and starts it only after the geometry is set.
    */
   private void layout() {
      if (screenStyle.getObject(1000) != null) {
         commandBar = new CommandBar(this, (Attributes) screenStyle.getObject(1000));
      } else {
         commandBar = new CommandBar(this, UiStyles.textStyle);
      }

      if (commandBar != null) {
         // The new command bar starts empty, so the commands remembered in the stack are added
         // back in their original order.
         for (int i = 0; i < commands.size(); i++) {
            commandBar.addCommand((Command) commands.get(i));
         }
      }

      boolean started = false;

      // UiStyles.repaintThread holds one repaint thread shared by all screens; it is created on
      // the first layout and started at the end of this method.
      if (UiStyles.repaintThread == null) {
         UiStyles.repaintThread = new RepaintThread();
         started = true;
      }

      if (screenStyle != null) {
         applyStyle(screenStyle);
      }

      this.commandBarHeight = commandBar.getContentHeight(width, width);
      // The arrows are squares whose side is the command bar's extra height plus its top and
      // bottom padding. They are centred horizontally, and their bottom edge is insetBottom minus
      // one above the screen bottom.
      this.arrowSize = commandBar.extraHeight + commandBar.paddingTop + commandBar.paddingBottom;
      this.arrowX = width / 2 - arrowSize / 2;
      this.arrowY = fullScreenHeight - commandBar.marginBottom + 1 - arrowSize;

      // Keeps the current gap between fullHeight and contentBottom so a full-screen setting
      // survives relayout. Example: fullHeight 178 and contentBottom 208 give -30, and with a
      // 30-pixel command bar they become 178 and 208 again; both at 208 before the first layout
      // give 178 and 178.
      int fullOffset = fullHeight - contentBottom;

      this.fullHeight = fullScreenHeight - commandBarHeight;
      this.contentBottom = fullHeight - fullOffset;

      if (scrollPane != null) {
         scrollPane.screen = this;
      }
      setContentBounds(0, 0, width, contentBottom);

      if (started) {
         UiStyles.repaintThread.start();
      }

      layoutDone = true;
   }

   /**
    * This method calculates the content area of the screen, and sets the
    * content bounds for the ScrollPane.
    */
   public void setContentBounds(int x, int y, int width, int height) {
      // The header is the title, info bar and subtitle stacked from y; the content starts below it
      // and also loses the bottom bar's height. Example: y 0, height 178, title 20 and bottom bar
      // 12 give top 20 and contentHeight 146.
      int headerHeight = titleHeight + infoBarHeight + subtitleHeight;
      int top = y + headerHeight;
      int bottom = 0;

      if (bottomBar != null)
         bottom = bottomBar.getContentHeight(this.width, this.width);
      height -= headerHeight + bottom;

      // Compute inner area left x, top y, width and height
      this.contentX = x;
      this.contentTop = top;
      this.contentWidth = width;
      this.contentHeight = height;

      // The scroll pane's viewport spans from top to top plus height, in screen coordinates.
      if (scrollPane != null) {
         scrollPane.setViewport(top, top + height);
      }
   }

   /**
    * Called when the Screen is shown.
    */
   public void showNotify() {
      // Any exception silently skips the remaining steps.
      try {
         // Layout runs on the first show and again after any applyStyle call, which clears
         // layoutDone.
         if (!layoutDone) {
            layout();
         }
         // Publishing this screen lets the repaint thread poll its animations.
         UiStyles.currentScreen = this;

         Component[] menus = getMenus();

         // Menus from getMenus are bound to this screen on every show before they get onShow.
         for (int i = 0; i < menus.length; i++) {
            Component menu = menus[i];
            menu.screen = this;
            menu.onShow();
         }

         if (scrollPane != null) {
            scrollPane.onShow();
         }
         // Re-asserts the Canvas full-screen mode directly, not through this class's override.
         super.setFullScreenMode(true);

         // Each part below is laid out again only when its layoutValid flag is clear, with the
         // fixed 176-pixel width passed for both layout arguments.
         int w = width;

         // Lazy layout - relayout when shown

         if (!commandBar.layoutValid) {
            commandBar.layout(w, w);
         }

         if ((scrollPane != null) && !scrollPane.layoutValid) {
            scrollPane.layout(w, w);
         }

         if ((extraBar != null) && !extraBar.layoutValid) {
            extraBar.layout(w, w);
         }

         if ((title != null) && !title.layoutValid) {
            title.layout(w, w);
         }

         if ((bottomBar != null) && !bottomBar.layoutValid) {
            bottomBar.layout(w, w);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Called when the Screen is hidden.
    */
   public void hideNotify() {
      // Cleared only if this screen is still the published one, so a screen shown in the meantime
      // stays registered.
      if (UiStyles.currentScreen == this) {
         UiStyles.currentScreen = null;
      }
      // Menus keep their screen link and are only told they are hidden.
      Component[] menus = getMenus();
      for (int i = 0; i < menus.length; i++) {
         Component menu = menus[i];
         menu.onHide();
      }

      if (scrollPane != null) {
         scrollPane.onHide();
      }
   }

   public void applyStyle(Attributes style) {
      // Cleared before the identity check, so even reapplying the current style forces layout on
      // the next showNotify.
      layoutDone = false;

      if (screenStyle == style) {
         return;
      }
      this.screenStyle = style;
      background = style.background;
      overlay = style.border;

      if (scrollPane != null) {
         scrollPane.applyStyleOptions(style, true);
      }
      // paintContent uses these flags to place content shorter than its area. Layout flag bits 0x30
      // both set centre it, bit 0x20 alone pushes it to the bottom, and anything else keeps it at
      // the top.
      centerContent = (style.layoutFlags & 0x30) == 0x30;
      bottomAlign = (!centerContent) && ((style.layoutFlags & 0x20) == 0x20);
      // The object under key 2 becomes the default title style; it is applied to the existing
      // title and reused by later setTitle calls.
      defaultStyle = (Attributes) style.getObject(2);

      if ((defaultStyle != null) && (title != null)) {
         title.applyStyle(defaultStyle);
         // The title is measured again here, but the content bounds are only recomputed by the
         // next layout or setTitle.
         titleHeight = title.getContentHeight(176, 176);
      }
   }

   /**
    * This method is called once before each canvas redraw if the thread is running.
    */
   public boolean updateAnimations() {
      // Before the first layout nothing is reported, so the repaint thread does not repaint a
      // screen without geometry.
      if (!layoutDone) {
         return false;  // Wait for the app to do an initial layout
      }
      try {
         boolean dirty = false;

         // Each part's activity is ORed in, with the background contributing its isFocusable
         // result; any true value makes the thread repaint.
         if (background != null) {
            dirty |= background.isFocusable();
         }

         dirty |= commandBar.isActive();

         if (scrollPane != null) {
            dirty |= scrollPane.isActive();
         }

         if (extraBar != null) {
            dirty |= extraBar.isActive();
         }

         if (title != null) {
            dirty |= title.isActive();
         }

         if (bottomBar != null) {
            dirty |= bottomBar.isActive();
         }


         return dirty;
      } catch (Exception e) {
         // An exception counts as idle, so the thread skips this repaint.
         return false;
      }
   }

   /**
    * Paints the screen.
    */
   public void paint(Graphics graphics) {
      // Tracks the bottom of the header as the title, info bar and subtitle are stacked.
      int yPos = 0;

      if (background != null) {
         background.paint(0, 0, width, fullScreenHeight, graphics);
      } else {
         graphics.setColor(0xFFFFFF);
         graphics.fillRect(0, 0, width, fullScreenHeight); // fill with the background color
      }

      // While titleVisible is false, yPos stays 0 here and the content clip starts at the top.
      if ((title != null) && (titleVisible)) {
         title.paint(0, 0, 0, width, graphics);
         yPos = titleHeight;
      }
      if (infoBar != null) {
         infoBar.paint(0, yPos, 0, width, graphics);
         yPos += infoBarHeight;
      }

      if (hasSubtitle) {
         subtitle.paint(0, yPos, 0, width, graphics);
         yPos += subtitleHeight;
      }
      // The space between the bottom of the title bar and the top of the command bar is the content area.
      graphics.setClip(0, yPos, width, contentBottom - yPos);
      paintContent(graphics);

      // The full-screen clip is restored so the bottom bar, overlay and command bar can draw
      // outside the content area.
      graphics.setClip(0, 0, width, fullScreenHeight);

      if (bottomBar != null) {
         // The bottom bar sits directly below the content rectangle computed by setContentBounds.
         bottomBar.paint(0, contentTop + contentHeight, 0, width, graphics);
      }

      if (overlay != null) {
         // The overlay covers the header and content but not the command bar.
         overlay.draw(0, 0, width, contentBottom, graphics);
      }

      // The command bar starts at contentBottom; when contentBottom is 208 it lies below the
      // 208-pixel screen.
      commandBar.paint(0, contentBottom, 0, width, graphics);

      // An expanded command bar takes over the arrows, replacing the values paintContent set for
      // the content.
      if (commandBar.expanded) {
         showScrollArrows = commandBar.scrollable;
         showUpArrow = commandBar.hasTopOverflow;
         showDownArrow = commandBar.hasOverflow;
      }

      if (showScrollArrows) {
         graphics.setColor(arrowColor);

         int x = arrowX;
         int y = arrowY;
         int d = arrowSize;
         // r is half the arrow size. The up triangle has its apex at y and its base at y + r - 1;
         // the down triangle has its base at y + r + 1 and its apex at y + d. Example: d 10 gives
         // an up arrow over rows y to y+4 and a down arrow over y+6 to y+10.
         int r = d / 2;

         if (showUpArrow) { // Upward triangle: there is more content above
            graphics.fillTriangle(x, y + r - 1, x + d, y + r - 1, x + r, y);
         }

         if (showDownArrow) { // Downward triangle: there is more content below
            graphics.fillTriangle(x, y + r + 1, x + d, y + r + 1, x + r, y + d);
         }
      }
   }

   /**
    * Paints the scroll pane into the content area.
    */
   public void paintContent(Graphics graphics) {
      // Works from the content rectangle of setContentBounds and needs a scroll pane.
      int y = contentTop;
      int x = contentX;
      int maxHeight = contentHeight;
      int maxWidth = contentWidth;

      // First check the scroll pane content height in case it needs to be
      // scrolled, otherwise check for vertical alignment
      int contentHeight = scrollPane.getContentHeight(maxWidth, maxWidth);
      // The local contentHeight is the scroll pane's height measured at the content width, and it
      // shadows the field. The arrows are reset on every paint and shown only when the content
      // overflows.
      showScrollArrows = false;
      if (contentHeight > maxHeight) {
         showScrollArrows = true;
         // The up arrow appears when the pane is scrolled away from offset 0; the down arrow
         // appears when scrollOffset plus the content height exceeds the visible height.
         showUpArrow = scrollPane.scrollOffset != 0;
         showDownArrow = scrollPane.scrollOffset + contentHeight > maxHeight;
      } else {
         // Example: maxHeight 158 and content 100 add 29 when centring or 58 when end aligned.
         if (centerContent) {
            y += (maxHeight - contentHeight) / 2;
         } else if (bottomAlign) {
            y += maxHeight - contentHeight;
         }
      }
      // The left bound is x and the right bound is x plus the content width.
      scrollPane.paint(x, y, x, x + maxWidth, graphics);
   }

   public String getTitle() {
      if (title == null) {
         return null;
      }
      return title.getText();
   }

   /**
    * Sets the title of the screen
    */
   public void setTitle(String title) {
      setTitleWithStyle(title, null);
   }

   /**
    * Sets the title of the screen with a specific style
    */
   public void setTitleWithStyle(String title, Attributes style) {
      // Each call builds a new FormattedText with the title style, and an explicit style wins over
      // defaultStyle. The height is measured at 176, and a null title removes the bar and its
      // height.
      if (title != null) {
         this.title = new FormattedText(null, title, UiStyles.titleStyle);
         this.title.screen = this;

         if (style != null) {
            this.title.applyStyle(style);
         } else if (defaultStyle != null) {
            this.title.applyStyle(defaultStyle);
         }
         titleHeight = this.title.getContentHeight(176, 176);
      } else {
         this.title = null;
         titleHeight = 0;
      }
      // Recomputes the content rectangle for the new title height; the screen repaints only once
      // it is laid out and visible.
      setContentBounds(0, 0, width, contentBottom);

      if ((layoutDone) && (isShown())) {
         repaint();
      }
   }

   /**
    * Processes the key events
    */
   public synchronized void keyPressed(int key) {
      // Synchronized so that presses and repeats are processed one at a time. The command bar sees
      // every key first, and if it consumes the key the screen repaints.
      try {
         int action = -1;

         if (commandBar.handleKey(key, 0)) {
            repaint();
            return;
         }

         // A soft key the command bar did not consume still never reaches the content.
         if (commandBar.softKeyHit) {
            return;
         }
         if (action == -1) {
            action = getGameAction(key);
         }
         // Other keys go to handleGameKey with their game action, and the screen repaints only if
         // the key is reported as handled.
         if (handleGameKey(key, action)) {
            repaint();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Canvas.getGameAction throws IllegalArgumentException for an invalid key code; 0, the value
    * for no game action, is returned instead.
    */
   public int getGameAction(int keyCode) {
      try {
         return super.getGameAction(keyCode);
      } catch (IllegalArgumentException ex) {
         // Return invalid action
         return 0;
      }
   }

   /**
    * Default behavior is to redispatch it as a keypressed.
    */
   public void keyRepeated(int key) {
      keyPressed(key);
   }

   public void keyReleased(int key) {

   }

   /**
    * No menus by default; subclasses return theirs to get the screen link and the onShow and
    * onHide calls.
    */
   public Component[] getMenus() {
      return new Component[0];
   }

   /**
    * Processes a key that isn't handled by the command bar; the
    * event is delegated to the ScrollPane
    */
   public boolean handleGameKey(int key, int action) {
      // Delegates to the scroll pane; its result decides whether keyPressed repaints.
      return scrollPane.handleKey(key, action);
   }

   /**
    * Only stores the delegate for the internal menu listener and does not set a Canvas listener,
    * so commands reach the delegate through notifyCommand.
    */
   public void setCommandListener(CommandListener listener) {
      commandListener.delegate = listener;
   }

   /**
    * Adds a new command to the command bar.
    */
   public void addCommand(Command cmd) {
      // Each command goes both to the live command bar and to the stack that layout replays when
      // it rebuilds the bar.
      commandBar.addCommand(cmd);
      commands.add(cmd);

      if (isShown()) {
         repaint();
      }
   }

   /**
    * Remove a command from the command bar.
    */
   public void removeCommand(Command cmd) {
      // Removed from both places so that a later layout does not bring the command back.
      commandBar.removeCommand(cmd);
      commands.remove(cmd);

      if (isShown()) {
         repaint();
      }
   }

   /**
    * Sets the specified menu.
    */
   public void setMenu(Component menu) {
      // The menu's observer commands are added to the command bar; MenuCommandListener routes
      // exactly those commands to the menu's handler.
      currentMenu = menu;

      if (menu.observer != null) {
         Command[] c = new Command[menu.observer.size()];
         c = (Command[]) menu.observer.toArray(c);

         for (int i = 0; i < c.length; i++) {
            Command cmd = c[i];
            commandBar.addCommand(cmd);
            commands.add(cmd);
         }
      }
      if (isShown()) {
         repaint();
      }
   }

   /**
    * Removes the specified menu.
    */
   public void removeMenu(Component menu) {
      // Removes the menu's commands and clears currentMenu, whichever menu was current.
      if (menu.observer != null) {
         Command[] c = new Command[menu.observer.size()];
         c = (Command[]) menu.observer.toArray(c);

         for (int i = 0; i < c.length; i++) {
            Command cmd = c[i];
            commandBar.removeCommand(cmd);
            commands.remove(cmd);
         }
      }

      currentMenu = null;

      if (isShown()) {
         repaint();
      }
   }

   /**
    * Dispatches a command through the menu listener, so the current menu sees it before the
    * delegate.
    */
   public void notifyCommand(Command command) {
      if (commandListener != null) {
         // Call even if not shown
         try {
            commandListener.commandAction(command, this);
         } catch (Exception ex) {
            // Ignore internal exceptions in the command handler: this would prevent
            // canvas from refreshing etc.
         }
      }
   }

   public void setFullScreenMode(boolean fullscreen) {
      // Overrides Canvas: true hides the title and lets the content run to the screen bottom,
      // while false shows the title and ends the content above the command bar. Only contentBottom
      // changes; the content rectangle stays as setContentBounds left it.
      titleVisible = !fullscreen;

      if (fullscreen) {
         contentBottom = fullScreenHeight;
      } else {
         contentBottom = fullHeight;
      }

      repaint();
   }

   /**
    * do nothing
    */
   public void sizeChanged(int w, int h) {
   }

   /**
    * Static accessor used by the inner listener.
    */
   public static Component getCurrentMenu(BaseScreen screen) {
      return screen.currentMenu;
   }
}
