/*
 * Drives the packaged game end to end through Phone. Each test starts the MIDlet in
 * MicroEmulator's headless host and presses keys in the order a player would. It waits for the
 * screen ids and card flip steps the MIDlet reaches, then checks the MIDlet's fields by
 * reflection. The helpers below read the current screen's option and body texts, its focus, its
 * title and its game engine, or the pixels of a painted frame. Every test begins with a fresh
 * record store. Only the last test also restarts without clearing the store, so it can read back
 * what Exit saved.
 */
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * One test a job of the game, each driving the MIDlet with the phone's keys from its start.
 */
public class GameJobsTest
{
	/**
	 * Colour of the bitmap font text, compared by Phone.count against painted pixels with the
	 * alpha byte masked off.
	 */
	private static final int YELLOW = 0xffff00;

	/**
	 * Labels of the entries of the screen the canvas currently hands keys to, read from its
	 * optionTexts field.
	 */
	private static String[] options() throws Exception
	{
		return (String[]) Phone.get(Phone.handler(), "optionTexts");
	}

	/**
	 * On the high score screen the first text holds the names and the second the scores, one line
	 * per entry.
	 */
	private static String[] body() throws Exception
	{
		return (String[]) Phone.get(Phone.handler(), "bodyTexts");
	}

	private static int selected() throws Exception
	{
		return ((Integer) Phone.call(Phone.handler(), "getSelectedIndex")).intValue();
	}

	/**
	 * Repaints the display, then reads the title of the shown Displayable; the play test reads
	 * "Pairs left: n" this way.
	 */
	private static String title() throws Exception
	{
		Phone.paint();
		return (String) Phone.call(Phone.shown(), "getTitle");
	}

	/**
	 * Only readable once screen -8 shows a GameScreen, which holds the gameEngine field.
	 */
	private static Object engine() throws Exception
	{
		return Phone.get(Phone.shown(), "gameEngine");
	}

	/** Waits till the name field holds the name, its last letter taken after the pause. */
	private static void waitForName(final String name) throws Exception
	{
		// Polls item 0 every 50 ms for up to 15 s rather than reading it once, because the letter
		// still in hand only joins the text after the pause.
		Phone.waitFor("the name " + name, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return name.equals(Phone.call(Phone.handler(), "getItemText", new Integer(0)));
			}
		});
	}

	/** Starts in English and plays from the main menu; returns the board's game. */
	private static Object startGame() throws Exception
	{
		// Language 0 is English; FIRE then takes the focused first entry, Play.
		Phone.startInMenu(0);
		Phone.press(Phone.FIRE);
		// Phone.waitForScreen(-8) also waits until the shown Displayable is a GameScreen, so
		// engine() has a gameEngine to read.
		Phone.waitForScreen(-8);
		return engine();
	}

	/** The left edge of the white text in the lower right corner of the screen, 176 if there is none. */
	private static int leftOfTheClock()
	{
		int[] pixels = Phone.paint();
		int left = 176;
		// Index 160 * 176 starts row 160 of the 176-pixel-wide frame, and i % 176 is the column;
		// only columns 100 to 175 count. For example, a white pixel at 170 * 176 + 140 lowers left
		// to 140 when nothing further left is white.
		for (int i = 160 * 176; i < pixels.length; i++)
		{
			if (i % 176 >= 100 && i % 176 < left && (pixels[i] & 0xffffff) == 0xffffff)
			{
				left = i % 176;
			}
		}
		// Stays 176, past every column, when no white pixel is found.
		return left;
	}

	/** The place of the card that matches the first one on a 2x2 board. */
	private static int partnerOfFirst(int[] cards)
	{
		// If neither place 1 nor place 2 matches, place 3 must. With {3, 5, 5, 3} the result is 3;
		// with {3, 5, 3, 5} it is 2.
		return cards[0] == cards[1] ? 1 : cards[0] == cards[2] ? 2 : 3;
	}

	@Test
	public void startShowsTheLanguageList() throws Exception
	{
		// A fresh start shows the language list, screen 2, before any menu.
		Phone.start(true);

		assertEquals(2, Phone.screenId());
		assertArrayEquals(new String[] {"English", "Deutsch", "Fran\u00e7ais", "Italiano", "Espa\u00f1ol"}, options());
		assertEquals("OK", ((Command[]) Phone.get(Phone.handler(), "commands"))[0].getLabel());
		// More than 100 yellow pixels in a painted frame show the entries were drawn in the bitmap
		// font.
		assertTrue("the entries are drawn with the bitmap fonts", Phone.count(Phone.paint(), YELLOW) > 100);
	}

	@Test
	public void aLanguageShowsTheSplashThenTheMenuInThatLanguage() throws Exception
	{
		Phone.start(true);
		// DOWN moves to the second language, Deutsch, and FIRE picks it.
		Phone.press(Phone.DOWN, Phone.FIRE);
		// Taken right after the choice, so the check below proves the splash lasts more than 2.5
		// s.
		long chosen = System.currentTimeMillis();
		Phone.waitForScreen(-1);
		assertEquals("SplashScreen", Phone.handler().getClass().getName());

		Phone.waitForScreen(0);

		assertTrue(System.currentTimeMillis() - chosen > 2500);
		assertArrayEquals(new String[] {"Spielen", "Bestenliste", "Galerie", "Anleitung", "Beenden"}, options());
	}

	@Test
	public void theMainMenuMovesTheFocusAndKeepsIt() throws Exception
	{
		Phone.startInMenu(0);
		assertArrayEquals(new String[] {"Play", "High scores", "Gallery", "Instructions", "Exit"}, options());

		// UP from entry 0 wraps to entry 4; four DOWNs from there wrap through 0 to 3.
		Phone.press(Phone.UP);
		assertEquals("up from the first entry wraps to the last", 4, selected());
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(3, selected());
		// The left soft key takes the focused Instructions entry and opens screen 1; back on the
		// menu, the focus must still be on 3.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(1);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(0);

		assertEquals(3, selected());
		// keyRepeated is called on the canvas directly, since Phone.press only sends a press and a
		// release.
		Phone.call(Phone.get(Phone.midlet(), "gameCanvas"), "keyRepeated", new Integer(Phone.DOWN));
		assertEquals("a held key moves on", 4, selected());
	}

	@Test
	public void playDealsTheBoardMovesTheCursorAndRemovesPairs() throws Exception
	{
		Object engine = startGame();
		// Level 0 deals two cards a row: four cards, two pairs.
		assertEquals(2, ((Integer) Phone.get(engine, "cardsPerRow")).intValue());
		assertEquals("Pairs left: 2", title());

		// From place 0, RIGHT goes to 1, and the second RIGHT wraps back to 0 on a row of two.
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals("the cursor wraps at the right edge", 0, ((Integer) Phone.get(engine, "cursorIndex")).intValue());

		// This is the engine's own array, so the -1 checks below see the cards it removed.
		int[] cards = (int[]) Phone.get(engine, "cardValues");
		int pair = partnerOfFirst(cards);
		// The cursor is on place 0, so FIRE opens the first card. Waiting for step 4 and then
		// closing it with UP back to step 0 mirrors Phone.openCard.
		Phone.press(Phone.FIRE);
		Phone.waitForFlip(engine, 4);
		Phone.press(Phone.UP);
		Phone.waitForFlip(engine, 0);
		// Opening the partner completes a pair, and the engine marks both places -1.
		Phone.openCard(engine, pair);

		assertEquals(-1, cards[0]);
		assertEquals(-1, cards[pair]);
		assertEquals("Pairs left: 1", title());
		final Object game = engine;
		// The clock starts with the first card, so after a pair it must have reached at least 1.
		Phone.waitFor("the clock to run from the first card", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Long) Phone.call(game, "getElapsedTime")).longValue() >= 1;
			}
		});

		int shortClock = leftOfTheClock();
		// Real milliseconds that make one hour on the game clock: 3600000 * timeDivisor /
		// timeScale.
		long hour = 3600000L * ((Integer) Phone.get(Phone.type("Config"), "timeDivisor")).intValue() / ((Integer) Phone.get(Phone.type("Config"), "timeScale")).intValue();
		// Moving startTime two game hours back makes the clock print hours too, a longer text that
		// reaches further left.
		Phone.set(engine, "startTime", new Long(System.currentTimeMillis() - 2 * hour));
		assertTrue("the longer time grows to the left", leftOfTheClock() < shortClock - 5);

		final Vector heard = new Vector();
		Phone.call(Phone.shown(), "setCommandListener", new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				heard.addElement(c);
			}
		});
		Command own = new Command("Own", Command.SCREEN, 1);
		// commandAction is called by reflection with a command the game never added; the test
		// expects it to reach the listener set on the game.
		Phone.call(Phone.shown(), "commandAction", own, Phone.shown());
		assertEquals("a command of its own goes to the listener set on the game", own, heard.elementAt(0));
	}

	@Test
	public void pauseStopsTheClockAndOffersContinueRestartAndMainMenu() throws Exception
	{
		Object engine = startGame();
		Phone.openCard(engine, 0);
		Phone.openCard(engine, partnerOfFirst((int[]) Phone.get(engine, "cardValues")));
		assertEquals("Pairs left: 1", title());

		// The left soft key pauses; the clock must then stand still over the 1.2 s sleep.
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(((Boolean) Phone.call(engine, "isPaused")).booleanValue());
		long stopped = ((Long) Phone.call(engine, "getElapsedTime")).longValue();
		Thread.sleep(1200);
		assertEquals(stopped, ((Long) Phone.call(engine, "getElapsedTime")).longValue());
		// FIRE takes the first pause entry, Continue.
		Phone.press(Phone.FIRE);
		assertFalse("Continue resumes", ((Boolean) Phone.call(engine, "isPaused")).booleanValue());

		// LEFT_SOFT reopens the pause menu, and DOWN moves to Restart.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertFalse(((Boolean) Phone.call(engine, "isPaused")).booleanValue());
		assertEquals("Restart deals a whole new board", "Pairs left: 2", title());
		assertEquals(0L, ((Long) Phone.call(engine, "getElapsedTime")).longValue());

		// The test expects the same three keys to end on the main menu this time, one entry past
		// Restart, so the pause menu's focus must stay where it was left.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		Phone.waitForScreen(0);
		assertEquals("Play", options()[0]);
	}

	@Test
	public void aWonLevelUnlocksAPictureAndLeadsToTheNameOrTheNextGame() throws Exception
	{
		Phone.startInMenu(0);
		// Winning level 0 unlocks a picture and shows it on screen -15.
		Phone.winFirstGame();

		assertEquals("SlideShowScreen", Phone.handler().getClass().getName());
		assertEquals("New picture unlocked!", Phone.call(Phone.get(Phone.handler(), "bodyText"), "getText"));
		// Store slot 8 holds the unlocked count as text; the gallery test sets it to "3" to get
		// three pictures.
		assertEquals("1", Phone.call(Phone.store(), "getValue", new Integer(8)));
		assertEquals(1, ((Byte) Phone.get(Phone.midlet(), "level")).intValue());
		Phone.press(Phone.LEFT);
		assertEquals("left and right stay on the picture", -15, Phone.screenId());
		// FIRE leaves the picture for the name entry, screen -4, because the empty table takes the
		// score; RIGHT_SOFT then returns to the menu.
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(-4);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(0);

		// Ten scores of 1000 fill the table, so the next win's score misses it, and FIRE leads
		// straight to level 1 with four cards a row.
		for (int i = 0; i < 10; i++)
		{
			Phone.call(Phone.store(), "insertEntry", new Long(1000));
		}
		Phone.winFirstGame();
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(-8);
		assertEquals("a score that misses the table leads to the next game", 4, ((Integer) Phone.get(engine(), "cardsPerRow")).intValue());
	}

	@Test
	public void theNameEntryTakesPhoneKeysAndStoresTheScore() throws Exception
	{
		Phone.startInMenu(0);
		Phone.winToTheNameEntry();

		// OK on an empty name is refused: half a second later the name entry is still shown.
		Phone.press(Phone.LEFT_SOFT);
		Thread.sleep(500);
		assertEquals("OK with an empty name stays on the field", -4, Phone.screenId());

		// These are the codes of the keys 5, 5, 5, #, 2 and 4. Three presses of 5 give L, # takes
		// it, 2 gives A, and 4 takes the A and holds G, which joins the text after the pause.
		Phone.press(53, 53, 53, 35, 50, 52);
		waitForName("LAG");
		// CLEAR drops the last letter, G.
		Phone.press(Phone.CLEAR);
		assertEquals("LA", Phone.call(Phone.handler(), "getItemText", new Integer(0)));
		// Read before OK; it is the score the name is stored with.
		int score = ((Integer) Phone.get(Phone.midlet(), "score")).intValue();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(-5);

		// With a fresh store the table has one line, place and name, with the score in the second
		// text.
		assertArrayEquals(new String[] {"1.LA", "" + score}, body());
		assertEquals("LA", Phone.call(Phone.store(), "getValue", new Integer(0)));
	}

	@Test
	public void theHighScoresListTheBestTenFirstAndOkStartsTheNextGame() throws Exception
	{
		Phone.startInMenu(0);
		// Entry 1 is High scores; with a fresh store the body holds only the empty-table text.
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitForScreen(-5);
		assertArrayEquals(new String[] {"No high scores yet"}, body());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(0);

		// The menu kept its focus on entry 1, so UP returns to Play before the win.
		Phone.press(Phone.UP);
		Phone.winToTheNameEntry();
		Phone.press(53);
		waitForName("J");
		// Ten scores are inserted while the name is still being typed. The test expects 1000 to
		// outrank the win and the nine scores of 1 to fall below it, so the table holds ten lines
		// with J second.
		for (int i = 0; i < 10; i++)
		{
			Phone.call(Phone.store(), "insertEntry", new Long(i == 0 ? 1000 : 1));
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(-5);

		// The 1000 entry was inserted without a name, so its line is only "1.".
		String[] lines = body()[0].split("\n");
		assertEquals(10, lines.length);
		assertEquals("1.", lines[0]);
		assertEquals("2.J", lines[1]);
		assertEquals("1000", body()[1].split("\n")[0]);
		// OK on the table starts the next game: level 1, four cards a row.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(-8);
		assertEquals(4, ((Integer) Phone.get(engine(), "cardsPerRow")).intValue());
	}

	@Test
	public void theGalleryShowsTheUnlockedPictures() throws Exception
	{
		// Language 4 is Spanish, and the menu's static image cache must then hold the Spanish
		// overlay.
		Phone.startInMenu(4);
		assertTrue("the menu in Spanish loads the Spanish overlay", ((Hashtable) Phone.get(Phone.type("SexyPairsMIDLet"), "imageCache")).containsKey("/bgMenuGirl_over_es.png"));
		// Entry 2 is the gallery, screen -15. With nothing unlocked it only writes a message,
		// which takes more than 50 yellow pixels.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitForScreen(-15);
		assertEquals(0, ((Byte) Phone.get(Phone.handler(), "unlockedCount")).intValue());
		Thread.sleep(300);
		assertTrue("No picture unlocked yet is written", Phone.count(Phone.paint(), YELLOW) > 50);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(0);

		// Setting slot 8 to "3" unlocks three pictures without playing. FIRE reopens the gallery
		// because the menu kept its focus there.
		Phone.call(Phone.store(), "setValue", "3", new Integer(8));
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(-15);
		final Object show = Phone.handler();
		assertEquals(3, ((Byte) Phone.get(show, "unlockedCount")).intValue());
		assertEquals(2, ((Command[]) Phone.get(show, "commands")).length);
		// RIGHT moves to picture 1 using one of five transition classes.
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the next picture", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Byte) Phone.get(show, "currentSlide")).intValue() == 1;
			}
		});
		assertTrue(Arrays.asList(new String[] {"ImageTransition", "WipeTransition", "ZoomTransition", "StripTransition", "PatternReveal"})
			.contains(Phone.get(show, "transition").getClass().getName()));
		// Gives the change of picture 1.6 s before the next key.
		Thread.sleep(1600);
		// The left soft key's command moves on one more picture, to 2.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("another picture", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Byte) Phone.get(show, "currentSlide")).intValue() != 1;
			}
		});
		assertEquals("the next command shows the next picture", 2, ((Byte) Phone.get(show, "currentSlide")).intValue());
		Thread.sleep(1600);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(0);
	}

	@Test
	public void helpOpensTheInstructionsAndAbout() throws Exception
	{
		Phone.startInMenu(0);
		// Two UPs from Play wrap to Exit and then to Instructions, whose screen 1 is titled Help.
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		Phone.waitForScreen(1);
		assertEquals("Help", Phone.get(Phone.handler(), "title"));
		assertArrayEquals(new String[] {"Instructions", "About"}, options());

		// FIRE on Instructions opens screen -2. RIGHT_SOFT returns to 1, where DOWN and FIRE open
		// About, screen -3; two RIGHT_SOFTs then lead back to the menu.
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(-2);
		assertEquals("Instructions", Phone.get(Phone.handler(), "title"));
		assertTrue(body()[0].startsWith("Move with the arrow keys"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitForScreen(-3);
		assertEquals("About", Phone.get(Phone.handler(), "title"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(0);
	}

	@Test
	public void exitSavesAndTheNextStartReadsItBack() throws Exception
	{
		// Language 1, Deutsch, is chosen so the restart can show the saved choice as the focused
		// entry.
		Phone.startInMenu(1);
		Phone.winToTheNameEntry();
		Phone.press(53);
		waitForName("J");
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(-5);
		// Back on the menu the focus is on Play, so UP wraps to Exit and FIRE ends the MIDlet.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(0);
		Phone.press(Phone.UP, Phone.FIRE);
		// The MIDlet has ended once the shown Displayable is no longer the GameCanvas.
		Phone.waitFor("the MIDlet to end", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return !Phone.shown().getClass().getName().equals("GameCanvas");
			}
		});

		// Starts again without deleting the record store, so what Exit saved is read back.
		Phone.start(false);

		// The language list opens focused on the saved choice, Deutsch.
		assertEquals(1, selected());
		assertEquals("J", Phone.call(Phone.store(), "getValue", new Integer(0)));
		assertEquals("1", Phone.call(Phone.store(), "getValue", new Integer(8)));
		// One entry, whose element 1 is the name.
		Vector entries = (Vector) Phone.call(Phone.store(), "getEntries");
		assertEquals(1, entries.size());
		assertEquals("J", ((Object[]) entries.elementAt(0))[1]);
	}
}
