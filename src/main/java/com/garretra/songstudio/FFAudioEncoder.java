/*
 * Encodes PCM into a file through native FFmpeg calls, pulling it either from an input node or
 * from setData. startNode starts the native encoder and two high-priority threads: a render thread
 * that pulls 512-unit blocks through render and passes full ones to the native encoder, and an
 * encode thread that calls ffmpegEncodeFrame(4) until it returns a negative value. A short block
 * ends the run through a Handler message tagged with the run's signature, which triggers a
 * flushing stop; stopNode instead stops at once.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Ffmpeg编码，支持编码成其他格式音频<br>
 * 可以输入自定义数据源setData<br></p>
 * <code><br>
 * /// 设置数据源<br>
 * FFAudioEncoder node = new FFAudioEncoder();<br>
 * node.setFile(encodedFile, clientASBD);<br>
 * node.setInputNode(0, inputNode);<br>
 * node.startNode(); // 开始<br>
 * ...<br>
 * node.stopNode(); //完成<br>
 * /// setData<br>
 * FFAudioEncoder node1 = new FFAudioEncoder();<br>
 * node1.setFile(&quot;xxx&quot;, clientASBD);<br>
 * node1.startNode();<br>
 * node1.setData(data,-1);<br>
 * ...<br>
 * node1.stopNode();<br>
 * </code>
 *
 */
public class FFAudioEncoder extends AudioNode {
    private static final String TAG = "FFAudioEncoder";
    /**
     * shouldStop ends the render loop; isRunning makes startNode and stop each act once per run.
     */
    boolean shouldStop = false;
    boolean isRunning = false;
    /**
     * Incremented on every start and used as the message what, so a finish message left over from
     * an earlier run is ignored by handleMessage.
     */
    private int signature = 0;
    private boolean isPause = false;
	
	AudioNode mInputNode;
	AudioNode.RenderCallback callback;
	Thread mThread;
	Thread mRenderThread;

    public static final int STOP_RIGHTNOW = 0;
    public static final int STOP_FLUSH = 1;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == signature) {
                stop(STOP_FLUSH);
            }
            
        }
        
    };

    public FFAudioEncoder(){
		super();
		setType(AudioNodeType.AudioNodeType_Encoder);
	}
	
	/**
	 * Set the input node before calling this, since its output format, if present, replaces
	 * description as the raw input format.
	 */
	public void setFile(String file,StreamDescription description){
        StreamDescription rawStreamDes = null;
        if(mInputNode!=null){
            rawStreamDes = mInputNode.getOutputStreamFormat();
        }else{
            rawStreamDes = description;
        }
        
		setOutputStreamFormat(description);
		
		ffmpegEncoderSetFile(file, rawStreamDes, description);

		 // The second argument comes from the target description as sampleSize*8/channels, e.g.
		 // 4*8/2 = 16; the last two arguments are the target and raw sample rates.
		 initResample(2, description.getSampleSize() * 8 / description.getChannels(),
				description.getChannels(), description.getSampleRate(),rawStreamDes.getSampleRate());
	}


	@Override
	public int render(byte[] data, int size){
		// input

		int copied = size;
		int ret = size;
		
		if (mInputNode != null) {
			copied = mInputNode.render(data, size);
		}
		
		// A short input read is returned at once, skipping the callback and AudioNode.render.
		if(copied<size){
			// streaming mixing,copied may be not equal to size
			// this is not a error , quit
			ret = copied;
			return ret;
		}
		// callback

        if(callback!=null){
			copied = callback.renderCallback(0, data, size);
		}

		if(copied<size){
			// streaming mixing,copied may be not equal to size
			// this is not a error , quit
			ret = copied;
			return ret;
		}

		ret = super.render(data, copied);
		return ret;

	}
	
	@Override
	public void setRenderCallback(int inBus, RenderCallback cb) {
		assert inBus == 0;
		callback = cb;
	}

	
	
	@Override
	public void setInputNode(int inBus, AudioNode in) {
		assert inBus == 0;
		mInputNode = in;
	}

    /**
     * Has effect only while running; the render thread then sleeps in 100 ms steps instead of
     * rendering.
     */
    public void pause(){
        if(isRunning){
            isPause = true;
        }
    }
    public void resume(){
        if(isPause){
            isPause = false;
        }
    }
	@Override
	public void startNode() {
        if(!isRunning){
            isPause = false;
            signature++;
            ffmpegEncoderStart();
            mThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while(true){
                        int ret = ffmpegEncodeFrame(4);
                        if(ret<0) break;
                    }
                    mThread = null;
                }
            });
            mThread.setPriority(Thread.MAX_PRIORITY);
            mThread.start();

            mRenderThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    int size = 512;
                    int copyed = 0;
                    while (!shouldStop) {
                        if (isPause) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            continue;
                        }
                        // The buffer holds 512 * sampleSize bytes while render is asked for size =
                        // 512, and only a result of at least 512 is sent to the encoder.
                        byte[] data = new byte[512 * sampleSize];
                        copyed = render(data, size);
                        Log.d(TAG, "mRenderThread run ret = " + copyed);
                        if (copyed >= size) {
                            ffmpegEncoderSetData(data, copyed);
                        } else {
                            // A short read during a pause is treated as a wait, not as the end of
                            // the input.
                            if (isPause) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                continue;
                            }
                            // 数据不足，通知主线程以 STOP_FLUSH 结束
                            mHandler.sendEmptyMessage(signature);
                            break;
                        }

                    }
                    mRenderThread = null;

                }
            });
            mRenderThread.setPriority(Thread.MAX_PRIORITY);
            mRenderThread.start();
            isRunning = true;
        }
	}
	
	@Override
	public void stopNode(){
        stop(STOP_RIGHTNOW);
	}

    public void stop(int mode){
        if(isRunning){
            mHandler.removeMessages(0);
            try {
                // STOP_RIGHTNOW ends the render loop through shouldStop; STOP_FLUSH, reached from
                // the handler, relies on the render thread having already left after its short
                // read.
                if (mode == STOP_RIGHTNOW) {
                    shouldStop = true;
                }

                // Clears a pause so the render thread is not left in its sleep branch while stop
                // waits for it.
                resume();
                // The thread fields are copied to locals because each thread sets its own field to
                // null on exit, which could happen between the check and the join.
                Thread renderThread = mRenderThread;
                if (renderThread != null) {
                    renderThread.join();
                }
                // The render thread is joined before the native stop, so no ffmpegEncoderSetData
                // call can follow it; the encode thread is joined after, once its loop gets a
                // negative result.
                ffmpegEncoderStop(mode);
                Thread encodeThread = mThread;
                if (encodeThread != null) {
                    encodeThread.join();
                }
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            shouldStop = false;
            isRunning = false;
            onFinished();

        }
    }
	// ====================================================
	// = methods
	// ===================================================
	private native void ffmpegEncoderSetFile(String out, StreamDescription m_streamDescription,
			 StreamDescription streamDescription);
	// 设置输入数据
	private native void ffmpegEncoderSetData(byte[] data, int length);
	private native void ffmpegEncoderStart();
	private native void ffmpegEncoderStop(int mode);
	private native void ffmpegEncoderRelease();
	private native int ffmpegEncodeFrame(int maxFrames);
	
	public native int getBufferUsedSize();
	public native int getBufferRemainSize();
	public native void setRawFile(String path);

    @Override
    protected void finalize() throws Throwable {
        ffmpegEncoderRelease();
        super.finalize();
    }

    /**
     * Feeds PCM straight to the native encoder, bypassing render and the input node; the class
     * example calls it after startNode.
     */
    public void setData(byte[] buff,int length){
        ffmpegEncoderSetData(buff,length);
    }
}
