// Stand-in for outside code: the analytics SDK's start-up settings (com.bytedance.applog.InitConfig),
// a plain stand-in that lets the project's code run.
package com.bytedance.applog;

/**
 * What {@link AppLog#init} is started with: the app id, the channel, the report-server choice, and
 * whether A/B tests and automatic collection are on.
 */
public class InitConfig {
    final String aid;
    final String channel;
    int uriConfig;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "InitConfig{aid=" + aid + ", channel=" + channel + ", uriConfig=" + uriConfig
                + ", abEnable=" + abEnable + ", autoStart=" + autoStart + "}";
    }
}
