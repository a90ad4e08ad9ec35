package unnamed;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the 7-day series, the weights, the limits and the start state in one record of the "Dati"
 * store. Each series holds 7 ints with today in the last slot. recordBytes is the saved record:
 * the setters write their values into it at once, DietController writes the burned, minutes and
 * distance limits into it directly, and save() copies the series in before writing it.
 *
 * Record layout (ints high byte first):
 * 0 first-start flag, 1-4 first day, 5-8 the day of the last slot,
 * 9 kg, 10-11 grams, 12 kgAdjusted, 13 ideal kg, 14-15 ideal grams, 16 idealKgAdjusted,
 * 17-20 current weight, 21 currentWeightSet, 22-25 idealWeight, 26-116 unused,
 * 117-129 calorie limits, 130-142 burned, 143-155 minutes, 156-168 distance (max, min, ideal,
 * then one alert byte), 169-308 the series: calories, burned, minutes, distances, weights.
 * Days are counted from 1 January of the year 1.
 */
public final class DataStore implements Loadable
{
    public static final int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    private static final int RECORD_SIZE = 309, SERIES = 169;

    public byte[] recordBytes;
    public int[] calories, burned, minutes, distances, weights;
    public int intakeMax, intakeMin, intakeIdeal;
    public boolean intakeAlert;
    public int burnedMax, burnedMin, burnedIdeal;
    public boolean burnedAlert;
    public int exerciseMax, exerciseMin, exerciseIdeal;
    public boolean exerciseAlert;
    public int distanceMax, distanceMin, distanceIdeal;
    public boolean distanceAlert;
    public int idealWeight;
    public byte kgAdjusted, idealKgAdjusted, currentWeightSet;

    /**
     * chartType is set by the chart menu and read by ChartCanvas. Nothing sets useImperial, so
     * weights are drawn in kg.
     */
    public int chartType;
    public boolean useImperial, quiet;
    public String detailsTitle, detailsText;

    private FoodDatabase food;
    private RecordStore store;
    private int firstDay, lastDay, state;

    /**
     * The catalogue is kept for consumeMessage; its arrays are filled later by its own thread, so
     * they are not read here.
     */
    public DataStore(FoodDatabase food)
    {
        this.food = food;
        store = null;
        detailsTitle = detailsText = "";
        load();
    }

    public final String getTitle()
    {
        return detailsTitle;
    }

    public final String getMessage()
    {
        return detailsText;
    }

    /**
     * 1 on a first start, 2 when the record exists but could not be read (detailsTitle and
     * detailsText tell why), 0 otherwise.
     */
    public final int startupState()
    {
        return state;
    }

    /**
     * Starts from an empty record made today, then reads the saved one over it. A record saved on
     * an earlier day has its series moved back by the days passed.
     */
    private void load()
    {
        int today = dayNumber(Calendar.getInstance());
        recordBytes = new byte[RECORD_SIZE];
        recordBytes[0] = 1;
        putInt(1, today);
        putInt(5, today);
        state = 1;
        String[] stores = RecordStore.listRecordStores();
        if(stores != null)
        {
            for(int i=0; i<stores.length; i++)
            {
                if(stores[i].equals("Dati"))
                {
                    try
                    {
                        store = RecordStore.openRecordStore("Dati", false);
                        byte[] data = store.getRecord(1);
                        store.closeRecordStore();
                        store = null;
                        if(data == null || data.length != RECORD_SIZE)
                        {
                            state = 2;
                            detailsTitle = "Storage error";
                            detailsText = "The saved data cannot be read. (debug = record of " + (data == null ? 0 : data.length) + " bytes)";
                        }else
                        {
                            recordBytes = data;
                            state = (recordBytes[0] == 0) ? 0 : 1;
                        }
                    }catch (RecordStoreException e)
                    {
                        state = 2;
                        detailsTitle = "Storage error";
                        detailsText = "Reading the saved data failed. (debug = " + e.getMessage() + ")";
                    }finally
                    {
                        try
                        {
                            if(store != null)
                            {
                                store.closeRecordStore();
                                store = null;
                            }
                        }catch(Exception e)
                        {
                            // ignore
                        }
                    }
                    break;
                }
            }
        }
        firstDay = getInt(1);
        lastDay = getInt(5);
        kgAdjusted = recordBytes[12];
        idealKgAdjusted = recordBytes[16];
        currentWeightSet = recordBytes[21];
        idealWeight = getInt(22);
        intakeMax = getInt(117);
        intakeMin = getInt(121);
        intakeIdeal = getInt(125);
        intakeAlert = recordBytes[129] != 0;
        burnedMax = getInt(130);
        burnedMin = getInt(134);
        burnedIdeal = getInt(138);
        burnedAlert = recordBytes[142] != 0;
        exerciseMax = getInt(143);
        exerciseMin = getInt(147);
        exerciseIdeal = getInt(151);
        exerciseAlert = recordBytes[155] != 0;
        distanceMax = getInt(156);
        distanceMin = getInt(160);
        distanceIdeal = getInt(164);
        distanceAlert = recordBytes[168] != 0;
        calories = readSeries(0);
        burned = readSeries(1);
        minutes = readSeries(2);
        distances = readSeries(3);
        weights = readSeries(4);

        // A new day: the earlier days move back one slot a day, and the new days start at 0.
        int passed = today - lastDay;
        if(passed > 0)
        {
            int[][] series = { calories, burned, minutes, distances, weights };
            for(int s=0; s<series.length; s++)
            {
                int keep = (passed < 7) ? 7 - passed : 0;
                System.arraycopy(series[s], 7 - keep, series[s], 0, keep);
                for(int i=keep; i<7; i++)
                {
                    series[s][i] = 0;
                }
            }
            lastDay = today;
        }
    }

    /**
     * Copies the series into recordBytes and writes it as record 1 of "Dati", adding the record
     * the first time. A failure sets detailsTitle and detailsText.
     */
    public final void save()
    {
        putInt(5, lastDay);
        int[][] series = { calories, burned, minutes, distances, weights };
        for(int s=0; s<series.length; s++)
        {
            for(int i=0; i<7; i++)
            {
                putInt(SERIES + s * 28 + i * 4, series[s][i]);
            }
        }
        try
        {
            store = RecordStore.openRecordStore("Dati", true);
            if(store.getNumRecords() == 0)
            {
                store.addRecord(recordBytes, 0, recordBytes.length);
            }else
            {
                store.setRecord(1, recordBytes, 0, recordBytes.length);
            }
            store.closeRecordStore();
            store = null;
        }catch (RecordStoreException e)
        {
            detailsTitle = "Storage error";
            detailsText = "Saving the data failed. (debug = " + e.getMessage() + ")";
        }finally
        {
            try
            {
                if(store != null)
                {
                    store.closeRecordStore();
                    store = null;
                }
            }catch(Exception e)
            {
                // ignore
            }
        }
    }

    /**
     * Sets the first-start flag and saves the record, so saveAll writes a readable record even
     * when the one read at start was not.
     */
    public final void setFirstStart(boolean firstStart)
    {
        recordBytes[0] = (byte)(firstStart ? 1 : 0);
        save();
    }

    /**
     * Whole days from the archive's first day to the given date, 0 on the first day.
     */
    public final int dayIndex(Calendar date)
    {
        return dayNumber(date) - firstDay;
    }

    public final void setIntakeMax(int value)
    {
        intakeMax = value;
        putInt(117, value);
    }

    public final void setIntakeMin(int value)
    {
        intakeMin = value;
        putInt(121, value);
    }

    public final void setIntakeIdeal(int value)
    {
        intakeIdeal = value;
        putInt(125, value);
    }

    public final void setIntakeAlert(boolean on)
    {
        intakeAlert = on;
        recordBytes[129] = (byte)(on ? 1 : 0);
    }

    public final byte getKg()
    {
        return recordBytes[9];
    }

    public final void setKg(byte kg)
    {
        recordBytes[9] = kg;
        kgAdjusted = recordBytes[12] = 1;
    }

    public final void setGrams(short grams)
    {
        recordBytes[10] = (byte)((grams >> 8) & 0xff);
        recordBytes[11] = (byte)(grams & 0xff);
    }

    public final byte getIdealKg()
    {
        return recordBytes[13];
    }

    public final void setIdealKg(byte kg)
    {
        recordBytes[13] = kg;
        idealKgAdjusted = recordBytes[16] = 1;
    }

    public final void setIdealGrams(short grams)
    {
        recordBytes[14] = (byte)((grams >> 8) & 0xff);
        recordBytes[15] = (byte)(grams & 0xff);
    }

    public final void setCurrentWeight(int grams)
    {
        putInt(17, grams);
        currentWeightSet = recordBytes[21] = 1;
    }

    public final void setIdealWeight(int grams)
    {
        idealWeight = grams;
        putInt(22, grams);
    }

    public final void addBurned(int value)
    {
        burned[6] += value;
    }

    public final void addMinutes(int value)
    {
        minutes[6] += value;
    }

    public final void addDistance(int value)
    {
        distances[6] += value;
    }

    public final void editCalorie(int value, int index)
    {
        calories[index] = value;
    }

    public final void editBurned(int value, int index)
    {
        burned[index] = value;
    }

    public final void editMinutes(int value, int index)
    {
        minutes[index] = value;
    }

    public final void editDistance(int value, int index)
    {
        distances[index] = value;
    }

    /**
     * Adds thousandths of a kcal to today and tells whether today's total, in hundredths, is still
     * within intakeMax.
     */
    public final boolean intakeWithinMax(int thousandths)
    {
        calories[6] += thousandths;
        return calories[6] / 10 <= intakeMax;
    }

    /**
     * Adds a catalogue food times the quantity (in hundredths) to today; a trace food (-1) adds
     * nothing. Returns the limit warning when the alert is on and the total is over the maximum,
     * otherwise "".
     */
    public final String consumeMessage(int group, int item, int quantity)
    {
        int perUnit = food.calories[group][item];
        if(!intakeWithinMax((perUnit == -1) ? 0 : perUnit * quantity / 100) && intakeAlert)
        {
            return "Limite Massimo delle Calorie Superato.";
        }
        return "";
    }

    public final void resetTotals()
    {
        calories[6] = burned[6] = minutes[6] = distances[6] = 0;
    }

    private int[] readSeries(int s)
    {
        int[] values = new int[7];
        for(int i=0; i<7; i++)
        {
            values[i] = getInt(SERIES + s * 28 + i * 4);
        }
        return values;
    }

    private int getInt(int offset)
    {
        return ((recordBytes[offset] & 0xff) << 24) | ((recordBytes[offset+1] & 0xff) << 16)
            | ((recordBytes[offset+2] & 0xff) << 8) | (recordBytes[offset+3] & 0xff);
    }

    private void putInt(int offset, int value)
    {
        recordBytes[offset] = (byte)((value >> 24) & 0xff);
        recordBytes[offset+1] = (byte)((value >> 16) & 0xff);
        recordBytes[offset+2] = (byte)((value >> 8) & 0xff);
        recordBytes[offset+3] = (byte)(value & 0xff);
    }

    /**
     * Days from 1 January of the year 1 to the date, counting Gregorian leap years.
     */
    private static int dayNumber(Calendar date)
    {
        int year = date.get(Calendar.YEAR) - 1;
        int month = date.get(Calendar.MONTH);
        int days = year * 365 + year / 4 - year / 100 + year / 400 + date.get(Calendar.DATE);
        for(int i=0; i<month; i++)
        {
            days += daysInMonth[i];
        }
        year++;
        if(month > 1 && (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0)))
        {
            days++;
        }
        return days;
    }
}
