/*
 * Shows a given screen, then after 1.8 seconds compares the latest value of each enabled series in
 * the controller's data store with its minimum. If any value falls short, a modal alert lists
 * every shortfall before the next screen appears; otherwise the next screen appears directly.
 * Constructing the object is enough to start it, since the constructor makes the screen current
 * and schedules the task on its own timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public final class LimitAlertTask extends TimerTask {

    private DietController app;
    private Displayable nextDisplay;
    private Timer timer;

    public LimitAlertTask(DietController app, Displayable currentDisplay, Displayable nextDisplay) {
        this.app = app;
        this.nextDisplay = nextDisplay;
        this.timer = new Timer();
        app.display.setCurrent(currentDisplay);
        // The delay is 1800 ms, and run executes once on the timer's background thread.
        timer.schedule(this, 1800);
    }

    public final void run() {
        // Cancelling the private timer ends its thread; nothing reschedules the task.
        timer.cancel();
        String limitList = "";

        // Only the most recent entry of each series is compared to its minimum
        if(app.dataStore.intakeAlert
                && app.dataStore.calories[app.dataStore.calories.length - 1] / 10 < app.dataStore.intakeMin)
            limitList += "Sei al di Sotto del Limite Minimo delle Calorie.\n";

        // Each series array must be non-empty, because its last entry is read at index length - 1.
        if(app.dataStore.burnedAlert
                && app.dataStore.burned[app.dataStore.burned.length - 1] < app.dataStore.burnedMin)
            limitList += "Sei al di Sotto del Limite Minimo delle Calorie Bruciate.\n";

        if(app.dataStore.exerciseAlert
                && app.dataStore.minutes[app.dataStore.minutes.length - 1] < app.dataStore.exerciseMin)
            limitList += "Sei al di Sotto del Limite Minimo dei Minuti di Esercizio.\n";

        if(app.dataStore.distanceAlert
                && app.dataStore.distances[app.dataStore.distances.length - 1] < app.dataStore.distanceMin)
            limitList += "Sei al di Sotto del Limite Minimo della Distanza.\n";

        // An empty list means no shortfall, so there is no alert.
        if(!limitList.equals("")) {
            app.alert.setTitle("Limite Minimo");
            app.alert.setString(limitList);
            app.alert.setType(AlertType.INFO);
            // With a FOREVER timeout the alert stays until the user dismisses it, and only then
            // does Display switch to nextDisplay.
            app.alert.setTimeout(Alert.FOREVER);
            app.display.setCurrent(app.alert, nextDisplay);
        } else
            app.display.setCurrent(nextDisplay);
    }
}
