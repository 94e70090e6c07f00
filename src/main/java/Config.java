/*
 * Runs a card-matching memory game on a square board in which each face image appears on exactly
 * two cards, shuffled at construction. Key handlers call the move methods and selectCard, and the
 * canvas calls paintBoard every frame; paintBoard also advances the opening or closing animation
 * of the selected card. checkMatch closes that animation and removes a matched pair. A timer
 * starts on the first selection and can be paused; when the last pair is removed, the listener
 * receives the finish command. The board size lives in static fields, so creating an instance
 * resizes it for every instance.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config {


    // Colour of the outline drawn around each card; -1 disables it
    public static int borderColor = 0x88E6FA;


    // Cursor highlight colours; -1 in the first entry disables the highlight
    public static int[] highlightColors = {0xFF009A, 0xFF009A, 0xFF009A, -1};

    /**
     * Static, and overwritten by the constructor for the chosen level, so the last game
     * constructed sets the size. Cards are indexed row by row, with index i in column i %
     * cardsPerRow.
     */
    public static int rowCount = 6;
    public static int cardsPerRow = 6;
    /**
     * Horizontal and vertical gap between cards; layoutBoard shrinks it to fit and then reduces it
     * by one.
     */
    private int cardGap = 3;
    /**
     * Elapsed milliseconds are multiplied by timeScale and divided by 1000 * timeDivisor; with 1
     * and 2, 60 000 ms reads as 30.
     */
    public static int timeScale = 1;
    public static int timeDivisor = 2;

    /**
     * These initialisers run with the static size in effect before the constructor changes it, so
     * allocateArrays sizes them again.
     */
    private Image[] faceImages = new Image[rowCount * cardsPerRow / 2];
    private Image[] largeImages = new Image[rowCount * cardsPerRow / 2];
    private Image backImage = null;
    /**
     * Face index for each card position; -1 marks a card removed as part of a matched pair.
     */
    private int[] cardValues = new int[cardsPerRow * rowCount];
    private int cursorIndex = 0;
    /**
     * Positions of the open cards, -1 when there is none.
     */
    private int firstFlipped = -1;
    private int secondFlipped = -1;
    private int cardWidth = 0;
    private int cardHeight = 0;

    /**
     * 0 means the timer has not started; it is set on the first selectCard.
     */
    private long startTime = 0;
    /**
     * Time the current pause began, 0 while running.
     */
    private long pauseStart = 0;
    private long pausedTotal = 0;

    /**
     * Offsets of the board, computed from the clip height and width.
     */
    private int boardY = 0;
    private int boardX = 0;
    private boolean boardLaidOut = false;
    /**
     * Animation step of the selected card, from 0 to 4; 0 means idle and allows cursor movement.
     */
    private int flipProgress = 0;

    /**
     * True while the card grows toward the centre, false while it shrinks back after checkMatch.
     */
    private boolean flipOpening = true;

    private int remainingPairs = cardsPerRow * rowCount / 2;

    private CommandListener listener = null;
    private Command finishCommand = null;

    public Config(CommandListener listener, Command finishCommand, int whichlevel) {
        System.out.println("whichlevel:" + whichlevel);

        // Level 0 is a 2x2 board, level 1 is 4x4, and any other value is 6x6.
        if (whichlevel == 0) {
            rowCount = 2;
            cardsPerRow = 2;
            allocateArrays();
        } else if (whichlevel == 1) {
            rowCount = 4;
            cardsPerRow = 4;
            allocateArrays();
        } else {
            rowCount = 6;
            cardsPerRow = 6;
            allocateArrays();
        }
        // Images are loaded after the arrays are resized, so every face slot exists, and before
        // shuffling.
        loadImages();
        shuffleCards();
        startTime = 0;
        pausedTotal = 0;
        boardLaidOut = false;
        remainingPairs = cardsPerRow * rowCount / 2;
        this.finishCommand = finishCommand;
        this.listener = listener;

    }

    // Resize the board arrays for the current board size
    private void allocateArrays() {
        remainingPairs = cardsPerRow * rowCount / 2;
        faceImages = new Image[rowCount * cardsPerRow / 2];
        largeImages = new Image[rowCount * cardsPerRow / 2];
        cardValues = new int[cardsPerRow * rowCount];
    }

    // Reshuffle the board and reset the timer and selection
    public void reset() {
        shuffleCards();
        startTime = 0;
        pauseStart = 0;
        pausedTotal = 0;
        cursorIndex = 0;
        firstFlipped = -1;
        secondFlipped = -1;
        flipProgress = 0;
        remainingPairs = cardsPerRow * rowCount / 2;
    }


    private void loadImages() {
        try {


            // Faces are numbered from 0 to half the card count minus one; face i comes from /i.png
            // and its enlarged version from /i_big.png.
            for (int i = 0; i < (rowCount * cardsPerRow / 2); i++) {
                // The card pictures
                faceImages[i] = UiStyles.loadImage("/" + i + ".png", this, false);
                largeImages[i] = UiStyles.loadImage("/" + i + "_big.png", this, false);

                // The card back
                backImage = UiStyles.loadImage("/card_back.png", this, false);
            }

            // All cards are laid out at the size of face 0; an exception before this point leaves
            // both sizes at 0.
            cardWidth = faceImages[0].getWidth();
            cardHeight = faceImages[0].getHeight();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Randomly shuffle all the cards
    private void shuffleCards() {
        // Create a collection of all the indices on the cards on the board
        Vector stack = new Vector();

        // Positions 0 to n-1 are dealt in random order, and each position index divided by 2
        // becomes a face, so each face appears exactly twice. Example: 4 cards give faces 0, 0, 1,
        // 1 in a random arrangement.
        for (int i = 0; i < (cardsPerRow * rowCount); i++) {
            stack.addElement(new Integer(i));
        }

        // Seeded from the clock
        Random rand = new Random(System.currentTimeMillis());
        int maxIndex = 0;
        int nextCardIndex = 0;

        System.out.println("Generated :");

        // Assign a random set of card faces to the board
        while (stack.size() > 0) {
            // nextInt may be negative, but the remainder lies strictly between minus and plus the
            // size, so its absolute value is a valid index.
            int index = Math.abs(rand.nextInt() % stack.size());

            // Prints the generated board to the console, one row per line.
            if (nextCardIndex % rowCount == 0)
                System.out.println("");

            cardValues[nextCardIndex] = ((Integer) stack.elementAt(index)).intValue() / 2; // assign face value
            nextCardIndex++;
            System.out.print(((Integer) stack.elementAt(index)).intValue() / 2 + " ");
            stack.removeElementAt(index); // remove to avoid duplicates
        }

    }

    /**
     * Runs once, on the first paint, with that frame's clip.
     */
    private void layoutBoard(Graphics g) {

        // Clamps the gap to the slack per card in the clip width, counting one extra pixel per
        // card for the outline, then removes one more pixel. Example: clip 176 and six cards 24
        // wide give slack (176 - 150) / 6 = 4, so a gap of 3 stays and then becomes 2.
        if (cardGap > ((g.getClipWidth() - cardsPerRow * (cardWidth + 1)) / cardsPerRow)) {
            cardGap = (g.getClipWidth() - cardsPerRow * (cardWidth + 1)) / cardsPerRow;
        }
        cardGap -= 1;

        // Centres the board. Example: height 208, six rows 24 tall and gap 2 give boardY = (208 -
        // 144 - 10) / 2 = 27; width 176 gives boardX = 11.
        boardY = (g.getClipHeight() - rowCount * cardHeight - (rowCount - 1) * cardGap) / 2;
        boardX = (g.getClipWidth() - cardsPerRow * cardWidth - (cardsPerRow - 1) * cardGap) / 2;

        boardLaidOut = true;
    }

    // Paint the whole board
    public void paintBoard(Graphics g) {
        try {
            if (!boardLaidOut) {
                layoutBoard(g);
            }
            g.setColor(borderColor); // Color for the lines drawn around each image

            // Card i is drawn at boardX + column * (cardWidth + cardGap) horizontally and boardY +
            // (i / rowCount) * (cardHeight + cardGap) vertically; the same formula places the
            // outline and the cursor.
            for (int i = 0; i < cardsPerRow * rowCount; i++) {
                // Cards of a matched pair are no longer drawn
                if (cardValues[i] != -1) {
                    // Show the face of a selected card
                    if (i == firstFlipped || i == secondFlipped) {
                        // The card face
                        g.drawImage(faceImages[cardValues[i]], boardX + (i % cardsPerRow) * (cardWidth + cardGap),
                                boardY + (i / rowCount) * (cardHeight + cardGap), 20);
                    } else {
                        // Card back
                        g.drawImage(backImage, boardX + (i % cardsPerRow) * (cardWidth + cardGap),
                                boardY + (i / rowCount) * (cardHeight + cardGap), 20);
                    }
                }

                // The outline is drawn even for removed cards, unless the color is -1
                if (borderColor != -1)
                    g.drawRect(boardX + (i % cardsPerRow) * (cardWidth + cardGap) - 1,
                            boardY + (i / rowCount) * (cardHeight + cardGap) - 1,
                            cardWidth + 1, cardHeight + 1);
            }

            if (highlightColors[0] != -1) {
                // Draw the cursor on the card currently hovered over
                // Color changes according to current system time
                int z = (int) ((System.currentTimeMillis() % 2000) / 400);
                // z = (time % 2000) / 400 runs from 0 to 4 over two seconds, and values 3 and 4
                // fold back to 2 and 1, so the cursor colour cycles through entries 0, 1, 2, 2, 1.
                if (z > 2)
                    z = 5 - z;

                g.setColor(highlightColors[z]);
                g.drawRect(boardX + (cursorIndex % cardsPerRow) * (cardWidth + cardGap) - 1,
                        boardY + (cursorIndex / rowCount) * (cardHeight + cardGap) - 1,
                        cardWidth + 1, cardHeight + 1);
            }

            // Flip animation: the selected card moves toward the screen centre
            // and grows toward the size of its large image, one step per frame

            if (flipProgress > 0) {

                // Fully opened: show the large image centred on the screen
                if (flipProgress >= 4 && flipOpening) {
                    // After four opening steps, the large image stays centred on the clip with its
                    // own outline until checkMatch sets flipOpening to false.
                    g.drawImage(largeImages[cardValues[cursorIndex]], g.getClipWidth() / 2, g.getClipHeight() / 2, 3);

                    if (highlightColors[0] != -1) {
                        g.setColor(highlightColors[0]);
                        g.drawRect((g.getClipWidth() - largeImages[cardValues[cursorIndex]].getWidth()) / 2 - 1,
                                (g.getClipHeight() - largeImages[cardValues[cursorIndex]].getHeight()) / 2 - 1,
                                largeImages[cardValues[cursorIndex]].getWidth() + 1, largeImages[cardValues[cursorIndex]].getHeight() + 1);
                    }
                } else {
                    // Each frame moves the step by one before drawing, up while opening and down
                    // while closing; the closing frame drawn at step 0 is the last one.
                    if (flipOpening)
                        flipProgress++;
                    else
                        flipProgress--;

                    // The card's offset toward the clip centre is its distance divided by 5 minus
                    // the step: a third at step 2, half at step 3 and all of it at step 4.
                    int x = 0;
                    int y = 0;

                    // Position
                    x = (g.getClipWidth() / 2 - boardX - (cursorIndex % cardsPerRow) * (cardWidth + cardGap)) / (5 - flipProgress);
                    y = (g.getClipHeight() / 2 - boardY - (cursorIndex / rowCount) * (cardHeight + cardGap)) / (5 - flipProgress);

                    // Size
                    int w = faceImages[cardValues[cursorIndex]].getWidth() + (largeImages[cardValues[cursorIndex]].getWidth() - faceImages[cardValues[cursorIndex]].getWidth()) * flipProgress / 5;
                    // The size moves from the face size to the large size by step/5. Example: face
                    // 24 and large 104 at step 2 give 24 + 80 * 2 / 5 = 56. The face image is
                    // drawn stretched to w by h around the moved centre.
                    int h = faceImages[cardValues[cursorIndex]].getHeight() + (largeImages[cardValues[cursorIndex]].getHeight() - faceImages[cardValues[cursorIndex]].getHeight()) * flipProgress / 5;
                    ImageTiler.drawTiledBox(faceImages[cardValues[cursorIndex]], 0, 0, faceImages[cardValues[cursorIndex]].getWidth(), faceImages[cardValues[cursorIndex]].getHeight(),
                            w, h,
                            boardX + (cursorIndex % cardsPerRow) * (cardWidth + cardGap) + x - w / 2,
                            boardY + (cursorIndex / rowCount) * (cardHeight + cardGap) + y - h / 2,
                            false, false, g);
                }
            }
        } catch (Exception e) {
        }

    }

    // Starts closing the flip animation and removes the open pair if it matches
    public boolean checkMatch() {
        // Acts only while an animation is running, returns whether it did, and starts the closing
        // animation.
        if (flipProgress > 0) {
            flipOpening = false;

            // We have selected both cards, check if they match face values
            if (firstFlipped != -1 && secondFlipped != -1 && cardValues[firstFlipped] == cardValues[secondFlipped]) {
                // Matched pair: remove both cards from the board
                cardValues[firstFlipped] = -1;
                cardValues[secondFlipped] = -1;
                firstFlipped = -1;
                secondFlipped = -1;

                // One fewer pair remains; reaching 0 ends the game through notifyFinished.
                remainingPairs--;

                if (remainingPairs == 0) {
                    // All pairs found
                    notifyFinished();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Turns cards face down only when both are open; a single open card stays open.
     */
    public void clearSelection() {
        // Turn both open cards face down again
        if (firstFlipped != -1 && secondFlipped != -1) {
            firstFlipped = -1;
            secondFlipped = -1;
        }
    }

    // Opens the card under the cursor as the first or second card of a pair;
    // with two cards already open it starts a new pair. Cards that are already
    // open or removed are ignored.
    public void selectCard() {
        // The first selection starts the timer.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // Only select card if it is still on the board
        if (cardValues[cursorIndex] != -1) {
            if (firstFlipped == -1) {
                // This is the first card of a set
                if (firstFlipped != cursorIndex) {
                    firstFlipped = cursorIndex;
                    flipProgress = 1;
                    flipOpening = true;
                }
            } else {
                // Selecting the first card again while it is open does nothing.
                if (secondFlipped == -1) {
                    // We already have selected one card
                    if (firstFlipped != cursorIndex && secondFlipped != cursorIndex) {
                        // Select second
                        secondFlipped = cursorIndex;
                        flipProgress = 1;
                        flipOpening = true;
                    }
                } else {
                    // Both cards are open: start a new pair, unless the cursor is on an open card
                    if (firstFlipped != cursorIndex && secondFlipped != cursorIndex) {
                        firstFlipped = cursorIndex;
                        secondFlipped = -1;
                        flipProgress = 1;
                        flipOpening = true;
                    }
                }
            }
        }
    }

    // Cursor movement; wraps around the board edges
    public void moveUp() {
        // All moves are ignored during a flip because paintBoard animates the card at cursorIndex.
        // Moving up subtracts rowCount, one row on this square board, and above the top row it
        // wraps to the same column of the bottom row. Example 6x6: 2 becomes -4, then 32.
        if (flipProgress == 0) { // Only when not flipping
            int newPos = cursorIndex - rowCount;

            if (newPos < 0)
                newPos += cardsPerRow * rowCount;

            cursorIndex = newPos;
        }
    }

    public void moveDown() {
        if (flipProgress == 0) { // only when not flipping
            // Moving below the bottom row wraps to the top row: 33 becomes 39, then 3.
            int newPos = cursorIndex + rowCount;

            if (newPos >= cardsPerRow * rowCount)
                newPos -= cardsPerRow * rowCount;

            cursorIndex = newPos;
        }
    }

    public void moveLeft() {
        if (flipProgress == 0) { // Only when not flipping
            int newPos = cursorIndex - 1;

            // Stepping left from column 0 lands on the previous row's last column, so a full row
            // is added back. Java gives -1 as the remainder of -1, so position 0 is handled by the
            // negative check instead. Example 6 wide: 6 becomes 5, then 11, and 0 becomes -1, then
            // 5.
            if (newPos % cardsPerRow == cardsPerRow - 1)
                newPos += cardsPerRow;

            if (newPos < 0)
                newPos += cardsPerRow;

            cursorIndex = newPos;
        }
    }

    public void moveRight() {
        if (flipProgress == 0) { // Only when not flipping
            int newPos = cursorIndex + 1;

            // Stepping right past the last column wraps to the start of the same row: 5 becomes 6,
            // then 0.
            if (newPos % cardsPerRow == 0)
                newPos -= cardsPerRow;

            if (newPos >= cardsPerRow * rowCount)
                newPos -= cardsPerRow * rowCount;

            cursorIndex = newPos;
        }
    }

    public void togglePause() {
        // pauseStart is 0 while running, so the same call pauses or resumes.
        if (pauseStart == 0) {
            // Pause first
            pause();
        } else {
            // Resume
            resume();
        }
    }

    private void pause() {
        pauseStart = System.currentTimeMillis();
    }

    private void resume() {
        // The pause length is added to pausedTotal, but a pause before the first selection is
        // discarded because the timer starts later.
        pausedTotal += System.currentTimeMillis() - pauseStart;
        if (startTime == 0) { // Timer not started yet: no paused time to count
            pausedTotal = 0;
        }
        pauseStart = 0;
    }

    public boolean isPaused() {
        return (pauseStart > 0);
    }

    public void notifyFinished() {

        // Reports completion by passing the finish command to the listener with no displayable.
        listener.commandAction(finishCommand, null);
    }

    public TextLayout createResultItem(BitmapFont f) {
        // Formats the scaled elapsed time and has the font lay it out.
        return f.createLayout(formatTime((int) getElapsedTime()));
    }

    public static String formatTime(int time) {
        // Splits the seconds into hours, minutes and seconds; hours appear only when nonzero and
        // are not padded. Example: 3725 gives 1:02:05 and 65 gives 01:05.
        int sec = time % 60;
        int min = (time / 60) % 60;
        int hour = (time / 60) / 60;

        StringBuffer buf = new StringBuffer();
        if (hour > 0) {
            buf.append(hour);
            buf.append(':');
        }
        if (min < 10) {
            buf.append("0");
        }
        buf.append(min);
        buf.append(":");
        if (sec < 10) {
            buf.append("0");
        }
        buf.append(sec);
        return buf.toString();
    }

    public long getElapsedTime() {
        // 0 before the first selection.
        if (startTime == 0) {
            return 0;
        }
        // While paused, time is measured up to pauseStart, so the clock stands still; both paths
        // subtract the paused total before scaling.
        if (isPaused()) {
            return (pauseStart - startTime - pausedTotal) * timeScale / (1000 * timeDivisor); //Div 1000 is ms->sec
        } else {
            return (System.currentTimeMillis() - startTime - pausedTotal) * timeScale / (1000 * timeDivisor);
        }

    }


    public int getRemainingPairs() {
        return remainingPairs;
    }
}
