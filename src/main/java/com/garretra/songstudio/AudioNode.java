/*
 * Base of a pull-based audio graph: each node fills a caller's byte buffer in render. Subclasses
 * pull that data from input nodes or callbacks, while the base render only applies an attached
 * native effect. Nodes report their end and their errors through optional finish and interrupt
 * listeners. The output StreamDescription and its cached sample size are shared state that
 * subclasses read when they size buffers. The bus, input and callback setters here do nothing
 * until a subclass overrides them.
 */
package com.garretra.songstudio;

public class AudioNode {

	public interface FinishListener {
		public void onFinished(AudioNode who);
	}
	
	public interface InterruptListener {
		public void onInterrupted(AudioNode who, InterruptAction action);
	}
	
	public interface RenderCallback {
		public int renderCallback(int bus, byte[] data, int size);
	}
	
	public static final int Quality_Default = 0;
	public static final int Quality_Low = 1;
	public static final int Quality_Medium = 2;
	public static final int Quality_High = 3;
	
	public static enum InterruptAction {
		NET_Error,
		Error,
		No,
	}
	
	enum AudioNodeType {
		AudioNodeType_Unknown,
		AudioNodeType_Speaker,
		AudioNodeType_Mic,
		AudioNodeType_Silence,
		AudioNodeType_Mixer,
		AudioNodeType_Decoder,
		AudioNodeType_Encoder,
		AudioNodeType_Stub,
		VideoNodeType_Encoder,
	}
	

	protected LocalVideoSongStudio.SongStudioMod mMod = LocalVideoSongStudio.SongStudioMod.Normal;
	protected InterruptListener mInterruptListener = null;
	protected FinishListener mFinishListener = null;
	
	private AudioNodeType mType = AudioNodeType.AudioNodeType_Unknown;
	private AudioEffect mEffect = null;	
	
	protected StreamDescription m_streamDescription = new StreamDescription();
	/**
	 * Cached from the default format; setOutputStreamFormat keeps the two in step, so change the
	 * format only through that method.
	 */
	protected int sampleSize = m_streamDescription.getSampleSize();
	
	static protected native void filter(byte[] rawdata, int size, float value);
	
	public void setType(AudioNodeType type){
		mType = type;
	}
	
	public AudioNodeType getType(){
		return mType;
	}
	
	public void setFinishListener(FinishListener listener){
		mFinishListener = listener;
	}
	
	public void setInterruptListener(InterruptListener listener){
		mInterruptListener = listener;
	}
	
	protected void onFinished() {
		if (mFinishListener != null) {
			mFinishListener.onFinished(this);
		}
	}
	
	protected void onInterrupted(InterruptAction action) {
		if (mInterruptListener != null) {
			mInterruptListener.onInterrupted(this, action);
		}
	}
	
	protected void setMod(LocalVideoSongStudio.SongStudioMod mod){
		mMod = mod;
	}
	
	public void setInputBusNumber(int buses){
	}
	
	public void setOutputStreamFormat(StreamDescription streamFormat){
		m_streamDescription = streamFormat;
		sampleSize = streamFormat.getSampleSize();
	}
	
	public int getSampleSize() {
		return sampleSize;
	}
	
	public StreamDescription getOutputStreamFormat(){
		return m_streamDescription;
	}
	
	public void setInputStreamFormat(int bus, StreamDescription input){
	}

	/**
	 * The native effect works in place on rawdata, and the count passes through unchanged.
	 */
	public int render(byte[] rawdata, int size){
		if (mEffect != null)
			doEffect(rawdata, size);
		
		return size;
	}
	
	public void startNode(){
	}
	
	public void stopNode(){
	}

	public void setRenderCallback(int bus, RenderCallback renderCallback){
	}
	
	public void setInputNode(int bus, AudioNode audioNode){
	}
	
	public void setInputVolume(int bus, float volume){
	}
	
	/**
	 * Keeps the effect for render and also hands it to native code for the output bus; passing
	 * null makes render skip effects.
	 */
	public void attachEffect(AudioEffect effect){
		mEffect = effect;
		attachOutbusEffect(effect);
	}
	
	/**
	 * Frees the native resampler state; the subclasses here that override finalize call super so
	 * this still runs.
	 */
	protected void finalize() throws Throwable {
		deallocResample();
		super.finalize();
	}
	
	protected native void initResample(int reSampleQuality,int pcm_16_8,int inChannels,int destRate,int sourrate);
	protected native void deallocResample();
	protected native void resetResample();
	protected native void defaultInit();
	
	private native int doEffect(byte[] data, int size);
	private native void attachOutbusEffect(AudioEffect effect);

}
