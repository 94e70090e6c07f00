/*
 * Holds one string as glyph slices of a font strip image and draws it line by line. The
 * constructor splits lines only at newline codes and measures the natural size. layout then
 * measures again with word wrap, storing soft breaks as -3 in charWidths and sizing tabs. draw
 * walks charWidths and starts a new line at each negative value. width, height and lineWidths
 * reflect whichever of the constructor or layout ran last.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLayout
{
    private final Image image;
    private final int[] charIndices;
    /**
     * charOffsets holds each character's x position in the strip. charWidths holds the drawn
     * width, or 0 to skip, -2 for a hard break and -3 for a soft break set by layout.
     */
    private final short[] charOffsets;
    private final byte[] charWidths;
    private final byte[] glyphWidths;
    private final int lineHeight;
    // glyph index of the space character, where lines may be wrapped
    private final int wrapChar;
    private int alignment;
    private int width;
    private int height;
    private int lineCount;
    private int lineSpacing;
    /**
     * Width of each line, indexed by line number; it starts with 20 entries and grows by 10 when
     * the line count reaches its length.
     */
    private short[] lineWidths;
    
    public TextLayout(final Image image, final int[] charIndices, final short[] glyphOffsets, final byte[] glyphWidths, final int lineHeight, final int wrapChar, final int lineSpacing) {
        this.image = image;
        this.charIndices = charIndices;
        this.glyphWidths = glyphWidths;
        this.wrapChar = wrapChar;
        this.lineWidths = new short[20];
        this.lineSpacing = lineSpacing;
        this.charOffsets = new short[charIndices.length];
        this.charWidths = new byte[charIndices.length];
        short lineWidth = 0;
        short maxLineWidth = 0;
        short line = 0;
        for (int i = 0; i < charIndices.length; ++i) {
            final int charIndex = charIndices[i];
            // Missing characters (-1) and tabs (-4) keep width 0 here, so tabs add nothing until
            // layout sizes them.
            if (charIndex != -1) {
                if (charIndex == -2) {
                    if (lineWidth > maxLineWidth) {
                        maxLineWidth = lineWidth;
                    }
                    this.lineWidths[line] = lineWidth;
                    lineWidth = 0;
                    this.charWidths[i] = -2;
                    if (++line >= this.lineWidths.length) {
                        this.lineWidths = this.growArray(this.lineWidths, (byte)10);
                    }
                }
                else if (charIndex != -4) {
                    this.charOffsets[i] = glyphOffsets[charIndex];
                    this.charWidths[i] = glyphWidths[charIndex];
                    lineWidth += glyphWidths[charIndex];
                }
            }
        }
        this.lineWidths[line] = lineWidth;
        if (lineWidth > maxLineWidth) {
            maxLineWidth = lineWidth;
        }
        this.lineCount = line + 1;
        // Spacing goes only between lines: 3 lines of height 10 with spacing 1 give 3 × 11 − 1 =
        // 32.
        this.height = this.lineCount * (lineHeight + lineSpacing) - lineSpacing;
        this.width = maxLineWidth;
        this.lineHeight = lineHeight;
    }
    
    public void draw(final int originX, final int originY, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int clipRight = clipX + clipWidth;
        int x = originX;
        int y = originY;
        // alignment is 0 until layout runs, so draw starts out left-aligned; for RIGHT and
        // HCENTER, originX is the right edge or the centre of each line.
        final boolean alignRight = this.alignment == Graphics.RIGHT;
        final boolean alignCenter = this.alignment == Graphics.HCENTER;
        if (alignCenter) {
            x = originX - this.lineWidths[0] / 2;
        }
        else if (alignRight) {
            x = originX - this.lineWidths[0];
        }
        int line = 0;
        for (int i = 0; i < this.charOffsets.length; ++i) {
            final byte charWidth = this.charWidths[i];
            if (charWidth != 0) {
                if (charWidth < 0) {
                    // negative widths mark line breaks
                    ++line;
                    if (alignCenter) {
                        x = originX - this.lineWidths[line] / 2;
                    }
                    else if (alignRight) {
                        x = originX - this.lineWidths[line];
                    }
                    else {
                        x = originX;
                    }
                    y += this.lineHeight + this.lineSpacing;
                }
                else if (x < clipRight) {
                    if (this.charIndices[i] != -4) {
                        // Clipping to the glyph cell and drawing the whole strip shifted left by
                        // the glyph's offset (anchor TOP|LEFT) shows only that glyph; the saved
                        // clip is then restored for the next glyph.
                        graphics.clipRect(x, y, charWidth, this.lineHeight);
                        graphics.drawImage(this.image, x - this.charOffsets[i], y, 20);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                    x += charWidth;
                }
            }
        }
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    /**
     * Wraps the text again for availableWidth and records alignment and spacing for draw. It can
     * run again with another width because soft breaks from earlier runs are undone first. extent
     * is the limit only until the first non-newline character has been processed.
     */
    public void layout(int extent, final int availableWidth, final int lineSpacing, final int alignment) {
        this.alignment = alignment;
        this.lineSpacing = lineSpacing;
        int line = 0;
        short lineWidth = 0;
        short maxLineWidth = 0;
        int breakIndex = -1;
        short widthAtBreak = 0;
        int lineStart = 0;
        for (int i = 0; i < this.charWidths.length; ++i) {
            byte charWidth = this.charWidths[i];
            final int charIndex = this.charIndices[i];
            if (charWidth == -3 && charIndex != -4) {
                // soft break from an earlier layout: restore the glyph width
                charWidth = this.glyphWidths[charIndex];
                this.charWidths[i] = charWidth;
            }
            else if (charWidth == -2) {
                this.lineWidths[line] = lineWidth;
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
                lineStart = i + 1;
                ++line;
                if (line >= this.lineWidths.length) {
                    this.lineWidths = this.growArray(this.lineWidths, (byte)10);
                }
                lineWidth = 0;
                continue;
            }
            // Tabs and characters whose index equals wrapChar are break candidates; the latest one
            // before an overflow is used.
            if (charIndex == this.wrapChar || charIndex == -4) {
                breakIndex = i;
                widthAtBreak = lineWidth;
            }
            if (charIndex == -4) {
                // A tab advances to the next multiple of tabWidth, plus one more stop if the gap
                // would be under minTabGap. With 20 and 5, a line at 30 gets 10; a line at 37 gets
                // 3, raised to 23.
                this.charWidths[i] = (byte)(BitmapFont.tabWidth - lineWidth % BitmapFont.tabWidth);
                if (this.charWidths[i] < BitmapFont.minTabGap) {
                    this.charWidths[i] += BitmapFont.tabWidth;
                }
                lineWidth += this.charWidths[i];
            }
            else {
                lineWidth += charWidth;
            }
            // breakIndex must lie after lineStart, which rules out candidates from earlier lines
            // and one at the very start of a line; a word wider than the line overflows.
            if (lineWidth > extent && breakIndex > lineStart) {
                // The break character is dropped and the text after it moves down. In "ab cd" with
                // glyphs of 5, a space of 3 and a limit of 15, c brings the line to 18, leaving 18
                // − (10 + 3) = 5 on the new line and 10 on the old one.
                lineWidth -= widthAtBreak + this.charWidths[breakIndex];
                this.charWidths[breakIndex] = -3;
                lineStart = breakIndex + 1;
                this.lineWidths[line] = widthAtBreak;
                if (widthAtBreak > maxLineWidth) {
                    maxLineWidth = widthAtBreak;
                }
                ++line;
                if (line >= this.lineWidths.length) {
                    this.lineWidths = this.growArray(this.lineWidths, (byte)10);
                }
            }
            extent = availableWidth;
        }
        this.lineWidths[line] = lineWidth;
        if (lineWidth > maxLineWidth) {
            maxLineWidth = lineWidth;
        }
        this.lineCount = line + 1;
        this.width = maxLineWidth;
        this.height = this.lineCount * (this.lineHeight + lineSpacing) - lineSpacing;
    }
    
    public int getLineHeight() {
        return this.lineHeight;
    }
    
    private short[] growArray(final short[] array, final byte growBy) {
        final short[] grown = new short[array.length + growBy];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }
}
