/*
 * Callback receiving a request's error or result together with the request itself.
 */
package com.synomex.delegate;

import com.synomex.model.Error;
import com.synomex.synchronizer.WebSocketClientEvent;

public interface IWebSocketClientEvent {

    void onFinish(Error error, Object result, WebSocketClientEvent event);
}
