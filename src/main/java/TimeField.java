/*
 * An editable form item for a duration in milliseconds, shown as a checkbox followed by hour,
 * minute, second and millisecond fields. The fields are kept as digit strings in parts[1..4], and
 * a non-null parts[0] means checked; an unchecked value is reported as -value - 1, so the sign
 * carries the checkbox. traverse moves a selection across the five regions in bounds, keyPressed
 * shifts digits in or toggles the checkbox, and clamp applies step and range when focus leaves or
 * getValue is called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimeField extends FixedHeightItem {
    private String[] parts = new String [5];
    private int defaultField;
    private long fallback, min, max, step;

    public TimeField(String label, long value, long fallback,
            long min, long max, long step, int defaultField) {
        super(label, Font.getDefaultFont().getHeight() + 4);
        int y;
        int dotwidth;
        int stwidth;
        int mstwidth;
        { // font
            // Sets the check state from the sign; splitValue never touches parts[0].
            parts[0] = value >= 0 ? "" : null;
            splitValue(value);
            font = Font.getDefaultFont();
            y = font.getHeight() + 2;
            dotwidth = font.stringWidth(": ");
            stwidth = font.stringWidth("00") + 3;
            mstwidth = font.stringWidth("000") + 3;
        } // font
        this.fallback = fallback;
        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultField = defaultField;
        { // bounds
            // checkbox
            bounds[0][0] = 11;
            bounds[0][1] = 4;
            bounds[0][2] = height - 9;
            bounds[0][3] = height - 8;
            // hour
            bounds[1][0] = height + 14;
            bounds[1][1] = 1;
            bounds[1][2] = stwidth;
            bounds[1][3] = y;
            // minute
            bounds[2][0] = bounds[1][0] + stwidth + dotwidth;
            bounds[2][1] = 1;
            bounds[2][2] = stwidth;
            bounds[2][3] = y;
            // second
            bounds[3][0] = bounds[2][0] + stwidth + dotwidth;
            bounds[3][1] = 1;
            bounds[3][2] = stwidth;
            bounds[3][3] = y;
            // millisecond
            bounds[4][0] = bounds[3][0] + stwidth + dotwidth;
            bounds[4][1] = 1;
            bounds[4][2] = mstwidth;
            bounds[4][3] = y;
        } // bounds
    }

    public final void paint(Graphics g, int w, int h) {
        { // rectangle
            g.setColor(Dictaphone.display.getColor(selected != -1 ?
                    Display.COLOR_HIGHLIGHTED_BORDER :
                    Display.COLOR_BORDER));
            g.drawRect(0, 0, Dictaphone.width - 1, height - 1);
            g.setColor(Dictaphone.display.getColor(Display.COLOR_BACKGROUND));
            g.fillRect(1, 1, Dictaphone.width - 2, height - 2);
        } // rectangle
        int[] b = bounds[0];
        { // selection
            if (selected != -1) {
                g.setColor(Dictaphone.display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
                // checkbox selections with different shape
                if (selected != 0)
                    g.fillRect(bounds[selected][0], bounds[selected][1],
                            bounds[selected][2], bounds[selected][3]);
                else g.fillRoundRect(b[0], b[1], b[2], b[3], 4, 4);
            } else {
                // Without focus the checkbox is filled white rather than with a theme color.
                g.setColor(0xffffff);
                g.fillRoundRect(b[0], b[1], b[2], b[3], 4, 4);
            }
        } // selection
        { // checkbox mark
            g.setColor(0x000000);
            g.drawRoundRect(b[0], b[1], b[2] - 1, b[3] - 1, 4, 4);
            if (parts[0] != null) {
                // Fixed line segments, as offsets from the checkbox origin, drawn only while
                // checked.
                byte[][] p = {{4,8,6,12}, {3,9,6,13}, {3,8,7,13},
                            {6,12,10,2}, {6,13,11,3}, {7,13,10,3}};
                for (int i = 0; i < p.length; i++) {
                    byte[] c = p[i];
                    g.drawLine(b[0] + c[0], b[1] + c[1], b[0] + c[2], b[1] + c[3]);
                }
            }
        } // checkbox mark
        // fields
        for (int i = 1; i <= 4; i++) {
            b = bounds[i];
            g.setColor(Dictaphone.display.getColor(selected == i ?
                  Display.COLOR_HIGHLIGHTED_FOREGROUND :
                  Display.COLOR_FOREGROUND));
            g.drawString(parts[i], b[0] + 2, b[1] + 1, Graphics.TOP | Graphics.LEFT);
            if (i != 4) {
                g.setColor(Dictaphone.display.getColor(Display.COLOR_FOREGROUND));
                g.drawString(": ", b[0] + b[2], b[1], Graphics.TOP | Graphics.LEFT);
            }
        }
        if (selected != -1) {
            // caption of the selected field
            String caption = new String [] {
                parts[0] != null ?
                    (Dictaphone.english() ? "on" : "вкл") :
                    (Dictaphone.english() ? "off" : "выкл"),
                Dictaphone.english() ? "h" : "ч",
                Dictaphone.english() ? "m" : "м",
                Dictaphone.english() ? "s" : "с",
                Dictaphone.english() ? "ms" : "мс"}[selected];
            b = bounds[4];
            g.setColor(Dictaphone.display.getColor(Display.COLOR_FOREGROUND));
            // Right-aligned 4 px from the item edge; the caption names the selected region, e.g.
            // "m" for minutes.
            g.drawString(caption, Dictaphone.width - font.stringWidth(caption) - 4,
                    b[1], // y alignment same as for milliseconds
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private Font font;

    private int selected = -1;
    private int[][] bounds = new int [5][4];

    // checkbox mark shown if parts[0] != null
    public final boolean traverse(int dir, int w, int h, int[] v)
    {
        // Returning false lets the form move focus elsewhere: LEFT from the checkbox or RIGHT from
        // milliseconds leaves, as do UP and DOWN once a region is selected. Entering from outside
        // picks milliseconds on LEFT, the checkbox on RIGHT and defaultField otherwise.
        switch (dir)
        {
            case NONE:
            selected = defaultField;
            break;

            case Canvas.LEFT:
            if (selected == -1) selected = 4;
            else if (selected == 0) {
                selected = -1;
                return false;
            } else selected--;
            break;

            case Canvas.RIGHT:
            if (selected == -1) selected = 0;
            else if (selected == 4) {
                selected = -1;
                return false;
            } else selected++;
            break;

            case Canvas.UP:
            case Canvas.DOWN:
            if (selected == -1) selected = defaultField;
            else return false;
            break;

            default: return false;
        }
        int[] b = bounds[selected];
        // Reports the selected region's rectangle so the form can keep it visible.
        for (int i = 0; i < 4; i++) v[i] = b[i];
        repaint();
        return true;
    }

    public final void traverseOut() {
        selected = -1;
        // Normalizes typed digits to step and range once the user leaves.
        clamp();
        repaint();
    }

    // no keyReleased

    public final void keyPressed(int keyCode) {
        // a digit shifts into the selected field from the right
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && selected >= 1) {
            // Appends the digit and drops the first character, so the width stays fixed: "05" with
            // 7 becomes "57", "120" with 4 becomes "204"; KEY_NUM0 to KEY_NUM9 equal the character
            // codes '0' to '9'.
            parts[selected] = (parts[selected] + (char)keyCode).substring(1);
            int[] b = bounds[selected];
            repaint(b[0], b[1], b[2], b[3]);
            return;
        }
        switch (keyCode) {

        case -20: // toggles the checkbox
            parts[0] = parts[0] == null ? "" : null;
            repaint();
        break;

        }
    }

    public final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -2:
            case -5:
            case -1:
            case -6:
                keyPressed(keyCode);
            break;
            default: break;
        }
    }

    private void splitValue(long value) {try {
        // convert
        if (value < 0) value = -value - 1;
        String[] s = new String [5];
        s[4] = Dictaphone.pad(value % 1000, 3);
        value /= 1000;
        s[3] = Dictaphone.pad(value % 60, 2);
        value /= 60;
        s[2] = Dictaphone.pad(value % 60, 2);
        value /= 60;
        // Hours are not reduced further; e.g. 3723004 gives 1 hour, 2 minutes, 3 seconds and 4 ms.
        s[1] = Dictaphone.pad(value, 2);
        // copy
        for (int i = 1; i < 5; i++) parts[i] = s[i];
    } catch (Throwable t) {}}

    public final void setValue(long value) {
        splitValue(value); // convert
        parts[0] = value >= 0 ? "" : null; // do automatic check/uncheck on value assignment
        repaint();
    }

    public final long getValue() {
        // Clamps first so the returned value already respects step and range, repainting only if
        // digits changed.
        if (clamp()) {
            repaint();
        }
        return parseValue();
    }

    private boolean clamp() {
        long parsed = parseValue();

        // unchecked values are stored as -value - 1
        if (parsed < 0) parsed = -parsed - 1;

        // steps and range clamping
        long value = parsed - parsed % step;
        if (value > max) value = max;
        else if (value < min) value = min;

        // fix
        boolean changed = value != parsed;
        if (changed) splitValue(value);
        return changed;
    }

    private long parseValue() {
        long value;
        // Hours, minutes, seconds and milliseconds are combined into milliseconds; any missing or
        // non-numeric part makes the whole result fallback.
        try {value = (Long.parseLong(parts[4])) +
            1000 * (Long.parseLong(parts[3]) +
            60 * (Long.parseLong(parts[2]) +
            60 * (Long.parseLong(parts[1]))));
        } catch (Throwable t) {
            value = fallback; // fallback value if error occured
        }
        // The -1 offset keeps an unchecked zero (-1) distinct from a checked zero; unchecked 5000
        // becomes -5001.
        if (parts[0] == null) value = -value - 1;
        return value;
    }

}
