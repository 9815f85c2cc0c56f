/*
 * Keeps one TCP connection per connect call, each on its own ReadThread. The thread opens the
 * socket, tells the DualChannelLink listener through updateState, and then loops. On each pass it
 * sends the bytes queued by pushData, performs one read whenever setTimeout has armed it and
 * passes the data to listener.relay, and otherwise sleeps 5 ms. socketLock guards the socket and
 * its streams, threadLock guards which reader is current, and the client's own monitor orders
 * connect against disconnect.
 */
package app.device.profiles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketClient {
	
	public class ReadThread extends Thread {
		public byte [] readBuffer;
		/**
		 * Arms exactly one read. applyTimeout sets it on every call while a socket exists, the
		 * loop clears it before reading, and a read timeout sets it again so the read is retried.
		 */
		public volatile boolean readPending = false;
		public volatile int timeoutMs = -1;
		/**
		 * Sum of timed-out read waits since the last completed read; the loop ends at 4000 or
		 * more, for example after eight timeouts in a row at 500 ms.
		 */
		public volatile int idleTime = 0;
		
		public byte [] writeBuffer = new byte[8192];
		public int writeLen = 0;
		
		@Override
		public void run() {
			boolean isConnected;
			
			synchronized(socketLock) 
			{		
				socket = new Socket();
				InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
				isConnected = false;
				
				try 
				{
                    int size = 14600; 
					socket.setReceiveBufferSize(size);
					readBuffer = new byte[size];
					
					socket.connect(remoteAddr, timeout);
                    
					// When the socket reports any other size after connecting, it is asked for
					// twice 14600, which is 29200 bytes. readBuffer stays at 14600.
					if(socket.getReceiveBufferSize() != (size*2)) {
						socket.setReceiveBufferSize(size*2);
					}
				} 
				catch (Exception e) 
				{
                    e.printStackTrace();
					
					try 
					{
						socket.close();
					}
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}
					
					// With socket null, the check below fails, isConnected stays false, and run
					// returns without telling the listener anything.
					socket = null;
				}
				
				if(socket != null && socket.isConnected())
				{
					isConnected = true;
					
					try 
					{
						input = socket.getInputStream();
						output = socket.getOutputStream();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
				}
				
			}
			
			if(isConnected)
			{
				listener.updateState(SocketClient.this);
				
				// This local shadows the field and holds one copied chunk. It stays set after a
				// write timeout, so the same bytes are sent again on the next pass.
				byte [] writeBuffer = null;
				
				int sleepTime_CONST_DO_NOT_MODIFY = 5;
				
				synchronized(socketLock) 
				{
					isConnected = false;
					
					if(!isInterrupted() && socket != null && socket.isConnected())
					{
						isConnected = true;
					}
				}
				
				while(isConnected)
				{
					if(writeBuffer == null) 
					{
						synchronized(this.writeBuffer)
						{			
							if(output != null && writeLen > 0) 
							{
								writeBuffer = new byte[writeLen];
								System.arraycopy(this.writeBuffer, 0, writeBuffer, 0, writeLen);
								writeLen = 0;
							}
						}
					}
					
					if(writeBuffer != null)
					{
						try 
						{
							if(output != null) 
							{
								output.write(writeBuffer);
								writeBuffer = null;
							}
						}
						catch(SocketTimeoutException e) {
							e.printStackTrace();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
							break;
						}
					}
					
					if(readPending) 
					{
						readPending = false;
					
						try 
						{
							if(input != null) 
							{
								int read = input.read(readBuffer);
								
								if(read > 0) 
								{
									listener.relay(SocketClient.this, readBuffer, read);
								}
								
								idleTime = 0;
							}
						} 
						catch(SocketTimeoutException e) {
							e.printStackTrace();
							
							idleTime += timeoutMs;
							readPending = true;
							
							if(idleTime >= 4000) 
							{
								break;
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							break;
						} 
					} else {
						try 
						{
							Thread.sleep(sleepTime_CONST_DO_NOT_MODIFY);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
							break;
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						} 
					}
					
					// Each pass re-checks the interrupt flag and the socket, so connect and
					// disconnect stop the loop by interrupting the thread or clearing socket.
					synchronized(socketLock) 
					{
						isConnected = false;
						
						if(!isInterrupted() && socket != null && socket.isConnected())
						{
							isConnected = true;
						}
					}
				}
				
				// Unless a newer connect has replaced this reader, every exit from the loop closes
				// the socket and reports to the listener through stopChannel.
				boolean replaced;
				synchronized(threadLock)
				{
					replaced = reader != null && reader != this;
				}
				if(!replaced)
				{
					disconnect();
				}
			}
		}
		
		public void applyTimeout(int timeout) {
			synchronized(socketLock) 
			{
				if(socket != null) 
				{
					if(timeoutMs != timeout) 
					{
						timeoutMs = timeout;
					
						try 
						{
							socket.setSoTimeout(timeout);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					
					// set regardless
					readPending = true;
				}
			}
		}

		public synchronized void appendWrite(byte [] data) 
		{	
			synchronized(writeBuffer) 
			{
				// A chunk that would bring the total to 8192 or more is dropped whole, so at most
				// 8191 bytes wait at once.
				if((data.length + writeLen) < writeBuffer.length) {
					System.arraycopy(data, 0, writeBuffer, writeLen, data.length);
					writeLen += data.length;
				}
			}
		}
	}
	
	public Object socketLock = new Object();
	public Object threadLock = new Object();
	
	public Socket socket;
	public String host;
	public int port;
	public int timeout;
	
	public ReadThread reader;
	
	public DualChannelLink listener;
	public InputStream input;
	public OutputStream output;
	public int state;
	
	public SocketClient(DualChannelLink msgListener) {
		listener = msgListener;
		state = 0;
		socket = null;
	}
	
	/**
	 * The old reader is only interrupted. Since reader then points to the new thread, the old one
	 * skips disconnect when its loop ends.
	 */
	public synchronized void connect(String host, int port, int timeout) 
	{
		synchronized(socketLock) 
		{
			if(socket != null && socket.isConnected()) 
			{
				try 
				{
					socket.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				socket = null;
			}
		}
		
		synchronized(threadLock) 
		{
			this.host = host;
			this.port = port;
			this.timeout = timeout;
			if(reader != null) {
				reader.interrupt();
			}
			reader = new ReadThread();
			reader.setPriority(Thread.NORM_PRIORITY);
			reader.start();
		}
	}
	
	/**
	 * Also called by the reader when its loop ends. listener.stopChannel runs on every call, even
	 * when no socket or reader was open.
	 */
	public void disconnect() 
	{
		// sync with connect()
		synchronized(this) 
		{
			if(socket != null) 
			{
				try 
				{
					socket.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				socket = null;
			}
			
			synchronized(threadLock) 
			{
				if(reader != null && reader.isAlive()) 
				{
					reader.interrupt();
					
					reader = null;
				}
			}
		}

		listener.stopChannel(this);
	}
	
	public synchronized boolean isConnected() 
	{
		return socket != null && !socket.isClosed() && socket.isConnected();
	}
	
	public void setTimeout(int timeout) 
	{
		synchronized(threadLock) 
		{
			if(reader != null) {
				reader.applyTimeout(timeout);
			}
		}
	}
	
	public void pushData(byte [] buffer, int length) 
	{
		synchronized(threadLock) 
		{
			if(reader != null) {
				reader.appendWrite(buffer);
			}
		}
	}
}
