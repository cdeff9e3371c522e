/**
 * Layer handles four messages and returns false for all others. -119 detaches the sender and -118
 * detaches this layer. -117 unwinds a chain of layers. -116 passes the message down the next
 * chain, or, with no next, makes this layer the top layer.
 */
public class Layer extends Group {
    public Layer next;

	public boolean handleEvent(Widget sender, int message, int arg) {
	   switch (message) {
	       case -119 : {
	           GameUtil.attach((Group) null, sender);
	           return true;
	       }
	       case -118 : {
	           GameUtil.attach((Group) null, (Widget) this);
	           return true;
	       }
	       case -117 : {
	           // unwinds the chain of layers from the sender down to this one
	           Layer current = (Layer) sender;
	           // The sender must be a Layer whose next chain reaches this one. Each layer's link
	           // is cleared before it is sent -119.
	           while (current != this) {
	               Layer previous = current.next;
	               current.next = null;
	               GameUtil.sendMessage(current, -119, -1, previous);
	               current = previous;
	           }
	           return true;
	       }
	       case -116 : {
	           if (this.next != null) {
	               GameUtil.attach((Group) null, (Widget) this);
	               GameUtil.sendMessage(sender, message, arg, this.next);
	           } else {
	               MainCanvas game = GameUtil.registry.game;
	               // The current top layer is first unwound down to this one. Then this layer
	               // becomes the top layer with focus reset to 0.
	               GameUtil.sendMessage(game.topLayer, -117, -1, this);
	               game.topLayer = this;
	               game.focusIndex = 0;
	               GameUtil.notifyState(-3);
	           }
	           return true;
	       }
	   }
	   return false;
	}
}
