/*
 * Follows one status bit. After the base handling, a report of four or more bytes that starts with
 * 90, 0xA5 sets lastFlag from bit 0x40 of the third byte, and only a change updates the owner's
 * preset index and lensConfig.
 */
package app.device.profiles;

public class StatusDevice extends BaseDevice {
	public int lastFlag;
	
	@Override
	public void onStatusReceived(byte [] data)
	{
		super.onStatusReceived(data);
		
		if(data.length >= 4) 
		{
			if(data[0] == 90) 
			{
				if(data[1] == (byte)0xA5) 
				{
					int flags = data[2];
					int motorBit = 0x40;					
					int oldFlags = lastFlag;
					
					if((flags & motorBit) != 0) 
					{
						lastFlag = 1;
					}
					else {
						lastFlag = 0;
					}
					
					if(oldFlags != lastFlag)
					{
						IndexedPreset preset = (IndexedPreset)owner;
						
						preset.setIndex(lastFlag);
						
						if(lensConfig != null) {
							lensConfig.onModeChanged(lastFlag);
						}
					}
				}
			}
		}
	}
}
