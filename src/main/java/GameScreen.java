/*
 * Runs a pairs-matching game screen on top of a Config engine. The constructor registers the
 * screen as its own command listener so the pause command toggles the engine's pause state and an
 * options list; other commands go to the listener stored by the overridden setCommandListener.
 * keyPressed turns directions and FIRE into cursor moves and card selection while playing, or into
 * option navigation and choice while paused. paint draws the board, border, command bar, the
 * optional pause menu, a title with the remaining pair count and a clock, and getScore turns
 * elapsed time into a score by difficulty.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen implements CommandListener {
    private CommandListener outerListener;

    private Command exitCommand;

    private Config gameEngine = null;

    private CommandListener commandListener;

    /**
     * Kept as a field so commandAction can tell it apart by identity.
     */
    private Command pauseCommand = new Command(LocaleStrings.getString(40),
            Command.OK, 10);

    private ChoiceMenu optionList = null;

    private String[] optionLabels = null;

    /**
     * Highlighted pause option: 0 resumes, 1 restarts, any higher index exits.
     */
    private int selectedIndex = 0;

    private TextLayout clockText;

    /**
     * Right edge for the clock, taken from the first paint's clip width and kept afterwards.
     */
    private int cachedX = -1;

    public static int difficulty;

    private BitmapFont bitmapFont;

    private int bottomMargin;

    private int rightMargin;

    private boolean pauseMenuVisible = false;

    public GameScreen(final String title,
            final CommandListener outerListener, final Command exitCommand,
            Command finishCommand, final String[] optionLabels, int difficulty,
            final Attributes style) {
        super(title, style, true);
        GameScreen.difficulty = difficulty;
        this.outerListener = outerListener;
        // Routes every command to commandAction here; outside listeners set later only receive
        // what this screen forwards.
        super.setCommandListener(this);
        this.exitCommand = exitCommand;

        addCommand(pauseCommand);

        gameEngine = new Config(outerListener, finishCommand,
                difficulty);

        this.optionLabels = optionLabels;

        Attributes optionStyle = passThrough(UiStyles.headerStyle);
        optionList = new ChoiceMenu(LocaleStrings.getString(9),
                3, new CheckItem[0], optionStyle, true);
        for (int i = 0; i < optionLabels.length; ++i) {
            optionList.addItem(optionLabels[i], null,
                    UiStyles.selectedTextStyle);
        }
    }

    /**
     * Overridden so callers replace the forwarding target instead of unhooking this screen.
     */
    public void setCommandListener(final CommandListener listener) {
        this.commandListener = listener;
    }

    /**
     * Reads optional style entries for bottom margin, clock font, border colour and highlight
     * colour. A parse or cast failure in the outer block skips the remaining entries; the
     * highlight colour has its own catch so its failure leaves the earlier settings in place.
     */
    public void applyStyle(final Attributes style) {
        super.applyStyle(style);
        try {
            String t = screenStyle.getString(1013);
            if (t != null) {
                this.bottomMargin = Integer.parseInt(t);
            }

            t = screenStyle.getString(1014);
            if (t != null) {
                this.bitmapFont = BitmapFont.getFont("/" + t + ".bmf");
            }

            Object value = screenStyle.getObject(1015);
            if (value != null) {
                Config.borderColor = (Integer) value;
            }

            try {
                value = screenStyle.getObject(1016);
                if (value != null) {
                    // One style value is copied into all three highlight slots.
                    Config.highlightColors[0] = (Integer) value;
                    Config.highlightColors[1] = (Integer) value;
                    Config.highlightColors[2] = (Integer) value;
                }
            } catch (Exception e) {
                System.out.println("Set style exception for game screen pre");
            }
        } catch (Exception e) {
            System.out.println("Set style exception for game screen");
        }
    }

    /**
     * The steps run in painting order, so later ones overlay earlier ones: board, then border,
     * command bar, pause menu, and last the clock. Exceptions are caught and printed, so a failing
     * paint leaves a partial frame instead of stopping the display.
     */
    public void paint(Graphics g) {
        try {
            super.paint(g);

            gameEngine.paintBoard(g);

            FrameBorder decoration = new FrameBorder("/borders_corner_top_left.png",
                    "/borders_corner_top_right.png",
                    "/borders_corner_bottom_left.png",
                    "/borders_corner_bottom_right.png", "/borders_left.png",
                    "/borders_right.png", "/borders_top.png",
                    "/borders_bottom.png");

            decoration.paint(0, 0, g.getClipWidth(), contentBottom, g);
            super.commandBar.paint(0, contentBottom, 0, width, g);

            // Marks how far the block got, for the error message.
            int stage = 0;
            try {
                int y = contentTop;
                int x = contentX;
                int height = contentHeight;
                int width = contentWidth;

                scrollPane.layout(width, width);
                stage = 3;

                if (optionList != null) {
                    if (pauseMenuVisible) {
                        final int left = contentX + screenStyle.paddingLeft;
                        final int right = width
                                - screenStyle.paddingRight;
                        final int menuHeight = optionList.contentHeight;
                        // Centres the menu vertically: contentTop 20, contentHeight 160,
                        // paddingBottom 4 and menuHeight 60 give top (20 + 160 - 4 - 60) / 2 = 58.
                        final int top = (contentTop + contentHeight
                                - screenStyle.paddingBottom - menuHeight) / 2;
                        optionList.paint(left, top, left, right, g);
                    }
                }

                // The title is rebuilt on every paint so the remaining pair count stays current.
                setTitle(SexyPairsMIDLet.joinParts(LocaleStrings.getString(17),
                        '§', "" + gameEngine.getRemainingPairs()));
            } catch (Exception e) {
                System.out
                        .println("GameScreen unable container where ee=" +
                                stage + " (" + getClass().getName() + "):" +
                                e);
            }

            // A new clock layout is made on each paint, right-aligned to cachedX and placed
            // bottomMargin above the bottom of the clip.
            clockText = gameEngine.createResultItem(bitmapFont);

            clockText.layout(1000, 1000, 0, Graphics.LEFT);

            if (cachedX < 0) {
                cachedX = g.getClipWidth() -
                        rightMargin;
            }

            clockText.draw(cachedX - clockText.getWidth(),
                    g.getClipHeight() - clockText.getHeight() - bottomMargin, g);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each direction check excludes the digit key that maps to the same game action, so digit
     * presses skip these branches and only reach the final checkMatch.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // getGameAction rejects key codes that are not valid, which are then treated as no
            // action.
            action = -1;
        }

        if ((action == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5)) {
            if (gameEngine.isPaused()) {
                if (selectedIndex == 0) {
                    gameEngine.togglePause();
                    togglePauseMenu();
                } else if (selectedIndex == 1) {
                    gameEngine.reset();
                    togglePauseMenu();
                } else {
                    fireExitCommand();
                }
            } else {
                // Resolves a pending pair first; a card is selected only when checkMatch returns
                // false.
                if (!gameEngine.checkMatch()) {
                    gameEngine.selectCard();
                }
            }
            return;
        }

        if ((action == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)) {
            if (gameEngine.isPaused()) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    // Wraps upward: from index 0 in a three-item list the selection moves to 2.
                    selectedIndex = optionList.getItems().length - 1;
                }
                optionList.selectItem(selectedIndex);
            } else {
                // Before the cursor moves, any pending pair is resolved and the selection cleared.
                gameEngine.checkMatch();
                gameEngine.clearSelection();
                gameEngine.moveUp();
            }
            return;
        }

        if ((action == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)) {
            if (gameEngine.isPaused()) {
                ++selectedIndex;
                if (selectedIndex >= optionList.getItems().length) {
                    selectedIndex = 0;
                }
                optionList.selectItem(selectedIndex);
            } else {
                gameEngine.checkMatch();
                gameEngine.clearSelection();
                gameEngine.moveDown();
            }
            return;
        }

        if ((action == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) {
            if (!gameEngine.isPaused()) {
                gameEngine.checkMatch();
                gameEngine.clearSelection();
                gameEngine.moveLeft();
            }
            return;
        }

        if ((action == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) {
            if (!gameEngine.isPaused()) {
                gameEngine.checkMatch();
                gameEngine.clearSelection();
                gameEngine.moveRight();
            }
            return;
        }

        gameEngine.checkMatch();
    }

    private void fireExitCommand() {
        if (outerListener != null && exitCommand != null) {
            outerListener.commandAction(exitCommand, this);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == pauseCommand) {
            gameEngine.togglePause();
            togglePauseMenu();
        } else if (commandListener != null) {
            commandListener.commandAction(command, displayable);
        }
    }

    private void togglePauseMenu() {
        pauseMenuVisible = !pauseMenuVisible;
    }

    public boolean updateAnimations() {
        return true;
    }

    private Attributes passThrough(Attributes style) {
        return style;
    }

    /**
     * Higher difficulty starts from a larger base with a higher floor. Example at difficulty 0: 75
     * time units elapsed gives 100 - 75 = 25, raised to the floor of 40.
     */
    public long getScore() {
        long score;

        if (difficulty == 0) {
            score = 100 - gameEngine.getElapsedTime();
            if (score < 40) score = 40;
        } else if (difficulty == 1) {
            score = 360 - gameEngine.getElapsedTime();
            if (score < 100) score = 100;
        } else {
            score = 1500 - gameEngine.getElapsedTime();
            if (score < 200) score = 200;
        }

        return score;
    }
}
