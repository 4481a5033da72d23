/*
 * Keeps a list of Client objects and mirrors each client and its NetStreams into a native RTMP
 * library. initManager, or addClient and addStream directly, registers connections and streams on
 * the native side. startManager then starts a thread whose run starts every registered connection
 * and sleeps in 50 ms steps while mStop is false. stopConnect and stopStream tear down both the
 * Java objects and the native entries. Media data moves through the public native methods, keyed
 * by client id and stream id.
 */
package cn.symetix.aichang.rtmpclient;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garretra.songstudio.AppContext;

import java.util.ArrayList;
import java.util.List;

public class RtmpClientManager2 implements Runnable {
	/**
	 * Each cid appears at most once when clients come through addClient, because it rejects a cid
	 * already present.
	 */
	List<Client> mClients;
	
	public final static int C_INPUT_0 = 2;
	public final static int C_INPUT_1 = C_INPUT_0+1;
	public final static int C_OUTPUT_0 = 0;
	public final static int C_OUTPUT_1 = C_OUTPUT_0+1;
	public final static int C_OUTPUT_2 = C_OUTPUT_0+2;
	public final static int C_OUTPUT_3 = C_OUTPUT_0+3;
	public final static int STREAM_0 = 0;
	public final static int STREAM_1 = STREAM_0+1;
	public final static int STREAM_2 = STREAM_0+2;
	public final static int STREAM_3 = STREAM_0+3;
	Thread mThread = null;
    private boolean mStop = false;
    private boolean isInit = false;
    private boolean isRunning = false;

    private static RtmpClientManager2 mInstanceManager = null;
    public RtmpClientManager2() {
    	mClients = new ArrayList<Client>();
    }

    /**
     * Creates the shared manager on the first call and returns that same object on later calls;
     * the public constructor can still build separate managers.
     */
    public static RtmpClientManager2 getInstance() {
    	if(mInstanceManager == null) {
    		mInstanceManager = new RtmpClientManager2();
    	}
    	return mInstanceManager;
    }
    
    /**
     * A null client or a cid already in the list is ignored. When the manager is already running,
     * the connection and its streams are registered and started at once; otherwise initManager
     * registers them later and run starts them.
     */
    public void addClient(Client c) {
    	if(c != null) {
    		if(findClient(c.cid) != null)
    			return;
    		c.updateManager(this);
        	mClients.add(c);
        	if(isRunning) {
        		addconnect(c.cid, c.mUrl);
        		if(c.mStreams != null) {
        			for(int index = 0 ; index < c.mStreams.size() ; ++index) {
        				NetStream stream = c.mStreams.get(index);
        				AddStream(c.cid, stream);
        			}
        		}
    			startconnect(c.cid);
        	}
    	}
    }
    
    /**
     * Picks the native call by stream kind: an input stream with a video channel that has its
     * in/out size set passes its geometry, bitrate and quality; an output stream with an audio
     * channel passes its buffer time; any other stream passes -1 as buffer time.
     */
    private void AddStream(int cid,NetStream stream){
    	if(stream != null){
    		if(stream.isInput && stream.videoChannel != null && stream.videoChannel.isSetInOutSize()) {
    			addInputStream(cid,stream.getSid(), stream.name,
    					stream.videoChannel.width,
    					stream.videoChannel.height,
    					stream.videoChannel.owidth,
    					stream.videoChannel.oheight,
    					stream.videoChannel.bitrate,
    					stream.videoChannel.quality);	
    		} else if(!stream.isInput && stream.audioChannel != null){
    			addstream(cid, stream.getSid(), stream.name, stream.isInput,stream.audioChannel.mBufferTime);
    		} else {
    			addstream(cid,stream.getSid(),
    					stream.name, stream.isInput,-1);
    		}
    	}
    }
    
    /**
     * Only drops the client from the Java list; the native connection stays open unless
     * stopConnect closes it.
     */
    public void removeClient(Client c) {
    	if(c != null && mClients != null) {
    		mClients.remove(c);
    	}
    }
    
    public Client findClient(int cid) {
    	for(int index = 0 ; index < mClients.size() ; ++index) {
    		Client c = mClients.get(index);
    		if(c != null && c.cid == cid)
    			return c;
    	}
    	return null;
    }
    
    /**
     * Looks only in the first client whose cid matches, and returns null when no client matches.
     */
    public NetStream findStream(int cid, int sid) {
    	for(int index = 0 ; index < mClients.size() ; ++index) {
    		Client c = mClients.get(index);
    		if(c != null && c.cid == cid) {
    			return c.findStream(sid);
    		}
    	}
    	return null;
    }
    
    /**
     * A negative cid means all clients: each one is stopped and disconnected natively, then the
     * list is cleared. Otherwise only the matching client is stopped, disconnected and removed.
     */
    public void stopConnect(int cid) {
    	if(cid < 0) {
    		for(int index = 0 ; index < mClients.size() ; ++index) {
	    		Client c = mClients.get(index);
	    		if(c != null) {
	    			c.stop();
		    		stopconnect(c.cid);
	    		}
	    	}
    		mClients.clear();
    	} else {
    		Client c = findClient(cid);
    		if(c != null) {
	    		c.stop();
	    		stopconnect(cid);
	    		removeClient(c);
    		}
    	}
    }
    
    
    public boolean isConnected(int cid) {
    	return isConnected(cid, false);
    }
    
    /**
     * Marks the manager initialised before the native init, then registers every listed client's
     * connection and streams without starting them; startconnect(-1) in run starts them.
     */
    public void initManager() {
    	isInit = true;
    	init();
    	for(int index = 0 ; index < mClients.size() ; ++index) {
    		Client c = mClients.get(index);
    		if(c != null) {
    			addconnect(c.cid, c.mUrl);
	    		if(c.mStreams != null) {
	    			for(int i = 0 ; i < c.mStreams.size() ; ++i) {
	    				NetStream stream = c.mStreams.get(i);
	    				AddStream(c.cid, stream);
	        		}
	    		}
	    	}
    	}
    }
    
    /**
     * Nothing happens if the client is unknown; an unknown sid still reaches removeStream and the
     * native stopstream.
     */
    public void stopStream(int cid,int sid){
    	Client c = findClient(cid);
    	if(c != null){
    		NetStream stream = c.findStream(sid);
    		if(stream != null){
    			stream.stopChannel();
    		}
    		c.removeStream(sid);
    		stopstream(cid, sid);
    	}
    }
    /**
     * Null streams and sids already present under this client are ignored, and so is a cid with no
     * client.
     */
    public void addStream(int cid,NetStream stream){
    	if(stream == null)
    		return;
    	if(findStream(cid, stream.sid) != null){
    		return;
    	}
    	Client c = findClient(cid);
    	if(c != null){
    		c.addStream(stream);
    		stream.updateManager(this);
    		AddStream(cid,stream);
    	}
    }
    public boolean isRunning() {
    	return isRunning;
    }
    
    /**
     * A second call while running does nothing. Initialisation runs first if it has not happened,
     * so streams are registered before the thread starts connections.
     */
    public void startManager(){
    	if(!isRunning) {	
	    	if(!isInit)
	    		initManager();
	        // Reset our state
	        mStop = false;
	        // Create and start the connection thread
	        mThread = new Thread(this);
	        mThread.setPriority(Thread.MAX_PRIORITY);
	        mThread.start();
	        isRunning = true;
    	}
    }
    @Override
    public void run() {
    	// -1 asks the native side to start every connection registered so far.
    	startconnect(-1);
    	while(!mStop) {
	        try {
	            Thread.sleep(50);
	        } catch (InterruptedException e) {
	        	ThrowableExtension.printStackTrace(e);
	        }
    	}
    }
    
    // Compares the first two entries of both URL sets to decide how streams share connections
    public static RTMP_TYPE processURLS(String[] newUrls,String[] oldUrls) {
    	// Either array being null or shorter than two gives ERROR.
    	if(newUrls == null || newUrls.length < 2)
    		return RTMP_TYPE.ERROR;
    	if(oldUrls == null || oldUrls.length < 2)
    		return RTMP_TYPE.ERROR;
    	if(newUrls[0].equalsIgnoreCase(oldUrls[0]) && newUrls[1].equalsIgnoreCase(oldUrls[1]))
    		return RTMP_TYPE.ONE_STREAM;
    	// Uses case-sensitive equals, unlike the check above: {"A","x"} against {"a","y"} gives
    	// TWO_CLIENT, while {"A","x"} against {"a","X"} already gave ONE_STREAM.
    	if(newUrls[0].equals(oldUrls[0]) && !newUrls[1].equals(oldUrls[1]))
    		return RTMP_TYPE.ONE_CLIENT;
    	return RTMP_TYPE.TWO_CLIENT;
    }
    
    static {
    	// Runs when the class is first initialised, so AppContext.getInstance() must already
    	// return a usable context; the library comes from the app's private "libs" directory.
    	String path = AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
        System.load(path+"/aichang_so_1.0.0/librtmpclient_shared.so");
    }

    /**
     * Connections are identified by cid and streams by the pair cid and sid, matching the ids kept
     * in mClients.
     */
    private native void init();
	private native void addconnect(int cid, String url);
	private native void addInputStream(int cid,int sid, String name, int width, int height, int owidth, int oheight, int bitrate, int quality);
	private native void addstream(int cid, int sid, String name, boolean isInput, int bufferTime);
	private native String getmessage();
	private native void startconnect(int cid);
	public  native void pushdata(int cid, int sid, boolean isInput, byte[] data, int length, long time, boolean keyframe);
	public  native int pulldata(int cid, int sid, byte[] buffer, int length, boolean isInput);
	public  native DataSizeTime pulldatatime(int cid, int sid, byte[] buffer, int length, boolean isInput);
	private native void stopconnect(int cid);
	private native void stopstream(int cid,int sid);
	public  native void changeInputConfig(int cid,int sid,boolean isInput, int width ,int height,int owidth, int oheight,int bitrate, int quality);
	public  native boolean isConnected(int cid, boolean isInput);
	public  native void setBuffer(int cid, int sid, boolean cache, int cachetime);
	public  native void rungetdata(int cid, int sid, boolean frametype);
	public  native byte[] getdata(int cid, int sid, boolean isrun, long tt, VideoSize vs);
	public  native void localpushdata(int cid, boolean ismic, byte[] data, int len, long tt,boolean isemp);
	public  native byte[] yuv444toNV21(byte[] yuv, int w, int h);
	public  native byte[] yuv444toI420(byte[] yuv, int w, int h);
	public  native void startLocalFile(String FileName, int w, int h, int fps, int aduiosamplerate, boolean isAudioInput);
	public  native void stopLocalFile();
    public enum RTMP_TYPE {
    	ONE_STREAM,   //完全相同
    	ONE_CLIENT,   //共用client
    	TWO_CLIENT,   //后台服务所在client与混音client并不一样
    	ERROR
    }
}
