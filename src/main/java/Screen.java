/*
 * Defines the base for screens that draw themselves, take key and lifecycle callbacks, and forward
 * command actions to a listener set by the caller. Every hook except paint has a do-nothing
 * default, and the event hooks report an event as not handled. getStyle, commandAction and
 * getCommands also print diagnostic lines to standard output.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Screen implements CommandListener {
    public Command[] commands;
    public CommandListener commandListener;
    public Attributes style;
    public GameCanvas theme;
    public String title;

    public boolean updateAnimations() {
        return false;
    }

    public Attributes getStyle() {
        System.out.println("style:" + style);
        return style;
    }

    public String getTitle() {
        return title;
    }

    public abstract void paint(Graphics g);

    public boolean handleEvent(int event, int param) {
        return false;
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    public void onResize(int w, int h) {
    }

    public void onKeyDown(int code) {
    }

    public void onKeyUp(int code) {
    }

    public void onKeyRepeat(int code) {
    }

    public void setCommandListener(CommandListener cl) {
        commandListener = cl;
    }

    /**
     * Commands reach the listener only after setCommandListener; before that they are printed and
     * dropped.
     */
    public void commandAction(Command c, Displayable d) {
        System.out.println("c:" + c.getLabel() + " " + commandListener);
        if (commandListener != null) {
            commandListener.commandAction(c, d);
        }
    }

    /**
     * Returns the array itself, or null when no commands were set.
     */
    public Object[] getCommands() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                System.out.println("commss:" + commands[i].getLabel());
            }
        }
        return commands;
    }
}
