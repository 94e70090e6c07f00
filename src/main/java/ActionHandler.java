import javax.microedition.lcdui.Command;

/**
 * A handler for commands fired from a component.
 */
public interface ActionHandler {

  public void handleCommand(Command command,Component component);

}
