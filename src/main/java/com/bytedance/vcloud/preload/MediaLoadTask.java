/*
 * Describes one preload job: its media, id and priority come from the constructor, while byte
 * size, progress and status are public fields that the constructor leaves at 0. The media is
 * passed through ZeusTransformUtils.wrapperContextForParams before it is stored. toString produces
 * multi-line log text, skipping the media details when media is null and the URL line when getUrls
 * returns null.
 */
package com.bytedance.vcloud.preload;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class MediaLoadTask {
    public IMediaLoadMedia media = null;
    public long loadByteSize = 0;
    public long taskId = 0;
    public int priority = 0;
    public float loadProgress = 0.0f;
    public int status = 0;

    public MediaLoadTask(IMediaLoadMedia media, long taskId, int priority) {
        IMediaLoadMedia zlfake = (IMediaLoadMedia) ZeusTransformUtils.wrapperContextForParams(media, IMediaLoadMedia.class, "com.byted.dpsdksp");
        media = zlfake;
        // The stored media is the wrapper, so toString and any native reader of this field see the
        // wrapped object.
        this.media = media;
        this.taskId = taskId;
        this.priority = priority;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n MediaLoadTask: \n");
        if (this.media != null) {
            sb.append("file_key: " + this.media.getFileKey() + "\n");
            sb.append("playsourceid: " + this.media.getPlaySourceId() + "\n");
            // getUrls is called twice, once for the null check and once for printing.
            if (this.media.getUrls() != null) {
                sb.append("urls: " + this.media.getUrls().toString() + "\n");
            }
        }
        // taskId is not included in the output.
        sb.append("mLoadByteSize: " + this.loadByteSize + "\n");
        sb.append("mPriority: " + this.priority + "\n");
        sb.append("mLoadProgress: " + this.loadProgress + "\n");
        sb.append("mStatus: " + this.status + "\n");
        return sb.toString();
    }
}
