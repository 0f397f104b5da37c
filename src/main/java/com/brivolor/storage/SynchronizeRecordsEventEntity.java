package com.brivolor.storage;

import java.io.Serializable;

/**
 * The custom settings used for the Synchronize Records event object: the remote engine, the
 * time of the last successful run, whether to push or pull, and whether all tables are synced
 * instead of those of the object's type.
 *
 */
public class SynchronizeRecordsEventEntity implements Serializable {

    public String getRemoteStorageEngineName()
    {   return remoteStorageEngineName;
    }
    public void setRemoteStorageEngineName( String value )
    {   remoteStorageEngineName = value;
    }
    public String getLastTime()
    {   return lastTime;
    }
    public void setLastTime( String value )
    {   lastTime = value;
    }
    public boolean getPush()
    {   return push;
    }
    public void setPush( boolean value )
    {   push = value;
    }
    public boolean getUseObjectContext()
    {   return useObjectContext;
    }
    public void setUseObjectContext( boolean value )
    {   useObjectContext = value;
    }

    private String remoteStorageEngineName = null;
    private String lastTime = null;
    private boolean push = false;
    private boolean useObjectContext = false;
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

}
