/*
 * Holds one immutable set of style values for a component: paddings, inner insets, margins, layout
 * flags, color, font, background and border, plus an optional table of custom values. Custom
 * values sit in two parallel arrays where keys[i] names values[i]. Each getter scans the keys
 * linearly and returns the first match, or null when there are no keys or none match.
 */
import javax.microedition.lcdui.Font;

public class Attributes
{
	/**
	 * Shared Boolean instances that can be stored as custom values.
	 */
	public final static Boolean	TRUE		= new Boolean( true );
	public final static Boolean	FALSE		= new Boolean( false );

	public final int			color;
	public final int			paddingLeft;
	public final int			paddingTop;
	public final int			paddingRight;
	public final int			paddingBottom;
	public final int			innerLeft;
	public final int			innerTop;
	public final int			innerRight;
	public final int			innerBottom;
	public final int				marginX;
	public final int				marginY;
	public final int			layoutFlags;
	public final Font			font;
	public final Decoration		background;
	public final Adornment		border;

	// custom attributes, unordered and looked up by key
	private final short[]					keys;
	private final Object[]					values;



	public Attributes( int paddingLeft, int paddingRight, int paddingTop, int paddingBottom,
		int innerLeft, int innerRight, int innerBottom, int innerTop,
		int marginX, int marginY, int layoutFlags, int color,
		Font font, Decoration background, Adornment border, short[ ] keys, Object[ ] values )
	{
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.innerLeft = innerLeft;
		this.innerRight = innerRight;
		this.innerBottom = innerBottom;
		this.innerTop = innerTop;
		this.marginX = marginX;
		this.marginY = marginY;
		this.layoutFlags = layoutFlags;
		this.color = color;
		this.font = font;
		this.background = background;
		this.border = border;


		// Both arrays are stored as given, not copied, and values must be at least as long as
		// keys.
		this.values = values;
		this.keys = keys;
	}


	//
	// Custom Attribute methods
	//

	public String getString( int key )
	{
		if ( keys == null )
		{
			return null;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			// The int key is compared against a widened short, so a key outside the short range
			// never matches.
			if ( keys[ i ] == key )
			{
				// A matching null value throws NullPointerException from toString.
				return values[ i ].toString();
			}
		}
		return null;
	}


	public Object getObject( int key )
	{
		if ( keys == null )
		{
			return null;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			if ( keys[ i ] == key )
			{
				return values[ i ];
			}
		}
		return null;
	}


	public Integer getInteger( int key )
	{
		if ( keys == null )
		{
			return null;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			if ( keys[ i ] == key )
			{
				// A value of another type throws ClassCastException here instead of returning
				// null.
				return (Integer) values[ i ];
			}
		}
		return null;
	}


	public Boolean getBoolean( int key )
	{
		if ( keys == null )
		{
			return null;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			if ( keys[ i ] == key )
			{
				return (Boolean) values[ i ];
			}
		}
		return null;
	}
}
