/*
 * Reads the 128-byte ID3v1 tag at the end of an MP3 file. initialize checks for the TAG marker,
 * splits the fixed-width fields out of the remaining 125 bytes and keeps the raw 128 bytes.
 * toArray hands those raw bytes back so that a cut file can carry the same trailer.
 */
package com.soldaren.util.mp3cut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ID3V1 {
    /**
     * Raw tag with the marker included; null until the first successful initialize fills it.
     */
    private byte[] data;

    private File file;

    private String title;

    private String artist;

    private String album;

    private String year;

    private String comment;

    private byte reserved;

    private byte track;

    private byte genre;

    /**
     * Only stores the file; nothing is read until initialize is called.
     */
    public ID3V1(File file) {
        this.file = file;
    }

    /**
     * Offsets count from the byte after TAG: title 0-29, artist 30-59, album 60-89, year 90-93,
     * comment 94-121, then single bytes at 122, 123 and 124. The strings use the platform default
     * charset, and year is not trimmed.
     */
    private void parseFields(byte[] data) {
        title = new String(data, 0, 30).trim();
        artist = new String(data, 30, 30).trim();
        album = new String(data, 60, 30).trim();
        year = new String(data, 90, 4);
        comment = new String(data, 94, 28).trim();
        reserved = data[122];
        track = data[123];
        genre = data[124];
    }

    public static void main(String[] args) {
        File file = new File("f:/media/mp3/other/daoxiang.mp3");
        ID3V1 ii = new ID3V1(file);
        try {
            ii.initialize();
            System.out.println(ii.toString());
        } catch (MP3Exception me) {
            me.printStackTrace();
        }
    }

    /**
     * A file shorter than 128 bytes makes seek throw an IOException, which is printed and
     * swallowed, leaving every field null. Only a missing marker is reported as MP3Exception.
     */
    public void initialize() throws MP3Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(raf.length() - 128);
            byte[] tag = new byte[3];
            raf.read(tag);
            if (!new String(tag).equals("TAG"))
                throw new MP3Exception("No ID3V1 found");
            byte[] flags = new byte[125];
            raf.read(flags);
            parseFields(flags);
            // The raw copy is taken on the first successful call only; later calls parse the
            // fields again but keep the earlier bytes.
            if (null == data) {
                data = new byte[128];
                System.arraycopy(tag, 0, data, 0, 3);
                System.arraycopy(flags, 0, data, 3, 125);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] toArray() {
        if (null != data)
            return data;
        else
            return null;
    }

    @Override
    public String toString() {
        // Lists only the five text fields, one per line; reserved, track and genre are left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append("标题=" + title + "\n").append("歌手=" + artist + "\n")
                .append("专辑=" + album + "\n").append("年代=" + year + "\n")
                .append("注释=" + comment + "\n");
        return buffer.toString();
    }
}
