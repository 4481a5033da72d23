/*
 * Plain holder for one effect's type name, parameter and pitch; the setters only store values and
 * nothing here touches audio.
 */
package com.garretra.songstudio;

/**
 * 效果器的参数：种类(reverb、sox、pitch)、效果参数和音调。
 * 本地录音库通过AudioNode.attachEffect读取这些值；这里只保存参数，不处理声音。
 */
public class AudioEffect {
    private String mType = null;
    private int mParam = 0;
    private int mPitch = 0;

    /*设置效果器的种类*/
    public void attachEffect(String type) {
        mType = type;
    }

    /*设置效果器的参数*/
    public void setEffectParam(int param) {
        mParam = param;
    }

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /*恢复参数默认值，种类不变*/
    public void reset() {
        // The type stays as set; param and pitch go back to 0, their initial values.
        mParam = 0;
        mPitch = 0;
    }

    public String getType() {
        return mType;
    }

    public int getEffectParam() {
        return mParam;
    }

    public int getPitch() {
        return mPitch;
    }
}
