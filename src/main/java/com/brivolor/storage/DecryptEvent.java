/*
 * Decrypts a stored file for a HierarchyFile source, using a password kept encrypted in this
 * event's DecryptEventEntity settings. updateSettingsBeforeSave encrypts the password pair once
 * before storage, and execute later decrypts that password. For a new file, or before a saveFile
 * action, execute only flags the file to be decrypted on save. For a stored file that the
 * StorageEngine reports as encrypted, execute asks the engine to decrypt it. Results are status
 * strings, and failures are DataResourceException.
 */
package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.security.EncryptionUtility;

import java.util.ArrayList;

/**
 * A event which can decrypt a file.  
 *
 */
public class DecryptEvent extends Event {

    public byte[] getEmptySettings()
    throws DataResourceException
    {
        // A new entity has a null password and a null verified password, so the default settings
        // carry no password.
        DecryptEventEntity ee = new DecryptEventEntity();
        
        return Event.getSettingsFromObject(ee);        
    }

    /**
     * Saving twice must not encrypt twice: a password that already decrypts with ESPWD is treated
     * as stored, and the bytes are returned untouched.
     */
    public byte[] updateSettingsBeforeSave( StorageEngine se, byte[] settings )
    throws DataResourceException
    {   Object o = Event.getObjectFromSettings(settings);

        if (!(o instanceof DecryptEventEntity)) {
            throw 
                new DataResourceException("The Decrypt event save failed because the supplied settings was not an DecryptEventEntity object.");
        }
            
        DecryptEventEntity ee = (DecryptEventEntity)o;

        String pwd = ee.getPassword();
            
        try {
                    
            // Try to decrypt it.  If it works then it must already be encrypted
            // and cannot be encrypted again.
            EncryptionUtility.decryptString(pwd,ESPWD);
            
            // It must already be encrypted.  We probably are trying to save again and
            // so we don't want to encrypt it again (which would prevent us from actually 
            // saving, or require multiple save attempts to somehow actually save, which is bad).
            return settings;

        } catch ( Throwable t ) {
 
            // This is what we want.  It means the password isn't encrypted yet.
            pwd = EncryptionUtility.encryptString(pwd,ESPWD);
        
            // The verified copy is encrypted with the same key so that it can be compared with the
            // encrypted password below.
            String ver = ee.getVerifiedPassword();
            
            ver = EncryptionUtility.encryptString(ver,ESPWD);
            
            ee.setPassword(pwd);
            ee.setVerifiedPassword(ver);
            
            // The check compares the encrypted forms, and a null on either side skips it; throwing
            // here means the settings are never repackaged.
            if ( pwd != null && ver != null && !pwd.equals(ver) ) {
                throw 
                    new DataResourceException("The Decrypt event save failed because the password and verify password doesn't match.");
            }
            
            // Repackage the settings.
            settings = Event.getSettingsFromObject(ee);
            
        }
        
        // Reached only from the catch path, carrying the repackaged bytes with both passwords
        // encrypted.
        return settings;
            
    }
    
    public boolean isSupported( StorageEngine se, Object source )
    {
        // Any HierarchyFile is accepted; a String source is accepted only when it names one of the
        // listed actions, compared without regard to case.
        if ( source instanceof HierarchyFile ) {
            return true;
        } else if ( source instanceof String ) {
            String s = (String)source;
            
            if ( s.equalsIgnoreCase("eventFired") ||
                 s.equalsIgnoreCase("saveFile") ||
                 s.equalsIgnoreCase("getFile") ||
                 s.equalsIgnoreCase("deleteFile") ||
                 s.equalsIgnoreCase("searchEvent") ||
                 s.equalsIgnoreCase("checkIn") ||
                 s.equalsIgnoreCase("checkOut") ||
                 s.equalsIgnoreCase("ocrEvent") ) {
                
                return true;
            }
        }
        
        return false;
    }
    
    public Object execute( StorageEngine se, String action, String event, 
        boolean before, Object source, Object oldSource
    ,   Object[] previousResults, ArrayList previousEvents )
    throws DataResourceException, FriendlyException, VetoException {
                              
        // Load the custom settings for this event.
        Object o = Event.getObjectFromSettings(getSettings());

        if (!(o instanceof DecryptEventEntity)) {
            throw 
                new DataResourceException("The Decrypt event failed because the supplied settings was not an DecryptEntity object.");
        }
            
        DecryptEventEntity ee = (DecryptEventEntity)o;

        // Both values are still encrypted here, so a mismatch fails before any decryption is
        // tried.
        String pwd = ee.getPassword();
        String ver = ee.getVerifiedPassword();
                
        if ( pwd != null && ver != null && !pwd.equals(ver) ) {
            throw 
                new DataResourceException("The Decrypt event failed because the password and verify password doesn't match.");
        }
        
        try {
                        
            // The plaintext password is what the file and StorageEngine receive; any failure is
            // rewrapped with its message.
            pwd = EncryptionUtility.decryptString(pwd,ESPWD);
            
        } catch ( Throwable t ) {

            throw 
            new DataResourceException("Error decoding the password: "+t.getMessage(),t);
        }
             
        if (!(source instanceof HierarchyFile)) {
            throw 
                new DataResourceException("The decrypt event failed because the source was not a HierarchyFile object.");
        } else {
            HierarchyFile hf = (HierarchyFile)source;
            
            // A new file, or the before-phase of saveFile, is not decrypted by the engine yet; the
            // file is only flagged so decryption happens during the save.
            if ( Event.isNewObject(source) || (before && action.equalsIgnoreCase("saveFile")) ) {
                
                // A file that already carries a non-empty password is left unchanged, and a status
                // message is returned instead of an exception.
                if ( hf.getEncryptionPassword() != null &&
                     hf.getEncryptionPassword().length() > 0 ) {
                
                if ( hf.getName() != null ) {
                    return "'"+hf.getName()+"' already had an decryption password set.";
                } else {
                    return "File with id '"+hf.getId()+"' already had a decryption password set.";
                }
                
            }

            hf.setPasswordModeDecrypt(true);
            hf.setEncryptionPassword(pwd);

            // Only saveFile can complete this path; any other action on a new object throws.
            if ( action.equalsIgnoreCase("saveFile") ) {
                if ( hf.getName() != null ) {
                    return "'"+hf.getName()+"' will be decrypted on save.";
                } else {
                    return "File with id '"+hf.getId()+"' will be decrypted on save.";
                }
            } else {
                throw 
                    new DataResourceException("The decrypt event failed because the source is a new object.  Decryption can only be done on a 'saveFile' action for new objects.");
            }
            
            }
            
            // For a stored file, the engine's encrypted flag decides between decrypting it and
            // reporting it as already decrypted.
            if ( se.isEncrypted(hf.getId()) ) {
                
                // The file is reloaded by id so that the flags below are set on the engine's copy,
                // and its bytes are fetched when that copy has none.
                hf = se.getFile(hf.getId());
            
                if ( hf.getBytes() == null ) {
                    hf.setBytes(se.getFileBytes(hf.getId().toString()));
                }
            
                hf.setPasswordModeDecrypt(true);
                hf.setEncryptionPassword(pwd);
            
                // The engine performs the decryption itself, taking the id as a string and the
                // plaintext password.
                se.decryptFile(hf.getId().toString(),pwd);
                
                if ( hf.getName() != null ) {
                    return "'"+hf.getName()+"' decrypted.";
                } else {
                    return "File with id '"+hf.getId()+"' decrypted.";
                }
            
            } else {
                
                if ( hf.getName() != null ) {
                    return "'"+hf.getName()+"' was already decrypted.";
                } else {
                    return "File with id '"+hf.getId()+"' was already decrypted.";
                }
                
            }
            
        }

    }
        
    /**
     * Key passed to EncryptionUtility for every encryption and decryption of the password kept in
     * this event's settings.
     */
    private static final transient String ESPWD = "esdecryptevent";
    
}
