import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends BaseScreen
{
 private Screen handler;
 public  Image image;
 public Graphics graphics;
 private Object[] commands;
 
 private boolean active;
 private boolean configFlag = false;
  
 public GameCanvas(String id, Attributes styleRef) {
  super(id, styleRef, true);
 }
 
 public void setHandler(Screen handler) {
  this.handler = handler;
 }
 
 public Screen getHandler() {
  return handler;
 }
 
 public void applyStyle(Attributes conf) 
 {
  if (screenStyle != conf) super.applyStyle(conf);
  String attr = conf.getString(1010);
  if (attr != null) 
  {
   attr = attr.trim().toLowerCase();
   configFlag = attr.equals("true");
  }
 }

 public boolean handleGameKey(int x, int y) {
  boolean result = super.handleGameKey(x, y);
  
  if (this.handler != null && active) {
   result |= handler.handleEvent(x, y);
  }
  
  return result;
 }
 
 public void keyPressed(int key) 
 {
	super.keyPressed(key);
	if (this.handler != null && active) handler.onKeyDown(key);
 }

 public void keyRepeated(int key) 
 {
	 super.keyRepeated(key);
	 if (this.handler != null && active) handler.onKeyRepeat(key);
 }

 public void keyReleased(int key) 
 {
	 super.keyReleased(key);
	 if (this.handler != null && active) handler.onKeyUp(key);
 }
 
 public synchronized void showNotify() {
  super.showNotify();
  if (this.handler != null) {
   handler.onActivate();
   active = true;
   repaint();
  }
 }

 public synchronized void hideNotify() {
  super.hideNotify();
  if (this.handler != null) {
   active = false;
   handler.onDeactivate();
  }
 }
 
 public void sizeChanged(int w, int h) {
  super.sizeChanged(w, h);
  
  if (this.handler != null  && active) {
   handler.onResize(w, h);
  }

  
 }

 /** Paints the content area of this component. 
  * @param g Graphics context to paint to.
  */
 public void paint(Graphics g) {
	 
  if (this.handler != null && active) {
   handler.paint(g);
   
  }
  

  try {
		  new FrameBorder("/borders_corner_top_left.png",
							"/borders_corner_top_right.png",
							"/borders_corner_bottom_left.png",
							"/borders_corner_bottom_right.png",
							"/borders_left.png",
							"/borders_right.png",
							"/borders_top.png",
							"/borders_bottom.png").paint(0, 0, width, contentBottom, g);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
  
  super.scrollPane.paint(0, contentTop, 0, width, g);
  
 }

 public void paintBase(Graphics g) {
  super.paint(g);
 }
 
 public boolean updateAnimations() {
  boolean result = false;
  if (this.handler != null && active) {
   result = super.updateAnimations() | handler.updateAnimations();
  }
  return result;
 }
 
 /** Sets the list of commands.
  * @param commandList A list of javax.microedition.lcdui.Command objects
  * that should be available in this screen.
  */
 public void setCommands(Object[] commandList) {
  if (commandList == null) return;
  
  commands = new Object[commandList.length];
  System.arraycopy(commandList, 0, commands, 0, commandList.length);

  for (int i = 0; i < commands.length; i++) {
   if (commands[i] instanceof Command)
    addCommand((Command)commands[i]);
  }
 }
 
 /** Clears the list of commands given in the last setCommands call.
  */
 public void clearCommands() {
  if (commands == null) return;
  
  for (int i = 0; i < commands.length; i++) {
   if (commands[i] instanceof Command)
    removeCommand((Command)commands[i]);
  }
  
  commands = null;
 }
 
 /** Fills an area with a background color, drawn in rows
  *  three pixels high.
  * @param g Graphics context to use.
  * @param x X position of upper left corner.
  * @param y Y position of upper left corner.
  * @param w Width of the area. 
  * @param h Height of the area.
  * @param backgroundColor Color to use; 0 leaves the rows empty. 
  */
 public void drawPattern(Graphics g, int x, int y, int w, int h, int backgroundColor, Image patternImage) { 
  int[] pixbuf = new int[w * 3];

  if (backgroundColor != 0) {
   final int color = backgroundColor;
   pixbuf[0] = pixbuf[1] = pixbuf[2] = pixbuf[3] = color;
   int len = 4;
   while (len * 2 < pixbuf.length) {
    System.arraycopy(pixbuf, 0, pixbuf, len, len);
    len = len * 2;
   }
   System.arraycopy(pixbuf, 0, pixbuf, len, pixbuf.length - len);
  }
  
  int i;
  for (i = 0; i + 3 < h; i += 3) {
   g.drawRGB(pixbuf, 0, w, x, y + i, w, 3, true);
  }
  g.drawRGB(pixbuf, 0, w, x, y + i, w, h - i, true);
 }

}
