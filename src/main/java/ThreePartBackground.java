/*
 * Paints a horizontal bar from a left cap, a tiled middle image and a right cap, each loaded once
 * in the constructor without caching.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ThreePartBackground extends Decoration
{
    private Image leftImage;
    private Image middleImage;
    private Image rightImage;
    
    public ThreePartBackground(final String leftName, final String rightName, final String middleName) {
        // Each piece loads on its own; a piece that fails stays null and paint leaves it out.
        try {
            this.leftImage = UiStyles.loadImage(leftName, this, false);
        }
        catch (IOException ex) {}
        try {
            this.rightImage = UiStyles.loadImage(rightName, this, false);
        }
        catch (IOException ex) {}
        try {
            this.middleImage = UiStyles.loadImage(middleName, this, false);
        }
        catch (IOException ex) {}
    }
    
    @Override
    public void paint(final int x, final int y, final int width, final int height, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        // Translation and clip are saved here and restored at the end, so callers get the Graphics
        // back unchanged.
        graphics.translate(x, y);
        int leftWidth = 0;
        int rightWidth = 0;
        if (this.leftImage != null) {
            leftWidth = this.leftImage.getWidth();
            graphics.drawImage(this.leftImage, 0, 0, 20);
        }
        if (this.rightImage != null) {
            rightWidth = this.rightImage.getWidth();
        }
        if (this.middleImage != null) {
            final int middleWidth = this.middleImage.getWidth();
            // tile the middle image between the two end pieces
            for (int tileX = leftWidth; tileX < width - rightWidth + 1; tileX += middleWidth) {
                graphics.drawImage(this.middleImage, tileX, 0, 20);
            }
        }
        if (this.rightImage != null) {
            // Anchor TOP|RIGHT puts the cap's right edge at width, and drawing it last covers any
            // tile overlap.
            graphics.drawImage(this.rightImage, width, 0, 24);
        }
        graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
