/*
 * Downloads the app's dialog messages from the splash screen, stores the raw reply, and refills
 * PrefUtils.DIALOG_MSG_LIST. Two message codes also act as settings. max_cat_selection sets
 * MAX_ALLOW_INTEREST_CATEGORIES, and force_geofench_message_interval is saved as the geofence
 * interval. On every path, the finally block in onPostExecute then starts GetProDisCityTask, so
 * the startup chain continues even when this request fails.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.app.faithappsrilanka.DialogMessageItem;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.SplashScreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageTask extends AsyncTask<String, String, String> {
    SplashScreenActivity mContext;
    String responseStr;


    public DialogMessageTask(SplashScreenActivity mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlString = "http://www.appservice.example/app/service/alert_msg.php"; // URL to call
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // The POST carries no body, so no output stream is opened.
            urlConnection.setDoOutput(false);

            InputStream in;
            // Error responses are read from the error stream so their body is still stored in
            // responseStr.
            if (urlConnection.getResponseCode() >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                response.append(line).append('\r');
            }
            reader.close();
            responseStr = response.toString();
            Log.d("Login data::::", responseStr);
            System.out.println("Login data::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject jodata = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            boolean status = jodata.optBoolean("status");
            // The parsed reply is stored before the status check, so it is saved even when status
            // is false.
            PrefUtils.setDialogMessageResponse(jodata, mContext);
            if (status) {
                JSONArray jsonArray = jodata.optJSONArray("data");
                // The old list is cleared only when new items arrived, so an empty array keeps the
                // previous messages.
                if (jsonArray.length() > 0) {
                    PrefUtils.DIALOG_MSG_LIST.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element becomes one DialogMessageItem, appended in server order.
                    DialogMessageItem dialogMessageItem =
                            new DialogMessageItem(jsonArray.optJSONObject(i).toString());
                    PrefUtils.DIALOG_MSG_LIST.add(dialogMessageItem);

                    if (dialogMessageItem.getMsg_code().equals("max_cat_selection")) {
                        try {
                            // A non-numeric message throws here and leaves the previous maximum
                            // unchanged.
                            PrefUtils.MAX_ALLOW_INTEREST_CATEGORIES = Integer.valueOf(dialogMessageItem.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (dialogMessageItem.getMsg_code().equals("force_geofench_message_interval")) {
                        // falls back to 0 when the message is not a number
                        int interval = 0;
                        try {
                            interval = Integer.parseInt(dialogMessageItem.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Runs even when parsing fails, so a message such as "abc" saves an
                            // interval of 0.
                            PrefUtils.setForceGeoFenceInterval(interval, mContext);
                        }
                    }
                }
            }
            // Returning inside try still runs the finally block below, so the next task also
            // starts after a successful parse.
            return;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
               // Reached on success, on JSON errors and on any other exception alike.
               new GetProDisCityTask(mContext).execute();
        }
    }
}
