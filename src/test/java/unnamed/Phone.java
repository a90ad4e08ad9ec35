package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.wirefile.Application;

/**
 * Drives the app in MicroEmulator's headless runner (memory record stores) as a person does:
 * screens by title, soft keys by label, list rows, text fields and the main menu's keys.
 */
final class Phone {
    private static boolean started;

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return running() ? display().getCurrent() : null;
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof Application;
    }

    static DietController app() throws Exception {
        Field field = Application.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (DietController) field.get(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the app as the host does; lastScreen is static and would outlive a restart in one JVM. */
    static void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "com.wirefile.Application"});
        } else {
            Field last = DietController.class.getDeclaredField("lastScreen");
            last.setAccessible(true);
            last.set(null, null);
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        until(new Check() { public boolean ok() { return running() && current() != null; } }, "the app to start");
    }

    /** Ends the app as the host does: destroyApp, then the launcher takes over. */
    static void stop() throws Exception {
        if (running()) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            MIDletBridge.getMIDletAccess().destroyApp(true);
            midlet.notifyDestroyed();
        }
        until(new Check() { public boolean ok() { return !running(); } }, "the app to end");
    }

    static void restart() throws Exception {
        stop();
        start();
    }

    /** A first start on empty stores, left on the help form. */
    static void startEmpty() throws Exception {
        if (started) {
            stop();
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                RecordStore.deleteRecordStore(names[i]);
            }
        }
        start();
        waitFor("Come Iniziare");
    }

    /** A first start past the help form, back on the main menu. */
    static MainMenuCanvas fresh() throws Exception {
        startEmpty();
        press("OK");
        press("Indietro");
        return menu();
    }

    static MainMenuCanvas menu() {
        until(new Check() { public boolean ok() { return current() instanceof MainMenuCanvas; } }, "the main menu");
        return (MainMenuCanvas) current();
    }

    static Displayable waitFor(final String title) {
        until(new Check() { public boolean ok() { return current() != null && title.equals(current().getTitle()); } },
              "screen " + title);
        return current();
    }

    /** Presses the soft key with this label and waits for the next screen. */
    static Displayable press(String label) {
        final Displayable screen = current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                until(new Check() { public boolean ok() { return current() != screen; } }, "a screen after " + label);
                return current();
            }
        }
        fail("no " + label + " on " + screen.getTitle());
        return null;
    }

    static String[] labels() {
        Vector commands = display().getCurrentUI().getCommandsUI();
        String[] labels = new String[commands.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((CommandUI) commands.elementAt(i)).getCommand().getLabel();
        }
        return labels;
    }

    /** Picks a row of the current list with "Seleziona". */
    static Displayable select(int row) {
        ((List) current()).setSelectedIndex(row, true);
        return press("Seleziona");
    }

    /** Moves the red frame to a cell with the arrow keys and opens it with FIRE. */
    static Displayable cell(int n) {
        final MainMenuCanvas menu = menu();
        while (menu.selectedIndex != n) {
            final int from = menu.selectedIndex;
            key((n - 1) / 3 < (from - 1) / 3 ? Canvas.UP : (n - 1) / 3 > (from - 1) / 3 ? Canvas.DOWN
                : n < from ? Canvas.LEFT : Canvas.RIGHT);
            until(new Check() { public boolean ok() { return menu.selectedIndex != from; } }, "the frame to move");
        }
        key(Canvas.FIRE);
        until(new Check() { public boolean ok() { return current() != menu; } }, "cell " + n);
        return current();
    }

    /** Sends a game key to the main menu; the host handles it on its event thread. */
    static void key(int action) {
        display().keyPressed(menu().getKeyCode(action));
    }

    static void type(String label, String value) {
        field(label).setString(value);
    }

    static TextField field(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                return (TextField) item;
            }
        }
        fail("no field " + label + " on " + form.getTitle());
        return null;
    }

    /** The text an alert or form shows. */
    static String text() {
        Displayable screen = current();
        if (screen instanceof Alert) {
            return ((Alert) screen).getString();
        }
        StringBuffer text = new StringBuffer();
        Form form = (Form) screen;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    static void assertShows(String part) {
        assertTrue("'" + text() + "' lacks '" + part + "'", text().indexOf(part) >= 0);
    }

    interface Check {
        boolean ok();
    }

    static void until(Check check, String what) {
        for (int i = 0; i < 500; i++) {
            if (check.ok()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
