package orion.acquila.libra.support;

import com.pelriren.softpos.model.request.FieldFormat;
import com.squareup.moshi.Json;

public class DataField
{
    @Json(name = "tag")
    private String tag;
    
    @Json(name = "value")
    private String value;
    
    @Json(name = "fieldFormat")
    private FieldFormat fieldFormat;
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int dispatchKey, Object ... arguments)
    {
        switch (dispatchKey % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 2:
                return tag;
            case 3:
                return value;
            case 1:
                return fieldFormat;
            
            case 4:
                fieldFormat = (FieldFormat) arguments[0];
                break;
            
            case 5:
                tag = (String) arguments[0];
                break;
            case 6:
                value = (String) arguments[0];
                break;
        }//end switch dispatchkey
        return null;
    }//end method _dispatch
    
    public static CommandBuffer parseBytes (byte [] array)
    {
        return (CommandBuffer) _dispatchStatic (4932, new Object [] {array});
    }//end method parseBytes
    
    public String getValue ()
    {
        return (String) _dispatch (52936);
    }//end method getValue
    
    public void setValue (String value)
    {
        _dispatch (40629, value);
    }//end method setValue
    
    public String getTag ()
    {
        return (String) _dispatch (87403);
    }//end method getTag
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    public void setFieldFormat (FieldFormat fieldFormat)
    {
        _dispatch (32010, fieldFormat);
    }//end method setFieldFormat
    
    public FieldFormat getFieldFormat ()
    {
        return (FieldFormat) _dispatch (105867);
    }//end method getFieldFormat
    
    public void setTag (String tag)
    {
        _dispatch (48014, tag);
    }//end method setTag
    
    public static Object _dispatchStatic (int key, Object ... args)
    {
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 8:
                return SecureDataCodec.parse ((byte[]) args[0]);
        }//end switch key
        return null;
    }//end method _dispatchStatic

    public String getKey() {
        return "";
    }


}//end class DataField
