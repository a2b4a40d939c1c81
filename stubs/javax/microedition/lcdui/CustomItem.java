// Stand-in for MicroEmulator 2.0.4's CustomItem, which never takes the focus: the CustomItem of
// MIDP 2.0 as a Motorola phone runs it, focused and told of traversal (FormKeys hands it the keys).
// Ahead of MicroEmulator on the class path; only the members that the items and the Form call.
package javax.microedition.lcdui;

public abstract class CustomItem extends Item {
    protected static final int NONE = 0;

    protected CustomItem(String label) {
        super(label);
    }

    protected abstract int getPrefContentHeight(int width);

    protected abstract int getPrefContentWidth(int height);

    protected abstract void paint(Graphics g, int w, int h);

    protected void keyPressed(int keyCode) {}

    protected void keyReleased(int keyCode) {}

    protected void keyRepeated(int keyCode) {}

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    protected void traverseOut() {}

    protected final void repaint() {
        super.repaint();
    }

    /**
     * The rectangle is ignored and the whole item repaints, where MIDP repaints only the given
     * region.
     */
    protected final void repaint(int x, int y, int w, int h) {
        super.repaint();
    }

    boolean isFocusable() {
        return true;
    }

    // taking the focus is a traversal into the item, losing it one out of it
    void setFocus(boolean focus) {
        if (focus == hasFocus()) return;
        super.setFocus(focus);
        if (!focus) {
            traverseOut();
            return;
        }
        FormKeys.install();
        traverse(NONE, owner.getWidth(), owner.getHeight(), new int[4]);
    }

    // the Form's traversal: nothing to scroll inside, the focus moves on
    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        return OUTOFITEM;
    }

    int getHeight() {
        return super.getHeight() + getPrefContentHeight(-1);
    }

    int paint(Graphics g) {
        super.paintContent(g);
        g.translate(0, super.getHeight());
        paint(g, getPrefContentWidth(-1), getPrefContentHeight(-1));
        g.translate(0, -super.getHeight());
        return getHeight();
    }
}
