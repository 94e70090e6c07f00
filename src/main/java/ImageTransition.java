import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTransition extends TimedScreen
{
 /** Image to transition to.
  */
 private Image frontImage, backImage;
 
 /** Start position for the scrolling images. */
 private int startPos;
 
 /** Direction of the transition. The values 1 and 2
  * move the images horizontally, any other value
  * moves them vertically. With 2 and 4 the images
  * start at a positive offset.
  */
 private byte direction = 0;
 
 /** Speed. This is the amount of pixels the
  * image moves in one millisecond in 22.10 fixed
  * point representation.
  */
 private int speed;

 /** Size of the offset. For a vertical transition,
  * this is the height by which the image is initially
  * not visible.
  */
 private int offset;
 
 private boolean finished=false;
  
 public ImageTransition()
 {
   
 }

 public void configure(Object object) throws IllegalArgumentException
 {
	/**
	 * If the front image is null...
	 */
	if(frontImage==null)
	{
	   if(object instanceof Image)
	   {
		frontImage=(Image)object;
	   }
	}
	/**
	 * Otherwise, if the back image is null...
	 */
	else if(backImage==null)
	{
	   if(object instanceof Image)
	   {
		  backImage=(Image)object;
	   }
	}
	/**
	 * Otherwise, if the direction is still unset...
	 */
	else if(direction==0)
	{
	   if(object instanceof Byte)
	   {
		  direction=((Byte)object).byteValue();
	   }
	}
	else if(offset==0)
	{
	   if(object instanceof Integer)
	   {
		  offset=((Integer)object).intValue();
	   }
	}
 }
 
 public void paint(Graphics graphics)
 {
    // Compute a scrolling position from the
	// fixed point start position and speed.
	int position=(int)((startPos+speed * (System.currentTimeMillis()-startTime)) >> 10);

    // Paint the background image.
	if((System.currentTimeMillis()-startTime)>=duration)
	{
		finished=true;
	}
	if(finished)
	{
		  if(backImage !=null)
    {
     graphics.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
     
    } 
	}
	else
	{
		if (direction!=2 && direction!=1) 
	    {
		if( backImage !=null)
		{
		 graphics.drawImage(backImage,0,position,Graphics.TOP|Graphics.LEFT);
		} 
		// Adjust the position for the front image.
		int fgPos=(direction==4 ? position - offset : position + offset );
	    // Paint the foreground image.
		if(frontImage !=null)
		{
        graphics.drawImage(frontImage,0,fgPos,Graphics.TOP|Graphics.LEFT);
		}
	    }
	    else 
	    {
		   if( backImage !=null)
		   {
		     graphics.drawImage(backImage,position,0,Graphics.TOP|Graphics.LEFT);
		   }
	       // Adjust the position for the front image.
		   int fgPos=(direction==2 ? position - offset : position + offset );
	       // Paint the foreground image.
		   if(frontImage !=null)
		   {
		     graphics.drawImage(frontImage,fgPos,0,Graphics.TOP|Graphics.LEFT);
		   }
	    }

	}   

 }

 public void start() throws IllegalStateException
 {
	/**
	 * Startposition is a positive offset for the directions
	 * 2 and 4, and a negative one otherwise.
	 */
	startPos=direction == 2  || direction == 4  ? offset : -offset;
	startPos <<= 10; // Use a 22.10 fixed point start position.
	
	this.startTime=System.currentTimeMillis();
	
	// Compute the speed. Speed is defined as the offset
	// per duration in milliseconds.
	speed=(int)((offset << 10) / duration);
        speed = direction != 2 && direction != 4 ? speed : -speed;
	 
 }
 public boolean isExpired()
 {
	return finished;
 }

}
