/*
 * Lays out and paints a centered message box with up to two buttons, and maps screen points onto
 * those buttons. The constructor wraps the text to the screen width minus 20 pixels and computes
 * every coordinate once. draw paints from those cached values, and hitTest compares against them
 * and returns one of the three static codes. A button exists only when its label is non-null, and
 * both draw and hitTest skip a missing one.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Dialog {
    private int bgColor = 16777215;
    private int borderColor = 0;
    private int buttonColor = 14540253;
    private int textColor = 0;
    /**
     * The MIDP constants 64, 0 and 8 select the proportional face, plain style and small size.
     */
    private static final Font font = Font.getFont(64, 0, 8);
    /**
     * Both buttons get this fixed width, measured from one preset string plus 3 pixels on each
     * side; the labels passed in are never measured.
     */
    private static final int buttonWidth = Dialog.font.stringWidth("确定") + 6;
    private static final int buttonHeight = Dialog.font.getHeight() + 6;
    private String[] lines;
    private String leftLabel;
    private String rightLabel;
    private final int maxTextWidth;

    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int leftButtonX;
    private int rightButtonX;
    private int buttonY;
    private int textX;
    private int textY;
    public static int buttonLeft = 1;
    public static int buttonRight = 2;
    public static int buttonNone = 3;

    public Dialog(String text, String leftLabel, String rightLabel) {
        this.maxTextWidth = Screen.width - 20;
        this.lines = TextWrapper.wrap(text, this.maxTextWidth, Dialog.font);
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.dialogWidth = this.maxTextWidth + 6;
        // Text block plus 3 pixels of padding plus one button row, with a 1-pixel gap between
        // lines. For 3 lines in a 12-pixel font: 36 + 2 + 6 + 18 = 62.
        this.dialogHeight = this.lines.length * Dialog.font.getHeight() + (this.lines.length - 1) * 1 + 6 + Dialog.buttonHeight;
        this.dialogX = (Screen.width - this.dialogWidth) / 2;
        this.dialogY = (Screen.height - this.dialogHeight) / 2;
        this.leftButtonX = this.dialogX;
        this.rightButtonX = this.dialogX + this.dialogWidth - Dialog.buttonWidth;
        this.buttonY = this.dialogY + this.dialogHeight - Dialog.buttonHeight;
        this.textX = this.dialogX + 3;
        this.textY = this.dialogY + 3;
    }

    public final void draw(Graphics g) {
        // The clip is widened to the whole screen first, so a clip left by earlier drawing cannot
        // cut the box.
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(this.bgColor);
        g.fillRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);
        g.setFont(Dialog.font);
        g.setColor(this.textColor);

        for (int i = 0; i < this.lines.length; ++i) {
            // Anchor 20 is TOP|LEFT. Line i sits i font heights plus i pixels below textY, the
            // same spacing the constructor counted.
            g.drawString(this.lines[i], this.textX, this.textY + (Dialog.font.getHeight() + 1) * i, 20);
        }

        if (this.leftLabel != null) {
            g.setColor(this.buttonColor);
            g.fillRect(this.leftButtonX, this.buttonY, Dialog.buttonWidth, Dialog.buttonHeight);
            g.setColor(this.textColor);
            int labelX = this.leftButtonX + Dialog.buttonWidth / 2;
            int labelY = this.buttonY + (Dialog.buttonHeight - Dialog.font.getHeight()) / 2;

            // Anchor 17 is TOP|HCENTER, so the label is centered on the button's middle and sits
            // half of the 6 spare pixels below its top.
            g.drawString(this.leftLabel, labelX, labelY, 17);
            g.setColor(this.borderColor);
            g.drawRect(this.leftButtonX, this.buttonY, Dialog.buttonWidth, Dialog.buttonHeight);
        }

        if (this.rightLabel != null) {
            g.setColor(this.buttonColor);
            g.fillRect(this.rightButtonX, this.buttonY, Dialog.buttonWidth, Dialog.buttonHeight);
            g.setColor(this.textColor);
            int labelX = this.rightButtonX + Dialog.buttonWidth / 2;
            int labelY = this.buttonY + (Dialog.buttonHeight - Dialog.font.getHeight()) / 2;

            g.drawString(this.rightLabel, labelX, labelY, 17);
            g.setColor(this.borderColor);
            g.drawRect(this.rightButtonX, this.buttonY, Dialog.buttonWidth, Dialog.buttonHeight);
        }

        g.setColor(this.borderColor);
        g.drawRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);
    }

    /**
     * Edges count as inside, matching drawRect's outline, which reaches x + width. If the left
     * label exists and x falls in the left column, only the left button can match, even when y
     * misses it.
     */
    public final int hitTest(int x, int y) {
        if (this.leftLabel != null && x >= this.leftButtonX && x <= this.leftButtonX + Dialog.buttonWidth) {
            if (y >= this.buttonY && y <= this.buttonY + Dialog.buttonHeight) {
                return Dialog.buttonLeft;
            }
        } else if (this.rightLabel != null && x >= this.rightButtonX && x <= this.rightButtonX + Dialog.buttonWidth && y >= this.buttonY && y <= this.buttonY + Dialog.buttonHeight) {
            return Dialog.buttonRight;
        }
        return Dialog.buttonNone;
    }
}
