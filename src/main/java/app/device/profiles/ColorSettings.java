/*
 * Keeps the settings of two acquisition blocks, here called bc and bd, for a projection session.
 * It turns caller values into the raw bytes the device expects and copies every accepted value
 * into owner fields and the session factory's ProbeStore. Each setter checks or clamps its input,
 * writes BcParams or BdParams and raises bcChanged or bdChanged. buildPacket later appends a
 * 32-byte bc block and a 16-byte bd block to the base command and clears those flags, while
 * applySettings and loadFromJson replay saved values through the same setters. onDataReceived
 * decodes incoming frames through meterConfig and, by mode, median-filters, blends and
 * interpolates the secondary data before handing one RequestContext to lensConfig.
 */
package app.device.profiles;

import app.filter.FilterHub;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.ui.kus.probe.ProbeStore;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorSettings extends ProjectionSession {
    /**
     * Bytes 0 and 1 of the bc block; the BD pair fills the same two bytes of the bd block.
     */
    private static final int BC_HEADER = 88;
    private static final int BC_TYPE = 133;
    private static final int BD_HEADER = 89;
    private static final int BD_TYPE = 149;

    /**
     * Raw values copied unchanged into bc block bytes 4 to 9 in field order, with linePoints
     * filling bytes 16 to 31. The setters define the encodings: startPoint is sample/2 - 2, volume
     * is length/2 + 4, and steer is 0 for negative, 1 for positive and 2 for zero.
     */
    public static class BcParams {
        public byte startPoint, volume, focus, steer, flowType, gain;
        public byte[] linePoints = new byte[16];
    }

    /**
     * Fields linePos through gain become bd block bytes 4 to 10 in that order; angle is never put
     * in the block and only reaches mode 7 frame data as its length.
     */
    public static class BdParams {
        public byte linePos, steer, startPoint, volume, dynamicRange, focusPos, gain;
        public int angle;
    }

    public BcParams bcParams = new BcParams();
    public BdParams bdParams = new BdParams();

    /**
     * A setter sets its flag when it stores a block field, and buildPacket clears the flag while
     * emitting that block. A change is therefore sent once, on the next call whose sequence is a
     * multiple of ten, and several changes made in between go out together in one block.
     */
    public boolean bcChanged;
    public boolean bdChanged;

    /**
     * Within this class only setMode writes these: stage 0 for modes 0 and 1, 2 for modes 5 and 6,
     * 3 for mode 7. subStage is 0 for mode 5 and 1 for mode 6 and is copied into the flow type.
     */
    public int stage;
    public int subStage;

    /**
     * Last blended frame of mode 5 and of mode 6; a new frame whose length differs replaces the
     * cache outright instead of being blended with it.
     */
    public byte[] bcCache = null;
    public byte[] bdCache = null;

    public void onSyncFinished(boolean z) {
    }

    /**
     * False for the colour modes 5, 6 and 7 and true for every other mode. The getClass call only
     * dereferences focusTable, so a null table throws NullPointerException before false is
     * returned.
     */
    public boolean isStandardMode() {
        BaseMode m = (BaseMode) this.owner;
        int i = this.mode;
        if (i == 5 || i == 6 || i == 7) {
            m.focusTable.getClass();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getType() {
        return this.mode;
    }

    /**
     * Modes 0 and 1 store the mode and stage 0 and leave the bc block alone. Modes 5, 6 and 7
     * store the mode, set the stage and call applyMode(false), and any other value returns without
     * changing anything. Mode 7 returns early, so only modes 5 and 6 reach the flow type update
     * below.
     */
    @Override
    public void setMode(int i) {
        BaseMode m = (BaseMode) this.owner;
        if (i != 0 && i != 1) {
            if (i == 5) {
                this.mode = i;
                this.stage = 2;
                this.subStage = 0;
                m.focusTable.getClass();
                applyMode(false);
            } else if (i == 6) {
                this.mode = i;
                this.stage = 2;
                this.subStage = 1;
                m.focusTable.getClass();
                applyMode(false);
            } else if (i == 7) {
                this.mode = i;
                this.stage = 3;
                m.focusTable.getClass();
                applyMode(false);
                return;
            } else {
                return;
            }
            // Mode 5 sends flow type 0 and mode 6 flow type 1; raising bcChanged makes the next
            // tenth packet carry it.
            int subStage = this.subStage;
            this.bcParams.flowType = (byte) subStage;
            this.bcChanged = true;
            return;
        }
        this.mode = i;
        this.stage = 0;
    }

    /**
     * The mode code is 2 for modes 5 and 6, 3 for mode 7 and 0 otherwise. Because it is ORed in,
     * bits already set in byte 2 stay set: a base byte of 0x01 in mode 7 becomes 0x01 | 0x0C =
     * 0x0D. A null command, or one shorter than four bytes, is returned untouched.
     */
    @Override
    public byte[] withModeBits(int baseControl) {
        byte[] baseCmd = super.withModeBits(baseControl);
        if (baseCmd != null && baseCmd.length >= 4) {
            int val_mode = 0;
            int i = this.mode;
            if (i == 5 || i == 6) {
                val_mode = 2;
            } else if (i == 7) {
                val_mode = 3;
            }
            // mode bits go into bits 2..3 of the third byte
            baseCmd[2] = (byte) (baseCmd[2] | (val_mode << 2));
        }
        return baseCmd;
    }

    /**
     * Inverts the encoding of setBcStartVolume. A start of 100 is stored as 48 and read back as 48
     * * 2 + 4 = 100. An odd start of 101 also reads back as 100, because the halving dropped the
     * remainder.
     */
    public int getBcStartPoint() {
        return (bcParams.startPoint & 0xFF) * 2 + 4;
    }

    /**
     * Inverts volume = length/2 + 4: a length of 60 is stored as 34 and read back as (34 - 4) * 2
     * = 60.
     */
    public int getBcVolume() {
        return ((bcParams.volume & 0xFF) - 4) * 2;
    }

    /**
     * Returns the unsigned gain byte of the bc block; onDataReceived puts this value in the gain
     * field of mode 5 and mode 6 frames.
     */
    public int getBcFocus() {
        return bcParams.gain & 0xFF;
    }

    /**
     * Decodes the byte written by setBcSteer: 0 (any negative input) gives -7, 1 (any positive
     * input) gives 7, and 2 (zero) gives 0. The size of the requested angle is not kept.
     */
    public int getBcSteerValue() {
        byte steer = bcParams.steer;
        if (steer == 0) return -7;
        if (steer == 1) return 7;
        return 0;
    }

    /**
     * First of the 16 acquired line numbers, which setBcLineRange sets to the requested start
     * line.
     */
    public int getBcLineStart() {
        return bcParams.linePoints[0] & 0xFF;
    }

    /**
     * Last acquired line, equal to the requested end line.
     */
    public int getBcLineEnd() {
        return bcParams.linePoints[15] & 0xFF;
    }

    /**
     * Masking with 0xFF keeps line numbers from 128 to 255 positive instead of sign-extending
     * them.
     */
    public int[] getBcLinePoints() {
        int[] points = new int[16];
        for (int i = 0; i < 16; i++) {
            points[i] = bcParams.linePoints[i] & 0xFF;
        }
        return points;
    }

    /**
     * Bd start points are stored as start/2 with no offset, so this returns the start rounded down
     * to even: 41 is stored as 20 and read back as 40.
     */
    public int getBdStartPoint() {
        return (bdParams.startPoint & 0xFF) * 2;
    }

    /**
     * Volume is stored unscaled, already clamped to 16..255 by setBdStartVolume.
     */
    public int getBdVolume() {
        return bdParams.volume & 0xFF;
    }

    /**
     * Example: a volume of 50 with a divisor of 8 gives (50 + 4) / 8 = 6, while 52 gives 56 / 8 =
     * 7.
     */
    public int getBdIndex() {
        int vol = bdParams.volume & 0xFF;
        Codec.Params p = this.owner.settings;
        int ulds = p.divisors[this.index];
        // rounded division of the volume by the step size
        return (vol + ulds / 2) / ulds;
    }

    /**
     * Same decoding as getBcSteerValue, applied to the bd steer byte.
     */
    public int getBdSteerValue() {
        byte steer = bdParams.steer;
        if (steer == 0) return -7;
        if (steer == 1) return 7;
        return 0;
    }

    public int getBdLinePos() {
        return bdParams.linePos & 0xFF;
    }

    /**
     * The start is raised to 20 when below it and otherwise capped at height - 17. The length is
     * not clamped: the whole call is dropped with no change when the length exceeds height/3 or
     * when start plus length reaches height - 16. With a height of 512, a start of 10 becomes 20
     * and a length of 200, being over 170, is refused. A start of 300 with length 150 gives 450 <
     * 496 and stores start byte 148 and volume byte 79.
     */
    public void setBcStartVolume(int k,int k2){
        int i2=k;
        int i3=k2;
        int lds;
        if (i2 < 20) {
            i2 = 20;
        } else {
            lds=this.owner.settings.height;
            if (i2 >= lds - 16) {
                i2 = lds - 16 - 1;
            }
        }

        lds=this.owner.settings.height;
        if (i3 > lds / 3) {
            return;
        }

        lds=this.owner.settings.height;
        if (i2 + i3 >= lds - 16) {
            return;
        }
        this.bcParams.startPoint = (byte) ((i2 / 2 - 2) & 255);
        this.bcParams.volume = (byte) ((i3 / 2 + 4) & 255);
        this.bcChanged = true;

        // Picks the focus entry nearest the middle of the new window (start + length/2), so moving
        // or resizing the box also moves the focus; setBcFocus stores and saves that index.
        int bcFocus=findNearestIndex(i2,i3);
        setBcFocus(bcFocus);

        // applySettings replays these owner fields later, and the store keys are the same keys
        // that loadFromJson looks for.
        BaseMode mode = (BaseMode) this.owner;
        mode.bcStartPoint = i2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BC_START_POINT", i2 +"");
        }
        BaseMode mode2 = (BaseMode) this.owner;
        mode2.bcVolume = i3;
        Adjustable listener2 = Codec.sessionFactory;
        if (listener2 != null) {
            ((ProbeStore) listener2).save(this.owner.getName(), "COLOR_BC_VOLUME", i3+"");
        }
    }

    /**
     * Unlike setBcStartVolume, this never refuses input. The start is held to 20..height - 17 and
     * the volume to 16..255, so a volume of 300 becomes 255 and 8 becomes 16.
     */
    public void setBdStartVolume(int k,int k2){
        int lds;
        int f2=k;
        int f3=k2;
        if (f2 < 20) {
            f2 = 20;
        } else {
            lds=this.owner.settings.height;
            if (f2 > (lds - 16) - 1) {
                f2 = (lds - 16) - 1;
            }
        }
        if (f3 > 255) {
            f3 = 255;
        } else if (f3 < 16) {
            f3 = 16;
        }
        this.bdParams.startPoint = (byte) ((f2 / 2) & 255);
        this.bdParams.volume = (byte) (f3 & 255);
        this.bdChanged = true;

        // getBdIndex reads the volume just stored above, so this call has to stay after it. The
        // focus search uses the start plus half the index, not half the raw volume.
        int focusPos=findNearestIndex(f2,getBdIndex());
        setBdFocusPos(focusPos);

        BaseMode mode = (BaseMode) this.owner;
        mode.bdStartPoint = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_START_POINT", f2+"");
        }
        BaseMode mode2 = (BaseMode) this.owner;
        mode2.bdVolume = f3;
        Adjustable listener2 = Codec.sessionFactory;
        if (listener2 != null) {
            ((ProbeStore) listener2).save(this.owner.getName(), "COLOR_BD_VOLUME", f3 + "");
        }
    }


    /**
     * No range check: the block keeps only the low byte, so 300 goes out as 44, while the owner
     * field and the store keep 300.
     */
    public void setBcGain(int i){
        this.bcParams.gain = (byte) (i & 255);
        this.bcChanged = true;
        BaseMode baseMode = (BaseMode) this.owner;
        baseMode.bcGain = i;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "bc_gain", i + "");
        }
    }



    /**
     * Same as setBcGain for the bd block, including the low-byte truncation.
     */
    public void setBdGain(int i){
        int f2=i;
        this.bdParams.gain = (byte) (f2 & 255);
        this.bdChanged = true;
        BaseMode mode = (BaseMode) this.owner;
        mode.bdGain = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_GAIN", f2+"");
        }
    }

    /**
     * Refuses, with no change, a negative start, an end past width - 1 and a span outside 16 to 64
     * lines inclusive. A span of at least 16 also guarantees that the end lies after the start.
     */
    public void setBcLineRange(int k,int k2){
        int f2=k;
        int f3=k2;
        if (f2 < 0) {
            return;
        }
        if (f3 > (this.owner.settings.width - 1)) {
            return;
        }
        int f4 = f3 - f2;
        int i3 = f4 + 1;
        if (i3 < 16) {
            return;
        }
        if (i3 > 64) {
            return;
        }
        this.bcParams.linePoints[0] = (byte) (f2 & 255);
        this.bcParams.linePoints[15] = (byte) (f3 & 255);
        // spread the 14 inner points evenly between start and end
        float f5 = f4 / 15.0f;
        for (int i4 = 1; i4 <= 14; i4++) {
            this.bcParams.linePoints[i4] = (byte) ((int) ((i4 * f5) + f2 + 0.5d));
        }
        this.bcChanged = true;



        BaseMode que = (BaseMode) this.owner;
        que.bcLineStart = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BC_LINE_START", f2+"");
        }
        BaseMode mode2 = (BaseMode) this.owner;
        mode2.bcLineEnd = f3;
        Adjustable listener2 = Codec.sessionFactory;
        if (listener2 != null) {
            ((ProbeStore) listener2).save(this.owner.getName(), "COLOR_BC_LINE_END", f3+"");
        }
    }


    /**
     * When settings.flag is false the request is forced to 0, which encodes as byte 2 and is also
     * the value that gets saved. Otherwise only the sign is kept in the block: negative gives 0,
     * positive 1, zero 2.
     */
    public void setBcSteer(int i){
        int f2 = i;
        if (!this.owner.settings.flag) {
            f2 = 0;
        }
        this.bcParams.steer = f2 >= 0 ? f2 > 0 ? (byte) 1 : (byte) 2 : (byte) 0;
        this.bcChanged = true;


        BaseMode mode = (BaseMode) this.owner;
        mode.bcSteer = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BC_STEER", f2+"");
        }
    }

    /**
     * Positions outside 0..width - 1 are ignored silently: nothing is stored, saved or flagged.
     */
    public void setBdLinePos(int i){
        int f2=i;
        if (f2 >= 0 && f2 < this.owner.settings.width) {
            this.bdParams.linePos = (byte) (f2 & 255);
            this.bdChanged = true;
            BaseMode mode = (BaseMode) this.owner;
            mode.bdLinePos = f2;
            Adjustable listener = Codec.sessionFactory;
            if (listener != null) {
                ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_LINE_POS", f2+"");
            }
        }
    }

    /**
     * Stores the focus index as given. In mode 5 and 6 frames getFocusDepth turns it into a depth.
     * Callers in this class pass either an index from findNearestIndex or a saved value.
     */
    public void setBcFocus(int i){
        int i2=i;
        this.bcParams.focus = (byte) (i2 & 255);
        this.bcChanged = true;
        BaseMode baseMode = (BaseMode) this.owner;
        baseMode.bcFocus = i2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "bc_Focus", i2 + "");
        }
    }

    /**
     * Same pattern as setBcFocus for the bd block; mode 7 frames turn this byte into a depth.
     */
    public void setBdFocusPos(int i){
        int i2=i;
        this.bdParams.focusPos = (byte) (i2 & 255);
        this.bdChanged = true;
        BaseMode baseMode = (BaseMode) this.owner;
        baseMode.bdFocusPos = i2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_FOCUS_POS", i2 + "");
        }
    }

    /**
     * Angle is not part of the bd block, so bdChanged is left alone and no packet follows; the
     * value only travels in mode 7 frame data.
     */
    public void setBdAngle(int i){
        int f2=i;
        this.bdParams.angle = f2;
        BaseMode mode = (BaseMode) this.owner;
        mode.bdAngle = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_ANGLE", f2+"");
        }
    }

    /**
     * Every value is read as a string, parsed to int and routed through its setter, which also
     * saves it again. Keys that come as pairs are applied only when both are present. A
     * JSONException is printed and ends the reading, so keys after the failing one are skipped,
     * but super.loadFromJson still runs on the same object.
     */
    @Override
    public void loadFromJson(JSONObject jSONObject){
        if (jSONObject == null) {
            return;
        }
        JSONObject jSONObject2 = jSONObject;
        try {
            if (!jSONObject2.isNull("bc_gain")) {
                setBcGain(Integer.parseInt(jSONObject2.getString("bc_gain")));
            }
            if (!jSONObject2.isNull("COLOR_BC_LINE_START") && !jSONObject2.isNull("COLOR_BC_LINE_END")) {
                setBcLineRange(Integer.parseInt(jSONObject2.getString("COLOR_BC_LINE_START")), Integer.parseInt(jSONObject2.getString("COLOR_BC_LINE_END")));
            }
            if (!jSONObject2.isNull("COLOR_BC_STEER")) {
                setBcSteer(Integer.parseInt(jSONObject2.getString("COLOR_BC_STEER")));
            }
            // The volume is parsed first but passed as the second argument, after the start point.
            if (!jSONObject2.isNull("COLOR_BC_VOLUME") && !jSONObject2.isNull("COLOR_BC_START_POINT")) {
                int k1 = Integer.parseInt(jSONObject2.getString("COLOR_BC_VOLUME"));
                setBcStartVolume(Integer.parseInt(jSONObject2.getString("COLOR_BC_START_POINT")), k1);
            }
            if (!jSONObject2.isNull("COLOR_BD_STEER_INDEX")) {
                setBdSteer(Integer.parseInt(jSONObject2.getString("COLOR_BD_STEER_INDEX")));
            }
            if (!jSONObject2.isNull("COLOR_BD_START_POINT") && !jSONObject2.isNull("COLOR_BD_VOLUME")) {
                setBdStartVolume(Integer.parseInt(jSONObject2.getString("COLOR_BD_START_POINT")), Integer.parseInt(jSONObject2.getString("COLOR_BD_VOLUME")));
            }
            if (!jSONObject2.isNull("COLOR_BD_LINE_POS")) {
                setBdLinePos(Integer.parseInt(jSONObject2.getString("COLOR_BD_LINE_POS")));
            }
            if (!jSONObject2.isNull("COLOR_BD_GAIN")) {
                setBdGain(Integer.parseInt(jSONObject2.getString("COLOR_BD_GAIN")));
            }
            if (!jSONObject2.isNull("COLOR_BD_ANGLE")) {
                setBdAngle(Integer.parseInt(jSONObject2.getString("COLOR_BD_ANGLE")));
            }
            // Dynamic range has no setter here. The byte is written directly, the owner applies it
            // through applyDynamicRange, and nothing is saved to the store; applySettings repeats
            // these same steps.
            if (!jSONObject2.isNull("COLOR_BD_DYNAMIC_RANGE")) {
                int k2 = Integer.parseInt(jSONObject2.getString("COLOR_BD_DYNAMIC_RANGE"));
                this.bdParams.dynamicRange = (byte) (k2 & 255);
                this.bdChanged = true;
                ((BaseMode) this.owner).applyDynamicRange(k2);
            }
            // Read last, so a saved focus position replaces the one setBdStartVolume just derived
            // from the start and volume.
            if (!jSONObject2.isNull("COLOR_BD_FOCUS_POS")) {
                setBdFocusPos(Integer.parseInt(jSONObject2.getString("COLOR_BD_FOCUS_POS")));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        super.loadFromJson(jSONObject2);
    }

    /**
     * Adds nothing to the base class unless z is true. Then every saved owner value goes back
     * through the setters, which check it again, save it again and raise both changed flags, so
     * the next tenth packet resends both blocks.
     */
    @Override
    public void applySettings(boolean z) {
        super.applySettings(z);
        if (!z) {
            return;
        }
        BaseMode m = (BaseMode) this.owner;
        int startVol = m.bcStartPoint;
        int volRange = m.bcVolume;
        int lineStart = m.bcLineStart;
        int lineEnd = m.bcLineEnd;
        int gain = m.bcGain;
        int steer = m.bcSteer;
        int focus = m.bcFocus;
        // A stored value that the setter refuses, such as a bc length above height/3, leaves the
        // block field and the owner field at their previous values.
        setBcStartVolume(startVol, volRange);
        setBcLineRange(lineStart, lineEnd);
        setBcGain(gain);
        setBcSteer(steer);
        // Runs after setBcStartVolume so the stored focus wins over the one derived from the
        // window.
        setBcFocus(focus);

        int startVol2 = m.bdStartPoint;
        int volRange2 = m.bdVolume;
        int linePos = m.bdLinePos;
        int index = m.bdSteerIndex;
        int gain2 = m.bdGain;
        int angle = m.bdAngle;
        int dynRange = m.bdDynamicRange;
        int focusPos = m.bdFocusPos;
        setBdStartVolume(startVol2, volRange2);
        setBdSteer(index);
        setBdLinePos(linePos);
        setBdGain(gain2);
        setBdAngle(angle);
        this.bdParams.dynamicRange = (byte) (dynRange & 255);
        this.bdChanged = true;
        ((BaseMode) this.owner).applyDynamicRange(dynRange);
        // Last for the same reason: the saved focus position overrides the one setBdStartVolume
        // computed.
        setBdFocusPos(focusPos);
    }

    /**
     * Same rules as setBcSteer: a false flag forces 0 and only the sign is encoded.
     */
    public void setBdSteer(int i){
        int f2=i;
        if (!this.owner.settings.flag) {
            f2 = 0;
        }
        this.bdParams.steer = f2 >= 0 ? f2 > 0 ? (byte) 1 : (byte) 2 : (byte) 0;
        this.bdChanged = true;
        BaseMode mode = (BaseMode) this.owner;
        mode.bdSteerIndex = f2;
        Adjustable listener = Codec.sessionFactory;
        if (listener != null) {
            ((ProbeStore) listener).save(this.owner.getName(), "COLOR_BD_STEER_INDEX", f2+"");
        }
    }


    /**
     * Blocks are built only when k % 10 is 0, for example for k = 20 or 30 but not 25, and each
     * flag is cleared as its block is built. The result is the base command followed by the bc
     * block and then the bd block, each present only if it was built.
     */
    @Override
    public byte[] buildPacket(int k){
        int f2=k;
        byte[] baseCmd = super.buildPacket(f2);
        int seq = f2 % 10;
        byte[] bcPacket = null;
        if (seq == 0 && this.bcChanged) {
            this.bcChanged = false;
            bcPacket = new byte[32];
            bcPacket[0] = (byte) BC_HEADER;
            bcPacket[1] = (byte) BC_TYPE;
            this.bcParams.getClass();
            bcPacket[2] = 0;
            this.bcParams.getClass();
            bcPacket[3] = 0;
            bcPacket[4] = this.bcParams.startPoint;
            bcPacket[5] = this.bcParams.volume;
            bcPacket[6] = this.bcParams.focus;
            bcPacket[7] = this.bcParams.steer;
            bcPacket[8] = this.bcParams.flowType;
            bcPacket[9] = this.bcParams.gain;
            for (int i2 = 10; i2 <= 14; i2++) {
                bcPacket[i2] = 0;
            }
            // checksum byte makes the first 16 bytes sum to zero
            int checksum = 0;
            // Byte 15 is still zero while summing, so this adds bytes 0 to 14. A sum of 0x1A3
            // gives byte 15 = 0x5D, and 0xA3 + 0x5D = 0x100. The line points in bytes 16 to 31 lie
            // outside the sum.
            for (int i3 = 0; i3 <= 15; i3++) {
                checksum += bcPacket[i3] & 255;
            }
            bcPacket[15] = (byte) (((0 - checksum) & 255) & 255);
            // Bytes 16 to 31 carry the 16 line numbers from setBcLineRange.
            for (int i4 = 0; i4 < 16; i4++) {
                bcPacket[i4 + 16] = this.bcParams.linePoints[i4];
            }
        }
        byte[] bdPacket = null;
        if (seq == 0 && this.bdChanged) {
            this.bdChanged = false;
            bdPacket = new byte[16];
            bdPacket[0] = (byte) BD_HEADER;
            bdPacket[1] = (byte) BD_TYPE;
            this.bdParams.getClass();
            bdPacket[2] = 0;
            this.bdParams.getClass();
            bdPacket[3] = 0;
            bdPacket[4] = this.bdParams.linePos;
            bdPacket[5] = this.bdParams.steer;
            bdPacket[6] = this.bdParams.startPoint;
            bdPacket[7] = this.bdParams.volume;
            bdPacket[8] = this.bdParams.dynamicRange;
            bdPacket[9] = this.bdParams.focusPos;
            bdPacket[10] = this.bdParams.gain;
            for (int i5 = 11; i5 <= 14; i5++) {
                bdPacket[i5] = 0;
            }
            // Same checksum rule over the 16 bytes of the bd block.
            int checksum2 = 0;
            for (int i6 = 0; i6 <= 15; i6++) {
                checksum2 += bdPacket[i6] & 255;
            }
            bdPacket[15] = (byte) (((0 - checksum2) & 255) & 255);
        }
        return concat(concat(baseCmd, bcPacket), bdPacket);
    }



    /**
     * Computes the window centre as start + second/2, with integer halving, and scales it by
     * 780000 divided by the ratio for the current index. It then returns the focus table entry
     * with the smallest absolute difference from that position. Ties keep the lower index, and an
     * empty table, or every entry 100000 or more away, gives 0. Example: start 100 with 60 gives a
     * centre of 130 before scaling.
     */
    public int findNearestIndex(int start, int linePos) {
        int targetIndex = 0;
        float speed = 780000.0f / this.owner.getRatio(this.index);
        float curPosition = (float) ((start + linePos / 2) * speed);
        float minDistance = 100000.0f;
        int count=((BaseMode) this.owner).focusTable.count;
        for (int i = 0; i < count; i++) {
            float positionDistance = ((BaseMode) this.owner).focusTable.focusPositions[i] - curPosition;
            if (positionDistance < 0.0f) {
                positionDistance = -positionDistance;
            }
            if (positionDistance < minDistance) {
                minDistance = positionDistance;
                targetIndex = i;
            }
        }
        return targetIndex;
    }


    /**
     * Ignored while frozen or until meterConfig has a frame (k < 2); k is 3 when the frame came
     * with its extra block. Modes 0 and 1 drop a result of 3 and the colour modes drop a result of
     * 2. A frame reaches the listener only if the B data length equals lineCount * samplesPerLine.
     */
    @Override
    public void onDataReceived(byte[] bArr) {
        byte[] bArr2 = bArr;
        if (isFrozen()) {
            return;
        }
        int k = meterConfig.loadFrames(bArr2);
        // Example with primaryCount 4: a load result of 5 becomes 2, and 6 or more becomes 3; 0
        // and 1 pass through and end the call.
        k = k < 2 ? k : k > meterConfig.primaryCount + 1 ? 3 : 2;
        if (k < 2) {
            return;
        }
        // The owner's filter turns the decoded B lines into the grey image, and the secondary
        // frames feed the colour paths below.
        byte[] lineData = meterConfig.decodeFrames();
        byte[] parsedData = this.owner.filter(lineData);
        byte[] frameData = meterConfig.getSecondaryFrames();
        int i = this.mode;
        RequestContext ctx;
        // Modes 0 and 1 build only the grey image part further down.
        if (i == 0 || i == 1) {
            if (k == 3) {
                return;
            }
            ctx = new RequestContext();

        }else {
            if (k == 2) {
                return;
            }

            // Mode 5 carries signed values; its sample window runs from getBcStartPoint to that
            // point plus getBcVolume.
            if (i == 5) {
                ctx = new RequestContext();
                FrameData2 bcFrameData = new FrameData2();
                int startPt = getBcStartPoint();
                bcFrameData.firstSample = startPt;
                int endPt = startPt + getBcVolume();
                bcFrameData.lastSample = endPt;
                byte[] medianFiltering = medianFilterSigned(frameData, 16, startPt, endPt);
                // blend with the previous frame, keeping the stronger value of the same sign
                if (bcCache == null || bcCache.length != medianFiltering.length) {
                    bcCache = medianFiltering;
                } else {
                    byte[] temp_bcCache = new byte[medianFiltering.length];
                    // Only even offsets of each 512-byte line are blended, and odd bytes of the
                    // new array stay zero. When both values are positive, the new value is kept if
                    // larger, otherwise the halves are averaged (old 40, new 30 gives 20 + 15 =
                    // 35). Two negatives keep the new value if it is more negative, otherwise
                    // average. A new zero halves the old value (40 becomes 20), and a sign change
                    // or an old zero takes the new value.
                    for (int lines = 0; lines < 16; lines++) {
                        for (int offset = 0; offset <= 511; offset += 2) {
                            int pos = (lines * 512) + offset;
                            if (medianFiltering[pos] <= 0 || bcCache[pos] <= 0) {
                                if (medianFiltering[pos] < 0 && bcCache[pos] < 0) {
                                    if (medianFiltering[pos] < bcCache[pos]) {
                                        temp_bcCache[pos] = medianFiltering[pos];
                                    } else {
                                        temp_bcCache[pos] = (byte) ((medianFiltering[pos] / 2) + (bcCache[pos] / 2));
                                    }
                                } else if (medianFiltering[pos] == 0) {
                                    temp_bcCache[pos] = (byte) (bcCache[pos] / 2);
                                } else {
                                    temp_bcCache[pos] = medianFiltering[pos];
                                }
                            } else if (medianFiltering[pos] > bcCache[pos]) {
                                temp_bcCache[pos] = medianFiltering[pos];
                            } else {
                                temp_bcCache[pos] = (byte) ((medianFiltering[pos] / 2) + (bcCache[pos] / 2));
                            }
                        }
                    }
                    bcCache = temp_bcCache;
                    medianFiltering = temp_bcCache;
                }
                // getFocusDepth converts the focus byte into this frame's depth; firstSample and
                // lastSample are set again below with the same values.
                bcFrameData.frequency = ((BaseMode) this.owner).focusTable.baseValue;
                bcFrameData.gain = getBcFocus();
                bcFrameData.wallFilter = 0;

                BaseMode m = (BaseMode) this.owner;
                bcFrameData.prf = m.focusTable.lineValues[this.index];

                bcFrameData.focusDepths = new float[]{m.getFocusDepth(bcParams.focus & 255)};
                bcFrameData.firstLine = getBcLineStart();
                bcFrameData.lastLine = getBcLineEnd();
                bcFrameData.firstSample = getBcStartPoint();
                int start2 = getBcStartPoint();
                bcFrameData.lastSample = start2 + getBcVolume();
                bcFrameData.steerAngle = getBcSteerValue();
                bcFrameData.thumbPixels = frameData;
                bcFrameData.enabled = true;

                // interpolate the 16 acquired lines onto every line of the range
                int[] lineData2 = getBcLinePoints();
                // Sample bounds are rounded down to even, since the median filter and the blend
                // only work on even samples.
                int st = bcFrameData.firstSample / 2 * 2;
                int ed = bcFrameData.lastSample / 2 * 2;
                int first = lineData2[0];
                int last = lineData2[15];
                int count = last - first + 1;
                byte[] temp;
                // A span of at most 16 lines needs no interpolation and is copied as is;
                // setBcLineRange never allows fewer than 16.
                if (count <= 16) {
                    temp = new byte[medianFiltering.length];
                    System.arraycopy(medianFiltering, 0, temp, 0, medianFiltering.length);
                } else {
                    int frameLen = this.owner.settings.height;
                    byte[] lineBuffer = new byte[frameLen];
                    temp = new byte[count * frameLen];
                    int startIdx = 0;
                    int nextIdx = 1;
                    for (int line = first; line <= last; line++) {
                        if (line == lineData2[startIdx]) {
                            System.arraycopy(medianFiltering, startIdx * frameLen, lineBuffer, 0, frameLen);
                        } else if (line == lineData2[nextIdx]) {
                            System.arraycopy(medianFiltering, nextIdx * frameLen, lineBuffer, 0, frameLen);
                            startIdx++;
                            nextIdx++;
                        } else {
                            int sDist = lineData2[startIdx];
                            int eDist = lineData2[nextIdx];
                            float wSt = (float) (eDist - line) / ((float) (eDist - sDist));
                            float wEd = 1.0f - wSt;
                            for (int col = st; col <= ed; col += 2) {
                                float vSt = ((float) medianFiltering[(startIdx * frameLen) + col]) * wSt;
                                float vEd = ((float) medianFiltering[(nextIdx * frameLen) + col]) * wEd;
                                if ((vSt > 0.0f && vEd > 0.0f) || (vSt < 0.0f && vEd < 0.0f)) {
                                    lineBuffer[col] = (byte) ((int) (vSt + vEd));
                                } else if (Math.abs(vSt) > Math.abs(vEd)) {
                                    lineBuffer[col] = (byte) ((int) vSt);
                                } else {
                                    lineBuffer[col] = (byte) ((int) vEd);
                                }
                            }
                        }
                        // Odd samples are filled from their even neighbours: the average when both
                        // share a sign, otherwise the neighbour with the larger magnitude.
                        // lineBuffer is reused, so bytes outside st..ed keep what the last copied
                        // line left there.
                        for (int col2 = st + 1; col2 <= ed; col2 += 2) {
                            byte vSt2 = lineBuffer[col2 - 1];
                            byte vEd2 = lineBuffer[col2 + 1];
                            if ((vSt2 > 0 && vEd2 > 0) || (vSt2 < 0 && vEd2 < 0)) {
                                lineBuffer[col2] = (byte) ((vSt2 + vEd2) / 2);
                            } else if (Math.abs(vSt2) > Math.abs(vEd2)) {
                                lineBuffer[col2] = vSt2;
                            } else {
                                lineBuffer[col2] = vEd2;
                            }
                        }
                        // Each display line lands at (line - first) * height in the output.
                        System.arraycopy(lineBuffer, 0, temp, (line - first) * frameLen, frameLen);
                    }
                }
                bcFrameData.fullPixels = temp;
                ctx.attributes.put("color_data", bcFrameData);
            } else if (i == 6) {
                // Mode 6 carries unsigned power values but takes its geometry from the bc window
                // and line points.
                ctx = new RequestContext();
                PowerData bdFrameData = new PowerData();
                bdFrameData.gain = getBcFocus();
                bdFrameData.wallFilter = 0;
                BaseMode mode2 = (BaseMode) this.owner;
                bdFrameData.prf = mode2.focusTable.lineValues[this.index];
                bdFrameData.gain = getBcFocus();
                bdFrameData.coefficients = new float[]{mode2.getFocusDepth(bcParams.focus & 255)};
                bdFrameData.firstLine = getBcLineStart();
                bdFrameData.lastLine = getBcLineEnd();
                bdFrameData.firstSample = getBcStartPoint();
                int start3 = getBcStartPoint();
                bdFrameData.lastSample = start3 + getBcVolume();
                bdFrameData.steerAngle = getBcSteerValue();
                byte[] medianFiltering2 = medianFilterUnsigned(frameData, 16, bdFrameData.firstSample, bdFrameData.lastSample);
                // The unsigned blend keeps the new value if larger, otherwise averages halves: old
                // 200 and new 100 give 100 + 50 = 150.
                if (bdCache == null || bdCache.length != medianFiltering2.length) {
                    bdCache = medianFiltering2;
                } else {
                    byte[] temp2 = new byte[medianFiltering2.length];
                    for (int lines2 = 0; lines2 < 16; lines2++) {
                        for (int offset2 = 0; offset2 <= 511; offset2 += 2) {
                            int pos2 = (lines2 * 512) + offset2;
                            if ((medianFiltering2[pos2] & 255) > (bdCache[pos2] & 255)) {
                                temp2[pos2] = medianFiltering2[pos2];
                            } else {
                                temp2[pos2] = (byte) (((medianFiltering2[pos2] & 255) / 2) + ((bdCache[pos2] & 255) / 2));
                            }
                        }
                    }
                    bdCache = temp2;
                    medianFiltering2 = temp2;
                }
                bdFrameData.bufferB = medianFiltering2;
                bdFrameData.enabled = true;

                int[] lineData3 = getBcLinePoints();
                int st2 = bdFrameData.firstSample / 2 * 2;
                int ed2 = bdFrameData.lastSample / 2 * 2;
                int first2 = lineData3[0];
                int last2 = lineData3[15];
                int count2 = last2 - first2 + 1;
                byte[] temp3;
                if (count2 <= 16) {
                    temp3 = new byte[medianFiltering2.length];
                    System.arraycopy(medianFiltering2, 0, temp3, 0, medianFiltering2.length);
                } else {
                    int frameLen2 = this.owner.settings.height;
                    byte[] lineBuffer2 = new byte[frameLen2];
                    temp3 = new byte[count2 * frameLen2];
                    int startIdx2 = 0;
                    int nextIdx2 = 1;
                    for (int line2 = first2; line2 <= last2; line2++) {
                        if (line2 == lineData3[startIdx2]) {
                            System.arraycopy(medianFiltering2, startIdx2 * frameLen2, lineBuffer2, 0, frameLen2);
                        } else if (line2 == lineData3[nextIdx2]) {
                            System.arraycopy(medianFiltering2, nextIdx2 * frameLen2, lineBuffer2, 0, frameLen2);
                            startIdx2++;
                            nextIdx2++;
                        } else {
                            int sDist2 = lineData3[startIdx2];
                            int eDist2 = lineData3[nextIdx2];
                            float wSt2 = (float) (eDist2 - line2) / ((float) (eDist2 - sDist2));
                            float wEd2 = 1.0f - wSt2;
                            // A plain weighted sum with no sign handling, masked to 0..255.
                            for (int col3 = st2; col3 <= ed2; col3 += 2) {
                                float vSt3 = (float) ((medianFiltering2[(startIdx2 * frameLen2) + col3] & 255) * wSt2);
                                float vEd3 = (float) ((medianFiltering2[(nextIdx2 * frameLen2) + col3] & 255) * wEd2);
                                lineBuffer2[col3] = (byte) ((((int) (vSt3 + vEd3)) & 255) & 255);
                            }
                        }
                        // Odd samples become the floor of the mean of their even neighbours, for
                        // example 10 and 13 give 11.
                        for (int col4 = st2 + 1; col4 <= ed2; col4 += 2) {
                            lineBuffer2[col4] = (byte) (((lineBuffer2[col4 - 1] & 255) + (lineBuffer2[col4 + 1] & 255)) / 2 & 255);
                        }
                        System.arraycopy(lineBuffer2, 0, temp3, (line2 - first2) * frameLen2, frameLen2);
                    }
                }
                bdFrameData.bufferA = temp3;
                ctx.attributes.put("power_data", bdFrameData);
            } else if (i == 7) {
                // Mode 7 takes its fields from the bd settings: channels is the even start,
                // bitDepth is that start plus getBdIndex, and sampleRate is the line position.
                ctx = new RequestContext();

                byte[] analysisData = meterConfig.getSecondaryFrames();
                ConfigData bdfData = new ConfigData();
                BaseMode m2 = (BaseMode) this.owner;
                bdfData.threshold = m2.focusTable.baseValue;
                bdfData.mode = m2.focusTable.lineValues[this.index];
                bdfData.coefficients = new float[]{m2.getFocusDepth(bdParams.focusPos & 255)};
                bdfData.gain = getBdSteerValue();
                bdfData.frameCount = bdParams.gain & 255;
                int analyzerState = this.palette;
                bdfData.channels = getBdStartPoint();
                int bdStart = getBdStartPoint();
                bdfData.bitDepth = getBdIndex() + bdStart;
                bdfData.offset = getBdIndex() / this.owner.getRatio(this.index) * 1560.0f / 2.0f * 1000.0f;
                bdfData.sampleRate = getBdLinePos();
                bdfData.enabled = true;
                bdfData.length = bdParams.angle;
                byte[] bdAnalysisData = new byte[4096];
                System.arraycopy(analysisData, 0, bdAnalysisData, 0, 4096);

                // keep only the 512-byte lines whose bytes 8..23 are not all 0xFF
                byte[] bdLines = null;
                if (analysisData != null) {
                    byte[] bdLines2 = new byte[4096];
                    System.arraycopy(analysisData, 0, bdLines2, 0, 4096);
                    byte[] bdLines3 = new byte[4096];
                    int effectiveLines = 0;
                    for (int i4 = 0; i4 < 8; i4++) {
                        boolean isAllFf = true;
                        for (int offset3 = 8; offset3 < 24; offset3++) {
                            if (bdLines2[(i4 * 512) + offset3] != -1) {
                                isAllFf = false;
                            }
                        }
                        if (!isAllFf) {
                            System.arraycopy(bdLines2, i4 * 512, bdLines3, effectiveLines * 512, 512);
                            effectiveLines++;
                        }
                    }
                    bdLines = new byte[(effectiveLines * 512)];
                    System.arraycopy(bdLines3, 0, bdLines, 0, effectiveLines * 512);
                }
                bdfData.payloadB = bdLines;
                // Bytes 4096 to 16383 of the secondary frames go unfiltered into payloadA.
                byte[] tsLines = new byte[12288];
                System.arraycopy(analysisData, 4096, tsLines, 0, 12288);
                bdfData.payloadA = tsLines;
                ctx.attributes.put("pw_data", bdfData);
            } else {
                return;
            }
        }
        // From here every mode shares the grey image part.
        ctx.timestamp = meterConfig.timestamp;
        ctx.modelName = this.owner.family;
        ctx.serialNumber = this.owner.label;
        ctx.firmware = this.owner.getName();
        BData bm = new BData();
        bm.data = parsedData;
        bm.enabled = true;
        bm.width = this.owner.getWidth();
        Codec.Params params = this.owner.settings;
        bm.height = params.height;
        bm.radius = params.exposure;
        bm.angle = params.apertureAngle;
        bm.grayMap = params.table;
        bm.gain = this.sequence;
        bm.size = params.curve[this.index];
        bm.depth = params.thresholds[this.index];
        bm.rate = this.owner.getRatio(this.index);
        bm.palette = this.palette;
        bm.enhanced = isEnhanced();
        if (isEnhanced()) {
            float enhancePercent = ((BaseMode) this.owner).enhance.activeValue;
        } else {
            float enhancePercent2 = ((BaseMode) this.owner).enhance.inactiveValue;
        }
        // The enhance level comes from the owner's table at getLevelIndex.
        bm.enhance = ((BaseMode) this.owner).enhance.levels[getLevelIndex()];

        bm.filterStrength = this.filterStrength;

        Codec.Params params2 = this.owner.settings;
        int i7 = params2.width;
        int i6;
        if (i7 > 0 && (i6 = params2.height) > 0 && i7 * i6 == parsedData.length) {
            // FilterHub is a shared instance, so strength and enabled are set right before apply
            // to use this session's settings.
            FilterHub filter = FilterHub.getInstance();
            filter.setStrength(bm.filterStrength);
            filter.setEnabled(this.filterEnabled);
            Codec.Params params3 = this.owner.settings;
            bm.enhancedFrame = filter.apply(parsedData, params3.width, params3.height);
            ctx.attributes.put("b_data", bm);
            // Mode 1 wraps the context through SnapshotFrame.createFrame with frameSize; a null
            // result, or no lensConfig, drops the frame.
            if (this.mode == 1) {
                ctx = SnapshotFrame.createFrame(ctx, this.frameSize);
                if (ctx == null || this.lensConfig == null) {
                    return;
                }
            } else if (this.lensConfig == null) {
                return;
            }
            this.lensConfig.onFrame(ctx);
        }
    }

    // 3x3 median over neighbouring lines and samples, run twice; signed values
    public byte[] medianFilterSigned(byte[] data, int lines, int startLine, int endLine) {
        // Each of the two passes reads from temp2, a copy of the previous pass, so values written
        // in a pass do not feed their neighbours in that pass. The loop always covers 16 lines,
        // while the lines argument only bounds the neighbours. Only even samples from startLine to
        // endLine are filtered, with neighbours one line and two samples away, and edges shrink
        // the window to between four and nine values.
        byte[] temp = new byte[data.length];
        byte[] temp2 = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        int channels = this.owner.settings.height;
        for (int iter = 0; iter < 2; iter++) {
            System.arraycopy(temp, 0, temp2, 0, data.length);
            for (int i = 0; i < 16; i++) {
                for (int j = startLine; j <= endLine; j += 2) {
                    byte[] values = new byte[49];
                    int count = 0;
                    int negCount = 0;
                    for (int k = i - 1; k <= i + 1; k++) {
                        if (k >= 0 && k < lines) {
                            for (int l = j - 2; l <= j + 2; l += 2) {
                                if (l >= startLine && l <= endLine) {
                                    values[count] = temp2[(k * channels) + l];
                                    if (values[count] < 0) {
                                        negCount++;
                                    }
                                    count++;
                                }
                            }
                        }
                    }
                    // The bubble sort puts the negatives at the front. With 9 values and 4
                    // negatives, negatives count as the majority since 9/2 = 4, and values[2], the
                    // middle negative, is chosen. With 3 negatives the result is values[3 + 3],
                    // the middle of the six non-negative values. Zero counts as non-negative.
                    for (int a = 0; a < count - 1; a++) {
                        for (int b = 0; b < (count - 1) - a; b++) {
                            int b2 = b + 1;
                            if (values[b] > values[b2]) {
                                byte temp3 = values[b];
                                values[b] = values[b2];
                                values[b2] = temp3;
                            }
                        }
                    }
                    // take the median of whichever sign is in the majority
                    if (negCount >= count / 2) {
                        temp[(i * channels) + j] = values[negCount / 2];
                    } else {
                        temp[(i * channels) + j] = values[((count - negCount) / 2) + negCount];
                    }
                }
            }
        }
        return temp;
    }

    // 3x3 median over neighbouring lines and samples, run twice; unsigned values
    public byte[] medianFilterUnsigned(byte[] data, int lines, int startLine, int endLine) {
        // Same window and two passes as the signed filter, but on values masked to 0..255.
        byte[] temp = new byte[data.length];
        byte[] temp2 = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        int channels = this.owner.settings.height;
        for (int iter = 0; iter < 2; iter++) {
            System.arraycopy(temp, 0, temp2, 0, data.length);
            for (int i = 0; i < 16; i++) {
                for (int j = startLine; j <= endLine; j += 2) {
                    int[] values = new int[49];
                    int count = 0;
                    for (int k = i - 1; k <= i + 1; k++) {
                        if (k >= 0 && k < lines) {
                            for (int l = j - 2; l <= j + 2; l += 2) {
                                if (l >= startLine && l <= endLine) {
                                    values[count] = temp2[(k * channels) + l] & 255;
                                    count++;
                                }
                            }
                        }
                    }
                    for (int a = 0; a < count - 1; a++) {
                        for (int b = 0; b < (count - 1) - a; b++) {
                            int b2 = b + 1;
                            if (values[b] > values[b2]) {
                                int temp3 = values[b];
                                values[b] = values[b2];
                                values[b2] = temp3;
                            }
                        }
                    }
                    // With an odd count this is the middle value; an even count at an edge takes
                    // the upper one, so six values give values[3].
                    temp[(i * channels) + j] = (byte) (values[count / 2] & 255);
                }
            }
        }
        return temp;
    }
}
