/*
 * Sends the device's push registration token to the app's web endpoint on a background thread. The
 * constructor fills the fields. doInBackground builds the URL from the webAppPath string resource
 * and POSTs registerId as a form field. It returns the first response line. onPostExecute then
 * runs on the main thread and compares that line with "Failed" and "Successfully Added".
 */
package com.admin.arka.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.admin.arka.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The String params passed to execute are not read; all input comes from the constructor fields.
 */
public class RegisterMyToken extends AsyncTask<String, String, String> {

    Context ctx;
    String registerId;
    String appName;
    /**
     * userName and mobile start empty, so with the shorter constructors they log as "" rather than
     * null.
     */
    String userName="";
    String mobile="";
    InputStream is = null;
    /**
     * result starts empty and is what doInBackground returns when the request returns no line.
     */
    String result = "";
    ProgressDialog progressDialog;

    /**
     * The constructors differ only in which fields they set. registerId and appName stay null when
     * a constructor does not set them.
     */
    public RegisterMyToken(Context ctx) {
        this.ctx = ctx;
    }

    public RegisterMyToken(Context ctx, String registerId) {
        this.ctx = ctx;
        this.registerId = registerId;
    }

    public RegisterMyToken(Context ctx, String registerId, String appName) {
        this.ctx = ctx;
        this.registerId = registerId;
        this.appName = appName;
    }
    public RegisterMyToken(Context ctx, String registerId, String userName, String mobile) {
        this.ctx = ctx;
        this.registerId = registerId;
        this.userName = userName;
        this.mobile = mobile;
    }

    @Override
    protected void onPreExecute() {
        Log.d("before", "ctx");
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("Below","registerId in RegisterMyToken set: "+(registerId != null) );
        Log.d("Below","appName in RegisterMyToken"+appName );

        // The endpoint name is appended directly to this resource, so any separating slash must
        // already be part of webAppPath.
        String webVal= ctx.getString(R.string.webAppPath);
        SharedPreferences clientSpref = ctx.getSharedPreferences("ClientDetails", Context.MODE_PRIVATE);
        String subDomain=clientSpref.getString("subDomain","");
        String reg_url="";
        if(ctx.getString(R.string.appInstalType).equals("ADMIN"))
        {
            reg_url =webVal+"appregistermytoken.php";
        }
        else{
            reg_url =webVal+"appregistermytoken.php";
        }

        Log.d("Below","reg_url:"+reg_url);
        Log.d("Below","registerId set: "+(registerId != null));
        Log.d("Below","userName:"+userName);
        Log.d("Below","mobile:"+mobile);
        // Making HTTP request
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reg_url);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            Log.d("Below","Url");
            // setDoOutput(true) is needed before getOutputStream, which opens the connection for
            // the body.
            conn.setDoOutput(true);
            Log.d("After","Connection");
            OutputStream outputStream = conn.getOutputStream();
            Log.d("Before","Data");
            // For example, a registerId of abc:12 is written as registerId=abc%3A12.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));
            // Form-encoded body; empty when there is no token
            String data = (registerId != null && !registerId.equalsIgnoreCase(""))
                    ? URLEncoder.encode("registerId", "UTF-8") + "="
                    + URLEncoder.encode(registerId, "UTF-8") : "";

            writer.write(data);
            // Flushing before closing pushes the buffered body to the stream. The server's reply
            // is only read when getInputStream is called.
            writer.flush();
            writer.close();
            outputStream.close();
            Log.d("After","Data");

            InputStream inputStream = conn.getInputStream();

            BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is kept, such as "Successfully Added". An empty body makes
            // readLine return null.
            String response = responseReader.readLine();
            inputStream.close();
            return response;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the request and response streams that an error left open.
            if (conn != null) conn.disconnect();
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            Log.e("log_tag", "Before BufferedReader reading Line is ");
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Log.e("log_tag", "Current Line is " + line);
            }
            is.close();

            result = sb.toString();
            Log.e("log_tag", "After  BufferedReader reading Line is " + result);
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
        }
        // Returns the result field, which stays empty unless the block above filled it.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // This is an exact, case-sensitive match on the returned line. Any other value, null
        // included, matches neither branch.
        if("Failed".equals(result)){

        }else if("Successfully Added".equals(result)){

        }
    }
}
