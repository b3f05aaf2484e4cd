/*
 * Posts a review for a place and tells the place detail screen whether the server accepted it.
 * doInBackground sends the four execute arguments as form pairs to place_review.php and keeps the
 * reply body in responseStr. onPostExecute parses that field, not its argument, and passes the
 * status flag to reviewSubmittedStatus. No progress dialog is shown.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.app.faithappsrilanka.PlaceDetailActivity;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitReviewTask extends AsyncTask<String, String, String>
{
    PlaceDetailActivity mContext;
    /**
     * Filled on the background thread and read in onPostExecute; it is null when the request
     * fails.
     */
    String responseStr;
    public SubmitReviewTask(PlaceDetailActivity mContext)
    {
        this.mContext=mContext;
    }
    @Override
    protected String doInBackground(String... params)
    {
        URL url = null;
        HttpURLConnection connection = null;
        DataOutputStream outputStream=null;
        try
        {
            url=new URL("https://www.placesguide.example/app/service/place_review.php");
            connection =  (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            List<Pair<String, String>> postParameter = new ArrayList<>();
            // execute must be given place_id, user_id, review and rating in that order. With fewer
            // than four arguments the indexing throws, the catch logs it and responseStr stays
            // null.
            postParameter.add(new Pair<>("place_id", params[0]));
            postParameter.add(new Pair<>("user_id", params[1]));
            postParameter.add(new Pair<>("review", params[2]));
            postParameter.add(new Pair<>("rating", params[3]));
            System.out.println(url+ PrefUtils.getQuery(postParameter));
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(PrefUtils.getQuery(postParameter));
            outputStream.flush();
            outputStream.close();
            InputStream inputStream=null;
            // Statuses of 400 and up are read from the error stream so that their body is still
            // kept.
            if (connection.getResponseCode() >= 400) {// >=400 -- error
                inputStream = new BufferedInputStream(connection.getErrorStream());
            } else
                inputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null)
                stringBuffer.append(line).append('\r');
            responseStreamReader.close();
            responseStr=stringBuffer.toString();
            Log.d("REgister token data::::",responseStr);
            System.out.println("Register ttoken data::::"+responseStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }

        // The reply is passed on through responseStr, so onPostExecute always receives null here.
        return null;
    }
    @Override
    protected void onPostExecute(String content) {
        super.onPostExecute(content);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            System.out.println("REsponse on post"+responseStr);
            // A missing or non-boolean status reads as false, and the activity is told false just
            // as it is for a rejected review.
            boolean status=jsonObject.optBoolean("status");
            mContext.reviewSubmittedStatus(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext,"Error",mContext.getResources().getString(R.string.server_error));
        }
    }
}
