/*
 * Draws only the bottom edge of the box, thickness lines deep, growing upward: thickness 3 fills
 * rows y+height, y+height-1 and y+height-2.
 */
import javax.microedition.lcdui.Graphics;

public class SolidBorder
	extends Adornment
{
	private final int		color;


	public SolidBorder( int color, int thickness )
	{
		this.color = color;
		this.thickness = thickness;
	}


	public void draw( int x, int y, int width, int height, Graphics g )
	{
		// just paint bottom line
		int color = this.color;
		g.setColor( color );

		// paint bottom border
		y += height;
		x += width;
		g.drawLine( x - width, y, x, y );
		if ( thickness > 1 )
		{
			int off = thickness - 1;
			for ( ; off > 0; off-- )
			{
				g.drawLine( x - width, y - off, x, y - off );
			}
		}
	}
}
