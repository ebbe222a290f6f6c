/*
 * Application subclass that keeps itself in a static field for code without a Context, and that
 * starts the chat-message sync thread.
 */
package com.synomex;

import android.app.Application;

import com.synomex.synchronizer.GetChatMessagesV5;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Starts the message sync on a background thread.
     */
    public static void startSync() {
        // Reads the stored instance, so it must run after onCreate, and each call starts another
        // thread.
        new Thread(new GetChatMessagesV5(instance), "GetChatMessagesV5").start();
    }
}
