/*
 * Serves requests for packaged asset URIs by opening the asset file and reporting it as loaded
 * from disk.
 */
package com.bytedance.sdk.dp.proguard.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.io.IOException;
import java.io.InputStream;

class AssetRequestHandler extends RequestHandler {
  // length of "file:///android_asset/"
  private static final int ASSET_PREFIX_LENGTH = 22;

  private final AssetManager assets;

  public AssetRequestHandler(Context context) {
    // The AssetManager is taken from the context returned by the wrapper call, not from the passed
    // context directly.
    this.assets = ((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp")).getAssets();
  }

  @Override
  public boolean canHandle(Request data) {
    Uri uri = data.uri;
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override
  public Result load(Request data, int networkPolicy) throws IOException {
    InputStream is = assets.open(getFilePath(data));
    return new Result(is, ImageLoader.LoadedFrom.DISK);
  }

  static String getFilePath(Request data) {
    // Cutting the fixed prefix yields the asset-relative path, such as a/b.png from the example
    // above.
    return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }
}
