/*
 * Plain data holder for one API key entry parsed by Gson from JSON.
 */
package com.minolor.firebaseutils.FcmModel;

public class Api_key {
    private String current_key;

    public String getCurrent_key() {
        return current_key;
    }

    public void setCurrent_key(String current_key) {
        this.current_key = current_key;
    }
}
