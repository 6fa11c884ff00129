/*
 * Stacks video overlay layers in one FrameLayout and passes each player callback on to them.
 * addLayer binds a layer to the container's current player control and config, then adds the
 * layer's view filling the container, so later layers draw above earlier ones. Every callback
 * walks the list in insertion order and forwards to each layer. The container also implements
 * Layer and returns itself as its view, so callers can treat the whole stack as one layer.
 */
package com.bytedance.sdk.dp.host.vod;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.player.PlayerConfig;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;

import java.util.LinkedList;
import java.util.List;

class LayerContainer extends FrameLayout implements Layer {

    /**
     * Insertion order decides both drawing order and the order in which layers receive callbacks;
     * nothing filters duplicates, so a layer added twice is called twice per callback.
     */
    private List<Layer> layers = new LinkedList<>();
    private PlayerConfig config;
    private PlayerControl playerControl;

    public LayerContainer(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        wrapContext(getContext());
    }

    @Override
    public void bind(PlayerControl playerControl, PlayerConfig config) {
        this.playerControl = (PlayerControl) ZeusTransformUtils.wrapperContextForParams(playerControl, PlayerControl.class, "com.byted.dpsdksp");
        this.config = config;
    }

    public void addLayer(Layer layer) {
        // The wrapped result is what gets null-checked, stored and bound; a null result is
        // silently ignored.
        layer = (Layer) ZeusTransformUtils.wrapperContextForParams(layer, Layer.class, "com.byted.dpsdksp");
        if (layer != null) {
            layers.add(layer);
            // Binding happens before the view is attached, so the layer has its control by the
            // time it is laid out.
            layer.bind(playerControl, config);
            // A layer without a view still receives callbacks but adds nothing to the hierarchy.
            if (layer.getView() != null) {
                this.addView(layer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onEvent(PlayerEvent event) {
        // Each callback follows the same pattern: every element is cast back through preCheckCast,
        // and a null result skips only that layer without stopping the loop.
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onEvent(event);
                }
            }
        }
    }

    @Override
    public void onPrepared() {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onPrepared();
                }
            }
        }
    }

    @Override
    public void onStart() {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onStart();
                }
            }
        }
    }

    @Override
    public void onError(int what, String msg, Throwable error) {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onError(what, msg, error);
                }
            }
        }
    }

    @Override
    public void onCompletion() {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onCompletion();
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onVideoSizeChanged(width, height);
                }
            }
        }
    }

    @Override
    public void onBufferUpdate(int bufferPercentage, int totalPercentage) {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onBufferUpdate(bufferPercentage, totalPercentage);
                }
            }
        }
    }

    @Override
    public void onProgress(long progress) {
        if (layers != null) {
            for (Layer layer : layers) {
                layer = (Layer) ZeusTransformUtils.preCheckCast(layer, Layer.class, "com.byted.dpsdksp");
                if (layer != null) {
                    layer.onProgress(progress);
                }
            }
        }
    }

    public void wrapContext(Context context) {
        // Only wraps the context for the plugin; the result is not used.
        ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
    }
}
