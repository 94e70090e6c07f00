/*
 * Runs the game's menu flow as a MIDlet. switchScreen maps a byte id to a freshly built screen.
 * Dialogs and splash or slide screens are shown by swapping handlers on the one shared gameCanvas,
 * while the game itself is shown as its own Canvas. commandAction handles every key command on a
 * new thread locked on this MIDlet, branches on screenId, and calls switchScreen again. The same
 * lock guards both show methods. The store keeps the player name in slot 0 and the level in slot
 * 8. Strings must be loaded before initCommands, because command labels come from the language
 * file.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SexyPairsMIDLet extends MIDlet implements CommandListener
{
	/**
	 * screenId is the id passed to the last show call and drives dispatch in commandAction. values
	 * keeps the last selected index for each non-negative screen id; home and help reopen with
	 * that index as their default selection.
	 */
	private byte screenId, previousScreenId, values[] = new byte[5];
		
	/**
	 * These fields are built with whatever strings are loaded when the object is created.
	 * initCommands replaces them once the language file is loaded. commandAction matches commands
	 * by identity against these fields.
	 */
	private Command selectCommand		= new Command(LocaleStrings.getString(41),		Command.OK,		1),
					okCommand			= new Command(LocaleStrings.getString(1),		Command.OK,		1),
					confirmCommand		= new Command(LocaleStrings.getString(1),		Command.OK,		1),
					backCommand			= new Command(LocaleStrings.getString(38),		Command.BACK,	1),
					cancelCommand		= new Command(LocaleStrings.getString(26),		Command.BACK,	1),
					nextCommand			= new Command("\u00b6",		Command.OK, 1),
					prevCommand			= new Command("\u00b6",		Command.BACK, 1);
	
	private Display display;
	
	/**
	 * Shared by every loadImage call and keyed by the rewritten path. Entries are only ever added.
	 */
	private static Hashtable imageCache = new Hashtable();
	
	public String name = "";
	
	/********************************************************************************/
	
	public static SexyPairsMIDLet instance; // This one manages this application's resources.
	
	private GameCanvas gameCanvas;

	private Vector sequence = new Vector(6);
	
	/********************************************************************************/
	
	private HighScoreTable store;
	
	// Extras.
	
	private int score  =  0x1d6d;
	
	private String label = "";
	
	/**
	 * Level number, stored in slot 8 of the store as a decimal string.
	 */
	public byte level  = 0;

	/********************************************************************************/
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		store.save();
	}

	
	public void pauseApp()
	{
	}

	
	public void startApp() throws MIDletStateChangeException
	{
		UiStyles.display  =	Display.getDisplay(this);
		instance =  this;
		
		// display is assigned only at the end of this block, so setup runs on the first start
		// alone; later startApp calls only refresh UiStyles.display and instance.
		if(display == null)
		{
			// ColorBox.paint reads this count to choose between alpha drawing and a plain fill.
			BitmapFont.fontVersion =  Display.getDisplay(this).numAlphaLevels();
			
			store =  new HighScoreTable("SexyPairsBuef");
									
			// Set language strings before initCommands because the command strings are in the language file.
			loadLanguage();
			
			initCommands();
			
			ActionBar.germanSelected =  store.ready;
					
			gameCanvas = new GameCanvas(null, UiStyles.girlListItemStyle);
			
			display = Display.getDisplay(this);
	
			// Set the game level (this saves between game sessions)
			try
			{
				// If parsing fails, level keeps its current value and only the exception class
				// name is printed.
				level =  Byte.parseByte(store.getValue(8));
			}
			catch(Exception e)
			{ System.out.println(e.getClass().getName()); }
			
			// The first screen shown is language selection, id 2.
			switchScreen((byte)2);			
		}
	}

	
	private void loadLanguage()
	{
		try
		{
			// Codes 1 to 4 select German, French, Italian and Spanish files; any other value loads
			// English. An IOException is only printed.
			if(HighScoreTable.language == 1) // German
				LocaleStrings.loadResource("/de.loc");
			else if(HighScoreTable.language == 2)
				LocaleStrings.loadResource("/fr.loc");
			else if(HighScoreTable.language == 3)
				LocaleStrings.loadResource("/it.loc");
			else if(HighScoreTable.language == 4)
				LocaleStrings.loadResource("/es.loc");
			else
				LocaleStrings.loadResource("/en.loc");
		}
		catch(IOException e)
		{ e.printStackTrace(); }
	}
	
	
	/**
	 * Joins the parts from TextUtil.split with replacement between each adjacent pair. parts[0] is
	 * read without a check, so split must return at least one element.
	 */
	public static String joinParts(String text, char separator, String replacement)
	{
		String parts[] =  TextUtil.split(text, separator), joined =  parts[0];
		
		for(int x=1; x < parts.length; x++)
		{ joined =  joined + replacement + parts[x]; }
		
		return joined;
	}
	
	
	/**
	 * This function invokes a canvas (as opposed to a Form) onscreen.
	 * @param c
	 */
	private synchronized void showCanvas(Canvas c, byte id)
	{		
		// Showing the id already current does nothing.
		if(screenId == id)
		{ return; }
		
		
		// Leaving the shared canvas detaches its handler and commands, so the old Screen stops
		// getting events.
		if(display.getCurrent() == gameCanvas)
		{ gameCanvas.hideNotify(); gameCanvas.setHandler(null); gameCanvas.clearCommands(); }
		
		
		previousScreenId = screenId;
		screenId = id;
		
		display.setCurrent(c);
	}
	
	
	/**
	 * This function invokes a GUI element onscreen.
	 * @param disp
	 * @param id
	 */
	private synchronized void showScreen(Screen disp, byte id)
	{
		try
		{
			// A repeat id is ignored, so the current screen is not rebuilt over itself.
			if(screenId != id)
			{
				previousScreenId = screenId;
				screenId = id;
													
				// If another displayable is current, the canvas is configured first and then made
				// current. If the canvas is already current, hide and show notifications are
				// called directly around the handler swap.
				if(display.getCurrent() != gameCanvas)
				{
					gameCanvas.applyStyle(disp.getStyle()); gameCanvas.setCommandListener(disp); gameCanvas.setCommands(disp.getCommands());
					gameCanvas.setTitle(disp.getTitle()); gameCanvas.setHandler(disp);
					display.setCurrent(gameCanvas);
				}
				else
				{
					gameCanvas.hideNotify(); gameCanvas.setHandler(null); gameCanvas.clearCommands(); System.gc(); Thread.yield();
					gameCanvas.applyStyle(disp.getStyle()); gameCanvas.setCommandListener(disp); gameCanvas.setCommands(disp.getCommands());
					gameCanvas.setTitle(disp.getTitle()); gameCanvas.setHandler(disp);
					gameCanvas.showNotify();
				}
			}
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
			
	public void showOptions()
	{
		// Time scaling is reset to 1/1 before play starts.
		Config.timeScale =  1; Config.timeDivisor =  1;
		
		// The home screen sets difficulty to -1, so starting from home passes 0 here.
		GameScreen gs =  new GameScreen(null, this, backCommand, okCommand, new String[] {LocaleStrings.getString(39),
																					 		 LocaleStrings.getString(2),
																					 		 LocaleStrings.getString(33)}, (GameScreen.difficulty+1), UiStyles.buttonStyle);
		Command ik =  new Command("      `", Command.BACK, 1); gs.addCommand(ik);
		
		// The game screen is its own Canvas, not the shared one. Under id -8, commandAction casts
		// display.getCurrent() to GameScreen to read the score.
		showCanvas(gs, (byte)-8);
	}
	
	
	public static Image loadImage(String path) throws IOException
	{
		// Three characters are dropped and "jpg" is appended, so "/bg_.png" becomes "/bg_.jpg".
		if (path.endsWith("_.png")) {
			path =  path.substring(0, path.length() - 3) + "jpg";
		}
		
		// Any path with this prefix is replaced by the overlay for the current language code.
		if(path.startsWith("bgMenuGirl_over") || path.startsWith("/bgMenuGirl_over"))
		{
			if(HighScoreTable.language == 1) // German
				path =  "/bgMenuGirl_over_de.png";
			else if(HighScoreTable.language == 2)
				path =  "/bgMenuGirl_over_fr.png";
			else if(HighScoreTable.language == 3)
				path =  "/bgMenuGirl_over_it.png";
			else if(HighScoreTable.language == 4)
				path =  "/bgMenuGirl_over_es.png";
			else
				path =  "/bgMenuGirl_over_en.png";
		}

		Object i =  imageCache.get(path);

		if(i == null)
		{
			i =  Image.createImage(path);
			
			// The check looks at the second character, just after a leading slash: "/_tmp.png" is
			// not cached, but "/tmp.png" is. Paths of one character are never cached.
			if((path.length() > 1) && (path.charAt(1) != '_')) // Images whose name starts with '_' are not cached.
			{ imageCache.put(path, i); }
		}

		return(Image)i;
	}
	
	
	private void showSplash()
	{
		SplashScreen splash =  new SplashScreen(gameCanvas, UiStyles.centeredGirlStyle);
		splash.setCommandListener(this);
		showScreen(splash, (byte)-1);
	}
	
	
	private void showLevel(boolean isContinue)
	{
		int numLevels  = 18;
						  
		try
		{
			// The level is reread from the store each time, since the options handler may have
			// just saved a new one.
			level =  Byte.parseByte(store.getValue(8));
		}
		catch(Exception e)
		{ System.out.println(e.getClass().getName()); }
		
		// Only values above numLevels are clamped, so 20 becomes 17 while 18 stays 18.
		if(level > numLevels)
		{ level =  (byte)(numLevels-1); }
		
		// Display intermediate screns.
		
		final Command go =  (isContinue ? cancelCommand : okCommand);
		
		SlideShowScreen slide =  new SlideShowScreen(gameCanvas, nextCommand, prevCommand, go, level, isContinue, UiStyles.centeredStyle);
		slide.setCommandListener(this);
			
		showScreen(slide, (byte)-15);
	}
	
	
	private void showForm(String title, String items[], String labels[], TextFieldItem input[], byte id, byte defaultChoice, Command cmds[], boolean actionBar, Attributes style)
	{
		if("null".equals(title)) // For launching a form with a blank title bar.
		{ title =  null; }
		
		// Each call builds a new Dialog around the shared gameCanvas.
		Dialog form =  new Dialog(title, items, labels, input, gameCanvas, false, actionBar, style);
		
		form.setCommandListener(this);
		form.setCommands(cmds);
		
		if(defaultChoice >= 0) // Some Forms (like text Inputs) don't have selections, so they have a negative default value for this param.
		{ form.setSelectedIndex(defaultChoice); }
		
		showScreen(form, id);
	}
	
	
	private void exitGame()
	{
		try
		{
			// destroyApp saves the store before the platform is told the MIDlet is gone.
			destroyApp(true);
		}
		catch(MIDletStateChangeException e)
		{ e.printStackTrace(); }
		
		notifyDestroyed();
	}
	
	
	/**
	 * Each case builds a new screen, so nothing but the values array carries over between visits.
	 * Id -14 does nothing, and ids with no case throw.
	 */
	public void switchScreen(byte id)
	{
		switch(id)
		{
			case -1: // Splash screen.
				showSplash();
			break;

			case -8: // Play options screen.
				showOptions();
			break;
			
			case -15:
				showLevel(true);
			break;

			case -14:
			break;

			case -2:
				final String m[] =  new String[] {LocaleStrings.getString(12)};

				Attributes igm =  passThrough(UiStyles.listItemWithIconStyle);
				
				// The text is shown as a label only, with no selectable items, so the selection
				// index is -1. The only command is cancel, which goes back to help.
				showForm(LocaleStrings.getString(35), null, m, null, (byte)-2, (byte)-1, new Command[] {cancelCommand}, false, igm);
			break;

			case -3:
				final String mm[] =  new String[] {LocaleStrings.getString(50)};

				Attributes igmm =  passThrough(UiStyles.listItemWithIconStyle);
				
				showForm(LocaleStrings.getString(48), null, mm, null, (byte)-3, (byte)-1, new Command[] {cancelCommand}, false, igmm);
			break;

			case -5:
				Attributes hsa =  passThrough(UiStyles.listItemStyle);
				
				String names =  "";
				String scoreEntries =  "";

				// Both columns get text only when there are entries. Otherwise names holds the
				// empty-table string and a single column is shown.
				if(hasNoRecords())
				{ names =  LocaleStrings.getString(13); }
				else
				{
					names =  buildNameList();
					scoreEntries =  buildScoreList();
				}

				// screenId still holds the previous screen here. After name entry (-4), an extra
				// okCommand is offered, which commandAction sends to the options screen.
				if(screenId == -4)
				{
					if(hasNoRecords())
					{ showForm(LocaleStrings.getString(20), null, new String[] {names}, null, (byte)-5, (byte)-1, new Command[] {cancelCommand, okCommand}, false, hsa); }
					else
					{ showForm(LocaleStrings.getString(20), null, new String[] {names, scoreEntries}, null, (byte)-5, (byte)-1, new Command[] {cancelCommand, okCommand}, false, hsa); }
				}
				else
				{
					if(hasNoRecords())
					{ showForm(LocaleStrings.getString(20), null, new String[] {names}, null, (byte)-5, (byte)-1, new Command[] {cancelCommand}, false, hsa); }
					else
					{ showForm(LocaleStrings.getString(20), null, new String[] {names, scoreEntries}, null, (byte)-5, (byte)-1, new Command[] {cancelCommand}, false, hsa); }
				}
			break;

			case -4:
				Attributes add =  passThrough(UiStyles.girlListItemStyle);
				
				// The name saved in slot 0 pre-fills the input.
				String storedName =  store.getValue(0);
				
				int maxLength =  12;
				
				if(176 < 176)
				{ maxLength =  8; }
				
				TextFieldItem input =  new TextFieldItem(LocaleStrings.getString(18),
										   	 	  		 		storedName,
														   		maxLength,
														   		TextField.INITIAL_CAPS_WORD,
														   		UiStyles.headerWithBarStyle);
				
				showForm(" ", null, null,  new TextFieldItem[] {input}, (byte)-4, (byte)-1, new Command[] {okCommand, cancelCommand}, false, add);
			break;
			
			case 0: // Home Screen.
				// Reaching home resets difficulty and puts the help list back on its first item.
				GameScreen.difficulty =  -1;
				values[1] =  0;
				
				final String items[] =  new String[] {LocaleStrings.getString(22),
						  							  LocaleStrings.getString(53),
						  							  LocaleStrings.getString(6),
						  							  LocaleStrings.getString(8),
						  							  LocaleStrings.getString(28)};
									
				Attributes mma =  passThrough(UiStyles.girlListItemStyle);
				
				// values[0] reopens the menu on the item chosen last time.
				showForm(" ", items, null, null, (byte)0, values[0], new Command[] {confirmCommand}, false, mma);
			break;
			
			case 1: // Help Screen.
				final String lst[] =  new String[] {LocaleStrings.getString(8),
													LocaleStrings.getString(19)};
				
				Attributes lim =  passThrough(UiStyles.girlListItemStyle);
				
				showForm(LocaleStrings.getString(45), lst, null, null, (byte)1, values[1], new Command[] {confirmCommand, cancelCommand}, false, lim);
			break;

			case 2: // Change Language Screen.
				final String loptions[] =  new String[] {LocaleStrings.getString(10),
													   LocaleStrings.getString(47),
													   LocaleStrings.getString(4),
														LocaleStrings.getString(7),
														LocaleStrings.getString(23)};

				Attributes languages =  passThrough(UiStyles.listItemWithIconStyle);
				
				// The list position is the language code: commandAction stores the selected index
				// straight into HighScoreTable.language.
				showForm(" ", loptions, null, null, (byte)2, HighScoreTable.language, new Command[] {confirmCommand}, false, languages);
			break;

			default:
				throw new IllegalArgumentException("Invalid screen ID in setScreen(int id)");
		}
	}

	
	/**
	 * The work runs on a new thread that locks this MIDlet. Command handling and the synchronized
	 * show methods therefore never overlap, and the platform's event thread is not held up.
	 */
	public void commandAction(final Command c, Displayable d)
	{
		System.out.println("current screen: " + screenId);

		(new Thread(new Runnable()
		{
			private final Command pressed = c;
			
			public void run()
			{ synchronized(SexyPairsMIDLet.this) {
				int s = 0;
				
				try
				{
					// The selection is read only when a Dialog is the active handler. Only
					// non-negative ids are stored, and the ids used are 0, 1 and 2, which fit in
					// values.
					if(gameCanvas.getHandler() instanceof Dialog)
					{
						s = ((Dialog)gameCanvas.getHandler()).getSelectedIndex();
						
						if(screenId >= 0)
						{ values[screenId] = (byte)s; }
					}
				}
				catch(Exception e)
				{ e.printStackTrace(); }
				
				// Any command on the splash screen leads to home.
				if(screenId == -1) // Splash screen.
				{ switchScreen((byte)0); System.out.println("sff1"); }
				else if(screenId == 2) // Change Language Screen.
				{
					// Changing language reloads the strings, rebuilds the commands and shows the
					// splash screen. Its next command then builds home with the new labels.
					HighScoreTable.language =  (byte)(s);
						
					loadLanguage();
					
					initCommands();
					
					// Effect the language change.
					switchScreen((byte)-1);
				}
				else if(screenId == 0) // Home Screen.
				{
					// The menu has five items. Indexes above 3 are shifted by one, so the fifth
					// item (index 4) reaches case 5, Exit.
					if(pressed == confirmCommand)
					{
						// Main menu selections.
	
						if(s > 3)
						{ ++s; }
						
						System.out.println("si:" + s);
										
						switch(s)
						{
							case 0: // Options screen.
								switchScreen((byte)-8);
							break;
							
							case 1: // Highscores screen.
								switchScreen((byte)-5);
							break;
							
							case 2: // Instructions screen
								switchScreen((byte)-15);
							break;
			
							case 3: // Help screen.
								System.out.println("instr selected ");
								System.out.println("instr menu screen -1");
								
								switchScreen((byte)1);
							break;
			
							case 5: // Exit.
								exitGame();
							break;
						} // End of block.
					} // End of block.
				} // End of block.
				else if(screenId == 1) // Help Screen.
				{
					// Item 0 opens short instructions (-2) and item 1 opens special powers (-3);
					// cancel returns home.
					if(pressed == confirmCommand)
					{
						switch(s)
						{
							case 0: // Short Instructions.
								switchScreen((byte)-2);
							break;
							
							case 1: // Special Power Functions.
								switchScreen((byte)-3);
							break;
						} // End of block.
					} // End of block.
					else if(pressed == cancelCommand) // Cancel.
					{
						// Return to main menu.
						switchScreen((byte)0);
					} // End of block.
				}
				else if(screenId == -3)
				{
					if(pressed == cancelCommand) // Cancel.
					{
						// Return to help menu.
						switchScreen((byte)1);
					} // End of block.
				}
				else if(screenId == -2)
				{
					if(pressed == cancelCommand) // Cancel.
					{
						// Return to help menu.
						switchScreen((byte)1);
					} // End of block.
				}
				else if(screenId == -5) // Highscores.
				{
					if(pressed == cancelCommand) // Cancel.
					{
						// Return to main menu.
						switchScreen((byte)0);
					} // End of block.
					else if(pressed == okCommand)
					{
						// Return to options screen.
						switchScreen((byte)-8);
					} // End of block.
				}
				else if(screenId == -4) // Enter Name into Highscores.
				{
					System.out.println("0");
					
					if(pressed == cancelCommand) // Cancel.
					{
						// Return to main menu.
						switchScreen((byte)0);
					}
					else if(pressed == okCommand) // Get text input.
					{
						// The name is saved to slot 0 even when blank. A blank or null name leaves
						// the input screen up with no entry added.
						String name =  ((Dialog)gameCanvas.getHandler()).getItemText(0);
						
						System.out.println("name:" + name);
						
						store.setValue(name, 0);
						
						System.out.println("1");
						
						if((name == null) || (name.trim().equals("")))
						{ }
						else
						{
							// The score recorded at game end goes into the table, and the table is
							// then shown with the extra ok command.
							store.insertEntry(score);
							
							System.out.println("2");
							
							switchScreen((byte)-5);
						}
						
						System.out.println("3");
					} // End of block.
				}
				else if(screenId == -8) // Options Screen.
				{
					if(pressed == backCommand) // Cancel.
					{
						// Return to main menu.
						switchScreen((byte)0);
					} // End of block.
					else if(pressed == okCommand) // Save options.
					{
						// Finishing a game below level 18 raises the level, saves it, records the
						// score and shows the next level's slides. At level 18 the score is
						// checked against the table instead.
						if(level < 18)
						{
							level++;
											
							store.setValue(level + "", 8);
							
							score = (int)((GameScreen)display.getCurrent()).getScore();
							
							showLevel(false);
						}
						else
						{
							score = (int)((GameScreen)display.getCurrent()).getScore();
							
							if(store.canInsert(score))
							{ switchScreen((byte)-4); }
							else
							{ switchScreen((byte)0); }
						}
					} // End of block.
				}
				else if(screenId == -15) // Free Play Options Screen.
				{
					if(pressed == cancelCommand) // Cancel.
					{
						// Return to main menu.
						switchScreen((byte)0);
					} // End of block.
					else if(pressed == okCommand)
					{
						// If the score made the table, name entry follows; otherwise play goes
						// back to the options screen.
						if(store.canInsert(score))
						{ switchScreen((byte)-4); }
						else
						{ switchScreen((byte)-8); }
					} // End of block.
				}
			} }
		})).start();
	}
	
	
	/**
	 * Returns its argument unchanged.
	 */
	public static Attributes passThrough(Attributes style)
	{ return style; }

	
	private boolean hasNoRecords()
	{
		return(store.getEntries().size() == 0);
	}
	
	
	/**
	 * Builds one numbered name per line from entry[1] with no trailing newline; two entries give
	 * "1.Ann\n2.Bob". An empty table gives the localized empty-table string.
	 */
	private String buildNameList()
	{
		StringBuffer sb =  new StringBuffer();
		Vector v =  store.getEntries();
		int s =  v.size();

		// Display the highscores.
		
		int phn = 176;
		
		for(byte i=0; i<s; i++)
		{
			Object[] entry =  (Object[])v.elementAt(i);
			
			if(phn < 176)
			{ sb.append(entry[1]); }
			else
			{ sb.append((i+1) + "." + entry[1]); }
			
			if(i < s-1)
			{ sb.append('\n'); }
		}

		if(sb.length() == 0)
		{ sb.append(LocaleStrings.getString(13)); }

		System.out.println(sb.toString());
		
		return sb.toString();
	}
	
	
	private String buildScoreList()
	{
		StringBuffer sb =  new StringBuffer();
		Vector v =  store.getEntries();
		int s =  v.size();

		// Display the highscores.
		
		for(byte i=0; i<s; i++)
		{
			Object[] entry =  (Object[])v.elementAt(i);
			
			// entry[2] holds a Long score, narrowed to int. Lines follow the same order as the
			// name list, so the two columns line up.
			sb.append((int)((Long)entry[2]).longValue());
			
			if(i < s-1)
			{ sb.append('\n'); }
		}

		if(sb.length() == 0)
		{ sb.append(LocaleStrings.getString(13)); }

		System.out.println(sb.toString());
		
		return sb.toString();
	}

	
	/**
	 * Only the five localized commands are rebuilt; next and prev keep their fixed labels. Screens
	 * built afterwards pick up the new instances.
	 */
	private void initCommands()
	{
		selectCommand		= new Command(LocaleStrings.getString(41),		Command.OK,		1);
		
		okCommand			= new Command(LocaleStrings.getString(1),		Command.OK,		1);
		confirmCommand		= new Command(LocaleStrings.getString(1),		Command.OK,		1);
		backCommand			= new Command(LocaleStrings.getString(38),		Command.BACK,	1);
		cancelCommand		= new Command(LocaleStrings.getString(26),		Command.BACK,	1);
	}
}
