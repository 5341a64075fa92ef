/*
 * Drives one full-screen menu with five layouts chosen by mode: a sliding list of image or text
 * items, paged wrapped text, a stage map, an upgrade category screen with a scrolling grid, and a
 * results table whose numbers count up. Each show method loads the images it needs through
 * GfxUtil, places things using hit boxes given as offsets from the screen centre, and sets state
 * to 0 so that the following update calls play the opening animation. update advances the
 * per-frame animation for the current mode and state, and paint and paintBackdrop draw it. The
 * move, category and hit methods change the selection that getSelection and getActiveIndex report.
 * state runs 0 while the panels open and items slide in, 1 while interactive, and after startSlide
 * 2 while they close, ending at 3; side images and cached category-screen sizes carry over from
 * one show call to the next.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Layout treats every position passed to GfxUtil.drawFrame as the centre of the frame, which is
 * why widths and heights are halved throughout.
 */
public final class GameMenuScreen {
    /**
     * Selects the layout for paint, update and input: 0 item list, 1 paged text, 2 stage map, 4
     * category screen, 5 results table.
     */
    private int mode;

    /**
     * Current horizontal centre of each list item; update moves these toward the screen centre
     * while opening and toward the edges while closing.
     */
    private int[] itemX;

    /**
     * Per item, 1 when it enters from and leaves by the right edge and 0 for the left edge;
     * layoutItems gives even indices 1 and odd indices 0.
     */
    private int[] itemSide;

    /**
     * Centre y of the first list item; each later item sits itemHeight plus 10 pixels lower.
     */
    private int listTop;

    /**
     * Height of the first cursor frame, used as the height of every list item for drawing and hit
     * tests.
     */
    private int itemHeight;

    private int itemWidth;

    /**
     * Cursor frames; unselected items show frame 0, and the selected item steps through the rest
     * once per interactive update, stopping on the last.
     */
    private short[] cursorImages;

    private short[][] itemImages;

    private String[] itemLabels;

    /**
     * When true, list items are drawn as black boxes with their labels, the selection gets a green
     * outline, and the cursor animation stops.
     */
    private boolean highlighted;

    /**
     * Frame of cursorImages shown on the selected item; an image-list move resets it to 0 so the
     * animation replays.
     */
    private int cursorFrame;

    private int selectedIndex;

    /**
     * When false the items start centred and the closing slide leaves them where they are.
     */
    private boolean slideFromRight;

    /**
     * 0 opening, 1 interactive, 2 closing, 3 closed; show methods set 0, startSlide sets 2, and
     * update moves 0 to 1 and 2 to 3, with nothing in this class leaving 3.
     */
    public int state;

    /**
     * Frames of the backdrop picture; paint draws frame 0 unconditionally in the text and stage
     * layouts, so only the list layout can take null here.
     */
    private short[] backgroundImage;

    /**
     * Centre of the first hit box of image 265, recomputed whenever a non-null background is set.
     */
    private int backgroundY;

    private int backgroundX;

    private int pageX;

    private int pageY;

    private int pageWidth;

    private int pageHeight;

    /**
     * Fixed size in pixels of the grey text panel; text wraps to 2 pixels less than this width.
     */
    private int panelWidth = 200;

    private int panelHeight = 190;

    private String[] pageLines;

    /**
     * How many wrapped lines fit the panel, each taking lineHeight plus 1 pixel.
     */
    private int linesPerPage;

    private int pageIndex;

    private int pageCount;

    /**
     * Top-left origin of the text block; lines are drawn with the top-left anchor.
     */
    private int textX;

    private int textY;

    /**
     * Font face 0, style 0 and size 8 are the MIDP system, plain and small constants.
     */
    private final Font font = Font.getFont(0, 0, 8);

    private final int lineHeight = this.font.getHeight();

    /**
     * Centre x of the left side image; titleRightX mirrors it from the right edge using the same
     * width.
     */
    private int titleX;

    private int titleRightX;

    /**
     * Centre y shared by both side images, set so they sit against the bottom of the screen.
     */
    private int titleY;

    private int titleWidth;

    private short[] leftImage;

    private short[] rightImage;

    /**
     * Screen x of each stage spot, one for every hit box of image 291 except the last.
     */
    private int[] stageX;

    private int[] stageY;

    private short[] stageMarkerImages;

    /**
     * Frame of the marker on the current stage, advanced one step per interactive update and
     * wrapped to the frame count.
     */
    private int stageMarkerIndex;

    private short[] stageNameImages;

    /**
     * Centre y of the stage name when a score is shown below it; stageDescY is the centre of that
     * score frame.
     */
    private int stageNameY;

    private short[] stageOptionImages;

    private int stageDescY;

    /**
     * Index of the stage the marker is on; the stage-map branches of the move and category methods
     * only step it toward stages below unlockedStage.
     */
    private int stageIndex;

    /**
     * Top and height of the info panel, taken from the last hit box of image 291.
     */
    private int stageListY;

    private int stageListHeight;

    private short[] stageHeader;

    private short[] lockedStageImage;

    /**
     * Option row with the green frame on the category screen, kept between 0 and the number of
     * options minus 1.
     */
    private int optionIndex;

    /**
     * Current category, wrapping through the categoryImages entries in prevCategory and
     * nextCategory.
     */
    private int categoryIndex;

    private short[][] categoryImages;

    /**
     * Indexed [category][option][frame]; frame 0 is drawn while the matching
     * SaveData.unlockedUpgrades entry is false and frame 1 once it is true.
     */
    private short[][][] categoryOptionImages;

    private short[] categoryHeader;

    /**
     * Three label images drawn down the left of the stat block, one beside each value.
     */
    private short[][] arrowImages;

    /**
     * Frames picked by the SaveData.planeStats value for the current category and row.
     */
    private short[] valueImages;

    private short[] selectorImage;

    private short[] leftArrowImage;

    private short[] rightArrowImage;

    /**
     * Arrow frame: prevCategory and nextCategory set these to 1 and the next interactive update
     * sets them back to 0, so the pressed look lasts one frame.
     */
    private int leftHover;

    private int rightHover;

    /**
     * Centre x of the option column; optionY is the top of its first row.
     */
    private int optionX;

    private int optionY;

    private int optionImageWidth;

    private int optionImageHeight;

    private int optionGap;

    /**
     * Centre of the category picture, taken from the third hit box of image 331.
     */
    private int arrowCenterX;

    private int arrowCenterY;

    /**
     * Frame of the category picture, cycled once per interactive update and reset to 0 on a
     * category change.
     */
    private int valueIndex;

    /**
     * Width of the current category frame; the arrows sit 8 pixels outside its left and right
     * edges.
     */
    private int categoryImageWidth;

    private int selectorImageHeight;

    /**
     * Left edge of the stat rows; valueY is the top of the first row.
     */
    private int valueX;

    private int valueY;

    private int arrowImageHeight;

    private int arrowImageWidth;

    private int valueImageWidth;

    private int valueImageHeight;

    private int valueRowGap;

    private int valueLabelGap;

    /**
     * Grid box around the category picture: the third hit box grown by 10 pixels on each side,
     * then made taller to a whole number of steps.
     */
    private int boxX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;

    /**
     * Horizontal distance between neighbouring slanted lines along the top edge of the grid.
     */
    private int tickSpacing;

    /**
     * Extra horizontal lean per step away from the middle line, applied at the bottom edge.
     */
    private int tickSlant;

    /**
     * Vertical distance between the horizontal grid lines; the box height is rounded up to a
     * multiple of it.
     */
    private int stepHeight;

    private int fillColor;

    private int lineColor;

    /**
     * Offsets of the horizontal lines from boxY; they scroll down 2 pixels per update and wrap at
     * boxHeight.
     */
    private int[] tickY;

    /**
     * Offsets from boxX where each slanted line meets the top and bottom edges; the middle entry
     * is vertical.
     */
    private int[] tickXTop;

    private int[] tickXBottom;

    /**
     * Backdrop panel images: index 0 follows the top edge, 1 the bottom, 2 the left and 3 the
     * right.
     */
    private short[][] introImages;

    /**
     * Top panel edge stored relative to half the screen height: -height/2 when fully open, 0 when
     * shut.
     */
    private int slideTop;

    /**
     * Bottom panel edge in screen pixels: height when open, height/2 when shut.
     */
    private int slideBottom;

    /**
     * Left panel edge relative to half the screen width: -width/2 when open, 0 when shut;
     * slideRight runs from width down to width/2.
     */
    private int slideLeft;

    private int slideRight;

    /**
     * Six label images for the result rows, loaded on the first showStats call.
     */
    private short[][] rowImages;

    private int rowHeight;

    /**
     * Left margin of every row label.
     */
    private int iconX;

    /**
     * Centre y of the first result row, chosen so the block of six rows and their gaps is centred
     * vertically.
     */
    private int firstRowY;

    private int rowGap;

    /**
     * Width of each row label, used to start the numbers just past it.
     */
    private int[] rowWidths;

    /**
     * Values currently displayed; update moves them toward the SaveData totals each interactive
     * frame.
     */
    private int[] rowValues;

    /**
     * Numbers printed after the separator; paint only shows them for rows 1 to 3.
     */
    private int[] rowMaxValues;

    /**
     * Digit frames indexed by decimal digit value.
     */
    private short[] digitImages;

    /**
     * Width of a digit frame, used as the advance from one digit to the next.
     */
    private int iconWidth;

    private short[] separatorImage;

    private int symbolWidth;

    private short[] statsTitleImage;

    private short[] statsFooterImage;

    /**
     * Width of the grade frame for SaveData.grade, used to centre that frame after its label.
     */
    private int stageOptionWidth;

    /**
     * Results of hitArrow for the left arrow, the right arrow and neither.
     */
    public static int HIT_LEFT = 1;

    public static int HIT_RIGHT = 2;

    public static int HIT_NONE = 3;

    /**
     * True after showLabelList and false after showList; chooses whether list items draw strings
     * or image frames.
     */
    private boolean usesLabels;

    /**
     * Sets fixed spacings and colours and loads the four backdrop panel images; every other
     * resource is loaded by the show methods.
     */
    public GameMenuScreen() {
        String[] stageNames = new String[]{"\u5173\u5361\u4e00 \u5e7b\u5f71", "\u5173\u5361\u4e8c \u9003\u8131", "\u5173\u5361\u4e09 \u5929\u9669", "\u5173\u5361\u56db \u80cc\u53db", "\u5173\u5361\u4e94 \u8ffd\u6355", "\u5173\u5361\u516d \u6df7\u6218", "\u5173\u5361\u4e03 \u7a81\u88ad", "\u5173\u5361\u516b \u654c\u9635", "\u5173\u5361\u4e5d \u7ec8\u7ed3"};
        this.optionGap = 10;
        this.valueRowGap = 3;
        this.valueLabelGap = 3;
        this.tickSpacing = 13;
        this.tickSlant = 6;
        this.stepHeight = 13;
        // A char literal widened to int, so setColor(int) receives 0x00AA00 as RGB; lineColor is
        // 0x00FF00 in the same way.
        this.fillColor = '\uaa00';
        this.lineColor = '\uff00';
        this.introImages = new short[4][];
        this.iconX = 20;
        this.rowGap = 20;
        // Only entries 1 to 3 are printed as the right-hand numbers; the others keep the array the
        // same length as the rows.
        this.rowMaxValues = new int[]{1, 300, 300, 100, 1, 1};
        this.usesLabels = false;
        // Index order matches paintBackdrop: 0 top, 1 bottom, 2 left, 3 right.
        this.introImages[0] = GfxUtil.loadImage(351);
        this.introImages[1] = GfxUtil.loadImage(352);
        this.introImages[2] = GfxUtil.loadImage(354);
        this.introImages[3] = GfxUtil.loadImage(353);
    }

    /**
     * Switches to the results table; its images load once and are reused by later calls, while the
     * displayed values restart from 0 so update can count them up.
     */
    public final void showStats() {
        this.mode = 5;
        if (this.rowImages == null) {
            this.rowImages = new short[6][];
            this.rowImages[0] = GfxUtil.loadImage(391);
            this.rowImages[1] = GfxUtil.loadImage(392);
            this.rowImages[2] = GfxUtil.loadImage(393);
            this.rowImages[3] = GfxUtil.loadImage(395);
            this.rowImages[4] = GfxUtil.loadImage(396);
            this.rowImages[5] = GfxUtil.loadImage(397);
        }

        if (this.digitImages == null) {
            this.digitImages = GfxUtil.loadImage(398);
            this.iconWidth = GfxUtil.getFrameWidth(this.digitImages[0]);
        }

        if (this.separatorImage == null) {
            this.separatorImage = GfxUtil.loadImage(400);
            this.symbolWidth = GfxUtil.getFrameWidth(this.separatorImage[0]);
        }

        if (this.statsTitleImage == null) {
            this.statsTitleImage = GfxUtil.loadImage(399);
        }

        if (this.statsFooterImage == null) {
            this.statsFooterImage = GfxUtil.loadImage(402);
        }

        if (this.stageOptionImages == null) {
            this.stageOptionImages = GfxUtil.loadImage(286);
        }
        // Recomputed on every call because SaveData.grade can change between calls;
        // stageOptionImages is the same set the stage map loads.
        this.stageOptionWidth = GfxUtil.getFrameWidth(this.stageOptionImages[SaveData.grade]);

        if (this.rowWidths == null) {
            this.rowWidths = new int[this.rowImages.length];
            for (int idx = 0; idx < this.rowWidths.length; ++idx) {
                this.rowWidths[idx] = GfxUtil.getFrameWidth(this.rowImages[idx][0]);
            }
        }

        this.rowHeight = GfxUtil.getFrameHeight(this.rowImages[0][0]);
        // Example: rows 20 tall, 20-pixel gaps and a 320-pixel screen give (320 - 120 - 100) / 2 +
        // 10 = 60, so the rows centre at 60, 100, ... 260.
        this.firstRowY = (Screen.height - this.rowHeight * this.rowImages.length - this.rowGap * (this.rowImages.length - 1)) / 2 + this.rowHeight / 2;
        // A new array starts at zero, so each call replays the count-up from 0.
        this.rowValues = new int[6];

        for (int idx = 0; idx < this.rowValues[idx]; ++idx) {
            this.rowValues[idx] = 0;
        }

        // Same side images as the stage map and category screen.
        this.setSideImages(GfxUtil.loadImage(276), GfxUtil.loadImage(277));
        this.state = 0;
    }

    /**
     * Stores the side images and places them at the two bottom corners; the width comes from the
     * left image when present, otherwise from the right, and both are placed with that one width.
     */
    private void setSideImages(short[] left, short[] right) {
        this.leftImage = left;
        this.rightImage = right;
        int imageHeight = 0;
        if (left != null) {
            this.titleWidth = GfxUtil.getFrameWidth(left[0]);
            imageHeight = GfxUtil.getFrameHeight(left[0]);
        } else if (right != null) {
            this.titleWidth = GfxUtil.getFrameWidth(right[0]);
            imageHeight = GfxUtil.getFrameHeight(right[0]);
        }

        // Example: a 40-pixel image on a 240-pixel screen centres at x 20 and x 220.
        this.titleX = this.titleWidth / 2;
        this.titleRightX = Screen.width - this.titleWidth / 2;
        this.titleY = Screen.height - imageHeight;
    }

    /**
     * Switches to the stage map: stage spots and the info panel come from hit boxes, and the
     * marker starts on the highest unlocked stage.
     */
    public final void showStageMap() {
        this.mode = 2;
        this.setBackground(GfxUtil.loadImage(287));

        // The last hit box outlines the info panel and all earlier ones are stage spots, so there
        // is one stage fewer than boxes.
        HitBox[] boxes = GfxUtil.getHitBoxes(GfxUtil.loadImage(291)[0]);
        this.stageX = new int[boxes.length - 1];
        this.stageY = new int[boxes.length - 1];
        for (int idx = 0; idx < boxes.length - 1; ++idx) {
            // Hit-box coordinates are offsets from the screen centre, so half the screen size
            // turns them into screen pixels.
            this.stageX[idx] = boxes[idx].x + Screen.width / 2;
            this.stageY[idx] = boxes[idx].y + Screen.height / 2;
        }

        this.stageHeader = GfxUtil.loadImage(290);
        this.stageMarkerImages = GfxUtil.loadImage(285);
        this.stageNameImages = GfxUtil.loadImage(284);
        this.stageListY = boxes[boxes.length - 1].y + Screen.height / 2;
        this.stageListHeight = boxes[boxes.length - 1].height;
        this.stageOptionImages = GfxUtil.loadImage(286);
        this.lockedStageImage = GfxUtil.loadImage(289);
        // SaveData.unlockedStage must be at least 1, otherwise paint indexes the stage arrays at
        // -1.
        this.stageIndex = SaveData.unlockedStage - 1;
        int nameHeight = GfxUtil.getFrameHeight(this.stageNameImages[0]);
        int optionHeight = GfxUtil.getFrameHeight(this.stageOptionImages[0]);
        // Name and score frames are stacked and centred as a pair in the panel; with listY 200,
        // height 60, name 20 and score 16 tall, the spare 12 gives centres at 222 and 240.
        this.stageNameY = this.stageListY + (this.stageListHeight - nameHeight - optionHeight) / 2 + nameHeight / 2;
        this.stageDescY = this.stageListY + (this.stageListHeight - nameHeight - optionHeight) / 2 + nameHeight + optionHeight / 2;
        this.setSideImages(GfxUtil.loadImage(276), GfxUtil.loadImage(277));
        this.state = 0;
    }

    /**
     * Switches to the upgrade category screen at the first category, first option and first
     * picture frame; images and layout are loaded and computed the first time and reused after
     * that.
     */
    public final void showCategories() {
        this.mode = 4;
        this.categoryIndex = 0;
        this.valueIndex = 0;
        this.optionIndex = 0;
        if (this.categoryHeader == null) {
            this.categoryHeader = GfxUtil.loadImage(330);
        }

        if (this.categoryImages == null) {
            this.categoryImages = new short[4][];
            this.categoryImages[0] = GfxUtil.loadImage(318);
            this.categoryImages[1] = GfxUtil.loadImage(319);
            this.categoryImages[2] = GfxUtil.loadImage(320);
            this.categoryImages[3] = GfxUtil.loadImage(321);
        }

        if (this.categoryOptionImages == null) {
            this.categoryOptionImages = new short[4][3][];
            this.categoryOptionImages[0][0] = GfxUtil.loadImage(306);
            this.categoryOptionImages[0][1] = GfxUtil.loadImage(307);
            this.categoryOptionImages[0][2] = GfxUtil.loadImage(308);
            this.categoryOptionImages[1][0] = GfxUtil.loadImage(309);
            this.categoryOptionImages[1][1] = GfxUtil.loadImage(310);
            this.categoryOptionImages[1][2] = GfxUtil.loadImage(311);
            this.categoryOptionImages[2][0] = GfxUtil.loadImage(312);
            this.categoryOptionImages[2][1] = GfxUtil.loadImage(313);
            this.categoryOptionImages[2][2] = GfxUtil.loadImage(314);
            this.categoryOptionImages[3][0] = GfxUtil.loadImage(315);
            this.categoryOptionImages[3][1] = GfxUtil.loadImage(316);
            this.categoryOptionImages[3][2] = GfxUtil.loadImage(317);
        }

        if (this.arrowImages == null) {
            this.arrowImages = new short[3][];
            this.arrowImages[0] = GfxUtil.loadImage(322);
            this.arrowImages[1] = GfxUtil.loadImage(323);
            this.arrowImages[2] = GfxUtil.loadImage(324);
        }

        if (this.leftArrowImage == null) {
            this.leftArrowImage = GfxUtil.loadImage(325);
        }

        if (this.rightArrowImage == null) {
            this.rightArrowImage = GfxUtil.loadImage(326);
        }

        // Sizes start at 0 and are read from the first frames only once.
        if (this.arrowImageWidth == 0) {
            this.arrowImageWidth = GfxUtil.getFrameWidth(this.arrowImages[0][0]);
        }

        if (this.arrowImageHeight == 0) {
            this.arrowImageHeight = GfxUtil.getFrameHeight(this.arrowImages[0][0]);
        }

        if (this.valueImages == null) {
            this.valueImages = GfxUtil.loadImage(328);
        }

        if (this.valueImageWidth == 0) {
            this.valueImageWidth = GfxUtil.getFrameWidth(this.valueImages[0]);
        }

        if (this.valueImageHeight == 0) {
            this.valueImageHeight = GfxUtil.getFrameHeight(this.valueImages[0]);
        }

        if (this.optionImageWidth == 0) {
            this.optionImageWidth = GfxUtil.getFrameWidth(this.categoryOptionImages[0][0][0]);
        }

        if (this.optionImageHeight == 0) {
            this.optionImageHeight = GfxUtil.getFrameHeight(this.categoryOptionImages[0][0][0]);
        }

        if (this.selectorImage == null) {
            this.selectorImage = GfxUtil.loadImage(329);
        }

        if (this.selectorImageHeight == 0) {
            this.selectorImageHeight = GfxUtil.getFrameHeight(this.selectorImage[0]);
        }

        // Layout is computed while any of these coordinates is still 0, so after the first
        // successful call the grid arrays are kept as built.
        if (this.optionX == 0 || this.optionY == 0 || this.valueX == 0 || this.valueY == 0 || this.arrowCenterX == 0 || this.arrowCenterY == 0) {
            HitBox[] boxes = GfxUtil.getHitBoxes(GfxUtil.loadImage(331)[0]);
            // Options are centred horizontally in the first hit box.
            this.optionX = boxes[0].x + Screen.width / 2 + boxes[0].width / 2;
            // Vertically centres three option rows, each an option image plus selector space, with
            // two optionGap gaps between them.
            this.optionY = boxes[0].y + Screen.height / 2 + (boxes[0].height - (this.optionImageHeight + this.selectorImageHeight) * 3 - this.optionGap * 2) / 2;
            // Centres one row of label, valueLabelGap and value frame in the second hit box;
            // valueX is that row's left edge.
            this.valueX = boxes[1].x + Screen.width / 2 + (boxes[1].width - this.arrowImageWidth - this.valueLabelGap - this.valueImageWidth) / 2;
            // Centres three stat rows of arrowImageHeight separated by two valueRowGap gaps.
            this.valueY = boxes[1].y + Screen.height / 2 + (boxes[1].height - this.arrowImageHeight * 3 - this.valueRowGap * 2) / 2;
            this.arrowCenterX = boxes[2].x + Screen.width / 2 + boxes[2].width / 2;
            this.arrowCenterY = boxes[2].y + Screen.height / 2 + boxes[2].height / 2;
            int spare = 0;
            this.boxX = boxes[2].x + Screen.width / 2 - 10;
            this.boxY = boxes[2].y + Screen.height / 2 - 10;
            this.boxWidth = boxes[2].width + 20;
            this.boxHeight = boxes[2].height + 20;
            // Number of whole steps before rounding; one more is added below when the height is
            // not an exact multiple.
            int tickCount = this.boxHeight / this.stepHeight;
            // Grow the box so its height is a whole number of steps, keeping it centred
            if (this.boxHeight % this.stepHeight != 0) {
                // Example: a height of 100 with steps of 13 leaves 9, so spare is 4, the box
                // becomes 104 tall and moves up 2, and it gets 8 lines at 0, 13, ... 91.
                spare = this.stepHeight - this.boxHeight % this.stepHeight;
                this.boxHeight += spare;
                this.boxY -= spare / 2;
                ++tickCount;
            }

            // The horizontal lines start evenly spaced from the top edge; update then scrolls
            // them.
            this.tickY = new int[tickCount];

            for (int idx = 0; idx < tickCount; ++idx) {
                this.tickY[idx] = idx * this.stepHeight;
            }

            // Counts the slanted lines needed to cover half the width, rounding up; a 120-wide box
            // gives 60 / 13 = 4 remainder 8, so half is 5.
            int half = this.boxWidth / 2 / this.tickSpacing;
            if (this.boxWidth / 2 % this.tickSpacing != 0) {
                ++half;
            }

            // An odd count keeps one line exactly in the middle; half 5 gives 9 lines with the
            // middle at index 4.
            this.tickXTop = new int[half * 2 - 1];
            this.tickXBottom = new int[this.tickXTop.length];
            int mid = this.tickXTop.length / 2;
            this.tickXTop[mid] = this.boxWidth / 2;
            this.tickXBottom[mid] = this.tickXTop[mid];

            // Fills leftward from the middle; for width 120 the top ends are 47, 34, 21, 8 and the
            // bottom ends 41, 22, 3, -16, so the lines fan outward.
            for (int step = 0; step < mid; ++step) {
                this.tickXTop[mid - 1 - step] = this.tickXTop[mid] - (step + 1) * this.tickSpacing;
                this.tickXBottom[mid - 1 - step] = this.tickXTop[mid - 1 - step] - this.tickSlant * (step + 1);
            }

            // Mirrors the left side: top ends 73, 86, 99, 112 and bottom ends 79, 98, 117, 136 for
            // width 120.
            for (int step = 0; step < mid; ++step) {
                this.tickXTop[mid + 1 + step] = this.tickXTop[mid] + (step + 1) * this.tickSpacing;
                this.tickXBottom[mid + 1 + step] = this.tickXTop[mid + 1 + step] + this.tickSlant * (step + 1);
            }
        }

        // Cached only while 0; prevCategory and nextCategory refresh it when the category changes.
        if (this.categoryImageWidth == 0) {
            this.categoryImageWidth = GfxUtil.getFrameWidth(this.categoryImages[this.categoryIndex][this.valueIndex]);
        }

        this.setSideImages(GfxUtil.loadImage(276), GfxUtil.loadImage(277));
        // Clears any pressed-arrow look left from the previous visit.
        this.leftHover = 0;
        this.rightHover = 0;
        this.state = 0;
    }

    /**
     * Stores the backdrop and, when it is non-null, centres it on the first hit box of image 265;
     * a null background keeps the old position.
     */
    private void setBackground(short[] background) {
        this.backgroundImage = background;
        if (background != null) {
            HitBox[] boxes = GfxUtil.getHitBoxes(GfxUtil.loadImage(265)[0]);
            this.backgroundX = boxes[0].x + boxes[0].width / 2 + Screen.width / 2;
            this.backgroundY = boxes[0].y + boxes[0].height / 2 + Screen.height / 2;
        }
    }

    /**
     * Switches to paged text: the text is wrapped to the panel, split into pages of linesPerPage
     * lines, and shown from the first page.
     */
    public final void showText(short[] bgImage, String text) {
        this.mode = 1;
        this.setBackground(bgImage);
        this.pageWidth = this.panelWidth;
        this.pageX = (Screen.width - this.pageWidth) / 2;
        this.pageHeight = this.panelHeight;
        this.pageY = (Screen.height - this.pageHeight) / 2;
        // Example: a line height of 13 gives 188 / 14 = 13 lines per page and textY (320 - 182 +
        // 1) / 2 = 69 on a 320-pixel screen; 30 lines make 2 full pages plus 1.
        int textWidth = this.panelWidth - 2;
        this.textX = (Screen.width - textWidth) / 2;
        this.pageLines = TextWrapper.wrap(text, textWidth, this.font);
        this.linesPerPage = (this.panelHeight - 2) / (this.lineHeight + 1);
        this.textY = (Screen.height - this.linesPerPage * (this.lineHeight + 1) + 1) / 2;
        // Ceiling division; empty text gives 0 pages, which moveDown never passes.
        this.pageCount = this.pageLines.length / this.linesPerPage;
        if (this.pageLines.length % this.linesPerPage != 0) {
            ++this.pageCount;
        }

        this.pageIndex = 0;
        // Keeps the current side images and only recomputes their placement.
        this.setSideImages(this.leftImage, this.rightImage);
        this.state = 0;
    }

    /**
     * Switches to a list of string labels with the same cursor frames and sliding layout as
     * showList; itemLabels keeps a reference to the caller's array.
     */
    public final void showLabelList(short[] bgImage, String[] labels, boolean fromRight, short[] leftSide, short[] rightSide) {
        this.usesLabels = true;
        this.highlighted = false;
        this.mode = 0;
        this.setBackground(bgImage);
        this.itemLabels = labels;
        // Cursor frame 0 sets the size of every item box.
        this.cursorImages = GfxUtil.loadImage(260);
        this.itemWidth = GfxUtil.getFrameWidth(this.cursorImages[0]);
        this.itemHeight = GfxUtil.getFrameHeight(this.cursorImages[0]);
        this.selectedIndex = 0;
        this.cursorFrame = 0;
        // Must follow the size lookup, since layoutItems uses itemWidth and itemHeight.
        this.layoutItems(labels.length, fromRight);
        this.setSideImages(leftSide, rightSide);
        this.state = 0;
    }

    /**
     * Switches to a list of image items; each entry's frame 0 is drawn over the item's cursor
     * frame, and itemImages keeps a reference to the caller's array.
     */
    public final void showList(short[] bgImage, short[][] images, boolean fromRight, short[] leftSide, short[] rightSide) {
        this.usesLabels = false;
        this.highlighted = false;
        this.mode = 0;
        this.setBackground(bgImage);
        this.itemImages = images;
        this.cursorImages = GfxUtil.loadImage(260);
        this.itemWidth = GfxUtil.getFrameWidth(this.cursorImages[0]);
        this.itemHeight = GfxUtil.getFrameHeight(this.cursorImages[0]);
        this.selectedIndex = 0;
        this.cursorFrame = 0;
        this.layoutItems(images.length, fromRight);
        this.setSideImages(leftSide, rightSide);
        this.state = 0;
    }

    /**
     * Replaces one entry in place; the index must be inside the array given to showList.
     */
    public final void setItemImage(int idx, short[] image) {
        this.itemImages[idx] = image;
    }

    /**
     * Replaces one entry in place; the index must be inside the array given to showLabelList.
     */
    public final void setItemLabel(int idx, String label) {
        this.itemLabels[idx] = label;
    }

    /**
     * Gives each item its vertical slot and its starting x for the opening slide; with 3 items 30
     * tall on a 320-pixel screen the total is 110, so the centres are 120, 160 and 200.
     */
    private void layoutItems(int count, boolean fromRight) {
        this.slideFromRight = fromRight;
        this.itemX = new int[count];
        this.itemSide = new int[count];
        int totalHeight = count * this.itemHeight + (count - 1) * 10;
        this.listTop = (Screen.height - totalHeight) / 2 + this.itemHeight / 2;

        // Even items start off the right edge, odd items off the left edge
        for (int idx = 0; idx < count; ++idx) {
            if (idx % 2 == 0) {
                this.itemSide[idx] = 1;
                // Without fromRight every item starts centred, so the opening slide finishes on
                // its first pass.
                if (fromRight) {
                    this.itemX[idx] = Screen.width + this.itemWidth / 2;
                } else {
                    this.itemX[idx] = Screen.width / 2;
                }
            } else {
                this.itemSide[idx] = 0;
                if (fromRight) {
                    this.itemX[idx] = -this.itemWidth / 2;
                } else {
                    this.itemX[idx] = Screen.width / 2;
                }
            }
        }
    }

    /**
     * Puts every panel edge at its fully open position, out of view.
     */
    private void resetSlideBounds() {
        this.slideTop = -Screen.height / 2;
        this.slideBottom = Screen.height;
        this.slideLeft = -Screen.width / 2;
        this.slideRight = Screen.width;
    }

    /**
     * Starts the closing animation from fully open panels; update reports the end by setting state
     * to 3.
     */
    public final void startSlide() {
        this.state = 2;
        this.resetSlideBounds();
    }

    /**
     * Draws the current layout, then the two side images on top.
     */
    public final void paint(Graphics graphics) {
        if (this.mode == 0) {
            if (this.backgroundImage != null) {
                GfxUtil.drawFrame(graphics, this.backgroundImage[0], this.backgroundX, this.backgroundY);
            }

            for (int idx = 0; idx < this.itemX.length; ++idx) {
                // In the normal look the selected item shows the animated cursor frame and every
                // other item shows frame 0.
                if (!this.highlighted) {
                    if (idx == this.selectedIndex) {
                        GfxUtil.drawFrame(graphics, this.cursorImages[this.cursorFrame], this.itemX[idx], this.listTop + idx * (this.itemHeight + 10));
                    } else {
                        GfxUtil.drawFrame(graphics, this.cursorImages[0], this.itemX[idx], this.listTop + idx * (this.itemHeight + 10));
                    }

                    if (!this.usesLabels) {
                        GfxUtil.drawFrame(graphics, this.itemImages[idx][0], this.itemX[idx], this.listTop + idx * (this.itemHeight + 10));
                    } else {
                        graphics.setFont(Screen.font);
                        graphics.setColor(255, 255, 255);
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        // Anchor 17 is TOP | HCENTER, and raising the text by half the font height
                        // centres it on the item.
                        graphics.drawString(this.itemLabels[idx], this.itemX[idx], this.listTop + idx * (this.itemHeight + 10) - Screen.font.getHeight() / 2, 17);
                    }
                } else {
                    // In the highlighted look each item is a black box with a centred label and a
                    // one-pixel outline, green for the selection and white otherwise.
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(this.itemX[idx] - this.itemWidth / 2, this.listTop + idx * (this.itemHeight + 10) - this.itemHeight / 2, this.itemWidth, this.itemHeight);
                    graphics.setFont(Screen.font);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.itemLabels[idx], this.itemX[idx], this.listTop + idx * (this.itemHeight + 10) - this.itemHeight / 2 + (this.itemHeight - Screen.font.getHeight()) / 2, 17);
                    if (idx == this.selectedIndex) {
                        graphics.setColor(0, 255, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }

                    graphics.drawRect(this.itemX[idx] - this.itemWidth / 2, this.listTop + idx * (this.itemHeight + 10) - this.itemHeight / 2, this.itemWidth, this.itemHeight);
                }
            }
        } else if (this.mode == 1) {
            // Text layout needs a non-null background because frame 0 is drawn without a check.
            GfxUtil.drawFrame(graphics, this.backgroundImage[0], this.backgroundX, this.backgroundY);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(153, 153, 153);
            graphics.fillRect(this.pageX, this.pageY, this.pageWidth, this.pageHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(this.pageX, this.pageY, this.pageWidth, this.pageHeight);
            // Lines are drawn only in the interactive state, so during the slides the panel is
            // empty.
            if (this.state == 1) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(this.font);

                // Stops at the end of the text, so the last page can be partly filled.
                for (int line = 0; line < this.linesPerPage && this.pageIndex * this.linesPerPage + line < this.pageLines.length; ++line) {
                    graphics.drawString(this.pageLines[this.pageIndex * this.linesPerPage + line], this.textX, this.textY + line * (this.lineHeight + 1), 20);
                }
            }
        } else if (this.mode == 2) {
            GfxUtil.drawFrame(graphics, this.backgroundImage[0], this.backgroundX, this.backgroundY);
            GfxUtil.drawFrame(graphics, this.stageHeader[0], Screen.width / 2, Screen.height / 2);
            // A score of 0 or more is also the index of the frame drawn under the name; a negative
            // score shows the name alone, centred in the panel.
            if (SaveData.planeScores[this.stageIndex] >= 0) {
                GfxUtil.drawFrame(graphics, this.stageNameImages[this.stageIndex], Screen.width / 2, this.stageNameY);
                GfxUtil.drawFrame(graphics, this.stageOptionImages[SaveData.planeScores[this.stageIndex]], Screen.width / 2, this.stageDescY);
            } else {
                GfxUtil.drawFrame(graphics, this.stageNameImages[this.stageIndex], Screen.width / 2, this.stageListY + this.stageListHeight / 2);
            }

            GfxUtil.drawFrame(graphics, this.stageMarkerImages[this.stageMarkerIndex], this.stageX[this.stageIndex], this.stageY[this.stageIndex]);

            // Every stage from unlockedStage upward gets the locked overlay.
            for (int stage = SaveData.unlockedStage; stage < this.stageX.length; ++stage) {
                GfxUtil.drawFrame(graphics, this.lockedStageImage[0], this.stageX[stage], this.stageY[stage]);
            }
        } else if (this.mode == 4) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            graphics.setColor(this.lineColor);

            // Each slanted line runs from its top offset to its bottom offset across the full box
            // height.
            for (int idx = 0; idx < this.tickXTop.length; ++idx) {
                graphics.drawLine(this.tickXTop[idx] + this.boxX, this.boxY, this.tickXBottom[idx] + this.boxX, this.boxY + this.boxHeight);
            }

            for (int idx = 0; idx < this.tickY.length; ++idx) {
                graphics.drawLine(this.boxX, this.tickY[idx] + this.boxY, this.boxX + this.boxWidth, this.tickY[idx] + this.boxY);
            }

            GfxUtil.drawFrame(graphics, this.categoryHeader[0], Screen.width / 2, Screen.height / 2);

            // Draws one row per entry of SaveData.unlockedUpgrades for the current category,
            // spaced by option height, selector height and gap.
            for (int idx = 0; idx < SaveData.unlockedUpgrades[this.categoryIndex].length; ++idx) {
                if (!SaveData.unlockedUpgrades[this.categoryIndex][idx]) {
                    GfxUtil.drawFrame(graphics, this.categoryOptionImages[this.categoryIndex][idx][0], this.optionX, this.optionY + this.optionImageHeight / 2 + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * idx);
                } else {
                    GfxUtil.drawFrame(graphics, this.categoryOptionImages[this.categoryIndex][idx][1], this.optionX, this.optionY + this.optionImageHeight / 2 + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * idx);
                }
            }

            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(0, 255, 0);
            // Green frame around the top of the selected option, shifted 1 pixel up and left.
            graphics.drawRect(this.optionX - this.optionImageWidth / 2 - 1, this.optionY + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * this.optionIndex - 1, this.optionImageWidth, this.optionImageHeight);
            // Selector appears under the chosen option only while that option is not unlocked.
            if (!SaveData.unlockedUpgrades[this.categoryIndex][this.optionIndex]) {
                GfxUtil.drawFrame(graphics, this.selectorImage[0], this.optionX, this.optionY + this.optionImageHeight + this.selectorImageHeight / 2 + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * this.optionIndex);
            }

            GfxUtil.drawFrame(graphics, this.categoryImages[this.categoryIndex][this.valueIndex], this.arrowCenterX, this.arrowCenterY);
            // Each arrow sits 8 pixels outside the edge of the current category frame, matching
            // the areas that hitArrow tests.
            GfxUtil.drawFrame(graphics, this.leftArrowImage[this.leftHover], this.arrowCenterX - this.categoryImageWidth / 2 - 8, this.arrowCenterY);
            GfxUtil.drawFrame(graphics, this.rightArrowImage[this.rightHover], this.arrowCenterX + this.categoryImageWidth / 2 + 8, this.arrowCenterY);

            for (int idx = 0; idx < this.arrowImages.length; ++idx) {
                GfxUtil.drawFrame(graphics, this.arrowImages[idx][0], this.valueX + this.arrowImageWidth / 2, this.valueY + this.arrowImageHeight / 2 + (this.arrowImageHeight + this.valueRowGap) * idx);
                // Stat value frame sits right of its label after valueLabelGap, on the same row
                // centre.
                GfxUtil.drawFrame(graphics, this.valueImages[SaveData.planeStats[this.categoryIndex][idx]], this.valueX + this.arrowImageWidth + this.valueLabelGap + this.valueImageWidth / 2, this.valueY + this.arrowImageHeight / 2 + (this.arrowImageHeight + this.valueRowGap) * idx);
            }
        } else if (this.mode == 5) {
            GfxUtil.drawFrame(graphics, this.statsFooterImage[0], Screen.width / 2, Screen.height / 2);

            for (int row = 0; row < this.rowImages.length; ++row) {
                // Centre y of the row; rows are rowHeight plus rowGap apart.
                int rowY = this.firstRowY + (this.rowHeight + this.rowGap) * row;
                GfxUtil.drawFrame(graphics, this.rowImages[row][0], this.iconX + this.rowWidths[row] / 2, rowY);
                // Centre x of the first digit, 5 pixels past the label.
                int valueStart = this.iconX + this.rowWidths[row] + this.iconWidth / 2 + 5;
                // Rows 0 and 4 show a plain number, row 5 a grade frame, and rows 1 to 3 value,
                // separator and maximum.
                if (row != 0 && row != 4) {
                    if (row == 5) {
                        GfxUtil.drawFrame(graphics, this.stageOptionImages[this.rowValues[row]], valueStart + this.stageOptionWidth / 2, rowY);
                    } else {
                        // Digit count times digit width gives where the separator begins.
                        int digitsWidth = drawDigits(graphics, valueStart, rowY, this.rowValues[row], this.iconWidth, this.digitImages) * this.iconWidth;
                        GfxUtil.drawFrame(graphics, this.separatorImage[0], valueStart + digitsWidth + this.symbolWidth / 2, rowY);
                        drawDigits(graphics, valueStart + digitsWidth + this.symbolWidth + this.iconWidth / 2, rowY, this.rowMaxValues[row], this.iconWidth, this.digitImages);
                    }
                } else {
                    drawDigits(graphics, valueStart, rowY, this.rowValues[row], this.iconWidth, this.digitImages);
                }
            }
        }

        if (this.leftImage != null) {
            GfxUtil.drawFrame(graphics, this.leftImage[0], this.titleX, this.titleY);
        }

        if (this.rightImage != null) {
            GfxUtil.drawFrame(graphics, this.rightImage[0], this.titleRightX, this.titleY);
        }
    }

    // Draws the decimal digits of value from left to right and returns how many were drawn
    private static int drawDigits(Graphics graphics, int x, int y, int value, int spacing, short[] digits) {
        // Counts digits by raising the divisor until value / divisor reaches 0; for 305 the tests
        // are 30, then 3, then 0, giving 3 digits, and a value of 0 still gives 1.
        int digitCount = 1;
        int divisor = 10;

        while (value / divisor > 0) {
            divisor *= 10;
            ++digitCount;
        }

        int[] digitValues = new int[digitCount];
        int place = 10;

        // Fills from the last digit: value % place * 10 / place isolates one digit, so 305 gives 5
        // at place 10, 0 at place 100 and 3 at place 1000.
        for (int d = digitCount - 1; d >= 0; --d) {
            digitValues[d] = value % place * 10 / place;
            place *= 10;
        }

        for (int d = 0; d < digitCount; ++d) {
            // Values must be non-negative so every digit is a valid frame index; each digit is
            // drawn spacing pixels right of the previous one.
            GfxUtil.drawFrame(graphics, digits[digitValues[d]], x + spacing * d, y);
        }

        return digitCount;
    }

    /**
     * Paints the four closing panels only while opening or closing; each black rectangle covers
     * from a screen edge to the matching slide edge, with its panel image on that edge.
     */
    public final void paintBackdrop(Graphics graphics) {
        if (this.state == 2 || this.state == 0) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(0, 0, 0);
            // Fully open, slideTop + height/2 is 0 and slideBottom equals height, so nothing is
            // covered; fully shut, the halves meet in the middle and cover the whole screen.
            graphics.fillRect(0, 0, Screen.width, this.slideTop + Screen.height / 2);
            graphics.fillRect(0, this.slideBottom, Screen.width, Screen.height - this.slideBottom);
            graphics.fillRect(0, 0, this.slideLeft + Screen.width / 2, Screen.height);
            graphics.fillRect(this.slideRight, 0, Screen.width - this.slideRight, Screen.height);
            GfxUtil.drawFrame(graphics, this.introImages[2][0], this.slideLeft + Screen.width / 2, Screen.height / 2);
            GfxUtil.drawFrame(graphics, this.introImages[3][0], this.slideRight, Screen.height / 2);
            GfxUtil.drawFrame(graphics, this.introImages[1][0], Screen.width / 2, this.slideBottom);
            GfxUtil.drawFrame(graphics, this.introImages[0][0], Screen.width / 2, this.slideTop + Screen.height / 2);
        }
    }

    /**
     * Moves each edge half its remaining distance toward the closed position per call and snaps it
     * once within 4 pixels, returning true only once all four are already there.
     */
    private boolean stepSlideToCenter() {
        if (this.slideTop == 0 && this.slideBottom == Screen.height / 2 && this.slideLeft == 0 && this.slideRight == Screen.width / 2) {
            return true;
        }

        // Example with height 320: slideTop goes from -160 to -80, -40, -20, -10, -5, then snaps
        // to 0.
        if (this.slideTop + 4 < 0) {
            this.slideTop += -this.slideTop / 2;
        } else {
            this.slideTop = 0;
        }

        if (this.slideBottom - 4 > Screen.height / 2) {
            this.slideBottom -= (this.slideBottom - Screen.height / 2) / 2;
        } else {
            this.slideBottom = Screen.height / 2;
        }

        if (this.slideLeft + 4 < 0) {
            this.slideLeft += -this.slideLeft / 2;
        } else {
            this.slideLeft = 0;
        }

        if (this.slideRight - 4 > Screen.width / 2) {
            this.slideRight -= (this.slideRight - Screen.width / 2) / 2;
        } else {
            this.slideRight = Screen.width / 2;
        }

        return false;
    }

    /**
     * Mirror of stepSlideToCenter: halves each edge's distance to its open position and snaps
     * within 4 pixels, returning true only when all four already match.
     */
    private boolean stepSlideOffscreen() {
        if (this.slideTop == -Screen.height / 2 && this.slideBottom == Screen.height && this.slideLeft == -Screen.width / 2 && this.slideRight == Screen.width) {
            return true;
        }

        // Example with height 320 from 0: -80, -120, -140, -150, -155, -157, then -161 would pass
        // -160, so it snaps to -160.
        if (this.slideTop - 4 >= -Screen.height / 2) {
            this.slideTop += (-Screen.height / 2 - this.slideTop) / 2;
        } else {
            this.slideTop = -Screen.height / 2;
        }

        if (this.slideBottom + 4 <= Screen.height) {
            this.slideBottom += (Screen.height - this.slideBottom) / 2;
        } else {
            this.slideBottom = Screen.height;
        }

        if (this.slideLeft - 4 >= -Screen.width / 2) {
            this.slideLeft += (-Screen.width / 2 - this.slideLeft) / 2;
        } else {
            this.slideLeft = -Screen.width / 2;
        }

        if (this.slideRight + 4 <= Screen.width) {
            this.slideRight += (Screen.width - this.slideRight) / 2;
        } else {
            this.slideRight = Screen.width;
        }

        return false;
    }

    /**
     * Advances one frame; the layout moves to the next state only after the panels and, in list
     * mode, every item have reached their targets.
     */
    public final void update() {
        switch (this.state) {
            case 0 -> {
                // Once the panels are open, list items slide toward the centre, and every other
                // layout becomes interactive at once.
                if (this.stepSlideOffscreen()) {
                    if (this.mode == 0) {
                        boolean allDone = true;

                        // Each item halves its distance to the centre and snaps within 4 pixels;
                        // allDone stays true only if no item moved by halving.
                        for (int idx = 0; idx < this.itemX.length; ++idx) {
                            if (this.itemSide[idx] == 0) {
                                if (this.itemX[idx] + 4 < Screen.width / 2) {
                                    this.itemX[idx] += (Screen.width / 2 - this.itemX[idx]) / 2;
                                    allDone = false;
                                } else {
                                    this.itemX[idx] = Screen.width / 2;
                                }
                            } else if (this.itemX[idx] - 4 > Screen.width / 2) {
                                this.itemX[idx] -= (this.itemX[idx] - Screen.width / 2) / 2;
                                allDone = false;
                            } else {
                                this.itemX[idx] = Screen.width / 2;
                            }
                        }

                        if (allDone) {
                            this.state = 1;
                        }

                        return;
                    }

                    this.state = 1;
                }
            }
            case 1 -> {
                if (this.mode == 0) {
                    // Cursor animation plays once up to the last frame and then holds.
                    if (!this.highlighted && this.cursorFrame < this.cursorImages.length - 1) {
                        ++this.cursorFrame;
                        return;
                    }
                    break;
                }

                if (this.mode == 2) {
                    // Marker frame loops continuously.
                    this.stageMarkerIndex = ++this.stageMarkerIndex % this.stageMarkerImages.length;
                    return;
                }

                if (this.mode == 4) {
                    // Category picture frame loops, hover frames clear, and the grid lines scroll
                    // down and wrap at the box height.
                    this.valueIndex = ++this.valueIndex % this.categoryImages[this.categoryIndex].length;
                    this.leftHover = 0;
                    this.rightHover = 0;

                    for (int idx = 0; idx < this.tickY.length; ++idx) {
                        this.tickY[idx] = (this.tickY[idx] + 2) % this.boxHeight;
                    }

                    return;
                }

                if (this.mode == 5) {
                    // Count the displayed values up towards their final values
                    int step;
                    // Score counts in steps of one hundredth of its total, at least 1, so it
                    // finishes in about 100 frames; 2550 rises by 25 per frame.
                    if ((step = SaveData.scoreA / 100) == 0) {
                        step = 1;
                    }

                    if (this.rowValues[0] + step <= SaveData.scoreA) {
                        this.rowValues[0] += step;
                    } else {
                        this.rowValues[0] = SaveData.scoreA;
                    }

                    if (this.rowValues[1] + 1 <= SaveData.multA) {
                        ++this.rowValues[1];
                    } else {
                        this.rowValues[1] = SaveData.multA;
                    }

                    if (this.rowValues[2] + 1 <= SaveData.timeA) {
                        ++this.rowValues[2];
                    } else {
                        this.rowValues[2] = SaveData.timeA;
                    }

                    // The strict test stops one short before snapping, which reaches the same
                    // final value.
                    if (this.rowValues[3] + 1 < SaveData.accuracyA) {
                        ++this.rowValues[3];
                    } else {
                        this.rowValues[3] = SaveData.accuracyA;
                    }

                    int ratingStep;
                    if ((ratingStep = SaveData.currentRating / 100) == 0) {
                        ratingStep = 1;
                    }

                    if (this.rowValues[4] + ratingStep <= SaveData.currentRating) {
                        this.rowValues[4] += ratingStep;
                    } else {
                        this.rowValues[4] = SaveData.currentRating;
                    }

                    // Grade follows the displayed rating as it counts, so the grade frame changes
                    // during the animation.
                    this.rowValues[5] = SaveData.computeGrade(this.rowValues[4]);
                    return;
                }
            }
            case 2 -> {
                // Once the panels are shut, a list that slid in from the sides slides out again
                // before the state reaches 3.
                if (this.stepSlideToCenter()) {
                    if (this.mode == 0 && this.slideFromRight) {
                        boolean allDone = true;

                        for (int idx = 0; idx < this.itemX.length; ++idx) {
                            // Left-side items move toward -itemWidth/2 and right-side items toward
                            // width + itemWidth/2, halving the distance and snapping within 4
                            // pixels.
                            if (this.itemSide[idx] == 0) {
                                if (this.itemX[idx] - 4 > -this.itemWidth / 2) {
                                    this.itemX[idx] -= (this.itemX[idx] + this.itemWidth / 2) / 2;
                                    allDone = false;
                                } else {
                                    this.itemX[idx] = -this.itemWidth / 2;
                                }
                            } else if (this.itemX[idx] + 4 < Screen.width + this.itemWidth / 2) {
                                this.itemX[idx] += (Screen.width + this.itemWidth / 2 - this.itemX[idx]) / 2;
                                allDone = false;
                            } else {
                                this.itemX[idx] = Screen.width + this.itemWidth / 2;
                            }
                        }

                        if (allDone) {
                            this.state = 3;
                        }

                        return;
                    }

                    // Other layouts, and lists with slideFromRight false, finish as soon as the
                    // panels are shut.
                    this.state = 3;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Up key: wraps the list selection, goes back a page of text, steps the stage marker back
     * along the part of the path that up and down control, or moves to the option above.
     */
    public final void moveUp() {
        if (this.mode == 0) {
            // Image lists restart the cursor animation on a move; label lists and the highlighted
            // look keep the current frame.
            if (!this.highlighted && !this.usesLabels) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    this.selectedIndex = this.itemImages.length - 1;
                }

                this.cursorFrame = 0;
                return;
            }

            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                return;
            }

            this.selectedIndex = this.itemLabels.length - 1;
            return;
        }

        if (this.mode == 1) {
            if (this.pageIndex > 0) {
                --this.pageIndex;
                return;
            }
        } else if (this.mode == 2) {
            // On the stage map, up only moves between stages 5, 4 and 3, always toward lower
            // indices.
            if (this.stageIndex <= 5 && this.stageIndex > 3) {
                --this.stageIndex;
                return;
            }
        } else if (this.mode == 4 && this.optionIndex > 0) {
            --this.optionIndex;
        }
    }

    /**
     * Down key: the reverse of moveUp, wrapping in the list and stopping at the last page or
     * option.
     */
    public final void moveDown() {
        if (this.mode == 0) {
            if (!this.highlighted && !this.usesLabels) {
                if (this.selectedIndex < this.itemImages.length - 1) {
                    ++this.selectedIndex;
                } else {
                    this.selectedIndex = 0;
                }

                this.cursorFrame = 0;
                return;
            }

            if (this.selectedIndex < this.itemLabels.length - 1) {
                ++this.selectedIndex;
                return;
            }

            this.selectedIndex = 0;
            return;
        }

        if (this.mode == 1) {
            if (this.pageIndex < this.pageCount - 1) {
                ++this.pageIndex;
                return;
            }
        } else if (this.mode == 2) {
            // Down moves from 3 toward 5, but only onto a stage below unlockedStage.
            if (this.stageIndex >= 3 && this.stageIndex < 5 && this.stageIndex < SaveData.unlockedStage - 1) {
                ++this.stageIndex;
                return;
            }
        } else if (this.mode == 4 && this.optionIndex < this.categoryOptionImages[this.categoryIndex].length - 1) {
            ++this.optionIndex;
        }
    }

    /**
     * Left key: on the category screen, steps to the previous category with wrap-around and shows
     * the pressed left arrow; on the stage map, moves along the path.
     */
    public final void prevCategory() {
        if (this.mode == 4) {
            if (this.categoryIndex > 0) {
                --this.categoryIndex;
            } else {
                this.categoryIndex = this.categoryImages.length - 1;
            }

            this.leftHover = 1;
            this.valueIndex = 0;
            // Picture frame resets to 0, so the arrow positions follow the new category's first
            // frame.
            this.categoryImageWidth = GfxUtil.getFrameWidth(this.categoryImages[this.categoryIndex][this.valueIndex]);
            return;
        }

        if (this.mode == 2) {
            // Stages 1 to 3 step back toward 0, while from stage 5 onward this key advances to the
            // next unlocked stage.
            if (this.stageIndex <= 3 && this.stageIndex > 0) {
                --this.stageIndex;
                return;
            }

            if (this.stageIndex >= 5 && this.stageIndex < SaveData.unlockedStage - 1) {
                ++this.stageIndex;
            }
        }
    }

    /**
     * Right key: the counterpart of prevCategory, wrapping forward through categories or moving
     * the stage marker the opposite way along each part of the path.
     */
    public final void nextCategory() {
        if (this.mode == 4) {
            if (this.categoryIndex < this.categoryImages.length - 1) {
                ++this.categoryIndex;
            } else {
                this.categoryIndex = 0;
            }

            this.rightHover = 1;
            this.valueIndex = 0;
            this.categoryImageWidth = GfxUtil.getFrameWidth(this.categoryImages[this.categoryIndex][this.valueIndex]);
            return;
        }

        if (this.mode == 2) {
            // Stages 0 to 2 advance only onto unlocked stages; beyond 5 this key steps back.
            if (this.stageIndex < 3 && this.stageIndex < SaveData.unlockedStage - 1) {
                ++this.stageIndex;
                return;
            }

            if (this.stageIndex > 5) {
                --this.stageIndex;
            }
        }
    }

    /**
     * Returns the option row on the category screen and the list selection in every other mode.
     */
    public final int getSelection() {
        if (this.mode != 4) {
            return this.selectedIndex;
        }

        return this.optionIndex;
    }

    /**
     * Returns the current category or stage, or -1 for the layouts that have neither.
     */
    public final int getActiveIndex() {
        if (this.mode == 4) {
            return this.categoryIndex;
        }

        if (this.mode == 2) {
            return this.stageIndex;
        }

        return -1;
    }

    /**
     * Returns the first list item whose box contains the point, selecting it as well, or -1.
     */
    public final int hitItem(int x, int y) {
        for (int idx = 0; idx < this.itemX.length; ++idx) {
            if (x >= this.itemX[idx] - this.itemWidth / 2 && x <= this.itemX[idx] - this.itemWidth / 2 + this.itemWidth && y >= this.listTop + idx * (this.itemHeight + 10) - this.itemHeight / 2 && y <= this.listTop + idx * (this.itemHeight + 10) + this.itemHeight / 2) {
                this.selectedIndex = idx;
                return idx;
            }
        }

        return -1;
    }

    public final int hitOption(int x, int y) {
        for (int idx = 0; idx < SaveData.unlockedUpgrades[this.categoryIndex].length; ++idx) {
            // Each option's hit area spans its width and runs from the top of the option image to
            // half an image height below it, into the selector space.
            if (x >= this.optionX - this.optionImageWidth / 2 && x <= this.optionX + this.optionImageWidth / 2 && y >= this.optionY + this.optionImageHeight / 2 + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * idx - this.optionImageHeight / 2 && y <= this.optionY + this.optionImageHeight / 2 + (this.optionImageHeight + this.selectorImageHeight + this.optionGap) * idx + this.optionImageHeight) {
                this.optionIndex = idx;
                return idx;
            }
        }

        return -1;
    }

    /**
     * Returns HIT_LEFT or HIT_RIGHT when the point is within 10 pixels of an arrow's centre on
     * both axes, otherwise HIT_NONE.
     */
    public final int hitArrow(int x, int y) {
        if (y >= this.arrowCenterY - 10 && y <= this.arrowCenterY + 10) {
            if (x >= this.arrowCenterX - this.categoryImageWidth / 2 - 8 - 10 && x <= this.arrowCenterX - this.categoryImageWidth / 2 - 8 + 10) {
                return HIT_LEFT;
            }

            if (x >= this.arrowCenterX + this.categoryImageWidth / 2 + 8 - 10 && x <= this.arrowCenterX + this.categoryImageWidth / 2 + 8 + 10) {
                return HIT_RIGHT;
            }
        }

        return HIT_NONE;
    }

    /**
     * Returns the stage whose 16-pixel square contains the point and selects it, or -1.
     */
    public final int hitStage(int x, int y) {
        for (int idx = 0; idx < this.stageX.length; ++idx) {
            if (x >= this.stageX[idx] - 8 && x <= this.stageX[idx] + 8 && y >= this.stageY[idx] - 8 && y <= this.stageY[idx] + 8) {
                // Stage 0 is always selectable; a locked stage under the point returns -1 without
                // checking the remaining spots.
                if (idx < SaveData.unlockedStage || idx == 0) {
                    this.stageIndex = idx;
                    return idx;
                }

                return -1;
            }
        }

        return -1;
    }
}
