/*
 * Keeps labels of definite gauges in step with their values: on each state change the bracketed
 * tail of the label is rebuilt from value and maximum.
 */
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class GaugeLabelListener implements ItemStateListener {
    public final void itemStateChanged(Item item) {
        int maxValue;
        Gauge gauge;
        if (item instanceof Gauge &&
                (maxValue = (gauge = (Gauge)item).getMaxValue()) != Gauge.INDEFINITE) {
            // the label ends with a bracketed part that is rebuilt from the current value
            String label;
            if ((label = gauge.getLabel()) != null) {
                int end = label.lastIndexOf('(');
                if (end != -1) {
                    // Cuts at end - 1, dropping the character before '(' too, so "Level (40)"
                    // becomes "Level" before the new text is appended.
                    gauge.setLabel(label.substring(0, end - 1) +
                            Dictaphone.percent(gauge.getValue(), maxValue));
                }
            }
        }
    }
}
