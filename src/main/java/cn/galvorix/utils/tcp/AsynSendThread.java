/*
 * Sends one prepared frame on its own thread. It flips the buffer and then hands the frame to the
 * router in slices of at most 4096 bytes while holding the router's lock, so slices from separate
 * AsynSendThreads on one router never interleave.
 */
package cn.galvorix.utils.tcp;

import java.nio.ByteBuffer;

public class AsynSendThread extends Thread {
	
	private ByteBuffer buffer = null;
	private EMMTC2SRouter m_router = null;
	
	public AsynSendThread(ByteBuffer buffer,EMMTC2SRouter router) {
		this.buffer = buffer;
		this.m_router = router;
	}

	@Override
	public void run() {
		try {
			buffer = buffer.order(null);
	    	buffer.flip();
	    	byte[] data = buffer.array();
	    	// send in chunks of at most 4096 bytes
	    	synchronized (m_router) {
	    		for(int i=0;i<data.length;i+= 4096){
	    			// For a 10000-byte frame the slices are 4096, 4096 and 1808 bytes; the last
	    			// length is data.length - i.
	    			ByteBuffer dataPack = ByteBuffer.wrap(data, i, i + 4096>=data.length? data.length - i : 4096);
	    			m_router.AsynsendRawData(dataPack);
	    		}
	    	}
	    	sleep(5 *1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
