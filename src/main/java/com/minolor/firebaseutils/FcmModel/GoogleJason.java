/*
 * Root Gson mapping of the bundled google-services.json asset: clients, a configuration version
 * and project info. Field names must match the JSON keys exactly, since Gson binds by field name
 * here.
 */
package com.minolor.firebaseutils.FcmModel;

public class GoogleJason {
    private Client[] client;

    private String configuration_version;

    /**
     * Its project id and project number feed the FirebaseOptions built in the analytics medium.
     */
    private Project_info project_info;

    public Client[] getClient ()
    {
        return client;
    }

    public void setClient (Client[] client)
    {
        this.client = client;
    }

    public String getConfiguration_version ()
    {
        return configuration_version;
    }

    public void setConfiguration_version (String configuration_version)
    {
        this.configuration_version = configuration_version;
    }

    public Project_info getProject_info ()
    {
        return project_info;
    }

    public void setProject_info (Project_info project_info)
    {
        this.project_info = project_info;
    }
}
