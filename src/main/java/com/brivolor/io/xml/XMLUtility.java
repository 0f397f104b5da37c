package com.brivolor.io.xml;

import com.brivolor.exception.DataResourceException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A utility to encode or decode XML.  This class is wrapper around the
 * "XStream" library.
 */
public final class XMLUtility
{   private XMLUtility(){}
    
    /**
     * Decode a XML string into an object.
     *
     * @param   xmlString    The XML representation of the object.
     * @return  The object decoded from the given string.
     * @exception   DataResourceException Thrown if a problem occured.
     */
        public static final Serializable decode(String xmlString)
      throws DataResourceException
    {   
        return decode(xmlString.getBytes());
    }

    /**
     * Decode a Unincode XML string into an object.
     *
     * @param   xmlString    The XML representation of the object.
     * @return  The object decoded from the given string.
     * @exception   DataResourceException Thrown if a problem occured.
     */
        public static final Serializable decodeUnicode(String xmlString)
      throws DataResourceException
    {   
        try {
        return decode(xmlString.getBytes(Charset.defaultCharset().name()));
        } catch ( UnsupportedEncodingException ee ) {
            throw new DataResourceException(ee.getMessage(),ee);
        }
    }
    
    /**
     * Decode a XML string into an object.
     *
     * @param   data    The XML representation of the object.
     * @return  The object decoded from the given string.
     * @exception   DataResourceException Thrown if a problem occured.
     */
    public static final Serializable decode(final byte[] data)
      throws DataResourceException
    {   try {
            try {
            
                XStream xstream =
                    new XStream(new PureJavaReflectionProvider()) {
                    
                    protected MapperWrapper wrapMapper(MapperWrapper next) 
                    {   return new MapperWrapper(next) {
                            
                        public boolean shouldSerializeMember(Class definedIn,String fieldName) {
                            
                            if (definedIn == Object.class) {
                                
                                try {
                                    return realClass(fieldName) != null;
                                } catch (Exception e) {
                                    return false;
                                }
                                
                            } else {
                                
                                return super.shouldSerializeMember(definedIn, fieldName);
                                
                            }
                            
                        }
                    
                        };
                    }
                    
                    };
                
                return (Serializable)xstream.fromXML(new InputStreamReader(new ByteArrayInputStream(data)));
        
            } catch ( IllegalArgumentException iee ) {
                
                if ( iee.getMessage().contains("XPP3 pull parser library not present.") ) {
        
                    XStream xstream =
                        new XStream(new DomDriver()) {
                            
                        protected MapperWrapper wrapMapper(MapperWrapper next) 
                        {   return new MapperWrapper(next) {
                            
                            public boolean shouldSerializeMember(Class definedIn,String fieldName) {
                                
                                if (definedIn == Object.class) {
                                    
                                    try {
                                        return realClass(fieldName) != null;
                                    } catch (Exception e) {
                                        return false;
                                    }
                                    
                                } else {
                                    
                                    return super.shouldSerializeMember(definedIn, fieldName);
                                    
                                }
                                
                            }
                            
                            };
                    }
                        
                        };
                    
                    return (Serializable)xstream.fromXML(new InputStreamReader(new ByteArrayInputStream(data)));
                        
                } else {
                    throw iee;
                }
            }
            
        } catch (Throwable t) {
            
            throw new DataResourceException("Error decoding the specified XML string '"+new 
                String(data)+"'.  Specific error message: "+t.getMessage(),t);
            
        }

    }
    
    /**
     * Encode an object into a UNICODE XML string.
     *
     * @param   object  The object to convert to XML.
     * @return  The XML string.
     */
    public static final String encodeUnicode( Serializable object )
    throws DataResourceException
    {  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        try {
        
        Writer writer = new OutputStreamWriter(outputStream,"UTF-16");
        
        XStream xstream = new XStream();

        xstream.toXML(object,writer);

        return outputStream.toString("UTF-16");
        
        } catch ( UnsupportedEncodingException ee ) {
            throw new DataResourceException(ee.getMessage(),ee);
        }
        
    }


    /**
     * Encode an object into a UTF-16 XML string.
     *
     * @param   object  The object to convert to XML.
     * @return  The XML string.
     */
    public static final String encodeUTF16( Serializable object )
    throws DataResourceException
    {  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        try {

        Writer writer = new OutputStreamWriter(outputStream);

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-16\" ?>");
        
        XStream xstream = new XStream();

        xstream.toXML(object,writer);

        return outputStream.toString();
        
        } catch ( UnsupportedEncodingException ee ) {
            throw new DataResourceException(ee.getMessage(),ee);
        } catch ( IOException ioe ) {
            throw new DataResourceException(ioe.getMessage(),ioe);
        }

    }    

    /**
     * Encode an object into a XML string.
     *
     * @param   object  The object to convert to XML.
     * @return  The XML string.
     */
    public static final String encode( Serializable object )
    throws DataResourceException
    {  
        XStream xstream = new XStream();

        return xstream.toXML(object);
        
    }
    
    /**
     * Encode an object into a more compact XML string.
     *
     * @param   object  The object to convert to XML.
     * @return  The XML string.
     */
    public static final String encodeCompact( Serializable object )
    throws DataResourceException
    {  
        XStream xstream = new XStream();
        
        StringWriter sw = new StringWriter();
        
        xstream.marshal(object,new CompactWriter(sw));

        return sw.toString();
        
    }
    
    /**
     * Encode special characters in a string, that by themselves can't be
     * encased in a XML CDATA tag.
     *
     * @param   text   The text to sanitize.
     * @return  The sanitized XML value.
     */
    public static String encodeString(String text) {
  
        int[] chars = {'&','<','>','\"','=','\''};
        
        for ( int i = 0; i < chars.length; i++ ) {
                                
            text = text.replaceAll(String.valueOf((char)chars[i]),"&#"+chars[i]+";");
                        
        }
        
        return text;
        
    }
    
    /**
     * Decode special characters in an XML string.
     *
     * @param   inpValue   The text to sanitize.
     * @return  The sanitized string decoded from XML.
     */
    public static String decodeString(String inpValue) {
        
        String outValue = new String(inpValue);
                
        outValue = outValue.replaceAll("&lt;","<");
        outValue = outValue.replaceAll("&gt;",">");
        outValue = outValue.replaceAll("&apos;","\\'");
        outValue = outValue.replaceAll("&quot;","\"");
        
        // The ampersand comes last, so that what encodeString writes is decoded once.
        int[] chars = {'<','>','\"','=','\''};
        
        for ( int i = 0; i < chars.length; i++ ) {
            outValue = outValue.replaceAll("&#"+chars[i]+";",String.valueOf((char)chars[i]));
        }
        
        outValue = outValue.replaceAll("&amp;","&");
        outValue = outValue.replaceAll("&#38;","&");
    
        return outValue;
        
    }
    
}
