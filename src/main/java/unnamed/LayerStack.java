/*
 * Holds tile layers in insertion order and draws one cell of all of them per call, so later layers
 * cover earlier ones. Each layer is indexed [row][column] and -1 marks an empty cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayerStack {
	
	private Vector layers;
	private int width;
	public int height;
	public int cellSize;
	
	public LayerStack() {
		layers = new Vector();
		cellSize = 24;
	}
	
	public final void addLayer(short[][] layer) {
		// Only the first layer sets width (columns of its first row) and height (row count); later
		// layers must be at least that large for render to index them.
		if (layers.isEmpty()) {
			width = layer[0].length;
			height = layer.length;
		}
		layers.addElement(layer);
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final int getViewWidth() {
		return Screen.width;
	}
	
	public final int getViewHeight() {
		return Screen.height;
	}
	
	public final int getCellSize() {
		return cellSize;
	}
	
	public final int getCellSizeAlt() {
		return cellSize;
	}
	
	public final void render(Graphics g, 
			int x, int y, int col, int row) {
		for (int i = 0; i < layers.size(); i++) {
			short[][] t = (short[][]) layers.elementAt(i);		
			if (t[row][col] != -1) {
				GfxUtil.drawTile(g, t[row][col], x, y, x, y, cellSize, cellSize);
			}
		}
	}
	
}
