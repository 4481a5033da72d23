/*
 * Base asset that records, in an atomic flag, whether release() has been called; subclasses extend
 * release() to free their own resources.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 所有assets类的基类.
 */
public class LSOAsset extends  Taggable{
    private AtomicBoolean released=new AtomicBoolean(false);

    public boolean isReleased(){
        return released.get();
    }
    @Override
    public void release(){
        released.set(true);
    }


}
