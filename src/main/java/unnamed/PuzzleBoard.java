/*
 * Drives a board of tile actors row by row, then ends with a run of random tile hits. After setup
 * and start, update moves the board down toward each row's stage y and activates that row on
 * arrival. It then waits until every tile in the row is finished before going to the next row.
 * After the last row, die switches to state 10, where update hits one random finished tile at a
 * time until the attempt limit is reached, then finishes every tile and enters state 3.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PuzzleBoard extends Sprite {
    private short[] frames;
    private int frameIndex;
    private AnimatedActor[][] tiles;
    private int currentRow = 0;
    /**
     * Counts picks after the first: with 9, die's pick plus nine later picks hit ten tiles in all.
     */
    private int maxAttempts = 9;
    private int attempts;
    private AnimatedActor currentTile;
    private Random random = new Random();
    /**
     * Indexed by row; stages[r].y is the y the board must reach before row r is activated.
     */
    private FrameData[] stages;

    public PuzzleBoard() {
        loadFrames();
        this.frameIndex = 0;
    }

    public final void setup(int x, int y, int speed, AnimatedActor[][] tiles, FrameData[] stages) {
        super.setPositionAndVelocity(x, y, speed, 90);
        this.tiles = tiles;
        this.stages = stages;
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        switch (this.state) {
            case 1:
            case 10:
                // frameIndex is set only to 0 in this class, so the first frame is always the one
                // drawn.
                GfxUtil.drawFrame(g, this.frames[this.frameIndex], offsetX + FixedMath.toInt(this.posX), offsetY + FixedMath.toInt(this.posY));
                return;
            default:
                return;
        }
    }

    public final void attack() {
    }

    public final void onResume() {
    }

    public final void start() {
        this.state = 1;
        this.frameIndex = 0;
        this.currentRow = 0;
    }

    private void updateRow() {
        for (int i = 0; i < this.tiles[this.currentRow].length; i++) {
            this.tiles[this.currentRow][i].activate();
        }
    }

    public final void die() {
        this.state = 10;
        this.attempts = 0;
        pickRandomTile();
    }

    // Picks random tiles until one is finished, then starts its hit; ">>> 1" keeps the index non-negative.
    private void pickRandomTile() {
        int row = (this.random.nextInt() >>> 1) % this.tiles.length;
        int col = (this.random.nextInt() >>> 1) % this.tiles[row].length;
        this.currentTile = this.tiles[row][col];
        // The loop ends only when a finished tile is drawn, so at least one tile must be finished
        // whenever this runs.
        while (!this.currentTile.isFinished()) {
            row = (this.random.nextInt() >>> 1) % this.tiles.length;
            col = (this.random.nextInt() >>> 1) % this.tiles[row].length;
            this.currentTile = this.tiles[row][col];
        }
        this.currentTile.die();
    }

    public final void update() {
        switch (this.state) {
            case 1:
                if (FixedMath.toInt(this.posY) < this.stages[this.currentRow].y) {
                    // Steps by velocityY but clamps to the stage y so the board never passes it;
                    // e.g. y 95 with target 100 and a step of 10 lands exactly on 100.
                    if (FixedMath.toInt(FixedMath.add(this.posY, this.velocityY)) <= this.stages[this.currentRow].y) {
                        this.posY = FixedMath.add(this.posY, this.velocityY);
                    } else {
                        this.posY = FixedMath.fromInt(this.stages[this.currentRow].y);
                    }
                    // Activation happens on the same tick the target is reached; later ticks skip
                    // the movement branch and poll the row's tiles instead.
                    if (FixedMath.toInt(this.posY) >= this.stages[this.currentRow].y) {
                        updateRow();
                        return;
                    }
                    return;
                }
                boolean allDone = true;
                for (int i = 0; i < this.tiles[this.currentRow].length; i++) {
                    AnimatedActor tile = this.tiles[this.currentRow][i];
                    if (!tile.isFinished()) {
                        allDone = false;
                        break;
                    }
                }
                if (allDone) {
                    // Advancing the row sets the board moving again on the next tick toward the
                    // next stage y; after the last row the hit sequence starts instead.
                    if (this.currentRow < this.tiles.length - 1) {
                        this.currentRow++;
                        return;
                    }
                    die();
                    return;
                }
                return;
            case 10:
                // The current tile must finish before anything else happens, so each hit plays out
                // before the next pick or the final reset.
                if (this.attempts == this.maxAttempts && this.currentTile.isFinished()) {
                    for (int i = 0; i < this.tiles.length; i++) {
                        for (int j = 0; j < this.tiles[i].length; j++) {
                            this.tiles[i][j].finish();
                        }
                    }
                    this.state = 3;
                    return;
                } else if (this.currentTile.isFinished()) {
                    pickRandomTile();
                    this.attempts++;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void loadFrames() {
        this.frames = GfxUtil.readShorts(332);
    }

    public final short getCurrentFrame() {
        return this.frames[this.frameIndex];
    }

    /**
     * Returns null: the board exposes no collision points.
     */
    public final FrameData[] getCollisionPoints(int type) {
        return null;
    }
}
