/*
 * Draws a checkbox or radio-button icon to the left of an inherited text item. Layout fetches the
 * checked and unchecked icons, reserves their width and height, and lays out the text in the space
 * left; painting draws the current icon, then shifts the text right by the reserved width and down
 * by any height difference. The icon images are static, drawn once on first use and shared by
 * every instance. setSelected and toggle only swap between the two prepared icons, so before the
 * first layout the swap yields null and no icon is drawn until layoutContent runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CheckItem extends TextItem2 {
    /**
     * Static, so the first item to need a shape draws it with its own iconColor and later items
     * reuse that image.
     */
    private static Image checkboxImage, checkboxSelectedImage;

    private static Image radioImage, radioSelectedImage;

    private boolean square;

    private Image selectedIcon;

    private Image unselectedIcon;

    public boolean selected;

    private Image currentIcon;

    /**
     * Horizontal space reserved for the icon: the wider icon plus borderTop, set by layoutContent
     * and used by paintContent to move the text.
     */
    private int iconWidth;

    /**
     * How far the text is pushed down so it lines up with the bottom of a taller icon; zero when
     * the text is at least as tall as the icon.
     */
    private int iconYOffset;

    public boolean hasIcon;

    private int itemType;

    private int iconColor;

    private boolean noUnselectedIcon;

    public CheckItem(final String name, final Image image, final int type,
            final Attributes style) {
        super(name, image, style);
        // types 1 and 2 draw an icon; type 2 uses a square box
        this.hasIcon = (type == 1) || (type == 2);
        this.itemType = type;
        square = (type == 2);
    }

    /**
     * Items without an icon take the plain text layout; otherwise the icon size is subtracted
     * before the text is laid out and added back to the totals afterwards.
     */
    public void layoutContent(int extent, int availableWidth) {
        if (!hasIcon) {
            super.layoutContent(extent, availableWidth);
            return;
        }

        if (selectedIcon == null) {
            selectedIcon = createCheckedIcon();
        }

        if (unselectedIcon == null) {
            if (!noUnselectedIcon) {
                unselectedIcon = createUncheckedIcon();
            }
        }

        int iconW = selectedIcon.getWidth();
        if (!noUnselectedIcon && unselectedIcon.getWidth() > iconW) {
            iconW = unselectedIcon.getWidth();
        }

        // Example: a 12-pixel icon with borderTop 2 reserves 14 pixels, and the text gets extent
        // and width reduced by 14.
        iconW += borderTop;
        this.iconWidth = iconW;

        int iconH = selectedIcon.getHeight();

        if (!noUnselectedIcon && (unselectedIcon.getHeight() > iconH)) {
            iconH = unselectedIcon.getHeight();
        }

        super.layoutContent(extent - iconW, availableWidth - iconW);

        extraWidth += iconW;
        // Example: text 8 high beside a 12-high icon gives iconYOffset 4 and extraHeight 12, so
        // the text sits level with the icon's bottom.
        if (extraHeight < iconH) {
            iconYOffset = iconH - extraHeight;
            extraHeight = iconH;
        } else {
            iconYOffset = 0;
        }

        if (selected) {
            currentIcon = selectedIcon;
        } else {
            currentIcon = unselectedIcon;
        }
    }

    /**
     * Returns the shared checked image for this item's shape, drawing it on the first call only: a
     * double-outlined square with both diagonals for type 2, or a filled dot inside a white circle
     * on a coloured square for the radio shape.
     */
    private Image createCheckedIcon() {
        Image image;
        Graphics g;

        if (square) {
            if (checkboxSelectedImage == null) {
                checkboxSelectedImage = Image.createImage(12, 12);
                g = checkboxSelectedImage.getGraphics();

                g.setColor(iconColor);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);

                g.drawLine(0, 0, 11, 11);
                g.drawLine(11, 0, 0, 11);
            }

            image = checkboxSelectedImage;
        } else {
            if (radioSelectedImage == null) {
                radioSelectedImage = Image.createImage(11, 11);
                g = radioSelectedImage.getGraphics();

                g.setColor(iconColor);
                g.fillRect(0, 0, 12, 12);

                g.setColor(0xFFFFFF);
                g.fillArc(1, 1, 9, 9, 0, 360);

                g.setColor(iconColor);
                g.fillArc(3, 3, 5, 5, 0, 360);
            }

            image = radioSelectedImage;
        }

        return image;
    }

    /**
     * Same as the checked icon without the mark: an empty double outline for the square, an empty
     * white circle for the radio shape, cached in its own static field.
     */
    private Image createUncheckedIcon() {
        Image image;
        Graphics g;

        if (square) {
            if (checkboxImage == null) {
                checkboxImage = Image.createImage(12, 12);
                g = checkboxImage.getGraphics();

                g.setColor(iconColor);

                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
            }

            image = checkboxImage;
        } else {
            if (radioImage == null) {
                radioImage = Image.createImage(11, 11);
                g = radioImage.getGraphics();

                g.setColor(iconColor);
                g.fillRect(0, 0, 12, 12);

                g.setColor(0xFFFFFF);
                g.fillArc(1, 1, 9, 9, 0, 360);
            }

            image = radioImage;
        }

        return image;
    }

    /**
     * The icon is drawn at the item's top-left corner; the offsets are applied even when no icon
     * is set, so the text keeps its place.
     */
    public void paintContent(int x, int y, int left, int right, final Graphics g) {
        if (hasIcon) {
            if (currentIcon != null) {
                g.drawImage(currentIcon, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += iconWidth;
            left += iconWidth;
            y += iconYOffset;
        }

        super.paintContent(x, y, left, right, g);
    }

    public void applyStyle(final Attributes style) {
        super.applyStyle(style);

        if (hasIcon) {
        }
    }

    /**
     * Only swaps the icon reference; no relayout or repaint is requested here.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            currentIcon = selectedIcon;
        } else {
            currentIcon = unselectedIcon;
        }
    }

    public void toggle() {
        setSelected(!selected);
    }
}
