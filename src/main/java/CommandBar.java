/*
 * Manages the soft-key command bar of a screen: a right button for a back or cancel command, a
 * left button for a single command or for opening a menu, and a popup list of the remaining
 * commands. addCommand and removeCommand sort commands into the right button, the single left slot
 * or the priority-ordered menu, keeping the commands vector and the CommandBarView items at
 * matching indices. layoutContent sizes the buttons and, when expanded, places the menu above the
 * bar; paintContent draws them; handleKey maps the two soft keys and menu navigation to
 * notifyCommand calls on the screen. Each change marks the layout invalid and calls refresh only
 * if a layout already exists.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandBar extends Component {
    /**
     * Menu commands in the same order as the items of commandBarView, so one index selects both
     * the label and the command.
     */
    private final Vector commands;

    private final TextItem2 leftButton;

    private final TextItem2 rightButton;

    private final CommandBarView commandBarView;

    public boolean expanded;

    private Command rightCommand;

    /**
     * The only non-right command, shown directly on the left button instead of in a menu; it is
     * moved into the menu as soon as a second command arrives.
     */
    private Command singleCommand;

    /**
     * Y coordinate of the top of the popup menu, computed while expanded so the menu ends at
     * contentBottom.
     */
    private int menuTop;

    private int clipTop;

    private int menuWidth;

    public boolean softKeyHit;

    public boolean hasOverflow;

    public boolean hasTopOverflow;

    public boolean scrollable;

    private Image optionsIcon;

    private boolean showLabels;

    private Image selectIcon;

    private Image cancelIcon;

    private int leftY;

    private int rightY;

    /**
     * The menu view gets the same screen and this bar as parent so its layout and repaint go
     * through the bar.
     */
    public CommandBar(BaseScreen screen, Attributes style) {
        super(style);
        this.screen = screen;
        this.commands = new Vector();
        commandBarView = new CommandBarView(true,
                UiStyles.defaultStyle);
        commandBarView.screen = this.screen;
        commandBarView.parent = this;
        this.rightButton = new TextItem2(null, null,
                UiStyles.cornerButtonRight);
        rightButton.setAlignment(Graphics.LEFT);
        this.leftButton = new TextItem2(null, null,
                UiStyles.cornerButtonLeft);
        leftButton.setAlignment(Graphics.LEFT);

    }

    /**
     * Back and cancel commands compete for the right button, the lowest priority value winning;
     * any other command, or a displaced one, goes to the single slot or the menu.
     */
    public void addCommand(Command command) {
        int type = command.getCommandType();
        int position = command.getPriority();

        if ((type == Command.BACK) || (type == Command.CANCEL)) {
            if (rightCommand == null) {
                rightCommand = command;
                rightButton.setImage(null);
                rightButton.setText(command.getLabel());
                if (layoutValid) {
                    layoutValid = false;
                    refresh();
                }
                return;
            } else {
                // Example: the right button holds priority 5 and a BACK with priority 2 arrives;
                // they swap, and the priority-5 command continues below as the one to place in the
                // menu.
                if (rightCommand.getPriority() > position) {
                    Command temp = rightCommand;
                    rightCommand = command;
                    rightButton.setText(command.getLabel());
                    command = temp;
                    position = command.getPriority();
                }
            }
        }

        // A second command arrives: the single command is appended to the menu first, then the new
        // one is inserted by priority below.
        if (singleCommand != null) {
            FormattedText item = new FormattedText(null, singleCommand
                    .getLabel(), Graphics.HCENTER | Graphics.VCENTER, UiStyles.defaultStyle);
            commands.add(singleCommand);
            commandBarView.addItem(item);
            singleCommand = null;
        } else {
            if (commands.size() == 0) {
                singleCommand = command;
                leftButton.setText(command.getLabel());
                // A label of this marker character puts an image on the button as well as the
                // text.
                if (singleCommand.getLabel().equals("¶")) {
                    try {
                        leftButton.setImage(SexyPairsMIDLet
                            .loadImage("/leftC.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (layoutValid) {
                    layoutValid = false;
                    refresh();
                }
                return;
            }
        }

        final FormattedText item = new FormattedText(null, command.getLabel(),
                Graphics.HCENTER | Graphics.VCENTER, UiStyles.defaultStyle);

        boolean added = false;
        if (commands.size() != 0) {
            Command[] objs = (Command[]) commands.toArray(new Command[commands.size()]);

            // The command goes before the first entry with a larger priority value, so equal
            // priorities keep arrival order. Example: priorities 1, 4, 7 and a new 4 put it at
            // index 2.
            for (int j = 0; j < objs.length; ++j) {
                if (objs[j].getPriority() > position) {
                    commands.insertElementAt(command, j);
                    commandBarView.insertItem(j, item);
                    added = true;
                    break;
                }
            }

            if (!added) {
                commands.add(command);
                commandBarView.addItem(item);
            }
        } else {
            commands.add(command);
            commandBarView.addItem(item);
        }

        if (layoutValid) {
            layoutValid = false;
            refresh();
        }
    }

    /**
     * Removing the right command refills the right button from the single slot if that is back or
     * cancel, or else from the menu's back or cancel command with the lowest priority value below
     * 1000. A menu with one entry left is collapsed into the single slot.
     */
    public void removeCommand(final Command command) {
        if (command == singleCommand) {
            singleCommand = null;
            if (layoutValid) {
                layoutValid = false;
                refresh();
            }
            return;
        } else if (command == rightCommand) {
            rightCommand = null;
            if (singleCommand != null) {
                if ((singleCommand.getCommandType() == Command.BACK) ||
                        (singleCommand.getCommandType() == Command.CANCEL)) {
                    rightCommand = singleCommand;
                    rightButton.setText(singleCommand.getLabel());
                    singleCommand = null;
                }
                if (layoutValid) {
                    layoutValid = false;
                    refresh();
                }
                return;
            } else {
                // No single command exists, so the menu is searched for a replacement right
                // command; it is removed from both the vector and the view to keep their indices
                // aligned.
                Command[] objs = (Command[]) commands.toArray(new Command[commands.size()]);

                int lowest = 1000;
                int lowestIndex = -1;

                for (int k = 0; k < objs.length; ++k) {
                    Command subCmd = objs[k];
                    final int type = subCmd.getCommandType();
                    if ((type == Command.BACK) || (type == Command.CANCEL)) {
                        if (subCmd.getPriority() < lowest) {
                            lowest = subCmd.getPriority();
                            lowestIndex = k;
                        }
                    }
                }

                if (lowestIndex != -1) {
                    rightCommand = (Command) commands.remove(lowestIndex);
                    rightButton.setText(rightCommand.getLabel());
                    commandBarView.removeItem(lowestIndex);
                }
            }
        }

        // After a right-command removal this lookup finds nothing, since the right command is
        // never kept in the vector.
        int commandIndex = commands.indexOf(command);
        if (commandIndex != -1) {
            commands.remove(commandIndex);
            commandBarView.removeItem(commandIndex);
        }

        // One remaining menu entry would leave a one-item menu, so it returns to the left button
        // as the single command.
        if (commands.size() == 1) {
            Command temp = (Command) commands.remove(0);
            commandBarView.removeItem(0);
            singleCommand = temp;
            leftButton.setText(singleCommand.getLabel());
        }

        if (layoutValid) {
            layoutValid = false;
            refresh();
        }
    }

    /**
     * When expanded, the menu is laid out two thirds of the screen wide and bottom-aligned to the
     * content area, and the buttons change to Select and Cancel; when collapsed they show the
     * right command and Options. The bar's height is the taller button or the existing
     * extraHeight, whichever is larger.
     */
    public void layoutContent(int h, int availableWidth) {
        if (expanded) {
            final int contentTop = this.screen.contentTop;
            final int contentBottom = this.screen.contentBottom;
            clipTop = contentTop;

            commandBarView.setViewport(contentTop, contentBottom);

            // Example: a 176-pixel-wide screen gives a menu 117 pixels wide.
            this.menuWidth = this.screen.width * 2 / 3;
            h = commandBarView.getContentHeight(menuWidth,
                    this.menuWidth);
            // Menus taller than the content area are clamped to start at contentTop and rely on
            // the scroll flags below.
            this.menuTop = contentBottom -
                    h;
            if (menuTop < contentTop) menuTop = contentTop;

            hasTopOverflow = commandBarView.scrollOffset != 0;
            // Content continues below the view unless the last entry is already selected.
            hasOverflow = (commandBarView.scrollOffset + h >
                    contentBottom - contentTop) &&
                    (commandBarView.selectedIndex != commands.size() - 1);

            scrollable = (hasTopOverflow || hasOverflow);

            if (selectIcon != null) {
                leftButton.setImage(selectIcon);
                if (showLabels) {
                    leftButton.setText("Select");
                } else {
                    leftButton.setText(null);
                }
            } else {
                leftButton.setImage(null);
                leftButton.setText("Select");
            }

            if (cancelIcon != null) {
                rightButton.setImage(cancelIcon);
                if (showLabels) {
                    rightButton.setText("Cancel");
                } else {
                    rightButton.setText(null);
                }
            } else {
                rightButton.setText("Cancel");
            }

        } else {
            scrollable = false;

            if (rightCommand != null) {
                rightButton.setText(rightCommand.getLabel());
                if (rightCommand.getLabel().equals("¶")) {
                    try {
                        rightButton.setImage(SexyPairsMIDLet
                            .loadImage("/rightC.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (commands.size() > 0) {
                if (optionsIcon != null) {
                    leftButton.setImage(optionsIcon);
                    if (showLabels) {
                        leftButton.setText("Options");
                    } else {
                        leftButton.setText(null);
                    }
                } else {
                    leftButton.setImage(null);
                    leftButton.setText("Options");
                }
            }
        }

        // Each button gets half the width, except when collapsed with no right command, when the
        // left button gets it all.
        int wid = availableWidth / 2;
        if ((!expanded) && (rightCommand == null)) wid = availableWidth;

        h = leftButton.getContentHeight(wid, wid);
        final int h2 = rightButton.getContentHeight(wid, wid);
        if (h2 > h) {
            h = rightButton.contentHeight;
        }

        if (h > extraHeight) extraHeight = h;

        // Offsets that align both buttons to the bottom: a bar 20 high with a 16-high button gives
        // 4.
        leftY = extraHeight -
                leftButton.contentHeight;
        rightY = extraHeight -
                rightButton.contentHeight;

        extraWidth = availableWidth;
    }

    /**
     * The menu is clipped to the content area while painted, then the clip is reset to a fixed
     * full rectangle for the buttons. A command with an empty label keeps its button undrawn.
     */
    public void paintContent(final int x, final int y, final int left, final int right, final Graphics g) {
        if (expanded) {
            g.setClip(0, clipTop, screen.width,
                    screen.contentBottom - clipTop);

            commandBarView.paint(0, menuTop, 0, menuWidth, g);
            g.setClip(0, 0, 176, 208);

            if ((singleCommand == null) || !singleCommand.getLabel().equals("")) {
                leftButton.paint(x, y + leftY, left, right, g);
            }

            int rx = right -
                    rightButton.contentWidth;
            if ((rightCommand == null) || !rightCommand.getLabel().equals("")) {
                rightButton.paint(rx, y + rightY, left, right, g);
            }
        } else {
            if (((commandBarView.getItemCount()) > 0) || (singleCommand != null)) {
                if ((singleCommand == null) || !singleCommand.getLabel().equals("")) {
                    leftButton.paint(x, y + leftY, left, right, g);
                }
            }

            if (rightCommand != null) {
                int rx = right -
                        rightButton.contentWidth;
                if (!rightCommand.getLabel().equals("")) {
                    rightButton.paint(rx, y + rightY, left, right, g);
                }
            }
        }
    }

    /**
     * Soft keys are handled first whatever the state; other keys matter only while the menu is
     * open. Returns true when the key was consumed.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        softKeyHit = false;

        switch (keyCode) {
            // left soft key
            case -6:
                softKeyHit = true;
                if (expanded) {
                    // The view's selection index doubles as the index into commands, which the add
                    // and remove paths keep aligned.
                    Command command = (Command) commands
                            .get(commandBarView.selectedIndex);
                    screen.notifyCommand(command);
                    expanded = false;
                    layoutValid = false;
                    return true;
                } else {
                    if (singleCommand != null) {
                        screen.notifyCommand(singleCommand);
                        return true;
                    } else if (commands.size() > 0) {
                        expanded = true;
                        layoutValid = false;
                        return true;
                    }
                }
                return false;

            // right soft key
            case -7:
                softKeyHit = true;
                if (expanded) {
                    expanded = false;
                    layoutValid = false;
                    return true;
                } else {
                    if (rightCommand != null) {
                        screen.notifyCommand(rightCommand);
                        return true;
                    }
                }
                return false;
        }

        // A keyCode of 0 means the caller passed a game action directly, so it is not recomputed.
        if (expanded) {
            if (keyCode != 0) {
                gameAction = screen.getGameAction(keyCode);
            }

            if (gameAction == Canvas.FIRE) {
                int index = commandBarView.selectedIndex;
                Command command = (Command) commands.get(index);
                screen.notifyCommand(command);
                expanded = false;
                layoutValid = false;
                return true;
            }

            // Anything other than FIRE goes to the view for navigation; a consumed key invalidates
            // the layout so scroll flags and menu position are recomputed.
            boolean b = commandBarView.handleKey(keyCode, gameAction);

            if (b) layoutValid = false;
            return b;
        }

        return false;
    }

    public void applyStyle(final Attributes style) {
        super.applyStyle(style);
    }

    /**
     * True when any part wants animation or focus: the decoration, the open menu or either button.
     */
    public boolean isActive() {
        boolean active = false;
        if (decoration != null) active |= decoration.isFocusable();
        if (expanded) active |= commandBarView.isActive();
        if (leftButton != null) active |= leftButton.isActive();
        if (rightButton != null) active |= rightButton.isActive();
        return active;
    }
}
