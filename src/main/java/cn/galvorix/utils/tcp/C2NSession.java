/*
 * Runs one TCPClient connection that first exchanges an 8-byte handshake and then trades
 * length-prefixed, gb2312-encoded command strings. onHandleConnect sends handshake type 100 with
 * length 0. onReceivedData waits for the same 8 bytes to come back, marks the session validated
 * and sends a MOBILECONNECT command; after that it splits incoming data into frames. Decoded
 * strings and errors are posted to m_handler, which rebuilds CmdPacket objects and calls the
 * IC2NNotify callbacks on the Looper thread the handler was bound to when it was constructed.
 * m_buffer carries partial frames from one read to the next.
 */
package cn.galvorix.utils.tcp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.galvorix.interfaces.IC2NNotify;
import cn.galvorix.listener.TCPClient;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class C2NSession extends TCPClient{
	private IC2NNotify m_rNotify;
	private Charset m_charset;
	/**
	 * Set once the server echoes the handshake; until then, received bytes are only checked as the
	 * handshake reply.
	 */
	private boolean m_bValidate = false;
	/**
	 * Unparsed received bytes lie between position and limit; a limit of 0 marks the buffer as
	 * empty.
	 */
	private ByteBuffer m_buffer;	
	private int m_nIO_CONNECT_TYPE_C2N = 100;
	
	public C2NSession(IC2NNotify rNotify,String hostIp, int hostPort){
		super(hostIp,hostPort);
		m_rNotify = rNotify;
		m_charset = Charset.forName("gb2312");
		m_buffer = ByteBuffer.allocate(4096);
		m_buffer.limit(0);
	}
	
	/**
	 * Frame layout: a 4-byte big-endian length counting everything after it, a 4-byte string
	 * length that includes the terminating zero, the gb2312 bytes, then one zero byte. For a
	 * 10-byte string the two ints are 15 and 11 and the buffer holds 19 bytes.
	 */
	public void SendCmdPacket(CmdPacket OutCmdPacket){
		byte[] bytePacket = OutCmdPacket.GetString().getBytes(m_charset);
		ByteBuffer buffer = ByteBuffer.allocate(bytePacket.length + 9);
		buffer.putInt(bytePacket.length + 5);
		buffer.putInt(bytePacket.length+1);
		buffer.put(bytePacket);
		buffer.put((byte) 0);
		sendRawData(buffer);
	}
	
	protected void OnC2NConnect(){
		CmdPacket OutCmdPacket = new CmdPacket("XNS_C2N" ,"MOBILECONNECT", 0L ,0L);
		SendCmdPacket(OutCmdPacket);
	}
	
	/**
	 * A what value of 1 carries a received command string under the key "packet"; a what value of
	 * 2 signals a connection error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				Bundle bundle = msg.getData();
				CmdPacket InCmdPacket = new CmdPacket();
				InCmdPacket.SetString(bundle.getString("packet"));
				m_rNotify.OnC2NReceivedPacket(InCmdPacket);
			}else if(msg.what == 2){
				m_rNotify.OnC2NConnectError();
			}
		}
	}; 
	
	/**
	 * Only the string crosses to the handler; a fresh CmdPacket is built from it there.
	 */
	protected void OnCmdPacket(String szCmdPacket){
		Message msg = m_handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("packet", szCmdPacket);
		msg.setData(bundle);
		msg.what = 1;
		m_handler.sendMessage(msg);
	}
	
	@Override
	protected boolean onHandleConnect(SocketChannel sc) {
		boolean bResult = false;
		if(sc.isConnected()){
			ByteBuffer buffer = ByteBuffer.allocate(8);
			buffer.putInt(m_nIO_CONNECT_TYPE_C2N);
			buffer.putInt(0);
			sendRawData(buffer);
			bResult = true;
		}
		return bResult;
	}

	@Override
	protected boolean onReceivedData(SocketChannel sc) {
		try {
			// Unconsumed bytes sit between position and limit; they are moved to the start of the
			// buffer, new data is appended after them and the read resumes from the start.
			m_buffer = compactForRead(m_buffer);
			int nPos = 0;
			int len = sc.read(m_buffer);
			if(len < 0){
				return false;
			}
			if(len == 0){
				m_buffer.flip();
				return true;
			}
			m_buffer.flip();
			m_buffer.position(nPos);
			
			if (m_bValidate){
				int nDataLen = 0 ;
				int nPacketLen = 0;
				// Loops while more than a length field remains; four or fewer leftover bytes stay
				// for the next read.
				while(m_buffer.remaining() > 4){
					nPacketLen = m_buffer.getInt();
					// A frame length of 1 is followed by a single byte that is skipped without
					// producing a packet.
					if(nPacketLen == 1){
						m_buffer.get();
						if(!m_buffer.hasRemaining()){
							m_buffer.clear();
							m_buffer.limit(0);
							return true;
						}
					}else{
						// A length below 4 cannot hold the data-length field, so the method
						// returns false.
						if(nPacketLen < 4){
							return false;
						}
						// Incomplete frame: stepping back over the length field leaves it to be
						// parsed again once more bytes arrive.
						if(nPacketLen> m_buffer.remaining()){
							m_buffer.position(m_buffer.position() - 4);
							return true;
						}
						nDataLen = m_buffer.getInt();
						// The string length must fit inside the frame, after the string-length
						// field's own 4 bytes.
						if(nDataLen < 0 || nDataLen > nPacketLen - 4){
							return false;
						}
						int nLimit = m_buffer.limit();
						// Narrowing the limit makes dataBuffer.put copy exactly nDataLen bytes;
						// the old limit is restored afterwards so parsing can continue with the
						// next frame.
						m_buffer.limit(m_buffer.position() + nDataLen);
						//打包成命令字串
						ByteBuffer dataBuffer = ByteBuffer.allocate(nDataLen);
						dataBuffer.put(m_buffer);
						dataBuffer.flip();
						OnCmdPacket(m_charset.decode(dataBuffer).toString());
						m_buffer.limit(nLimit);
						if(!m_buffer.hasRemaining()){
							m_buffer.clear();
							m_buffer.limit(0);
							return true;
						}
					}
				}
  			}else {
  				// Until the full 8-byte reply has arrived, nothing is consumed and the method
  				// returns true to wait for more data.
  				if(m_buffer.limit() >= 8){
					int nType = m_buffer.getInt();
					int nLen  = m_buffer.getInt();
					if (nType == m_nIO_CONNECT_TYPE_C2N && nLen == 0){
						m_bValidate = true;
						// Any bytes that followed the 8-byte reply in the same read are discarded
						// along with it.
						m_buffer.clear();
						m_buffer.limit(0);
						OnC2NConnect();
						return true;
					}else
						return false;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean onHandleError(Exception e) {
		// Only the fact of an error reaches the listener; the exception itself is not passed on.
		Message msg = m_handler.obtainMessage();
		msg.what = 2;
		m_handler.sendMessage(msg);
		return false;
	}

	
	
}
