/*
 * Adds bit 0x10 to byte 2 of the parent's gain packet whenever headerFlag is true.
 */
package app.device.profiles;

public class FlaggedCommand extends Command {

	public boolean headerFlag;

	@Override
	public byte[] buildGainPacket(int cmd) {
		byte[] result = super.buildGainPacket(cmd);
		
		if (headerFlag) {
			result[2] |= 0x10;
		}

		return result;
	}
}
