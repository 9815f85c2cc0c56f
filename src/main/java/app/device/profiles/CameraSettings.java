/*
 * Keeps a camera's device-reported state and turns user requests into outgoing bytes. JSON
 * settings and setters go through setHarmonic and setDynamicRange, which pass a changed value to
 * the base class at once but turn a repeated value into a flip now and a restore that buildPacket
 * issues on its next non-null packet. Trigger, focus and zoom requests arm the busy flag, and
 * buildCommand then emits one 4-byte command per call until the request is used up.
 * onStatusReceived parses the newest status record, refreshes the public fields and tells
 * lensConfig when the running state or the source id changes.
 */
package app.device.profiles;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings extends BaseDevice {
    /**
     * Device-reported running state, set only by onStatusReceived and read by setTrigger, toggle
     * and buildCommand.
     */
    public boolean active;
    public int percent;
    public int mode;
    public int level;
    /**
     * True while buildCommand still has a command to emit; cleared by buildCommand once
     * pendingFrames has reached zero.
     */
    public boolean busy;
    public boolean harmonic;
    public int sourceId;
    /**
     * Last harmonic value passed to super.setHarmonic; setHarmonic compares against this, not
     * against the reported harmonic.
     */
    public boolean harmonicSent;

    @Override
    public void loadFromJson(JSONObject json) {
        // Each present key is read as a string and parsed with Integer.parseInt, so a non-numeric
        // value throws NumberFormatException, which this catch does not cover.
        try {
            if (!json.isNull("gain")) {
                // parsed only; the gain is not applied here
                int gain = Integer.parseInt(json.getString("gain"));
            }

            // "1" means on and any other number off; the setter runs only when this differs from
            // the last reported value.
            if (!json.isNull("harmonic")) {
                boolean h = Integer.parseInt(json.getString("harmonic")) == 1;
                if (harmonic != h) {
                    setHarmonic(h);
                }
            }

            if (!json.isNull("dr")) {
                int dr = Integer.parseInt(json.getString("dr"));
                setDynamicRange(dr);
            }

            if (!json.isNull("enhance")) {
                int v = Integer.parseInt(json.getString("enhance"));
                setEnhance(v);
            }

            if (!json.isNull("focus")) {
                int focus = Integer.parseInt(json.getString("focus"));
                setFocus(focus);
            }

            if (!json.isNull("zoom")) {
                int zoom = Integer.parseInt(json.getString("zoom"));
                setZoom(zoom);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLevel() {
        // Rounds down to a multiple of ten and narrows to a signed byte: level 137 gives 130,
        // which returns as -126, while 57 returns 50.
        int b = (byte) (this.level / 10 * 10 & 0xFF);
        return b;
    }

    @Override
    public boolean isHarmonicEnabled() {
        return harmonic;
    }


    public boolean harmonicDirty;
    public boolean pendingHarmonic;
    public int drSent;
    public int pendingDr;
    public boolean drDirty;

    @Override
    public byte[] buildPacket(int i) {
        byte[] buffer = super.buildPacket(i);
        // The restores run only when the base class produced a buffer; on null the dirty flags
        // stay set and are retried on the next call.
        if (buffer != null) {
            // resend values that were toggled away to force the device to take them
            if (harmonicDirty) {
                setHarmonic(pendingHarmonic);
                harmonicDirty = false;
            }
            if (drDirty) {
                setDynamicRange(pendingDr);
                drDirty = false;
            }
        }
        return buffer;
    }

    public void setReserved(int value) {
    }

    @Override
    public void setDynamicRange(int dr) {
        // A value equal to the last one sent is replaced by drSent+1 now and the wanted value on
        // the next packet: with drSent 3, setDynamicRange(3) sends 4, and buildPacket later calls
        // setDynamicRange(3), which now differs from drSent 4 and goes out as is.
        if (dr == this.drSent) {
            this.drDirty = true;
            this.pendingDr = dr;
            this.drSent++;
            super.setDynamicRange(this.drSent);
        } else {
            super.setDynamicRange(dr);
            this.drSent = dr;
        }
    }

    @Override
    public void setHarmonic(boolean enable) {
        // Same scheme as setDynamicRange: a value equal to harmonicSent is sent inverted now and
        // restored by buildPacket, so the device sees a change both times.
        if (enable != this.harmonicSent) {
            super.setHarmonic(enable);
            this.harmonicSent = enable;
        } else {
            this.harmonicDirty = true;
            this.pendingHarmonic = enable;
            super.setHarmonic(!this.harmonicSent);
            this.harmonicSent = !this.harmonicSent;
        }
    }

    @Override
    public boolean isRunning() {
        return active;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void toggle() {
        // Inverts the reported state, not a trigger that is still pending.
        setTrigger(!active);
    }

    public boolean pendingOn;
    public int pendingFrames;
    public int pendingCmd;
    public int cmdParam;


    public boolean isBusy() {
        // True when the device reports not running, or while an off trigger is still being
        // repeated.
        return !active || (!pendingOn && pendingFrames > 0);
    }


    public void focusFar() {
        this.pendingCmd = 0x5A;
        // A request arriving while another is pending keeps that request's on flag and parameter
        // and replaces only the command byte; pendingFrames is untouched, so buildCommand sends
        // this command in a single frame.
        if (!this.busy) {
            this.pendingOn = this.active;
            this.cmdParam = this.mode;
        }

        this.busy = true;
    }

    public void focusNear() {
        this.pendingCmd = 0x55;
        if (!this.busy) {
            this.pendingOn = this.active;
            this.cmdParam = this.mode;
        }
        this.busy = true;
    }

    @Override
    public void setTrigger(boolean trigger) {
        this.pendingOn = trigger;
        // buildCommand repeats the requested on flag eight times and then sends one frame with the
        // reported state: calls 1 to 8 count pendingFrames down to 0, call 9 clears busy and reads
        // active, and call 10 returns null.
        this.pendingFrames = 8;
        if (!this.busy) {
            this.pendingCmd = 0;
            this.cmdParam = this.mode;
            this.busy = true;
        }
    }

    @Override
    public byte[] buildCommand(int tick) {
        if (!this.busy) {
            return null;
        } else {
            // Checked before the decrement, so the frame in which pendingFrames is already zero is
            // still built and sent.
            if (this.pendingFrames <= 0) {
                this.busy = false;
            }

            // header 0x5A 0xA5; byte 2 carries the on flag and mode, byte 3 the command
            byte[] command = new byte[]{90, -91, 0, 0};
            if (this.pendingFrames > 0) {
                --this.pendingFrames;
            } else {
                this.pendingOn = this.active;
            }

            if (this.pendingOn) {
                // Bit 7 of byte 2 is the on flag and bits 0 and 1 carry cmdParam; byte 3 keeps the
                // low seven bits of the command, so 0x5A and 0x55 pass unchanged.
                command[2] = (byte) (command[2] | 1 << 7);
            }

            command[2] = (byte) (command[2] | this.cmdParam & 3);
            command[3] = (byte) (command[3] | this.pendingCmd & 127);
            // A command byte goes out in one frame only; later frames of the same request carry
            // zero there.
            if (this.pendingCmd != 0) {
                this.pendingCmd = 0;
            }

            return command;
        }
    }

    @Override
    public void setZoom(int value) {
        // Only 0 to 3 fit the two cmdParam bits in byte 2; other values are ignored and leave busy
        // unchanged.
        if (value >= 0 && value <= 3) {
            this.cmdParam = value;
            if (!this.busy) {
                this.pendingOn = this.active;
                this.pendingCmd = 0;
            }

            this.busy = true;
        }
    }

    @Override
    public void onStatusReceived(byte[] status) {
        int oldSourceId = this.sourceId;
        boolean wasActive = this.active;
        boolean found = false;
        // Fewer than 12 bytes leaves every field unchanged, and with nothing changed no listener
        // is called.
        if (status.length >= 12) {
            // The scan starts 12 bytes before the end, so a match always leaves at least 12 bytes
            // for indexes 2 to 7 below, and the match nearest the end wins.
            int start = status.length - 12;

            // search backwards for the 0xAB 0xBA status marker
            while (start >= 0) {
                byte[] tail;
                // -85 and -70 are the signed forms of 0xAB and 0xBA.
                if (status[start] == -85 && status[start + 1] == -70) {
                    tail = new byte[status.length - start];

                    for (int i = 0; i < tail.length; ++i) {
                        tail[i] = status[start + i];
                    }

                    found = true;
                    status = tail;
                    break;
                }

                --start;
            }

            if (found) {
                if ((status[2] & 128) != 0) {
                    this.active = true;
                } else {
                    this.active = false;
                }

                // Maps the low six bits of byte 4 onto 30 to 105 with rounding: 0 gives 30, 32
                // gives 68 and 63 gives 105.
                this.percent = (int) ((double) (status[4] & 63) / 63.0 * 75.0 + 30.0 + 0.5);
                this.mode = status[5] & 3;
                this.harmonic = status[6] != 0;
                this.level = status[7] & 255;
                this.sourceId = status[3] & 255;
            }
        }

        if (wasActive != this.active && this.lensConfig != null) {
            this.lensConfig.onStatusChanged(this.active);
        }

        int newSourceId = this.sourceId;
        // A source id change is posted as message 8004 with the new id in arg1.
        if (oldSourceId != newSourceId && this.lensConfig != null) {
            Message message = new Message();
            message.what = 8004;
            message.arg1 = newSourceId;
            this.lensConfig.postMessage(message);
        }
    }
}
