/*
 * Assembles command packets from the public byte fields: buildPacket yields a 16-byte frame and
 * buildPairedPacket a 24-byte one, each with a fixed header, the same field sequence, position
 * bytes and a one-byte checksum. Both return null unless dirty is set and then clear it, so each
 * change yields at most one packet; within this class only setSampleByte sets dirty.
 */
package app.device.profiles;

public class PacketBuilder
{
	public byte modeByte;
	public byte rangeByte;
	public byte offsetByte;
	public byte speedByte;
	public byte sampleByte;
	public byte triggerByte;
	public byte flagsByte;
	public byte extraByte;
	public byte posHighByte;
	public byte posLowByte;
	public boolean relative;
	public int baseValue;
	public boolean dirty;

	public byte[] buildPacket()
	{
		if (!dirty) return null;
		dirty = false;
		byte[] data = new byte[16];
		data[0] = (byte) 0x58;
		data[1] = (byte) 0x85;
		data[2] = 0;
		data[3] = 0;
		data[4] = modeByte;
		data[5] = rangeByte;
		data[6] = offsetByte;
		data[7] = speedByte;
		data[8] = sampleByte;
		data[9] = triggerByte;
		data[10] = flagsByte;
		data[11] = extraByte;
		if (relative)
		{
			// Relative mode subtracts each position byte from the low byte of baseValue minus one,
			// modulo 256, and puts the high-derived byte first: baseValue 128, posHighByte 3 and
			// posLowByte 5 give 124 and 122.
			byte first = (byte) (baseValue & 0xff);
			int n = ((int) first) & 0xff;
			--n;
			byte b = (byte) n;
			b = (byte) (b - (int) (posHighByte & 0xff));
			first = b;
			b = (byte) n;
			b = (byte) (b - (int) (posLowByte & 0xff));
			byte second = b;
			data[12] = (byte) (first & 0xff);
			data[13] = (byte) (second & 0xff);
		}
		else
		{
			data[12] = posLowByte;
			data[13] = posHighByte;
		}
		data[14] = 0;
		data[15] = 0;
		int checksum = 0;
		for (int i = 0; i <= 15; i++)
		{
			checksum += data[i] & 0xff;
		}
		// data[15] is still 0 during the sum; negating the low byte makes all 16 bytes sum to 0
		// mod 256: a sum of 0x1234 gives 0xCC, and 0x34 + 0xCC = 0x100.
		checksum = -(checksum & 0xff);
		checksum = checksum & 0xff;
		data[15] = (byte) checksum;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 16; i++)
		{
			buf.append("  " + data[i]);
		}
		return data;
	} // build short command packet

	public byte[] buildPairedPacket()
	{
		// build long command packet
		if (!dirty) return null;
		dirty = false;
		byte[] data = new byte[24];
		data[0] = (byte) 0x55;
		data[1] = (byte) 0xaa;
		data[2] = (byte) 0xff;
		data[3] = 0;
		data[4] = (byte) 24;
		data[5] = 0;
		data[6] = (byte) 32;
		data[7] = 0;
		data[8] = modeByte;
		data[9] = rangeByte;
		data[10] = offsetByte;
		data[11] = speedByte;
		data[12] = sampleByte;
		data[13] = triggerByte;
		data[14] = flagsByte;
		data[15] = extraByte;
		if (relative)
		{
			byte first = (byte) (baseValue & 0xff);
			int n = ((int) first) & 0xff;
			--n;
			byte b = (byte) n;
			b = (byte) (b - (int) (posHighByte & 0xff));
			first = b;
			b = (byte) n;
			b = (byte) (b - (int) (posLowByte & 0xff));
			byte second = b;
			data[16] = (byte) (first & 0xff);
			data[17] = (byte) (second & 0xff);
		}
		else
		{
			data[16] = posLowByte;
			data[17] = posHighByte;
		}
		data[18] = 0;
		data[19] = 0;
		data[20] = 0;
		data[21] = 0;
		data[22] = 0;
		data[23] = 0;
		int checksum = 0;
		for (int i = 0; i < 24; i++)
		{
			// Signed bytes differ from unsigned ones by multiples of 256, so the low checksum byte
			// matches an unsigned sum; it goes into data[5], which was 0 while summing.
			checksum += (int) data[i];
		}
		checksum = -checksum;
		checksum = checksum & 0xff;
		data[5] = (byte) checksum;
		return data;
	}

	public void setSampleByte(byte b)
	{
		sampleByte = b;
		dirty = true;
	}

}
