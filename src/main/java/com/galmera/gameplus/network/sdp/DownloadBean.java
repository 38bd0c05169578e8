/*
 * A mutable record with public fields and no logic. enable starts as true, so a new bean stays
 * active until something clears it.
 */
package com.galmera.gameplus.network.sdp;

/**
 * One file to download: size is its whole length (0 when not yet known) and loadedSize the bytes
 * already saved; clearing enable stops the read loop after its current chunk.
 */
public class DownloadBean {
    public String url;
    public String savePath;
    public long size;
    public long loadedSize;
    public boolean enable = true;
}
