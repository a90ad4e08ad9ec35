package com.wirefile;

import javax.microedition.midlet.MIDlet;

import unnamed.DietController;

/**
 * The MIDlet the phone starts. The controller is built on the first startApp only; a later
 * startApp, after a pause, shows the screen that pauseApp remembered.
 */
public final class Application extends MIDlet
{
    private DietController controller = null;

    public void startApp()
    {
        if(controller == null)
        {
            controller = new DietController(this);
        }
        controller.restoreScreen();
    }

    public void pauseApp()
    {
        controller.rememberScreen();
    }

    /**
     * Saves the stores as SaveThread does, but leaves ending the MIDlet to the phone.
     */
    public void destroyApp(boolean unconditional)
    {
        if(controller != null)
        {
            controller.saveAll();
            controller.dataStore.save();
        }
    }
}
