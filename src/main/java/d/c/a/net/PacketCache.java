package d.c.a.net;

import java.util.ArrayList;

public class PacketCache
{
    public int packetSize = 8;
    public int multiplier = 4;
    public int capacity = 2000;
    public int limit = 4000;
    public ArrayList<byte[]> cache = new ArrayList<byte[]>();

    public static PacketCache instance = new PacketCache();

    public byte[] buffer;
    public boolean busy = false;

    public static PacketCache getInstance()
    {
        return instance;
    }

    public byte[] fill(byte[] input)
    {
        if(!busy) {
            boolean small = false;
            int n = (input.length / 512) * 4;
            for (int i = 0; i < n; i++) {
                int off = i * 128;
                boolean save = true;

                int count = 0;
                int max = 120;
                for (int k = 0; k < 128; k++) {
                    if (input[off + k] == -1) {
                        ++count;
                        if (count >= max) {
                            save = false;
                            break;
                        }
                    }
                }

                if (save) {
                    byte[] block = new byte[128];
                    synchronized (cache) {
                        System.arraycopy(input, i * 128, block, 0, block.length);
                        cache.add(block);
                        if (cache.size() > capacity) cache.remove(0);
                    }
                    if (!small) {
                        synchronized (cache) {
                            for (int k = 0; k < 4; k++) {
                                block = new byte[128];
                                System.arraycopy(input, i * 128, block, 0, block.length);
                                cache.add(block);
                                if (cache.size() > capacity) cache.remove(0);
                            }
                            small = true;
                        }
                    }
                }
            }
        }

        buffer = new byte[capacity * 128];

        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                System.arraycopy(cache.get(i), 0, buffer, i * 128, 128);
            }
        }
        return buffer;
    }

    public void resetCache()
    {
        synchronized (cache) {
            cache.clear();
            capacity = limit / packetSize;
            capacity *= multiplier;
            for (int i = 0; i < capacity; i++) {
                byte[] block = new byte[128];
                cache.add(block);
            }
        }
    }

    public void setLimit(int value)
    {
        int prev = capacity;
        limit = value;
        capacity = limit / packetSize;
        capacity *= multiplier;

        if(prev == capacity)
            return;

        busy = true;

        resetCache();

        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                busy = false;
            }
        };

        thread.start();
    }

    public synchronized void setBlockParams(int packetSize, int multiplier)
    {
        int prev = capacity;
        this.packetSize = packetSize;
        this.multiplier = multiplier;
        capacity = limit / packetSize;
        capacity *= multiplier;

        if(prev != capacity)
        {
            resetCache();
        }
    }

    public PacketCache()
    {

    }
}
