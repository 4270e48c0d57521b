package com.oblavik.cskqr.bean;

/**
 * The app server's reply shape: {"code":0,"msg":..,"data":{..}}; code 0 with data is valid.
 */
public class ServerReply<T> {

    public int code = -1;
    public String msg;
    public T data;

    public boolean isValid() {
        return code == 0 && data != null;
    }

    public T getData() {
        return data;
    }
}
