/*
 * A BaseProfile2 whose name carries a PA on or off suffix, and whose sessions are
 * PaSettingsHandler objects assembled from the profile's own factory methods.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class ModeSessionDevice extends BaseProfile2 {
    public boolean paOn;

    public void setPaOn(boolean z) {
        this.paOn = z;
    }

    public ModeSessionDevice(String str) {
        super(str);
    }

    public ModeSessionDevice() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        // The flag changes the name that setZoom and setGain pass to the session store, while
        // SettingsStore keys still use family alone.
        return ViewUtils.concatStrings(this.family, this.paOn ? "_PAON" : "_PAOFF");
    }

    @Override
    public CameraSessionBase createSession() {
        // Every call builds new parts. transform is a default ScanlineTransform, not
        // createTransform().
        PaSettingsHandler settings = new PaSettingsHandler();
        settings.meterConfig = createScanBuffer();
        settings.coordinates = createCoordinates();
        settings.codecState = createCodecState();
        settings.transform = new ScanlineTransform();
        settings.owner = this;
        settings.sessionMode = getSessionMode();
        return settings;
    }
}
