/*
 * Settings for a ringtone list fragment: keyword, source, list type and a selection listener, set
 * through chained Builder setters and read through the accessors. build() copies nothing; the
 * config keeps the Builder itself. Setter calls made after build() therefore show up in that
 * config, and in every other config built from the same Builder. Values never set read as null.
 */
package com.melnodex.componentbase.ringtone.config;

public class DDListFragmentConfig {

    public static class Builder {
        private String keyword;// 搜索关键字

        private String from;// 来源

        private String listType;// 数据类型[姓名列表，分类列表，...]

        private OnSelectClickListener selectClickListener;

        public DDListFragmentConfig build() {
            return new DDListFragmentConfig(this);
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setListType(String listType) {
            this.listType = listType;
            return this;
        }

        public Builder setOnSelectClickListener(OnSelectClickListener selectClickListener) {
            this.selectClickListener = selectClickListener;
            return this;
        }
    }

    public String keyword() {
        return builder.keyword;
    }

    public String from() {
        return builder.from;
    }

    public String listType() {
        return builder.listType;
    }

    public OnSelectClickListener selectClickListener() {
        return builder.selectClickListener;
    }

    private Builder builder;

    private DDListFragmentConfig(Builder builder) {
        this.builder = builder;
    }


    /**
     * Callback for a selection in the list, given the item's position and its ring data.
     */
    public interface OnSelectClickListener {
        void onSelectClick(int index, IRingData data);
    }

}
