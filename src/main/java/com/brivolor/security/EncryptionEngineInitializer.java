package com.brivolor.security;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 *      The initializer used to start the encryption distributed engine.  For
 * each engine that is started up there is an associated instance of this class
 * that is used for initializing the engine.
 *
 */
public class EncryptionEngineInitializer
   extends DistributedEngineInitializer {

    /** Serial version UID. */
    private static final long serialVersionUID = 905549851649088162L;

    /** Constructor */
    public EncryptionEngineInitializer()
    {   super();
    }

    /** Constructor */
    public EncryptionEngineInitializer( String engineName ) {
        super(engineName);
    }

    /** Gets the number of shred wipe passes to conduct when shredding the
        decrypted file. */
    public int getShredPasses() {
        return shredPasses;
    }
    /** Sets the number of shred wipe passes to conduct when shredding the
        decrypted file. */
    public void setShredPasses( int value ) {
        shredPasses = value;
    }
    /** Gets if the encrypted file should be deleted after the decryption
        completes successfully. */
    public boolean getDeleteAfterEncryptionDefault()
    {   return deleteAfterEncryptionDefault;
    }
    /** Sets if the encrypted file should be deleted after the decryption
        completes successfully. */
    public void setDeleteAfterEncryptionDefault( boolean value )
    {   deleteAfterEncryptionDefault = value;
    }
    /** Gets if the decrypted file should be overwritten.*/
    public boolean getOverwriteEncryptionDefault()
    {   return overwriteEncryptionDefault;
    }
    /** Sets if the decrypted file should be overwritten.*/
    public void setOverwriteEncryptionDefault( boolean value )
    {   overwriteEncryptionDefault = value;
    }
    /** Gets if folders within folders should be included in the encryption
        process. */
    public boolean getRecursiveDefault()
    {   return recursiveDefault;
    }
    /** Sets if folders within folders should be included in the encryption
        process. */
    public void setRecursiveDefault( boolean value )
    {   recursiveDefault = value;
    }

    /** Gets if the system tray icon should be shown during the decryption. */
    public boolean getShowSystemTrayIcon() {
        return showSystemTrayIcon;
    }
    /** Sets if the system tray icon should be shown during the decryption. */
    public void setShowSystemTrayIcon( boolean value ) {
        showSystemTrayIcon = value;
    }
    /** Gets if the file should be opened within the default program after
        decryption. */
    public boolean getOpenFileAfterDecryption() {
        return openFileAfterDecryption;
    }
    /** Sets if the file should be opened within the default program after
        decryption. */
    public void setOpenFileAfterDecryption( boolean value ) {
        openFileAfterDecryption = value;
    }
    /** Gets number of milliseconds that pass when a decrypted file lock has
        been expired. */
    public long getSessionExpiration() {
        return sessionExpiration;
    }
    /** Sets number of milliseconds that pass when a decrypted file lock has
        been expired. */
    public void setSessionExpiration( long value ){
        sessionExpiration = value;
    }
    
    /** Number of shred wipe passes to conduct when shredding the decrypted
        file. */
    private int shredPasses = 1;
    /** If the encrypted file should be deleted. */
    private boolean deleteAfterEncryptionDefault = false;
    /** If the encrypted file should be overwritten. */
    private boolean overwriteEncryptionDefault = true;
    /** If folders within folders should be included in encryption. */
    private boolean recursiveDefault = false;
    /** If the system icon should be shown. */
    private boolean showSystemTrayIcon = true;
    /** If the decrypted file should be opened. */
    private boolean openFileAfterDecryption = false;
    /** The number of milleseconds before a file lock expires. */
    private long sessionExpiration = 300000;
    
}
