import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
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
    
    public TextLayout createLayout(String lowerCase) {
        if (this.glyphImage == null) {
            InputStream resourceAsStream = null;
            try {
                resourceAsStream = this.getClass().getResourceAsStream(this.resourcePath);
                if (resourceAsStream == null) {
                    return null;
                }
                final DataInputStream dataInputStream2;
                final DataInputStream dataInputStream = dataInputStream2 = new DataInputStream(resourceAsStream);
                this.caseSensitive = dataInputStream.readBoolean();
                final String s;
                this.charset = (s = dataInputStream2.readUTF());
                this.spaceIndex = s.indexOf(' ');
                final int length = s.length();
                this.glyphWidths = new byte[length];
                this.glyphOffsets = new short[length];
                short n = 0;
                for (int i = 0; i < length; ++i) {
                    final byte glyphWidth;
                    final byte b = glyphWidth = dataInputStream2.readByte();
                    this.glyphWidths[i] = glyphWidth;
                    this.glyphOffsets[i] = n;
                    n += b;
                }
                // the glyph strip image sits next to the metrics file, with an "i" suffix
                this.glyphImage = Image.createImage(String.valueOf(this.resourcePath) + 'i');
                this.imageHeight = this.glyphImage.getHeight();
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
                    catch (IOException ex3) {}
                }
            }
        }
        if (!this.caseSensitive) {
            lowerCase = lowerCase.toLowerCase();
        }
        final int length2 = lowerCase.length();
        final int[] array = new int[length2];
        for (int j = length2 - 1; j >= 0; --j) {
            final char char1;
            if ((char1 = lowerCase.charAt(j)) == '\n') {
                array[j] = -2;
            }
            else if (char1 == '\t') {
                array[j] = -4;
            }
            else {
                array[j] = this.charset.indexOf(char1);
            }
        }
        return new TextLayout(this.glyphImage, array, this.glyphOffsets, this.glyphWidths, this.imageHeight, this.spaceIndex, 1);
    }
    
    public static BitmapFont getFont(String string) {
        if (BitmapFont.fontVersion < 10) {
            string = String.valueOf(string) + '8';
        }
        BitmapFont bitmapFont;
        if ((bitmapFont = (BitmapFont) BitmapFont.fontCache.get(string)) == null) {
            final String s = string;
            string.lastIndexOf(46);
            System.out.println(s);
            bitmapFont = new BitmapFont(s);
            BitmapFont.fontCache.put(string, bitmapFont);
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
