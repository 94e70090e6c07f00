/*
 * Collects changed components in a queue and hands them to the controller in arrival order. Items
 * are queued only while a controller is set; otherwise they are dropped. flush takes each item
 * from the front and passes it to onChanged. updateAnimations flushes any pending items before the
 * base class runs, so delivery happens on the animation tick.
 */
import java.util.Vector;

public class ItemListener extends BaseScreen{
	
	/**
	 * Receives the queued items when they are flushed.
	 */
	public ChangeListener controller;
	 
	 private Vector pendingQueue;

	 public ItemListener(String title, Attributes style, boolean scrollable) {
	  super(title, style, scrollable);
	 }
	 
	 public void enqueue(Component item) {
	  if (controller != null) {
	   if (pendingQueue == null) {
	    pendingQueue = new Vector();
	   }
	   pendingQueue.add(item);
	  }
	 }
	  
	 public void flush() {
	  if (pendingQueue != null && controller != null) {
	   while (pendingQueue.size() > 0) {
	    Component item = (Component)pendingQueue.remove(0);
	    controller.onChanged(item);
	   }
	  }
	 }
	 
	 public boolean updateAnimations() {
	  if (controller != null && pendingQueue != null && pendingQueue.size() > 0) {
	   flush();
	  }
	  
	  return super.updateAnimations();
	 }

}
