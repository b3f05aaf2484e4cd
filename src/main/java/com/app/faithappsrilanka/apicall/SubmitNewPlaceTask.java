/*
 * Sends a new place to the server and, once the server returns its ids, hands it on for its
 * images. The constructor shows a progress dialog. doInBackground reads the current user from
 * PrefUtils, posts the fields of placeItem as form pairs to place_add.php, keeps the reply body in
 * responseStr and dismisses the dialog in its finally block. onPostExecute reads responseStr
 * rather than its argument. On a true status it copies place_id and unique_id into placeItem, asks
 * the activity for a barcode and then starts SubmitImageToServerTask; when the ids are missing it
 * shows the server error alert instead.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.app.faithappsrilanka.PlaceItem;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.PublishNewPlaceActivity;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.UserProf;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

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

public class SubmitNewPlaceTask extends AsyncTask<String, String, String>
{
    /**
     * Typed as PublishNewPlaceActivity rather than a plain context because onPostExecute calls its
     * generateNewBarCode and reads its PLACEITEM field.
     */
    PublishNewPlaceActivity mContext;
    TransparentProgressDialog progressDialog;
    PlaceItem placeItem;
    /**
     * Written on the background thread and read in onPostExecute; it stays null if the request
     * fails before the body is read.
     */
    String responseStr;

    public SubmitNewPlaceTask(PublishNewPlaceActivity mContext, PlaceItem placeItem)
    {
        this.mContext=mContext;
        this.placeItem=placeItem;
        // The dialog appears as soon as the task is built, so the task must be constructed where a
        // dialog can be shown. The finally block of doInBackground takes it down whatever the
        // request's outcome.
        progressDialog=new TransparentProgressDialog(mContext,false);
        progressDialog.show();
    }
    @Override
    protected String doInBackground(String... params)
    {
        HttpURLConnection connection = null;
        DataOutputStream outputStream=null;
        try
        {
            URL url=new URL("https://www.placesguide.example/app/service/place_add.php");
            connection =  (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            List<Pair<String, String>> postParameter = new ArrayList<>();
            // The stored user supplies only user_id; every other field comes from placeItem.
            UserProf user = PrefUtils.getCurrentUser(mContext);
            postParameter.add(new Pair<>("user_id", String.valueOf(user.getUser_id())));
            postParameter.add(new Pair<>("subcat_id", placeItem.getSubcat_id()));
            postParameter.add(new Pair<>("place_name", placeItem.getPlace_name()));
            postParameter.add(new Pair<>("short_description", placeItem.getShort_description()));
            postParameter.add(new Pair<>("long_description", placeItem.getLong_description()));
            postParameter.add(new Pair<>("address", placeItem.getAddress()));
            postParameter.add(new Pair<>("town", placeItem.getCity_name()));
            postParameter.add(new Pair<>("district", placeItem.getDistrict_name()));
            postParameter.add(new Pair<>("province", placeItem.getProvince_name()));
            postParameter.add(new Pair<>("lat", placeItem.getLat()));
            postParameter.add(new Pair<>("lng", placeItem.getLng()));
            postParameter.add(new Pair<>("telephone", placeItem.getTelephone()));
            // The fax is sent with "94" in front of it. For example, a stored fax of "112345678"
            // goes out as "94112345678", so placeItem should hold the number without that prefix.
            // A place without a fax sends it empty.
            postParameter.add(new Pair<>("fax", TextUtils.isEmpty(placeItem.getFax()) ? "" : "94"+placeItem.getFax()));
            postParameter.add(new Pair<>("email", placeItem.getEmail()));
            postParameter.add(new Pair<>("website", placeItem.getWebsite()));

            postParameter.add(new Pair<>("expiry_dt", placeItem.getExpiry_dt()));
            postParameter.add(new Pair<>("is_promo", placeItem.getIs_promo()));

            // This field is always sent empty.
            postParameter.add(new Pair<>("geo_fenching_distance",""));
            postParameter.add(new Pair<>("keywords", placeItem.getKeywords()));
            postParameter.add(new Pair<>("tags", placeItem.getTags()));
            postParameter.add(new Pair<>("remarks", placeItem.getRemarks()));
            postParameter.add(new Pair<>("contact_person_name", placeItem.getContact_person_name()));
            postParameter.add(new Pair<>("contact_person_number", placeItem.getContact_person_number()));
            postParameter.add(new Pair<>("referred_person", placeItem.getReferred_person()));

            postParameter.add(new Pair<>("map_status",placeItem.getMapStatus()));
            postParameter.add(new Pair<>("package_id", String.valueOf(placeItem.getPacakge_id())));
            System.out.println(url+ PrefUtils.getQuery(postParameter));
            outputStream = new DataOutputStream(connection.getOutputStream());
            // getQuery turns the pairs into the body. writeBytes sends one byte per char and keeps
            // only the low eight bits of each.
            outputStream.writeBytes(PrefUtils.getQuery(postParameter));
            outputStream.flush();
            outputStream.close();
            InputStream inputStream=null;
            // For statuses of 400 and up the body is read from the error stream, so the server's
            // error reply still lands in responseStr instead of getInputStream throwing.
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
            if(progressDialog!=null&& progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (connection != null)
                connection.disconnect();
        }
        // The result travels through responseStr, so the value handed to onPostExecute is always
        // null.
        return null;
    }
    @Override
    protected void onPostExecute(String content)
    {
        super.onPostExecute(content);
        try
        {
            System.out.println("REsponse on post"+responseStr);
            JSONObject job = new JSONObject(responseStr);
            // optBoolean gives false when status is missing. A false status skips the whole branch
            // below, so nothing further happens and no alert is shown.
            boolean status=job.optBoolean("status");
            if(status)
            {
                // If data is absent, optJSONObject returns null and this call throws, and the last
                // catch turns that into the server error alert. A missing place_id reads as 0 and
                // a missing unique_id as an empty string.
                int placeId=job.optJSONObject("data").optInt("place_id");
                String uniqueId=job.optJSONObject("data").optString("unique_id");
                placeItem.setPlace_id(placeId);
                placeItem.setUnique_id(uniqueId);

                // generateNewBarCode runs before the finally block, which copies mContext.PLACEITEM's
                // QR code URL onto placeItem.
                try {
                    mContext.generateNewBarCode();

                }
                catch (Exception e)
                {
                    // the upload below still runs when the barcode cannot be generated
                }
                finally {
                    // Both ids must be present. For example, data of
                    // {"place_id":0,"unique_id":"A1"} fails the placeId check and shows the error
                    // alert instead of uploading.
                    if(placeId!=0 && uniqueId!=null && !uniqueId.equals(""))
                    {
                        placeItem.setQrcode_url(mContext.PLACEITEM.getQrcode_url());
                        // The image upload receives placeItem with its new ids and QR code URL, so
                        // it starts only after both have been set.
                        new SubmitImageToServerTask(mContext,placeItem).execute();
                    }
                    else
                    {
                        PrefUtils.showAlertDialog(mContext,"Error",mContext.getResources().getString(R.string.server_error));
                    }
                }

            }
        } catch (JSONException e)
        {
            // A reply that is not JSON is only logged, and the user sees no alert here.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext,"Error",mContext.getResources().getString(R.string.server_error));
        }
    }
}
