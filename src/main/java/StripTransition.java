/*
 * Changes from a first image to a second by showing the second image through a row of parallel
 * strips that widen as time passes since start. configure has to be fed, in order, the first
 * image, the second image, an effect-type byte and a slice-count byte. Effect 10 grows horizontal
 * bands downward and effect 11 grows vertical bands rightward. Each paint records how far the
 * strips have grown, and isExpired compares that with the strip spacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StripTransition extends TimedScreen {
	
	private Image firstImage, secondImage;
	private int stepSize;
	private int progress;
	
	private int sliceSize;
	
	private byte sliceCount;
	private byte effectType = 0;
	
	/**
	 * Each call fills the next empty slot. An object of the wrong type is ignored and leaves that
	 * slot open, and so does a zero byte.
	 */
	public void configure(Object o) throws IllegalArgumentException {
		if ( firstImage == null ) {
			if ( o instanceof Image )
				firstImage = (Image) o;
		} else if ( secondImage == null ) {
			if ( o instanceof Image )
				secondImage = (Image) o;
		} else if ( effectType == 0 ) {
			if ( o instanceof Byte )
				effectType = ((Byte) o).byteValue();
		} else if ( sliceCount == 0 ) {
			if ( o instanceof Byte )
				sliceCount = ((Byte) o).byteValue();
		} 
	}
	
	public void paint(Graphics g) {
					
		// The clip is saved because every strip must be cut from the full area and not from the
		// previous strip.
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();
		
		if ( firstImage != null )
			g.drawImage(firstImage, 0, 0, 20);
		
		// step sizes are fixed point values with 10 fractional bits
		if ( effectType == 10 ) {
			if ( stepSize == 0 ) {
				// This is computed once, on the first paint. For example, height 320, 8 slices and
				// duration 1000 give a step of (320<<10)/8000 = 40 and a slice size of 41, so
				// strips reach 41 pixels after about 1050 ms.
				stepSize = (int)((g.getClipHeight() << 10) / (sliceCount * duration));	
				sliceSize = g.getClipHeight() / sliceCount + 1;
			}
			
			// Elapsed milliseconds times the fixed-point step, shifted back to whole pixels. At
			// 500 ms this is 40*500>>10 = 19.
			int stripHeight = (int) (stepSize * (System.currentTimeMillis() - startTime) >> 10);
			progress = stripHeight;
			
			for ( int i = 0; i < sliceCount; i++ ) {
				// clipRect intersects with the current clip, so the clip is reset before each
				// strip.
				g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
				g.clipRect(0, i * sliceSize, g.getClipWidth(), stripHeight);		
				if ( secondImage != null )
					g.drawImage(secondImage, 0, 0, 20);			
			}
		} else if ( effectType == 11 ) {
			if ( stepSize == 0 ) {
				stepSize = (int)((g.getClipWidth() << 10) / (sliceCount * duration));	
				sliceSize = g.getClipWidth() / sliceCount + 1;
			}
			
			int stripWidth = (int) (stepSize * (System.currentTimeMillis() - startTime) >> 10);
			progress = stripWidth;
			
			for ( int i = 0; i < sliceCount; i++ ) {
				g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
				g.clipRect(i * sliceSize, 0, stripWidth, g.getClipHeight());		
				if ( secondImage != null )
					g.drawImage(secondImage, 0, 0, 20);			
			}				
		}
		// Restoring the clip keeps later drawing from being confined to the last strip.
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}
	
	public void start() throws IllegalStateException {
		startTime = System.currentTimeMillis();
	}

	public boolean isExpired() {
        // progress changes only in paint, so expiry follows the last paint. For effect types other
        // than 10 and 11, both values stay 0 and this returns true at once.
        return progress >= sliceSize;
	}
	
}
