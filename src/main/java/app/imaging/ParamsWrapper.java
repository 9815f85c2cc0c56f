package app.imaging;

import app.device.usb.UsbDeviceManager;

/**
 * The session of a client-family probe on USB. onLevelChange finds the link up when the streamer
 * has the attached device's connection, listens to the USB manager and tells the observer (start);
 * reset turns streaming on and starts the streamer's reader and sender; release stops them. The
 * probe unplugged stops the session and the controller, as a lost Wi-Fi probe does.
 */
public class ParamsWrapper extends Session implements UsbDeviceManager.ConnectionListener {
    public UsbStreamer streamer;
    public ResponseSource responseSource;
    public boolean running;
    public Observer controller;

    @Override
    public void attach(Observer observer) {
        this.controller = observer;
    }

    @Override
    public void setCallback(ResponseSource responseSource) {
        this.responseSource = responseSource;
    }

    @Override
    public void onLevelChange(int level) {
        if (streamer.connection != null) {
            running = true;
            UsbDeviceManager manager = UsbDeviceManager.getInstance(null);
            synchronized (manager) {
                manager.listeners.add(this);
            }
            controller.start();
        }
    }

    @Override
    public void reset() {
        if (streamer.connection == null) {
            return;
        }
        streamer.setStreaming(true);
        streamer.usbver = streamer.new DataSender();
        streamer.usbver.start();
        streamer.streamer = streamer.new StreamReader();
        streamer.streamer.start();
    }

    @Override
    public void release() {
        running = false;
        UsbDeviceManager manager = UsbDeviceManager.getInstance(null);
        synchronized (manager) {
            manager.listeners.remove(this);
        }
        streamer.stop();
    }

    @Override
    public void onDisconnected() {
        release();
        ((WifiController) controller).stop();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public boolean isConnected() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }
}
