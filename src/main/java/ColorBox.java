/*
 * Fills a rectangle with one color. When BitmapFont.fontVersion, which holds the display's alpha
 * level count, is above 9, it draws a packed ARGB buffer with alpha through drawStripes. Otherwise
 * it fills an opaque rectangle. The clip saved at entry is restored afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ColorBox extends Decoration
{
	private int a, r, g, b;
	
	
	public ColorBox(int a, int r, int g, int b) {
		this.a =  a; this.r =  r; this.g =  g; this.b =  b;
	}
	
	
	public void paint(int x, int y, int w, int h, Graphics g)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
	
		try
		{
			if(BitmapFont.fontVersion > 9)
			{
				drawStripes(g, x, y, w, h, (a << 24) + (r << 16) + (this.g << 8) + b, null);
			}
			else
			{			
				g.setColor(r, this.g, b);
				g.fillRoundRect(x, y, w, h, 0, 0);
			}
			
			g.setClip(cx, cy, cw, ch);
		}
		catch(Exception e)
		{ e.printStackTrace(); }
		
	}


	public void drawStripes(Graphics g, int xoffset, int yoffset, int width, int rowHeight, int color, Image image) {
		int rgbDataHeight =  3;

		// Only three rows are built and then reused, so the buffer holds width*3 ints, not
		// width*rowHeight. Four entries are written directly, so width must be at least 2.
		// Doubling copies fill the rest: with width 10 (30 ints), filled goes 4, 8, 16, and the
		// last copy adds 14.
		int rgbData[] =  new int[width * rgbDataHeight];

		int filled;
		if (color != 0) {
			rgbData[0] =  color;
			rgbData[1] =  color;
			rgbData[2] =  color;
			rgbData[3] =  color;
			filled =  4;
			while ((filled * 2) < rgbData.length) {
				System.arraycopy(rgbData, 0, rgbData, filled, filled);
				filled *= 2;
			}
			System.arraycopy(rgbData, 0, rgbData, filled, (rgbData.length - filled)); /* Last */
		}

		// Full three-row strips are drawn first, then one final strip of 1 to 3 rows. With
		// rowHeight 10, strips start at 0, 3 and 6, and the final one covers row 9 alone.
		for (filled =  0; filled + rgbDataHeight < rowHeight; filled += rgbDataHeight) {
			g.drawRGB(rgbData, 0, width, xoffset, yoffset + filled, width, rgbDataHeight, true);
		}

		g.drawRGB(rgbData, 0, width, xoffset, yoffset + filled, width, rowHeight - filled, true);

	}
}
