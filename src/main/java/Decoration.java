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
    
    public abstract void paint(final int p0, final int p1, final int p2, final int p3, final Graphics p4);
}
