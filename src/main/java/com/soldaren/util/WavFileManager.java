/*
 * Reads the header of a RIFF/WAVE file, either from a path or from an open FileInputStream. It
 * checks the RIFF, WAVE, "fmt " and "data" tags and stores the format fields, data size, frame
 * count and total header length. Any failure is caught and printed, so callers must check
 * isSuccess before trusting the getters. The static helpers work the other way: they write a fixed
 * 44-byte header for 16-bit PCM and can wrap a raw sample file into a playable WAV copy.
 */
package com.soldaren.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavFileManager {
    // core fields
    private String filePath = null;
    /**
     * Number of sample frames in the data chunk: dataSize divided by bytes per sample and by
     * channel count.
     */
    private int dataLen = 0;
    private String riffId = null;
    private long riffSize = 0;
    private String waveId = null;
    private String fmtId = null;
    private long fmtSize = 0;
    private int audioFormat = 0;
    private int numChannels = 0;
    private long sampleRate = 0;
    private long byteRate = 0;        // sampleRate * numChannels * bitPerSample / 8
    private int blockAlign = 0;
    private int bitPerSample = 0;
    private String dataId = null;
    private long dataSize = 0;
    private FileInputStream fileStream = null;
    private BufferedInputStream bufferedStream = null;
    private boolean success = false;

    /**
     * This is 44 for the basic header, plus any fmt bytes beyond 16 and any chunks before data. For
     * example, an fmtSize of 18 adds one 2-byte field.
     */
    private int wavHeaderSize = 44;

    private static int SHORT_SIZE = 2;
    private static int INT_SIZE = 4;
    private static int    CHANNELS_SIZE             = 2;
    private static int    BITS_SIZE                 = 2;
    private static int    DATA_ID_SIZE              = 4;
    private static int    LENGTH_SIZE               = 4;
    private static int    RIFF_ID_SIZE              = 4;
    private static int    RIFF_LENGTH_SIZE          = 4;
    private static int    WAVE_ID_SIZE              = 4;
    private static int    FMT_ID_SIZE               = 4;
    private static int    FMT_LENGTH_SIZE           = 4;
    private static int    AUDIO_FORMAT_SIZE         = 2;
    private static int    BLOCK_ALIGN_SIZE          = 2;

    /**
     * Opens, parses and closes the file. Nothing stays open after construction.
     */
    public WavFileManager(String filePath) {
        parseFile(filePath);
    }

    /**
     * Parses from the stream's current position and leaves it open, so the caller must close it.
     */
    public WavFileManager(FileInputStream stream) {
        parseHeader(stream);
    }

    private void parseFile(String filePath) {
        this.filePath = filePath;

        try {
            fileStream = new FileInputStream(filePath);
            bufferedStream = new BufferedInputStream(fileStream);

            riffId = readString(RIFF_ID_SIZE);
            // Each tag is exactly four bytes, so endsWith matches only the exact tag. A mismatch
            // throws, the catch below prints it, and success stays false.
            if (!riffId.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, " + filePath + " is not a wave file.");
            }

            riffSize = readUnsignedInt();  //总长度

            waveId = readString(WAVE_ID_SIZE);
            if (!waveId.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, " + filePath + " is not a wave file.");
            }

            fmtId = readString(FMT_ID_SIZE);
            if (!fmtId.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, " + filePath + " is not a wave file.");
            }

            fmtSize = readUnsignedInt();

            audioFormat = readShort();  //格式

            numChannels = readShort();  //声道

            sampleRate = readUnsignedInt();   //采样率

            byteRate = readUnsignedInt();

            blockAlign = readShort();

            bitPerSample = readShort();  //采样精度

            // Skips the fmt bytes beyond 16 and any chunks before "data", then sets dataId and
            // wavHeaderSize.
            skipToDataChunk();  //多余的块，跳过...
            if (!dataId.endsWith("data")) {
                throw new IllegalArgumentException("data miss, " + filePath + " is not a wave file.");
            }

            dataSize = readUnsignedInt();   // 真实文件的数据大小

            // Example: 176400 data bytes of 16-bit stereo give 176400 / 2 / 2 = 44100 frames. A
            // bitPerSample below 8 or zero channels divides by zero, and the ArithmeticException
            // leaves success false.
            dataLen = (int)(dataSize / (bitPerSample / 8) / numChannels); //得到放音长度

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bufferedStream) {
                    bufferedStream.close();
                }
                if (null != fileStream) {
                    fileStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void parseHeader(FileInputStream stream) {
        try {
            bufferedStream = new BufferedInputStream(stream);

            riffId = readString(RIFF_ID_SIZE);
            if (!riffId.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, " + filePath + " is not a wave file.");
            }

            riffSize = readUnsignedInt();

            waveId = readString(WAVE_ID_SIZE);
            if (!waveId.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, " + filePath + " is not a wave file.");
            }

            fmtId = readString(FMT_ID_SIZE);
            if (!fmtId.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, " + filePath + " is not a wave file.");
            }

            fmtSize = readUnsignedInt();

            audioFormat = readShort();

            numChannels = readShort();

            sampleRate = readUnsignedInt();

            byteRate = readUnsignedInt();

            blockAlign = readShort();

            bitPerSample = readShort();

            skipToDataChunk();
            if (!dataId.endsWith("data")) {
                throw new IllegalArgumentException("data miss, " + filePath + " is not a wave file.");
            }

            dataSize = readUnsignedInt();

            dataLen = (int)(dataSize / (bitPerSample / 8) / numChannels);

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A short read is printed rather than thrown, so the caller gets a partly zero buffer, which
     * then fails the tag check.
     */
    private String readString(int size) {
        byte[] buffer = new byte[size];
        try {
            int readLen = bufferedStream.read(buffer);
            if (readLen != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }

    private void skipToDataChunk() throws IOException {
        // RIFF chunks are padded to an even length, so an odd size skips one extra byte. Example:
        // fmtSize 18 skips 2 bytes, and fmtSize 16 skips none.
        long skip = fmtSize - 16 + (fmtSize & 1);
        int headerSize = 44;
        while (true) {
            // Example with fmtSize 16 and one 26-byte "LIST" chunk: 44 + 0, then +8 for its header
            // and +26 for its body. That gives 78 = 12 RIFF + 24 fmt + 34 LIST + 8 data header.
            headerSize += skip;
            while (skip > 0) {
                // skip may return fewer bytes than asked, so the loop repeats. A return of 0 or
                // less is treated as end of file to avoid spinning forever.
                long n = bufferedStream.skip(skip);
                if (n <= 0) {
                    throw new IOException("no more data!!!");
                }
                skip -= n;
            }
            byte[] id = new byte[DATA_ID_SIZE];
            if (bufferedStream.read(id) != DATA_ID_SIZE) {
                throw new IOException("no more data!!!");
            }
            dataId = new String(id);
            // Once "data" is found, its size field is still unread. parseFile or parseHeader reads
            // it next.
            if (dataId.endsWith("data")) {
                break;
            }
            long chunkSize = readUnsignedInt();
            skip = chunkSize + (chunkSize & 1);
            headerSize += 8;
        }
        wavHeaderSize = headerSize;
    }

    private int readShort() {
        byte[] buffer = new byte[SHORT_SIZE];
        int ret = 0;
        try {
            int readLen = bufferedStream.read(buffer);
            if (readLen != SHORT_SIZE) {
                throw new IOException("no more data!!!");
            }
            // Little-endian: bytes 0x10 0x00 give 16.
            ret = (buffer[0] & 0xff) | (buffer[1] << 8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private long readUnsignedInt() {
        long ret = 0;
        try {
            long[] buffer = new long[INT_SIZE];
            int len = buffer.length;
            for (int i = 0; i < len; i++) {
                // read() returns 0..255 or -1, so the value is unsigned and end of file is
                // detected per byte.
                buffer[i] = bufferedStream.read();
                if (buffer[i] == -1) {
                    throw new IOException("no more data!!!");
                }
            }
            // Little-endian into a long: bytes 0x44 0xAC 0x00 0x00 give 44100.
            ret = buffer[0] | (buffer[1] << 8) | (buffer[2] << 16) | (buffer[3] << 24);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private byte[] readBytes(int size) {
        byte[] buffer = new byte[size];
        try {
            int readLen = bufferedStream.read(buffer);
            if (readLen != size) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    public long getDurationMs() {
        // Example: 176400 data bytes at a byteRate of 176400 give 1000 ms.
        return (long) (dataSize * 1000.0f / byteRate);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getWavHeaderSize() {
        return wavHeaderSize;
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getBitPerSample() {
        return bitPerSample;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public long getByteRate() {
        return byteRate;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    /**
     * Treats src as headerless samples and writes a header for 44100 Hz, mono, 16-bit PCM. It then
     * appends the source bytes unchanged in 2 KB reads. The header's data length is the full
     * source file size.
     */
    public static void copyRawFileToWavFile(String src, String dst) {
        int size = 1024 * 2;
        byte[] buffer = new byte[size];
        try {
            FileInputStream fis = new FileInputStream(src);
            FileOutputStream fos = new FileOutputStream(dst);

            long totalAudioLen = fis.getChannel().size();
            int longSampleRate = 44100;
            int channelNum = 1;
            writeWaveFileHeader(fos, totalAudioLen, longSampleRate, channelNum);

            int len = 0;
            while (len != -1) {
                len = fis.read(buffer);
                if (len != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 3 maps to 8 bits and 2 to 16; any other value gives -1. writeWaveFileHeader always
     * passes 2, so its headers are 16-bit.
     */
    private static int toBitsPerSample(int dataSize) {
        switch(dataSize) {
            default:
                return -1;
            case 3:
                return 8;
            case 2:
                return 16;
        }
    }

    /**
     * Moves fis forward past the first 44 bytes. The bytes read are discarded.
     */
    public static void readWaveFileHeader(FileInputStream fis) {

        byte[] header = new byte[44];
        try {
            fis.read(header,0,header.length); //读取文件信息
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeWaveFileHeader(FileOutputStream fos, long totalAudioLen, int longSampleRate, int channels) {
        try {
            byte[] header = new byte[44];
            header[0] = 'R'; // RIFF
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            // The RIFF size excludes the 8-byte "RIFF" tag and size field, so the 44-byte header
            // adds 36. Example: 88200 audio bytes give 88236.
            long totalDataLen = totalAudioLen + 36;     //not include RRIF+Four+totalLen
            header[4] = (byte) (totalDataLen & 0xff);//数据大小
            header[5] = (byte) ((totalDataLen >> 8) & 0xff);
            header[6] = (byte) ((totalDataLen >> 16) & 0xff);
            header[7] = (byte) ((totalDataLen >> 24) & 0xff);
            header[8] = 'W';//WAVE
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            header[12] = 'f'; // 'fmt ' chunk
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            header[16] = 16; // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1; // format = 1
            header[21] = 0;
            header[22] = (byte) channels;//声道数目
            header[23] = 0;
            header[24] = (byte) (longSampleRate & 0xff);//采样率
            header[25] = (byte) ((longSampleRate >> 8) & 0xff);
            header[26] = (byte) ((longSampleRate >> 16) & 0xff);
            header[27] = (byte) ((longSampleRate >> 24) & 0xff);
            // Example: 44100 Hz mono at 16 bits gives 44100 * 1 * 16 / 8 = 88200 bytes per second.
            // The block align below is 16 * 1 / 8 = 2.
            int byteRate = longSampleRate * channels * toBitsPerSample(2)/8;
            header[28] = (byte) (byteRate & 0xff);//码率
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);
            header[32] = (byte) (toBitsPerSample(2) * channels / 8);
            header[33] = 0;
            header[34] = (byte) toBitsPerSample(2);//采样精度
            header[35] = 0;
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // Only the low 32 bits are stored, little-endian like every multi-byte field in this
            // header.
            header[40] = (byte) (totalAudioLen & 0xff);//音频数据长度
            header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
            header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
            header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

            fos.write(header, 0, 44);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
