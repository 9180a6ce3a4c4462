/*
 * Delivers the answer of one device query, of type T, to a single callback method.
 */
package app.core.manager.channel;

/**
 * Answer of a ChannelInfoManager query (abilities, cloud state, channel info) for one device.
 */
public interface OnDetectionResultCallback<T> {
    void onResult(T result);
}
