/*
 * Runs a TCP connection to a server that answers an 8-byte handshake with a version string and
 * then exchanges length-prefixed command frames. In each frame, the gb2312 command string may be
 * followed by raw attribute bytes. Outgoing frames are sent either directly through SendCmdPacket
 * or from an AsynSendThread that slices them into 4096-byte pieces under this object's lock.
 * onReceivedData keeps partial input in m_buffer, reports the version through OnC2SConnect, and
 * posts each received string and its attribute bytes to m_handler. The handler rebuilds a
 * CmdPacket and calls IC2SNotify on its Looper thread; connection errors reach the listener the
 * same way.
 */
package cn.galvorix.utils.tcp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.galvorix.interfaces.IC2SNotify;
import cn.galvorix.listener.TCPClient;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class EMMTC2SRouter extends TCPClient{

	private IC2SNotify m_rNotify;
	private boolean m_bValidate = false;
	/**
	 * The 80960-byte receive buffer keeps unparsed bytes between position and limit; a limit of 0
	 * means it is empty.
	 */
	private ByteBuffer m_buffer;
	/**
	 * Handshake type sent on connect, and expected as the first int of the server's reply.
	 */
	private int m_nIO_C4C2S_CONNECTION = 0;
	private Charset m_charset;

	public EMMTC2SRouter(IC2SNotify rNotify, String hostIp, int hostPort) {
		super(hostIp, hostPort);
		m_rNotify = rNotify;
		m_charset = Charset.forName("gb2312");
		m_buffer = ByteBuffer.allocate(80960);
		m_buffer.limit(0);
	}
	
	/**
	 * Outgoing frame: a 4-byte length of everything after it, a zero byte, a 4-byte string length
	 * that includes the terminator, the gb2312 bytes, a zero byte, then the attribute bytes. For a
	 * 10-byte string and 20 attribute bytes, the length field is 36 and the buffer is 40 bytes.
	 * Putting the attribute buffer advances its position past the copied bytes.
	 */
	public void SendCmdPacket(CmdPacket OutCmdPacket){
		byte[] bytePacket = OutCmdPacket.GetString().getBytes(m_charset);
		ByteBuffer byteAttribData = OutCmdPacket.GetAttribDT();
		int ulPacketLen = bytePacket.length + 6;
		ulPacketLen += byteAttribData == null ? 0 : byteAttribData.remaining();
		ByteBuffer buffer = ByteBuffer.allocate(ulPacketLen + 4);
		buffer.putInt(ulPacketLen);
		buffer.put((byte) 0);
		buffer.putInt(bytePacket.length+1);
		buffer.put(bytePacket);
		buffer.put((byte) 0);
		if(byteAttribData != null)
			buffer.put(byteAttribData);
		sendRawData(buffer);
	}
	
	/**
	 * Builds the same frame as SendCmdPacket but returns at once; the new thread flips the buffer
	 * and sends it in slices while synchronized on this router.
	 */
	public void AsynSendCmdPacket(CmdPacket OutCmdPacket){
		byte[] bytePacket = OutCmdPacket.GetString().getBytes(m_charset);
		ByteBuffer byteAttribData = OutCmdPacket.GetAttribDT();
		int ulPacketLen = bytePacket.length + 6;
		ulPacketLen += byteAttribData == null ? 0 : byteAttribData.remaining();
		ByteBuffer buffer = ByteBuffer.allocate(ulPacketLen + 4);
		buffer.putInt(ulPacketLen);
		buffer.put((byte) 0);
		buffer.putInt(bytePacket.length+1);
		buffer.put(bytePacket);
		buffer.put((byte) 0);
		if(byteAttribData != null)
			buffer.put(byteAttribData);
		new AsynSendThread(buffer,this).start();
	}
	
	protected void OnC2SConnect(String szVersion) {
		m_rNotify.OnC2SConnect(szVersion);
	}

	/**
	 * A what value of 1 turns "packet" and the optional "data" bytes back into a CmdPacket, with
	 * the bytes as its attribute data; a what value of 2 reports a connection error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				CmdPacket InCmdPacket = new CmdPacket();
				InCmdPacket.SetString(bundle.getString("packet"));
				byte[] byteData = bundle.getByteArray("data");
				if (byteData != null)
					InCmdPacket.PutAttribDT(ByteBuffer.wrap(byteData));
				m_rNotify.OnC2SReceivedPacket(InCmdPacket);
			} else if (msg.what == 2) {
				m_rNotify.OnC2SConnectError();
			}
		}
	};

	protected void OnCmdPacket(String szCmdPacket) {
		Message msg = m_handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("packet", szCmdPacket);
		bundle.putByteArray("data", null);
		msg.setData(bundle);
		msg.what = 1;
		m_handler.sendMessage(msg);
	}

	protected void OnCmdPacket(String szCmdPacket, ByteBuffer bfAttribData) {
		Message msg = m_handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("packet", szCmdPacket);
		// array() hands over the whole backing array; it matches the attribute bytes because the
		// receive path allocates that buffer at exactly their size.
		bundle.putByteArray("data", bfAttribData.array());
		msg.setData(bundle);
		msg.what = 1;
		m_handler.sendMessage(msg);
	}

	@Override
	protected boolean onHandleConnect(SocketChannel sc) {
		boolean bResult = false;
		if (sc.isConnected()) {
			ByteBuffer buffer = ByteBuffer.allocate(8);
			buffer.putInt(m_nIO_C4C2S_CONNECTION);
			buffer.putInt(0);
			sendRawData(buffer);
			bResult = true;
		}
		return bResult;
	}

	@Override
	protected boolean onReceivedData(SocketChannel sc) {
		boolean bResult = false;
		int len, nDataLen, nPacketLen;
		try {
			m_buffer = compactForRead(m_buffer);
			int nPos = 0;
			int nLimit;
			// Unread bytes are moved to the start of the buffer; new data is appended after them
			// and parsing resumes at the start.
			len = sc.read(m_buffer);
			if (len < 0)
				return false;
			if (len == 0) {
				m_buffer.flip();
				bResult = true;
			} else {
				m_buffer.flip();
				m_buffer.position(nPos);

				if (m_bValidate) {
					// Incoming frames hold a 4-byte frame length, a 4-byte string length, the
					// string, then any attribute bytes up to the end of the frame.
					while (m_buffer.remaining() > 4) {
						nPacketLen = m_buffer.getInt();
						// A frame length of 1 carries one byte, which is skipped without producing
						// a packet.
						if (nPacketLen == 1) {
							m_buffer.get();
							if (!m_buffer.hasRemaining()) {
								m_buffer.clear();
								m_buffer.limit(0);
								break;
							}
						} else {
							if (nPacketLen < 4)
								return false;
							// Frame not complete yet: rewinding over the length keeps it for the
							// next read, and the break still leads to a return value of true.
							if (nPacketLen > m_buffer.remaining()) {
								m_buffer.position(m_buffer.position() - 4);
								break;
							}
							nDataLen = m_buffer.getInt();
							if (nDataLen < 0 || nDataLen > nPacketLen - 4)
								return false;
							nLimit = m_buffer.limit();
							m_buffer.limit(m_buffer.position() + nDataLen);
							ByteBuffer dataBuffer = ByteBuffer.allocate(nDataLen);
							dataBuffer.put(m_buffer);
							dataBuffer.flip();
							String szCmdPacket = m_charset.decode(dataBuffer).toString();
							// Bytes left in the frame after the string-length field and the string
							// are attribute data; for example, a frame length of 30 and a string
							// length of 11 leave 30 - 11 - 4 = 15 attribute bytes.
							if (nPacketLen - nDataLen > 4) {
								m_buffer.limit(m_buffer.position() + nPacketLen - nDataLen - 4);
								ByteBuffer bfAttribData = ByteBuffer.allocate(m_buffer.remaining());
								bfAttribData.put(m_buffer);
								bfAttribData.flip();
								OnCmdPacket(szCmdPacket, bfAttribData);
							} else
								OnCmdPacket(szCmdPacket);
							// Restoring the full limit lets the loop go on to the next frame in
							// the buffer.
							m_buffer.limit(nLimit);
							if (!m_buffer.hasRemaining()) {
								m_buffer.clear();
								m_buffer.limit(0);
								break;
							}
						}
					}
				} else {
					// The server's reply holds the handshake type, a non-zero int, and then a
					// length-prefixed version string.
					if (m_buffer.limit() >= 8) {
						nDataLen = m_buffer.getInt();
						nPacketLen = m_buffer.getInt();
						if (nDataLen != m_nIO_C4C2S_CONNECTION || nPacketLen == 0)
							return false;
						m_bValidate = true;

						// If fewer than 12 bytes have arrived, this getInt throws
						// BufferUnderflowException, and the catch below makes the method return
						// false.
						nPacketLen = m_buffer.getInt();
						// The whole version string must already be in the buffer.
						if (nPacketLen < 0 || nPacketLen > m_buffer.remaining())
							return false;
						nLimit = m_buffer.limit();
						m_buffer.limit(m_buffer.position() + nPacketLen);
						ByteBuffer dataBuffer = ByteBuffer.allocate(nPacketLen);
						dataBuffer.put(m_buffer);
						dataBuffer.flip();
						String szVersion = m_charset.decode(dataBuffer).toString();

						OnC2SConnect(szVersion);
						m_buffer.limit(nLimit);
						// Any bytes after the version stay between position and limit for the next
						// call, which parses them as frames.
						if (!m_buffer.hasRemaining()) {
							m_buffer.clear();
							m_buffer.limit(0);
						}
					}
				}
				// This point is reached after a break, after an incomplete handshake reply, or
				// after a completed handshake, and in each case the method returns true.
				bResult = true;
			}
		} catch (Exception e) {
		}
		return bResult;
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
