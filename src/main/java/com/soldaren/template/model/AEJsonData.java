/*
 * Parcelable container for two public lists, assets of AEAssetsData and layers of AELayersData,
 * which callers assign directly because there are no accessors.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AEJsonData implements Parcelable {

    public ArrayList<AEAssetsData> assets;
    public ArrayList<AELayersData> layers;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // assets is written before layers and must be read in the same order; each item is
        // parcelled by its own type's writeToParcel, and a null list reads back as null.
        dest.writeTypedList(this.assets);
        dest.writeTypedList(this.layers);
    }

    public AEJsonData() {
    }

    protected AEJsonData(Parcel in) {
        this.assets = in.createTypedArrayList(AEAssetsData.CREATOR);
        this.layers = in.createTypedArrayList(AELayersData.CREATOR);
    }

    public static final Creator<AEJsonData> CREATOR = new Creator<AEJsonData>() {
        @Override
        public AEJsonData createFromParcel(Parcel source) {
            return new AEJsonData(source);
        }

        @Override
        public AEJsonData[] newArray(int size) {
            return new AEJsonData[size];
        }
    };
}
