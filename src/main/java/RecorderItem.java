/*
 * Draws one control row, a pause, record or play icon followed by its label, and turns keys
 * pressed on it into calls on the owning Dictaphone. Pressed and repeated keys share one dispatch
 * that passes a repeat flag, while only the release of -102 is reported, through release.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RecorderItem extends FixedHeightItem {
    private String label;
    private int color;

    public RecorderItem(Dictaphone dictaphone, int shape, String label, int color) {
        super(null, Font.getDefaultFont().getHeight() + 2);
        this.dictaphone = dictaphone;
        this.shape = shape;
        this.label = label;
        this.color = color;
    }

    private final Dictaphone dictaphone;

    private int shape;

    public final void paint(Graphics g, int w, int h) {
        // Falls back to the foreground color when no color is given (-1) or the given one equals
        // the background, so the icon stays visible.
        g.setColor(color != -1 && color != Dictaphone.display.getColor(Display.COLOR_BACKGROUND) ?
                color : Dictaphone.display.getColor(Display.COLOR_FOREGROUND));
        switch (shape) {
            case 0: // pause
                g.fillRect( 3, 3, 6, height - 5);
                g.fillRect(12, 3, 6, height - 5);
            break;
            case 1: // record
                g.fillArc(3, 3, height - 4, height - 4, 0, 360);
            break;
            case 2: // play
                // The triangle spans y 4 to height - 3 with its tip at mid-height; for height 18
                // the tip is at (12, 9).
                g.fillTriangle(4, 4, 4, height - 3, height - 6, 4 + (height - 7) / 2);
            break;
        }
        g.drawString(label, height + 3, 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * play gets true as its second argument only for -5, and select gets true only for '#'; other
     * codes are ignored.
     */
    private void handleKey(boolean repeat, int keyCode) {switch (keyCode) {
    case -102:
        dictaphone.record(repeat);
    return;
    case -2: case -5:
        dictaphone.play(repeat, keyCode == -5);
    break; default: break; case '*': case '#':
        dictaphone.select(keyCode == '#');
    return;
    }}

    public final void keyPressed(int keyCode) {handleKey(false, keyCode);}

    public final void keyRepeated(int keyCode) {handleKey(true, keyCode);}

    public final void keyReleased(int keyCode) {switch (keyCode) {
    case -102:
        dictaphone.release();
    break; default: break;
    }}

    public final boolean traverse(int dir, int w, int h, int[] v) {return true;} // consume traversion events
}
