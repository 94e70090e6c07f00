import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceMenu extends CommandBarView
{
    private int mode;
    private int selectedIndex;
    private boolean closeOnSelect;
    private Command selectCommand;
    private boolean singleChoice;
    
    public ChoiceMenu(final String s, final int mode, final CheckItem[] array, final Attributes style, final boolean b) {
        super(s, false, style, -1, -1);
        if (mode != 1) {
            if (mode == 2) {
                singleChoice = true;
            }
            else {
                if (mode != 3 || !b) {
                    throw new IllegalArgumentException();
                }
                closeOnSelect = true;
                restoreFocus = true;
            }
        }
        this.mode = mode;
        for (int i = 0; i < array.length; ++i) {
            this.addItem(array[i]);
        }
    }
    
    public int addItem(final String s, final Image image, final Attributes style) {
        return this.addItem(new CheckItem(s, image, this.mode, style), style);
    }
    
    public int addItem(final CheckItem checkItem) {
        return this.addItem(checkItem, null);
    }
    
    public int addItem(final CheckItem checkItem, final Attributes style) {
        this.addItem((Component)checkItem);
        if (style != null) {
            checkItem.setStyle(style);
        }
        return this.items.size() - 1;
    }
    
    public int getSelection() {
        if (this.singleChoice || this.items.size() == 0) {
            return -1;
        }
        return this.closeOnSelect ? super.selectedIndex : this.selectedIndex;
    }
    
    public void setSelected(final int selectedIndex, final boolean b) {
        if (this.singleChoice) {
            ((CheckItem) this.items.elementAt(selectedIndex)).setSelected(b);
        }
        else {
            if (!b) {
                return;
            }
            if (this.selectedIndex != -1) {
                ((CheckItem) this.items.elementAt(this.selectedIndex)).setSelected(false);
            }
            final CheckItem checkItem;
            (checkItem = (CheckItem) this.items.elementAt(selectedIndex)).setSelected(true);
            this.selectedIndex = selectedIndex;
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
        if (this.layoutValid) {
            this.layoutValid = false;
            this.refresh();
        }
    }
    
    public boolean handleKey(final int n, final int n2) {
        if (this.items.size() == 0) {
            return false;
        }
        final boolean b = super.handleKey(n, n2);
        if (!b) {
            if (n2 == 8 && super.selectedIndex != -1) {
                if (this.singleChoice) {
                    ((CheckItem)this.focusedItem).toggle();
                }
                else {
                    this.setSelected(super.selectedIndex, true);
                }
                if (this.mode != 3 && this.getScreen() instanceof ItemListener) {
                    this.notifyChanged();
                }
                if (this.closeOnSelect) {
                    final BaseScreen screen;
                    if ((screen = this.getScreen()) != null) {
                        Command selectCommand;
                        if ((selectCommand = this.selectCommand) == null) {
                            selectCommand = Commands.SELECT_COMMAND;
                        }
                        screen.notifyCommand(selectCommand);
                    }
                }
                return true;
            }
            // number keys 1-9 select the matching entry directly
            if (n >= 49 && n <= 57) {
                final int n3;
                if ((n3 = n - 49) < this.items.size()) {
                    this.setSelected(n3, true);
                    if (this.mode != 3 && this.getScreen() instanceof ItemListener) {
                        this.notifyChanged();
                    }
                    if (this.closeOnSelect) {
                        final BaseScreen screen2;
                        if ((screen2 = this.getScreen()) != null) {
                            Command selectCommand2;
                            if ((selectCommand2 = this.selectCommand) == null) {
                                selectCommand2 = Commands.SELECT_COMMAND;
                            }
                            screen2.notifyCommand(selectCommand2);
                        }
                    }
                    return true;
                }
            }
        }
        return b;
    }
}
