import javax.microedition.lcdui.Command;

/** A screen that keeps track of a bound select command.
 */
public class Commands extends BaseScreen {
	
	/** Command for handling select actions. */
	public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 10);
	
		
	/** Currently bound command for selecting things. */
	private Command boundSelectCommand;

	public Commands(String title, Attributes style, boolean scrollable) {
		super(title, style, scrollable);
	}
	
	/** Removes a command binding.
	 * @param cmd Command that should be unset.
	 */
	public void removeCommand(Command cmd) {
		if (cmd == boundSelectCommand) boundSelectCommand = null;
		super.removeCommand(cmd);
	}
	
	}//end class
