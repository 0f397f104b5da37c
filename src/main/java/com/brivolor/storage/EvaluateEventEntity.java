package com.brivolor.storage;

import java.io.Serializable;

/**
 * The custom settings used for the Evaluate event object: the value whose tags are replaced.
 *
 */
public class EvaluateEventEntity implements Serializable {

    public String getValue()
    {   return value;
    }
    public void setValue( String value )
    {   this.value = value;
    }

    private String value = null;
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

}
