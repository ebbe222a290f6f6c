package com.minolor.firebaseutils.FcmModel;

/**
 * Gson fills these from the JSON keys of the same names.
 */
public class Project_info {
    private String project_id;
    private String project_number;

    public String getProject_id ()
    {
        return project_id;
    }

    public String getProject_number ()
    {
        return project_number;
    }
}
