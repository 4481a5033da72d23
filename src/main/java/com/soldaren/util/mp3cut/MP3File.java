/*
 * Loads the ID3v2 header, frame index and ID3v1 trailer of an MP3 file and copies a time range of
 * it to a new file. The constructor loads these only when the file exists. A tag that fails to
 * parse is set to null, which makes getFrameOffset return 0 and makes cut leave out the trailer.
 */
package com.soldaren.util.mp3cut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;


public class MP3File {

	private ID3V2 id3v2;

	private ID3V1 id3v1;

	private Frames frames;

	private File file;

	private long length;

	public MP3File(String filename) throws MP3Exception, IOException {
		this.file = new File(filename);
		if (file.exists()) {
			this.length = file.length();
			loadTags();
		}
	}

	/**
	 * Each part is built only while its field is null, so later calls do not reload it. A failure
	 * in ID3V2 or ID3V1 is printed and leaves that field null.
	 */
	private void loadTags() throws IOException, MP3Exception {
		if (null == id3v2) {
			id3v2 = new ID3V2(file);
			try {
				id3v2.initialize();
			} catch (MP3Exception e) {
				id3v2 = null;
				e.printStackTrace();
			}
		}

		if(null == frames) {
			this.frames = new Frames(this);
		}

		if (null == id3v1) {
			id3v1 = new ID3V1(file);
			try {
				id3v1.initialize();
			} catch (MP3Exception e) {
				id3v1 = null;
				e.printStackTrace();
			}
		}
	}

	public static void main(String args[]) {
		try {
			MP3File mp3File = new MP3File("f:/media/mp3/daoxiang.mp3");
			mp3File.cut(10 * 1000, 40 * 1000, "c:/output.mp3");
			System.out.println("MP3 file is cut successfully");
		} catch (MP3Exception me) {
			me.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes, in order, the ID3v2 header, the bytes between the offsets that Frames gives for
	 * start and end, and the ID3v1 tag.
	 */
	public String cut(long start, long end, String output)
			throws FileNotFoundException, IOException {
		String path = this.file.getPath();
		FileInputStream fis = new FileInputStream(new File(path));
		FileOutputStream fos = new FileOutputStream(new File(output));
		int frameOffset = getFrameOffset();
		if(frameOffset > 0) {
			byte[] flags = new byte[frameOffset];
			fis.read(flags);
			fos.write(flags);
		}

		long startPosition = frames.time2offset(start);
		long endPosition = frames.time2offset(end);
		// The header bytes have already been read, so only the rest of the distance to
		// startPosition is skipped. For a 1034-byte header and a start offset of 50000, that is
		// 48966 bytes.
		fis.skip(startPosition - frameOffset);
		int length = 4096;
		byte[] mp3Data = new byte[length];
		int cursor = -1;
		// Copies in 4096-byte reads until the running total reaches endPosition minus
		// startPosition or the input ends.
		for (int i = 0; i < endPosition - startPosition; i += cursor) {
			cursor = fis.read(mp3Data);
			if (cursor == -1)
				break;
			fos.write(mp3Data, 0, cursor);
		}
        if(null != id3v1)
            fos.write(id3v1.toArray());
		fos.flush();
		fis.close();
		fos.close();
		return output;
	}

	public int getFrameOffset() {
		if(null != this.id3v2) {
			// Adds the 10-byte ID3v2 header to the tag size; a tag size of 1024 gives 1034.
			return this.id3v2.getTagSize() + 10;
		}
		
		return 0;
	}

	public long getLength() {
		return length;
	}

	public String getPath() {
		if(null != this.file) {
			return this.file.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 when no Frames was built, which happens when the file did not exist at
	 * construction.
	 */
	public long time2offset(long time) {
		if(null != this.frames) {
			return this.frames.time2offset(time);
		} else {
			return -1;
		}
	}
}
