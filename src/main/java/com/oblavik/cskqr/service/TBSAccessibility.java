/*
 * Auto-confirms the system uninstall dialog for one requested uninstall. A caller first sets the
 * pending action with setPendingAction, then each accessibility event searches the active window
 * for a clickable confirm button. The static flags are shared with the rest of the app, so
 * isRunning reports whether the service is connected.
 */
package com.oblavik.cskqr.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The smart service: while an uninstall is pending, it clicks the confirming button of the
 * system's uninstall dialog.
 */
public class TBSAccessibility extends AccessibilityService {
    public static final int ACTION_UNINSTALL = 3;
    private static final List<String> CONFIRM_TEXTS = Arrays.asList("确定", "卸载", "OK", "Uninstall");

    /**
     * Zero means nothing is pending. It is reset only after a click succeeds, so later events keep
     * searching until one does.
     */
    private static int pendingAction = 0;
    private static boolean running = false;

    public static void setPendingAction(int action) {
        pendingAction = action;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // getRootInActiveWindow may return null, which clickConfirm treats as no match.
        if (pendingAction == ACTION_UNINSTALL && clickConfirm(getRootInActiveWindow())) {
            pendingAction = 0;
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Depth-first search. A node matches only when it is clickable and its trimmed text equals an
     * entry of CONFIRM_TEXTS exactly. If the click on a match fails, false comes back and the
     * parent loop goes on to later siblings.
     */
    private boolean clickConfirm(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        if (node.isClickable() && node.getText() != null && CONFIRM_TEXTS.contains(node.getText().toString().trim())) {
            return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (clickConfirm(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }
}
