/*
 * Loads bitmap fonts on demand and turns strings into TextLayout objects. getFont caches one
 * instance per resource name and creates it unloaded. The first createLayout call reads the
 * metrics resource and the matching glyph strip image, then maps each character of the text to a
 * glyph index. The glyph offsets, widths, image height and space index go to TextLayout, which
 * also reads tabWidth and minTabGap when wrapping. A load failure makes createLayout return null
 * and leaves the font unloaded, so the next call tries again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Shared by all fonts and keyed by the suffixed resource name that getFont builds.
     */
    private static Hashtable fontCache;
    private Image glyphImage;
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private String charset;
    private int spaceIndex;
    private int imageHeight;
    private boolean caseSensitive;
    private String resourcePath;
    public static int fontVersion;
    public static byte tabWidth;
    public static byte minTabGap;
    
    private BitmapFont(final String resourcePath) {
        this.resourcePath = resourcePath;
    }
    
    public TextLayout createLayout(String text) {
        // glyphImage doubles as the loaded flag; it is set only after all metrics and the image
        // have been read.
        if (this.glyphImage == null) {
            InputStream resourceAsStream = null;
            try {
                resourceAsStream = this.getClass().getResourceAsStream(this.resourcePath);
                if (resourceAsStream == null) {
                    return null;
                }
                final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
                this.caseSensitive = dataInputStream.readBoolean();
                this.charset = dataInputStream.readUTF();
                this.spaceIndex = this.charset.indexOf(' ');
                final int length = this.charset.length();
                this.glyphWidths = new byte[length];
                this.glyphOffsets = new short[length];
                // Offsets are the running sum of the widths: widths 3, 5, 4 give offsets 0, 3, 8
                // into the strip.
                short offset = 0;
                for (int i = 0; i < length; ++i) {
                    final byte glyphWidth = dataInputStream.readByte();
                    this.glyphWidths[i] = glyphWidth;
                    this.glyphOffsets[i] = offset;
                    offset += glyphWidth;
                }
                // the glyph strip image sits next to the metrics file, with an "i" suffix
                this.glyphImage = Image.createImage(this.resourcePath + 'i');
                this.imageHeight = this.glyphImage.getHeight();
                // Cleared once loading succeeds; later calls skip this block because glyphImage is
                // set.
                this.resourcePath = null;
            }
            catch (IOException ex) {
                return null;
            }
            finally {
                if (resourceAsStream != null) {
                    try {
                        resourceAsStream.close();
                    }
                    catch (IOException ex) {}
                }
            }
        }
        if (!this.caseSensitive) {
            text = text.toLowerCase();
        }
        // Codes: -2 is a newline, -4 a tab, -1 a character missing from charset (it gets no width
        // in TextLayout), and anything else is the glyph index.
        final int[] charIndices = new int[text.length()];
        for (int j = text.length() - 1; j >= 0; --j) {
            final char c = text.charAt(j);
            if (c == '\n') {
                charIndices[j] = -2;
            }
            else if (c == '\t') {
                charIndices[j] = -4;
            }
            else {
                charIndices[j] = this.charset.indexOf(c);
            }
        }
        return new TextLayout(this.glyphImage, charIndices, this.glyphOffsets, this.glyphWidths, this.imageHeight, this.spaceIndex, 1);
    }
    
    public static BitmapFont getFont(String name) {
        // With the initial fontVersion of 2, "/menu-font.bmf" becomes "/menu-font.bmf8", and its
        // image is then read from "/menu-font.bmf8i".
        if (BitmapFont.fontVersion < 10) {
            name = name + '8';
        }
        BitmapFont bitmapFont = (BitmapFont) BitmapFont.fontCache.get(name);
        if (bitmapFont == null) {
            System.out.println(name);
            bitmapFont = new BitmapFont(name);
            BitmapFont.fontCache.put(name, bitmapFont);
        }
        return bitmapFont;
    }
    
    static {
        BitmapFont.fontCache = new Hashtable();
        BitmapFont.fontVersion = 2;
        BitmapFont.tabWidth = 20;
        BitmapFont.minTabGap = 5;
    }
}
