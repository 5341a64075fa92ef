package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import prisabex.PrisaBexMidlet;

// SKELETON: signatures only, bodies to be written (issue 4).
public final class GfxUtil {
	public static short[][] partGroups;
	public static byte[] partType;
	public static short[] partX, partY, partWidth, partHeight;
	public static int[] anchors;

	public static void init(PrisaBexMidlet midlet) {}
	public static InputStream openResource(String path) { return null; }
	public static short[][] decodeLayer(InputStream in) throws IOException { return null; }
	public static void setMap(LayerStack map) {}
	public static void translate(Graphics g, int dx, int dy) {}
	public static void loadImage(String path) {}
	public static void clearCache() {}
	public static void releaseImages() {}
	public static void releaseMaps() {}
	public static boolean sendMessage(String number, String content) { return false; }

	public static short[] loadFrames(int id) { return null; }
	public static short[] readShorts(int id) { return loadFrames(id); }
	public static short[] loadImage(int id) { return loadFrames(id); }
	public static short[] loadShorts(int id) { return loadFrames(id); }
	public static short[] loadFrameIds(int id) { return loadFrames(id); }
	public static short[] loadFrameData(int id) { return loadFrames(id); }
	public static short[] loadFrame(int id) { return loadFrames(id); }
	public static short[] getFrameData(int id) { return loadFrames(id); }
	public static short[] getFrames(int id) { return loadFrames(id); }
	public static short[] getAnimation(int id) { return loadFrames(id); }

	public static void drawFrame(Graphics g, int frame, int x, int y) {}
	public static void draw(Graphics g, int frame, int x, int y) { drawFrame(g, frame, x, y); }
	public static void drawTransformed(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) {}
	public static void drawFrameRegion(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) { drawTransformed(g, frame, x, y, cx, cy, cw, ch); }
	public static void drawTile(Graphics g, int frame, int x, int y, int cx, int cy, int cw, int ch) { drawTransformed(g, frame, x, y, cx, cy, cw, ch); }

	public static int getFrameWidth(int frame) { return 0; }
	public static int frameWidth(int frame) { return getFrameWidth(frame); }
	public static int getWidth(int frame) { return getFrameWidth(frame); }
	public static int imageWidth(int frame) { return getFrameWidth(frame); }
	public static int setCurrentFrame(int frame) { return getFrameWidth(frame); }
	public static int getFrameHeight(int frame) { return 0; }
	public static int frameHeight(int frame) { return getFrameHeight(frame); }
	public static int getHeight(int frame) { return getFrameHeight(frame); }
	public static int imageHeight(int frame) { return getFrameHeight(frame); }
	public static int resetAnimation(int frame) { return getFrameHeight(frame); }

	public static HitBox[] getHitBoxes(int frame) { return null; }
	public static HitBox[] parseHitBoxes(int frame) { return getHitBoxes(frame); }

	public static int readCount(int k) { return anchors[k]; }
	public static int frameOf(int k) { return readCount(k); }
	public static int randomBelow(int k) { return readCount(k); }
	public static int directionCount(int k) { return readCount(k); }
	public static int speedFor(int k) { return readCount(k); }

	public static boolean overlaps(int x1, int y1, int f1, int type1, int x2, int y2, int f2, int type2) { return false; }
	public static boolean rectOverlaps(int x, int y, int w, int h, int f, int fx, int fy, int type) { return false; }
	public static boolean overlapsRect(int x1, int y1, int x2, int y2, int f, int fx, int fy, int type) { return false; }
}
