package com.misarel.gsp.android.payment.channel;

import java.util.EnumMap;
import java.util.Map;

/** The payment channels: each registers itself when its class is loaded. */
public class ChannelHive {
    public enum ChannelId {
        GOOGLEIAB("com.misarel.gsp.android.payment.channel.googleiab.ChannelGoogleIabNew");

        private final String className;

        ChannelId(String className) {
            this.className = className;
        }
    }

    private static final Map<ChannelId, Channel> channels = new EnumMap<ChannelId, Channel>(ChannelId.class);

    public static synchronized void registerChannel(ChannelId id, Channel channel) {
        channels.put(id, channel);
    }

    /** The channel registered under id, loading its class first. */
    public static Channel getChannel(ChannelId id) throws ClassNotFoundException {
        Class.forName(id.className);
        synchronized (ChannelHive.class) {
            return channels.get(id);
        }
    }
}
