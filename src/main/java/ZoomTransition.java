/*
 * Zooms from a first image to a second over the inherited duration. configure takes, in order, the
 * two images, an effect-type byte, a divisions byte and an Integer fill colour. paint works out
 * per-millisecond speeds once, shrinks a centred width×height box linearly with elapsed time, and
 * passes it to ImageTiler.drawTiledBox. Once the duration has passed it draws only the second
 * image and marks the transition finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ZoomTransition extends TimedScreen {

	private Image firstImage, secondImage, currentImage;
	private int stepX, stepY;
	
	/**
	 * A zero in either byte means it has not yet been configured, so configure still accepts a
	 * value for it.
	 */
	private byte divisions, effectType;
	private Integer fillColor;
	private boolean finished = false;
	
	public void configure(Object o) throws IllegalArgumentException {
		if ( firstImage == null ) {
			if ( o instanceof Image )
				firstImage = currentImage = (Image) o;
		} else if ( secondImage == null ) {
			if ( o instanceof Image )
				secondImage = (Image) o;
		} else if ( effectType == 0 ) {
			if ( o instanceof Byte )
				effectType = ((Byte) o).byteValue();
		} else if ( divisions == 0 ) {
			if ( o instanceof Byte )
				divisions = ((Byte) o).byteValue();
		} else if ( fillColor == null && o instanceof Integer ) {
				fillColor = (Integer) o;
		}
	}
	
	public void paint(Graphics g) {
		// speeds are kept as fixed point values with 10 fractional bits
		if ( stepX == 0 && stepY == 0 ) {
			if ( effectType == 9 ) {
				stepX = (int) ((g.getClipWidth() << 10) / duration);
				stepY = (int) ((g.getClipHeight() << 10) / duration);								
			} else if ( effectType == 8 ) {
				stepX = (int) (((g.getClipWidth() * 2) << 10) / duration);
				stepY = (int) (((g.getClipHeight() * 2) << 10) / duration);								
			} else {
				stepX = (int) ((((g.getClipWidth() - (g.getClipWidth() / divisions)) * 2) << 10) / duration);
				stepY = (int) ((((g.getClipHeight() - (g.getClipHeight() / divisions)) * 2) << 10) / duration);
			}
		}	
		
		// Elapsed milliseconds, which the per-millisecond speeds scale into pixels.
		long stepsPassed = System.currentTimeMillis() - startTime;
		
		// This can go negative. With stepX 491, width is 121 at 250 ms and -119 at 750 ms.
		int width = (int)(g.getClipWidth() - (stepX * stepsPassed >> 10));
		int height = (int)(g.getClipHeight() - (stepY * stepsPassed >> 10));
			
		// Past the duration, only the second image is drawn, and finished lets isExpired report
		// completion.
		if ( stepsPassed > duration ) {
			finished = true;
			if ( secondImage != null )
				g.drawImage(secondImage, 0, 0, 20);
		} else {
			if ( effectType == 9 ) {
				
				// Taking the absolute value with a floor of 1 keeps the box size positive for
				// drawing.
				width = Math.max(Math.abs(width), 1);
				height = Math.max(Math.abs(height), 1);

				// Centres the box inside the clip.
				int x = (g.getClipWidth() - width) / 2;
				int y = (g.getClipHeight() - height) / 2;
				
				if ( secondImage != null )
					g.drawImage(secondImage, 0, 0, 20);
				
				if ( firstImage != null )
					ImageTiler.drawTiledBox(firstImage, 0, 0, g.getClipWidth(), g.getClipHeight(), width, height, x, y, false, false, g);

			} else if ( effectType == 8 ) {				
				// A negative size means the box has shrunk through zero. From then on the second
				// image is drawn and grows back out, and currentImage stays switched.
				if ( width < 0 || height < 0 ) { // effect producing negative values
					currentImage = secondImage;
				}
				
				width = Math.max(Math.abs(width), 1);
				height = Math.max(Math.abs(height), 1);
								
				int x = (g.getClipWidth() - width) / 2;
				int y = (g.getClipHeight() - height) / 2;
				
				g.setColor(fillColor.intValue());
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				
				if ( currentImage != null )
					ImageTiler.drawTiledBox(currentImage, 0, 0, g.getClipWidth(), g.getClipHeight(), width, height, x, y, false, false, g);
			} else  {
				if ( width < 0 || height < 0 ) { // effect producing negative values
					currentImage = secondImage;
				} 
				width = Math.max(Math.abs(width), 1);
				height = Math.max(Math.abs(height), 1);
								
				int x = (g.getClipWidth() - width) / 2;
				int y = (g.getClipHeight() - height) / 2;
				
				g.setColor(fillColor.intValue());
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				
				if ( currentImage != null ) {
					// Unlike the other branches, this one passes the box position and size first
					// and the full clip size last.
					ImageTiler.drawTiledBox(currentImage, x, y, width, height, g.getClipWidth(), g.getClipHeight(), 0, 0, false, false, g);
				}
			}
		}
	}
	
	public void start() throws IllegalStateException {
		startTime = System.currentTimeMillis();
	}

	public boolean isExpired() {
        // Becomes true only in a paint that happens after the duration has passed.
        return finished;
	}

}
