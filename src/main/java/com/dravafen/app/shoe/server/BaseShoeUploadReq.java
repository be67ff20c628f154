/*
 * Sends locally stored shoe records to the server and deletes them once the server accepts them.
 * startShoeUpload runs checkshoeupload by name. When 50 or more records are stored, that method
 * hands off to a file upload. Otherwise, holding FileUpLoad.mShoeRequestLock, it moves and uploads
 * the shoe file, packs the database records into one JSON object and posts it with the bearer
 * token.
 */
package com.dravafen.app.shoe.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.BaseUploadReq;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.ShoeUpLoadRecord;
import com.dravafen.app.util.FileUpLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShoeUploadReq extends BaseUploadReq {

    public void startShoeUpload(){
        try {
            // The method is looked up by its name string, so renaming checkshoeupload breaks this
            // call, and the NoSuchMethodException is dropped without notice.
            DravaFenApplication.executeMethodOn(
                    1,
                    this, "checkshoeupload");
        } catch (NoSuchMethodException e) {
        }
    }

    /*
     * 检测是否需要上传，服务器不需要校正
     */
    public void checkshoeupload(){
        final DataManager dataManager = DataManager.getInstance();
        Account account = mAccountReq.getAccount();
        if(account == null){
            return;
        }
        final String uid = account.getUid();
        // At 50 or more stored records, only the file upload runs, and the database records are
        // not posted in this call.
        long count = dataManager.getShoeUpLoadItemCount(uid);
        //在本地最多存放50条记录
        if(count >= 50){
            //不用校正了 开启文件上传
            mFileUpLoad.startUploadShoeFile();
            return;
        }
        //假如上传文件不成功就不会去读数据库
        synchronized (FileUpLoad.mShoeRequestLock) {
            boolean b = mFileUpLoad.moveAndUploadShoe("tmpsenseshoedata.txt", "senseshoedata.txt");
            //表示没有上传数据在文件中
            if(!b){
                return;
            }
            // Records are read and the request is queued while the lock is still held; the
            // response arrives later, outside the lock.
            final List<ShoeUpLoadRecord> upLoadRecords = dataManager.getShoeUpLoadList(uid);
            final String uploadstr = getShoeUploadString(upLoadRecords);
            if (uploadstr == null) {
                return;
            }
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(response != null){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.has("result")){
                                int re = jsonObject.getInt("result");
                                if(re == 1){
                                    // Only the records read before the request are deleted, and
                                    // only when result is 1. Any other result, a missing key or an
                                    // unparseable body keeps them for the next attempt.
                                    dataManager.deleteShoeUpLoadRecords(upLoadRecords);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                     mRequestManager.reportError(error);
                }
            };
            String url = "https://m.api.example/api/biz/sync";
            // Method 1 is Volley's POST; the packed records are sent as the form field biz_data.
            StringRequest stringRequest = new StringRequest(1,url,listener,errorListener){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> head = new HashMap<>();
                    head.put("Authorization","Bearer " + mAccountReq.getmAcceessToken());
                    return head;
                }
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("biz_data", uploadstr);
                    return params;
                }
            };
            // The class name is the queue tag, which lets all requests of this class be cancelled
            // together.
            DravaFenApplication.INSTANCE.addToRequestQueue(stringRequest, this.getClass().getName());
        }
    }

    /**
     * 将数据库的纪录转变为上传判断的字符串
     * @param upLoadRecords
     * @return
     */
    private String getShoeUploadString(List<ShoeUpLoadRecord> upLoadRecords){
        // A null or empty list gives null, so no request is sent.
        if(upLoadRecords == null || upLoadRecords.size() <= 0){
            return null;
        }
        Map<String,List<String>> map = new HashMap<>();
        // Groups each record's JSON text under its tag; each list is created holding its first
        // element, so none is empty.
        for (ShoeUpLoadRecord uploadrecords: upLoadRecords) {
            List<String> list = map.get(uploadrecords.getTag());
            if(list == null){
                list = new ArrayList<>();
                list.add(uploadrecords.getJsonstr());
                map.put(uploadrecords.getTag(),list);
            }else{
                list.add(uploadrecords.getJsonstr());
            }
        }
        if(map.size() <= 0){
            return null;
        }
        Set<String> mapkey = map.keySet();
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // Tags and record strings are appended unescaped, so each jsonstr must already be valid
        // JSON. Example: records (a,{x}), (b,{y}), (a,{z}) give {"a":[{x},{z}],"b":[{y}]}, with
        // key order set by the HashMap.
        for (String key: mapkey) {
            sb.append("\"");
            sb.append(key);
            sb.append("\"");
            sb.append(":");
            List<String> list = map.get(key);
            if(list.size() > 0){
                sb.append("[");
                for(String json : list){
                    sb.append(json);
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("],");
            }
        }
        // Drops the comma after the last list; the non-empty map ensures one is there.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        return sb.toString();
    }
}
