/*
 * Parcelable holder for one asset entry: an id, a height, a width and a list of AELayersData.
 * writeToParcel and the Parcel constructor must use the same field order (id, h, w, layers),
 * because values in a Parcel carry no names.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AEAssetsData implements Parcelable {

    private String id;
    private int h;
    private int w;
    private List<AELayersData> layers;

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<AELayersData> getLayers() {
        return layers;
    }

    public void setLayers(List<AELayersData> layers) {
        this.layers = layers;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.h);
        dest.writeInt(this.w);
        // A null layers list is written as a marker and read back as null by createTypedArrayList,
        // so null survives the round trip instead of becoming an empty list.
        dest.writeTypedList(this.layers);
    }

    public AEAssetsData() {
    }

    protected AEAssetsData(Parcel in) {
        this.id = in.readString();
        this.h = in.readInt();
        this.w = in.readInt();
        this.layers = in.createTypedArrayList(AELayersData.CREATOR);
    }

    /**
     * Lets Parcel rebuild instances, including the items of the assets list that AEJsonData reads.
     */
    public static final Creator<AEAssetsData> CREATOR = new Creator<AEAssetsData>() {
        @Override
        public AEAssetsData createFromParcel(Parcel source) {
            return new AEAssetsData(source);
        }

        @Override
        public AEAssetsData[] newArray(int size) {
            return new AEAssetsData[size];
        }
    };
}
