package d.c.a.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.device.usb.UsbDeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WifiDetector
{
    public static WifiDetector instance = null;

    public Context context = null;

    public MonitorThread monitorThread = null;

    public String currentSsid = "";

    public DetectionListener listener;
    public List allowedNetworks;
    public List blockedNetworks;

    public class MonitorThread extends Thread
    {
        public boolean running;
        public UdpReceiver receiver;

        public MonitorThread()
        {
            running = true;
            receiver = null;
        }

        @Override
        public void run()
        {
            if (receiver == null)
            {
                receiver = new UdpReceiver();
                receiver.start();
            }

            while (running)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                UsbDeviceManager monitor = UsbDeviceManager.getInstance(context);
                UsbDeviceManager.UsbSessionHolder usb = monitor.getSession();

                String ssid = null;
                if (usb != null)
                {
                    ssid = UsbDeviceManager.getDeviceName();
                }

                if (ssid == null)
                {
                    String tmp = "";
                    if (context != null)
                    {
                        tmp = currentSsid;
                        if (tmp.isEmpty())
                        {
                            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            tmp = wifiMgr.getConnectionInfo().getSSID().replace("\"", "");
                        }
                    }

                    int pos = tmp.indexOf(" ");
                    if (pos > 0)
                    {
                        ssid = tmp.substring(0, pos);
                    }
                }

                if (ssid != null)
                {
                    if (blockedNetworks.contains(ssid))
                    {
                        if (listener != null)
                        {
                            setRunning(false);
                            listener.onModeChanged(2);
                        }

                    }
                    else if (allowedNetworks.contains(ssid))
                    {
                        if (listener != null)
                        {
                            setRunning(false);
                            if (!currentSsid.isEmpty())
                            {
                                try
                                {
                                    Thread.sleep(500);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            listener.onModeChanged(1);
                        }
                    }
                    else
                    {
                        if (usb != null)
                        {
                            if (listener != null)
                            {
                                setRunning(false);
                                listener.onModeChanged(1);
                            }
                        }
                    }
                }
            }
        }
    }

    public final String bytesToString(byte[] data)
    {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] != 0)
                sb.write(data[i]);
        }
        return new String(sb.toByteArray(), Charset.forName("UTF-8"));
    }

    public class UdpReceiver extends Thread
    {
        public DatagramSocket socket;
        public volatile boolean stopped;
        public Date lastSeen;

        public UdpReceiver()
        {
            lastSeen = new Date();
            stopped = false;
        }

        @Override
        public void run()
        {
            super.run();

            if (socket != null)
            {
                socket.close();
                socket = null;
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            try
            {
                socket = new DatagramSocket(52012);
                socket.setSoTimeout(500);
            } catch (SocketException e1)
            {
                e1.printStackTrace();
            }

            while (!stopped)
            {
                byte[] data = new byte[1024];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                boolean wasRead;
                try
                {
                    wasRead = false;
                    if (socket != null)
                    {
                        socket.receive(packet);
                        wasRead = true;
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep(500);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        if (!stopped)
                        {
                            socket = new DatagramSocket(52012);
                            socket.setSoTimeout(500);
                        }
                    }
                } catch (IOException e)
                {
                    wasRead = false;
                }

                if (wasRead)
                {
                    data = Arrays.copyOf(data, packet.getLength());

                    if (data.length >= 8 && (data[0] == 0x55 && data[1] == ~0x55 && data[2] == (byte) 0xff && data[3] == 0x00))
                    {
                        for(int i = 0; i < (data.length - 1); i++)
                        {
                            byte b = data[i];
                        }
                        int count = (int) (data[7]) & 0xff;
                        if (count == 0 && data.length >= 96)
                        {
                            byte type = data[8];
                            byte fwRevMajor = data[11];
                            byte fwRevMinor = data[12];
                            byte[] tmp = new byte[16];
                            System.arraycopy(data, 16, tmp, 0, tmp.length);
                            String product_id = bytesToString(tmp);
                            tmp = new byte[16];
                            System.arraycopy(data, 32, tmp, 0, tmp.length);
                            String dsp_id_rev = bytesToString(tmp);
                            tmp = new byte[16];
                            System.arraycopy(data, 48, tmp, 0, tmp.length);
                            String sn = bytesToString(tmp);
                            tmp = new byte[32];
                            System.arraycopy(data, 64, tmp, 0, tmp.length);

                            String product_name = bytesToString(tmp);
                            currentSsid = product_name;
                        }
                        else if (count == 0x80 && data.length >= 56)
                        {
                            byte[] tmp = new byte[16];
                            System.arraycopy(data, 16, tmp, 0, tmp.length);
                            String ip =  bytesToString(tmp);

                            tmp = new byte[24];
                            System.arraycopy(data, 32, tmp, 0, tmp.length);
                            String name = bytesToString(tmp);
                            currentSsid = name;
                        }
                    }

                    lastSeen = new Date();
                }
                else
                {
                    long diff_ms = System.currentTimeMillis() -lastSeen.getTime();
                    if(diff_ms > 3000)
                    {
                        currentSsid = "";
                    }
                }
            }

            DatagramSocket last = socket;
            if (last != null)
            {
                last.close();
            }
        }
    }

    public void setRunning(boolean running)
    {
        currentSsid = "";

        if (running)
        {
            if (monitorThread == null)
            {
                monitorThread = new MonitorThread();
                monitorThread.start();
            }
        }
        else
        {
            if (monitorThread != null)
            {
                monitorThread.running = false;

                if (monitorThread.receiver != null)
                {
                    monitorThread.receiver.stopped = true;

                    if (monitorThread.receiver.socket != null)
                    {
                        monitorThread.receiver.socket.disconnect();
                        monitorThread.receiver.socket.close();
                        monitorThread.receiver.socket = null;
                    }

                    monitorThread.receiver = null;
                }

                monitorThread = null;
            }
        }
    }

    public interface DetectionListener
    {
        void onModeChanged(int mode);
    }

    public WifiDetector(Context context)
    {
        this.context = context;
    }

    public static WifiDetector getInstance(Context context)
    {
        if (context != null && instance == null)
        {
            instance = new WifiDetector(context);
        }

        return instance;
    }
}
