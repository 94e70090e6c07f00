/*
 * Abstract drawable placed in a given rectangle, carrying a public thickness.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Adornment
{
	public int thickness;

	public abstract void draw(int x, int y, int width, int height, Graphics g);
}
