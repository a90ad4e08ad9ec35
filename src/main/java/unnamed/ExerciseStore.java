/*
 * Keeps a table of 21 exercises, each with a name and a calorie value by slot, plus one tracking
 * byte, and persists them in two MIDP record stores. Running the thread fills the table with
 * built-in defaults, overlays the slots saved in the "Esercizio" store, and reads the byte from
 * the "Traccia degli esercizi" store, creating that store if it is absent. saveExercise writes one
 * slot as a 34-byte record, saveTrackRecord rewrites the byte, and eraseAll drops the exercise
 * store and restores the defaults. Failures leave an error title and message for the controller.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ExerciseStore extends Thread implements Loadable
{
    /**
     * Only one store is open at a time through this field. Every method nulls it after closing, so
     * the finally blocks can tell whether a close is still needed.
     */
    private RecordStore store;
    /**
     * Parallel with calorieValues, slotUsed and slotRecordIds: the index is the slot number, 0 to
     * 20.
     */
    public String[] exerciseNames;
    /**
     * Single byte kept as record 1 of the track store.
     */
    public byte trackRecord;
    public int[] calorieValues;
    /**
     * Whether a slot has a saved record, and that record's ID. saveExercise uses these to choose
     * between updating a record and adding one.
     */
    private boolean[] slotUsed;
    private byte[] slotRecordIds;
    /**
     * busy is true while run or a reset is filling the tables. It starts true, before run has
     * filled them.
     */
    public boolean busy, ready;
    /**
     * Set by whichever operation failed last.
     */
    public String errorTitle, errorMessage;
    private DietController listener;

    /**
     * Returns the message set by the last failure; run passes this object to listener.showNotice
     * after setting it.
     */
    public final String getMessage()
    {
        return errorMessage;
    }

    public final String getTitle()
    {
        return errorTitle;
    }

    /**
     * The tables stay null until run or eraseAll calls initDefaults, and saveExercise indexes them
     * directly.
     */
    public ExerciseStore(DietController dc)
    {
        listener = dc;
        store = null;
        exerciseNames = null;
        calorieValues = null;
        slotUsed = null;
        slotRecordIds = null;
        busy = true;
        ready = true;
        trackRecord = 0;
        errorTitle = errorMessage = "";
    }

    /**
     * Overwrites record 1 of the track store without creating it, so it relies on run having
     * created the store. Any storage failure is dropped.
     */
    public final void saveTrackRecord()
    {
        try
        {
            store = RecordStore.openRecordStore("Traccia degli esercizi", false);
            store.setRecord(1, new byte[] { trackRecord }, 0, 1);
            store.closeRecordStore();
            store = null;
        }catch(RecordStoreException e)
        {
            // ignore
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
     * Deletes each record of the exercise store, then the store itself, and stops the scan at the
     * first match; the track store is left as it is. Returns false, with errorTitle and
     * errorMessage set, if any step fails.
     */
    public final boolean eraseAll()
    {
        boolean retval = true;
        busy = true;
        // A null list means there are no stores, so the loop is skipped and only the reset below
        // runs.
        String[] stores = RecordStore.listRecordStores();
        if(stores != null)
        {
            for(int i=0; i<stores.length; i++)
            {   
                if(stores[i].equals("Esercizio"))
                {
                    try 
                    {
                        store = RecordStore.openRecordStore("Esercizio", false);
                        // Records are deleted one by one before the store is dropped. A failure
                        // part way through leaves the remaining records.
                        RecordEnumeration re = store.enumerateRecords(null, null, false);
                        while (re.hasNextElement())
                        {
                            int index = re.nextRecordId();
                            store.deleteRecord(index);
                        }
                        store.closeRecordStore();
                        store = null;
                        RecordStore.deleteRecordStore("Esercizio");
                    }catch(RecordStoreNotFoundException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Error finding stored exercise data to erase. (debug = " + e.getMessage() + ")";
                        retval = false;
                    }catch(InvalidRecordIDException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Exercise erasing failed. (debug = " + e.getMessage() + ")";
                        retval = false;
                    }catch(RecordStoreNotOpenException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed to erase. (debug = " + e.getMessage() + ")";
                        retval = false;
                    }catch (RecordStoreFullException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Error erasing exercises. (debug = " + e.getMessage() + ")";
                        retval = false;
                    }catch (RecordStoreException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Error occured while trying to erase exercises. (debug = " + e.getMessage() + ")";
                        retval = false;
                    }finally
                    {
                        // Ensure that if we choked at any point, we do our darnedest to clean up and
                        // not have a wide-open store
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
        // Defaults are restored on a separate thread even when erasing failed, so this method
        // returns before the tables are refilled. busy, set true above, turns false only when
        // initDefaults ends.
        new Thread()
        {
            public void run()
            {
                initDefaults();
            }
        }.start();
        return retval;
    }

    /**
     * Resets the in-memory table to 21 built-in exercises and replaces the slot arrays, so every
     * slot is marked unsaved. Nothing is written to storage.
     */
    private void initDefaults()
    {
        busy = true;
        // Slot 0, "Inserisci i Valori", pairs with calorie value 0; the other 20 slots are named
        // exercises.
        exerciseNames = new String[] { 
            "Inserisci i Valori",
            "Aerobica, Alto Impatto",
            "Badminton",
            "Pallacanestro",
            "Boxe, Sacco Appeso",
            "Canoismo, Moderato",
            "Criket",
            "Ciclismo, Moderato",
            "Golf",
            "Hockey",
            "Corsa",
            "Judo, Karate",
            "Rugby",
            "Sci",
            "Squash",
            "Calcio",
            "Nuoto",
            "Tennis",
            "Pallavolo",
            "Passeggiata",
            "Sollevamento Pesi"
        };
        // Defaults
        calorieValues = new int[] {
            0,
            117,
            117,
            133,
            100,
            117,
            83,
            66,
            66,
            133,
            133,
            167,
            167,
            117,
            200,
            167,
            167,
            117,
            133,
            58,
            100
        };
        // Fresh arrays forget any record IDs learned from storage, so after a reset the next save
        // of a slot adds a new record.
        slotUsed= new boolean[21];
        slotRecordIds = new byte[21];
        ready = true;
        busy = false;
    }

   /**
    * Saves one slot; the slot must be 0 to 20 and the tables must be filled. Returns true without
    * writing when the name matches and the stored value equals calories * 10. Otherwise it writes
    * the record and updates the table, and on failure it returns false with an error set.
    */
   public final boolean saveExercise(int slot, String exerciseName, int calories)
    {
        int newCalories = calories * 10;
        if(this.exerciseNames[slot].equals(exerciseName) && this.calorieValues[slot] == newCalories)
        {
            return true;
        }
        byte[] data;
        boolean create = true;
        boolean retval = true;
        // The store is opened with create true only when no store named "Esercizio" is listed yet.
        String[] stores = RecordStore.listRecordStores();
        if(stores != null)
        {
            for(int i=0; i<stores.length; i++)
            {   
                if(stores[i].equals("Esercizio"))
                {
                    create = false;
                    break;
                }
            }
        }
        try 
        {
            // store exercise as [ 0 = slot#, 1-28 = utf8 exercise name followed by 0,
            // 30,31,32,33 = calorieValue of exercise as int ]
            store = RecordStore.openRecordStore("Esercizio", create);
            // Byte 0 holds the slot and bytes 1 to 28 the name in the platform's default encoding,
            // followed by a 0 terminator. Bytes 30 to 33 hold the calories, high byte first.
            // Unused bytes stay 0 from the new array.
            data = new byte[34];
            data[0] = (byte)slot;
            byte[] nameBytes = exerciseName.getBytes();
            // Names are cut to 28 bytes, so the terminator lands at index 29 or earlier; a 40-byte
            // name keeps its first 28 bytes.
            int len = nameBytes.length > 28 ? 28 : nameBytes.length;
            System.arraycopy(nameBytes, 0, data, 1, len);
            System.out.println("New calories: " + newCalories);
            // newCalories / 10 gives back the calories argument, and that value goes into the
            // record and into calorieValues.
            int correctedCalories = newCalories / 10;
            data[1+len] = (byte)0; // terminator
            // Write calorie info in the last 4 bytes:
            data[data.length-4] = (byte)((correctedCalories >> 24) & 0xff);
            data[data.length-3] = (byte)((correctedCalories >> 16) & 0xff);
            data[data.length-2] = (byte)((correctedCalories >> 8) & 0xff);
            data[data.length-1] = (byte)(correctedCalories & 0xff);
            // A slot that already has a record is rewritten in place. Otherwise the next record ID
            // is read before addRecord, so the ID kept for the slot matches the record just added.
            int id = -1;
            if(slotUsed[slot])
            {
                store.setRecord(slotRecordIds[slot], data, 0, data.length);
            }else
            {
                slotUsed[slot] = true;
                id = store.getNextRecordID();
                slotRecordIds[slot] = (byte)id;
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
            // The table is updated only after the store closed without error, so a failed save
            // keeps the previous name and value.
            this.exerciseNames[slot] = exerciseName;
            this.calorieValues[slot] = correctedCalories;
            ready = true;
        }catch (RecordStoreNotFoundException rnf)
        {
            errorTitle = "Storage error";
            errorMessage = "Cannot find the persistant storage for the exercises. (debug = " + rnf.getMessage() + ")";
            retval = false;
        }catch (RecordStoreFullException e)
        {
            errorTitle = "Storage error";
            errorMessage = "No more space left to store exercises on your phone. (debug = " + e.getMessage() + ")";
            retval = false;
        }catch (RecordStoreNotOpenException e)
        {
            errorTitle = "Storage error";
            errorMessage = "Cannot access persistant storage - failed to open. (debug = " + e.getMessage() + ")";
            retval = false;
        }catch (InvalidRecordIDException e)
        {
            errorTitle = "Storage error";
            errorMessage = "Exercise storage failed. (debug = " + e.getMessage() + ")";
            retval = false;
        }catch (RecordStoreException e)
        {
            errorTitle = "Storage error";
            errorMessage = "Exercise storage failed. (debug = " + e.getMessage() + ")";
            retval = false;
        }catch(IllegalArgumentException iae)
        {
            // The first 11 characters of the exception message become the title, and the whole
            // message becomes the body.
            errorTitle = iae.getMessage().substring(0, 11);
            errorMessage = iae.getMessage();
            retval = false;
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

        return retval;
    }

    /**
     * Loads the table: defaults first, then the saved slots over them, then the track byte. Each
     * failure sets the error and calls listener.showNotice(this), but the scan goes on.
     */
    public final void run()
    {
        initDefaults();

        // initDefaults cleared busy, so it is set again for the load.
        busy = true;
        String[] stores = RecordStore.listRecordStores();
        boolean needsTrackStore = true;
        if(stores != null)
        {
            for(int i=0; i<stores.length; i++)
            {   
                if(stores[i].equals("Esercizio"))
                {
                    try 
                    {
                        byte[] data;
                        store = RecordStore.openRecordStore("Esercizio", false);
                        RecordEnumeration re = store.enumerateRecords(null, null, false);
                        while (re.hasNextElement())
                        {
                            int index = re.nextRecordId();
                            data = store.getRecord(index);
                            // store exercise as [ 0 = slot#, 1-28 = utf8 exercise name followed by 0,
                            // 30,31,32,33 = calorieValue of exercise as int ]
                            int slot = data[0];
                            String name = null;
                            // Scans bytes 1..29 for the 0 terminator. The name is the bytes from
                            // index 1 up to it, so a terminator at 9 gives an 8-byte name. Without
                            // a terminator, all 29 bytes from index 1 are used.
                            int nameLength = 1 + 28; // Scheme to stop at 0
                            for(int j=1; j<=nameLength; j++)
                            {
                                if(data[j] == 0)
                                {
                                    // we found the ending of the string
                                    nameLength = j - 1;
                                    name = new String(data, 1, nameLength);
                                    break;
                                }
                            }
                            if(name == null)
                            {
                                // no ending was found
                                name = new String(data, 1, nameLength);
                            }
                            // Rebuilds the calorie value from bytes 30 to 33, the positions
                            // saveExercise writes it to.
                            int calories = (data[30] << 24 & 0xff) +
                                            ((data[31] & 0xff) << 16) +
                                            ((data[32] & 0xff) << 8) +
                                            (data[33] & 0xff);
                            slotUsed[slot] = true;
                            exerciseNames[slot] = name;
                            calorieValues[slot] = calories;
                            // Keeping the record ID lets a later saveExercise on this slot rewrite
                            // this record instead of adding another.
                            slotRecordIds[slot] = (byte)index;
                        }
                        store.closeRecordStore();
                        store = null;
                    }catch (RecordStoreNotFoundException rnf)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot find the persistant storage for the exercises. (debug = " + rnf.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreFullException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "No more space left to store exercises on your phone. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreNotOpenException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed to open. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (InvalidRecordIDException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Reading exercises from storage failed. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Reading exercises from storage failed. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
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
                    // The scan goes on, so a track store listed after "Esercizio" is read too.
                    continue;
                }else if(stores[i].equals("Traccia degli esercizi"))
                {
                    // Set before reading, so a store that exists but fails to read is not
                    // recreated below.
                    needsTrackStore = false;
                    try
                    {
                        store = RecordStore.openRecordStore("Traccia degli esercizi", false);
                        // Only byte 0 of record 1 is used.
                        byte[] tr = store.getRecord(1);
                        trackRecord = tr[0];
                        store.closeRecordStore();
                        store = null;
                    }catch (RecordStoreNotFoundException rnf)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot find the persistant storage for the foods. (debug = " + rnf.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreFullException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "No more space left to store foods on your phone. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreNotOpenException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed to open. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (InvalidRecordIDException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Reading foods from storage failed. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
                    }catch (RecordStoreException e)
                    {
                        errorTitle = "Storage error";
                        errorMessage = "Reading foods from storage failed. (debug = " + e.getMessage() + ")";
                        listener.showNotice(this);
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
            }
        }
        // Runs when no track store is listed. It creates the store with the current trackRecord as
        // its first record, which is ID 1 in a new store and is the record saveTrackRecord
        // overwrites.
        if(needsTrackStore)
        {
            try
            {
                store = RecordStore.openRecordStore("Traccia degli esercizi", true);
                store.addRecord(new byte[] { trackRecord }, 0, 1);
                store.closeRecordStore();
                store = null;
            }catch (RecordStoreException e)
            {
                // ignore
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
        // Cleared only after both stores have been read or created.
        busy = false;
    }
}
