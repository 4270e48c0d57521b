package com.oblavik.cskqr;

/**
 * The styleable attribute arrays the views read, as aapt makes them in R.
 */
public final class AppStyleables {

    public static final class Styleable {
        public static final int[] CircleProgress = R.styleable.CircleProgress;
    }
}
