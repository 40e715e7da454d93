package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

class DataFieldCreator implements Parcelable.Creator
{
    public QrPaymentData[] newArray2 (int size)
    {
        return (QrPaymentData[]) _dispatch (2, size);
    }//end method newArray2
    
    public QrPaymentData createFromParcelImpl (Parcel in)
    {
        return (QrPaymentData) _dispatch (75092, in);
    }//end method createFromParcelImpl
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int key, Object ... args)
    {
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 2:
                return new QrPaymentData[((Integer) args[0]).intValue ()];
            case 230:
                return createFromParcelImpl ((Parcel) args[0]);
            case 675:
                return newArray2 ((Integer) args[0]);
            case 1:
                return new QrPaymentData ((Parcel) args[0]);
            default:
                return null;
        }//end switch key
    }//end method _dispatch
    
    @Override
    public Object createFromParcel (Parcel in)
    {
        return _dispatch (117175, in);
    }//end method createFromParcel
    
    @Override
    public Object[] newArray (int size)
    {
        return (Object[]) _dispatch (113927, size);
    }//end method newArray
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke


}//end class DataFieldCreator
