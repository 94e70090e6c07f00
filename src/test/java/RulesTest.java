/*
 * Checks single rules of the game's classes. It builds them directly with the MIDlet's class
 * loader and calls their methods by reflection, bypassing the key path. The host is started once
 * for the whole class, and Phone.type loads each class from the running MIDlet's loader. Game
 * engines are Config objects built with the shared listener, which records every command it
 * receives in fired; tests that count commands clear fired first. Config keeps the board size,
 * time scale and divisor in static fields, so values a test sets stay in force for the tests that
 * run after it.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on, run on the MIDlet's own classes inside the running host.
 */
public class RulesTest
{
	/**
	 * Shared by every test and every object built here; a test clears it before counting commands.
	 */
	private static final Vector fired = new Vector();

	/**
	 * Passed to each Config and GameCanvas built in these tests, so their commands land in fired.
	 */
	private static final CommandListener listener = new CommandListener()
	{
		public void commandAction(Command c, Displayable d)
		{
			fired.addElement(c);
		}
	};

	@BeforeClass
	public static void startHost() throws Exception
	{
		// Starts the MIDlet once with a fresh store; every test needs its class loader for
		// Phone.type.
		Phone.start(true);
	}

	private static Object newGame(int level, Command finish) throws Exception
	{
		// Config's constructor takes the listener, the command to fire when the last pair goes,
		// and the level; it also sets Config's static board size.
		return Phone.type("Config").getConstructor(CommandListener.class, Command.class, int.class).newInstance(listener, finish, new Integer(level));
	}

	private static int cursorAfter(Object game, int from, String move) throws Exception
	{
		// Sets the cursor directly, runs one move method and returns where the cursor ended.
		Phone.set(game, "cursorIndex", new Integer(from));
		Phone.call(game, move);
		return ((Integer) Phone.get(game, "cursorIndex")).intValue();
	}

	private static void open(Object game, int card) throws Exception
	{
		// Puts the cursor on the card and selects it, skipping both the keys and the flip
		// animation.
		Phone.set(game, "cursorIndex", new Integer(card));
		Phone.call(game, "selectCard");
	}

	private static long elapsed(Object game) throws Exception
	{
		return ((Long) Phone.call(game, "getElapsedTime")).longValue();
	}

	private static Object style(String name) throws Exception
	{
		return Phone.get(Phone.type("UiStyles"), name);
	}

	private static Object menuEntry(String text) throws Exception
	{
		// The header in the menu view test uses the FormattedText constructor without the int,
		// unlike this entry.
		return Phone.type("FormattedText").getConstructor(String.class, String.class, int.class, Phone.type("Attributes")).newInstance(null, text, new Integer(3), style("defaultStyle"));
	}

	private static int intField(Object o, String name) throws Exception
	{
		return ((Integer) Phone.get(o, name)).intValue();
	}

	@Test
	public void theBoardGrowsWithTheLevelAndTheCursorWrapsAtItsEdges() throws Exception
	{
		// Level 0 makes two rows and level 1 four. Level 5 makes rows of six, and the moves below
		// show six rows of them.
		newGame(0, null);
		assertEquals(2, ((Integer) Phone.get(Phone.type("Config"), "rowCount")).intValue());
		newGame(1, null);
		assertEquals(4, ((Integer) Phone.get(Phone.type("Config"), "rowCount")).intValue());
		Object game = newGame(5, null);
		assertEquals(6, ((Integer) Phone.get(Phone.type("Config"), "cardsPerRow")).intValue());

		// Left and right wrap within a row: 0 goes to 5, 6 to 11 and 11 to 6. Up and down wrap
		// within a column: 2 up goes to 32 = 2 + 5 * 6, 33 down goes to 3, and 8 down is simply
		// 14.
		assertEquals(5, cursorAfter(game, 0, "moveLeft"));
		assertEquals(11, cursorAfter(game, 6, "moveLeft"));
		assertEquals(6, cursorAfter(game, 11, "moveRight"));
		assertEquals(32, cursorAfter(game, 2, "moveUp"));
		assertEquals(3, cursorAfter(game, 33, "moveDown"));
		assertEquals(14, cursorAfter(game, 8, "moveDown"));

		// A flip step of 2 blocks moves, so 8 stays 8.
		Phone.set(game, "flipProgress", new Integer(2));
		assertEquals("the cursor stays while a card is flipping", 8, cursorAfter(game, 8, "moveDown"));
	}

	@Test
	public void equalCardsAreRemovedAndTheLastPairFinishesTheGame() throws Exception
	{
		Command finish = new Command("finish", Command.OK, 1);
		Object game = newGame(0, finish);
		int[] cards = (int[]) Phone.get(game, "cardValues");
		// Writes into the engine's own array: places 0 and 3 are one pair, places 1 and 2 the
		// other.
		System.arraycopy(new int[] {0, 1, 1, 0}, 0, cards, 0, 4);
		fired.removeAllElements();

		// With no card open checkMatch returns false. With two open it returns true even when they
		// differ, and leaves both on the board.
		assertFalse("no card is flipping yet", ((Boolean) Phone.call(game, "checkMatch")).booleanValue());
		open(game, 0);
		open(game, 1);
		assertTrue(((Boolean) Phone.call(game, "checkMatch")).booleanValue());
		assertArrayEquals("unequal cards stay", new int[] {0, 1, 1, 0}, cards);
		// clearSelection forgets the open cards, resetting firstFlipped to -1.
		Phone.call(game, "clearSelection");
		assertEquals(-1, ((Integer) Phone.get(game, "firstFlipped")).intValue());

		// Selecting the same place twice does not count it as the second card.
		open(game, 0);
		open(game, 0);
		assertEquals("the open card is not taken twice", -1, ((Integer) Phone.get(game, "secondFlipped")).intValue());
		open(game, 3);
		Phone.call(game, "checkMatch");
		// The equal cards become -1, and one pair is left.
		assertArrayEquals(new int[] {-1, 1, 1, -1}, cards);
		assertEquals(1, ((Integer) Phone.call(game, "getRemainingPairs")).intValue());
		// Place 0 is gone, so selecting it opens nothing.
		open(game, 0);
		assertEquals("a removed card is not opened", -1, ((Integer) Phone.get(game, "firstFlipped")).intValue());
		// The finish command has not fired, since a pair is still left.
		assertTrue(fired.isEmpty());

		open(game, 1);
		open(game, 2);
		Phone.call(game, "checkMatch");
		assertEquals(0, ((Integer) Phone.call(game, "getRemainingPairs")).intValue());
		// The last pair hands the finish command to the listener.
		assertSame(finish, fired.elementAt(0));

		// reset deals both pairs again and sets the flip step back to 0.
		Phone.call(game, "reset");
		assertEquals("a restart deals every pair again", 2, ((Integer) Phone.call(game, "getRemainingPairs")).intValue());
		assertEquals(0, ((Integer) Phone.get(game, "flipProgress")).intValue());
	}

	@Test
	public void thePauseStopsTheClock() throws Exception
	{
		// With scale and divisor 1 the game clock counts real seconds; these static values stay
		// set for later tests in the host.
		Phone.set(Phone.type("Config"), "timeScale", new Integer(1));
		Phone.set(Phone.type("Config"), "timeDivisor", new Integer(1));
		Object game = newGame(0, null);
		// Before the first card the clock stands at 0, and a pause then adds nothing to
		// pausedTotal.
		assertEquals(0, elapsed(game));
		Phone.call(game, "togglePause");
		Thread.sleep(300);
		Phone.call(game, "togglePause");
		assertEquals("a pause before the first card is not counted", 0L, ((Long) Phone.get(game, "pausedTotal")).longValue());

		// The first card starts the clock; moving startTime 5000 ms back makes it read 5.
		Phone.call(game, "selectCard");
		Phone.set(game, "startTime", new Long(System.currentTimeMillis() - 5000));
		Phone.call(game, "togglePause");
		assertTrue(((Boolean) Phone.call(game, "isPaused")).booleanValue());
		// Over the 1.1 s pause the clock stays at 5, and after resuming the paused time is left
		// out.
		Thread.sleep(1100);
		assertEquals(5, elapsed(game));
		Phone.call(game, "togglePause");
		assertFalse(((Boolean) Phone.call(game, "isPaused")).booleanValue());
		assertEquals("the paused second is left out", 5, elapsed(game));
		// Under an hour prints as mm:ss, so 305 s gives 05:05. 3725 s is 1 h 2 min 5 s and prints
		// as 1:02:05.
		assertEquals("05:05", Phone.call(Phone.type("Config"), "formatTime", new Integer(305)));
		assertEquals("1:02:05", Phone.call(Phone.type("Config"), "formatTime", new Integer(3725)));
	}

	@Test
	public void theHighScoreTableKeepsTheBestTenFirst() throws Exception
	{
		// insertEntry returns the place a score lands at as a Byte, or -1 when it is refused.
		Object table = Phone.type("HighScoreTable").getConstructor(String.class).newInstance("RulesTest");
		// Higher scores rank first: 50 lands at 0 and 80 goes before it. A second 50 lands at 1,
		// ahead of the older 50, and 10 lands at 3 behind 80, 50, 50.
		assertEquals(0, ((Byte) Phone.call(table, "insertEntry", new Long(50))).intValue());
		assertEquals("a better score goes first", 0, ((Byte) Phone.call(table, "insertEntry", new Long(80))).intValue());
		assertEquals("an equal score goes before the older one", 1, ((Byte) Phone.call(table, "insertEntry", new Long(50))).intValue());
		assertEquals(3, ((Byte) Phone.call(table, "insertEntry", new Long(10))).intValue());
		// Six scores of 20 fill the table to ten: 80, 50, 50, six 20s, then 10.
		for (int i = 0; i < 6; i++)
		{
			Phone.call(table, "insertEntry", new Long(20));
		}
		Vector entries = (Vector) Phone.call(table, "getEntries");
		assertEquals(10, entries.size());

		// A full table refuses 5, which is below its last score of 10, but canInsert accepts an
		// equal 10.
		assertFalse(((Boolean) Phone.call(table, "canInsert", new Long(5))).booleanValue());
		assertEquals("a full table takes no worse score", -1, ((Byte) Phone.call(table, "insertEntry", new Long(5))).intValue());
		assertTrue(((Boolean) Phone.call(table, "canInsert", new Long(10))).booleanValue());
		// entries is the table's own Vector, so it shows the insert of 90: still ten entries, 90
		// on top (element 2 of an entry is the score), and the 10 pushed out, leaving 20 last.
		assertEquals(0, ((Byte) Phone.call(table, "insertEntry", new Long(90))).intValue());
		assertEquals("the table stays at ten", 10, entries.size());
		assertEquals(90L, ((Long) ((Object[]) entries.elementAt(0))[2]).longValue());
		assertEquals("the worst score dropped out", 20L, ((Long) ((Object[]) entries.lastElement())[2]).longValue());
	}

	@Test
	public void theNameFieldCyclesThePhoneKeyLetters() throws Exception
	{
		Object style = style("headerWithBarStyle");
		// The constructor is taken as the first one the class declares.
		Object field = Phone.type("TextFieldItem").getConstructors()[0].newInstance("Name", "", new Integer(12), new Integer(1048576), style);
		Phone.call(field, "getContentHeight", new Integer(150), new Integer(150));

		// Four presses of code 50, the 2 key, reach Ä, a capital because it is the first letter;
		// six presses come back round to A.
		for (int i = 0; i < 4; i++)
		{
			Phone.call(field, "handleKey", new Integer(50), new Integer(0));
		}
		assertEquals("the first letter is a capital", '\u00c4', ((Character) Phone.get(field, "currentChar")).charValue());
		Phone.call(field, "handleKey", new Integer(50), new Integer(0));
		Phone.call(field, "handleKey", new Integer(50), new Integer(0));
		assertEquals("the letters wrap round", 'A', ((Character) Phone.get(field, "currentChar")).charValue());
		// The 3 key (51) takes A and starts a lower case d, since only the first letter is a
		// capital; # (35) takes the d too.
		Phone.call(field, "handleKey", new Integer(51), new Integer(0));
		Phone.call(field, "handleKey", new Integer(35), new Integer(0));
		assertEquals("another key and # take the letter", "Ad", Phone.call(field, "getText"));
		// After #, two presses of the 4 key (52) give a capital H.
		Phone.call(field, "handleKey", new Integer(52), new Integer(0));
		Phone.call(field, "handleKey", new Integer(52), new Integer(0));
		assertEquals("# turned to capitals", 'H', ((Character) Phone.get(field, "currentChar")).charValue());

		// -8 is Phone.CLEAR: the first press drops the H still in hand, the second drops the last
		// taken letter, d.
		Phone.call(field, "handleKey", new Integer(-8), new Integer(0));
		Phone.call(field, "handleKey", new Integer(-8), new Integer(0));
		assertEquals("the clear key drops the letter in hand, then the last one", "A", Phone.call(field, "getText"));
	}

	@Test
	public void textIsWrappedAtSpacesToTheWidth() throws Exception
	{
		Font font = Font.getDefaultFont();
		// The width of "aaa bbb " plus 2 fits the first two words but not the third, so the break
		// falls at the second space and the line keeps no trailing space.
		int word = font.stringWidth("aaa bbb ");
		assertArrayEquals(new String[] {"aaa bbb", "ccc"}, (String[]) Phone.call(Phone.type("TextUtil"), "wrap", "aaa bbb ccc", font, new Integer(word + 2), new Integer(word + 2)));
		// A newline breaks the line even when the width would fit both parts.
		assertArrayEquals(new String[] {"aa", "b"}, (String[]) Phone.call(Phone.type("TextUtil"), "wrap", "aa\nb", font, new Integer(200), new Integer(200)));
		// joinParts puts "7" where the § marker stands.
		assertEquals("Pairs left: 7", Phone.call(Phone.type("SexyPairsMIDLet"), "joinParts", "Pairs left: \u00a7", new Character('\u00a7'), "7"));

		// The same rules on a bitmap font layout; line is the line height and width is the width
		// of one word.
		Object font2 = Phone.call(Phone.type("BitmapFont"), "getFont", "/text-font.bmf");
		Object oneWord = Phone.call(font2, "createLayout", "aaa");
		Object text = Phone.call(font2, "createLayout", "aaa aaa\naaa");
		int line = ((Integer) Phone.call(text, "getLineHeight")).intValue();
		int width = ((Integer) Phone.call(oneWord, "getWidth")).intValue();
		// Unwrapped, the text is two lines with one pixel between them.
		assertEquals("two lines, one pixel apart", 2 * line + 1, ((Integer) Phone.call(text, "getHeight")).intValue());
		// At one word's width plus 2, the first line splits at its space: three lines, 3 * line
		// high and one word wide.
		Phone.call(text, "layout", new Integer(width + 2), new Integer(width + 2), new Integer(0), new Integer(0));
		assertEquals(3 * line, ((Integer) Phone.call(text, "getHeight")).intValue());
		assertEquals(width, ((Integer) Phone.call(text, "getWidth")).intValue());
		// Laying out again at a greater width rejoins the split line.
		Phone.call(text, "layout", new Integer(500), new Integer(500), new Integer(0), new Integer(0));
		assertEquals("a wider layout joins the line again", 2 * line, ((Integer) Phone.call(text, "getHeight")).intValue());

		// A line broken at a tab, laid out twice at the same narrow width, must still give two
		// lines.
		Object tabbed = Phone.call(font2, "createLayout", "aaa\taaa");
		Phone.call(tabbed, "layout", new Integer(width + 2), new Integer(width + 2), new Integer(0), new Integer(0));
		Phone.call(tabbed, "layout", new Integer(width + 2), new Integer(width + 2), new Integer(0), new Integer(0));
		assertEquals("a line broken at the tab is laid out again", 2 * line, ((Integer) Phone.call(tabbed, "getHeight")).intValue());
	}

	@Test
	public void theSoftKeysFireTheirCommandsOrOpenTheMenu() throws Exception
	{
		Object style = style("girlListItemStyle");
		// Built with null as its first argument; its commands go to the shared listener.
		Object canvas = Phone.type("GameCanvas").getConstructors()[0].newInstance(null, style);
		Phone.call(canvas, "setCommandListener", listener);
		Command ok = new Command("OK", Command.OK, 1), back = new Command("Back", Command.BACK, 1), more = new Command("More", Command.OK, 2);
		// OK goes on the left soft key and Back on the right, so each key fires its one command.
		Phone.call(canvas, "addCommand", ok);
		Phone.call(canvas, "addCommand", back);
		fired.removeAllElements();

		Phone.call(canvas, "keyPressed", new Integer(Phone.LEFT_SOFT));
		Phone.call(canvas, "keyPressed", new Integer(Phone.RIGHT_SOFT));
		assertEquals(2, fired.size());
		assertSame(ok, fired.elementAt(0));
		assertSame(back, fired.elementAt(1));

		// More is a second OK-type command. The left side now holds two commands, so its key opens
		// the command menu instead of firing.
		Phone.call(canvas, "addCommand", more);
		Object bar = Phone.get(canvas, "commandBar");
		Graphics g = Image.createImage(176, 208).getGraphics();
		// paintBase is called before each soft key from here on, as a shown canvas would be
		// painted between presses.
		Phone.call(canvas, "paintBase", g);
		Phone.call(canvas, "keyPressed", new Integer(Phone.LEFT_SOFT));
		assertTrue("two commands on the left open the menu", ((Boolean) Phone.get(bar, "expanded")).booleanValue());
		Phone.call(canvas, "paintBase", g);
		// The right soft key closes the menu without firing any command.
		Phone.call(canvas, "keyPressed", new Integer(Phone.RIGHT_SOFT));
		assertFalse("the right soft key closes it", ((Boolean) Phone.get(bar, "expanded")).booleanValue());
		assertEquals(2, fired.size());

		// With only OK left, the right soft key does nothing, and rightCommand is null.
		Phone.call(canvas, "removeCommand", back);
		Phone.call(canvas, "removeCommand", more);
		Phone.call(canvas, "keyPressed", new Integer(Phone.RIGHT_SOFT));
		assertEquals("no command, no action", 2, fired.size());
		Phone.call(canvas, "keyPressed", new Integer(Phone.LEFT_SOFT));
		assertSame(ok, fired.lastElement());
		assertNull(Phone.get(bar, "rightCommand"));

		// Adding More back on the left reopens the menu; without a Back command its entries are
		// stacked, each top below the previous one.
		Phone.call(canvas, "addCommand", more);
		Phone.call(canvas, "keyPressed", new Integer(Phone.LEFT_SOFT));
		Phone.call(canvas, "paintBase", g);
		Vector entries = (Vector) Phone.get(Phone.get(bar, "commandBarView"), "items");
		assertTrue("the menu without a back command lists its entries one below the other", intField(entries.elementAt(1), "top") > intField(entries.elementAt(0), "top"));
	}

	@Test
	public void theMenuViewMovesByRowsAndLetsGoOfARemovedEntry() throws Exception
	{
		// Following the name threeColumns, entries 0 to 2 fill the first row and entry 3 stands
		// alone in the second.
		Class type = Phone.type("CommandBarView");
		Object threeColumns = Phone.type("Attributes").getConstructors()[0].newInstance(new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(1),
			new Integer(0), new Integer(0), Font.getDefaultFont(), null, null, new short[] {4}, new Object[] {new Integer(3)});
		Object grid = type.getConstructor(boolean.class, Phone.type("Attributes")).newInstance(Boolean.TRUE, threeColumns);
		for (int i = 0; i < 4; i++)
		{
			Phone.call(grid, "addItem", menuEntry("entry " + i));
		}
		Phone.call(grid, "getContentHeight", new Integer(170), new Integer(170));
		assertEquals(0, intField(grid, "selectedIndex"));
		// Down from 0 goes to 3, the entry below it in the short last row.
		Phone.call(grid, "handleKey", new Integer(Phone.DOWN), new Integer(Canvas.DOWN));
		assertEquals("down goes to the entry below, in the last row that is not full", 3, intField(grid, "selectedIndex"));

		// The header is built without the int and the list does not select it, so the only entry,
		// place 1, starts selected.
		Object list = type.getConstructor(boolean.class, Phone.type("Attributes")).newInstance(Boolean.TRUE, style("defaultStyle"));
		Phone.call(list, "addItem", Phone.type("FormattedText").getConstructor(String.class, String.class, Phone.type("Attributes")).newInstance(null, "header", style("defaultStyle")));
		Phone.call(list, "addItem", menuEntry("only entry"));
		Phone.call(list, "getContentHeight", new Integer(170), new Integer(170));
		assertEquals(1, intField(list, "selectedIndex"));
		// Removing the selected entry leaves nothing selected (-1); setStyle afterwards must still
		// run.
		Phone.call(list, "removeItem", new Integer(1));
		assertEquals(-1, intField(list, "selectedIndex"));
		Phone.call(list, "setStyle", style("defaultStyle"));
	}

	@Test
	public void theScoreColumnsMakeRoomForTheScrollBarAndPaintWithPlainFonts() throws Exception
	{
		// Five names in a 30-pixel box overflow it, so the item keeps room for a scroll bar.
		Object scores = Phone.type("LabelValueItem").getConstructors()[0].newInstance("Ann\nBob\nCid\nDan\nEve", "90", style("scrollBarStyle"));
		Phone.call(scores, "fitToHeight", new Integer(30));
		Phone.call(scores, "getContentHeight", new Integer(150), new Integer(150));
		assertTrue("names taller than the box make room for the scroll bar", ((Boolean) Phone.get(scores, "overflowing")).booleanValue());

		// Painting with buttonStyle must complete; the test checks only that nothing is thrown.
		Object plain = Phone.type("LabelValueItem").getConstructors()[0].newInstance("Ann", "90", style("buttonStyle"));
		Phone.call(plain, "paint", new Integer(0), new Integer(0), new Integer(0), new Integer(176), Image.createImage(176, 208).getGraphics());
	}

	@Test
	public void aChangedItemIsHandedToTheControllerOnce() throws Exception
	{
		final Vector changed = new Vector();
		Class listenerType = Phone.type("ChangeListener");
		// A proxy ChangeListener that records the first argument of each call.
		Object controller = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class[] {listenerType}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				changed.addElement(args[0]);
				return null;
			}
		});
		// The screen's controller field is set directly to the proxy.
		final Object screen = Phone.type("ItemListener").getConstructor(String.class, Phone.type("Attributes"), boolean.class).newInstance("Form", style("girlListItemStyle"), Boolean.FALSE);
		Phone.set(screen, "controller", controller);
		Object item = menuEntry("field");
		Phone.call(screen, "enqueue", item);
		// flush runs on its own daemon thread, so a flush that never returns fails the test after
		// 3 s instead of hanging it.
		Thread flush = new Thread()
		{
			public void run()
			{
				try
				{
					Phone.call(screen, "flush");
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		};
		flush.setDaemon(true);
		flush.start();
		flush.join(3000);
		assertFalse("flush returns", flush.isAlive());
		// The controller receives the queued item exactly once, as the same object.
		assertEquals(1, changed.size());
		assertSame(item, changed.elementAt(0));
	}
}
