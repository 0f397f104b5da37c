package com.brivolor.storage;

import java.io.Serializable;

/**
 * The custom settings used for the Write To Log event object: the log file, and the text that
 * is appended to it.
 *
 */
public class WriteToLogEventEntity implements Serializable {

    public String getLogFileName()
    {   return logFileName;
    }
    public void setLogFileName( String value )
    {   logFileName = value;
    }
    public String getTextToWrite()
    {   return textToWrite;
    }
    public void setTextToWrite( String value )
    {   textToWrite = value;
    }

    private String logFileName = null;
    private String textToWrite = null;
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

}
