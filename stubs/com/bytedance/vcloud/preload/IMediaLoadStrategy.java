// Stand-in for outside code: the preload library's strategy hook (com.bytedance.vcloud.preload.IMediaLoadStrategy),
// a plain stand-in that lets the project's code run.
package com.bytedance.vcloud.preload;

import java.util.List;

/**
 * Decides, for a probe scene, which preload tasks to start or stop given the current tasks and media.
 */
public interface IMediaLoadStrategy {
    List<MediaLoadAction> probeLoadAction(int probeScene, IMediaLoadStateSupplier supplier,
                                          List<MediaLoadTask> tasks, List<IMediaLoadMedia> medias);
}
