package com.garretra.songstudio;

import android.content.Context;

/**
 * 封装一段线性循环的内存空间
 * <p>
 * init() <br>
 * read()        -读 - 顺序读数据，一般从头到尾循环 <br>
 * write()       -写 - 从头到尾顺序写 <br>
 * [mark]        -标 - 在当前的指针保存一个标记<br>
 * readFromMark()-跳 - 从标记处开始读 <br>
 * contentSize   -尺 - 获取标记和当前读写位置之间的数据大小 <br>
 * [clear]       -换 - 将读指针移到当前写指针位置 <br>
 * dealloc()
 *
 */
public class AudioWrapBuffer {
    static {

        // The native library loads once per class load, before any native method here can run; the
        // path is built from the app's private "libs" directory.
        System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() +
                "/aichang_so_1.0.0/libffmpeg_jni.so");
    }
    int capacity;
    
    private native void init(int capacity);

    private native void dealloc();

    /**
     * Native init runs before capacity is recorded, so getCapacity reports the value passed in
     * whatever init did.
     */
    public AudioWrapBuffer(int _capacity) {
        init(_capacity);
        capacity = _capacity;
    }
    
    public int getCapacity(){
        return capacity;
    }
    
    /**
     * Native memory is released only when the object is garbage collected; dealloc is never called
     * any other way.
     */
    @Override
    protected void finalize() throws Throwable {
        dealloc();
        super.finalize();
    }

    /**
     * 标记一个位置
     */
    public native boolean mark(int pos);

    /**
     * 从上次标记点读
     */
    public native int readFromMark(byte[] buff,int length);

    /**
     * 从头读到尾
     */
    public native int read(byte[] data, int length);

    /**
     * 从竖点的地方顺序读
     */
    public native int read(byte[] data, int destPos, int length);
    
    /**
     * 写
     */
    public native int write(byte[] data, int length);
    
    /**
     * 当前读点，渲染
     * 
     * @return
     */
    public native int position();

    /**
     * 清空
     */
    public native void clear();
    
    public native int contentSize();
    

}
