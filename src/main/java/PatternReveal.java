import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PatternReveal extends TimedScreen {

    private Image backgroundImage; //to draw in the background of the tiles (the old image)
    private Image tileImage; //to draw on the tiles (the new image)

    //size of every tile
    private int tileWidth;
    private int tileHeight;

    private byte pattern;

    //rows & columns
    private byte rows;
    private byte columns;

    private boolean[][] revealed; //all false when it's not the time to draw in the tile, true if it is the time; it's updated with number of paints
    private int revealedCount; //the revealed tiles it will be incremented `till `revealedCount is not equal with `rows*`columns

    public PatternReveal() {
        this.revealedCount = 0;
    }

    /**
     * Accepts param configurations
     *
     * @param param configuration parameter
     */
    public void configure(Object param) throws IllegalArgumentException {
        if (backgroundImage == null) { //the old image
            if (param instanceof Image) {
                backgroundImage = (Image) param;
            }
        } else if (tileImage == null) { //the new image (the image that should be displayed)
            if (param instanceof Image) {
                tileImage = (Image) param;
            }
        } else if (pattern == 0) {//none
            if (param instanceof Byte) {
                pattern = ((Byte) param).byteValue();
            }
        } else if (rows == 0) {
            if (param instanceof Byte) {
                rows = ((Byte) param).byteValue();
            }
        }
        else if (columns == 0) {
            if (param instanceof Byte) {
                columns = ((Byte) param).byteValue();
            }
        }
    }

    /**
     * Paints the background and the image, the effect is drawn on this step
     *
     * @param g graphics object to use for painting
     */
    public void paint(Graphics g) {
        
        //first paint, only then we need to set thse dimensions 

        if (tileWidth == 0 || tileHeight == 0 || revealed == null) {
            //dimensions of every tile; if it will have the value 0, will be an insicibly image
            tileWidth = g.getClipWidth() / columns + 1;
            tileHeight = g.getClipHeight() / rows + 1;
            this.revealed = new boolean[rows][columns];
        }
        //revealedCount grows with the time elapsed since the start
        //the new image is complete when revealedCount reaches the number of tiles
       revealedCount = (int) ((rows * columns) * (System.currentTimeMillis() - startTime) / duration); 
        int revealedEffect = (int) (rows * columns * (System.currentTimeMillis() - startTime) / duration);

        //everything that I need to know for drawRevealedTiles is to get a revealed matrix
        //this is in fact where I calculate that matrix of wich tiles should be revealed

        if (pattern == 12 || pattern == 13 || pattern == 14 || pattern == 15) {
            //crate the matrix of wich tile should be revealed for patterns 12, 13, 14, 15
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if (pattern == 12) { //upper left to right bottom
                        revealed[i][j] = true;
                    } else if (pattern == 13) { // lower right to left top
                        revealed[rows - i - 1][columns - j - 1] = true;
                    } else if (pattern == 14) { //left to right alternating direction 
                        revealed[i][(i % 2 == 0) ? j : columns - j - 1] = true;
                    } else if (pattern == 15) { // right to left alternating direction 
                        revealed[rows - i - 1][(i % 2 == 1) ? j : columns - j - 1] = true;
                    }

                    // stop once as many tiles are revealed as the elapsed time allows
                    if ((--revealedEffect) < 0) {
                        break;
                    }
                }
                if (revealedEffect < 0) {
                    break;
                }
            }
        } else if (pattern == 16 || pattern == 17) {
            //pattern 16,17 - tiles revealed in a spiral from the border toward the center
            for (int k = 0; k < (rows / 2) + 1; k++) {
                for (int i = k; i < columns - k; i++) {
                    //left to right
                    revealed[k][i] = true;
                    if ((--revealedEffect) < 0) {
                        break;
                    }
                }
                if (revealedEffect < 0) {
                    break;
                }
                for (int i = k + 1; i < rows - k; i++) {
                    //top to bottom
                    revealed[i][columns - k - 1] = true;
                    if ((--revealedEffect) < 0) {
                        break;
                    }
                }
                if (revealedEffect < 0) {
                    break;
                }
                for (int i = columns - k - 2; i >= k; i--) {
                    //right to left
                    revealed[rows - k - 1][i] = true;
                    if ((--revealedEffect) < 0) {
                        break;
                    }
                }
                if (revealedEffect < 0) {
                    break;
                }
                for (int i = rows - k - 2; i >= k + 1; i--) {
                    //botom to top
                    revealed[i][k] = true;
                    if ((--revealedEffect) < 0) {
                        break;
                    }
                }
                if (revealedEffect < 0) {
                    break;
                }
            }
        }

        //paint the tile according to revealed matrix
        this.drawRevealedTiles(g);
    }

    /**
     * Starts the transition effect
     */
    public void start() throws IllegalStateException {
        startTime = System.currentTimeMillis();
    }

    /**
     * Draws the tiles sequences into the graphics context
     *
     * @param g target graphics context
     */
    private void drawRevealedTiles(Graphics g) {

        //get the initial clipping area and store it for restoring afterwards
        int oldClipX, oldClipY, oldClipWidth, oldClipHeight;
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipWidth = g.getClipWidth();
        oldClipHeight = g.getClipHeight();

        //draw the background
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

      int startRow = -1;
      int startCol = -1;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if ((!revealed[row][col]) || ((revealed[row][col]) && (row == rows -1) && (col == columns -1))) {   //find where is the end of the patter
                    if (startRow == -1) {
                        if (!revealed[row][col]) {
                            continue;
                        } else { //draw the the last time;
                            startRow = row;
                            startCol = col;
                        }


                    }
                    //so we have a sequence of white tiles ending on the current row or in the previous row
                    int endRow = row;
                    int endCol = !revealed[row][col] ? col - 1 : col;

                    if (col < 0) {
                        endCol = columns - 1;
                        endRow--;
                    }

                    //no skipping touched the borders, only one strip 
                    if (startRow == endRow) {
                        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                        g.clipRect(startCol * tileWidth, startRow * tileHeight, (endCol - startCol +1) * tileWidth, tileHeight);
                        if (tileImage != null) {
                            g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    } //draw first the partial white strips which touch the right border
                    else {

                        if (startCol != 0) {
                            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                            g.clipRect(startCol * tileWidth, startRow * tileHeight, (columns - startCol +1) * tileWidth, tileHeight);
                            if (tileImage != null) {
                                g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            }
                            startRow++;
                            startCol = 0;

                        }
                        //then draw the partial white strips which touch the left border
                        if (startCol != columns - 1) {
                            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                            g.clipRect(0, endRow * tileHeight, (endCol + 1) * tileWidth, tileHeight);
                            if (tileImage != null) {
                                g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            }
                            endRow--;
                            endCol = 0;
                        }
                        //then draw the remaining full white strips
                        if (endRow >= startRow) {
                            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                            g.clipRect(0, startRow * tileHeight, columns * tileWidth, (endRow - startRow +1) * tileHeight);
                            if (tileImage != null) {
                                g.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                    }

                    startRow = -1;
                    startCol = -1;
                } else if (startRow == -1) {
                    //a new sequence of revealed tiles starts here
                    startRow = row;
                    startCol = col;
                }

            }//for colons
        }//for rows

        for (int row = 0; row < rows; row++) {
             for (int col = 0; col < columns; col++) {
                 revealed[row][col] = false;
             }
        }
        //restore the old clipping area
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        
    }

    public boolean isExpired() {
        //if the revealedConter is bigger than the number of tiles
        return revealedCount >= rows * columns;
    }
}
