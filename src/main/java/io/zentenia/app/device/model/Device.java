package io.zentenia.app.device.model;

/**
 * A device found on the subnet: its address, its mac, and the state that its /status reports.
 */
public class Device {
    private String ip;
    private String mac;
    private boolean bound;
    private boolean process;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }
}
