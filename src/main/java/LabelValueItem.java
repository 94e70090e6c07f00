/*
 * Draws a label left-aligned and a value right-aligned in the same text area, both as TextLayouts
 * created from a BitmapFont named in the style. applyStyle reads line spacing, the font and up to
 * four side images. layoutContent lays out both texts and gives up the widest side image's width
 * when a text is taller than the area. paintContent draws inside a translated, clipped region and
 * then restores the caller's graphics state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class LabelValueItem
	extends TextItem
{
	private String		labelText;
	private String		valueText;
	private TextLayout	labelBlock;
	private TextLayout	valueBlock;


	public LabelValueItem( String labelText, String valueText, Attributes style )
	{
		super( labelText, style );
		this.labelText = labelText;
		this.valueText = valueText;
	}


	public void applyStyle( Attributes style )
	{
		super.applyStyle( style );
		String value = this.style.getString( 1017 );
		if ( value != null )
		{
			// Integer.parseInt throws NumberFormatException if this custom value is not a plain
			// integer.
			lineSpacing = Integer.parseInt( value );
		}

		value = this.style.getString( 38 );
		if ( value != null )
		{
			layoutFactory = BitmapFont.getFont( value );
		}
		else
		{
			// Without a bitmap font, both layouts are dropped, so no text is laid out or drawn.
			layoutFactory = null;
			labelBlock = null;
			textFlow = null;
			valueBlock = null;
		}

		// the widest side image decides how much width is given up when overflowing
		imageWidth = 0;
		value = this.style.getString( 1018 );
		if ( value != null )
		{
			try
			{
				topCap = UiStyles.loadImage( value, this, false );
			}
			catch ( IOException e )
			{
				// A failed load is only printed; an image's width counts only when its field is
				// non-null.
				e.printStackTrace();
			}

			if ( topCap != null )
			{
				imageWidth = Math.max( imageWidth, topCap.getWidth() );
			}
		}

		value = this.style.getString( 1019 );
		if ( value != null )
		{
			try
			{
				bottomCap = UiStyles.loadImage( value, this, false );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

			if ( bottomCap != null )
			{
				imageWidth = Math.max( imageWidth, bottomCap.getWidth() );
			}
		}

		value = this.style.getString( 1020 );
		if ( value != null )
		{
			try
			{
				trackFill = UiStyles.loadImage( value, this, false );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

			if ( trackFill != null )
			{
				imageWidth = Math.max( imageWidth, trackFill.getWidth() );
			}
		}

		value = this.style.getString( 1021 );
		if ( value != null )
		{
			try
			{
				thumbFill = UiStyles.loadImage( value, this, false );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

			if ( thumbFill != null )
			{
				imageWidth = Math.max( imageWidth, thumbFill.getWidth() );
			}
		}
	}


	public int getLineHeight()
	{
		// Valid only after layoutContent has created labelBlock from a bitmap font.
		return labelBlock.getLineHeight();
	}


	public void layoutContent( int extent, int availableWidth )
	{
		extraWidth = availableWidth;
		scrollOffset = 0;

		if ( layoutFactory != null )
		{
			labelBlock = layoutFactory.createLayout(labelText);
			valueBlock = layoutFactory.createLayout(valueText);
			textFlow = labelBlock;
		}

		// Example: availableWidth 200 and marginY 4 give textWidth 192; textHeight is the current
		// extraHeight minus twice marginX.
		textWidth = extraWidth - ( 2 * style.marginY );
		textHeight = extraHeight - ( 2 * style.marginX );

		if ( labelBlock != null)
		{
			labelBlock.layout( textWidth, textWidth, lineSpacing, Graphics.LEFT );
			if ( labelBlock.getHeight() > textHeight && imageWidth > 0 )
			{
				// we may fit if we cut off some width for the side images..
				overflowing = true;
				// Example: with imageWidth 12, textWidth drops from 192 to 180 and the label is
				// laid out again.
				textWidth -= imageWidth;
				labelBlock.layout( textWidth, textWidth, lineSpacing, Graphics.LEFT );
			}
			else
			{
				overflowing = false;
			}
		}

		if ( valueBlock != null)
		{
			valueBlock.layout( textWidth, textWidth, lineSpacing, Graphics.RIGHT );
			// The value can shrink the width a second time, for example from 180 to 168, and it
			// sets overflowing even when the label fit; the label keeps its earlier layout width.
			if ( valueBlock.getHeight() > textHeight && imageWidth > 0 )
			{
				// we may fit if we cut off some width for the side images..
				overflowing = true;
				textWidth -= imageWidth;
				valueBlock.layout( textWidth, textWidth, lineSpacing, Graphics.RIGHT );
			}
		}
	}


	public void paintContent(int x, int y, int leftX, int rightX, Graphics g)
	{
		// save the (screen-wide) graphics context for later
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int transX = g.getTranslateX();
		int transY = g.getTranslateY();

		g.translate( leftX, y );
		// After translating, (0,0) is the item's top-left corner, so this clip covers exactly the
		// item.
		g.clipRect( 0, 0, extraWidth, extraHeight );

		if ( overflowing )
		{
			paintSideImages( g );
		}

		// Vertical alignment applies only when the text fits; overflowing text starts at the top.
		if ( !overflowing && textFlow != null )
		{
			if ( verticalAlign == Graphics.VCENTER )
			{
				g.translate( 0, ( ( textHeight - textFlow.getHeight() ) / 2 ) );
			}
			else if ( verticalAlign == Graphics.BOTTOM )
			{
				g.translate( 0, textHeight - textFlow.getHeight() );
			}
		}

		if (labelBlock != null)
		{
			g.clipRect( style.marginY, style.marginX, textWidth, textHeight );
			// scrollOffset moves the text up, and layoutContent resets it to 0.
			g.translate( style.marginY + 1, -scrollOffset + style.marginX );
			// give the text some breathing room..
			labelBlock.draw( style.marginY + 5, 0, g );
			// The right-aligned value is anchored 5 pixels before the right edge of the text area.
			valueBlock.draw( textWidth - 5, 0, g );
		}
		// translate is cumulative, so translating by the difference returns exactly to the saved
		// origin.
		g.translate( transX - g.getTranslateX(), transY - g.getTranslateY() );
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}
}
