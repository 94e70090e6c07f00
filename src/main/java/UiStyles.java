/*
 * Builds the application's shared look once, in the static initializer: backgrounds, fonts, style
 * Attributes and the OK and Cancel commands. loadImage loads images with an optional cache. Styles
 * are composed from earlier ones, so the selected, list and header styles refer to the plain,
 * title, menu and scroll-bar styles assigned above them. stylesByKey lets those styles be looked
 * up by a one-character key. The mutable statics hold the current screen, the Display and the
 * repaint thread for other classes to set.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class UiStyles
{
    /**
     * Created by the first caching loadImage call; until then it is null and lookups skip it.
     */
    public static Hashtable imageCache;
    
    public static final Decoration shadowBackground;
    public static final Decoration gameMenuBackground;
    public static final Decoration girlMenuBackground;
    public static final Font defaultFont;
    public static final Decoration noBackground;
    public static final Adornment noBorder;
    public static final Attributes defaultStyle;
    public static final Attributes textStyle;
    public static final Attributes cornerButtonRight;
    public static final Attributes cornerButtonLeft;
    public static final Attributes scrollBarStyle;
    public static final Attributes highlightStyle;
    public static final Attributes titleStyle;
    public static final Attributes plainStyle;
    public static final Attributes bannerStyle;
    public static final Attributes textOnlyStyle;
    public static final Attributes girlMenuStyle;
    public static final Attributes scrollBarMenuStyle;
    public static final Attributes gameMenuStyle;
    public static final Attributes selectedTextStyle;
    public static final Attributes headerStyle;
    public static final Attributes separatorStyle;
    public static final Attributes buttonStyle;
    public static final Attributes listItemStyle;
    public static final Attributes listItemWithIconStyle;
    public static final Attributes girlListItemStyle;
    public static final Attributes headerWithBarStyle;
    public static final Attributes centeredStyle;
    public static final Attributes centeredGirlStyle;
    /**
     * Same object as defaultStyle and initialStyle, not a copy.
     */
    public static final Attributes defaultStyleAlias;
    public static final Hashtable stylesByKey;
    public static final Attributes initialStyle;
    /**
     * Not assigned here; these stay null until other code sets them.
     */
    public static BaseScreen currentScreen;
    public static Display display;
    public static RepaintThread repaintThread;
    public static final Command okCommand;
    public static final Command cancelCommand;
    
    /**
     * Returns the cached image under name if there is one, otherwise loads it through the MIDlet
     * class's loader. Only when b is true is the result cached, so non-caching callers load again
     * each time. A failing load throws IOException and caches nothing.
     */
    public static Image loadImage(final String name, final Object o, final boolean b) throws IOException {
        if (UiStyles.imageCache != null) {
            final Image image;
            if ((image = (Image)UiStyles.imageCache.get(name)) != null) {
                return image;
            }
        }
        final Image image = SexyPairsMIDLet.loadImage(name);
        if (b) {
            if (UiStyles.imageCache == null) {
                UiStyles.imageCache = new Hashtable();
            }
            UiStyles.imageCache.put(name, image);
        }
        return image;
    }
    
    static {
        // Order matters: later styles read earlier fields through the class name, and a static
        // field read before its assignment here is still null. A style moved above one it refers
        // to would get null without any error.
        shadowBackground = new ColorBox(200, 0x1e, 0x1e, 0x1e);
        gameMenuBackground = new ImageItem(0xffffff, "/bgMenuGame.png", 20);
        girlMenuBackground = new ImageItem(0xffffff, "/bgMenuGirl.png", 20);
        // defaultFont is the medium plain system font and must come before defaultStyle and the
        // other styles that pass it.
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        noBackground = null;
        noBorder = null;
        // defaultStyle passes the null noBackground and noBorder and null key and value arrays.
        // Every other style gives a key array and a value array of equal length, paired by
        // position; for example, 38 is paired with a .bmf font path wherever it appears.
        defaultStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, UiStyles.defaultFont, UiStyles.noBackground, UiStyles.noBorder, null, null);
        // ThreePartBackground loads its pieces with caching off, so these images never go into
        // imageCache.
        textStyle = new Attributes(0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, UiStyles.defaultFont, new ThreePartBackground("/e.png", "/e.png", "/bgMiddle.png"), null, null, null);
        cornerButtonRight = new Attributes(2, 2, 0, -3, 12, 6, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new ThreePartBackground("/bgCLeftR.png", "/bgCRightR.png", "/bgCMiddle.png"), null, new short[] { 82, 7, 38 }, new Object[] { new Integer(5), new Integer(1), "/menu-font.bmf" });
        cornerButtonLeft = new Attributes(2, 0, 0, -3, 6, 12, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new ThreePartBackground("/bgCLeftL.png", "/bgCRightL.png", "/bgCMiddle.png"), null, new short[] { 82, 7, 38 }, new Object[] { new Integer(5), new Integer(0), "/menu-font.bmf" });
        scrollBarStyle = new Attributes(0, 0, 0, 2, 2, 2, 2, 1, 1, 1, 51, 0, Font.getDefaultFont(), null, null, new short[] { 1017, 1019, 1018, 1020, 1021, 38 }, new Object[] { "0", "/s_down.png", "/s_up.png", "/s_bg.png", "/s_mbar.png", "/text-font.bmf" });
        // highlightStyle, bannerStyle and headerWithBarStyle reuse shadowBackground with a
        // five-colour ColoredBorder; headerStyle uses a seven-colour one.
        highlightStyle = new Attributes(8, 0, 0, 0, 10, 10, 1, 1, 1, 1, 3, 0, Font.getDefaultFont(), UiStyles.shadowBackground, new ColoredBorder(new int[] { 0, 8953486, 8953486, 8953486, 16777215 }, null, null, null, "ltrb", 5), new short[] { 38 }, new Object[] { "/text-font.bmf" });
        titleStyle = new Attributes(0, 10, 8, 0, 1, 1, 1, 1, 1, 1, 2051, 0, Font.getDefaultFont(), null, new SolidBorder(16777215, 1), new short[] { 38 }, new Object[] { "/text-font.bmf" });
        plainStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2051, 0, Font.getDefaultFont(), null, null, new short[] { 38 }, new Object[] { "/menu-font.bmf" });
        bannerStyle = new Attributes(6, 6, 50, 14, 1, 1, 1, 1, 1, 1, 3, 0, Font.getDefaultFont(), UiStyles.shadowBackground, new ColoredBorder(new int[] { 0, 8953486, 8953486, 8953486, 16777215 }, null, null, null, "ltrb", 5), new short[] { 38 }, new Object[] { "/menu-font.bmf" });
        textOnlyStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1536, 0, Font.getDefaultFont(), null, null, new short[] { 38 }, new Object[] { "/text-font.bmf" });
        girlMenuStyle = new Attributes(60, 0, 18, 45, 1, 1, 2, 2, 1, 1, 17, 0, Font.getDefaultFont(), new ImageItem(-1, "/bgMenuGirl_over.png", 3), null, new short[] { 38 }, new Object[] { "/menu-font.bmf" });
        scrollBarMenuStyle = new Attributes(0, 0, 0, 2, 2, 2, 2, 1, 1, 1, 51, 0, Font.getDefaultFont(), null, null, new short[] { 1017, 1019, 1018, 1020, 1021, 38 }, new Object[] { "0", "/s_down.png", "/s_up.png", "/s_bg.png", "/s_mbar.png", "/menu-font.bmf" });
        gameMenuStyle = new Attributes(0, 0, 0, 0, 1, 1, 2, 2, 1, 1, 2051, 0, Font.getDefaultFont(), UiStyles.gameMenuBackground, null, new short[] { 38 }, new Object[] { "/menu-font.bmf" });
        // selectedTextStyle refers to plainStyle, which therefore has to be assigned first.
        selectedTextStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2051, 0, Font.getDefaultFont(), null, null, new short[] { 1, 38 }, new Object[] { UiStyles.plainStyle, "/menu-font-sel.bmf" });
        headerStyle = new Attributes(5, 5, 0, 0, 5, 5, 5, 5, 1, 1, 3, 0, UiStyles.defaultFont, UiStyles.shadowBackground, new ColoredBorder(new int[] { 0, 8953486, 8953486, 8953486, 8953486, 8953486, 16777215 }, null, null, null, "ltrb", 7), new short[] { 4, 3, 1012 }, new Object[] { new Integer(1), UiStyles.titleStyle, Attributes.TRUE });
        // separatorStyle refers to textOnlyStyle and is itself used by headerWithBarStyle below.
        separatorStyle = new Attributes(0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2049, 0, Font.getDefaultFont(), UiStyles.shadowBackground, null, new short[] { 3, 31, 29, 38 }, new Object[] { UiStyles.textOnlyStyle, "|", Attributes.TRUE, "/text-font.bmf" });
        // buttonStyle pairs gameMenuStyle and plainStyle with string and Integer values; both
        // styles must exist before this line.
        buttonStyle = new Attributes(4, 4, 0, 30, 1, 1, 1, 1, 1, 1, 48, 0, UiStyles.defaultFont, UiStyles.gameMenuBackground, null, new short[] { 2, 1014, 1, 1013, 1016, 1015 }, new Object[] { UiStyles.gameMenuStyle, "menu-font", UiStyles.plainStyle, "2", new Integer(16776960), new Integer(-1) });
        // The list styles combine headerStyle, selectedTextStyle, gameMenuStyle and a scroll-bar
        // style, all of which are assigned above.
        listItemStyle = new Attributes(0, 0, 0, 10, 1, 1, 1, 1, 1, 1, 0, 0, UiStyles.defaultFont, UiStyles.gameMenuBackground, null, new short[] { 1008, 1006, 1005, 2, 1003 }, new Object[] { UiStyles.headerStyle, UiStyles.headerStyle, UiStyles.selectedTextStyle, UiStyles.gameMenuStyle, UiStyles.scrollBarMenuStyle });
        listItemWithIconStyle = new Attributes(0, 0, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, UiStyles.defaultFont, UiStyles.gameMenuBackground, null, new short[] { 1008, 1006, 1005, 2, 1003, 1011 }, new Object[] { UiStyles.headerStyle, UiStyles.headerStyle, UiStyles.selectedTextStyle, UiStyles.gameMenuStyle, UiStyles.scrollBarStyle, UiStyles.bannerStyle });
        girlListItemStyle = new Attributes(5, 5, 0, 5, 1, 1, 1, 1, 1, 1, 0, 0, UiStyles.defaultFont, UiStyles.girlMenuBackground, null, new short[] { 1006, 1005, 2, 1003, 1008, 1011 }, new Object[] { UiStyles.headerStyle, UiStyles.selectedTextStyle, UiStyles.girlMenuStyle, UiStyles.scrollBarStyle, UiStyles.defaultStyle, UiStyles.bannerStyle });
        headerWithBarStyle = new Attributes(0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2049, 0, Font.getDefaultFont(), UiStyles.shadowBackground, new ColoredBorder(new int[] { 0, 8953486, 8953486, 8953486, 16777215 }, null, null, null, "ltrb", 5), new short[] { 3, 31, 29, 1, 38 }, new Object[] { UiStyles.textOnlyStyle, "|", Attributes.TRUE, UiStyles.separatorStyle, "/text-font.bmf" });
        // centeredStyle and centeredGirlStyle pass numeric settings as strings, such as "3000" and
        // "50", alongside style and image references.
        centeredStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 3, 0, UiStyles.defaultFont, UiStyles.gameMenuBackground, null, new short[] { 1023, 1000, 1024, 1025, 1026, 1022, 1014, 1009 }, new Object[] { "3000", UiStyles.defaultStyle, "/_stsc1.png", "50", "50", "vcenter", "menu-font-sel", UiStyles.highlightStyle });
        centeredGirlStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, UiStyles.defaultFont, null, null, new short[] { 1023, 1000, 1024, 1025, 1026, 1022, 1010 }, new Object[] { "3000", UiStyles.defaultStyle, "/bgMenuGirl.png", "50", "50", "vcenter", Attributes.TRUE });
        defaultStyleAlias = UiStyles.defaultStyle;
        (stylesByKey = new Hashtable(23)).put("0", UiStyles.plainStyle);
        UiStyles.stylesByKey.put("1", UiStyles.titleStyle);
        UiStyles.stylesByKey.put("2", UiStyles.textOnlyStyle);
        UiStyles.stylesByKey.put("3", UiStyles.gameMenuStyle);
        UiStyles.stylesByKey.put("4", UiStyles.headerStyle);
        UiStyles.stylesByKey.put("5", UiStyles.selectedTextStyle);
        UiStyles.stylesByKey.put("6", UiStyles.scrollBarMenuStyle);
        UiStyles.stylesByKey.put("7", UiStyles.scrollBarStyle);
        UiStyles.stylesByKey.put("8", UiStyles.bannerStyle);
        UiStyles.stylesByKey.put("9", UiStyles.girlMenuStyle);
        UiStyles.stylesByKey.put("A", UiStyles.defaultStyle);
        UiStyles.stylesByKey.put("B", UiStyles.separatorStyle);
        UiStyles.stylesByKey.put("C", UiStyles.highlightStyle);
        initialStyle = UiStyles.defaultStyle;
        okCommand = new Command("OK", Command.OK, 2);
        cancelCommand = new Command("Cancel", Command.CANCEL, 3);
    }
}
