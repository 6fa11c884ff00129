// Stand-in for outside code: the preload library's media data-loader hook (com.bytedance.vcloud.preload.IMediaLoadMDL),
// a plain stand-in that lets the project's code run.
package com.bytedance.vcloud.preload;

/**
 * The data loader a preload manager drives; handed to the native side, which is absent here.
 */
public interface IMediaLoadMDL {
}
