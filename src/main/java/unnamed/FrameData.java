/*
 * Holds one point with a hold count; the two-argument constructor leaves hold at zero.
 */
package unnamed;

public final class FrameData {
	public int x, y, hold;

	public FrameData(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public FrameData(int x, int y, int hold) {
		this(x, y);
		this.hold = hold;
	}
}
