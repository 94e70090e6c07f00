/*
 * Base for background painters: subclasses draw into a rectangle; flags starts at 0 and
 * isFocusable is false.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Decoration
{
    public int flags;
    
    public Decoration() {
        this.flags = 0;
    }
    
    public boolean isFocusable() {
        return false;
    }
    
    public abstract void paint(int x, int y, int width, int height, Graphics g);
}
