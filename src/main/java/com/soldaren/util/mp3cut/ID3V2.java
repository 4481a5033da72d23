/*
 * Reads only the first 10 bytes of the file to learn the size of a leading ID3v2 tag. initialize
 * must run before getTagSize, which otherwise returns 0, and it throws MP3Exception when the file
 * is missing, unreadable or lacks the ID3 marker.
 */
package com.soldaren.util.mp3cut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件头部的ID3v2标签: 只读取10字节的标签头, 得到标签长度
 */
public class ID3V2 {
    private File file;

    private int tagSize;

    public ID3V2(File file) {
        this.file = file;
    }

    public void initialize() throws MP3Exception {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] header = new byte[10];
            int read = raf.read(header);
            raf.close();
            // A file shorter than 10 bytes fails here in the same way as one without the marker.
            if (read != 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                throw new MP3Exception("ID3v2 tag not found");
            }
            // 标签长度是4个字节的同步安全整数, 每个字节只用低7位
            tagSize = ((header[6] & 0x7f) << 21) | ((header[7] & 0x7f) << 14)
                    | ((header[8] & 0x7f) << 7) | (header[9] & 0x7f);
        } catch (FileNotFoundException e) {
            throw new MP3Exception("file not found");
        } catch (IOException e) {
            throw new MP3Exception("read error");
        }
    }

    /**
     * 标签长度, 不含10字节的标签头
     */
    public int getTagSize() {
        return tagSize;
    }
}
