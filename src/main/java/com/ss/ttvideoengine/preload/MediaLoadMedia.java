/*
 * Holds one preloadable media item: its URL list, file size, duration, file key, owning play
 * source id, offset and the byte target for the current download. The setters store values
 * directly, except setUrls, which passes the list through the ZeusTransformUtils wrapper first.
 * Equality and hashing use only the file key, so two instances with the same key count as one
 * entry in a hash map.
 */
package com.ss.ttvideoengine.preload;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.vcloud.preload.IMediaLoadMedia;

import java.util.List;

public class MediaLoadMedia implements IMediaLoadMedia {
    private List<String> mUrls = null;
    private long mFileSize = 0;
    private long mDuration = 0;
    private String mFileKey = null;
    private String mPlaySourceId = null;
    private long mOffset = 0;
    private long mDownloadSize = 0; // 判断本次任务任务需要下载到多大
    public Object mOpacity = null;

    /**
     * The stored list is whatever ZeusTransformUtils.wrapperContextForParams returns for the
     * argument.
     */
    public void setUrls(List<String> mUrls) {
        this.mUrls = (List<String>) ZeusTransformUtils.wrapperContextForParams(
            mUrls, List.class,
            "com.byted.dpsdksp");
    }

    public List<String> getUrls() {
        return mUrls;
    }

    public void setFileSize(long size) {
        mFileSize = size;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setDuration(long du) {
        mDuration = du;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setFileKey(String mFileKey) {
        this.mFileKey = mFileKey;
    }

    public String getFileKey() {
        return mFileKey;
    }

    // 所属的播放源
    public void setPlaySourceId(String mPlaySourceId) {
        this.mPlaySourceId = mPlaySourceId;
    }

    public String getPlaySourceId() {
        return mPlaySourceId;
    }

    public void setOffset(long offset) {
        mOffset = offset;
    }

    public long getOffset() {
        return mOffset;
    }

    /**
     * MediaLoadStrategy writes the chosen byte target here before it starts a task, and reads
     * download sizes back through task medias on later probes to pick a task config.
     */
    public void setDownloadSize(long size) {
        mDownloadSize = size;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    /**
     * Dereferences mFileKey, so the file key must be set before the object is hashed or used as a
     * map key; with a null key this throws NullPointerException.
     */
    @Override
    public int hashCode() {
        return mFileKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }
        if (!ZeusTransformUtils.instanceOf(obj, MediaLoadMedia.class)) {
            return false;
        } else {
            MediaLoadMedia other = (MediaLoadMedia) ZeusTransformUtils.preCheckCast(
                obj, MediaLoadMedia.class,
                "com.byted.dpsdksp");
            // Only the file keys are compared, with the same non-null requirement; URLs, sizes and
            // source id play no part.
            return other.mFileKey.equals(mFileKey);
        }
    }
}
