/*
 * Implements an editable text field with multi-tap keypad entry, a blinking caret and caret
 * movement across wrapped lines. handleKey either cycles a pending character held in currentChar
 * or commits it through insertChar. isActive is polled periodically; it commits a pending
 * character after a one-second pause and toggles caret visibility every half second. layoutContent
 * recomputes the wrapped lines and the caret's line, column and pixel position. paintContent then
 * uses these to draw the text before the caret, the pending character and the text after it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends FormattedText {

  /*
   * final static data
   */
  public static final Command clearCommand = new Command("Clear", Command.ITEM, 2);

  /**
   * Upper bound on text length; insertChar and the digit and multi-tap branches of handleKey
   * ignore input once the text reaches it.
   */
  private int maxSize;
  private int constraints;
  /**
   * Placeholder shown at the caret when nothing is pending; currentChar differing from baseChar
   * means a multi-tap character is pending and not yet committed to the text.
   */
  private char baseChar = '|';
  public char currentChar = baseChar;
  /**
   * Rendered glyphs used instead of font measurements whenever blockFactory is set.
   */
  private TextLayout baseCharGlyph, currentGlyph;
  private boolean caretVisible;
  /**
   * Time of the last caret visibility toggle in isActive.
   */
  private long lastBlinkTime;
  private int savedWidth, savedHeight;
  public String labelText;
  /**
   * Real content of a password field, while text holds the same number of asterisks.
   */
  private String plainText;
  private boolean password;
  private boolean numericMode;
  /**
   * Cycled from 0 to 3 by the pound key: 1 capitalizes sentence starts, 2 upper-cases every
   * letter, 3 accepts digits only.
   */
  public int inputMode;
  private boolean capitalizeNext;
  /**
   * Copy of lines from the last layout, each extended by the space or newline that followed it in
   * text, so that summed line lengths map to offsets in text.
   */
  private String[] wrappedLines;
  /**
   * Caret offset within the whole text, as opposed to lineCaretPos, which is the column within
   * currentLine.
   */
  private int caretPos;
  /**
   * caretX and caretY are pixel offsets of the caret from the content origin; caretY moves in
   * steps of lineHeight.
   */
  private int lineCaretPos, lineIndex, caretX, caretY, currentCharWidth;
  private String currentLine;
  /**
   * Key last used for multi-tap, compared with the next key to decide between cycling and
   * committing.
   */
  private int lastKey;
  public long lastKeyTime;
  /**
   * Position within the current key's character string; pressing the same key again advances it,
   * wrapping to 0.
   */
  private int cycleIndex;

  /*
   * static data
   */

  private static final String hashChars = null;

  /**
   * Multi-tap character sets indexed by digit key minus KEY_NUM0; each string is cycled in order.
   */
  private static final String[] keyChars = {
    " 0",
    ".,!?:/@_-+1",
    "abc\344" + '\u0032',
    "def" + '\u0033',
    "ghi" + '\u0034',
    "jkl" + '\u0035',
    "mno\366" + '\u0036',
    "pqrs\337" + '\u0037',
    "tuv\374" + '\u0038',
    "wxyz" + '\u0039'
  };

  /**
   * layoutDirty is false until the first layout after applyStyle, and while it is false
   * layoutContent moves the caret to the end of the text.
   */
  private boolean layoutDirty, numericOnly, decimalMode, emailMode;
  /**
   * Caret line split at lineCaretPos; drawn separately so the caret character can sit between the
   * two parts.
   */
  private String textBeforeCaret, textAfterCaret;
  private int afterCaretWidth;
  /**
   * Pixel height of one line plus borderLeft; the step used for caretY and the cached caret-line
   * area.
   */
  private int lineHeight;
  
  /*
   * Synchronisation lock
   */
  public final Object lock = new Object();

  /*
   * public methods
   */

  public TextFieldItem(String label, String existingText, int maxSize,
                       int constraints, Attributes attributes) {

    super(label, existingText, 3, attributes);

    this.constraints = constraints;

    this.maxSize = maxSize;

    // Without a label the field falls back to a default label text.
    if (label != null)
      labelText = label;
    else {
      labelText = "Input";

    }

    // Password fields are masked immediately by passing the initial text through updateText.
    if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
      password = true;
      updateText(existingText);
    }

    // Plain NUMERIC, without DECIMAL or PHONENUMBER, sets numericMode; applyConstraints then
    // derives the remaining flags.
    if ((constraints & TextField.NUMERIC) == TextField.NUMERIC
          && (constraints & TextField.DECIMAL) != TextField.DECIMAL
          && (constraints & TextField.PHONENUMBER) != TextField.PHONENUMBER) {
      numericMode = true;
    }

    applyConstraints(constraints);

  }

  /**
   * Masks password fields: plainText keeps the real string and setText receives one asterisk per
   * character, so "abc" is shown as "***". A null string is passed on unmasked.
   */
  public void updateText(String s) {
    if (password) {
      plainText = s;
      // fill with asterisk chars
      if (s != null) {
        int len = s.length();
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++)
          sb.append('*');
        s = sb.toString();
      }
    }

    setText(s);

    // input mode 1: capitalize the first letter of a sentence
    if ((s == null || s.length() == 0) && inputMode == 1)
        capitalizeNext = true;

  }

  /**
   * Derives editing flags from TextField constraint bits. In the shown code the password and email
   * flags are set only here and in the constructor, and never cleared.
   */
  public void applyConstraints(int newConstraints) {
    this.constraints = newConstraints;
    
    // get password
    if ((constraints & TextField.PASSWORD) == TextField.PASSWORD)
        password = true;
    
    // get numeric mode
    if ((constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC) {
        // The masked value is compared with NUMERIC rather than tested bitwise, so only the
        // NUMERIC constraint itself matches; numericOnly then stops the pound key from changing
        // the input mode.
        numericOnly = true;
        inputMode = 3;
        numericMode = true;
    } else
        numericOnly = false;
    
    // get decimal numeric mode
    if ((constraints & TextField.DECIMAL) == TextField.DECIMAL) {
        numericOnly = true;
        decimalMode = true;
        inputMode = 3;
    } else
        decimalMode = false;
    
    if ((constraints & TextField.EMAILADDR) == TextField.EMAILADDR)
        emailMode = true;
    
    // get autocapsing
    if ((constraints & TextField.INITIAL_CAPS_WORD) == TextField.INITIAL_CAPS_WORD) {
        // Capitalization starts when the text is empty or its trimmed form ends in . ! or ?; e.g.
        // "Done. " trims to "Done.", so the next letter is upper-cased.
        inputMode = 1;

        String trim = text != null ? text.trim() : "";
        if (trim.length() == 0
              || ".!?".indexOf(trim.charAt(trim.length() - 1)) != -1)
            capitalizeNext = true;
    }
    
  }

  /**
   * Delegates to the superclass when swapped is false. Otherwise it draws the caret line in three
   * pieces: the text before the caret, the pending character when caretVisible is set, and the
   * text after the caret. Other lines are drawn whole with the same alignment.
   */
  public void paintContent(int x, int y, int left, int right, Graphics g) {
        
    if (!swapped) {
      super.paintContent(x, y, left, right, g);
      
      return;
    }

    if (swapped) {
      int drawPos;

      // With a block factory the superclass draws the text and only the caret glyph is added;
      // right alignment narrows the area by the glyph width so the glyph fits at the right edge.
      if (blockFactory != null) {

        if (rightAligned) {
          super.paintContent(x, y, left, right - currentCharWidth, g);
        } else
          super.paintContent(x, y, left, right, g);

        if (caretVisible) {
          if (centered) {
            drawPos = left + (right - left) / 2;
            currentGlyph.draw(drawPos + caretX / 2, y + caretY, g);
          } else {
            if (rightAligned) {
              drawPos = right - currentCharWidth;
            } else {
              drawPos = x + caretX;
            }

            currentGlyph.draw(drawPos, y + caretY, g);
          }
        }
      } else {

        g.setFont(font);
        g.setColor(color);

        drawPos = 0;
        if (centered) {
          drawPos = left + (right - left) / 2;
        }

        if (text != null) {
          for (int i = 0; i < lines.length; i++) {
            if (i == lineIndex) {
              if (rightAligned) {
                // Right-aligned pieces are built leftward from the right edge: the after-caret
                // text first, then the caret character, then the before-caret text, each shifted
                // by the widths already drawn.
                drawPos = right;
                g.drawString(textAfterCaret, drawPos, y, Graphics.RIGHT | Graphics.TOP);
                if (caretVisible)
                  g.drawChar(currentChar, drawPos - afterCaretWidth, y, Graphics.RIGHT | Graphics.TOP);
                g.drawString(textBeforeCaret, drawPos - afterCaretWidth - currentCharWidth, y, Graphics.RIGHT | Graphics.TOP);
              } else if (centered) {
                // The caret line is caretX + currentCharWidth + afterCaretWidth wide; starting
                // half that width left of center and advancing by each piece keeps the parts
                // contiguous. E.g. center 120 with widths 40, 6 and 20 starts at 87.
                int linePos = drawPos - (caretX + currentCharWidth + afterCaretWidth) / 2;
                g.drawString(textBeforeCaret, linePos, y, Graphics.LEFT | Graphics.TOP);
                linePos += caretX;
                if (caretVisible)
                  g.drawChar(currentChar, linePos, y, Graphics.LEFT | Graphics.TOP);
                linePos += currentCharWidth;
                g.drawString(textAfterCaret, linePos, y, Graphics.LEFT | Graphics.TOP);
              } else {
                drawPos = x;
                g.drawString(textBeforeCaret, drawPos, y, Graphics.LEFT | Graphics.TOP);
                drawPos += caretX;
                if (caretVisible)
                  g.drawChar(currentChar, drawPos, y, Graphics.LEFT | Graphics.TOP);
                drawPos += currentCharWidth;
                g.drawString(textAfterCaret, drawPos, y, Graphics.LEFT | Graphics.TOP);
              }
            } else {
              String s = lines[i];

              if (rightAligned) {
                drawPos = right;
                g.drawString(s, drawPos, y, Graphics.RIGHT | Graphics.TOP);
              } else if (centered) {
                g.drawString(s, drawPos, y, Graphics.HCENTER | Graphics.TOP);
              } else {
                drawPos = x;
                g.drawString(s, drawPos, y, Graphics.LEFT | Graphics.TOP);
              }
            }

            // Only the first line starts at x; every later line starts at left.
            x = left;
            y += lineHeight;
          }
        } else {
          // Empty text: only the caret character is drawn, at the aligned position.
          if (caretVisible) {
            if (rightAligned) {
              drawPos = right;
              g.drawChar(currentChar, drawPos, y, Graphics.RIGHT | Graphics.TOP);
            } else if (centered)
              g.drawChar(currentChar, drawPos, y, Graphics.HCENTER | Graphics.TOP);
            else
              g.drawChar(currentChar, x, y, Graphics.LEFT | Graphics.TOP);
          }
        }
      }

      return;
    }

    super.paintContent(x, y, left, right, g);

    if (caretVisible && swapped && text == null) {
      g.setFont(font);
      g.setColor(color);
    }
  }

  /**
   * Runs the superclass layout and enforces a minimum size. It then rebuilds wrappedLines and
   * recomputes the caret line, column and pixel position from lineIndex and lineCaretPos.
   */
  public void layoutContent(int extent, int availableWidth) {

    super.layoutContent(extent, availableWidth);

    if (font == null)
      font = Font.getDefaultFont();

    // remember the measured size and enforce the minimum size
    savedWidth = extraWidth;
    // savedWidth and savedHeight keep the measured size before extraWidth and extraHeight are
    // raised to at least index and count.
    savedHeight = extraHeight;
    if (extraWidth < index)
      extraWidth = index;
    if (extraHeight < count)
      extraHeight = count;
    else if (block != null && extraHeight < block.getLineHeight())
      extraHeight = savedHeight = block.getLineHeight();

    if (block != null)
      lineHeight = block.getLineHeight() + borderLeft;
    else 
      lineHeight = font.getHeight() + borderLeft;

    if (lines != null) {
      boolean correct = false;
      int num = lines.length;
      String[] newLines = new String[num];
      int repaired = 0;
      // line_changed is true when an earlier wrap exists, letting the loop detect a line that grew
      // by taking text from the line below.
      boolean line_changed = (wrappedLines != null);

      for (int i = 0; i < num; i++) {
        String line = lines[i];
        repaired += line.length();

        if (repaired < text.length()) {
          char c = text.charAt(repaired);

          if (c == ' ' || c == '\n') {
            line = line + c;
            repaired++;
          }
        }

        newLines[i] = line;

        // If the caret is on line i+1 and line i grew by diff characters, a caret within the first
        // diff columns now belongs to line i; lineIndex, lineCaretPos and caretX are moved onto
        // that line.
        if (line_changed && lineIndex == i + 1 && i < wrappedLines.length) {
          String previousline = wrappedLines[i];

          if (previousline.length() < line.length()) {
            int diff = line.length() - previousline.length();

            if (lineCaretPos <= diff) {
              lineIndex--;
              lineCaretPos += previousline.length();
              caretX += font.stringWidth(previousline);
            }
          }
        }

        // On the caret line, a negative column is clamped to 0 before the line is split at it.
        if (i == lineIndex) {
          currentLine = line;

          if (lineCaretPos < 0)
            lineCaretPos = 0;

          if (lineCaretPos <= line.length()) {
            textBeforeCaret = line.substring(0, lineCaretPos);
            textAfterCaret = line.substring(lineCaretPos);

            if (rightAligned || centered)
              afterCaretWidth = font.stringWidth(textAfterCaret);

            // correct is set when the caret overflowed the previous line, so caretX has to be
            // remeasured from the new split.
            if (correct)
              caretX = font.stringWidth(textBeforeCaret);
          } else {
            // Caret past this line's end: the excess carries to the next line, which the loop
            // reaches next because lineIndex now equals i+1. E.g. column 7 on a 5-character line
            // becomes column 2 of the following line. On the last line the caret is clamped to the
            // end instead.
            if (i < lines.length - 1) {
              correct = true;

              lineCaretPos -= line.length();
              lineIndex++;
              caretY += lineHeight;
            } else {
              textBeforeCaret = line;
              textAfterCaret = "";
              lineCaretPos = line.length();
              caretX = font.stringWidth(line);
            }
          }

        }
      }

      wrappedLines = newLines;
    }

    int len = (text == null ? 0 : text.length());

    // On the first layout after applyStyle, or when the caret offset exceeds the text length, the
    // caret is moved to the end of the text.
    if (!layoutDirty || caretPos > len) {
      layoutDirty = true;

      if (text != null) {
        if (block == null) {
          caretPos = text.length();
          lineIndex = wrappedLines.length - 1;
          currentLine = wrappedLines[lineIndex];
          lineCaretPos = currentLine.length();
          caretX = font.stringWidth(currentLine);
          caretY = lineHeight * (wrappedLines.length - 1);
          lines[lines.length - 1] += " ";
        } else {
          caretPos = text.length();
          // With a block, the caret sits after the block's last line, at its full width.
          caretX = block.getWidth();
          caretY = block.getHeight() - block.getLineHeight();
        }
      } else {
        // Empty text puts the caret at the origin with no current line.
        caretPos = lineIndex = lineCaretPos = caretX = caretY = 0;
        currentLine = null;
      }
    }

    // E.g. lineIndex 2 with lineHeight 14 gives cachedX 28.
    if (lineIndex > 0) {
      // area of the caret line
      cachedHeight = 0;
      cachedX = lineIndex * lineHeight;
      cachedY = extraWidth;
      cachedLength = lineHeight;
    }

    screen = getScreen();
  }

  /**
   * Clears layoutDirty so the next layout moves the caret to the end. It then reads attribute 29
   * into numericMode and the first character of attribute 31 as the caret character. Changing that
   * character also replaces any pending character, because currentChar is reset with it.
   */
  public void applyStyle(Attributes attributes) {

    layoutDirty = false;

    super.applyStyle(attributes);

    Boolean numeric = attributes.getBoolean(29);

    if (numeric != null)
      numericMode = numeric;

    synchronized (lock) {

      String s = attributes.getString(31);

      if (s != null) {
        char newChar = s.charAt(0);

        if (newChar != baseChar)
          baseChar = currentChar = newChar;
      }
    }

    // The caret glyph is rebuilt from baseChar so its width can be measured below.
    if (blockFactory != null) {
      baseCharGlyph = blockFactory.createLayout("" + baseChar);
      currentGlyph = baseCharGlyph;
    }

    if (blockFactory != null)
      currentCharWidth = currentGlyph.getWidth();
    else
      currentCharWidth = font.charWidth(currentChar);
  }

  /**
   * Commits currentChar at caretPos and advances caretPos, lineCaretPos and caretX; caretX moves
   * by the character's width, or by an asterisk's width for passwords. It then resets the pending
   * character to baseChar and re-sets the text. Does nothing once the text length reaches maxSize.
   */
  public void insertChar() {

    if (text != null && text.length() >= maxSize)
      return;

    char c = currentChar;
    // Password fields edit plainText, and updateText masks the result again.
    String s = text;
    int cw = 0;

    if (password) {
      s = plainText;

      if (blockFactory != null)
        cw = blockFactory.createLayout("*").getWidth();
      else
        cw = font.charWidth('*');

    } else {
      if (blockFactory != null)
        cw = currentGlyph.getWidth();
      else
        cw = font.charWidth(c);
    }
    
    
    caretX += cw;

    String newString;

    if (s == null)
      newString = "" + c;
    else
      newString = s.substring(0, caretPos) + c + s.substring(caretPos);

    caretPos++;
    lineCaretPos++;

    // A sentence end (. ! ?) sets capitalizeNext. A space also sets it in mode 1 or while it is
    // already set, so typing '.' then ' ' keeps it true. Any other character clears it.
    if (((inputMode == 1 || capitalizeNext) && c == ' ')
          || c == '.' || c == '!' || c == '?')
      capitalizeNext = true;
    else
      capitalizeNext = false;

    currentChar = baseChar;

    if (blockFactory != null)
      currentGlyph = baseCharGlyph;
    else
      currentCharWidth = font.charWidth(currentChar);

    updateText(newString);

    // Listeners are notified only when the screen is an ItemListener.
    if (getScreen() instanceof ItemListener)
      notifyChanged();
  }

  /**
   * Polled timer hook that returns true when the caret visibility toggled and a repaint is due, at
   * most once per 500 ms. It first commits a pending character once 1000 ms have passed without a
   * key press. Returns false while swapped is false.
   */
  public boolean isActive() {

    if (!swapped)
       return false;
    
    long millis = System.currentTimeMillis();

    synchronized (lock) {
      if (currentChar != baseChar && millis - lastKeyTime >= 1000L) {
        insertChar();
      }
    }

    if (millis - lastBlinkTime > 500L) {
      lastBlinkTime = millis;
      caretVisible = !caretVisible;
      return true;
    }

    return false;
  }

  /**
   * Handles one key under lock, in order: pound changes mode, then digits in mode 3, then
   * multi-tap letters, then clear and navigation. Each step returns as soon as it consumes the
   * key.
   */
  public boolean handleKey(int keyCode, int action) {
    synchronized (lock) {
      //this means change input mode
      if (keyCode == Canvas.KEY_POUND && !numericOnly) {
        // Mode 3 wraps back to 0; any pending character is committed before the new mode takes
        // effect.
        inputMode++;
        if (inputMode > 3)
          inputMode = 0;

        if (currentChar != baseChar)
          insertChar();

        if (inputMode == 1)
          capitalizeNext = true;
        else
          capitalizeNext = false;

        return true;
      }

      int len = (text == null ? 0 : text.length());

      // in 123 mode, only digits are accepted input but the SOFT_KEY_CLEAR
      if (inputMode == 3) {
        // In mode 3 a digit key is inserted at once as the digit keyCode - KEY_NUM0, with no
        // multi-tap cycling.
        if (len < maxSize && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
          currentChar = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);

          if (blockFactory != null)
            currentGlyph = blockFactory.createLayout("" + currentChar);

          insertChar();

          return true;

        } else {
          // In decimal mode star or pound inserts the exponent separator; a second attempt is
          // ignored once the text already contains it.
          if (decimalMode && len < maxSize && (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)) {
            if (text == null || text.indexOf(LocaleStrings.exponentSeparator) == -1) {
              currentChar = LocaleStrings.exponentSeparator;

              if (blockFactory != null)
                currentGlyph = blockFactory.createLayout("" + LocaleStrings.exponentSeparator);

              insertChar();
              return true;

            }
          }
        }
      }
      
      // Multi-tap applies only outside mode 3, below maxSize, and for digit, star or pound keys;
      // other keys fall through to clearing and navigation.
      if (inputMode == 3 || len >= maxSize ||
          (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_POUND
          && keyCode != Canvas.KEY_STAR)
        ;
      else {
        String str;
        if (keyCode == Canvas.KEY_POUND)
          str = hashChars;
        else if (keyCode == Canvas.KEY_STAR)
          str = ".,!?:/@_-+";
        else
          str = keyChars[keyCode - Canvas.KEY_NUM0];

        // A key without a character set is not consumed.
        if (str == null || str.length() == 0)
          return false;

        lastKeyTime = System.currentTimeMillis();

        int cycleMax = str.length();

        // Repeating the key while its character is still pending moves to the next character in
        // its set; a different key commits the pending one and starts at index 0.
        if (keyCode == lastKey && currentChar != baseChar) { 
          // cycle through possible chars
          cycleIndex++;
          if (cycleIndex >= cycleMax)
            cycleIndex = 0;
        } else {
          // we have a different key
          if (currentChar != baseChar)
            insertChar();
          cycleIndex = 0;
          lastKey = keyCode;
        }

        char c = str.charAt(cycleIndex);

        // input mode 2: upper case
        if (inputMode == 2 || capitalizeNext)
          c = Character.toUpperCase(c);

        if (blockFactory != null )
          currentGlyph = blockFactory.createLayout("" + c);
        else
          currentCharWidth = font.charWidth(c);

        currentChar = c;
        
        // A one-character set has nothing to cycle, so it is committed immediately.
        if (cycleMax == 1)
          insertChar();

        return true;
      }
      
      // default text input

      boolean cleared = false;

      // Saved because insertChar below resets currentChar to baseChar.
      char oldCurrentChar = currentChar;
      
      // -8: clear key
      if ((len > 0 || currentChar != baseChar) && keyCode == -8)
            return deleteChar();

      // Navigation first commits a pending character; cleared records this for the DOWN and RIGHT
      // branches.
      if (currentChar != baseChar) {
        insertChar();
        cleared = true;
      }


      if (text == null)
        return false;
      
      // Moves to the previous line at the same column, clamped to that line's length. caretPos
      // first drops by lineCaretPos to the old line's start, then by the part of the new line
      // after the caret. E.g. column 3 below a 10-character line drops 3 then 7.
      if (action == Canvas.UP) {
        if (block != null)
          return false;

        if (lineIndex == 0)
          return false;

        lineIndex--;
        caretY -= lineHeight;
        currentLine = wrappedLines[lineIndex];

        String line;
        if (lineCaretPos < currentLine.length())
          line = currentLine.substring(0, lineCaretPos);
        else
          line = currentLine;

        textBeforeCaret = line;

        // adjust text pointer
        caretPos -= lineCaretPos;
        caretX = font.stringWidth(line);
        lineCaretPos = line.length();
        caretPos -= (currentLine.length() - line.length());

        textAfterCaret = currentLine.substring(lineCaretPos);
        afterCaretWidth = font.stringWidth(textAfterCaret);

        cachedX = lineIndex * lineHeight;

      } else if (action == Canvas.DOWN) {
        if (block != null)
          return false;

        // caretPos reaches the next line's start by adding the rest of the current line, one more
        // if a character was just committed, then adds the new column. E.g. column 2 of an
        // 8-character line: +6 then +2.
        if (lines != null && lineIndex < lines.length - 1) {
          int sourceSize = currentLine.length();
          
          if (cleared) // one char added
            sourceSize++;

          lineIndex++;
          caretY += lineHeight;
          currentLine = wrappedLines[lineIndex];

          String line;
          if (lineCaretPos < currentLine.length())
            line = currentLine.substring(0, lineCaretPos);
          else
            line = currentLine;

          textBeforeCaret = line;

          // record text pointer
          caretPos += sourceSize - lineCaretPos;
          caretX = font.stringWidth(line);
          lineCaretPos = line.length();
          caretPos += line.length();

          textAfterCaret = currentLine.substring(lineCaretPos);
          afterCaretWidth = font.stringWidth(textAfterCaret);

          cachedX = lineIndex * lineHeight;
        } else
            return false;
           
      } else if (action == Canvas.LEFT) {
        
        // With a block layout, LEFT deletes instead of moving.
        if (block != null)
          return deleteChar();

        if (lineCaretPos > 0) {
          caretPos--;
          lineCaretPos--;
          String line;
          int oldCaretX = caretX;

          if (lineCaretPos == 0) {
            caretX = 0;
            line = "";
          }
          else {
            line = currentLine.substring(0, lineCaretPos);
            caretX = font.stringWidth(line);
          }
          
          textBeforeCaret = line;
          textAfterCaret = currentLine.substring(lineCaretPos);
          // afterCaretWidth grows by exactly the width the before-caret text lost.
          afterCaretWidth += (oldCaretX - caretX);

        } else {
          // At column 0 the caret jumps to the end of the previous line; caretPos stays, since a
          // line's start and the previous line's end are the same text offset.
          if (lineIndex > 0) {
            lineIndex--;

            currentLine = wrappedLines[lineIndex];

            lineCaretPos = currentLine.length();
            caretX = font.stringWidth(currentLine);
            caretY -= lineHeight;

            textBeforeCaret = currentLine;
            textAfterCaret = "";
            afterCaretWidth = 0;
          } else
            return false;
        }

      } else if (action == Canvas.RIGHT) {
        
        // The committed character already moved the caret right, so the key is consumed with no
        // further movement.
        if (cleared) // one char was added / typed
            return true;
        
        if (block != null) 
          return false;
        
        if (lineCaretPos < currentLine.length()) {
          lineCaretPos++;
          caretPos++;

          String line = currentLine.substring(0, lineCaretPos);
          caretX = font.stringWidth(line);
          textBeforeCaret = line;

          line = currentLine.substring(lineCaretPos);
          textAfterCaret = line;
          afterCaretWidth = font.stringWidth(textAfterCaret);

        } else {
          if (lineIndex < wrappedLines.length - 1) {
            lineIndex++;
            currentLine = wrappedLines[lineIndex];

            if (cleared) {
              caretX = font.charWidth(oldCurrentChar);
              lineCaretPos = 1;
            } else  {
              textBeforeCaret = "";
              caretX = 0;
              lineCaretPos = 0;
              
              String line = currentLine.substring(lineCaretPos);
              textAfterCaret = line;
              afterCaretWidth = font.stringWidth(textAfterCaret);
            }
            
            caretY += lineHeight;

          } else {
            if (cleared) { // end of text with an addition
              caretX += currentCharWidth;
              textBeforeCaret += oldCurrentChar;
              lineCaretPos++;
              caretPos++;
            } else
                return false;
            }

        }
        
      } else
        return false;

      return true;
    }

  }

  /**
   * Clear key: a pending character is discarded first; otherwise one committed character is
   * removed. With a block factory the last character of the text is removed. Without one, the
   * character before the caret is removed, which at column 0 is the end of the previous line.
   * Synchronized on this object, not on lock.
   */
  private synchronized boolean deleteChar() {
    if (currentChar != baseChar) {
      currentChar = baseChar;
      if (blockFactory != null)
        currentGlyph = baseCharGlyph;
      currentCharWidth = font.charWidth(baseChar);
      return true;
    } else {
      if (blockFactory != null) {
        String currentText = password ? plainText : text;

        if (currentText != null && currentText.length() > 0) {
          lineCaretPos--;
          String newString = currentText.substring(0, currentText.length() - 1);

          // In mode 1 capitalization is re-derived from the shortened text, as applyConstraints
          // does.
          if (inputMode == 1) {
            String trim = newString != null ? newString.trim() : "";

            if (trim.length() == 0
                  || ".!?".indexOf(trim.charAt(trim.length() - 1)) != -1)
              capitalizeNext = true;
          }

          updateText(newString);

          if (getScreen() instanceof ItemListener) {
            notifyChanged();
          }

          return true;
        } else {
          return false;
        }

      } else {

        // Decides below whether the text must be re-set for rewrapping or the caret line can be
        // patched directly.
        boolean onLastLine = (lineIndex == wrappedLines.length - 1);

        if (lineCaretPos > 0) {
          lineCaretPos--;
          caretPos--;

          String lhs = currentLine.substring(0, lineCaretPos);
          String rhs = currentLine
                .substring(lineCaretPos + 1);

          caretX = font.stringWidth(lhs);
          currentLine = lhs + rhs;

          // wrappedLines is patched in place so navigation stays consistent before the next
          // layout.
          wrappedLines[lineIndex] = currentLine;

          String oldText = password ? plainText : text;  
          String newText = oldText.substring(0, caretPos) + oldText.substring(caretPos + 1);

          // Off the last line the text is re-set so lines can rewrap; on the last line the caret
          // split is patched directly and only password fields go through updateText to refresh
          // the asterisks.
          if (!onLastLine)
            updateText(newText);
          else {
              textBeforeCaret = lhs;
              textAfterCaret = rhs;
              afterCaretWidth = font.stringWidth(textAfterCaret);

              if (password) 
                updateText(newText); // means fill with asterisk
              else 
                text = newText;  
          }

          if (getScreen() instanceof ItemListener) {
            notifyChanged();
          }

          return true;
        } else {
          // Removes the character just before this line's start, the last one of the previous
          // wrapped line, and puts the caret where it was; e.g. a previous line "ab " leaves the
          // caret at column 2.
          if (lineIndex > 0) {
            // means on previous line
            caretPos--;

            String oldText = password ? plainText : text;
            String newText = oldText.substring(0, caretPos) + oldText.substring(caretPos + 1);

            lineIndex--;

            String lastLine = wrappedLines[lineIndex].substring(0,
                  wrappedLines[lineIndex].length() - 1);
            lineCaretPos = lastLine.length();

            caretX = font.stringWidth(lastLine);
            caretY -= lineHeight;

            updateText(newText);

            if (getScreen() instanceof ItemListener) {
              notifyChanged();
            }

            return true;
          }

          return false;
        }
      }
    }
  }

}
