/*
 * FAQ topic and description pair, filled by Gson from the "topic" and "description" keys and
 * passable as a Parcelable. The parcel form writes both strings in a fixed order, and the parcel
 * constructor reads them back in that same order.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQModel implements Parcelable {

    @Expose
    @SerializedName("topic")
    private String topic;


    @Expose
    @SerializedName("description")
    private String description;

    public static final Parcelable.Creator<FAQModel> CREATOR
            = new Parcelable.Creator<FAQModel>() {
        public FAQModel createFromParcel(Parcel in) {
            return new FAQModel(in);
        }

        public FAQModel[] newArray(int size) {
            return new FAQModel[size];
        }
    };

    /**
     * Used by Gson and by callers; both fields stay null until filled.
     */
    public FAQModel() {}

    /**
     * Topic is read first, then description, matching writeToParcel; changing the order on one
     * side only swaps the two values.
     */
    protected FAQModel(Parcel in) {
        topic = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the parcel constructor.
        dest.writeString(topic);
        dest.writeString(description);
    }

     public final String getDescription() {
        return description;
    }

    public final String getTopic() {
        return topic;
    }
}
