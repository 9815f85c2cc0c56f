/*
 * Streams frames from a USB device to a CameraSessionBase listener through two threads, using
 * endpoints taken from the current USB session at construction. PollThread reports status-byte
 * changes, runs any pending flag sequence and, while streaming, sends a request from
 * listener.buildPacket once per interval and gathers blockCount 512-byte blocks into one frame.
 * Completed frames are queued for WriteThread, which hands them to listener.onDataReceived in
 * order. The queue and queuedBytes are shared under the queue's monitor, blockCount under lock.
 */
package app.device.profiles;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import app.device.usb.UsbDeviceManager;

import java.util.ArrayList;

public class UsbDataChannel
{
	public CameraSessionBase listener;

	public UsbDeviceConnection connection;
	public UsbEndpoint outEndpoint;
	public UsbEndpoint inEndpoint;
	public boolean flagPending = false;
	public byte flagValue = 0;

	public PollThread pollThread = null;
	public WriteThread writeThread = null;

	/**
	 * Frames taken off the queue while streaming is false are discarded; an empty queue is checked
	 * again after 5 ms.
	 */
	public class WriteThread extends Thread
	{
		public boolean stopped = false;

		public ArrayList<byte[]> queue = new ArrayList<byte[]>();
		public int queuedBytes = 0;

		@Override
		public void run()
		{
			super.run();
			byte[] data = null;
			while (!stopped)
			{
				data = null;
				synchronized (queue)
				{
					if (queue.size() > 0)
					{
						data = queue.get(0);
						queue.remove(0);
						queuedBytes -= data.length;
						if (queuedBytes < 0) queuedBytes = 0;
					}
				}
				if (data == null)
				{
					try { Thread.sleep(5); }
					catch (Exception e) { e.printStackTrace(); }
					continue;
				}
				if (streaming)
				{
					listener.onDataReceived(data);
				}
			}
		}
	}

	public class PollThread extends Thread
	{
		public boolean stopped = false;
		public int intervalMs = 100;
		public boolean lastState = false;

		@Override
		public void run()
		{
			super.run();
			if (null != listener)
			{
				listener.setStreaming(true);
			}
			boolean newState;
			// Starting at 1 makes the first request go out on the first pass, as the elapsed time
			// then equals the whole clock value.
			long lastPollMs = 1;
			byte[] data;
			int skippedCount = 0;
			int packetCounter = 0;
			byte[] buffer;
			lastState = false;
			while (!stopped)
			{
				data = new byte[1];
				// Device-to-host request 0xc3 returns one status byte; any nonzero value counts as
				// on.
				connection.controlTransfer(0x80, 0xc3, 0, 0, data, 1, 100);
				newState = ((data[0] == 0) ? false : true);
				// Only changes are reported: on to off sends type 1, off to on sends type 2.
				if (lastState && !newState)
				{
					byte[] message = new byte[4];
					message[0] = (byte) 0x5a;
					message[1] = (byte) 0xa5;
					message[2] = (byte) 0x01;
					listener.onStatusReceived(message);
				}
				else if (!lastState && newState)
				{
					byte[] message = new byte[4];
					message[0] = (byte) 0x5a;
					message[1] = (byte) 0xa5;
					message[2] = (byte) 0x02;
					listener.onStatusReceived(message);
				}
				lastState = newState;
				try { Thread.sleep(5); }
				catch (Exception e) { e.printStackTrace(); }
				// One-shot sequence: a 512-byte packet with flagValue at offset 24, then reset and
				// high power, with pauses of 800, 800 and 100 ms.
				if (flagPending)
				{
					flagPending = false;
					data = new byte[512];
					data[24] = flagValue;
					buffer = data;
								
					connection.bulkTransfer(outEndpoint, buffer, buffer.length, 10); // flag
					try { Thread.sleep(800); }
					catch (Exception e) { e.printStackTrace(); }
					// reset
					resetDevice();
					try { Thread.sleep(800); }
					catch (Exception e) { e.printStackTrace(); }
					// power mode
					setPowerMode(true);
					try { Thread.sleep(100); }
					catch (Exception e) { e.printStackTrace(); }
				}
				if (streaming && (null != writeThread))
				{
					boolean writeEnabled = true; // write
					synchronized (writeThread.queue)
					{
						// No request is sent while more than 102400 bytes wait for WriteThread.
						if (writeThread.queuedBytes > 100 * 2 * 512)
						{
							writeEnabled = false;
						}
					}
					if (writeEnabled)
					{
						long elapsedMs = System.currentTimeMillis() - lastPollMs;
						long interval = intervalMs;
						if (elapsedMs >= interval)
						{
							{
								long delta = 0;
								if (lastPollMs != 0)
								{
									// The overshoot carries into the next period: interval 100 and
									// elapsed 130 give delta 30, so the next request is due 70 ms
									// later; an overshoot above one interval is dropped, so no
									// catch-up burst follows.
									delta = elapsedMs - interval;
									if (delta > interval) delta = 0;
									lastPollMs = System.currentTimeMillis() - delta;
								}
								else
								{
									lastPollMs = System.currentTimeMillis();
								}
							}
							packetCounter++;
							buffer = listener.buildPacket(packetCounter);
							int result = connection.bulkTransfer(outEndpoint, buffer, buffer.length, 10);
							// One retry after 5 ms; a second failure skips reading for this pass.
							if (result < 0)
							{
								try
								{
									Thread.sleep(5);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								result = connection.bulkTransfer(outEndpoint, buffer, buffer.length, 10);
								if (result < 0)
								{
									continue;
								}
							}
							int n = 0;
							int n2 = 0;

							synchronized (lock)
							{
								// Read under lock so count and buffer size match even if
								// setBlockCount runs meanwhile.
								n = blockCount;
								data = new byte[n * 512];
							}

							byte[] communicationBuf = new byte[16 * 1024];
							int loopCount = 0;
							// At most 21 reads of 16 KiB, each split into 32 blocks of 512 bytes;
							// failed reads count toward the limit and a short read ends the frame.
							while (n2 < n && loopCount <= 20)
							{
								loopCount++;
								int length = connection.bulkTransfer(inEndpoint, communicationBuf, communicationBuf.length, 100);
								if (length < 0) continue;
								if (length != 16 * 1024) break;
								byte[] buf = communicationBuf;
								for (int block = 0; block < 32; block++)
								{
									// a block holding the 0xaa 0x55 marker every 64 bytes carries no data
									boolean hasData = false;
									int m = 0;
									int start = block * 512;
									do
									{
										// Only offsets 0, 64, 128 and 192 are checked; a block is
										// skipped only when all four start with the marker.
										if (buf[start] != (byte) 0xaa || buf[start + 1] != (byte) 0x55)
										{
											hasData = true;
										}
										else
										{
											start += 64;
											m += 64;
										}
									}
									while (!hasData && m < 256);
									if (hasData)
									{
										if (n2 < n)
										{
											System.arraycopy(buf, block * 512, data, n2 * 512, 512);
										}
										n2++;
										if (n2 >= n)
										{
											// After the last needed block, one more transfer is
											// read into the same buffer and its content is not
											// used.
											connection.bulkTransfer(inEndpoint, buf, buf.length, 100);
											break;
										}
									}
								}
							}
							// An incomplete frame is dropped; 20 drops in a row end the poll loop,
							// and a queued frame resets the count.
							if (n2 < n) data = null;
							if (null == data)
							{
								skippedCount++;
								if (skippedCount >= 20)
								{
									break;
								}
							}
							else
							{
								if (null != writeThread)
								{
									synchronized (writeThread.queue)
									{
										writeThread.queue.add(data);
										writeThread.queuedBytes += data.length;
									}
								}
								skippedCount = 0;
							}
						}
					}
				}
			} // stop loop
			if (null != listener)
			{
				listener.setStreaming(false);
			}
		}
	} // poll thread

	public boolean streaming = false;
	public int blockCount = 128;
	public Object lock = new Object();

	public void setBlockCount(int count)
	{
		synchronized (lock)
		{
			blockCount = count;
		}
	}
	public void setInterval(int intervalMs)
	{
		// Clamped to 20–200 ms, so 5 becomes 20; with no pollThread the value is not kept.
		if (intervalMs < 20) intervalMs = 20;
		else if (intervalMs > 200) intervalMs = 200;
		if (null != pollThread)
		{
			pollThread.intervalMs = intervalMs;
		}
	}

	public UsbDataChannel(CameraSessionBase listener)
	{
		this.listener = listener;

		UsbDeviceManager.UsbSessionHolder session = UsbDeviceManager.getInstance(null).getSession();
		if (null != session)
		{
			this.connection = session.connection;
			UsbInterface usbInterface = session.device.getInterface(0);
			outEndpoint = usbInterface.getEndpoint(0);
			outEndpoint.getDirection();
			// Endpoint 0 of interface 0 serves output and endpoint 2 input; all stay null when
			// there is no session.
			inEndpoint = usbInterface.getEndpoint(2);
			inEndpoint.getDirection();
		}
	}

	public void setPowerMode(boolean highPower)
	{
		if (highPower)
		{
			connection.controlTransfer(0x00, 0xc2, 0x01, 0, null, 0, 100);
		}
		else
		{
			connection.controlTransfer(0x00, 0xc2, 0x00, 0, null, 0, 100);
		}
	}
	public void resetDevice()
	{
		// 0xc1
		if (null != connection)
		{
			connection.controlTransfer(0x00, 0xc1, 0x00, 0, null, 0, 100);
		}
	}

}
