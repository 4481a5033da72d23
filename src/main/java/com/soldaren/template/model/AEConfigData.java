/*
 * Parcelable data model for one template configuration: asset paths and JSON text as strings,
 * duration and size as ints, a list of Element entries and a list of Range entries, each Range
 * holding its own RangeElement list. Every level writes its fields in a fixed order and reads them
 * back in the same order in its Parcel constructor, and nested lists are rebuilt through each
 * nested type's CREATOR. Changing a field means editing the writer and the reader at the same
 * position, or every later value is read from the wrong bytes.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AEConfigData implements Parcelable {

    private String aeJson;
    private String bgMusic;
    private String bgVideo;
    private String colorVideo;
    private int duration;
    private int h;
    private int w;
    private String key;
    private String maskVideo;
    /**
     * Rebuilt through Element.CREATOR when read from a Parcel.
     */
    private List<Element> elements;
    /**
     * Rebuilt through Range.CREATOR; each Range nests its own list, so parcelling goes two levels
     * deep.
     */
    private List<Range> ranges;
    private String fontPath;

    public String getAeJson() {
        return aeJson;
    }

    public void setAeJson(String aeJson) {
        this.aeJson = aeJson;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    public String getBgVideo() {
        return bgVideo;
    }

    public void setBgVideo(String bgVideo) {
        this.bgVideo = bgVideo;
    }

    public String getColorVideo() {
        return colorVideo;
    }

    public void setColorVideo(String colorVideo) {
        this.colorVideo = colorVideo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMaskVideo() {
        return maskVideo;
    }

    public void setMaskVideo(String maskVideo) {
        this.maskVideo = maskVideo;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: aeJson, bgMusic, bgVideo, colorVideo, duration, h, w, key, maskVideo, elements,
        // ranges, fontPath; the Parcel constructor must read exactly this sequence.
        dest.writeString(this.aeJson);
        dest.writeString(this.bgMusic);
        dest.writeString(this.bgVideo);
        dest.writeString(this.colorVideo);
        dest.writeInt(this.duration);
        dest.writeInt(this.h);
        dest.writeInt(this.w);
        dest.writeString(this.key);
        dest.writeString(this.maskVideo);
        // A null list is written as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.elements);
        dest.writeTypedList(this.ranges);
        dest.writeString(this.fontPath);
    }

    public AEConfigData() {
    }

    /**
     * fontPath comes last on both sides, so adding a field before it on only one side makes
     * fontPath read from the wrong position.
     */
    protected AEConfigData(Parcel in) {
        this.aeJson = in.readString();
        this.bgMusic = in.readString();
        this.bgVideo = in.readString();
        this.colorVideo = in.readString();
        this.duration = in.readInt();
        this.h = in.readInt();
        this.w = in.readInt();
        this.key = in.readString();
        this.maskVideo = in.readString();
        this.elements = in.createTypedArrayList(Element.CREATOR);
        this.ranges = in.createTypedArrayList(Range.CREATOR);
        this.fontPath = in.readString();
    }

    /**
     * Android finds this creator by its static CREATOR name; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<AEConfigData> CREATOR = new Creator<AEConfigData>() {
        @Override
        public AEConfigData createFromParcel(Parcel source) {
            return new AEConfigData(source);
        }

        @Override
        public AEConfigData[] newArray(int size) {
            return new AEConfigData[size];
        }
    };

    /**
     * One item of the template, carrying size and order (w, h, z, angle), an editable flag, image
     * fields and text styling. It is parcelled on its own and nested in the elements list of
     * AEConfigData.
     */
    public static class Element implements Parcelable{

        private String aeKey;
        private float angle;
        private int h;
        private int w;
        private int z;
        private boolean canEdit;
        private String eid;
        private String imageName;
        /**
         * Fixed values defined next to type; nothing in this class checks that type holds one of
         * them, and the values are not consecutive.
         */
        public static final int TYPE_IMAGE = 0;
        public static final int TYPE_IMAGE_TEXT = 1;

        public static final int TYPE_TEXT = 101;
        private int type;
        private int align;
        private String fontName;
        private String text;
        private String textColor;
        private int fontSize;
        private String imagePath;
        /**
         * imagePath and cropPath have accessors but writeToParcel does not write them, so an
         * Element read from a Parcel has both as null.
         */
        private String cropPath;

        public String getAeKey() {
            return aeKey;
        }

        public void setAeKey(String aeKey) {
            this.aeKey = aeKey;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getZ() {
            return z;
        }

        public void setZ(int z) {
            this.z = z;
        }

        public boolean isCanEdit() {
            return canEdit;
        }

        public void setCanEdit(boolean canEdit) {
            this.canEdit = canEdit;
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getCropPath() {
            return cropPath;
        }

        public void setCropPath(String cropPath) {
            this.cropPath = cropPath;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order differs from the declaration order (canEdit follows angle, fontSize
            // comes before text); the Parcel constructor follows this write order, not the field
            // list.
            dest.writeString(this.aeKey);
            dest.writeFloat(this.angle);
            // The boolean is stored as one byte, 1 or 0, and read back as true for any nonzero
            // byte.
            dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
            dest.writeString(this.eid);
            dest.writeInt(this.h);
            dest.writeInt(this.w);
            dest.writeInt(this.z);
            dest.writeString(this.imageName);
            dest.writeInt(this.type);
            dest.writeInt(this.align);
            dest.writeString(this.fontName);
            dest.writeInt(this.fontSize);
            dest.writeString(this.text);
            dest.writeString(this.textColor);
        }

        public Element() {
        }

        /**
         * Mirrors writeToParcel step by step; reordering only one side misreads every field that
         * follows.
         */
        protected Element(Parcel in) {
            this.aeKey = in.readString();
            this.angle = in.readFloat();
            this.canEdit = in.readByte() != 0;
            this.eid = in.readString();
            this.h = in.readInt();
            this.w = in.readInt();
            this.z = in.readInt();
            this.imageName = in.readString();
            this.type = in.readInt();
            this.align = in.readInt();
            this.fontName = in.readString();
            this.fontSize = in.readInt();
            this.text = in.readString();
            this.textColor = in.readString();
        }

        /**
         * Used by the Parcel constructor of AEConfigData to rebuild the elements list.
         */
        public static final Parcelable.Creator<Element> CREATOR = new Parcelable.Creator<Element>() {
            @Override
            public Element createFromParcel(Parcel source) {
                return new Element(source);
            }

            @Override
            public Element[] newArray(int size) {
                return new Element[size];
            }
        };
    }

    /**
     * Groups a preview image path, a range string and a list of RangeElement positions; nothing
     * here parses the range string.
     */
    public static class Range implements Parcelable{

        private String previewImage;
        private String range;
        private List<RangeElement> rangeElements;

        public String getPreviewImage() {
            return previewImage;
        }

        public void setPreviewImage(String previewImage) {
            this.previewImage = previewImage;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public List<RangeElement> getRangeElements() {
            return rangeElements;
        }

        public void setRangeElements(List<RangeElement> rangeElements) {
            this.rangeElements = rangeElements;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.previewImage);
            dest.writeString(this.range);
            // The nested list is written last, so the constructor must also read it last.
            dest.writeTypedList(this.rangeElements);
        }

        public Range() {
        }

        protected Range(Parcel in) {
            this.previewImage = in.readString();
            this.range = in.readString();
            this.rangeElements = in.createTypedArrayList(RangeElement.CREATOR);
        }

        /**
         * Used by AEConfigData to rebuild its ranges list.
         */
        public static final Creator<Range> CREATOR = new Creator<Range>() {
            @Override
            public Range createFromParcel(Parcel source) {
                return new Range(source);
            }

            @Override
            public Range[] newArray(int size) {
                return new Range[size];
            }
        };

        /**
         * Position record that pairs an eid string with integer x, y and z, kept as plain data
         * with no checks on its values.
         */
        public static class RangeElement implements Parcelable{

            private String eid;
            private int x;
            private int y;
            private int z;

            public String getEid() {
                return eid;
            }

            public void setEid(String eid) {
                this.eid = eid;
            }

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }

            public int getZ() {
                return z;
            }

            public void setZ(int z) {
                this.z = z;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order eid, x, y, z matches the reading constructor below.
                dest.writeString(this.eid);
                dest.writeInt(this.x);
                dest.writeInt(this.y);
                dest.writeInt(this.z);
            }

            public RangeElement() {
            }

            protected RangeElement(Parcel in) {
                this.eid = in.readString();
                this.x = in.readInt();
                this.y = in.readInt();
                this.z = in.readInt();
            }

            /**
             * Used by the Parcel constructor of Range to rebuild rangeElements.
             */
            public static final Creator<RangeElement> CREATOR = new Creator<RangeElement>() {
                @Override
                public RangeElement createFromParcel(Parcel source) {
                    return new RangeElement(source);
                }

                @Override
                public RangeElement[] newArray(int size) {
                    return new RangeElement[size];
                }
            };
        }
    }
}
