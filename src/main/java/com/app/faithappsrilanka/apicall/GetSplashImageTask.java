/*
 * Loads the app's image settings while the splash screen is up, then hands the chosen icons back
 * to it. The constructor shows a progress dialog at once. doInBackground fetches the settings
 * reply into responseStr and dismisses the dialog whatever the outcome. onPostExecute parses the
 * reply, refills PrefUtils.APP_IMAGES, records the promo icon and calls
 * SplashScreenActivity.updateImageAfterTask.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.app.faithappsrilanka.ImageItem;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.SplashScreenActivity;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSplashImageTask extends AsyncTask<String, String, String> {

    /**
     * Raw reply, set in the background and parsed in onPostExecute; null if the request failed
     * before the body was read.
     */
    String responseStr;
    TransparentProgressDialog progressDialog;
    SplashScreenActivity mContext;

    public GetSplashImageTask(SplashScreenActivity mContext) {
        this.mContext = mContext;
        this.progressDialog = new TransparentProgressDialog(this.mContext, true);
        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;
            url = new URL("http://www.mobileservice.example/app/service/app_setting.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // No request body is written, so this POST carries no parameters.
            urlConnection.setDoOutput(false);
            BufferedInputStream inputStream = null;
            int status = urlConnection.getResponseCode();

            // A status of 400 or above reads the error body, which is then parsed like a normal
            // reply.
            if (status >= 400) {
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line).append('\r');
            }
            bufferedReader.close();
            responseStr = stringBuffer.toString();
            Log.d("Splash data::::", responseStr);
            System.out.println("Splash data::::" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Dismissing in finally closes the dialog on success and after any caught exception,
            // before onPostExecute starts parsing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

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
            JSONObject mainObject = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);

            if (mainObject.optBoolean("status") == true) {
                JSONArray jsonArray = mainObject.optJSONArray("data");
                // The list is emptied whenever status is true, even when data is missing or empty,
                // so in that case no images remain afterwards.
                PrefUtils.APP_IMAGES.clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageItem item = new ImageItem(jsonArray.getJSONObject(i).toString());
                        // The name match ignores case; an item named "Promo Icon" also sets
                        // PrefUtils.PROMO_ICON_IMAGE and is still added to the list like every
                        // other item.
                        if(item.getName().equalsIgnoreCase("Promo Icon")){
                            PrefUtils.PROMO_ICON_IMAGE = item.getSplash_icons();
                        }
                        PrefUtils.APP_IMAGES.add(item);
                    }
                    // Runs only after every item is in APP_IMAGES, and only when data held at
                    // least one item; a false status or an empty array skips this callback and
                    // shows no alert.
                    mContext.updateImageAfterTask(PrefUtils.getImageItem("App Icon").getSplash_icons(), "Message",PrefUtils.getImageItem("Faith App").getSplash_icons());

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, a null responseStr after a failed request, or any exception from
            // building items or the callback ends here with the server-error alert.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
