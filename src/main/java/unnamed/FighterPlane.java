package unnamed;

import javax.microedition.lcdui.Graphics;

// The drifting background objects of stages 5 and 8: Bubble's drift, without its goal frames.
public final class FighterPlane {

	public int state;
	private final Bubble bubble = new Bubble();

	public static final int[] types = Bubble.frameSets;

	public final void init(final int index, final int x, final int y, final int speed) {
		bubble.init(index, x, y, speed);
		state = 0;
	}

	public final void draw(final Graphics g, final int px, final int py) {
		bubble.render(g, px, py);
	}

	public final void update() {
		bubble.update();
		state = bubble.finished;
	}
}
