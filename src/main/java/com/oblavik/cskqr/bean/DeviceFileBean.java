package com.oblavik.cskqr.bean;

/**
 * The app server's reply with a shared file's link: {"code":0,"msg":..,"data":{"url":..}}.
 */
public class DeviceFileBean {

    public int code = -1;
    public String msg;
    public DeviceFile data;

    public boolean isValid() {
        return code == 0 && data != null;
    }

    public DeviceFile getData() {
        return data;
    }

    public static class DeviceFile {
        public String url;
    }
}
