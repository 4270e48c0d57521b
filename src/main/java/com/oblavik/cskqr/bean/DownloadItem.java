package com.oblavik.cskqr.bean;

import java.io.Serializable;

/**
 * One download task, as stored in the download table and sent with the download broadcasts.
 * Status: 0 waiting, 1 started, 3 progress, 4 paused, 5 failed, 6 done. Entry 1 marks an APK.
 */
public class DownloadItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String url;
    private String fileName;
    private String localFile;
    private int status;
    private int entry;
    private long downloaded;
    private long totalSize;
    private String networkSpeed = "";
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The task's row id; the fragments match broadcast updates to list entries by it.
     */
    public int getNotificationId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEntry() {
        return entry;
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A copy to hand out, so receivers never share the object a download thread keeps changing.
     */
    public DownloadItem copy() {
        try {
            return (DownloadItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
