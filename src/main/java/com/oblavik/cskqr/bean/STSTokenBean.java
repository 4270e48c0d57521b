package com.oblavik.cskqr.bean;

/**
 * The app server's reply to /upload/ststoken: {"code":0,"msg":..,"data":{temporary OSS credentials}}.
 */
public class STSTokenBean {

    public int code = -1;
    public String msg;
    public STSToken data;

    public boolean isValid() {
        return code == 0 && data != null;
    }

    public STSToken getData() {
        return data;
    }

    public static class STSToken {
        public String AccessKeyId;
        public String AccessKeySecret;
        public String SecurityToken;
        public String Expiration;
    }
}
