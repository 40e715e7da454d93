/*
 * Holds one image frame: its raw bytes, width, height and stride, a serial string, an id and the
 * time the object was created, and it can travel between Android components as a Parcelable.
 * label, type and pixelStride are set only through the public fields or when the object is read
 * from a parcel. getFormatName builds a file-style name from these values. writeToParcel and the
 * Parcel constructor must keep the same field order, because a parcel is read back in the order it
 * was written.
 */
package com.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XCImage implements Parcelable {


    /**
     * The constructor keeps the caller's array reference, so later changes to that array show up
     * here.
     */
    public byte[] data;

    public int width;
    public int height;
    public int stride;

    public String sn;

    public int id;

    public Date timeStamp;


    public String label;
    public int type;
    public int pixelStride;


    /**
     * timeStamp is taken when the object is created, not passed in, so it marks construction time.
     */
    public XCImage(byte[] data,int width, int height,int stride,int id,String sn) {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.sn = sn;
        this.id = id;
        this.timeStamp = new Date();
        this.data = data;
    }

    public byte[] getData(){
        return  this.data;
    }

    public String getFormatName()
    {

        // "HH" is the 24-hour clock, so morning and evening times give different digits. The stamp
        // is always 17 digits, e.g. sn_<17 digits>_3_640_480_640.
        DateFormat   sdf  =  new  SimpleDateFormat("yyyyMMddHHmmssSSS");
        // String concatenation writes a null sn as "null". The timestamp uses the default time
        // zone because no zone is set on the formatter, and a new formatter is made per call
        // because SimpleDateFormat is not thread-safe.
        return this.sn + "_" + sdf.format(timeStamp) +"_" + id + "_" + width + "_" + height +"_"+ stride;
    }


    public int getHeight() {
        return height;
    }

    public int getId(){
        return id;
    }

    public String getSn() {
        return sn;
    }

    public int getStride() {
        return stride;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in XCImage(Parcel).
        dest.writeString(this.sn);
        dest.writeString(this.label);
        dest.writeInt(this.id);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.stride);
        // Stored as epoch milliseconds; timeStamp must be non-null, which both constructors
        // ensure.
        dest.writeLong(this.timeStamp.getTime());

        dest.writeInt(this.type);
        dest.writeInt(this.pixelStride);
        dest.writeByteArray(this.data);
    }


    /**
     * Android uses this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<XCImage> CREATOR = new Creator<XCImage>() {
        public XCImage createFromParcel(Parcel in) {
            return new XCImage( in);
        }

        public XCImage[] newArray(int size) {
            return new XCImage[size];
        }
    };


    public XCImage(Parcel in) {
        try{
            this.sn = in.readString();
            this.label = in.readString();
            this.id = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.stride = in.readInt();
            this.timeStamp  = new Date(in.readLong());
            this.type  = in.readInt();
            this.pixelStride= in.readInt();
            // createByteArray reads back the written length, so the array matches what the sender
            // wrote, including null.
            this.data = in.createByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Wrapping the failure makes a bad parcel fail at once, rather than returning a
            // half-filled object.
            throw new RuntimeException(e);
        }

    }


}
