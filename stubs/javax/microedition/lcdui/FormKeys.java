// Stand-in for the key handling of a Motorola phone's Form, which MicroEmulator 2.0.4 lacks: its
// Form hands a CustomItem no traversal, FIRE, repeat or release, and tells no ItemStateListener of
// a Gauge that a key moved. Wrapped around MicroEmulator's DisplayAccess, where its keys come in.
package javax.microedition.lcdui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

final class FormKeys implements InvocationHandler {
    private final DisplayAccess display;

    private FormKeys(DisplayAccess display) {
        this.display = display;
    }

    static void install() {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess display = midlet.getDisplayAccess();
        if (!Proxy.isProxyClass(display.getClass()))
            midlet.setDisplayAccess((DisplayAccess)Proxy.newProxyInstance(FormKeys.class.getClassLoader(),
                    new Class[] {DisplayAccess.class}, new FormKeys(display)));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String name = method.getName();
        if (name.startsWith("key") && display.getCurrent() instanceof Form) {
            final Form form = (Form)display.getCurrent();
            final int keyCode = ((Integer)args[0]).intValue();
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    key(form, name, keyCode);
                }
            });
            return null;
        }
        try {
            return method.invoke(display, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // on the event thread
    private static void key(Form form, String name, int keyCode) {
        Item item = form.focusItemIndex < 0 ? null : form.items[form.focusItemIndex];
        int action = Display.getGameAction(keyCode);
        if (item instanceof CustomItem) {
            CustomItem custom = (CustomItem)item;
            if (name.equals("keyReleased")) custom.keyReleased(keyCode);
            else if (name.equals("keyRepeated")) custom.keyRepeated(keyCode);
            else {
                custom.keyPressed(keyCode);
                boolean vertical = action == Canvas.UP || action == Canvas.DOWN;
                if ((vertical || action == Canvas.LEFT || action == Canvas.RIGHT) &&
                        !custom.traverse(action, form.getWidth(), form.getHeight(), new int[4]) && vertical)
                    form.scroll(action);
            }
            return;
        }
        int value = item instanceof Gauge ? ((Gauge)item).getValue() : 0;
        if (name.equals("keyPressed")) form.keyPressed(keyCode);
        else if (name.equals("keyRepeated")) form.keyRepeated(keyCode);
        if (item instanceof Gauge && ((Gauge)item).getValue() != value) form.fireItemStateListener(item);
    }
}
