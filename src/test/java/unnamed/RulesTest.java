/*
 * Tests the app's rules through the headless phone driver, sometimes by reading or editing the
 * controller's stores directly. Most tests begin from Phone.fresh(), on empty stores at the main
 * menu, so their values do not depend on earlier tests. They move through cells, lists and soft
 * keys with Italian labels, then check titles, shown text or stored arrays. Index 6 of each
 * seven-day array is today's slot, as the day-shift test shows. Several tests stop the app to read
 * or change record stores, then start it again to check what reloads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.Calendar;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on: parsing, limits, the data record and the catalogue stores. */
public class RulesTest {

    /**
     * Restart tests call this before reading the catalogues, which are loaded after the app
     * starts.
     */
    static void waitForCatalogues() {
        // Waits until the exercise catalogue is not busy and the food calorie table exists; either
        // one alone can still be mid-load.
        Phone.until(new Phone.Check() { public boolean ok() { return !JobsTest.app0().exerciseCatalog.busy
            && JobsTest.app0().foodCatalog.calories != null; } }, "the catalogues");
    }

    @Test
    public void decimalsAreParsedToThousandthsAndFormatted() throws Exception {
        Phone.fresh();
        cell(5);
        select(5);
        select(0);
        // Refused inputs: more than three decimals, two points, a letter and a negative sign; each
        // gives the "Dati non Validi" alert.
        String[] refused = {"1.2345", "1.2.3", "12a", "-4"};
        for (int i = 0; i < refused.length; i++) {
            press("Modifica");
            type("Modifica in:", refused[i]);
            press("Salva");
            assertEquals(refused[i], "Dati non Validi", current().getTitle());
            press("OK");
            press("Indietro");
        }
        press("Modifica");
        type("Modifica in:", "12.5");
        press("Salva");
        // 12.5 is stored in thousandths, so today's slot holds 12500.
        assertEquals(12500, app().dataStore.calories[6]);
        press("OK");
        assertEquals(JobsTest.today() + ": 12.50", ((List) select(0)).getString(0));
        press("Indietro");
        press("Indietro");
        press("Indietro");
        cell(4);
        select(1);
        select(1);
        assertShows(": 12.500 kcal");
    }

    @Test
    public void traceFoodShowsTracciaAndAddsNothing() throws Exception {
        Phone.fresh();
        cell(6);
        select(0);
        select(2);
        select(7);
        type("Cal (kcal):", "-");
        press("OK");
        press("OK");
        press("Indietro");
        press("Indietro");
        assertEquals(-1, app().foodCatalog.calories[2][7]);
        cell(2);
        select(3);
        select(7);
        assertShows("Calorie (kcal): Traccia");
        type("Quantit\u00e0:", "5");
        press("OK");
        // An item stored as -1 shows "Traccia" even for quantity 5, and today's calories stay 0.
        assertShows("Calorie: Traccia");
        assertEquals(0, app().dataStore.calories[6]);
    }

    @Test
    public void consumingOverTheMaximumWarnsOnlyWithTheAlertOn() throws Exception {
        Phone.fresh();
        DataStore data = app().dataStore;
        // Sets the intake maximum to 100 at the scale of 100, well under two units of the item
        // chosen below.
        data.setIntakeMax(100 * 100);
        cell(2);
        select(1);
        select(2);
        type("Quantit\u00e0:", "2");
        press("OK");
        // With the alert off, going over the maximum still reaches the normal "Consumo" screen.
        assertEquals("Consumo", current().getTitle());
        data.setIntakeAlert(true);
        press("OK");
        select(2);
        press("OK");
        assertEquals("Limite Massimo", current().getTitle());
        assertEquals("Limite Massimo delle Calorie Superato.", text());
        // The maximum alert does not undo the entry: today holds three units of the item, two from
        // the first entry and one from the second.
        assertEquals(3 * 107800, data.calories[6]);
    }

    @Test
    public void exerciseUsesTodaysWeightAndEntryLinesFollowTheValues() throws Exception {
        Phone.fresh();
        app().dataStore.weights[6] = 60000;
        cell(3);
        select(1);
        type("Minuti:", "10");
        press("OK");
        assertShows("Calorie Bruciate (kcal): 70.200");
        press("OK");
        select(0);
        type("Esercizio (min): ", "15");
        press("OK");
        assertEquals("\nInserisci Separatamente il Valore delle Calorie Bruciate. \nEsercizio (min): 15", text());
        // Minutes are kept in hundredths: 15 entered here plus the 10 from the first exercise give
        // 2500.
        assertEquals(1500 + 1000, app().dataStore.minutes[6]);
    }

    @Test
    public void limitsRefuseNegativesAndMinOverMaxAndSurviveInTheRecord() throws Exception {
        Phone.fresh();
        cell(5);
        // A negative minimum is refused with the "Invalid Data" title.
        JobsTest.setLimits(2, "-1", "5", "3", true);
        assertEquals("Invalid Data", current().getTitle());
        press("OK");
        press("Indietro");
        String[][] values = {{"1500", "2500", "2000"}, {"200", "900", "400"}, {"20", "90", "45"}, {"1000", "8000", "5000"}};
        for (int row = 1; row <= 4; row++) {
            JobsTest.setLimits(row, values[row - 1][0], values[row - 1][1], values[row - 1][2], row != 3);
            press("OK");
        }
        Phone.stop();
        RecordStore store = RecordStore.openRecordStore("Dati", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        for (int kind = 0; kind < 4; kind++) {
            // As read here, each limit kind uses 13 bytes: three big-endian ints, then one alert
            // flag byte.
            int block = 117 + 13 * kind;
            for (int i = 0; i < 3; i++) {
                int value = (record[block + 4 * i] & 0xff) << 24 | (record[block + 4 * i + 1] & 0xff) << 16
                            | (record[block + 4 * i + 2] & 0xff) << 8 | (record[block + 4 * i + 3] & 0xff);
                // The stored order puts the second entered value first and the first entered value
                // second; the third stays last. Each value is scaled by 100.
                int expected = Integer.parseInt(values[kind][i == 0 ? 1 : i == 1 ? 0 : 2]) * 100;
                assertEquals("kind " + kind + " value " + i, expected, value);
            }
            assertEquals(kind == 2 ? 0 : 1, record[block + 12]);
        }
        Phone.start();
        DataStore data = app().dataStore;
        // The reload keeps the scaled values: 2500 becomes 250000, 200 becomes 20000 and 45
        // becomes 4500.
        assertEquals(250000, data.intakeMax);
        assertEquals(20000, data.burnedMin);
        assertEquals(4500, data.exerciseIdeal);
        assertFalse(data.exerciseAlert);
        assertTrue(data.distanceAlert);
    }

    @Test
    public void startAlertListsEachSeriesUnderItsMinimum() throws Exception {
        Phone.fresh();
        DataStore data = app().dataStore;
        data.distances[6] = 500;
        // minimum 1 for burned, minutes and distance; the minutes alert stays off
        for (int block = 130; block <= 156; block += 13) {
            // Each block's second int becomes 100, a minimum of 1 at scale 100, because its low
            // byte is set and its other bytes stay zero.
            data.recordBytes[block + 7] = 100;
            data.recordBytes[block + 12] = (byte) (block == 143 ? 0 : 1);
        }
        Phone.restart();
        Phone.waitFor("Limite Minimo");
        // Only burned calories are listed: minutes has its alert off, and today's distance of 500
        // is above 100.
        assertEquals("Sei al di Sotto del Limite Minimo delle Calorie Bruciate.\n", text());
    }

    @Test
    public void firstStartFlagStaysUntilTheHelpIsConfirmed() throws Exception {
        Phone.startEmpty();
        Phone.restart();
        Phone.waitFor("Come Iniziare");
        // Until OK is pressed, the help form offers only OK, so restarts keep showing it.
        assertArrayEquals(new String[] {"OK"}, Phone.labels());
        press("OK");
        Phone.restart();
        // Waits two seconds so that any start alert would have had time to replace the menu.
        Phone.sleep(2000);
        assertTrue(current() instanceof MainMenuCanvas);
        assertEquals(0, app().dataStore.startupState());
    }

    @Test
    public void dayShiftClearsAfterAWeekAndDaysCountAcrossMonthsAndYears() throws Exception {
        Phone.fresh();
        DataStore data = app().dataStore;
        for (int i = 0; i < 7; i++) {
            data.burned[i] = i + 1;
        }
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 28);
        int feb28 = data.dayIndex(day);
        day.set(2024, Calendar.MARCH, 1);
        // 2024 is a leap year, so 28 February to 1 March is two days; 2023 and 2100 are not, so it
        // is one day.
        assertEquals(2, data.dayIndex(day) - feb28);
        day.set(2023, Calendar.FEBRUARY, 28);
        feb28 = data.dayIndex(day);
        day.set(2023, Calendar.MARCH, 1);
        assertEquals(1, data.dayIndex(day) - feb28);
        day.set(2025, Calendar.JANUARY, 1);
        int newYear = data.dayIndex(day);
        day.set(2024, Calendar.DECEMBER, 31);
        assertEquals(1, newYear - data.dayIndex(day));
        day.set(2100, Calendar.MARCH, 1);
        int march = data.dayIndex(day);
        day.set(2100, Calendar.FEBRUARY, 28);
        assertEquals(1, march - data.dayIndex(day));
        Phone.stop();
        JobsTest.shiftSavedDays(3);
        Phone.start();
        // A three-day shift moves values toward index 0 and zero-fills the three newest slots.
        assertArrayEquals(new int[] {4, 5, 6, 7, 0, 0, 0}, app().dataStore.burned);
        Phone.stop();
        JobsTest.shiftSavedDays(7);
        Phone.start();
        // A shift of seven days or more clears the whole week.
        assertArrayEquals(new int[7], app().dataStore.burned);
        Phone.sleep(2000);
        cell(4);
        select(1);
        select(2);
        assertFalse(text().endsWith("Fine Archivio."));
    }

    @Test
    public void twentyEditedFoodsAreTheLimitAndReloadAfterARestart() throws Exception {
        Phone.fresh();
        FoodDatabase foods = app().foodCatalog;
        for (int i = 0; i < 20; i++) {
            // Fills rows 0 to 9 of categories 0 and 1 (i / 10, i % 10), twenty edits in all.
            assertTrue(foods.editFood(i / 10, i % 10, "Cibo " + i, 1000 * i));
        }
        assertFalse(foods.editFood(5, 5, "Uno di troppo", 1));
        assertEquals("Edit Limit", foods.getTitle());
        // A food that is already edited can still be changed once the limit is reached.
        assertTrue(foods.editFood(1, 9, "Cibo rinominato", 42));
        Phone.restart();
        waitForCatalogues();
        foods = app().foodCatalog;
        assertEquals(20, foods.recordCount);
        assertEquals("Cibo rinominato", foods.foodNames[1][9]);
        assertEquals(42, foods.calories[1][9]);
        assertEquals("Cibo 3", foods.foodNames[0][3]);
        Phone.sleep(2000);
        cell(6);
        select(0);
        // With the limit reached, the add path opens the "Limite di Inserimento" screen.
        assertEquals("Limite di Inserimento", current().getTitle());
    }

    @Test
    public void exerciseEditedTwiceKeepsOneRecordWithTheLastValues() throws Exception {
        Phone.fresh();
        waitForCatalogues();
        ExerciseStore exercises = app().exerciseCatalog;
        assertTrue(exercises.saveExercise(4, "Boxe", 90));
        assertTrue(exercises.saveExercise(4, "Boxe leggera", 80));
        Phone.restart();
        waitForCatalogues();
        assertEquals("Boxe leggera", app().exerciseCatalog.exerciseNames[4]);
        assertEquals(80, app().exerciseCatalog.calorieValues[4]);
        RecordStore store = RecordStore.openRecordStore("Esercizio", false);
        // A second save for the same exercise index replaces the first record instead of adding
        // one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
