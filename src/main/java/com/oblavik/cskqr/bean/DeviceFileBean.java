package com.oblavik.cskqr.bean;

/**
 * The app server's reply with a shared file's link: {"code":0,"msg":..,"data":{"url":..}}.
 */
public class DeviceFileBean extends ServerReply<DeviceFileBean.DeviceFile> {

    public static class DeviceFile {
        public String url;
    }
}
