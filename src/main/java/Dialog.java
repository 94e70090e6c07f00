/*
 * Builds a screen from up to four parts: an option menu centered at the bottom, a box of text
 * field items stacked above it, a body text item filling the space left over from the top, and an
 * optional action bar. onActivate builds the parts, the first paint measures them once, and later
 * paints copy a background buffered in the theme's image. Keys go to the text items when there are
 * any; otherwise they go to the option menu, which wraps around, and FIRE runs the first command.
 * The action bar sees every key, and the body only sees keys nothing else handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dialog
	extends Screen
{
	private Attributes		titleStyle;
	private Attributes		menuStyle;
	private Attributes		labelStyle;
	private Attributes		boxStyle;
	private Attributes		softKeyStyle;

	private String[]			optionTexts;
	private String[]			bodyTexts;
	private boolean			layoutDone;
	private boolean			needsRepaint	= true;
	private int				itemsHeight;
	private ChoiceMenu		optionMenu;
	private TextItem			bodyItem;
	private ActionBar		actionBar;
	private TextFieldItem[]	items;
	private boolean			bottomAnchored;
	private boolean			hasActionBar;
	/**
	 * Kept so that a selection made before the menu exists is applied in createComponents.
	 */
	private byte			selectedOption;
	private int				selectedIndex;
	/**
	 * Holds the style returned by swapStyle for the highlighted item and is handed back through
	 * setStyle when the highlight moves away.
	 */
	private Attributes		selectedHighlight;


	public Dialog( String title, String[] options, String[] bodyText, TextFieldItem[] items,
		GameCanvas theme, boolean bottomAnchored, boolean actionBar, Attributes style )
	{
		this.title = title;
		this.optionTexts = options;
		this.bodyTexts = bodyText;
		this.items = items;

		this.theme = theme;
		this.bottomAnchored = bottomAnchored;
		this.hasActionBar = actionBar;

		setStyles( style );
	}


	public void setCommands( Command[] commands )
	{
		this.commands = commands;
	}


	public void setStyles( Attributes style )
	{
		// populate all the style objects
		this.style = style;
		// Each sub-style is a nested Attributes stored as a custom value of the dialog style; a
		// missing key leaves that field null.
		titleStyle = (Attributes) style.getObject( 1006 );
		menuStyle = (Attributes) style.getObject( 1005 );
		labelStyle = (Attributes) style.getObject( 1003 );
		boxStyle = (Attributes) style.getObject( 1008 );
		softKeyStyle = (Attributes) style.getObject( 1011 );
	}


	private void createComponents()
	{
		if ( optionTexts != null )
		{
			optionMenu = new ChoiceMenu( null, 3, new CheckItem[ 0 ],
				titleStyle, true );

			for ( int i = 0; i < optionTexts.length; i++ )
			{
				CheckItem option = new CheckItem( optionTexts[ i ], null, 3, menuStyle );
				optionMenu.addItem( option );
			}
			optionMenu.swapped = true;
			optionMenu.setSelected( selectedOption, true );
		}

		if ( bodyTexts != null )
		{
			// One text gives a plain TextItem; two or more give a label/value pair built from the
			// first two entries.
			if ( bodyTexts.length == 1 )
			{
				bodyItem = new TextItem( bodyTexts[ 0 ], labelStyle );
			}
			else
			{
				bodyItem = new LabelValueItem( bodyTexts[ 0 ], bodyTexts[ 1 ], labelStyle );
			}
		}

		if ( hasActionBar )
		{
			actionBar = new ActionBar( softKeyStyle );
		}
	}


	private void layoutComponents()
	{
		int optionHeight = 0;

		// All parts share the screen width minus the dialog's horizontal padding.
		int width = theme.width - style.paddingLeft - style.paddingRight;
		if ( optionTexts != null )
		{
			optionMenu.getContentWidth( width, width );
			optionHeight = optionMenu.contentHeight;
		}

		if ( items != null )
		{
			itemsHeight = 0;
			for ( int i = 0; i < items.length; i++ )
			{
				items[ i ].getContentWidth( width - boxStyle.paddingLeft - boxStyle.paddingRight -
					boxStyle.innerLeft - boxStyle.innerRight,
					width - boxStyle.paddingLeft - boxStyle.paddingRight -
					boxStyle.innerLeft - boxStyle.innerRight );
				itemsHeight += items[ i ].contentHeight;
			}
			// itemsHeight is the whole box height, including its padding and insets; paint uses it
			// to place the box above the option menu.
			itemsHeight += boxStyle.paddingTop + boxStyle.paddingBottom +
				boxStyle.innerBottom + boxStyle.innerTop;

			// A single item keeps its own style, because up/down clamping can never move the
			// selection away from index 0.
			if ( items.length > 1 )
			{
				selectedHighlight = items[ 0 ].swapStyle( null );
			}
			items[ 0 ].swapped = true;
		}

		if ( bodyItem != null )
		{
			bodyItem.getContentWidth( width, width );
			// the body takes the remaining height, rounded down to whole lines
			int fittingHeight = (theme.contentHeight - optionHeight - itemsHeight - style.paddingTop - style.paddingBottom -
				(bodyItem.style.paddingTop + bodyItem.style.paddingBottom)) / bodyItem.getLineHeight() * bodyItem.getLineHeight() +
				(bodyItem.style.paddingTop + bodyItem.style.paddingBottom);

			bodyItem.fitToHeight( fittingHeight );
		}

		if ( actionBar != null )
		{
			actionBar.getContentWidth( width, width );
			actionBar.fitToHeight( theme.contentHeight - style.paddingTop - style.paddingBottom );
		}
		// Nothing in this class resets this flag, so measuring runs once, on the first paint.
		layoutDone = true;
	}


	public String getItemText( int index )
	{
		if ( items != null )
		{
			return items[ index ].getText();
		}
		else
		{
			return null;
		}
	}


	public void onActivate()
	{
		// recreate the components if they are missing
		if ( ( optionMenu == null && optionTexts != null ) ||
			( bodyItem == null && bodyTexts != null ) ||
			( items != null && itemsHeight == 0 ) ||
			( actionBar == null && hasActionBar ) )
		{

			// Runs when any expected part is missing and rebuilds the option menu, body and action
			// bar from the stored texts and flags.
			createComponents();
		}
	}


	public void onDeactivate()
	{
		// Makes the next paint redraw the background after the dialog comes back.
		needsRepaint = true;
	}


	public void paint( Graphics g )
	{
		if ( !layoutDone )
		{
			layoutComponents();
		}

		int optionHeight = 0;

		if ( optionMenu != null )
		{
			optionHeight = optionMenu.contentHeight;
		}

		// draw directly into the given graphics until a buffer exists
		if ( theme.graphics == null && theme.image == null )
		{
			theme.graphics = g;
		}

		if ( needsRepaint )
		{
			needsRepaint = false;
			if ( bottomAnchored )
			{
				// only repaint the area below the dialog
				theme.graphics.setClip(0, theme.contentTop + theme.contentHeight,
					theme.width, theme.fullScreenHeight - (theme.contentTop + theme.contentHeight));
				theme.paintBase( theme.graphics );
				theme.graphics.setClip(0, 0, theme.width, theme.fullScreenHeight);
			}
			else
			{
				theme.paintBase( theme.graphics );
			}
		}

		// On the first paint there is no buffer: the background went straight to g, and a
		// screen-sized buffer is created below. The second paint fills the buffer, and from then
		// on the buffer is copied to g.
		if ( theme.image != null )
		{
			g.drawImage( theme.image, 0, 0, Graphics.TOP|Graphics.LEFT );
		}
		else
		{
			// reinitialize the buffer image if it was destroyed
			theme.image = Image.createImage( theme.width, theme.fullScreenHeight );
			theme.graphics = theme.image.getGraphics();

			// since the buffer was destroyed, the next call to paint will repaint the background
			needsRepaint = true;
		}

		if ( optionMenu != null )
		{
			// center the menu horizontally at the bottom of the content area
			int left =
				(this.theme.contentX + style.paddingLeft +
				( ( theme.width - optionMenu.contentWidth - style.paddingLeft - style.paddingRight ) / 2));
			// Example: width 240, menu 100 and padding 10 per side give (240-100-20)/2=60, so left
			// is contentX+70 and right is contentX+170, exactly the menu width apart.
			int right =
				(this.theme.contentX + theme.width - style.paddingRight -
				( ( theme.width - optionMenu.contentWidth - style.paddingLeft - style.paddingRight ) / 2));
			int top = this.theme.contentTop + theme.contentHeight - style.paddingBottom - optionHeight;
			optionMenu.paint( left, top, left, right, g );
		}

		if ( items != null )
		{
			int left =	theme.contentX + style.paddingLeft;
			int right = theme.contentX + theme.width - style.paddingRight;
			// The box sits directly on top of the option menu.
			int boxTop = theme.contentTop + theme.contentHeight - style.paddingBottom - optionHeight -
				itemsHeight;

			// Without a box style, neither the box nor its items are painted.
			if ( boxStyle != null )
			{
				if ( boxStyle.background != null )
				{
					boxStyle.background.paint( left + boxStyle.paddingLeft,
						boxTop + boxStyle.paddingTop,
						right - left - boxStyle.paddingLeft - boxStyle.paddingRight,
						itemsHeight - boxStyle.paddingTop - boxStyle.paddingBottom, g );
				}

				if ( boxStyle.border != null )
				{
					// draw the rectangle around the entire box
					boxStyle.border.draw( left + boxStyle.paddingLeft,
						boxTop + boxStyle.paddingTop,
						right - left - boxStyle.paddingLeft - boxStyle.paddingRight,
						itemsHeight - boxStyle.paddingTop - boxStyle.paddingBottom, g );
				}


				int itemTop = boxTop + boxStyle.paddingTop + boxStyle.innerTop;
				int itemLeft = left + boxStyle.paddingLeft + boxStyle.innerLeft;
				int itemRight = right - boxStyle.paddingRight - boxStyle.innerRight;

				for ( int i = 0; i < items.length; i++ )
				{
					items[ i ].paint( itemLeft, itemTop, itemLeft, itemRight, g );
					itemTop += items[ i ].contentHeight;
				}
			}
		}

		if ( bodyItem != null )
		{
			// The body starts at the top of the content area, with the screen style's left padding
			// and this dialog's right padding.
			bodyItem.paint( theme.contentX + theme.screenStyle.paddingLeft, theme.contentTop,
				theme.contentX + theme.screenStyle.paddingLeft,
				theme.contentX + theme.width - style.paddingRight, g );
		}

		if ( actionBar != null )
		{
			actionBar.paint( theme.contentX + theme.screenStyle.paddingLeft, theme.contentTop,
				theme.contentX + theme.screenStyle.paddingLeft,
				theme.contentX + theme.width - style.paddingRight, g );
		}
	}


	public int getSelectedIndex()
	{
		if ( optionMenu != null )
		{
			return optionMenu.getSelection();
		}
		else
		{
			return -1;
		}
	}


	public void setSelectedIndex( byte selectedOption )
	{
		if ( optionMenu != null )
		{
			optionMenu.setSelected( selectedOption, true );
		}

		this.selectedOption = selectedOption;
	}


	public boolean handleEvent(int key, int action)
	{
		boolean eventHandled = false;
		if (items != null)
		{
			// up/down moves between the items unless a number key was pressed
			if ((action == Canvas.UP || action == Canvas.DOWN) && (key < Canvas.KEY_NUM0 || key > Canvas.KEY_NUM9))
			{
				// Movement is clamped, not wrapped: DOWN on the last item or UP on the first
				// changes nothing, and the key stays unhandled here.
				int newIndex = action == Canvas.DOWN ? selectedIndex + 1 : selectedIndex - 1;

				if (newIndex >= items.length)
				{
					newIndex = items.length - 1;
				}
				else if (newIndex < 0)
				{
					newIndex = 0;
				}

				if (selectedIndex != newIndex)
				{
					items[selectedIndex].setStyle(selectedHighlight);
					items[selectedIndex].swapped = false;
					selectedHighlight = items[newIndex].swapStyle(null);
					items[newIndex].swapped = true;
					eventHandled = true;
				}
				selectedIndex = newIndex;
			}
			else
			{
				// Other keys, including digit keys mapped to up/down, go to the selected field.
				eventHandled |= items[selectedIndex].handleKey(key, action);
			}
		}
		else
		{
			if (optionMenu != null)
			{
				if (action == Canvas.DOWN)
				{
					if (optionMenu.getSelection() == optionMenu.getItems().length - 1)
					{
						// wrap around to the first option
						((CommandBarView)optionMenu).selectedIndex = 0;
						optionMenu.selectItem(((CommandBarView)optionMenu).selectedIndex);
						eventHandled = true;
					}
					else
					{
						eventHandled |= optionMenu.handleKey(key, action);
					}
				}
				else if (action == Canvas.UP)
				{
					if (optionMenu.getSelection() == 0)
					{
						// wrap around to the last option
						((CommandBarView)optionMenu).selectedIndex = optionMenu.getItems().length - 1;
						optionMenu.selectItem(((CommandBarView)optionMenu).selectedIndex);
						eventHandled = true;
					}
					else
					{
						eventHandled |= optionMenu.handleKey(key, action);
					}
				}
				else
				{
					eventHandled |= optionMenu.handleKey(key, action);
				}
			}

			// FIRE runs the first command only when there are no items; with items, it goes to the
			// selected field.
			if (action == Canvas.FIRE && commands[0] != null)
			{
				commandAction(commands[0], theme);
				eventHandled = true;
			}
		}

		if (actionBar != null)
		{
			// raw input goes directly to ActionBar
			eventHandled |= actionBar.handleKey(key, action);
		}

		if (!eventHandled && bodyItem != null)
		{
			eventHandled |= bodyItem.handleKey(key, action);
		}

		if (eventHandled)
		{
			theme.repaint();
		}

		return eventHandled;
	}


	public boolean updateAnimations()
	{
		// Stops checking once any part reports activity, except that every item is polled inside
		// the loop.
		boolean scrollable = super.updateAnimations();

		if (!scrollable && optionMenu != null)
		{
			scrollable |= optionMenu.isActive();
		}

		if (!scrollable && bodyItem != null)
		{
			scrollable |= bodyItem.isActive();
		}

		if (!scrollable && items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				scrollable |= items[i].isActive();
			}
		}

		return scrollable;
	}
}
