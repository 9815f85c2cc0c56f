/*
 * Drives a device link in two directions: buildFrame turns keep-alive, mode and counter state into
 * a four-byte command frame, and onStatusReceived parses status replies into connection, level,
 * mode, flag and two level bytes. setKeepAlive and setMode arm twelve-frame countdowns that
 * buildFrame decrements, so a requested mode is sent for twelve frames before the mode the device
 * reports takes over again. setLevel, setValue and setState never pass the parent the same value
 * twice in a row; a repeat is replaced by a neighbouring value and the real one is queued until
 * the next non-null buildPacket.
 */
package app.device.profiles;

public class PacketCodec extends ProjectionSession {
    /**
     * Frames left before buildFrame reverts mode to the device-reported currentMode; setMode sets
     * it to 12.
     */
    public int delayCounter;
    public int levelA;
    public int levelB;
    public boolean flagged;
    /**
     * lastLevel, lastValue and lastState hold the last value handed to the parent; each pending
     * flag and value pair holds a repeated request that buildPacket re-sends.
     */
    public int lastLevel;
    public boolean levelPending;
    public int pendingLevel;
    public int lastValue;
    public boolean valuePending;
    public int pendingValue;
    public boolean lastState;
    public boolean statePending;
    public boolean pendingState;

    @Override
    public boolean shouldSend() {
        // Returns false only while connected and either keep-alive is on or the delay has run out;
        // connected with delay 3 and keep-alive off still sends.
        if (this.connected && (this.keepAlive || this.delay <= 0)) {
            return false;
        }
        return true;
    }

    @Override
    public byte[] buildFrame(int limit) {
        // Bytes 0 and 1 are a fixed header; byte 2 collects flags and mode, byte 3 the counter
        // code.
        byte[] data = new byte[]{90, (byte) -91, 0, 0};
        int value = this.delay;
        if (value > 0) {
            this.delay = value - 1;
        } else {
            // Once delay is spent, keep-alive follows the reported connection and bit 0x20 marks
            // the frame.
            this.keepAlive = this.connected;
            data[2] |= 0x20;
        }
        if (this.keepAlive) {
            data[2] |= 0x80;
        }
        value = this.delayCounter;
        if (value > 0) {
            this.delayCounter = value - 1;
        } else {
            // The mode from setMode lasts only until its countdown ends, then the reported mode is
            // sent again.
            this.mode = this.currentMode;
        }
        // Only the low two bits carry the mode, matching the 0..3 clamp in setMode.
        data[2] |= 3 & this.mode;
        value = this.counter;
        // A positive counter emits 90 and counts down, a negative one emits 85 and counts up, so
        // counter 2 gives two frames with byte 3 = 90 and then frames with 0.
        if (value != 0) {
            if (value > 0) {
                int value2 = value - 1;
                this.counter = value2;
                value = 90;
            } else {
                this.counter = value + 1;
                value = 85;
            }
            value &= 0x7F;
            data[3] = (byte) (((byte) value) | data[3]);
        }
        return data;
    }

    public void setKeepAlive(boolean state) {
        this.keepAlive = state;
        // Twelve frames pass before buildFrame stops counting down and starts setting bit 0x20.
        this.delay = 12;
    }

    @Override
    public void setMode(int mode) {
        // Clamps to 0..3: setMode(7) stores 3 and setMode(-1) stores 0.
        if (mode < 0) {
            mode = 0;
        } else if (mode > 3) {
            mode = 3;
        }
        this.mode = mode;
        this.delayCounter = 12;
    }

    @Override
    public void toggle() {
        // Requests the opposite of the last reported connection state.
        this.setKeepAlive(!this.connected);
    }

    @Override
    public void setLevel(int level) {
        int value = this.lastLevel;
        // A repeat goes out as level + 1 now and is restored later: with lastLevel 5, setLevel(5)
        // sends 6, and the next non-null buildPacket calls setLevel(5), which now differs and
        // sends 5.
        if (level != value) {
            super.setLevel(level);
            this.lastLevel = level;
        } else {
            this.levelPending = true;
            this.pendingLevel = level;
            int nextLevel = value + 1;
            this.lastLevel = nextLevel;
            super.setLevel(nextLevel);
        }
    }

    @Override
    public void setValue(int value) {
        int value2 = this.lastValue;
        if (value != value2) {
            super.setValue(value);
            this.lastValue = value;
        } else {
            this.valuePending = true;
            this.pendingValue = value;
            // Repeats step down by one, or go to 1 when the value is 0 or negative: setValue(0)
            // twice sends 0, then 1, then 0 after the next packet.
            if (value > 0) {
                this.lastValue = value - 1;
            } else {
                this.lastValue = 1;
            }
            super.setValue(this.lastValue);
        }
    }

    @Override
    public byte[] buildPacket(int limit) {
        byte[] value = super.buildPacket(limit);
        // Pending values are re-sent only after the parent produced a packet; unless another call
        // came in between, each differs from its last value, so these calls take the direct path
        // and queue nothing.
        if (value != null) {
            if (this.statePending) {
                this.setState(this.pendingState);
                this.statePending = false;
            }
            if (this.valuePending) {
                this.setValue(this.pendingValue);
                this.valuePending = false;
            }
            if (this.levelPending) {
                this.setLevel(this.pendingLevel);
                this.levelPending = false;
            }
        }
        return value;
    }

    @Override
    public void setState(boolean state) {
        boolean value = this.lastState;
        if (state != value) {
            super.setState(state);
            this.lastState = state;
        } else {
            this.statePending = true;
            this.pendingState = state;
            // A repeated state is sent inverted first and restored by the next non-null
            // buildPacket.
            boolean nextState = !value;
            this.lastState = nextState;
            super.setState(nextState);
        }
    }

    /**
     * Each increment queues one more frame with byte 3 = 90; decrementCounter queues frames with
     * 85.
     */
    public void incrementCounter() {
        this.counter++;
    }

    public void decrementCounter() {
        this.counter--;
    }

    @Override
    public boolean isRunning() {
        return this.connected;
    }

    public int getCurrentMode() {
        return this.currentMode;
    }

    @Override
    public void onStateChanged(boolean status) {
        if (this.lensConfig != null) {
            this.lensConfig.onPowerChanged(status);
        }
    }

    public void onIndexChanged(int index) {
    }

    @Override
    public void onStatusReceived(byte[] data) {
        boolean prev = this.connected;
        // Shorter input is ignored; starting the search at length - 12 keeps every read up to
        // offset + 8 inside the array.
        if (data.length >= 12) {
            // search backwards for the 0xAB 0xBA frame header
            int offset = data.length - 12;
            boolean found = false;
            while (offset >= 0) {
                if (data[offset] == (byte) -85 && data[offset + 1] == (byte) -70) {
                    found = true;
                    break;
                }
                offset--;
            }
            if (found) {
                // Bit 0x80 of the byte after the header is the connection flag.
                if ((data[offset + 2] & 0x80) != 0) {
                    this.connected = true;
                } else {
                    this.connected = false;
                }
                // The low seven bits scale from 0..126 onto 30..105: 0 gives 30, 63 gives 67 and
                // 126 gives 105.
                this.currentLevel = (int) (30.0 + (75.0 * ((data[offset + 4] & 0x7f) / 126.0)));
                this.currentMode = data[offset + 5] & 0x3;
                if ((data[offset + 6] & 0xFF) != 0) {
                    this.flagged = true;
                } else {
                    this.flagged = false;
                }
                // Both level bytes are read unsigned, so each is 0..255.
                this.levelA = data[offset + 7] & 0xFF;
                this.levelB = data[offset + 8] & 0xFF;
            }
        }

        // The callback fires only when the connection flag changed, so not when no header was
        // found.
        if (prev != this.connected && this.lensConfig != null) {
            this.lensConfig.onStatusChanged(this.connected);
        }
    }

    @Override
    public int getLevel() {
        return this.currentLevel;
    }

    public int getLevelA() {
        return this.levelA;
    }

    public int getLevelB() {
        return this.levelB;
    }

    public boolean isFlagged() {
        return this.flagged;
    }
}
