/*
 * Shows CheckItem entries in a CommandBarView and turns the fire key or number keys 1 to 9 into
 * selections. Mode 1 keeps one exclusive selection and mode 2 lets each item toggle on its own.
 * Mode 3 must close on select: it reports the focused entry and sends a select command to the
 * owning screen. After a change, handleKey calls notifyChanged in modes 1 and 2 when the screen is
 * an ItemListener, and setSelected invalidates the layout and refreshes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceMenu extends CommandBarView
{
    private int mode;
    /**
     * Exclusive selection kept by this class. It shadows the inherited focus index and starts at
     * 0, so the first exclusive selection also deselects item 0.
     */
    private int selectedIndex;
    private boolean closeOnSelect;
    private Command selectCommand;
    private boolean singleChoice;
    
    public ChoiceMenu(final String title, final int mode, final CheckItem[] items, final Attributes style, final boolean closeOnSelect) {
        super(title, false, style, -1, -1);
        // Modes other than 1, 2 and 3, and mode 3 without closeOnSelect, throw
        // IllegalArgumentException; closeOnSelect is ignored for modes 1 and 2.
        if (mode != 1) {
            if (mode == 2) {
                singleChoice = true;
            }
            else {
                if (mode != 3 || !closeOnSelect) {
                    throw new IllegalArgumentException();
                }
                this.closeOnSelect = true;
                restoreFocus = true;
            }
        }
        this.mode = mode;
        for (int i = 0; i < items.length; ++i) {
            this.addItem(items[i]);
        }
    }
    
    public int addItem(final String text, final Image image, final Attributes style) {
        return this.addItem(new CheckItem(text, image, this.mode, style), style);
    }
    
    public int addItem(final CheckItem checkItem) {
        return this.addItem(checkItem, null);
    }
    
    /**
     * Returns the new entry's index, which is the last slot after the append; style is applied
     * only when non-null.
     */
    public int addItem(final CheckItem checkItem, final Attributes style) {
        this.addItem((Component)checkItem);
        if (style != null) {
            checkItem.setStyle(style);
        }
        return this.items.size() - 1;
    }
    
    public int getSelection() {
        // Independent toggles have no single answer, so mode 2 and an empty list give -1; mode 3
        // reports the focused entry rather than the stored one.
        if (this.singleChoice || this.items.size() == 0) {
            return -1;
        }
        return this.closeOnSelect ? super.selectedIndex : this.selectedIndex;
    }
    
    public void setSelected(final int selectedIndex, final boolean selected) {
        if (this.singleChoice) {
            ((CheckItem) this.items.elementAt(selectedIndex)).setSelected(selected);
        }
        else {
            // An exclusive selection cannot be cleared this way; a false request returns before
            // the refresh below.
            if (!selected) {
                return;
            }
            if (this.selectedIndex != -1) {
                ((CheckItem) this.items.elementAt(this.selectedIndex)).setSelected(false);
            }
            final CheckItem checkItem = (CheckItem) this.items.elementAt(selectedIndex);
            checkItem.setSelected(true);
            this.selectedIndex = selectedIndex;
            // When swapped is set, focus follows the selection: selectAt moves it at once if the
            // layout is valid, otherwise the index goes to pendingFocusIndex with restoreFocus
            // set.
            if (this.swapped) {
                if (this.layoutValid) {
                    this.selectAt(selectedIndex, checkItem);
                }
                else {
                    this.restoreFocus = true;
                    this.pendingFocusIndex = selectedIndex;
                }
            }
        }
        // Both branches reach this, so the changed check state is redrawn.
        if (this.layoutValid) {
            this.layoutValid = false;
            this.refresh();
        }
    }
    
    public boolean handleKey(final int keyCode, final int action) {
        if (this.items.size() == 0) {
            return false;
        }
        // The parent class sees the key first; only keys it leaves unhandled count as selection
        // keys, and an empty list refuses every key.
        final boolean handled = super.handleKey(keyCode, action);
        if (!handled) {
            if (action == Canvas.FIRE && super.selectedIndex != -1) {
                if (this.singleChoice) {
                    ((CheckItem)this.focusedItem).toggle();
                }
                else {
                    this.setSelected(super.selectedIndex, true);
                }
                // The selection is updated before listeners are told, so they read the new state.
                if (this.mode != 3 && this.getScreen() instanceof ItemListener) {
                    this.notifyChanged();
                }
                if (this.closeOnSelect) {
                    final BaseScreen screen = this.getScreen();
                    if (screen != null) {
                        Command selectCommand = this.selectCommand;
                        if (selectCommand == null) {
                            selectCommand = Commands.SELECT_COMMAND;
                        }
                        screen.notifyCommand(selectCommand);
                    }
                }
                return true;
            }
            // number keys 1-9 select the matching entry directly
            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // KEY_NUM1 to KEY_NUM9 are consecutive codes, so KEY_NUM3 gives index 2 and only
                // the first nine entries can be reached. In mode 2 this sets the entry selected
                // instead of toggling it.
                final int index = keyCode - Canvas.KEY_NUM1;
                if (index < this.items.size()) {
                    this.setSelected(index, true);
                    if (this.mode != 3 && this.getScreen() instanceof ItemListener) {
                        this.notifyChanged();
                    }
                    if (this.closeOnSelect) {
                        final BaseScreen screen = this.getScreen();
                        if (screen != null) {
                            Command selectCommand = this.selectCommand;
                            if (selectCommand == null) {
                                selectCommand = Commands.SELECT_COMMAND;
                            }
                            screen.notifyCommand(selectCommand);
                        }
                    }
                    return true;
                }
            }
        }
        return handled;
    }
}
