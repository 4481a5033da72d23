/*
 * Mixes up to two input buses into one output buffer. render pulls each bus from its input node,
 * its callback or both into a scratch buffer. It then collects the volumes of the enabled buses,
 * passes everything to native doMix and applies the base effect. Native mix state follows the
 * output format: it is rebuilt on each format change and freed in finalize.
 */
package com.garretra.songstudio;

public class AudioNodeMixer extends AudioNode {
	private native void destroyMix();
	private native void doMix(byte[] output,  int bus, byte[][] data, int size, StreamDescription outS, float[] volumes);
	private native void initMix(StreamDescription outS);

	AudioNode.RenderCallback[] callbacks = new RenderCallback[2];
	AudioNode mInputNodes[] = new AudioNode[2];
	int	buses = 2;
	float volumes[] = {1.0f, 1.0f};
	boolean disabled[] = {false, false};
    private String name = "";
	/**
	 * Scratch buffers of 32768 bytes per bus, reused on every render.
	 */
	byte [][]inputDatas = new byte[2][32768];


	
	
	private static final String TAG = "AudioNodeMixer";
	public AudioNodeMixer() {
		setType(AudioNodeType.AudioNodeType_Mixer);
		initMix(m_streamDescription);
	}
	
	public AudioNodeMixer(StreamDescription streamDescription) {
		setType(AudioNodeType.AudioNodeType_Mixer);
		setOutputStreamFormat(streamDescription);
		initMix(streamDescription);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int render(byte[] rawdata, int size) {
		assert buses > 0;
		int rsize = size;
		int signalCount = buses;
		
		for (int i = 0; i < buses; i++) {
			// Counts the buses that are enabled and have a source; with two buses and bus 1
			// disabled this gives 1.
			if (disabled[i] || (mInputNodes[i] == null && callbacks[i] == null)) {
				signalCount --;
				continue;
			}
		}
		
		float[] calcVolumes = new float[buses];
		int index = 0;
		for (int i = 0; i < buses; i++) {
			if (mInputNodes[i] == null && callbacks[i] == null) {
				continue;
			} else if (mInputNodes[i] != null) {
				// When a bus has both a node and a callback, the callback gets the node's returned
				// count and can change the data and the count.
				rsize = mInputNodes[i].render(inputDatas[index], size);
			}
			
			if (callbacks[i] != null) {
				rsize = callbacks[i].renderCallback(i, inputDatas[index], rsize);
			}
			
			// A disabled bus is still rendered, but index does not advance, so the next bus
			// overwrites its slot and no volume is recorded for it.
			if (!disabled[i]){
				calcVolumes[index++] = volumes[i];
			}
			
			// A short bus ends the loop, and only the slots filled so far are mixed, at the short
			// length.
			if (rsize < size) {
				signalCount = index;
				break;
			}
		}
		
		
		doMix(rawdata, signalCount, inputDatas, rsize, m_streamDescription, calcVolumes);
	
		return super.render(rawdata, rsize);
	}
	
	@Override
	public void setInputBusNumber(int _buses) {
		// Every per-bus array has only two slots.
		assert _buses <= 2;
		buses = _buses;
	}
	
	public void disableBus(int bus, boolean disable) {
		assert bus <= buses - 1;
		disabled[bus] = disable;
	}
	
	@Override
	public void setRenderCallback(int bus, RenderCallback callback) {
		assert bus <= buses - 1; 
		callbacks[bus] = callback;
	}
	
	@Override
	public void setInputNode(int bus, AudioNode input) {
		assert bus <= buses - 1;
		mInputNodes[bus] = input;
	}
	
	@Override
	public void setInputVolume(int bus, float volume) {
		assert bus <= buses - 1;
		volumes[bus] = volume;
	}
	
	
	@Override
	public void setOutputStreamFormat(StreamDescription outputFormat)  {
		super.setOutputStreamFormat(outputFormat);
		initMix(outputFormat);
	}
	
	@Override
	protected void finalize() throws Throwable {
		destroyMix();
		super.finalize();
	}
}
