package com.oblavik.cskqr.util;

import com.oblavik.cskqr.service.TBSAccessibility;

/**
 * Tells whether the smart service runs.
 */
public class AccessibilityUtil {

    public static boolean isEnabled() {
        return TBSAccessibility.isRunning();
    }
}
