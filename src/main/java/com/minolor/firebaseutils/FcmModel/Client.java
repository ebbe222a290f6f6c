/*
 * Gson-mapped client entry pairing its app info with an array of API keys; the analytics medium
 * reads only the first of each.
 */
package com.minolor.firebaseutils.FcmModel;

public class Client {
    private Client_info client_info;
    /**
     * Filled by Gson from a JSON array under the key "api_key".
     */
    private Api_key[] api_key;

    public Client_info getClient_info ()
    {
        return client_info;
    }

    public void setClient_info (Client_info client_info)
    {
        this.client_info = client_info;
    }

    public Api_key[] getApi_key ()
    {
        return api_key;
    }

    public void setApi_key (Api_key[] api_key)
    {
        this.api_key = api_key;
    }
}
