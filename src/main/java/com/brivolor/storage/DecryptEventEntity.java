package com.brivolor.storage;

import java.io.Serializable;

/**
 * The custom settings used for the Decrypt event object.  But note that
 * the password and verify password are always encrypted.
 *
 */
public class DecryptEventEntity implements Serializable {
    
    public String getPassword()
    {   return password;
    }
    public void setPassword( String value )
    {   password = value;
    }
    public String getVerifiedPassword()
    {   return verifiedPassword;
    }
    public void setVerifiedPassword( String value )
    {   verifiedPassword = value;
    }
    
    private String password = null;
    private String verifiedPassword = null;
    /** Serial version UID. */
    private static final long serialVersionUID = -2203155849707289629L;

}
