/*
 * Holds an ordered list of child components, lays them out as a single vertical list or as a grid
 * of columns, paints them, and moves one focused item in response to navigation keys. Adding,
 * inserting or removing an item resets cached geometry and invalidates the layout, so
 * layoutContent rebuilds the visibleItems snapshot. Every focus change goes through selectAt,
 * which restores the old item's style, swaps the focus style onto the new one and, when a viewport
 * is set, picks a targetScrollOffset. isActive eases scrollOffset toward that target, and
 * paintContent draws items shifted by it, with the focused item drawn last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CommandBarView extends Component {
 
	/**
	 * The list that changes on add, insert and remove; visibleItems is a copy taken in
	 * layoutContent and used for painting and navigation, so it can lag until the next layout.
	 */
	public Vector items;
	public Component[] visibleItems;
	/**
	 * While true and the layout is invalid, selectAt only records pendingFocusIndex; layoutContent
	 * then focuses the first selectable item at or after that index and clears the flag.
	 */
	public boolean restoreFocus;
	public int pendingFocusIndex;
	/**
	 * Style returned by swapStyle on the focused item, put back on that item when focus moves
	 * away.
	 */
	public Attributes focusData;
	public Component focusedItem;
	/**
	 * -1 means nothing is selected yet; swapStyle then picks the first selectable item.
	 */
	public int selectedIndex = -1;

	/**
	 * 0 is the plain list; applyStyleOptions switches to 2 when a column count attribute is
	 * present, and layoutContent also handles 1 and 3.
	 */
	private int layoutMode = 0;

	/**
	 * Grid layout only: one width per column and, for each complete row, the height of its tallest
	 * item, which paintContent uses to step down rows.
	 */
	private int columns, columnWidths[], rowHeights[];
	private int rowCount;

	private boolean scrollEnabled;
	public boolean wrapEnabled = true;

	public int viewTop;
	public int viewBottom;
	/**
	 * Moving toward later items makes the offsets negative, and the up key clamps
	 * targetScrollOffset at zero; scrollOffset only follows the target inside isActive.
	 */
	public int scrollOffset;
	/**
	 * Sum of the focus style's top padding, inner bottom, border size and background flags, used
	 * as a margin when scrolling up to an item.
	 */
	private int anchorOffset;
	public int targetScrollOffset;

	public CommandBarView(boolean restore)
	{
		// No name and a top of -1, so scrolling stays off until setViewport is called.
		this(null, restore, null, -1, -1);
	}

	public CommandBarView(boolean restore, Attributes attributes)
	{
		this(null, restore, attributes, -1, -1);
	}

	public CommandBarView(String name, boolean restore, Attributes attributes, int top, int bottom)
	{
		super(name, 0, 3, attributes);

		items = new Vector();
		restoreFocus = restore;

		// Set before anchorOffset is computed, because the next lines read it.
		focusStyle = UiStyles.initialStyle;

		anchorOffset = focusStyle.paddingTop + focusStyle.innerBottom;
		if (focusStyle.border != null) anchorOffset += focusStyle.border.thickness;
		if (focusStyle.background != null) { anchorOffset += focusStyle.background.flags; }

		layoutFlags |= 0x100;
		setViewport(top, bottom);
	}
	
	/**
	 * Once you set a viewport, the view will behave like a scrolling window.
	 * A top of -1 turns scrolling off.
	 */
	public void setViewport(int top, int bottom) {
		// Bounds are shrunk by the insets, e.g. top 20 with marginTop 4 gives viewTop 24; with top
		// -1 they are stored but unused because scrolling is off.
		viewTop = top + marginTop;
		viewBottom = bottom - marginBottom;
		scrollEnabled = (top != -1);
	}

	/**
	 * Adds a Component as an item to this view. This calls refresh()
	 * if the layout is already valid.
	 * @param item The Component to be added
	 */
	public void addItem(Component item)
	{
		// Zero bounds and the -9999 sentinel mark an item with no position and no cached focus
		// rectangle; selectAt and handleKey test for that sentinel.
		item.bottom = item.top = 0;
		item.cachedHeight = -9999;
		item.parent = this;

		items.add(item);
		// If the layout is already invalid, no refresh is needed here; the pending layout pass
		// picks up the new item.
		if (layoutValid)
		{
			layoutValid = false;
			refresh();
		}
	}

	/**
	 * Inserts a Component into the items at the specified index. This 
	 * calls refresh() if the layout is already valid.
	 */
	public void insertItem(int position, Component item)
	{
		item.bottom = item.top = 0;
		item.cachedHeight = -9999;
		
		// Insert at appropriate position
		item.parent = this;
		items.insertElementAt(item, position);
		
		if (layoutValid)
		{
			layoutValid = false;
			refresh();
		}
	}

	/**
	 * Removes the item at the given index. If the removed item was selected, the
	 * first selectable item is selected instead, and selectedIndex is corrected
	 * for the shorter array.
	 * @param index The index of the item to remove
	 */
	public Component removeItem(int index)
	{
		// The copy is taken after removal, so indexes in child match the shortened list that
		// selectAt receives below.
		Component removing = (Component) items.remove(index);
		Component[] child = (Component[]) items.toArray(new Component[items.size()]);
		System.out.println("long : " + child.length);
		// Reset the cached layout of the remaining items
		for (int i = 0; i < child.length; i++)  {
			Component c = child[i];
			c.cachedHeight = -9999;
			c.top = c.bottom = 0; 
		}
		
		if (index == selectedIndex)
		{
			// If removing the selected item, select the first selectable item
			boolean selectNext = false;
			for (int i = 0; i < child.length; i++) 
			{
				Component c = child[i];
				if (c.selectableCount != 0)
				{
					// With restoreFocus set and the layout invalid, this only records
					// pendingFocusIndex for the next layout.
					selectAt(i, c);
					selectNext = true;
					break;
				}
			}
			
			
			if (selectNext == false) {
				// No selectable item is left, so the next layout retries the selection.
				restoreFocus = true;
				selectedIndex = -1;
			}
		} 
		else if (index < selectedIndex) 
		{
			// E.g. removing index 1 while index 3 is selected: the same item now sits at index 2.
			selectedIndex--;
		}
		
		// Item positions change after a removal, so the view scrolls back to the top.
		scrollOffset = 0;
		targetScrollOffset = 0;

		// If the layout is valid, invalidate it and refresh
		if (layoutValid)
		{
			layoutValid = false;
			refresh();
		}
		
		return removing;
	}

	/**
	 * Returns the number of items in this view
	 */
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Returns an array of all the Component items in this view
	 */
	public Component[] getItems()
	{
		// A fresh copy is built while the layout is invalid; otherwise the snapshot from the last
		// layout is returned.
		return (layoutValid == false) ? (Component[]) items.toArray(new Component[items.size()]) : visibleItems;
	}

	/**
	 * Sets the focus and style of the selected item. If any 
	 * other Component had focus, its attributes are restored.
	 * @param index The index of the item to select
	 * @return true if the specified item can be selected, false otherwise
	 */
	public boolean selectItem(int index)
	{
		Component menuItem = (Component) items.get(index);
		// Items with a selectableCount of zero never take focus.
		if (menuItem.selectableCount == 0) return false;

		selectAt(index, menuItem);
		return true;
	}

	/**
	 * Sets the focus and style of the selected item
	 * @see selectItem
	 */
	public void selectAt(int index, Component menuItem)
	{
		if (restoreFocus && !layoutValid)
		{
			// Deferred: the real selection happens in layoutContent once restoreFocus is honoured.
			pendingFocusIndex = index;
			return;
		}
		else if ((index == selectedIndex) && menuItem.swapped) {
			// Already selected and still carrying the focus style, so there is nothing to swap.
			return;
		}

		// Restore attributes of the previously selected item
		if (focusedItem != null)
		{
			if (focusData != null) {
				focusedItem.setStyle(focusData);
			}
			else {
				focusedItem.setStyle(UiStyles.defaultStyle);
			}
		}
		
		// Update focus and cached attributes
		focusData = menuItem.swapStyle(focusStyle);
		// True when moving forward, including the first selection from -1; it decides which
		// neighbour is brought into view.
		boolean scrollChanged = (index > selectedIndex);
		selectedIndex = index;
		focusedItem = menuItem;

		// Geometry and scrolling are handled only once this view has a non-zero height.
		if (top != bottom)
		{
			// A cached focus rectangle is copied relative to this view's content origin; otherwise
			// the item's bounds are used. cachedX receives the vertical part (from contentY and
			// top), as handleKey expects.
			if (menuItem.cachedHeight != -9999)
			{
				cachedHeight = ((menuItem.contentX - contentX) + menuItem.cachedHeight);
				cachedY = menuItem.cachedY;
				cachedX = ((menuItem.contentY - contentY) + menuItem.cachedX);
				cachedLength = menuItem.cachedLength;
			}
			else
			{
				cachedHeight = (menuItem.left - contentX);
				cachedY = menuItem.contentWidth;
				cachedX = (menuItem.top - contentY);
				cachedLength = menuItem.contentHeight;
			}

			// Prescroll the menu to show the next item, if there is one.
			if (scrollEnabled)
			{
				// Forward moves look at the next item and backward moves at the previous one; at
				// either end the item itself is used.
				Component nextItem = menuItem;
				if (scrollChanged == true && index < items.size() - 1) {
					nextItem = (Component) items.get(index + 1);
				}
				else if (scrollChanged == false && index > 0) {
					nextItem = (Component) items.get(index - 1);
				}

				// The span runs from the upper of the two items to the lower one's bottom, so both
				// end up visible.
				int nextTop = (scrollChanged ? menuItem.top : nextItem.top);
				int nextBottom = (scrollChanged ? nextItem.bottom : menuItem.bottom);
				
				int scrollTo = 0;
				// Equal top and bottom means the items have not been positioned, so no scroll is
				// planned.
				if (nextTop != nextBottom)
				{
					if (nextBottom > viewBottom)
					{
						// E.g. viewBottom 200 and nextBottom 230 give scrollTo -30; if that would
						// move nextTop above cachedX, the shift is reduced so nextTop lands 10
						// below it.
						scrollTo = viewBottom - nextBottom;
						if (scrollTo + nextTop < cachedX) {
							scrollTo = cachedX - nextTop + 10;
						}
					}
					else if (nextTop < viewTop)
					{
						// Items in the first row bring the view back to zero: scrollTo is the
						// negated offset, so the target becomes 0.
						if (index == 0 || index < columns)
						{
							scrollTo = -1 * scrollOffset;
						}
						else
						{
							// E.g. viewTop 20, nextTop 5 and anchorOffset 6 give scrollTo 21.
							scrollTo = (viewTop - nextTop) + anchorOffset;
						}
					}
				}

				// Only the target changes; isActive moves scrollOffset toward it over later calls.
				targetScrollOffset = scrollOffset + scrollTo;
			}
		}

		// Make sure to mark this menu as invalid so it will re-flow on the next refresh
		layoutValid = false;
	}

	public void layoutContent(int extent, int availableWidth)
	{
		Component[] theItems = (Component[]) items.toArray(new Component[items.size()]);
		visibleItems = theItems;
		// Clamped to 0 when removals left the pending index past the end.
		if (restoreFocus && (pendingFocusIndex >= theItems.length)) {
			pendingFocusIndex = 0;
		}

		// Grid layout needs a non-zero mode and at least two items; a single item always uses the
		// list path.
		if ((layoutMode != 0) && (theItems.length > 1))
		{
			boolean fixedColumnWidth = ((layoutMode == 2));

			if (layoutMode != 3)
			{
				int columnWidth;
				if (fixedColumnWidth) {
					columnWidth = availableWidth - (columns - 1) * borderTop;
				}
				else {
					// E.g. 3 columns, availableWidth 300 and borderTop 6 give (300 - 12) / 3 = 96 per
					// column.
					columnWidth = ((availableWidth - (columns - 1) * borderTop) / columns);
				}
				
				columnWidths = new int[columns];
				for (int i = 0; i < columns; i++) {
					columnWidths[i] = columnWidth;
				}
			}
			else
			{
				// Mode 3 keeps preset widths; a -1 entry marks the column that takes the space the
				// others leave, e.g. {40, -1, 60} in 200 gives the middle one 100.
				int stretchCol = -1;
				int stretchWidth = 0;
				for (int i = 0; i < columns; i++)
				{
					int colWidth = columnWidths[i];
					if (colWidth == -1) {
						stretchCol = i;
					}
					else { 
						stretchWidth += colWidth; 
					}
				}
				
				if (stretchCol != -1) {
					columnWidths[stretchCol] = availableWidth - stretchWidth;
				}
			}

			rowCount = ((theItems.length + columns - 1) / columns);
			rowHeights = new int[rowCount];
			
			int rowHeight = 0;

			int columnIndex = 0;
			int rowIndex = 0;
			
			// Fixed mode tracks the widest item seen in each column.
			int[] stackedWidths = fixedColumnWidth ? new int[columns] : null;
			int largestWidth = 0;
			int totalHeight = 0;

			for (int i = 0; i < theItems.length; i++)
			{
				Component menuItem = theItems[i];
				int cellWidth = columnWidths[columnIndex];

				int itemWidth = menuItem.getContentWidth(cellWidth, cellWidth);
				int itemHeight = menuItem.getContentHeight(cellWidth, cellWidth);
				// Deferred focus is applied here, and the item is measured again because the focus
				// style can change its size.
				if (restoreFocus && i >= pendingFocusIndex && menuItem.selectableCount != 0)
				{
					restoreFocus = false;
					selectAt(i, menuItem);

					itemHeight = menuItem.getContentHeight(cellWidth, cellWidth);
					itemWidth = menuItem.getContentWidth(cellWidth, cellWidth);
				}

				if (itemHeight > rowHeight) {
					rowHeight = itemHeight;
				}
				if (fixedColumnWidth && (itemWidth > stackedWidths[columnIndex])) {
					stackedWidths[columnIndex] = itemWidth;
				}
				if (itemWidth > largestWidth) largestWidth = itemWidth;

				// A row's height is recorded only when the row fills; a partial last row adds
				// nothing to totalHeight.
				if (++columnIndex == columns)
				{
					columnIndex = 0;
					rowHeights[rowIndex] = rowHeight;
					totalHeight += rowHeight + borderLeft;

					rowHeight = 0;
					rowIndex++;
				}
			}

			if (fixedColumnWidth)
			{
				// Columns whose widest item fits the even share keep that width; if all natural
				// widths fit the container, they are used as they are.
				int containerWidth = availableWidth - ((columns - 1) * borderTop);
				int columnWidth = containerWidth / columns;
				
				int fitWidth = 0;
				int elasticColumns = columns;
				int totalWidth = 0;
				for (int i = 0; i < stackedWidths.length; i++)
				{
					int stackedWidth = stackedWidths[i];
					if (stackedWidth <= columnWidth)
					{
						fitWidth += stackedWidth;
						elasticColumns--;
					}
					totalWidth += stackedWidth;
				}
				
				if (totalWidth <= containerWidth)
				{
					columnWidths = stackedWidths;
				}
				else
				{
					// The leftover width is shared among the columns that don't fit.
					int shrunkWidth = (((containerWidth - fitWidth) / elasticColumns));

					int[] fittedWidths = new int[columns];
					totalHeight = 0;
					columnIndex = 0;
					rowIndex = 0;
					rowHeight = 0;
					for (int i = 0; i < theItems.length; i++)
					{
						Component menuItem = theItems[i];
						// Too-wide items are laid out again at the shrunk width, which can make
						// them taller, so row heights are recomputed.
						int itemWidth = menuItem.contentWidth;
						int itemHeight = menuItem.contentHeight;

						if (stackedWidths[columnIndex] <= columnWidth) {
							fittedWidths[columnIndex] = stackedWidths[columnIndex];
						}
						else
						{
							if (itemWidth > shrunkWidth)
							{
								menuItem.layoutValid = false;
								itemWidth = menuItem.getContentWidth(shrunkWidth, shrunkWidth);
								itemHeight = menuItem.getContentHeight(shrunkWidth, shrunkWidth);
							}
							
							if (itemWidth > fittedWidths[columnIndex]) {
								fittedWidths[columnIndex] = itemWidth;
							}
						}

						if (itemHeight > rowHeight) {
							rowHeight = itemHeight;
						}
						
						if (++columnIndex == columns)
						{
							columnIndex = 0;
							rowHeights[rowIndex] = rowHeight;
							totalHeight += (rowHeight + borderLeft);

							rowHeight = 0;
							rowIndex++;
						}
					}

					columnWidths = fittedWidths;
				}
			}
			else if (layoutMode == 1 && !fullWidth)
			{
				// Unless this is full width, all cell widths need to expand to the column width
				for (int i = 0; i < columnWidths.length; i++) {
					// Every column takes the width of the widest item in the grid.
					columnWidths[i] = largestWidth;
				}
			}

			// The total width of all columns, and the height of all complete rows
			int cachedRight = 0;
			// extraWidth is all column widths plus one borderTop gap per column; extraHeight is
			// the complete rows plus their gaps.
			for (int i = 0; i < columnWidths.length; i++) {
				cachedRight += columnWidths[i] + borderTop;
			}
			extraWidth = cachedRight;
			extraHeight = totalHeight;
		}
		else
		{
			// The standard layout style is a simple list, meaning that every item
			// gets the same cell width.
			int largestWidth = 0;
			int totalHeight = 0;
			boolean foundSelectable = false;
			
			for (int i = 0; i < theItems.length; i++)
			{
				Component menuItem = theItems[i];
				
				// List items are measured against the extent and available width passed in.
				int itemWidth = menuItem.getContentWidth(extent, availableWidth);
				int itemHeight = menuItem.getContentHeight(extent, availableWidth);
				
				if (menuItem.selectableCount != 0) {
					foundSelectable = true;
				}
					
				
				if (restoreFocus && i >= pendingFocusIndex && menuItem.selectableCount != 0)
				{
					restoreFocus = false;
					selectAt(i, menuItem);
					
					itemHeight = menuItem.getContentHeight(extent, availableWidth);
					itemWidth = menuItem.getContentWidth(extent, availableWidth);
				}
				if (itemWidth > largestWidth) {
					largestWidth = itemWidth;
				}
				
				// E.g. three items of height 20 with borderLeft 2 give 66.
				totalHeight += itemHeight + borderLeft;
			}

			// This view is selectable only if one of its items is.
			if (foundSelectable == false) {
				selectableCount = 0;
			}
			else {
				selectableCount = 3;
			}
			
			extraHeight = totalHeight;
			extraWidth = largestWidth;
		}
	}

	public void paintContent(int x, int y, int left, int right, Graphics g)
	{
		// Running y for items, starting at the clip top shifted by scrollOffset, so a negative
		// offset moves content up.
		int itemY = (y + scrollOffset);
		Component[] theItems;
		synchronized (items) {
			// The snapshot is read while holding the items lock.
			theItems = visibleItems;
		}

		// These collect the selected item's paint position during the loop and are used for the
		// final paint.
		int selectedX = x;
		int selectedY = 0;
		int selectedRight = right;
		if ((layoutMode == 0) || (theItems.length == 1))
		{
			if (!centered && !rightAligned) {
				right = left + extraWidth;
			}
			
			for (int i = 0; i < theItems.length; i++)
			{
				Component c = theItems[i];
				if (i == selectedIndex)
				{
					// The selected item is only measured here and is painted at the end, so it
					// draws over its neighbours.
					selectedY = itemY;
					c.getContentHeight((right - x), (right - left));
				}
				else
				{
					c.paint(x, itemY, left, right, g);
				}
				itemY += c.contentHeight + borderLeft;
			}
		}
		else
		{
			int cellX = left;
			int column = 0;
			int row = 0;
			for (int i = 0; i < theItems.length; i++)
			{
				Component menuItem = theItems[i];
				int columnWidth = columnWidths[column];
				if (i == selectedIndex)
				{
					selectedY = itemY;
					selectedX = cellX;
					selectedRight = cellX + columnWidth;
					menuItem.getContentHeight(columnWidth, columnWidth);
				}
				else
				{
					menuItem.paint(cellX, itemY, cellX, (cellX + columnWidth), g);
				}

				// Each column adds its width plus a borderTop gap; after the last column, x
				// returns to the start and y moves down by that row's height.
				cellX += columnWidth + borderTop;
				column++;
				
				if (column == columns)
				{
					column = 0;
					itemY += rowHeights[row] + borderLeft;
					cellX = left;
					row++;
				}
			}
		}

		// Paint the selected item last
		if (focusedItem != null && items.contains(focusedItem)) {
			focusedItem.paint(selectedX, selectedY, selectedX, selectedRight, g);
		}
	}

	public boolean handleKey(int keyCode, int action)
	{
		boolean navigated = false;
		if (items.size() == 0) return false;

		// The focused item gets the key first; if it uses the key and has a cached rectangle, the
		// target scroll keeps that rectangle inside the viewport.
		if (focusedItem != null)
		{
			Component focus = focusedItem;
			if (focus.handleKey(keyCode, action) == true)
			{
				if (scrollEnabled && focus.cachedHeight != -9999)
				{
					int focusBottom = focus.contentY + focus.cachedX + focus.cachedLength;
					int focusTop = focus.contentY + focus.cachedX;
					if (focusBottom > viewBottom) {
						// E.g. viewBottom 200 and a rectangle bottom of 230 lower the target by
						// 30.
						targetScrollOffset -= ((focus.contentY + focus.cachedX + focus.cachedLength) - viewBottom);
					}
					else if (focusTop < viewTop) {
						targetScrollOffset += viewTop - (focus.contentY + focus.cachedX);
					}
				}
				return true;
			}
		}

		// Game actions RIGHT (5) and DOWN (6), unless the key is 6 or 8 on the keypad (54, 56)
		if (((action == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) || ((action == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)))
		{
			// In a grid, down jumps a row unless already on the last row: delta columns - 1 plus
			// moveSelection's own step of 1 gives index + columns, e.g. from 1 to 4 with 3
			// columns.
			if ((action == Canvas.DOWN) && (layoutMode != 0) && ((selectedIndex / columns) < (rowCount - 1))) {
				navigated = moveSelection(true, (columns - 1));
			}
			if (navigated == false) {
				navigated = moveSelection(true, 0);
			}
			// No item to move to, but content still reaches below the viewport: scroll down by 10.
			if (!navigated && scrollEnabled && bottom + targetScrollOffset > viewBottom)
			{
				targetScrollOffset -= 10;
				navigated = true;
			}
		}
		// Game actions LEFT (2) and UP (1), unless the key is 4 or 2 on the keypad (52, 50)
		else if (((action == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) || ((action == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)))
		{
			if ((action == Canvas.UP) && (layoutMode != 0) && ((selectedIndex / columns) > 0)) {
				// The same row jump upward: -(columns - 1) and then one step back gives index -
				// columns.
				navigated = moveSelection(false, -(columns - 1));
			}
			if (navigated == false) {
				navigated = moveSelection(false, 0);
			}
			// Nothing to move to above, so scroll back up by 10, stopping at zero.
			if (!navigated && scrollEnabled && targetScrollOffset < 0)
			{
				targetScrollOffset += 10;
				if (targetScrollOffset > 0) { targetScrollOffset = 0; }
				navigated = true;
			}
		}

		return navigated;
	}

	/**
	 * Starts from selectedIndex + delta and steps one item at a time in the given direction until
	 * a selectable item is found, wrapping around at most once; returns true only when focus moves
	 * to a different item.
	 */
	private boolean moveSelection(boolean down, int delta)
	{
		if (visibleItems == null) return false;

		int index = selectedIndex + delta;
		if (index > visibleItems.length) {
			index = visibleItems.length - 2;
		}
		if (index < 0) {
			index = 1;
		}

		Component menuItem = null;

		// Wrapping is allowed only with scrolling and wrapEnabled on, and when the view is already
		// at the end being left: fully scrolled down for down, at zero for up.
		boolean wrapCheck = scrollEnabled && wrapEnabled;
		if (wrapCheck)
		{
			if (down) {
				wrapCheck = (targetScrollOffset + contentHeight <= viewBottom);
			}
			else {
				wrapCheck = (targetScrollOffset == 0);
			}
		}

		// Ends at a selectable item or when an end is passed with no wrap left; since wrapping
		// happens once at most, the loop always ends.
		while (true)
		{
			if (down)
			{
				if (++index >= visibleItems.length)
				{
					if (wrapCheck)
					{
						wrapCheck = false;
						index = 0;
					} 
					else { 
						break; 
					}
				}
			}
			else
			{
				if (--index < 0)
				{
					if (wrapCheck)
					{
						wrapCheck = false;
						index = visibleItems.length - 1;
					} 
					else { 
						break; 
					}
				}
			}

			menuItem = visibleItems[index];
			if (menuItem.selectableCount != 0) {
				break;
			}
		}

		// After running off an end, menuItem is the last item checked and may not be selectable,
		// so it is tested again.
		if ((menuItem != null) && (menuItem.selectableCount != 0) && (menuItem != focusedItem))
		{
			selectAt(index, menuItem);
			return true;
		}

		return false;
	}

	public void applyStyle(Attributes attributes) {
		// Item decoration is kept.
		applyStyleOptions(attributes, false);
	}

	public void applyStyleOptions(Attributes attributes, boolean omitItemDecoration)
	{
		super.applyStyle(attributes);
		
		if (omitItemDecoration) 
		{
			// Cleared after the base style is applied, so the attributes cannot bring it back.
			decoration = null;
			adornment = null;
			borderWidth = 0;
		}
		
		// Recomputed as in the constructor, since focusStyle may have changed.
		anchorOffset = focusStyle.paddingTop + focusStyle.innerBottom;
		if (focusStyle.border != null) anchorOffset += focusStyle.border.thickness;
		if (focusStyle.background != null) { anchorOffset += focusStyle.background.flags; }

		// Returns to the list layout unless the column count attribute switches to mode 2 with
		// that many columns.
		layoutMode = 0;
		
		Integer value;
		if ((value = attributes.getInteger(4)) != null) 
		{
			columns = value.intValue();
			layoutMode = 2;
		}
	}

	/**
	 * Runs when this view gains focus: it picks the first selectable item if none is selected,
	 * focuses it, registers this view as the screen's menu when the item has no observer, restyles
	 * the label, and returns the item's style. With no items or no selectable item it falls back
	 * to the base behaviour.
	 */
	public Attributes swapStyle(Attributes attributes)
	{
		if (items.size() == 0) {
			return super.swapStyle(focusStyle);
		}
		else if (focusStyle != null) {
			// A non-null focusStyle replaces the attributes passed in, so the label style below
			// comes from focusStyle.
			attributes = focusStyle;
		}
		
		swapped = true;
		if (selectedIndex == -1)
		{
			Component[] items = getItems();
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].selectableCount != 0)
				{
					selectedIndex = i;
					break;
				}
			}
			if (selectedIndex == -1) {
				return super.swapStyle(focusStyle);
			}
		}
			
		Component menuItem = (Component) items.get(selectedIndex);
		selectAt(selectedIndex, menuItem);
		if (menuItem.observer == null && observer != null) 
		{		
			BaseScreen screen = getScreen();
			if (screen != null) { 
				screen.setMenu(this);
			}
		}

		if (label != null)
		{
			Attributes value;
			if ((value = (Attributes) attributes.getObject(3)) != null) {
				// The label's current style is saved so setStyle can restore it.
				defaultStyle = label.style;
				label.applyStyle(value);
			}
		}

		return menuItem.style;
	}

	/**
	 * Undoes swapStyle: puts the saved style back on the focused item, unregisters the menu and
	 * restores the label's style.
	 */
	public void setStyle(Attributes attributes)
	{
		if ((items.size() == 0) || (selectedIndex == -1))
		{ 
			super.setStyle(attributes);
		}
		else
		{
			swapped = false;
			Component item = (Component) items.get(selectedIndex);
			item.setStyle(focusData);
			
			swapped = false;
			if (item.observer == null && observer != null) {
				BaseScreen s = getScreen();
				if (s != null) { s.removeMenu(this); }
			}
			       
			if ((label != null) && (label.style != defaultStyle)) {
				label.applyStyle(defaultStyle);
			}
		}
	}

	public boolean isActive()
	{
		boolean active = false;

		if (targetScrollOffset != scrollOffset)
		{
			// Each call moves a third of the remaining distance plus 1, e.g. from 0 toward -30:
			// -11, then -18, and so on; the clamp below prevents overshoot.
			int difference = targetScrollOffset - scrollOffset;
			int scrollDelta = (difference / 3) + (targetScrollOffset > scrollOffset ? 1 : -1);

			scrollOffset += scrollDelta;
			
			if (scrollDelta > 0 && scrollOffset > targetScrollOffset) {
				scrollOffset = targetScrollOffset;
			} 
			else if (scrollDelta < 0 && scrollOffset < targetScrollOffset) {
				scrollOffset = targetScrollOffset;
			}

			active = true;
		}

		if (decoration != null) {
			active |= decoration.isFocusable();
		}
		
		// Returns false whenever nothing is focused, even if the scroll moved on this call.
		return (focusedItem != null) ? active | focusedItem.isActive() : false;
	}

	public void onShow()
	{
		// Show and hide events are passed to every item.
		Component[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].onShow();
		}
	}

	public void onHide()
	{
		Component[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].onHide();
		}
	}
}
