/*
 * Lays out and paints text in one of two ways, chosen by applyStyle: through a TextLayout built
 * from a named BitmapFont, or through the style's system Font with lines wrapped by TextUtil.wrap.
 * layoutContent prepares either block or lines and sets extraWidth and extraHeight to the text
 * size. paintContent draws whichever was prepared, aligned left, centered or right.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FormattedText
	extends Component
{
	public Font			font;
	public int			color;
	public BitmapFont		blockFactory;
	public TextLayout		block;
	public String			text;
	public String[]		lines;


	public FormattedText( String label, String text, Attributes style )
	{
		this( label, text, 0, style );
	}


	public FormattedText( String label, String text, int selectableCount, Attributes style )
	{
		super( label, 0, selectableCount, style );
		this.text = text;
	}


	public String getText()
	{
		return text;
	}


	public void setText( String text )
	{
		this.text = text;

		// invalidate the current text lines and request re-layout
		if ( text == null )
		{
			// Non-null text keeps the old lines until the next layout replaces them.
			lines = null;
		}

		invalidate();
	}


	public void paintContent( int x, int y, int leftX, int rightX, Graphics g )
	{
		if ( text == null )
		{
			return;
		}

		if ( block != null )
		{
			if ( centered )
			{
				// For a layout, x becomes the center or the right edge, and the layout aligns
				// around it using the alignment it was given in layoutContent.
				x = leftX + ( rightX - leftX ) / 2;
			}
			else if ( rightAligned )
			{
				x = rightX;
			}
			block.draw(x, y, g);
			return;
		}
		else
		{
			g.setFont( font );
			g.setColor( color );

			// borderLeft serves as the gap between lines, matching the height computed in
			// layoutContent.
			int lineHeight = font.getHeight() + borderLeft;

			int centerX = 0;
			if ( centered )
			{
				centerX = leftX + ( rightX - leftX ) / 2;
			}

			// paint the text
			for ( int i = 0; i < lines.length; ++i )
			{
				String text = lines[ i ];

				if ( rightAligned )
				{
					g.drawString(text, rightX, y, Graphics.RIGHT|Graphics.TOP);
				}
				else if ( centered )
				{
					g.drawString(text, centerX, y, Graphics.HCENTER|Graphics.TOP);
				}
				else
				{
					g.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);
				}

				// Only the first line starts at x; later lines start at leftX, so the first line
				// can be indented.
				x = leftX;
				y += lineHeight;
			}
		}
	}


	public void layoutContent( int extent, int availableWidth )
	{
		// Falls back to the default font so measuring and wrapping always have a font.
		if ( text != null && font == null )
		{
			font = Font.getDefaultFont();
		}

		if ( text == null )
		{
			extraHeight = 0;
			extraWidth = 0;
			return;
		}

		if ( blockFactory != null )
		{
			int alignment = Graphics.LEFT;
			if ( centered )
			{
				alignment = Graphics.HCENTER;
			}
			else if ( rightAligned )
			{
				alignment = Graphics.RIGHT;
			}

			block = blockFactory.createLayout(text);
			block.layout( extent, availableWidth, borderLeft, alignment );

			extraHeight = block.getHeight();
			extraWidth = block.getWidth();
		}
		else
		{
			String[] lines = TextUtil.wrap( text, font, extent, availableWidth );
			int lineHeight = font.getHeight();
			// Example: 3 lines, font height 12 and borderLeft 2 give 3*14-2=40, with no gap after
			// the last line.
			extraHeight = lines.length * ( lineHeight + borderLeft ) - borderLeft;

			// check how wide the box needs to be
			int width = 0;
			for ( int i = 0; i < lines.length; ++i )
			{
				String line = lines[ i ];
				int lineWidth = font.stringWidth( line );
				if ( lineWidth > width )
				{
					width = lineWidth;
				}
			}
			extraWidth = width;

			this.lines = lines;
		}
	}


	public void applyStyle( Attributes style )
	{
		super.applyStyle( style );

		color = style.color;
		font = style.font;
		String value = style.getString( 38 );
		if ( value != null )
		{
			blockFactory = BitmapFont.getFont( value );
		}
		else
		{
			// Clearing block sends paintContent back to the system font path.
			blockFactory = null;
			block = null;
		}
	}
}
