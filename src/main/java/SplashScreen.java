/*
 * Shows a splash image placed by screen percentages and an anchor, with a language overlay, then
 * notifies the command listener once the display time has passed. updateAnimations, called repeatedly,
 * loads the images on its first call and checks the elapsed time; paint draws the images once into
 * the theme's off-screen buffer and then copies that buffer each time. The display timer starts at
 * the first paint, not at construction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opening screen for the game. It draws a splash image with a language
 * overlay, and notifies the command listener once the display time has passed.
 */
public class SplashScreen extends Screen
{
	private int displayMs; // Time to display the splash screen, in ms
	private Image backgroundImage, overlayImage;
	private String imagePath;
	private int frameCount;
	private long shownAt;
	private boolean finished;

	private boolean needsRedraw = true;
	private int anchor = (Graphics.VCENTER | Graphics.HCENTER);
	private byte xPercent = 50;
	private byte yPercent = 50;

	public SplashScreen(GameCanvas theme, Attributes attrib)
	{
		this.theme = theme;
		loadAttributes(attrib);
	}

	public void loadAttributes(Attributes attrib)
	{
		style = attrib;

		// The time to display the splash screen, in ms
		String displayTime;
		// Optional: without it displayMs stays 0 and the splash ends about 200 ms after the first
		// paint.
		if ((displayTime = attrib.getString(1023)) != null)
		{
			displayMs = Integer.parseInt(displayTime);
		}

		// The splash image
		imagePath = attrib.getString(1024);

		// Percentages of the screen size, e.g. 25 on a width of 240 places the image at x 60.
		xPercent = Byte.parseByte(attrib.getString(1025));
		yPercent = Byte.parseByte(attrib.getString(1026));

		String splashVertical;
		// Other values keep the default centre anchor.
		if ((splashVertical = attrib.getString(1022)).trim().equals("top"))
		{
			anchor = (Graphics.TOP | Graphics.HCENTER);
		}
		else if (splashVertical.trim().equals("bottom"))
		{
			anchor = (Graphics.BOTTOM | Graphics.HCENTER);
		}
		else if (splashVertical.trim().equals("vcenter"))
		{
			anchor = (Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void paint(Graphics g)
	{
		// The images are drawn into the buffer only once and then released; later paints just copy
		// the buffer.
		if (needsRedraw) {
			needsRedraw = false;
			
			// The buffer is created the first time, sized to the theme.
			if (theme.image == null) {
				// re-paint the base and create the off-screen buffer
				theme.paintBase(g);
				theme.image = Image.createImage(theme.width, theme.fullScreenHeight);
				theme.graphics = theme.image.getGraphics();
				System.out.println(theme.infoBarHeight);
				System.out.println(theme.fullScreenHeight);
			}
			
			// blank out the default theme
			theme.paintBase(theme.graphics);
		
			if (backgroundImage != null) {
				theme.graphics.drawImage(backgroundImage, ((theme.width * xPercent) / 100), ((theme.fullScreenHeight * yPercent) / 100), anchor);
				backgroundImage = null;
			}
			
			if (overlayImage != null) {
				// The overlay sits at the left edge, 10 pixels above the bottom.
				theme.graphics.drawImage(overlayImage, 0, theme.fullScreenHeight - 10, Graphics.LEFT | Graphics.BOTTOM);
				overlayImage = null;
			}
		}
		
		g.drawImage(theme.image, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		if (shownAt == 0) { 
			shownAt = System.currentTimeMillis();
		}
	}
	
	public boolean updateAnimations()
	{
		// Images load only on the first call; failures are printed and the splash goes on without
		// them.
		if (frameCount == 0)
		{
			if (imagePath != null) {
				try {
					backgroundImage = UiStyles.loadImage(imagePath, null, false);
					if (HighScoreTable.language == 1) {
						overlayImage = UiStyles.loadImage("/_stsc1_over_de.png", null, false);
					}
					// 1 - de, 2 - fr, 3 - it, 4 - es
					else if (HighScoreTable.language == 2) {
						overlayImage = UiStyles.loadImage("/_stsc1_over_fr.png", null, false);
					}
					else if (HighScoreTable.language == 3) {
						overlayImage = UiStyles.loadImage("/_stsc1_over_it.png", null, false);
					}
					else if (HighScoreTable.language == 4) {
						overlayImage = UiStyles.loadImage("/_stsc1_over_es.png", null, false);
					} 
					else {
						overlayImage = UiStyles.loadImage("/_stsc1_over_en.png", null, false);
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			needsRedraw = true;
			
			// If paint already ran before this first call, the timer restarts now.
			if (shownAt != 0) {
				shownAt = System.currentTimeMillis();
			}
		}
		
		frameCount++;

		// E.g. displayMs 2000 keeps the splash until 2200 ms after the timer start; before the
		// first paint shownAt is 0, so nothing is fired.
		boolean keepShowing = ((shownAt + displayMs + 200) > System.currentTimeMillis());
		if (!keepShowing && shownAt > 0 && !finished)
		{
			// The flag ensures the listener is called only once.
			finished = true;
			commandListener.commandAction(null, theme);
		}
		
		return keepShowing;
	}
}
