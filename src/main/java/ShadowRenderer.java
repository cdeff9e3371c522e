/*
 * Canvas that draws rectangles through a MIDP Graphics, shifting the given origin by the canvas
 * origin.
 */
import javax.microedition.lcdui.Graphics;

public class ShadowRenderer extends Canvas {
  public Graphics graphics;
 
  // Draws a filled rectangle, or only the edges that lie inside the clip area
  public void blit(final short originX, final short originY,
      final short width, final short height, final boolean filled, final int red,
      final int green, final int blue) {
    graphics.setColor(red, green, blue);
    final short left = (short) (originX + this.originX);
    final short top = (short) (originY + this.originY);
    // An outline draws each 1-pixel edge only when it lies within the clip. With left 10 and width
    // 20, the right edge at x 29 is drawn when clipLeft + clipWidth reaches 30.
    if (!filled) {
      if (this.clipTop <= top)
        GameUtil.fillRect(left, top, width, (short) 1, this);
      if (this.clipLeft <= left)
        GameUtil.fillRect(left, top, (short) 1, height, this);
      if (this.clipTop + this.clipHeight >= top + height)
        GameUtil.fillRect(
            left,
            (short) (top + height - 1),
            width, (short) 1, this);
      if (this.clipLeft + this.clipWidth >= left + width)
        GameUtil.fillRect(
            (short) (left + width - 1), top, (short) 1, height, this);
    } else {
      GameUtil.fillRect(left, top, width, height, this);
    }
  }

	public ShadowRenderer(int[] offsetDimensions) {
		super(offsetDimensions);
	} 
}
