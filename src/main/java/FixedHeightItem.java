/*
 * Base for custom form items whose content height is fixed when constructed and whose minimum and
 * preferred width are always Dictaphone.width, whatever size is offered.
 */
import javax.microedition.lcdui.CustomItem;

public abstract class FixedHeightItem extends CustomItem {
    public final int height; // fixed content height
    public FixedHeightItem(String label, int height) {
        super(label);
        this.height = height;
    }

    public final int getMinContentHeight() {return height;}
    public final int getMinContentWidth() {return Dictaphone.width;}
    public final int getPrefContentHeight(int w) {return height;}
    public final int getPrefContentWidth(int h) {return Dictaphone.width;}
}
