/*
 * Returns the event's stored value with its tags replaced, using the source the event fires on.
 * execute loads an EvaluateEventEntity from the settings and hands its value to replaceTags.
 * replaceTags delegates to Event's tag replacement and, when the source is an ArrayList, also
 * fills numbered parameter tags from a list of strings. On save, the settings are only
 * type-checked, and every source is supported.
 */
package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;

import java.util.ArrayList;

/**
 * A event which evaluates a value, replacing the tags within it.
 *
 */
public class EvaluateEvent extends Event {

    public byte[] getEmptySettings()
    throws DataResourceException
    {
        EvaluateEventEntity ee = new EvaluateEventEntity();
        
        return Event.getSettingsFromObject(ee);        
    }

    public byte[] updateSettingsBeforeSave( StorageEngine se, byte[] settings )
    throws DataResourceException
    {   Object o = Event.getObjectFromSettings(settings);

        // Only the type of the settings is checked; the bytes are saved exactly as given.
        if (!(o instanceof EvaluateEventEntity)) {
            throw 
                new DataResourceException("The evaluate event save failed because the supplied settings was not an EvaluateEventEntity object.");
        }
            
        return settings;
            
    }
    
    public boolean isSupported( StorageEngine se, Object source )
    {
        return true;
    }
    
    public Object execute( StorageEngine se, String action, String event, 
        boolean before, Object source, Object oldSource
    ,   Object[] previousResults, ArrayList previousEvents )
    throws DataResourceException, FriendlyException, VetoException {
                              
        // Load the custom settings for this event.
        Object o = Event.getObjectFromSettings(getSettings());

        if (!(o instanceof EvaluateEventEntity)) {
            throw 
                new DataResourceException("The evaluate event failed because the supplied settings was not an EvaluateEventEntity object.");
        }
            
        EvaluateEventEntity ee = (EvaluateEventEntity)o;

        String val = ee.getValue();

        // A missing value yields the literal text NULL rather than null.
        if ( val == null ) {
            
            return "NULL";
            
        } else {
        
            return replaceTags(se,action,event,before,source,previousResults,val,true);
                
        }
            
    }

    protected String replaceTags(StorageEngine se, String action, String event, boolean before
    ,   Object source, Object[] previousResults, String value, boolean keepTagOnFailure )
    throws DataResourceException
    {   
        // An ArrayList source is a pair: element 0 is the real source for Event's tags, and
        // element 1, if present, is an ArrayList of String parameters. An empty list returns the
        // value unchanged.
        if ( source instanceof ArrayList ) {
            
            ArrayList al = (ArrayList)source;
            
            if ( al.size() > 0 ) {
                
                Object realSource = al.get(0);
                
                // The caller's keepTagOnFailure is ignored on this path, and true is always
                // passed.
                value = super.replaceTags(se, action, event, before, realSource
                ,   previousResults, value, true);
                                
                if ( al.size() > 1 ) {
                
                    ArrayList parms = (ArrayList)al.get(1);
                    
                    int x;

                    // Tags are numbered from 1: with parms ["a", null], %parameter[1]% becomes a
                    // and %parameter[2]% becomes NULL.
                    for ( x = 1; x <= parms.size(); x++ ) {

                        String val = (String)parms.get(x-1);

                        if ( val == null ) {
                            val = "NULL";
                        }

                        value = StringValue.replaceAll(value,"%parameter["+x+"]%",val);
                    }
                    
                }
            }
        } else {
            // Any other source goes straight to Event's replacement with the caller's flag.
            value = super.replaceTags(se, action, event, before, source
            ,   previousResults, value, keepTagOnFailure);
        }
        
        return value;
    }
    
}
