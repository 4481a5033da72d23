/*
 * Reads PCM audio from a .wav or .raw file through a RandomAccessFile and hands out samples as
 * floats, raw bytes or 16-bit shorts. load must run first: it fills the format fields and leaves
 * the file pointer at the start of the sample data. For wav these fields come from a
 * WavFileManager header parse; for raw they are fixed at mono, 44100 Hz and 16 bits. The read
 * methods and both seekTo overloads move the same file pointer under lock. getCurrentPosition maps
 * that pointer back to milliseconds in proportion to dataSize and durationMs, and finished is set
 * when a read reaches end of file or release closes the file.
 */
package com.soldaren.player;

import com.melnodex.media.decoder.Decoder;
import com.soldaren.base.log.DDLog;
import com.soldaren.util.WavFileManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/*
 * 解码wav文件
 *
 */
public class WavDecoder implements Decoder {
	private static final String TAG = "WavDecoder";
	/* 对应的文件 */
	private RandomAccessFile file;
	/* 通道数量 */
	private int channels;
	/* 采样率 */
	private int sampleRate;
	/* 数据大小 */
	private long dataSize;
	/* 文件全部时长，单位毫秒 */
	private int durationMs;
	/* raw文件，不需要读取头 */
	private boolean rawMode = false;
	/* 比特率 */
	private int bitrate;
	/* 每次解码的采样点数 */
	private int samplesPerFrame;
	/* 是否结束 */
	private boolean finished = false;
	/* 是否释放 */
	private boolean released = false;
	/* 文件读写锁 */
	private Object lock = new Object();
    /**
     * Fixed at 44 and never changed by load; getCurrentPosition and both seekTo overloads use it
     * to convert between data offsets and file offsets.
     */
    private int headerSize = 44;
	/* 采样精度bit */
	private int bitsPerSample;
	/**
	 * The share of dataSize already passed, scaled to durationMs. For example, a pointer at 44 +
	 * 50000 with dataSize 100000 and 10000 ms gives 5000 ms. In raw mode the whole file counts as
	 * data. Returns 0 before any load or on an I/O error.
	 */
	public int getCurrentPosition() {
        try {
            synchronized (lock) {
                if(file != null){
                    long currentPos = rawMode ? file.getFilePointer() : file.getFilePointer() - headerSize;
                    float percent = (float)currentPos / dataSize;
                    return (int)(percent*durationMs);
                }
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
	}
	
	public int getBitrate() {
		return bitrate;
	}
	
	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getChannelNum() {
		return channels;
	}

	/**
	 * Whole seconds, truncated, so 1999 ms gives 1 and anything under 1000 ms gives 0.
	 */
	public int getDuration() {
		return durationMs / 1000;
	}
	public int getDurationInMs() {
		return durationMs;
	}

	public String[] getFormats() {
		return new String[] { "raw", "wav" };
	}

	public int getSamplePerFrame() {
		return samplesPerFrame;
	}

	public int getSamplerate() {
		return sampleRate;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isReleased() {
		return released;
	}
	
	/**
	 * Returns 0 on success and -1 for a name without a dot, another extension, a missing file or a bad wav header.
	 * The extension match is case-sensitive, so "a.WAV" gives -1.
	 */
	public int load(String fileName) {
        DDLog.v(TAG, "load file");
        // Only the text after the last dot counts, so "a.raw.wav" is read as wav.
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            String postfix = fileName.substring(pos + 1);
            if (postfix.equals("wav")) {
            	rawMode = false ;
            } else if (postfix.equals("raw")) {
            	rawMode = true ;
            } else {
            	return -1;
            }
            try {
            	// Stays 0 for raw files, so the whole file is treated as sample data.
            	int dataOffset = 0 ;			/* for rawMode don't load Skip Header */
                file = new RandomAccessFile(fileName, "r");
                WavFileManager wavFileManager = new WavFileManager(fileName);
                if (!rawMode) {			/* for wav, parse head to get each value */
                	if (wavFileManager.isSuccess()) {
	                	// Byte rate is in bytes per second, so multiplying by 8 gives bits per
	                	// second; for example, 176400 becomes 1411200.
	                	bitrate 	= (int) wavFileManager.getByteRate() * 8;
	                	channels 	= wavFileManager.getNumChannels();
	                	durationMs  = (int) wavFileManager.getDurationMs();
	        	        sampleRate 	= (int) wavFileManager.getSampleRate();
	        	        bitsPerSample = wavFileManager.getBitPerSample() ;
	        	        dataOffset = wavFileManager.getWavHeaderSize() ;
                	} else {
                		DDLog.e(TAG, "wav file , wrong header");
                		return -1 ;	/*load failed*/
                	}  
                } else {
                	/* 非wav格式的文件，返回的码率、时长等信息不一定准确 */
                    channels = 1;
                    sampleRate = 44100;
                    // Works out to 705600 bits per second for the assumed mono 16-bit stream.
                    bitrate = 44100 * channels * 16;

                    try {
            			// Bytes divided by 44100 samples × 2 bytes gives seconds; an 882000-byte
            			// file gives 10000 ms. If length() throws, durationMs keeps whatever value
            			// it held before.
            			durationMs = (int) (file.length() / ((float) 44100 * 2f) * 1000);
                    } catch (IOException e) {
            			e.printStackTrace();
            		}
                }
                if (!rawMode) {
                    try {
                        // Skips the parsed header so the first read returns sample data rather
                        // than header bytes.
                        file.seek(dataOffset);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // If length() throws, dataSize keeps the value from a previous load.
                    dataSize = rawMode ? file.length() : (file.length() - dataOffset);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
            }
            DDLog.v(TAG, "load file success");
            return 0;
        }
        return -1;
	}

	/**
	 * Reads buffer.length 16-bit little-endian samples and divides each by 32768 to bring it into
	 * [-1, 1). For example, the bytes 0x00 0x40 give 16384, which becomes 0.5. Returns the number
	 * of samples filled; a short final read fills only the front of buffer. End of file sets
	 * finished and returns 0.
	 */
	public int readSamples(float[] buffer) {
		if (buffer != null) {
			byte[] tempBuff = new byte[buffer.length * 2];
			int readSize = 0;
            try {
                synchronized (lock) {
                    readSize = file.read(tempBuff);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

			if (readSize != -1) {
				ShortBuffer shorts = ByteBuffer.wrap(tempBuff, 0, readSize).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
				for (int i = 0; i < readSize / 2; i++) {
					buffer[i] = shorts.get(i) / 32768f;
				}
				return readSize / 2;
			} else {
				finished = true;
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Does nothing before a file has been opened; if close fails, released and finished stay
	 * unchanged.
	 */
	public void release() {
        if (file != null) {
            synchronized (lock) {
                try {
                    file.close();
                    released = true;
                    finished = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * Maps ms to a byte offset in proportion to durationMs and rounds an odd offset up so it stays
	 * on a 16-bit boundary. For example, 2500 of 10000 ms with dataSize 100004 gives 25001, which
	 * becomes 25002 and is read from file offset 25046. Negative offsets or offsets past dataSize
	 * leave the position unchanged.
	 */
	public void seekTo(int ms) {
		float percent = ((float) ms) / durationMs;
		long filePos = (long)(dataSize * percent);
		if (filePos % 2 != 0) {
			filePos++;
		}

		if (filePos < 0 || filePos > dataSize) {
			return;
		}

        synchronized (lock) {
            try {
                DDLog.d(TAG, "seek to filePos:" + (44 + filePos) + "  total size:" + dataSize);
                file.seek(filePos + headerSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Same mapping as the millisecond overload, with percent given directly as a 0 to 1 fraction
	 * of dataSize.
	 */
	public void seekTo(float percent) {
		long filePos = (long) (dataSize * percent);
		if (filePos % 2 != 0) {
			filePos++;
		}

		if (filePos < 0 || filePos > dataSize) {
			return;
		}

        synchronized (lock) {
            try {
                file.seek(filePos + headerSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Copies bytes with no conversion and returns the byte count, so it also serves 8-bit data.
	 */
	public int readSamples(byte[] output) {
		if (output != null) {
			int readSize = 0;
            try {
                synchronized (lock) {
                    readSize = file.read(output);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

			if (readSize != -1) {
				return readSize;
			} else {
				finished = true;
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Same read as the float overload, but the little-endian 16-bit values are kept as they are;
	 * returns the sample count.
	 */
	public int readSamples(short[] output) {
		if (output != null) {
			byte[] tempBuff = new byte[output.length * 2];
			int readSize = 0;
            synchronized (lock) {
                try {
                    readSize = file.read(tempBuff);
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }

			if (readSize != -1) {
                try{
                    /* 如果read一半出现异常，也会中断播放线程。
					* 所以在此try catch，杜绝掉线程的发生。 */
                    ByteBuffer.wrap(tempBuff, 0, readSize).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(output, 0, readSize / 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
				return readSize / 2;
			} else {
				finished = true;
				return 0;
			}
		}
		return 0;
	}

}
