/*
 * JUnit tests that drive the diet MIDlet through the Phone helpers, choosing menu cells and list
 * rows, typing into fields and pressing commands, then checking both the screen shown and the
 * numbers kept in DataStore and the two catalogues. Most tests begin from Phone.fresh, and job01
 * begins from Phone.startEmpty. The assertions fix the stored units: today's calories are
 * thousandths of a kcal, while burned kcal, minutes, distance and the limits are hundredths. Tests
 * that restart the phone or wait for background catalogue loading poll with Phone.until or waitFor
 * rather than asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.app;
import static unnamed.Phone.assertShows;
import static unnamed.Phone.cell;
import static unnamed.Phone.current;
import static unnamed.Phone.field;
import static unnamed.Phone.press;
import static unnamed.Phone.select;
import static unnamed.Phone.text;
import static unnamed.Phone.type;
import static unnamed.Phone.waitFor;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/JOBS.md, numbered as there. */
public class JobsTest {

    /**
     * Builds the day/month/year label the archive lists use, unpadded, adding 1 because
     * Calendar.MONTH counts from 0.
     */
    static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
    }

    /** Opens a limit form from Archivio Personale and saves min, max, ideal and the alert. */
    static void setLimits(int row, String min, String max, String ideal, boolean alertOn) {
        select(row);
        type("Min", min);
        type("Max", max);
        type("Ideale", ideal);
        ((ChoiceGroup) ((Form) current()).get(4)).setSelectedIndex(alertOn ? 0 : 1, true);
        press("OK");
    }

    @Test
    public void job01FirstStartShowsHelpThenLaterStartsAlertUnderMinimum() throws Exception {
        Phone.startEmpty();
        assertArrayEquals(new String[] {"OK"}, Phone.labels());
        // A first start offers only OK, and pressing it leads to Archivio Personale, where row 1
        // holds the calorie limits.
        assertEquals("Archivio Personale", press("OK").getTitle());
        setLimits(1, "100", "3000", "2000", true);
        assertEquals("Dati Salvati", text());
        press("OK");
        press("Indietro");
        press("Esci");
        Phone.start();
        assertTrue(current() instanceof MainMenuCanvas);
        waitFor("Limite Minimo");
        // Today's total is still 0 after the restart, so it falls under the saved minimum of 100
        // kcal and the alert shows.
        assertShows("Sotto del Limite Minimo delle Calorie.");
        press("OK");
        Phone.menu();
    }

    @Test
    public void job02ArrowsMoveTheFrameWithoutWrapping() throws Exception {
        MainMenuCanvas menu = Phone.fresh();
        assertEquals(5, menu.selectedIndex);
        // From cell 5 in a 3x3 grid numbered 1 to 9 by rows, UP reaches 2 and the second UP stays
        // there, LEFT reaches 1 and the second LEFT stays, and DOWN ends on 4.
        Phone.key(Canvas.UP);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.DOWN);
        Phone.until(new Phone.Check() { public boolean ok() { return app0().statusText.equals("Analisi"); } }, "Analisi");
        assertEquals(4, menu.selectedIndex);
        assertEquals("Analisi", press("Seleziona").getTitle());
    }

    static DietController app0() {
        try {
            // app() declares a checked exception, which Check.ok cannot throw, so the anonymous
            // checks call this wrapper instead.
            return app();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void job03CurrentDataShowsTodaysTotals() throws Exception {
        Phone.fresh();
        // 1500 thousandths show as 1.500 kcal, and 123456 hundredths of a metre show as 1234.56 m.
        app().dataStore.intakeWithinMax(1500);
        app().dataStore.addDistance(123456);
        assertEquals("Dati Attuali", cell(1).getTitle());
        assertEquals("Totali Attuali:\nCalorie: 1.500 kcal\nPeso: 0kg 0g\nCalorie Bruciate: 0 kcal\n"
                     + "Minuti di Esercizio: 0 min\nDistanza: 1234.56 m", text());
        press("Indietro");
        Phone.menu();
    }

    @Test
    public void job04ConsumingAFoodAddsKcalTimesQuantity() throws Exception {
        Phone.fresh();
        // The consume list has 11 rows; row 4 opens a food group and row 3 of that group is the 80
        // g banana.
        assertEquals(11, ((List) cell(2)).size());
        select(4);
        select(3);
        assertEquals("1", field("Quantit\u00e0:").getString());
        assertShows("Banana 80g");
        type("Quantit\u00e0:", "3");
        press("OK");
        // consumeMessage takes the quantity in hundredths, so 52000 thousandths per unit times 300
        // divided by 100 gives 156000, shown as 156 kcal.
        assertShows("Calorie: 156");
        assertEquals(156000, app().dataStore.calories[6]);
        press("OK");
        select(3);
        // An empty quantity is refused with no change to today's total.
        type("Quantit\u00e0:", "");
        press("OK");
        assertEquals("Dati Non Validi", current().getTitle());
        assertEquals(156000, app().dataStore.calories[6]);
    }

    @Test
    public void job05EnteredKcalAreAddedAndTheMaximumNoticed() throws Exception {
        Phone.fresh();
        // The maximum is stored in hundredths, so 300 kcal is 30000.
        app().dataStore.setIntakeMax(300 * 100);
        app().dataStore.setIntakeAlert(true);
        cell(2);
        select(0);
        type("Calorie (kcal) ", "250");
        press("OK");
        assertEquals("Dati Salvati", text());
        press("OK");
        select(0);
        type("Calorie (kcal) ", "100");
        press("OK");
        // 250 plus 100 kcal makes 350000 thousandths; intakeWithinMax divides by 10 to get 35000,
        // which is over 30000, and the alert is on.
        assertShows("Limite Massimo delle Calorie Superato.");
        press("OK");
        select(0);
        type("Calorie (kcal) ", "-5");
        press("OK");
        // This form's error title spells non in lower case, unlike the consume form's "Dati Non
        // Validi".
        assertEquals("Dati non Validi", current().getTitle());
        assertEquals(350000, app().dataStore.calories[6]);
        press("OK");
        type("Calorie (kcal) ", "");
        press("OK");
        assertEquals("Dati non Validi", current().getTitle());
    }

    @Test
    public void job06ExerciseBurnsKcalPerKgPerMinute() throws Exception {
        Phone.fresh();
        cell(3);
        // The exercise list has 21 rows, one more than the 20 the catalogue editor lists in job14.
        assertEquals(21, ((List) current()).size());
        assertEquals("Durata", select(1).getTitle());
        type("Minuti:", "30");
        press("OK");
        // 0.117 kcal/kg/min x 75 kg x 30 min
        assertShows("Calorie Bruciate (kcal): 263.250");
        // 263.25 kcal and 30 minutes are kept in hundredths.
        assertEquals(26325, app().dataStore.burned[6]);
        assertEquals(3000, app().dataStore.minutes[6]);
        press("OK");
        select(1);
        type("Minuti:", "-3");
        press("OK");
        assertEquals("Dati Non Validi", current().getTitle());
    }

    @Test
    public void job07EnteredExerciseValuesAreAddedWithMaximumLines() throws Exception {
        Phone.fresh();
        // The fields are set directly, so nothing is written into recordBytes; the check only
        // needs the values in memory.
        app().dataStore.distanceMax = 1000 * 100;
        app().dataStore.distanceAlert = true;
        cell(3);
        select(0);
        type("Calorie Bruciate (kcal): ", "250");
        type("Esercizio (min): ", "40");
        type("Distanza (m): ", "5000");
        press("OK");
        // 5000 m is 500000 hundredths, over the 100000 maximum.
        assertShows("Valore Massimo della Distanza Giornaliera Superato.");
        assertShows("Distanza (m): 5000");
        assertEquals(25000, app().dataStore.burned[6]);
        assertEquals(4000, app().dataStore.minutes[6]);
        assertEquals(500000, app().dataStore.distances[6]);
    }

    @Test
    public void job08ChartDrawsTodayAtTheRightAndTheIdealLine() throws Exception {
        Phone.fresh();
        DataStore data = app().dataStore;
        // The ideal of 2000 kcal is twice today's 1000 kcal, which is 1000000 thousandths, so the
        // target line must sit well above today's bar.
        data.setIntakeIdeal(2000 * 100);
        data.calories[6] = 1000 * 1000;
        cell(4);
        select(0);
        ChartCanvas chart = (ChartCanvas) select(1);
        assertEquals(1, data.chartType);
        int w = chart.getWidth(), h = chart.getHeight();
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        chart.paint(g);
        int[] column = new int[h];
        int gap = w / 8;
        int bars = 0;
        for (int day = 0; day < 7; day++) {
            // Samples one pixel column per day at x = (day + 1) * gap; for a width of 240, gap is
            // 30 and day 6 is read at x 210.
            image.getRGB(column, 0, 1, day * gap - 2 + gap + 2, 0, 1, h);
            int dark = 0;
            for (int y = 0; y < h; y++) {
                if ((column[y] & 0xffffff) == 0) {
                    dark++;
                }
            }
            // A column counts as a bar when more than a quarter of its pixels are pure black.
            if (dark > h / 4) {
                bars |= 1 << day;
            }
        }
        assertEquals("only today's bar is tall", 1 << 6, bars);
        image.getRGB(column, 0, 1, 6 * gap - 2 + gap + 2, 0, 1, h);
        int barTop = 0;
        // The earlier check proved today's column holds black pixels, so this scan stops at the
        // top of the bar.
        while ((column[barTop] & 0xffffff) != 0) {
            barTop++;
        }
        image.getRGB(column, 0, 1, 1, 0, 1, h);
        int targetY = 0;
        // The target line is found by its colour in column 1, at the chart's left edge.
        while (targetY < h && (column[targetY] & 0xffffff) != 0xcc0033) {
            targetY++;
        }
        assertTrue("the Tgt line stands above today's bar", targetY < barTop - 10);
        assertEquals("Grafici", press("Indietro").getTitle());
    }

    @Test
    public void job09ArchiveListsFromTodayToTheFirstDay() throws Exception {
        Phone.fresh();
        // 12345 hundredths show as 123.45 kcal; a fresh archive's first day is today, so only one
        // day is listed before the end line.
        app().dataStore.burned[6] = 12345;
        cell(4);
        select(1);
        select(2);
        assertEquals(today() + ": 123.45 kcal\n\nFine Archivio.", text());
        assertEquals("Archivi", press("Indietro").getTitle());
    }

    @Test
    public void job10WeightIsSavedAndShown() throws Exception {
        Phone.fresh();
        cell(5);
        select(0);
        type("kg", "72");
        field("g").setString("500");
        ((TextField) ((Form) current()).get(4)).setString("68");
        press("OK");
        assertEquals("Peso Salvato", text());
        press("OK");
        select(0);
        assertEquals("72", field("kg").getString());
        assertEquals("68", ((TextField) ((Form) current()).get(4)).getString());
        press("Indietro");
        press("Indietro");
        cell(1);
        assertShows("Peso: 72kg 500g");
        assertEquals(68000, app().dataStore.idealWeight);
    }

    @Test
    public void job11LimitFormsShowTheSavedValues() throws Exception {
        Phone.fresh();
        cell(5);
        for (int row = 1; row <= 4; row++) {
            // Each row gets distinct values, with the alert on for even rows only, so a form
            // showing another row's values would fail.
            setLimits(row, "" + row, "" + (row * 1000), "" + (row * 10), row % 2 == 0);
            assertEquals("Dati Salvati", text());
            press("OK");
            select(row);
            assertEquals("" + row, field("Min").getString());
            assertEquals("" + (row * 1000), field("Max").getString());
            assertEquals("" + (row * 10), field("Ideale").getString());
            assertEquals(row % 2 == 0 ? 0 : 1, ((ChoiceGroup) ((Form) current()).get(4)).getSelectedIndex());
            press("Indietro");
        }
        // Min 50 above max 10 is refused.
        setLimits(3, "50", "10", "20", true);
        assertEquals("Dati Non Validi", current().getTitle());
        assertEquals("Min bigger than Max", text());
    }

    @Test
    public void job12ArchiveEditSetsThatDay() throws Exception {
        Phone.fresh();
        cell(5);
        select(5);
        // On a fresh start the day list has only today; the saved 45 is read back from the minutes
        // series as 4500.
        List days = (List) select(2);
        assertEquals(1, days.size());
        assertEquals(today() + ": 0", days.getString(0));
        assertEquals("Modifica " + today(), press("Modifica").getTitle());
        type("Modifica in:", "45");
        press("Salva");
        assertEquals("Dati Salvati", text());
        assertEquals(4500, app().dataStore.minutes[6]);
    }

    @Test
    public void job13EditedFoodIsKeptAcrossRestarts() throws Exception {
        Phone.fresh();
        cell(6);
        // Settings row 0 lists 10 food groups; group 3, item 3 is the banana at 52 kcal.
        assertEquals(10, ((List) select(0)).size());
        select(3);
        select(3);
        assertEquals("52", field("Cal (kcal):").getString());
        type("Nome:", "Banana grande");
        // 90.5 kcal is kept as 90500 thousandths.
        type("Cal (kcal):", "90.5");
        press("OK");
        assertEquals("Alimento Salvato", text());
        Phone.restart();
        // The catalogue is refilled by its own thread after a restart, so the check first waits
        // for the calories array to exist.
        Phone.until(new Phone.Check() { public boolean ok() { return app0().foodCatalog.calories != null
            && app0().foodCatalog.calories[3][3] == 90500; } }, "the edit to load");
        assertEquals("Banana grande", app().foodCatalog.foodNames[3][3]);
        Phone.menu();
        cell(6);
        select(0);
        select(0);
        // Group 0, item 4 checks that editing a second food also saves.
        select(4);
        assertEquals("Cacao, bevanda al latte 200ml", field("Nome:").getString());
        type("Cal (kcal):", "150");
        press("OK");
        assertEquals("Alimento Salvato", text());
        assertEquals(150000, app().foodCatalog.calories[0][4]);
    }

    @Test
    public void job14EditedExerciseIsKeptAcrossRestarts() throws Exception {
        Phone.fresh();
        cell(6);
        assertEquals(20, ((List) select(1)).size());
        // Editor row 19 maps to exercise index 20, one higher than the row, and 0.15 kcal per kg
        // is kept as 150.
        select(19);
        assertEquals("0.100", field("Calorie bruciate (kcal/Kg):").getString());
        type("Nome:", "Pesi");
        type("Calorie bruciate (kcal/Kg):", "0.15");
        press("OK");
        assertEquals("Esercizio Salvato", text());
        Phone.restart();
        Phone.until(new Phone.Check() { public boolean ok() { return !app0().exerciseCatalog.busy; } }, "the exercises");
        assertEquals("Pesi", app().exerciseCatalog.exerciseNames[20]);
        assertEquals(150, app().exerciseCatalog.calorieValues[20]);
    }

    @Test
    public void job15InitialSettingsBringBackTheDefaults() throws Exception {
        Phone.fresh();
        String water = app().foodCatalog.foodNames[0][0];
        // The edits go through the catalogue methods directly; water becomes 1000 thousandths,
        // that is 1 kcal.
        assertTrue(app().foodCatalog.editFood(0, 0, "Acqua frizzante", 1000));
        assertTrue(app().exerciseCatalog.saveExercise(2, "Volano", 120));
        cell(6);
        select(2);
        press("OK");
        assertEquals("Impostazioni Iniziali", current().getTitle());
        Phone.restart();
        Phone.until(new Phone.Check() { public boolean ok() { return !app0().exerciseCatalog.busy
            && app0().foodCatalog.foodNames != null; } }, "the catalogues");
        assertEquals(water, app().foodCatalog.foodNames[0][0]);
        assertEquals(0, app().foodCatalog.calories[0][0]);
        assertEquals("Badminton", app().exerciseCatalog.exerciseNames[2]);
    }

    @Test
    public void job16ClearTotalsZeroesToday() throws Exception {
        Phone.fresh();
        DataStore data = app().dataStore;
        data.intakeWithinMax(5000);
        data.addBurned(100);
        data.addMinutes(200);
        data.addDistance(300);
        // Slot 5 is yesterday; resetTotals clears only slot 6, so this 7 must survive.
        data.calories[5] = 7;
        cell(6);
        select(3);
        press("OK");
        assertEquals("Totali Attuali Impostati a Zero", text());
        assertEquals(0, data.calories[6] + data.burned[6] + data.minutes[6] + data.distances[6]);
        assertEquals(7, data.calories[5]);
    }

    @Test
    public void job17HelpAndNoticeScreensOpenAndGoBack() throws Exception {
        Phone.fresh();
        assertEquals("Aiuto", cell(7).getTitle());
        assertEquals("Software", select(0).getTitle());
        assertEquals("Aiuto", press("OK").getTitle());
        // Row 0 leads to the Software screen, which returns with OK and is checked above, so its
        // slot is left null.
        String[] titles = {null, "Come Iniziare", "Indicazioni", "Supporto"};
        for (int row = 1; row < 4; row++) {
            assertEquals(titles[row], select(row).getTitle());
            assertEquals("Aiuto", press("Indietro").getTitle());
        }
        press("Indietro");
        assertEquals("Attenzione", cell(8).getTitle());
        assertShows("non \u00e8 un dispositivo medico");
        press("Indietro");
        Phone.menu();
    }

    @Test
    public void job18ExitSavesAndTheNextStartShowsTheData() throws Exception {
        Phone.fresh();
        cell(2);
        select(0);
        type("Calorie (kcal) ", "321");
        press("OK");
        press("OK");
        press("Indietro");
        // Four RIGHT and DOWN pairs reach cell 9 from any cell, because the frame does not wrap
        // and at most two of each are needed.
        for (int i = 0; i < 4; i++) {
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.DOWN);
        }
        Phone.until(new Phone.Check() { public boolean ok() { return app0().statusText.equals("Esci"); } }, "cell 9");
        press("Seleziona");
        Phone.start();
        Phone.sleep(2000);
        cell(1);
        assertShows("Calorie: 321 kcal");
        press("Indietro");
        // The controller is taken before Esci, since the save thread ends the MIDlet and the
        // status is then read from this object.
        DietController before = app();
        press("Esci");
        assertEquals("Salvataggio dei Dati...", before.statusText);
    }

    @Test
    public void job19UnreadableRecordShowsWhyAndEnds() throws Exception {
        Phone.fresh();
        Phone.stop();
        RecordStore store = RecordStore.openRecordStore("Dati", false);
        // A 3-byte record differs from the 309 bytes DataStore expects, so the start reports state
        // 2 and shows why.
        store.setRecord(1, new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        Phone.start();
        assertEquals("Storage error", waitFor("Storage error").getTitle());
        assertShows("cannot be read");
        press("OK");
        // OK on the error ends the app; the next start must still reach the main menu.
        Phone.until(new Phone.Check() { public boolean ok() { return !Phone.running(); } }, "the app to end");
        Phone.start();
        Phone.sleep(2000);
        Phone.menu();
    }

    @Test
    public void job20ResumeShowsThePausedScreen() throws Exception {
        Phone.fresh();
        cell(5);
        javax.microedition.lcdui.Displayable paused = current();
        // pauseApp remembers the shown screen; startApp after the pause must restore that same
        // Displayable, not a new one.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.display().setCurrent(new Form("altro"));
        waitFor("altro");
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("Archivio Personale");
        assertSame(paused, current());
    }

    @Test
    public void job21NewDayMovesTheSeriesBack() throws Exception {
        Phone.fresh();
        app().dataStore.calories[6] = 4000;
        app().dataStore.weights[6] = 70000;
        Phone.stop();
        // Moving the saved days back by 2 makes load see 2 days passed: 5 slots are kept, old slot
        // 6 moves to slot 4, and slots 5 and 6 restart at 0.
        shiftSavedDays(2);
        Phone.start();
        Phone.menu();
        DataStore data = app().dataStore;
        assertArrayEquals(new int[] {0, 0, 0, 0, 4000, 0, 0}, data.calories);
        assertEquals(70000, data.weights[4]);
        // dayIndex is today minus the first day, which is now 2 days earlier.
        assertEquals(2, data.dayIndex(Calendar.getInstance()));
    }

    /** Moves the saved record's first day and last day back, as if it had been saved days ago. */
    static void shiftSavedDays(int days) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Dati", false);
        byte[] record = store.getRecord(1);
        // Offsets 1 and 5 are the first-day and last-day ints, read and written high byte first as
        // DataStore does.
        for (int offset = 1; offset <= 5; offset += 4) {
            int day = ((record[offset] & 0xff) << 24 | (record[offset + 1] & 0xff) << 16
                       | (record[offset + 2] & 0xff) << 8 | (record[offset + 3] & 0xff)) - days;
            record[offset] = (byte) (day >> 24);
            record[offset + 1] = (byte) (day >> 16);
            record[offset + 2] = (byte) (day >> 8);
            record[offset + 3] = (byte) day;
        }
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
    }
}
