/*
 * A lazily created singleton of stateless JSON helpers. It turns server space data into
 * SpaceNameModel objects and packs or reads single values. It also builds a local file URL with
 * credential query parameters read from a user JSON string.
 */
package com.synomex.AdvanceCamera.utils;

import android.net.Uri;

import com.synomex.AdvanceCamera.model.SpaceNameModel;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraUtils {

    public static CameraUtils instance;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CameraUtils getInstance() {
        if (instance == null)
            instance = new CameraUtils();
        return instance;
    }
    private CameraUtils(){}

    /**
     * Each object needs string spaceid and name values: a missing key throws JSONException and a
     * non-string value fails the cast, while floor is optional and stays null when absent. The
     * list comes back in reverse array order, so the last JSON entry is first.
     */
    public ArrayList<SpaceNameModel> getSpaceModelList(JSONArray data) throws JSONException {
        ArrayList<SpaceNameModel>dataModelList=new ArrayList<>();

        for(int i=0;i<data.length();i++)
        {
            JSONObject response=data.getJSONObject(i);
            SpaceNameModel dataModel=new SpaceNameModel();
            dataModel.setSpaceId((String) response.get("spaceid"));
            dataModel.setSpaceName((String) response.get("name"));
            if (response.has("floor"))
                dataModel.setFloor((String) response.get("floor"));


            dataModelList.add(dataModel);
        }

        Collections.reverse(dataModelList);
        return dataModelList;
    }

    /**
     * On failure this prints the stack trace and returns an empty object instead of throwing.
     */
    public JSONObject setFileNameAndOfflineIDToResponseData(String fileName, String offlineDataID) {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName", fileName);
            jsonObject.put("offlineDataID", offlineDataID);
            return jsonObject;
        } catch (Exception e){
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Returns null after printing the stack trace when the text is not valid JSON or the key is
     * missing.
     */
    public String getValueForKey(String key, String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Throws JSONException if user_obj lacks tokenKey or secretKey. When the named file exists in
     * the sandbox HTML directory, the result is its file URI plus "?mylist", then &tokenKey,
     * &secretKey and the query string appended unencoded. Example: query x=1 ends the URL with
     * &x=1.
     */
    public   String getURL(String name,String queryString,String user_obj) throws JSONException {

        JSONObject jsonObject=new JSONObject(user_obj);
        String tokenkey=jsonObject.getString("tokenKey");
        String secretKey=jsonObject.getString("secretKey");

        File newFile;
        StringBuilder param = new StringBuilder();
        String filepath = Utility.getHtmlDirFromSandbox() + File.separator + name;
        newFile = new File(filepath);
        String infoFileName = newFile.exists() ? Uri.fromFile(newFile).toString() + "?mylist" : null;
        param.append("&tokenKey=").append(tokenkey)
                .append("&secretKey=").append(secretKey)
                .append("&").append(queryString);

        return infoFileName + param.toString();
    }


}
