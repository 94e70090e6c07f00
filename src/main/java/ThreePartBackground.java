import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ThreePartBackground extends Decoration
{
    private Image leftImage;
    private Image middleImage;
    private Image rightImage;
    
    public ThreePartBackground(final String s, final String s2, final String s3) {
        try {
            this.leftImage = UiStyles.loadImage(s, this, false);
        }
        catch (IOException ex) {}
        try {
            this.rightImage = UiStyles.loadImage(s2, this, false);
        }
        catch (IOException ex2) {}
        try {
            this.middleImage = UiStyles.loadImage(s3, this, false);
        }
        catch (IOException ex3) {}
    }
    
    @Override
    public void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        graphics.translate(n, n2);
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
            final int width = this.middleImage.getWidth();
            // tile the middle image between the two end pieces
            for (int x = leftWidth; x < n3 - rightWidth + 1; x += width) {
                graphics.drawImage(this.middleImage, x, 0, 20);
            }
        }
        if (this.rightImage != null) {
            graphics.drawImage(this.rightImage, n3, 0, 24);
        }
        graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
