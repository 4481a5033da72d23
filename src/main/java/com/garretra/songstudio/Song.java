/*
 * Holds two file paths for a song; the recording path defaults to recording.mp4 in the app's temp
 * directory, and clone copies both.
 */
package com.garretra.songstudio;

public class Song {
	public String recordFileURL;
	public String fileURL;

	public Song(){
		recordFileURL = AppContext.getTmpDir() + "/recording.mp4";
	    fileURL = null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		Song song = new Song();
		song.recordFileURL = recordFileURL;	// 录音文件路径
		song.fileURL = fileURL;
		return song;
	}	
	
}
