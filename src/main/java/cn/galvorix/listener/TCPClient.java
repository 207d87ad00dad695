/*
 * Runs a non-blocking TCP connection on its own thread. connect() starts a thread executing run(),
 * which opens the channel and selector, waits for the connection, then passes read events to
 * onReceivedData. This continues until the thread is interrupted or a hook returns false. close()
 * interrupts and joins that thread, so it must be called from a thread other than the worker.
 */
package cn.galvorix.listener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class TCPClient implements Runnable
{
    protected Thread m_thread;
    protected Selector m_selector;
    protected SocketChannel m_socketChannel;
    protected String m_hostIp;
    protected int m_hostPort;

    public TCPClient(String hostIp, int hostPort)
    {
        m_hostIp = hostIp;
        m_hostPort = hostPort;
    }

    public void connect()
    {
        // Host and port are saved around close(), which clears them, so a reconnect reaches the
        // same address.
        if (m_thread != null)
        {
            String hostIp = m_hostIp;
            int hostPort = m_hostPort;
            close();
            m_hostIp = hostIp;
            m_hostPort = hostPort;
        }
        try
        {
            m_thread = new Thread(this);
            m_thread.start();
        }
        catch (Exception e)
        {
            onHandleError(e);
        }
    }

    public void close()
    {
        if(m_thread != null)
        {
            try
            {
                m_thread.interrupt();
                // Interrupting a thread blocked in Selector.select wakes the selector, so join
                // normally returns without waiting out the 3000 ms timeout.
                m_thread.join();
            }
            catch (InterruptedException e)
            {
            }
            try
            {
                m_socketChannel.close();
            }
            catch (IOException e)
            {
            }
            m_selector = null;
            m_socketChannel = null;
            m_selector = null;
            m_hostIp = null;
            m_hostPort = 0;
        }
    }

    /**
     * Moves the unread bytes (position..limit) to the start of the buffer, ready for new data to
     * be read in after them. A buffer that is then full is replaced by one twice its size.
     */
    protected static ByteBuffer compactForRead(ByteBuffer buffer)
    {
        buffer.compact();
        // Example: capacity 8 with 8 unread bytes leaves no room after compact. A 16-byte buffer
        // then comes back holding those 8 bytes at position 8, ready for the next read.
        if (!buffer.hasRemaining())
        {
            ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() * 2);
            buffer.flip();
            bigger.put(buffer);
            return bigger;
        }
        return buffer;
    }

    /**
     * Blocking-style send. It flips the buffer and then writes position..limit of the backing
     * array.
     */
    public void sendRawData(ByteBuffer dataPack)
    {
        try
        {
            byte[] sendBytes;
            ByteBuffer byteBuffer;
            dataPack = dataPack.order(null);
            // The caller passes the buffer as filled, with position at the end of its data. The
            // flip makes position..limit the bytes to send, and array() needs a heap buffer with
            // an accessible backing array.
            dataPack.flip();
            sendBytes = dataPack.array();
            int start = dataPack.arrayOffset() + dataPack.position();
            int end = dataPack.arrayOffset() + dataPack.limit();
            // write position..limit in 4096-byte chunks
            for(int i = start; i < end; i += 0x1000)
            {
                // Example: 10000 bytes go out as 4096, 4096 and 1808. The wrapped views leave
                // dataPack's own position unchanged.
                byteBuffer = ByteBuffer.wrap(sendBytes, i, (i + 0x1000 < end ? 0x1000 : end - i));
                // The channel is non-blocking, so one write may take only part of the chunk, and
                // this loop repeats until all of it is accepted.
                while (byteBuffer.hasRemaining())
                    m_socketChannel.write(byteBuffer);
            }
        }
        catch (Exception e)
        {
            onHandleError(e);
        }
    }
    public void AsynsendRawData(ByteBuffer dataPack)
    {
        try
        {
            // This is one non-blocking write with no flip, so dataPack must already be in read
            // mode. Any bytes not accepted stay after its advanced position.
            m_socketChannel.write(dataPack);
        }
        catch (Exception e)
        {
            onHandleError(e);
        }
    }

    @Override
    public void run()
    {
        try
        {
            m_socketChannel = SocketChannel.open();
            m_socketChannel.configureBlocking(false);
            m_selector = Selector.open();
            m_socketChannel.register(m_selector, SelectionKey.OP_CONNECT);
            m_socketChannel.connect(new InetSocketAddress(m_hostIp, m_hostPort));
            while(!m_thread.isInterrupted())
            {
                // The 3000 ms timeout bounds how long the loop can run without rechecking the
                // interrupt flag.
                m_selector.select(3000);
                for(SelectionKey sk : m_selector.selectedKeys())
                {
                    if(sk.isConnectable())
                    {
                        // A false return here, or false from either hook, ends run() and the
                        // worker thread. The channel stays open until close().
                        if(!m_socketChannel.finishConnect())
                            return;
                        if (!onHandleConnect((SocketChannel) sk.channel()))
                            return;
                        sk.interestOps(SelectionKey.OP_READ);
                    }
                    else if(sk.isReadable())
                    {
                        if (!onReceivedData((SocketChannel) sk.channel()))
                            return;
                    }
                    m_selector.selectedKeys().remove(sk);
                }
            }
        }
        catch (Exception e)
        {
            onHandleError(e);
        }
    }

    protected abstract boolean onHandleConnect(SocketChannel socketChannel);

    protected abstract boolean onHandleError(Exception e);

    protected abstract boolean onReceivedData(SocketChannel socketChannel);
}
