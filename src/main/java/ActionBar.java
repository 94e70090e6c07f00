/*
 * Draws a language picker with a centered title, two flag images side by side at mid-height, and
 * the hint text for the current choice near the bottom. The constructor loads the four flag images
 * and the three texts. applyStyle picks the font, layoutContent turns the texts into layouts with
 * it, and paintContent draws them, so text appears only after a font is set and layout has run.
 * The choice lives in the static germanSelected flag, which every instance shares and which
 * handleKey flips on any direction key.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item that lets the user choose between German and English.
 */
public class ActionBar extends Component 
{
	private BitmapFont font;
	private TextLayout title, germanHint, englishHint;
	
	private Image enSelected = null, enUnselected = null;
	private Image deSelected = null, deUnselected = null;
	/**
	 * Static, so one choice is shared by every ActionBar and is kept across instances; it starts
	 * with German selected.
	 */
	public static boolean germanSelected = true;
	
	public String titleText = "";
	public String germanHintText = "";
	public String englishHintText = "";
	
	public ActionBar(Attributes styleRef) 
	{
		super(styleRef);
		
		// The loads run in order, so if one image throws IOException, the later images and all
		// three texts are skipped; those images stay null and the texts stay empty strings.
		try 
		{
			deUnselected = SexyPairsMIDLet.loadImage("/lang_de_not_sel.png");
			deSelected = SexyPairsMIDLet.loadImage("/lang_de_sel.png");
			enUnselected = SexyPairsMIDLet.loadImage("/lang_en_not_sel.png");
			enSelected = SexyPairsMIDLet.loadImage("/lang_en_sel.png");
			
			titleText = LocaleStrings.getString(3);
			germanHintText = LocaleStrings.getString(47);
			englishHintText = LocaleStrings.getString(10);
			
		} 
		catch (IOException e) 
		{

			e.printStackTrace();
		}
		
	}

	public void applyStyle(Attributes styleRef) 
	{
		super.applyStyle(styleRef);
		
		// A missing font name clears the font, and layoutContent then builds no layouts, so
		// paintContent draws no title or hint text.
		String fontName = style.getString(38);
		if (fontName != null)
			font = BitmapFont.getFont(fontName);
		else
			font = null;
	}
	
	public void fitToHeight(int y) {
		if (style != null) 
		{
			// extraHeight becomes the height inside the vertical padding; for example, y = 100
			// with padding of 5 at top and bottom gives 90. With no style, the whole y is used.
			extraHeight = y - style.paddingTop - style.paddingBottom;
		}
		else 
		{
			extraHeight = y;
		}
		this.invalidate();
	}
	
    /** Creates the layout for the content area. 
     * @param extent Not used.
     * @param availableWidth Maximum available width for this component.
     */
	public void layoutContent(int extent, int availableWidth) 
	{
		// The available width is stored so paintContent can center the title, flags and hint
		// within it.
		extraWidth = availableWidth;
		
		if (font != null) 
		{
			
			title = font.createLayout(titleText);
			germanHint = font.createLayout(germanHintText);
			englishHint = font.createLayout(englishHintText);
		}
	}
	
    /** Paints the content area of this component, translated
     * by left and y.
     * @param g Graphics context to paint to.
     */
    public void paintContent(int x, int y, int left, int right, Graphics g) 
    {
    	// save original clip and translate
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipWidth = g.getClipWidth();
        int origClipHeight = g.getClipHeight();
        int origTranslateX = g.getTranslateX();
        int origTranslateY = g.getTranslateY();

        System.out.println("LanguageItem paint begin " + extraHeight + " " + y + " " + origTranslateY);
    
    	// translate
        g.translate(left, y);
        
    	 //Draw the title text
        if (title != null) {


        	// The title is centered horizontally, 10 pixels below the translated top; for example,
        	// extraWidth 240 and a title width of 100 give x = 70.
        	title.draw(
        			(extraWidth / 2) - (title.getWidth() / 2), 10, g);
        	
        }
        
        // draw language flags
        if (germanSelected) {
        	// The spare width left after two flags is split into thirds, and each flag sits half a
        	// third from the center. For example, extraWidth 240 and a flag width of 60 give (240
        	// - 120) / 3 = 40, so the German flag's right edge is at 100 and the English flag's
        	// left edge is at 140, both vertically centered at extraHeight / 2.
        	g.drawImage(deSelected,
        			extraWidth / 2 - ((extraWidth - (2 * deUnselected.getWidth())) / 3) / 2, extraHeight / 2, 
        			Graphics.RIGHT | Graphics.VCENTER	);
        	
        	g.drawImage(enUnselected,
        			extraWidth / 2 + ((extraWidth - (2 * deUnselected.getWidth())) / 3) / 2, extraHeight / 2, 
        			Graphics.LEFT | Graphics.VCENTER	);
        } else {
        	g.drawImage(deUnselected,
        			extraWidth / 2 - ((extraWidth - (2 * deUnselected.getWidth())) / 3) / 2, extraHeight / 2, 
        			Graphics.RIGHT | Graphics.VCENTER	);
        	
        	g.drawImage(enSelected,
        			extraWidth / 2 + ((extraWidth - (2 * deUnselected.getWidth())) / 3) / 2, extraHeight / 2, 
        			Graphics.LEFT | Graphics.VCENTER	);
        }
        
        // draw the hint text
        if (germanSelected) {
            if (germanHint != null) {
                
            	// Only the selected language's hint is drawn, centered, with its top one line
            	// height plus 10 pixels above the bottom of extraHeight.
            	germanHint.draw((extraWidth / 2) - (germanHint.getWidth() / 2), 
            			extraHeight - englishHint.getLineHeight() - 10, g);

                
            }
        } else {
            if (englishHint != null) {
                
            	englishHint.draw((extraWidth / 2) - (englishHint.getWidth() / 2), 
            			extraHeight - englishHint.getLineHeight() - 10, g);

                
            }
        	
        }
        
        // restore old origin
        g.translate(origTranslateX - g.getTranslateX(), origTranslateY - g.getTranslateY());
        
        // restore old clip
        g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
    }

    /** Processes key events related to this item. Any of the
     * four direction codes toggles the selected language.
     * @param keyCode Key code.
     * @param code Direction code.
     */
    public boolean handleKey(int keyCode, int code)
    {
    	// Every direction code toggles the choice and reports the key as consumed; any other code
    	// leaves the state unchanged and returns false.
    	boolean consumed = false;
    	
    	if (code == Canvas.UP) {
    		consumed = true;
    		
            if (germanSelected == true) {
            	germanSelected = false;
            } else {
            	germanSelected = true;
            }
            
            refresh();
    	} else if (code == Canvas.DOWN) {
    		consumed = true;
    		
            if (germanSelected == true) {
            	germanSelected = false;
            } else {
            	germanSelected = true;
            }
            
            refresh();
    	} else if (code == Canvas.LEFT) {
    		consumed = true;
    		
            if (germanSelected == true) {
            	germanSelected = false;
            } else {
            	germanSelected = true;
            }
            
            refresh();
    	} else if (code == Canvas.RIGHT) {
    		consumed = true;
    		
            if (germanSelected == true) {
            	germanSelected = false;
            } else {
            	germanSelected = true;
            }
            
            refresh();
    	}
    	
    	return consumed;
    }
}
