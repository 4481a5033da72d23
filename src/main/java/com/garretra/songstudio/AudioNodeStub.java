/*
 * Stands in for a microphone node: render lets the registered callback fill the buffer, or keeps
 * the requested length when none is set, then hands that count to AudioNode.render.
 */
package com.garretra.songstudio;

/**
 * 模拟MIC nodes，只做数据拷贝，回调数据
 *
 */
public class AudioNodeStub extends AudioNode {

    AudioNode.RenderCallback callback;

    public AudioNodeStub() {
        super();
        setType(AudioNodeType.AudioNodeType_Stub);
        defaultInit();
    }

    @Override
    public void setRenderCallback(int inBus, RenderCallback cb) {
        callback = cb;
    }

    @Override
    public int render(byte[] data, int length) {
        int copied = length;

        if(callback!=null){
            copied = callback.renderCallback(0, data, length);
        }
        
        return super.render(data, copied);
    }

}
