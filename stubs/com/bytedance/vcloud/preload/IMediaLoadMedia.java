// Stand-in for outside code: the preload library's media description (com.bytedance.vcloud.preload.IMediaLoadMedia),
// a plain stand-in that lets the project's code run.
package com.bytedance.vcloud.preload;

import java.util.List;

/**
 * One media a preload strategy may fetch: its cache key, the play source it belongs to, its URLs,
 * its size, and how far this round should fetch.
 */
public interface IMediaLoadMedia {
    String getFileKey();

    String getPlaySourceId();

    List<String> getUrls();

    long getFileSize();

    long getDownloadSize();

    void setDownloadSize(long size);
}
