/*
 * Only the shape of data is declared here; code, msg and the validity check come from ServerReply.
 */
package com.oblavik.cskqr.bean;

/**
 * The app server's URL check: {"code":0,"msg":..,"data":{"security":true|false}}.
 */
public class AnalyzeUrlBean extends ServerReply<AnalyzeUrlBean.AnalyzeResult> {

    public static class AnalyzeResult {
        public boolean security;

        public boolean isSecurity() {
            return security;
        }
    }
}
