/*
 * Parcelable wrapper around a single string so it can travel in a Bundle or Intent; the parcel
 * carries only that string.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQDescription implements Parcelable {

    private String text;

    /**
     * Android uses this creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<FAQDescription> CREATOR
            = new Parcelable.Creator<FAQDescription>() {
        public FAQDescription createFromParcel(Parcel in) {
            return new FAQDescription(in);
        }

        public FAQDescription[] newArray(int size) {
            return new FAQDescription[size];
        }
    };

    public FAQDescription() {}

    public FAQDescription(String text) {
        this.text = text;
    }

    /**
     * Reads the one string that writeToParcel writes; the two must stay in step.
     */
    protected FAQDescription(Parcel in) {
        text = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public final String getText() {
        return text;
    }}
