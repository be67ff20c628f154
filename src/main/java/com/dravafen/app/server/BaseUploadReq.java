/*
 * Sends a signed-in user's pending records and avatar images to the server. startUpload checks
 * connectivity, then invokes checkupload by name through DravaFenApplication.executeMethodOn. When
 * a uid has 50 or more pending records, checkupload hands the work to FileUpLoad. Otherwise, while
 * holding FileUpLoad's shared lock, it groups the stored records into one JSON object, POSTs it
 * through Volley, and deletes those same records once the server answers result 1. The avatar path
 * sends a blocking multipart OkHttp request, stores the status and body in the shared fields, and
 * copies the returned URL into the account profile.
 */
package com.dravafen.app.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.database.UpLoadRecord;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.FileUpLoad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public abstract class BaseUploadReq {
    /**
     * Shared FileUpLoad instance; checkupload delegates to it and synchronizes on its
     * mRequestLock.
     */
    protected FileUpLoad mFileUpLoad= FileUpLoad.getInstance();
    /**
     * Starts at 200 and is overwritten by postPerson and getInputStream with the last HTTP status
     * seen.
     */
    protected int statusCode = 200;
    protected HttpPost post;
    protected HttpClient client;
    protected HttpResponse httpResponse;
    /**
     * Body text of the last response read by postPerson or getInputStream.
     */
    protected String inputContent;
    /**
     * This and mAccountReq are dereferenced without null checks in checkupload and postPerson, so
     * both must be assigned before those run.
     */
    protected RequestManager mRequestManager;
    protected AccountReq mAccountReq;
    public void startUpload() {
        // Without a connection nothing is scheduled and nothing is reported.
        if(!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) return;
        try {
            // checkupload is looked up by its name, so renaming it makes this throw
            // NoSuchMethodException, which is caught here with no other effect.
            DravaFenApplication.executeMethodOn(1, this, "checkupload");
        } catch (NoSuchMethodException e) {
        }
    }

    public void checkupload() {
        DataManager dataBaseManager = DataManager.getInstance();
        Account account = mAccountReq.getAccount();
        if (account == null) return;
        String uid = account.getUid();
        // At 50 or more pending records for this uid the work goes to FileUpLoad; below that, the
        // records are sent inline as one Volley request.
        if (dataBaseManager.getUpLoadItemCount(uid) >= 50) {//满足上传要求
            mFileUpLoad.startUploadFile();
        } else {
            // The lock is shared with FileUpLoad, so building and queuing cannot interleave with
            // other code holding it; the reply itself arrives later, after the lock is released.
            synchronized (FileUpLoad.mRequestLock) {
                // When moveAndUpload returns false the method stops before reading any records.
                if(!mFileUpLoad.moveAndUpload("tmpsensedata.txt", "sensedata.txt"))return;

                // The listener captures this list, so exactly the records that were sent are
                // deleted on success, not any stored afterwards.
                final List<UpLoadRecord> upLoadRecords = dataBaseManager.getUpLoadList(uid);
                final String uploadstr = getUploadString(upLoadRecords);
                // Null when the uid has no pending records.
                if (uploadstr == null) return;
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // Any other result, a missing key or unparseable JSON keeps the
                                // records in the database for a later attempt.
                                if (json.has("result") && json.getInt("result") == 1) {
                                    dataBaseManager.deleteUpLoadRecords(upLoadRecords);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only reported; the records stay stored.
                        mRequestManager.reportError(error);
                    }
                };


                // Method 1 is Volley's POST, so getParams below becomes the form-encoded body,
                // carrying the grouped JSON under biz_data.
                StringRequest strReq = new StringRequest(1, "https://m.wearable.example/api/biz/sync", listener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Bearer " + mAccountReq.getmAcceessToken());
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("biz_data", uploadstr);
                        return params;
                    }
                };
                DravaFenApplication.INSTANCE.addToRequestQueue(strReq, getClass().getName());
            }
        }
    }
    /*
    * @url：请求地址
    * @file:本地图片文件
    * @filelable:图片对应的key
    * */
    public boolean postPerson(String url, File file, String filelable) throws IOException {
        // The call below blocks the calling thread until the server replies, and network
        // IOException propagates to the caller.
        OkHttpClient build = new OkHttpClient.Builder().build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // filelable serves as both the form field name and the part's filename.
        RequestBody requestBody =  new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(filelable, filelable, fileBody).build();
        Request build1 = new Request.Builder().url(ServerUrl.rewrite(url)).addHeader("Authorization", "Bearer " + mAccountReq.getmAcceessToken()).post(requestBody).build();
        Call call = build.newCall(build1);
        okhttp3.Response response = call.execute();
        statusCode = response.code();
        // Any status other than 200 returns false and leaves inputContent holding the previous
        // response.
        if (statusCode != HttpStatus.SC_OK) return false;
        inputContent = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(inputContent);
            // getString throws when avatar_url is absent, which lands in the catch and returns
            // false.
            String avatar_url = jsonObject.getString("avatar_url");
            if(!avatar_url.isEmpty()) {//成功
                Account account=mAccountReq.getAccount();
                // The URL goes to the baby or adult profile by the current product type, the same
                // test updateAvatar uses to pick its endpoint.
                if(ProductType.mCurreentProductType==ProductType.BabyCare){
                    account.getmProfileForBaby().setAvatar_url(avatar_url);
                } else{
                    account.getmProfileForAdult().setAvatar_url(avatar_url);
                }
                // Subscribers registered for the "information" tag learn that the profile changed.
                EventBus.getDefault().post(AccountTag.AccountCheck.success, "information");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateAvatar(String path) {
        File file = new File(path);
        String urlstr;
        // BabyCare uploads to the baby endpoint; every other product type uses the user endpoint.
        if(ProductType.mCurreentProductType==ProductType.BabyCare){
            urlstr="https://m.wearable.example/api/baby/update-avatar";
        }else{
            urlstr="https://m.wearable.example/api/user/update-avatar";
        }
        try {
            // The boolean result is dropped; the outcome shows only through statusCode,
            // inputContent and the EventBus post.
            postPerson(urlstr,file, "avatar_image");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 服务器链接的返回状态和数据
     *
     * @throws IOException
     */
    protected void getInputStream() throws IOException {
        // httpResponse must already hold a response; its whole entity is read in 1024-byte chunks.
        InputStream inputStream = httpResponse.getEntity().getContent();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        byte[] b = new byte[1024];
        while ((i = inputStream.read(b)) != -1) {
            bo.write(b, 0, i);
        }
        // Decodes with the platform default charset.
        inputContent = new String(bo.toByteArray());
        inputStream.close();
        // Read after the body, so statusCode and inputContent describe the same response.
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }


    /**
     * Returns null for a null or empty list; otherwise the JSON strings of the records are grouped
     * by tag and joined into one JSON object text.
     */
    private String getUploadString(List<UpLoadRecord> upLoadRecords) {
        if (upLoadRecords != null && upLoadRecords.size() > 0) {
            Map<String, List<String>> map = new HashMap<>();
            Iterator<UpLoadRecord> iterator = upLoadRecords.iterator();
            while (iterator.hasNext()) {
                UpLoadRecord record = iterator.next();
                List<String> jsonstrs = map.get(record.getTag());
                if (jsonstrs == null) {
                    jsonstrs = new ArrayList<>();
                    jsonstrs.add(record.getJsonstr());
                    map.put(record.getTag(), jsonstrs);
                } else {
                    jsonstrs.add(record.getJsonstr());
                }
            }
            int size = map.size();
            if (size > 0) {
                Set<String> tagset = map.keySet();

                Iterator<String> itt = tagset.iterator();
                // Each jsonstr is inserted unchanged, so for example records tagged a with x and y
                // and tagged b with z give {"a":[x,y],"b":[z]}, with keys in HashMap order.
                StringBuffer buffer = new StringBuffer("{");
                while (itt.hasNext()) {
                    String tag = itt.next();
                    buffer.append("\"");
                    buffer.append(tag);
                    buffer.append("\"");
                    buffer.append(":");
                    List<String> jsonlisst = map.get(tag);
                    // Every list holds at least one entry, so this branch always runs and ends
                    // each tag with "],".
                    if (jsonlisst.size() > 0) {
                        buffer.append("[");
                        for (String jsonStr : jsonlisst) {
                            buffer.append(jsonStr);
                            buffer.append(",");
                        }
                        // Removes the comma after the last element of this tag's array.
                        buffer.deleteCharAt(buffer.length() - 1);
                        buffer.append("],");
                    }
                }
                // Removes the comma after the final tag's array before the object is closed.
                buffer.deleteCharAt(buffer.length() - 1);
                buffer.append("}");
                return buffer.toString();
            }
        }
        return null;
    }

}
