/*
 * Loads the frame tables from /frame.bin once in init and then serves them to the game. Each frame
 * maps to a rectangle of a pack image and to a group of typed parts that serve as collision boxes.
 * Images are loaded per pack by name, and each load advances the midlet's loading progress. A map
 * set through setMap is drawn cell by cell. Three tests compare part boxes against rectangles,
 * other frames or segments. Every table is static, so init must run before any draw or collision
 * call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import prisabex.PrisaBexMidlet;

// Sprite engine: frame table from /frame.bin, image packs, map drawing and collisions.
public final class GfxUtil {
	/**
	 * Indexed by frame; each entry lists part indices, and frames that read the same group index
	 * share one array.
	 */
	public static short[][] partGroups;
	/**
	 * Per-part tables, indexed by part number; positions are offsets from the frame anchor.
	 */
	public static byte[] partType;
	public static short[] partX, partY, partWidth, partHeight;
	/**
	 * Read from /frame.bin; readCount and its aliases return entries from it.
	 */
	public static int[] anchors;

	private static PrisaBexMidlet midlet;
	/**
	 * Parallel to images: images[i] holds the loaded image of the pack named packNames[i], or null
	 * until loadImage names that pack.
	 */
	private static String[] packNames;
	private static Image[] images;
	/**
	 * Number of loadImage calls since the last reset; each call adds 5 to the reported progress.
	 */
	private static int imageCount;
	/**
	 * Per frame: the index of its pack image, and its rectangle as an offset and size relative to
	 * the anchor point.
	 */
	private static byte[] framePack;
	private static short[] frameX, frameY, frameW, frameH;
	/**
	 * Short lists read last from /frame.bin, returned uncopied by loadFrames and its aliases.
	 */
	private static short[][] animations;
	private static LayerStack map;

	public static void init(PrisaBexMidlet midlet) {
		GfxUtil.midlet = midlet;
		try {
			// The reads below follow the file layout: anchor bytes, pack names, parts, part
			// groups, then frames and animation lists. A readByte or readShort count comes before
			// each block.
			DataInputStream in = new DataInputStream(openResource("/frame.bin"));
			anchors = new int[in.readByte()];
			for (int i = 0; i < anchors.length; i++) anchors[i] = in.readByte();
			packNames = new String[in.readByte()];
			images = new Image[packNames.length];
			for (int i = 0; i < packNames.length; i++) packNames[i] = in.readUTF();
			int n = in.readShort();
			partType = new byte[n];
			partX = new short[n]; partY = new short[n]; partWidth = new short[n]; partHeight = new short[n];
			for (int i = 0; i < n; i++) {
				partType[i] = in.readByte();
				partX[i] = in.readShort(); partY[i] = in.readShort(); partWidth[i] = in.readShort(); partHeight[i] = in.readShort();
			}
			// Groups are read before frames because each frame stores only a byte index into this
			// list.
			short[][] groups = readLists(in);
			n = in.readShort();
			partGroups = new short[n][];
			framePack = new byte[n];
			frameX = new short[n]; frameY = new short[n]; frameW = new short[n]; frameH = new short[n];
			for (int i = 0; i < n; i++) {
				framePack[i] = in.readByte();
				// Frames with the same group index get the same array, not a copy.
				partGroups[i] = groups[in.readByte()];
				frameX[i] = in.readShort(); frameY[i] = in.readShort(); frameW[i] = in.readShort(); frameH[i] = in.readShort();
			}
			animations = readLists(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// short count, then per list a byte length and that many shorts
	private static short[][] readLists(DataInputStream in) throws IOException {
		short[][] lists = new short[in.readShort()][];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = new short[in.readByte()];
			for (int j = 0; j < lists[i].length; j++) lists[i][j] = in.readShort();
		}
		return lists;
	}

	/**
	 * Delegates to the midlet, so init must have stored it before any resource is opened.
	 */
	public static InputStream openResource(String path) { return midlet.getInputStream(path); }

	// BitReader stream: int rows, int columns, then runs of (count, cell value) filling the rows in order
	public static short[][] decodeLayer(InputStream in) throws IOException {
		BitReader reader = new BitReader(in);
		short[][] layer = new short[reader.readInt()][reader.readInt()];
		// run counts the cells left in the current run and starts at 0, so the first cell reads a
		// run. Example: runs (3, 7) and (2, 9) on a 1x5 layer give 7 7 7 9 9. run goes 2, 1, 0 and
		// is reloaded at the fourth cell.
		int run = 0;
		short value = 0;
		for (int row = 0; row < layer.length; row++) {
			for (int col = 0; col < layer[row].length; col++) {
				// The post-decrement tests the old value, so a count of n sets run to n - 1 and
				// the run's first cell plus n - 1 more take the value.
				if (run-- == 0) {
					run = reader.readShort() - 1;
					value = reader.readShort();
				}
				layer[row][col] = value;
			}
		}
		// Closes the stream passed in, so callers must not reuse it.
		in.close();
		return layer;
	}

	public static void setMap(LayerStack map) { GfxUtil.map = map; }

	// Draws the cells of the map that fall on screen, the map's top-left corner at (dx, dy).
	public static void translate(Graphics g, int dx, int dy) {
		if (map == null) return;
		// The start row and column skip cells fully off the top or left. With cell 32 and dy =
		// -70, -dy / cell is 2, so drawing starts at row 2 at y -6. The loops end at the map edge
		// or at the first cell that starts at or past the view size.
		int cell = map.getCellSize();
		for (int row = Math.max(0, -dy / cell); row < map.getHeight() && row * cell + dy < map.getViewHeight(); row++) {
			for (int col = Math.max(0, -dx / cell); col < map.getWidth() && col * cell + dx < map.getViewWidth(); col++) {
				map.render(g, col * cell + dx, row * cell + dy, col, row);
			}
		}
	}

	public static void loadImage(String path) {
		try {
			for (int i = 0; i < packNames.length; i++) {
				// Every pack with this name is loaded; an unknown path loads nothing but still
				// advances the progress below.
				if (packNames[i].equals(path)) images[i] = Image.createImage(openResource(path));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Progress rises by 5 per call whether or not an image was found or loaded, so 20 calls
		// report 100.
		midlet.setImageLoadingProcess(++imageCount * 5);
	}

	/**
	 * Resets only the progress count; loaded images stay.
	 */
	public static void clearCache() { imageCount = 0; }

	public static void releaseImages() {
		// Drops every image reference by putting in a fresh array sized to the pack list.
		images = new Image[packNames.length];
		imageCount = 0;
	}

	public static void releaseMaps() { map = null; }

	public static boolean sendMessage(String number, String content) {
		// Opens an sms connection to the number and sends the text. Any exception, including a
		// missing transport, returns false. The connection is closed in every case, and close
		// errors are ignored.
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(content);
			connection.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (connection != null) connection.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the stored array itself, so a caller's changes show in later calls; each alias below
	 * only forwards here.
	 */
	public static short[] loadFrames(int id) { return animations[id]; }
	public static short[] readShorts(int id) { return loadFrames(id); }
	public static short[] loadImage(int id) { return loadFrames(id); }
	public static short[] loadShorts(int id) { return loadFrames(id); }
	public static short[] loadFrameIds(int id) { return loadFrames(id); }
	public static short[] loadFrameData(int id) { return loadFrames(id); }
	public static short[] loadFrame(int id) { return loadFrames(id); }
	public static short[] getFrameData(int id) { return loadFrames(id); }
	public static short[] getFrames(int id) { return loadFrames(id); }
	public static short[] getAnimation(int id) { return loadFrames(id); }

	public static void drawFrame(Graphics g, int frame, int x, int y) {
		// A negative frame draws nothing. The clip passed is the frame's own rectangle, so the
		// frame is drawn whole.
		if (frame >= 0) drawTransformed(g, frame, x, y, x + frameX[frame], y + frameY[frame], frameW[frame], frameH[frame]);
	}
	public static void draw(Graphics g, int frame, int x, int y) { drawFrame(g, frame, x, y); }
	// Draws the part of the frame (its rectangle of its pack's image, anchored at x, y) inside the clip rectangle.
	public static void drawTransformed(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) {
		// Also skips frames whose pack image has not been loaded or was released.
		if (frame < 0 || images[framePack[frame]] == null) return;
		int left = x + frameX[frame], top = y + frameY[frame];
		// Intersects the frame rectangle with the clip. A frame left of 10 and width 20 with clip
		// x 15 and width 100 gives x0 15 and w = min(30, 115) - 15 = 15, drawn from 5 pixels into
		// the region.
		int x0 = Math.max(left, cx), y0 = Math.max(top, cy);
		int w = Math.min(left + frameW[frame], cx + cw) - x0, h = Math.min(top + frameH[frame], cy + ch) - y0;
		if (w > 0 && h > 0) g.drawRegion(images[framePack[frame]], x0 - left, y0 - top, w, h, 0, x0, y0, Graphics.TOP | Graphics.LEFT);
	}
	public static void drawFrameRegion(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) { drawTransformed(g, frame, x, y, cx, cy, cw, ch); }
	public static void drawTile(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) { drawTransformed(g, frame, x, y, cx, cy, cw, ch); }

	/**
	 * Width and height of the frame rectangle; the aliases below forward here.
	 */
	public static int getFrameWidth(int frame) { return frameW[frame]; }
	public static int frameWidth(int frame) { return getFrameWidth(frame); }
	public static int getWidth(int frame) { return getFrameWidth(frame); }
	public static int imageWidth(int frame) { return getFrameWidth(frame); }
	public static int setCurrentFrame(int frame) { return getFrameWidth(frame); }
	public static int getFrameHeight(int frame) { return frameH[frame]; }
	public static int frameHeight(int frame) { return getFrameHeight(frame); }
	public static int getHeight(int frame) { return getFrameHeight(frame); }
	public static int imageHeight(int frame) { return getFrameHeight(frame); }
	public static int resetAnimation(int frame) { return getFrameHeight(frame); }

	/**
	 * Builds new HitBox objects on each call, one per part of the frame whatever its type, with
	 * offsets relative to the anchor.
	 */
	public static HitBox[] getHitBoxes(int frame) {
		short[] parts = partGroups[frame];
		HitBox[] boxes = new HitBox[parts.length];
		for (int i = 0; i < parts.length; i++) boxes[i] = new HitBox(partX[parts[i]], partY[parts[i]], partWidth[parts[i]], partHeight[parts[i]]);
		return boxes;
	}
	public static HitBox[] parseHitBoxes(int frame) { return getHitBoxes(frame); }

	/**
	 * Returns anchors[k]; the four names after it forward here.
	 */
	public static int readCount(int k) { return anchors[k]; }
	public static int frameOf(int k) { return readCount(k); }
	public static int randomBelow(int k) { return readCount(k); }
	public static int directionCount(int k) { return readCount(k); }
	public static int speedFor(int k) { return readCount(k); }

	public static boolean overlaps(int x1, int y1, int f1, int type1, int x2, int y2, int f2, int type2) {
		// Each part of f2 whose type is type2, moved to (x2, y2), is tested against the type1
		// parts of f1 at (x1, y1). A negative frame on either side gives false.
		if (f2 < 0) return false;
		short[] parts = partGroups[f2];
		for (int i = 0; i < parts.length; i++) {
			if (partType[parts[i]] == type2 && rectOverlaps(x2 + partX[parts[i]], y2 + partY[parts[i]], partWidth[parts[i]], partHeight[parts[i]], f1, x1, y1, type1)) return true;
		}
		return false;
	}

	public static boolean rectOverlaps(int x, int y, int w, int h, int f, int fx, int fy, int type) {
		if (f < 0) return false;
		short[] parts = partGroups[f];
		for (int i = 0; i < parts.length; i++) {
			int px = fx + partX[parts[i]], py = fy + partY[parts[i]];
			// The comparisons are strict, so boxes that only share an edge do not overlap: a box
			// starting at px + width misses.
			if (partType[parts[i]] == type && x < px + partWidth[parts[i]] && px < x + w && y < py + partHeight[parts[i]] && py < y + h) return true;
		}
		return false;
	}

	// The segment (x1, y1)-(x2, y2) meets a part when their bounding boxes meet and the part's corners are not all on one side of it.
	public static boolean overlapsRect(int x1, int y1, int x2, int y2, int f, int fx, int fy, int type) {
		if (f < 0) return false;
		short[] parts = partGroups[f];
		for (int i = 0; i < parts.length; i++) {
			int px = fx + partX[parts[i]], py = fy + partY[parts[i]], pw = partWidth[parts[i]], ph = partHeight[parts[i]];
			// Parts of another type, or whose box misses the segment's bounding box, are skipped
			// before the side test.
			if (partType[parts[i]] != type || Math.max(x1, x2) < px || px + pw < Math.min(x1, x2) || Math.max(y1, y2) < py || py + ph < Math.min(y1, y2)) continue;
			int sides = 0;
			for (int c = 0; c < 4; c++) {
				// d is the cross product of the segment direction and the vector to corner c; bit
				// 0 of c adds the width and bit 1 the height. A positive corner sets 1, a negative
				// one sets 2 and a corner on the line sets both. sides is therefore 3 when corners
				// lie on both sides or one touches the line. Example: segment (0, 5)-(10, 5)
				// against a part at (2, 0) of size 4x10 gives -50 for the top corners and 50 for
				// the bottom ones.
				int d = (x2 - x1) * (py + (c >> 1) * ph - y1) - (y2 - y1) * (px + (c & 1) * pw - x1);
				sides |= d > 0 ? 1 : d < 0 ? 2 : 3;
			}
			if (sides == 3) return true;
		}
		return false;
	}
}
