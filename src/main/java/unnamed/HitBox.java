/*
 * Plain rectangle, x and y offsets plus size, built by GfxUtil.getHitBoxes.
 */
package unnamed;

public final class HitBox {
	public int x, y, width, height;

	public HitBox(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
