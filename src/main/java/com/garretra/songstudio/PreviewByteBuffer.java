/*
 * Accumulates bytes in a fixed-size heap buffer and writes them to a RandomAccessFile through its
 * channel on a Handler. hasCanPut appends data and, once fewer bytes than that same length remain
 * free, posts mFlushTask 100 ms later and returns false. The flush writes everything buffered,
 * clears the buffer and resets isWriting. The Handler is bound to the looper of the thread that
 * constructs the object, so the flush runs there.
 */
package com.garretra.songstudio;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class PreviewByteBuffer {
	
	private ByteBuffer byteBuffer;
	
	private RandomAccessFile ros;
	private Handler mHandler;
	
	public
	int capacity;
	public  boolean isWriting = false;
    
    int getCapacity() {
    	return capacity;
    }    
    
    public PreviewByteBuffer(int capacity, RandomAccessFile os) {
    	
    	this.capacity = capacity;
    	this.ros = os;
    	
    	byteBuffer = ByteBuffer.allocate(capacity);
    	
    	mHandler = new Handler();
    	mHandler.removeCallbacks(mFlushTask);
    }

    // Writes the buffered bytes to the file and empties the buffer
    private Runnable mFlushTask = new Runnable() {
    	public void run() {
    		// flip limits the write to the bytes put so far, starting at 0; clear below makes the
    		// whole capacity writable again.
    		byteBuffer.flip();
    		try {
    			ros.getChannel().write(byteBuffer);
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e );
			}  catch (IllegalArgumentException e) {
				ThrowableExtension.printStackTrace(e);
			}
			
			byteBuffer.clear();
			isWriting = false;
    	}
    };
    
 
    
    public synchronized ByteBuffer getByteBuffer() {
		return byteBuffer;
		
	}
    
  
    public boolean hasCanPut(byte[] buffer, int offset, int length){
    	boolean ret = true;
    	
    	try {
			// If the data does not fit, put throws BufferOverflowException, which is printed;
			// nothing is appended and true is returned.
			byteBuffer.put(buffer, offset, length);
			// Schedule a flush once the next chunk of this size would not fit
			if (byteBuffer.limit() - byteBuffer.position() < length) {
				// With capacity 4096 and 1024-byte chunks, the fourth put leaves 0 free, which is
				// under 1024, so the flush is scheduled then.
				isWriting = true;
				mHandler.postDelayed(mFlushTask, 100);
				ret = false;
			}
			
		} catch (BufferOverflowException e) {
			ThrowableExtension.printStackTrace(e);
		}   catch (IndexOutOfBoundsException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (ReadOnlyBufferException e) {
			ThrowableExtension.printStackTrace(e);
		}  catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}		
		
		return ret;
    	
    }
   
}
