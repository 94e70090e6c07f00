/*
 * Draws a border of up to thickness nested one-pixel outlines on the sides named in a letter
 * string. Outline t uses entry t of each side's color array, and a color of -1 leaves that side
 * undrawn for that outline. Each outline is drawn one pixel inside the previous one.
 */
import javax.microedition.lcdui.Graphics;

public class ColoredBorder
	extends Adornment
{
	private int[] leftColors, rightColors, topColors, bottomColors;
	private char[] sides;


	public ColoredBorder( int[] leftColors, int[] rightColors, int[] topColors, int[] bottomColors,
		String sides, int thickness )
	{
		this.leftColors = leftColors;
		// Missing right, top or bottom arrays fall back to the left colors, so one array can color
		// every side; each array needs at least thickness entries.
		this.rightColors = rightColors != null ? rightColors : leftColors;
		this.topColors = topColors != null ? topColors : leftColors;
		this.bottomColors = bottomColors != null ? bottomColors : leftColors;
		// Upper-casing accepts side letters in either case, such as "tb"; letters other than T, B,
		// L and R match no case in draw and are ignored.
		this.sides = sides.toUpperCase().toCharArray();
		this.thickness = thickness;
	}


	public void draw( int x, int y, int width, int height, Graphics g )
	{
		// if the bottom or right side has a transparent color (-1)
		//	shrink the box's dimensions for that side
		int color = g.getColor();
		for ( int t = 0; t < thickness; t++ )
		{
			for ( byte b = 0; b < sides.length; b++ )
			{
				switch ( sides[ b ] )
				{
					case 'T':
					{
						if ( topColors[ t ] == -1 ) {}
						break;
					}
					case 'B':
					{
						// Example: with a transparent bottom at outline t, height shrinks by one
						// before drawing, so that outline's left and right lines stop one pixel
						// higher, and the loss carries into later outlines.
						if ( bottomColors[ t ] == -1 )
						{
							height--;
						}
						break;
					}
					case 'L':
					{
						if ( leftColors[ t ] == -1 ) {}
						break;
					}
					case 'R':
					{
						if ( rightColors[ t ] == -1 )
						{
							width--;
						}
						break;
					}
				}
			}

			for ( byte b = 0; b < sides.length; b++ )
			{
				switch ( sides[ b ] )
				{
					case 'T':
					{
						if ( topColors[ t ] == -1 )
						{
							break;
						}
						g.setColor( topColors[ t ] );
						g.drawLine(x, y, x + width, y);
						break;
					}
					case 'B':
					{
						if ( bottomColors[ t ] == -1 )
						{
							break;
						}
						g.setColor( bottomColors[ t ] );
						g.drawLine(x, y + height, x + width, y + height);
						break;
					}
					case 'L':
					{
						if ( leftColors[ t ] == -1 )
						{
							break;
						}
						g.setColor( leftColors[ t ] );
						g.drawLine(x, y, x, y + height);
						break;
					}
					case 'R':
					{
						if ( rightColors[ t ] == -1 )
						{
							break;
						}
						g.setColor( rightColors[ t ] );
						g.drawLine(x + width, y, x + width, y + height);
						break;
					}
				}
			}

			// shrink the rectangle by one pixel at each iteration
			++x;
			++y;
			width -= 2;
			height -= 2;
		}
		// Restores the color that was set before drawing.
		g.setColor( color );
	}
}
