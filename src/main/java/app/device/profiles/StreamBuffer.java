package app.device.profiles;

/**
 * Raw byte buffer
 */
public class StreamBuffer {
	
	/**
	 * Buffer listener
	 */
	public interface Listener {
	}
	
	public byte[] buffer = new byte[ 672000 ];
	public int length = 0;

	public byte[] scratch = new byte[ 672000 ];
	public int scratchLength = 0;
	
	public Listener listener;

	/**
	 * Skip until next sync code sequence
	 */
	public final void alignToSync() {

		// Scans only when more than 525 bytes are buffered. A match needs two back-to-back copies
		// of the same 4-byte pattern, starting before length - 533.
		if( length > 525 ) {
			int p;
			/* Skip to Sync */
			for( p = 0; p < length - 525 - 8; p += 1 ) {
				if( buffer[ p + 0x00 ] != (byte) 0x5A || buffer[ p + 0x01 ] != (byte) 0xA5 || buffer[ p + 0x02 ] != (byte) 0xFF || buffer[ p + 0x03 ] != (byte) 0x00 )
					continue;
				if( buffer[ p + 0x04 ] != (byte) 0x5A || buffer[ p + 0x05 ] != (byte) 0xA5 || buffer[ p + 0x06 ] != (byte) 0xFF || buffer[ p + 0x07 ] != (byte) 0x00 )
					continue;
				break;
			}
			/* No sync found: keep the buffer as it is */
			if( p >= length - 525 - 8 )
				p = 0;
			// No match keeps the buffer unchanged. A match at p drops the first p bytes and
			// shortens length by p.
			if( p > 0 && (length -= p) > 0 ) {
				for( int ln = 0; ln < length; ln += 1 ) {
					buffer[ ln ] = buffer[ ln + p ];
				}
			}
		}
	}
}
