package com.oblavik.cskqr.bean;

/**
 * The app server's reply to /upload/ststoken: {"code":0,"msg":..,"data":{temporary OSS credentials}}.
 */
public class STSTokenBean extends ServerReply<STSTokenBean.STSToken> {

    public static class STSToken {
        public String AccessKeyId;
        public String AccessKeySecret;
        public String SecurityToken;
        public String Expiration;
    }
}
