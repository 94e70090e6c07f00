import javax.microedition.lcdui.Graphics;

public abstract class TimedScreen {
	public boolean finished =  false;
	public long duration;
	public long startTime;

	// Can be used by subclasses to configure the screen.
	// Throws an error if the given object is not usable.
	public abstract void configure(Object info) throws IllegalArgumentException;

	public abstract void paint(Graphics g);

	public void setDuration(long duration) {
		this.duration =  duration;
	}

	public void start() throws IllegalStateException {
		startTime =  System.currentTimeMillis();
	}

	public boolean isExpired() {
		return((System.currentTimeMillis() - startTime - duration) > 0);
	}
}
