package unnamed;

/**
 * Saves every store, then ends the MIDlet. The Esci cell and the Esci command start it once the
 * main menu shows "Salvataggio dei Dati...".
 */
public final class SaveThread extends Thread
{
    private DietController app;
    private DataStore data;

    public SaveThread(DietController app, DataStore data)
    {
        this.app = app;
        this.data = data;
    }

    public final void run()
    {
        app.saveAll();
        data.save();
        app.app.notifyDestroyed();
    }
}
