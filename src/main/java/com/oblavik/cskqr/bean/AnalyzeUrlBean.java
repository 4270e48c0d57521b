package com.oblavik.cskqr.bean;

/**
 * The app server's URL check: {"code":0,"msg":..,"data":{"security":true|false}}.
 */
public class AnalyzeUrlBean {

    public int code = -1;
    public String msg;
    public AnalyzeResult data;

    public boolean isValid() {
        return code == 0 && data != null;
    }

    public AnalyzeResult getData() {
        return data;
    }

    public static class AnalyzeResult {
        public boolean security;

        public boolean isSecurity() {
            return security;
        }
    }
}
