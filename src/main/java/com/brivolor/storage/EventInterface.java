package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;

import java.util.ArrayList;

/**
 * Implemented by third party "Event" plugins.  This interface can also be
 * inherited from if you implement a custom event inherited from the default
 * (abstract) "Event" class.  An event is an object that fires whenever
 * an item doing some specific action.
 *
 */
public interface EventInterface
{
    /** Gets the settings for this event.  These settings are encoded as
        an object serialized to XML bytes.  Use the 
        Event.getObjectFromSettings method to get the saved options.
    */
    public byte[] getSettings();
    /** Gets a empty set of settings with all of the default values filled in
     * ready to use. */
    public byte[] getEmptySettings()
       throws DataResourceException;
    /** Gets a new set of settings with all of the values updated as appropriate
     * for saving.  This method is called right before the settings are saved
     * to the database. */
    public byte[] updateSettingsBeforeSave( StorageEngine se, byte[] settings )
       throws DataResourceException;
    /** Sets the settings for this event. */
    public void setSettings( byte[] settings )
       throws DataResourceException;
           
    /** Called to determine if this event is supported for the specified 
        source object. */
    public boolean isSupported( StorageEngine se, Object source );

    /** Called when the event is to be fired. */
    public Object execute( StorageEngine se, String action, String event, boolean before, Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents )
       throws DataResourceException, FriendlyException, VetoException;
    
}
