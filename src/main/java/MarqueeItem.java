/*
 * Scrolls a line of text from right to left across its width, cycling through an array of
 * messages. layoutContent measures the current text and starts it just past the right edge,
 * paintContent draws it offset by scrollX with a bitmap layout or a system font, and isActive
 * advances the scroll on every call and moves to the next message once the text has passed the
 * left edge.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MarqueeItem extends Component {
    private String[] messages;

    private int textIndex;

    private String text;

    private Font font;

    public BitmapFont bitmapFont;

    private int textColor;

    private int textWidth;

    /**
     * Scroll position: negative while the text is entering from the right, reaching textWidth once
     * it has left on the left.
     */
    private int scrollX;

    private int scrollSpeed;

    public TextLayout bitmapText;

    public void layoutContent(int extent, int availableWidth) {
        if (font == null) {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        this.textWidth = font.stringWidth(text);
        extraWidth = extent;
        extraHeight = font.getHeight();
        // Starting at minus the width puts the text's left edge at the right border, since
        // paintContent draws at x - scrollX.
        scrollX = -extent;

        // With a bitmap font the item's size comes from the laid-out bitmap text, not the system
        // font.
        if (bitmapFont != null) {
            int justify = Graphics.LEFT;

            if (centered) {
                justify = Graphics.HCENTER;
            } else if (rightAligned) {
                justify = Graphics.RIGHT;
            }

            bitmapText = bitmapFont.createLayout(text);
            bitmapText.layout(bitmapText.getWidth(),
                    bitmapText.getWidth(), borderLeft, justify);

            extraHeight = bitmapText.getHeight();
            extraWidth = bitmapText.getWidth();
        }
    }

    public void paintContent(final int x, final int y, final int left,
            final int right, final Graphics g) {
        int textX = x - scrollX;
        
        if (this.bitmapFont != null) {
            if (bitmapText != null) {
                bitmapText.draw(textX, y, g);
                return;
            }
        }

        g.setColor(textColor);
        g.setFont(font);
        g.drawString(this.text, textX, y, Graphics.TOP | Graphics.LEFT);
    }

    public void applyStyle(final Attributes style) {
        font = style.font;
        textColor = style.color;

        // Style entry 38 names a bitmap font; without it any earlier bitmap font and layout are
        // dropped and the system font is used.
        String key = style.getString(38);

        if (key != null) {
            bitmapFont = BitmapFont.getFont(key);
        } else {
            bitmapFont = null;
            bitmapText = null;
        }

        super.applyStyle(style);
    }

    /**
     * Each call advances the scroll by scrollSpeed, so the scroll rate follows how often it is
     * polled. Always returning true keeps the item animating.
     */
    public boolean isActive() {
        if (scrollX < textWidth) {
            scrollX += scrollSpeed;
        } else {
            scrollX = -extraWidth;
            ++textIndex;
            if (textIndex >= messages.length) {
                textIndex = 0;
            }
            text = messages[textIndex];
            textWidth = font.stringWidth(text);
        }

        return true;
    }
}
