/*
 * Runs a TCP client whose traffic passes through two fixed-size ring buffers, one for receiving
 * and one for sending. Each buffer is served by a background thread that wakes every 50 ms. The
 * receive thread copies socket bytes into RecBuf, and callers take frames out with getMessage or
 * getMessage272. Callers queue 272-byte frames with AddSendMsg, and the send thread writes them to
 * the socket. A read end-of-stream or an I/O error starts ReInitSocket, which pauses both threads
 * through reconnect_flag and reports progress to the listener. Callers use the constructor,
 * setListener, InitSocket, then StartThread.
 */
package com.network;

import com.tools.Debugs;
import com.tools.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MyNetWork {
	private Socket mysocket = null;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private short port = 0;
	private String ip = null;
	
	/**
	 * Capacity of both rings. One slot always stays free, so each ring holds at most BufLen - 1
	 * bytes.
	 */
	private int BufLen = 0;
	/**
	 * Only the receive thread writes RecBuf and moves rec_tail. Callers read it through the
	 * getMessage methods, which move rec_head.
	 */
	private byte[] RecBuf = null;
	private volatile int rec_head = 0;//接收缓冲区的头指针
	private volatile int rec_tail = 0;//接收缓冲区的尾指针
	private InputStream inMsg = null;
	
	/**
	 * AddSendMsg writes SendBuf and moves send_tail. The send thread reads it and moves send_head.
	 */
	private byte[] SendBuf = null;
	private volatile int send_head = 0;//发送缓冲区的头指针
	private volatile int send_tail = 0;//发送缓冲区的尾指针
	private OutputStream outMsg = null;
	
	private Thread ThreadRec = null;
	private Thread ThreadSend = null;
	
	private volatile boolean running = true;//运行标志,置false时收发线程退出
    private OnReconnectListener listener;
	
	/**
	 * ReInitSocket sets this. While it is true, both threads skip all socket I/O and AddSendMsg
	 * refuses new frames.
	 */
	public volatile boolean reconnect_flag = false;//true 正在进行重连
	
	
	/**
	 * Both threads are created here but not started. The buffers are allocated only in
	 * StartThread.
	 */
	public MyNetWork(short thePort,int theBufLen,String theIp) {
		if(0 == thePort || null == theIp || 0 == theBufLen)
		{
			Debugs.debug("MyNetWork :thePort = "+thePort+" theBufLen = "+theBufLen+"  theIp = "+theIp);
		}
		Debugs.debug("MyNetWork :thePort = "+thePort+" theBufLen = "+theBufLen+"  theIp = "+theIp);
		port = thePort;
		BufLen = theBufLen;
		ip = theIp;
		
		initThreadRec();
		initThreadSend();
	}
	private void initThreadRec()
	{
		ThreadRec = new Thread() { 
			public void run() { 
				while (running) {
					if(false == reconnect_flag)
					{
						if(null != inMsg) {
							try {
								// The code reads only when bytes are already waiting, so the read
								// never blocks into the 15 s socket timeout.
								if(inMsg.available() > 0)
								{
									// No more is read than the ring has room for, less one byte,
									// as equal head and tail mean empty; the rest waits in the socket.
									int reclen = Math.min(inMsg.available(), BufLen - 1 - getRecBufUsed());
									Debugs.debug("inMsg.available = " + reclen);
									byte tmpbuf[] ;
									tmpbuf = new byte[reclen];
									Debugs.debug("接收到消息 len = " + reclen);
									int size = inMsg.read(tmpbuf,0,reclen);
									Debugs.debug("实际接收消息数目size = " + size);
									// A read of -1 means the peer closed the stream, so the
									// connection is rebuilt.
									if(-1 != size)
									{
										Debugs.debug("111rec_head = " + rec_head+" rec_tail = " + rec_tail);
										// Wait until the ring has room for the whole chunk. The
										// chunk was cut to the room above, so this does not wait.
										while(BufLen - getRecBufUsed() < size)
										{
											Debugs.debug("接收缓冲区可用空间为:" + (BufLen - getRecBufUsed()));
											sleep(60);
										}
										for(int i=0;i<size;i++)
										{
											// The index wraps with modulo. For example, with
											// BufLen 1000, rec_tail 990 and size 20, bytes go to
											// slots 990–999 and 0–9, and rec_tail becomes 10.
											RecBuf[(rec_tail+i)%BufLen] = tmpbuf[i];
										}
										rec_tail = (rec_tail+size)%BufLen;
										Debugs.debug("222rec_head = " + rec_head+" rec_tail = " + rec_tail);
									}
									else
									{
										ReInitSocket();
									}
								}
							}catch (SocketTimeoutException   e)  {
								Debugs.debug("MyNetWork:readmsg err0 = "+ e.toString());
							}
							catch (IOException e) {
								Debugs.debug("MyNetWork:readmsg err1 = "+ e.toString());
								ReInitSocket();
							}
							catch (Exception e) {
								Debugs.debug("MyNetWork:readmsg err2 = "+ e.toString());
							}
						}
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						Debugs.debug("MyNetWork:sleep err1 = "+ e.toString());
					}
				} 
			} 
		};
	}
	private void initThreadSend()
	{
		ThreadSend = new Thread() { 
			public void run() { 
				while (running) {
					if(false == reconnect_flag)
					{
						if(null != outMsg)
						{
							// The thread sends only when a whole 272-byte frame is queued (used >
							// 271). It sends one frame per 50 ms pass.
							if(hasMsgSend() && getSendBufUsed() > 271)
							{
								Debugs.debug("have msg send");
								byte[] tmpmsg = new byte[272];
								for(int i = 0;i < 272;i++)
								{
									tmpmsg[i] = SendBuf[(send_head+i)%BufLen];
								}
								try {
									Debugs.debug("发送消息");
									outMsg.write(tmpmsg,0,272);
									outMsg.flush();
									// The head moves only after both write and flush succeed.
									send_head = (send_head+272)%BufLen;
								} catch (IOException e) {
									Debugs.debug("MyNetWork: SendMsg err:" + e.toString());
									ReInitSocket();
								}
							}
						}
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						Debugs.debug("MyNetWork:sleep err2 = "+ e.toString());
					}
				}
			} 
		};

	}
	/**
	 * Returns false when the port is 0, the ip is null, or connecting fails. Uses a 10 s connect
	 * timeout, a 15 s read timeout and a 3 s linger. The streams are assigned only once the socket
	 * reports it is connected.
	 */
	public boolean InitSocket()
	{
		boolean result = true;
		if(0 == port || null == ip )
		{
			result = false;
		}
		else
		{
			try {
				SocketAddress socketAddress = new InetSocketAddress(ip, port);
				mysocket = new Socket();
				mysocket.connect(socketAddress, 10000);
            	mysocket.setSoTimeout(15 * 1000);
            	mysocket.setSoLinger(true, 3);
				if(null != mysocket && IsConnect())
				{
					inMsg = mysocket.getInputStream();
					outMsg = mysocket.getOutputStream();
				}
			} catch (UnknownHostException e) {
				Debugs.debug("InitSocket err1:" + e.toString());
				result = false;
			}catch (IOException e) 
			{
				Debugs.debug("InitSocket err2:"+  e.toString());
				result = false;
			} 
			catch (Exception e) 
			{
				Debugs.debug("InitSocket err3:"+ e.toString());
				result = false;
			} 
		}
		return result;
	}
    /**
     * Writes the first 272 bytes of msg straight to the stream and skips the send ring. Returns
     * false when there is no stream or the write throws.
     */
    public boolean SendReconnectMsg(byte[] msg)
    {
        boolean result = false;
        if(null != outMsg)
        {
            try {
                Debugs.debug("发送消息");
                outMsg.write(msg,0,272);
                outMsg.flush();
                result = true;
            } catch (IOException e) {
                Debugs.debug("SendReconnectMsg:err:" + e.toString());
            }
        }
        return result;
    }
	/**
	 * Does nothing when there is no socket. A non-zero flag also ends both thread loops after
	 * their current pass. The buffers are dropped, but the indices are kept.
	 */
	public void CloseSocket(byte flag)//客户端退出调用
	{
		if(null != mysocket)
		{
			if(0 != flag)
			{
				running = false;
			}
			try {
				mysocket.close();
				mysocket = null;
				if(null != inMsg)
				{
					inMsg.close();
					inMsg = null;
				}
				if(null != outMsg)
				{
					outMsg.close();
					outMsg = null;
				}

				RecBuf = null;
				SendBuf = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		
	}
    /**
     * Called by ReInitSocket. It zeroes all indices and drops both buffers, so any unread input
     * and unsent frames are discarded.
     */
    public void CloseSocketAndReset()
    {
        if(null != mysocket)
        {
            try {
                mysocket.close();
                mysocket = null;
                if(null != inMsg)
                {
                    inMsg.close();
                    inMsg = null;
                }
                if(null != outMsg)
                {
                    outMsg.close();
                    outMsg = null;
                }
                RecBuf = null;
                SendBuf = null;
                rec_head = 0;
                rec_tail = 0;
                send_head = 0;
                send_tail = 0;

            } catch (IOException e) {
                Debugs.debug("CloseSocket2 err:" + e.toString());
            }
        }

		
	}
	/**
	 * Only a caller that finds reconnect_flag false goes on; any other caller gets false at once.
	 * Attempts are made with a 3 s connect timeout and a 5 s pause between them. Retrying stops
	 * once 3 minutes have passed or the counter passes 30. The method returns true both on success
	 * and on giving up, and the listener's Reconnect argument tells which one happened.
	 */
	public  boolean ReInitSocket() {
		boolean result = false;
		Debugs.debug("进入重连");
		if(false == reconnect_flag)
		{
			reconnect_flag = true;
			CloseSocketAndReset();
			byte count = 0;
            // listener is called without a null check, so setListener must have run before any
            // reconnect.
            listener.Reconnectting();
			long nowTime = System.currentTimeMillis();
			while(true)
			{
				try {
					long nowTime1 = System.currentTimeMillis();
					if (nowTime1 - nowTime > 60 * 3 * 1000)
					{
						break;
					}
					// Each attempt starts with a fresh Socket. A Socket whose connect failed is
					// not reused.
					if (mysocket != null) {
						mysocket.close();
						mysocket = new Socket();
					}
					else
					{
						mysocket = new Socket();
					}
                    SocketAddress socketAddress = new InetSocketAddress(ip, port);
                    mysocket.connect(socketAddress, 3000);
                    if(IsConnect())
                    {
                        Debugs.debug("重连连接成功!");
                        inMsg = mysocket.getInputStream();
                        outMsg = mysocket.getOutputStream();
                        mysocket.setSoTimeout(15 * 1000);
                        mysocket.setSoLinger(true, 3);
                        // The buffers are only reallocated when CloseSocketAndReset has cleared them.
                        if(null == RecBuf)
                        {
                            RecBuf = new byte[BufLen];
                            rec_head = 0;
                            rec_tail = 0;
                        }
                        if(null == SendBuf)
                        {
                            SendBuf = new byte[BufLen];
                            send_head = 0;
                            send_tail = 0;
                        }
                        listener.Reconnect(true);
                        return true;
					}
				}catch(SocketTimeoutException e)
                {
                    Debugs.debug("sockettimeoutException e : " + e.toString());
                }
				catch (UnknownHostException e) {
				Debugs.debug("ReInitSocket err1:" + e.toString());
				}
                catch (IOException e) 
                {
                    Debugs.debug("ReInitSocket err2:" + e.toString());
                } 
                catch (Exception e) 
                {
                    Debugs.debug("ReInitSocket err3:" + e.toString());
                } 
                try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Debugs.debug("ReInitSocket err4:" + e.toString());
				}
				// The check runs after the 5 s pause. count is post-incremented, so the loop
				// breaks when it was already 30.
				if (count++ >= 30 || IsConnect()) {
					break;
				}
			}
            listener.Reconnect(false);
            return true;
		}
		return result;
    }
	/**
	 * True only for a live socket that connected and has not been closed.
	 */
	public boolean IsConnect()
	{
		return null != mysocket && mysocket.isConnected() && !mysocket.isClosed();
	}
    /**
     * Call this once, after the constructor. A second Thread.start on the same thread throws.
     */
    public void StartThread()
    {
        RecBuf = new byte[BufLen];
        SendBuf = new byte[BufLen];
        ThreadRec.start();
        ThreadSend.start(); 
    }
	public boolean AddSendMsg(byte data[])
	{
		try
		{
			// Messages are refused while a reconnect is running, and false is also returned when
			// the copy fails.
			if(reconnect_flag)
			{
				return false;
			}
			// This blocks while the ring lacks room for a frame and one byte more, as equal head
			// and tail mean empty. data must hold at least 272 bytes.
			while(BufLen - getSendBufUsed() <= 272)
			{
				Debugs.debug("AddSendMsg:发送缓冲区满!");
		        Thread.sleep(60);
			}
			Debugs.debug("AddSendMsg");
			for(int i = 0;i < 272;i++)
			{
				if(null != SendBuf)
				{
					SendBuf[(send_tail+i)%BufLen] = data[i];
				}
			}
			send_tail =  (send_tail + 272)%BufLen;	
		}
		catch(Exception e)
		{
			Debugs.debug("AddSendMsg :err  " + e.toString());
			return false;
		}
		return true;
	}
	/**
	 * Handles wraparound. With BufLen 1000, rec_head 900 and rec_tail 100, the result is 1000 -
	 * 800 = 200.
	 */
	public int getRecBufUsed()
	{
		if(rec_tail >= rec_head )
		{
			return rec_tail - rec_head;
		}
		else
		{
			return BufLen - (rec_head - rec_tail);
		}
	}
	public int getSendBufUsed()
	{
		if(send_tail >= send_head )
		{
			return send_tail - send_head;
		}
		else
		{
			return BufLen - (send_head - send_tail);
		}
	}
	/**
	 * True when at least one unread byte is in the receive ring.
	 */
	public boolean hasMsgDeal()
	{
		return (rec_head != rec_tail);
	}
	/**
	 * Takes exactly 272 bytes from the head. The caller should first check that getRecBufUsed is
	 * at least 272.
	 */
	public byte[] getMessage272()//表示获取一条信息总长度272
	{
		byte[] msg = new byte[272];
		int msglen = 272;
		for(int i = 0;i < msglen;i++)
		{
			msg[i] = RecBuf[(rec_head+i)%BufLen];
		}
		rec_head = (rec_head + msglen)%BufLen;
		return msg;
	}
	/**
	 * Reads the frame length from bytes 2 and 3 of the frame at the head, using
	 * Tool.byteArrayToShortInt. Returns an empty array when fewer than 4 bytes are buffered or the
	 * frame is still incomplete. For example, with 300 bytes used and a length of 272, it returns
	 * 272 bytes and leaves 28.
	 */
	public byte[] getMessage()//获取一条信息,总长度取自第2、3字节
	{
		int used = getRecBufUsed();
		if(used < 4)
		{
			return new byte[0];
		}
		byte tmpdata[] = {RecBuf[(rec_head+2)%BufLen],RecBuf[(rec_head+3)%BufLen]};
		int msglen = Tool.byteArrayToShortInt(tmpdata,0);
		// A length outside 1..BufLen-1 cannot be framed. Moving the head to the tail throws away
		// everything buffered.
		if(msglen <= 0 || msglen >= BufLen)
		{
			Debugs.debug("getMessage: invalid msglen = " + msglen);
			rec_head = rec_tail;
			return new byte[0];
		}
		if(msglen > used)
		{
			return new byte[0];
		}
		byte[] msg = new byte[msglen];
		for(int i = 0;i < msglen;i++)
		{
			msg[i] = RecBuf[(rec_head+i)%BufLen];
		}
		rec_head = (rec_head + msglen)%BufLen;
		return msg;
	}
	private boolean isRecBufFull()
	{
		return rec_head == (rec_tail+1)%BufLen;
	}
	private boolean isSendBufFull()
	{
		return send_head == (send_tail+1)%BufLen;
	}
	private boolean hasMsgSend()
	{
		return (send_head != send_tail);
	}
    /**
     * Reconnectting is called once when a reconnect begins. Reconnect then reports true on success
     * or false after giving up.
     */
    public interface OnReconnectListener {
        void Reconnect(boolean con);
        void Reconnectting();
    }

    public void setListener(OnReconnectListener thelistener) {
        listener = thelistener;
    }
}
