/*
 * Shows a slideshow of numbered image resources, one per unlocked slide, and plays a timed
 * transition between consecutive slides. updateAnimations drives the timing: it loads the first
 * image once, then every intervalMs steps currentSlide, loads that image and calls
 * advanceTransition. paint rebuilds the canvas's shared back buffer (theme.image) only when
 * needsRedraw is set, and otherwise just copies that buffer to the screen. Commands and keys move
 * forward or back by pulling lastSlideTime back one interval, so the next updateAnimations call
 * advances at once. With autoAdvance off, one slide is shown with body text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlideShowScreen extends Screen {

	//the id of styles
	private byte state = 0;
	/**
	 * Indexed by currentSlide when moving forward; styleTableB is used when moving back, and
	 * advanceTransition maps the chosen byte to a transition class.
	 */
	private byte[] styleTableA = new byte[] { 0x11, 0x0e, 0x0c, 0x0a, 0x09, 0x07, 0x02, 0x03, 0x05, 0x0d, 0x0f, 0x10, 0x01, 0x04, 0x06, 0x08, 0x0b, 0x06 };
	private byte[] styleTableB = new byte[] { 0x10, 0x0f, 0x0d, 0x0b, 0x09, 0x08, 0x01, 0x04, 0x06, 0x0c, 0x0e, 0x11, 0x02, 0x03, 0x05, 0x07, 0x0a,
			0x05 };

	public static boolean finished = false;
	// how many milliseconds each screen stays before its transitioning to the next
	private final int intervalMs = 8000;
	/**
	 * Direction of the next step, set by the next/prev commands and by LEFT/RIGHT keys, and read
	 * by both the slide stepping and the transition style lookup.
	 */
	private boolean forward = true;


	//the time when the last slide change and transition happened
	private long lastSlideTime = 0;
	/**
	 * Zero means the first slide has not been set up yet; commands and keys ignore input until
	 * updateAnimations makes it nonzero.
	 */
	private long lastTransitionTime = 0;

	//the slide which is currently shown
	private byte currentSlide = 0;

	//the last and the next loaded image
	private Image previousImage;
	private Image currentImage;

	// how many frames passed
	private int frameCount;

	// when the first slide was shown
	private long startTime;

	//canvas updated needed?
	private boolean needsRedraw = false;
	/**
	 * Anchor for the slide image in paint, chosen from the style string in initLayout.
	 */
	private int titleAnchor = Graphics.HCENTER | Graphics.VCENTER;

	private byte imageXPercent = 50;
	private byte imageYPercent = 50;

	private byte unlockedCount = 0;

	private Command nextCommand = null;
	private Command prevCommand = null;
	private Command exitCommand = null;

	/**
	 * The transition that is playing; commands and keys only step when this is null or has
	 * expired.
	 */
	private TimedScreen transition = null;
	
	private BitmapFont bitmapFont;
	private TextLayout caption;

	private boolean autoAdvance = true;


	private Attributes layout;
	private FormattedText bodyText;

	/**
	 * @param canvas the UI structure which handle this screen
	 */
	public SlideShowScreen(GameCanvas canvas, Command nextCommand, Command prevCommand, Command exitCommand, byte unlocked, boolean autoAdvance, Attributes layoutAttr) {

		//UI structure (Theme)
		this.theme = canvas;
		// Must run before bodyText is built below, because it sets the layout that FormattedText
		// receives.
		this.initLayout(layoutAttr);

		//set the commands
		this.nextCommand = nextCommand;
		this.prevCommand = prevCommand;
		this.exitCommand = exitCommand;
		this.unlockedCount = unlocked;
		
		// updateAnimations never sets needsRedraw when nothing is unlocked and fontVersion is
		// below 10, so the first paint is requested here instead.
		if (unlockedCount == 0 && BitmapFont.fontVersion < 10) {
			needsRedraw = true;
		}

		System.out.println("howmany unlocked :" + unlockedCount);

		bodyText = new FormattedText(null, LocaleStrings.getString(15), layout);

		this.autoAdvance = autoAdvance;
		if (!autoAdvance) {
			// Without autoAdvance only the last unlocked slide is shown, e.g. unlocked 3 gives
			// slide 2, and no commands are set here.
			currentSlide = (byte) (unlocked - 1);
		} else {
			//if there is unlocked
			if (unlockedCount > 0) {

				// With exactly one unlocked slide there is nothing to step to, so no next/prev
				// commands are installed.
				if (unlockedCount != 1) {
					Command[] commands = {this.nextCommand, this.prevCommand};
					super.commands = commands;
				}
			} else {
				Command[] commands = { this.exitCommand };
				super.commands = commands;
			}
		}

		lastSlideTime = 0;
	}

	public void initLayout(Attributes layoutAttr) {
		style= layoutAttr;
		String anchor = style.getString(1022);
		// Any value other than these three keeps the default HCENTER|VCENTER anchor.
		if (anchor.trim().equals("top")) {
			titleAnchor = Graphics.TOP | Graphics.HCENTER;
		} else if (anchor.trim().equals("bottom")) {
			titleAnchor = Graphics.BOTTOM | Graphics.HCENTER;
		} else if (anchor.trim().equals("vcenter")) {
			titleAnchor = Graphics.VCENTER | Graphics.HCENTER;
		}
		String font = style.getString(1014);
		if (font != null) {
			// The style string is a bare font name; it is turned into a root resource path with a
			// .bmf suffix.
			bitmapFont = BitmapFont.getFont("/" + font + ".bmf");
		}
		layout = (Attributes) style.getObject(1009);

			
	}

	/**
	 * Paints the current slide through the back buffer
	 *
	 * @param g graphics to paint the image to
	 */
	public void paint(Graphics g) {
	
	
		// The cleared flag means later paints, until updateAnimations or the constructor sets it
		// again, only copy the finished back buffer.
		if (needsRedraw) {
		    System.out.println("invalidated");
		    	
			needsRedraw = false;

			//create the back buffer on first use
			if (theme.image == null) {
				// The back buffer is created once, full-screen sized, and kept on the canvas so it
				// is shared with whatever else draws through theme.
				theme.paintBase(g);
				//Backbuffer img used for sprite transition
				theme.image = Image.createImage(theme.width, theme.fullScreenHeight);
				theme.graphics = theme.image.getGraphics();
			}

			//clean the canvas
			theme.paintBase(theme.graphics);

			if (currentImage != null) {
				// The percentages place the anchor point on screen, e.g. 50% of a 240-pixel width
				// gives x 120.
				theme.graphics.drawImage(currentImage, (theme.width * imageXPercent) / 100, (theme.fullScreenHeight * imageYPercent) / 100, titleAnchor);
			}

			// No unlocked slides: draw a pattern overlay (newer font versions only) and a centered
			// localized message.
			if (unlockedCount == 0) {
		
				if (BitmapFont.fontVersion > 9) {
					theme.drawPattern(theme.graphics,0, 0, theme.width, theme.fullScreenHeight, 0xe0d0d0d0, null);
				}

				if (bitmapFont != null) {
					// The text is wrapped to 9/10 of the clip width, e.g. 216 pixels on a
					// 240-pixel clip, then centered both ways.
					caption = bitmapFont.createLayout(LocaleStrings.getString(5));
					caption.layout(theme.graphics.getClipWidth() * 9 / 10,  theme.graphics.getClipWidth() * 9 / 10, 0, 3);
					caption.draw( (theme.graphics.getClipWidth() - caption.getWidth()) / 2, (theme.graphics.getClipHeight() - caption.getHeight() ) / 2, theme.graphics);
				}

			}


			//needed before the strip adnimation has expired
			if (transition != null && transition.finished) {
				// advanceTransition sets finished right after starting, so each redraw paints the
				// running transition over the new slide.
				transition.paint(theme.graphics);
			}

			if (!autoAdvance) {
				finished = true;
				System.out.println("si:" + bodyText.getContentHeight(theme.width - layout.paddingLeft - layout.paddingRight, theme.width - layout.paddingLeft - layout.paddingRight));
				// The text is drawn so its bottom sits at 9/10 of the screen height, e.g. 320 high
				// with 40 pixels of content starts at y 248.
				bodyText.paintContent(0, theme.fullScreenHeight * 9 / 10 - bodyText.contentHeight, 0, theme.width, theme.graphics);
			}
		}

		//display
		
		g.drawImage(theme.image, 0, 0, Graphics.TOP | Graphics.LEFT);
		
	
		// Records when the first frame was shown; updateAnimations may overwrite it when the first
		// slide loads.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}

	}


	
	
	
	    /**
	     * Called once per frame; always returns true and always counts the frame.
	     */
	    public boolean updateAnimations() {

        // Runs once, when there is something to show: loads the current slide's image if none is
        // loaded yet and stamps both timers, which then gate all later stepping.
        if ((lastSlideTime == 0) && ((unlockedCount > 0) || (BitmapFont.fontVersion >= 10))) {
            startTime = System.currentTimeMillis();
            
            if (currentImage == null) {
				try {
					currentImage = UiStyles.loadImage("/_girls_" + currentSlide + "_.png", null, false);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
			needsRedraw = true;
			lastSlideTime = System.currentTimeMillis();
			lastTransitionTime = System.currentTimeMillis();
        } else if (unlockedCount > 1 && autoAdvance) {
            // Steps only after intervalMs has passed; next/prev input makes this true at once by
            // moving lastSlideTime back.
            if ((System.currentTimeMillis() - lastSlideTime) > (intervalMs)) {

                if (forward) {
                    currentSlide++;
                } else {
                    currentSlide--;
                }
                // Wraps the index, e.g. with 3 unlocked, 2 forward becomes 3 then 0, and 0
                // backward becomes -1 then 2.
                if (currentSlide >= unlockedCount) {
                    currentSlide -= unlockedCount;
                }
                if (currentSlide < 0) {
                    currentSlide += unlockedCount;
                }

                // The outgoing image becomes the background of the transition built by
                // advanceTransition.
                previousImage = currentImage;
					try {
						currentImage = UiStyles.loadImage("/_girls_" + currentSlide + "_.png", null, false);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}

                //there is the decision to change witch style will be used for that image
                advanceTransition();
                lastSlideTime = System.currentTimeMillis();

                System.out.println("slide image:" + currentSlide);

                needsRedraw = true;

            } else {
                // While a transition is still running, a redraw is requested each call once
                // intervalMs has passed since lastTransitionTime.
                if (transition != null && transition.isExpired() == false) {
                    if (((System.currentTimeMillis() - lastTransitionTime) >= (intervalMs))) {
                        needsRedraw = true;
                        frameCount++;
                        return true;
                    }
                }

                if (transition != null && transition.isExpired()) {
                }
            }
        }

        frameCount++;
        return true;
    }

	public void commandAction(Command command, Displayable displayable) {
		
		if (command == nextCommand) {
			// Input is taken only once the first slide is up and no transition is still playing,
			// so a step cannot cut into a transition.
			if (lastSlideTime > 0 &&  (transition == null ||  transition != null && transition.isExpired())) {
				forward = true;
				lastSlideTime -= intervalMs;
				lastTransitionTime -= intervalMs;
			}

		} else if (command == prevCommand) {

			if (lastSlideTime > 0 && (transition == null ||  transition != null && transition.isExpired())) {
				forward = false;
				lastSlideTime -= intervalMs;
				lastTransitionTime -= intervalMs;
			}
			
			
		
		} 
		
		if (commandListener != null)
			commandListener.commandAction(command, displayable);
	}
		

	/**
	 * Handles keyboard events passed to canvas. Always returns true.
	 *
	 * @param keycode key event code
	 * @param action game action
	 */
	public boolean handleEvent(int keycode, int action) {
		
	

		// LEFT/RIGHT steps are taken only when the event did not come from keys 4 or 6; any other
		// event sends exitCommand to the listener.
		if (action == Canvas.LEFT && keycode != Canvas.KEY_NUM4) {
			
			if (lastSlideTime > 0 && (transition == null || transition != null && transition.isExpired())) {
				forward = false;
				lastSlideTime -= intervalMs;
				lastTransitionTime -= intervalMs;
			}

		} else if (action == Canvas.RIGHT && keycode != Canvas.KEY_NUM6) {

			if (lastSlideTime > 0 && (transition == null || transition != null && transition.isExpired())) {
				forward = true;
				lastSlideTime -= intervalMs;
				lastTransitionTime -= intervalMs;
			}

		}
		else {
			//Back
			commandListener.commandAction(exitCommand,theme);
		}

		return true;
	}




	/**
	 * Builds a new transition for the step that updateAnimations just made; e.g. moving forward to
	 * slide 2 uses styleTableA[2]. The configure order matters because each transition fills its
	 * settings in call order.
	 */
	public void advanceTransition() {
		//playing  transition; find out which transition style will be usedas a default
		byte transitionStyle = (forward) ? styleTableA[currentSlide] : styleTableB[currentSlide];


		if (transitionStyle == 0x01 || transitionStyle == 0x02) {
			transition = new ImageTransition();
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Integer(theme.width));

		} else if (transitionStyle == 0x04 || transitionStyle == 0x03) {
			transition = new ImageTransition();
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Integer(theme.fullScreenHeight));

		} else if (transitionStyle == 0x05 || transitionStyle == 0x06) {
			transition = new WipeTransition();
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Integer(0));
		} else if (transitionStyle == 0x07 || transitionStyle == 0x08 || transitionStyle == 0x09) {

			transition = new ZoomTransition();
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Byte((byte) 5));
			transition.configure(new Integer(0));
		} else if (transitionStyle == 0x0a || transitionStyle == 0x0b) {
			transition = new StripTransition();
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Byte((byte) 10)); //numberstrips

		} else if (transitionStyle == 0x0c || transitionStyle == 0x0d || transitionStyle == 0x0e || transitionStyle == 0x0f || transitionStyle == 0x10 || transitionStyle == 0x11) {
			System.out.println("squere");
			transition = new PatternReveal();
			// PatternReveal takes these in order as old image, new image, pattern, rows (12) and
			// columns (10).
			transition.configure(previousImage);
			transition.configure(currentImage);
			transition.configure(new Byte(transitionStyle));
			transition.configure(new Byte((byte) 12)); //rows
			transition.configure(new Byte((byte) 10)); //columns
		}
	
		// Runs for 1500 ms, well within the 8000 ms interval, so input is unlocked before the next
		// automatic step.
		transition.setDuration(1500);
		transition.start();
		transition.finished = true;
		// The transition now holds the old image, so the screen drops its own reference to it.
		previousImage = null;
	}

}
