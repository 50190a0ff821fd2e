package com.lordatra.smi.nio;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Basic interface for channel handler
 */
public interface ChannelHandler {

    void register(Selector selector);

    void handle(SelectionKey key);
}
