/*
 * Extends formatted text with an image placed left, right, above, below or centred behind the
 * text. applyStyle turns a style index into a Graphics anchor code, and layoutContent reserves
 * room for the image by adjusting extraWidth and extraHeight and by computing a vertical offset.
 * paintContent then draws the image and shifts the text bounds to match. setImage and setAlignment
 * clear layoutValid so the next layout picks up the change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A component that displays an image next to text (or behind it)
 */

public class TextItem2 extends FormattedText {
   public Image image;
   /**
    * Anchor code from the Graphics constants: 4 left, 8 right, 16 top, 32 bottom; any other value
    * centres the image behind the text. The default is left.
    */
   private int alignment = Graphics.LEFT;
   private int imageHeight;
   private int imageWidth;
   private int verticalOffset;
   /**
    * Space above the image, read from style key 82.
    */
   private int imagePadding;

   public TextItem2(String text, Image image, Attributes style) {
      super(null, text, 1, style);
      if (image != null) setImage(image);
   }

   public void layoutContent(int extent, int availableWidth) {
      if (image == null) {
         super.layoutContent(extent, availableWidth);
      } else {
         imageWidth = image.getWidth();
         imageHeight = image.getHeight();

         if ((alignment == Graphics.LEFT) ||
                 (alignment == Graphics.RIGHT)) {
            // borderTop is added as the gap beside the image, and the text is laid out in the
            // width that remains.
            imageWidth += borderTop;

            int textWidth = extent - imageWidth;

            super.layoutContent(textWidth, availableWidth - imageWidth);

            if (imageHeight > extraHeight) {
               // When the image is taller than the text, layoutFlags bits 0x30 place the text:
               // both or neither centre it, 0x20 alone puts it at the bottom and 0x10 alone at the
               // top. Example: image 40, text 16, centred gives offset 12, and the block takes the
               // image height.
               int align = layoutFlags & 0x30;

               if ((align == 0x30) || (align == 0)) {
                  verticalOffset = (imageHeight - extraHeight) / 2;
               } else if (align == 0x20) {
                  verticalOffset = imageHeight - extraHeight;
               } else {
                  verticalOffset = 0;
               }
               extraHeight = imageHeight;
            } else {
               verticalOffset = 0;
            }
            // For right alignment across the full width, the text block fills textWidth so the
            // image lands at the far right edge.
            if (fullWidth && (alignment == Graphics.RIGHT)) extraWidth = textWidth;
            extraWidth += imageWidth;
         } else {
            // For stacked layouts borderLeft serves as the gap; the block grows by the image
            // height and takes the wider of text and image.
            imageHeight += borderLeft;

            super.layoutContent(extent, availableWidth);
            extraHeight += imageHeight;
            if (imageWidth > extraWidth) extraWidth = imageWidth;
         }
      }
   }

   public void paintContent(int x, int y, int left, int right, Graphics g) {
      if (image != null) {
         // verticalOffset moves the text, not the image: afterwards y becomes yImage minus the
         // padding, so the text starts at y plus the offset. Example: padding 2 and offset 12 draw
         // the image at y+2 and the text at y+12.
         int yImage = y + imagePadding;

         if (alignment == Graphics.LEFT) {
            g.drawImage(image, x, yImage, Graphics.TOP | Graphics.LEFT);
            x += imageWidth;
            left += imageWidth;
            yImage += verticalOffset;
         } else if (alignment == Graphics.RIGHT) {
            // The image is anchored at its top-right corner at x plus extraWidth, and the text's
            // right bound shrinks by the image width.
            g.drawImage(image, x + extraWidth, yImage, Graphics.TOP | Graphics.RIGHT);
            right -= imageWidth;
            yImage += verticalOffset;
         } else if (alignment == Graphics.TOP) {
            int xMid = left + (right - left) / 2;

            g.drawImage(image, xMid, yImage, Graphics.TOP | Graphics.HCENTER);
            yImage += imageHeight;
         } else if (alignment == Graphics.BOTTOM) {
            int xMid = left + (right - left) / 2;
            // The bottom-centre anchor puts the image's bottom edge extraHeight below yImage.
            int yBottom = yImage + (extraHeight);
            g.drawImage(image, xMid, yBottom, Graphics.BOTTOM | Graphics.HCENTER);
         } else { // CENTER

            int xMid = left + (right - left) / 2;
            int yMid = yImage + (extraHeight / 2);

            // The centred image sits under the text, which keeps its position.
            g.drawImage(image, xMid, yMid, Graphics.VCENTER | Graphics.HCENTER);
         }
         y = yImage - imagePadding;
      }
      super.paintContent(x, y, left, right, g);
   }

   public void applyStyle(Attributes attributes) {
      super.applyStyle(attributes);

      // Style key 7 holds an index from 0 to 4 that maps to the anchor codes; other values leave
      // the alignment unchanged.
      Integer prop = attributes.getInteger(7);

      if (prop != null) {
         switch (prop.intValue()) {
            case 0:
               alignment = Graphics.LEFT;
               break;
            case 1:
               alignment = Graphics.RIGHT;
               break;
            case 2:
               alignment = Graphics.TOP;
               break;
            case 3:
               alignment = Graphics.BOTTOM;
               break;
            case 4:
               alignment = Graphics.VCENTER | Graphics.HCENTER;
               break;
         }
      }

      Integer paddingProp = attributes.getInteger(82);
      if (paddingProp != null) {
         imagePadding = paddingProp;
      }
   }

   public void setImage(Image image) {
      layoutValid = false;
      this.image = image;
   }

   /**
    * Takes the anchor code directly, not the 0 to 4 style index.
    */
   public void setAlignment(int value) {
      alignment = value;
      layoutValid = false;
   }
}
