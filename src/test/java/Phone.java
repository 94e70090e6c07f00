import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs SexyPairsMIDLet in MicroEmulator's Headless host, as a player starts it, and reaches the
 * MIDlet's objects (which live in MicroEmulator's class loader) by reflection.
 */
public final class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	private Phone()
	{
	}

	/** Starts the MIDlet; fresh drops the record store that an earlier start left. */
	public static void start(boolean fresh) throws Exception
	{
		if (fresh)
		{
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		}
		final Object old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--classpath", System.getProperty("midlet.jar"), "SexyPairsMIDLet"});
		waitFor("the MIDlet to show its first screen", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return MIDletBridge.getCurrentMIDlet() != old && display() != null && display().getCurrent() != null && handler() != null;
			}
		});
		Thread.sleep(500);
	}

	/** Starts afresh, picks the language at the given place of the list and waits for the main menu. */
	public static void startInMenu(int language) throws Exception
	{
		start(true);
		for (int i = 0; i < language; i++)
		{
			press(DOWN);
		}
		press(FIRE);
		waitForScreen(0);
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Object midlet()
	{
		return MIDletBridge.getCurrentMIDlet();
	}

	/** The Screen that the MIDlet's GameCanvas shows, or null. */
	public static Object handler() throws Exception
	{
		return call(get(midlet(), "gameCanvas"), "getHandler");
	}

	public static Object shown()
	{
		return display().getCurrent();
	}

	public static int screenId() throws Exception
	{
		return ((Byte) get(midlet(), "screenId")).intValue();
	}

	public static Object store() throws Exception
	{
		return get(midlet(), "store");
	}

	/** Presses each key in turn and waits till the MIDlet has handled it. */
	public static void press(int... keys) throws Exception
	{
		for (int i = 0; i < keys.length; i++)
		{
			final CountDownLatch handled = new CountDownLatch(1);
			display().keyPressed(keys[i]);
			display().keyReleased(keys[i]);
			display().getDisplay().callSerially(new Runnable()
			{
				public void run()
				{
					handled.countDown();
				}
			});
			handled.await(5, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
	}

	public static void waitForScreen(final int id) throws Exception
	{
		waitFor("screen " + id, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return screenId() == id && (id == -8 ? shown().getClass().getName().equals("GameScreen") : handler() != null);
			}
		});
		Thread.sleep(300);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				if (condition.call())
				{
					return;
				}
			}
			catch (Exception e)
			{
				// not there yet
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Paints what is shown into a 176x208 image and returns its pixels. */
	public static int[] paint()
	{
		Image image = Image.createImage(176, 208);
		display().paint(image.getGraphics());
		int[] pixels = new int[176 * 208];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
		return pixels;
	}

	public static int count(int[] pixels, int rgb)
	{
		int n = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] & 0xffffff) == rgb)
			{
				n++;
			}
		}
		return n;
	}

	/** Plays the board shown to its end: opens each pair, closing each card with a key. */
	public static void solveBoard() throws Exception
	{
		Object engine = get(shown(), "gameEngine");
		int[] cards = (int[]) get(engine, "cardValues");
		for (int first = 0; first < cards.length; first++)
		{
			for (int second = first + 1; second < cards.length && cards[first] >= 0; second++)
			{
				if (cards[second] == cards[first])
				{
					openCard(engine, first);
					openCard(engine, second);
				}
			}
		}
	}

	/** Moves the cursor to the card with the arrows, opens it with fire and closes it with up. */
	public static void openCard(Object engine, int index) throws Exception
	{
		int perRow = ((Integer) get(engine, "cardsPerRow")).intValue();
		while (((Integer) get(engine, "cursorIndex")).intValue() % perRow != index % perRow)
		{
			press(RIGHT);
		}
		while (((Integer) get(engine, "cursorIndex")).intValue() / perRow != index / perRow)
		{
			press(DOWN);
		}
		press(FIRE);
		waitForFlip(engine, 4);
		press(UP);
		waitForFlip(engine, 0);
	}

	/** Waits till the card of the game reaches that step of its flip (4 open, 0 closed), or the game is won. */
	public static void waitForFlip(final Object engine, final int step) throws Exception
	{
		waitFor("the card to reach flip step " + step, new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return ((Integer) get(engine, "flipProgress")).intValue() == step || ((Integer) get(engine, "remainingPairs")).intValue() == 0;
			}
		});
	}

	/** From the main menu: plays the first board and waits for the unlocked picture. */
	public static void winFirstGame() throws Exception
	{
		press(FIRE);
		waitForScreen(-8);
		solveBoard();
		waitForScreen(-15);
	}

	/** From the main menu, with a score that makes the table: wins the first board and goes on to the name. */
	public static void winToTheNameEntry() throws Exception
	{
		winFirstGame();
		press(FIRE);
		waitForScreen(-4);
	}

	/** Loads one of the MIDlet's classes, in MicroEmulator's class loader. */
	public static Class type(String name) throws Exception
	{
		return Class.forName(name, true, midlet().getClass().getClassLoader());
	}

	public static Object get(Object o, String name) throws Exception
	{
		return field(o instanceof Class ? (Class) o : o.getClass(), name).get(o instanceof Class ? null : o);
	}

	public static void set(Object o, String name, Object value) throws Exception
	{
		field(o instanceof Class ? (Class) o : o.getClass(), name).set(o instanceof Class ? null : o, value);
	}

	private static Field field(Class c, String name) throws Exception
	{
		for (; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls the first method of that name and argument count, on an object or a class. */
	public static Object call(Object o, String name, Object... args) throws Exception
	{
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass())
		{
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length)
				{
					methods[i].setAccessible(true);
					return methods[i].invoke(o instanceof Class ? null : o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			delete(children[i]);
		}
		f.delete();
	}
}
