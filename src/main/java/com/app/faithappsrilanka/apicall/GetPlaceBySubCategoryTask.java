/*
 * Fetches the places for one subcategory and hands them to whichever list fragment currently fills
 * the main frame layout. The constructor shows a spinner at once. doInBackground posts subcat_id
 * to the place-list service and keeps the raw reply in responseStr. onPostExecute then parses that
 * field on the UI thread, because doInBackground returns null. A reply with status true and a
 * non-empty data array goes to the fragment, and status false sends it null. Parse or cast
 * failures show a server-error alert instead.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.ClassifiedByCategoryFragment;
import com.app.faithappsrilanka.DomesticByCategoryFragment;
import com.app.faithappsrilanka.PlaceByCategoryFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaceBySubCategoryTask extends AsyncTask<String, String, String> {

	TransparentProgressDialog progressDialog;
	Context mContext;
	/**
	 * Written by doInBackground and read by onPostExecute; stays null if the request throws before
	 * the reply is read.
	 */
	String responseStr;

	public GetPlaceBySubCategoryTask(Context context) {

		mContext = context;
		progressDialog = new TransparentProgressDialog(mContext, true);
		progressDialog.show();

	}

	protected String doInBackground(String... args) {

		URL url;
		HttpURLConnection conn = null;
		try {

			url = new URL("http://www.api-host.example/app/service/place_list.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			List<Pair<String, String>> listPair = new ArrayList<Pair<String, String>>();
			// The subcategory id must be the first execute argument; with none, args[0] throws,
			// the catch swallows it and responseStr stays null.
			listPair.add(new Pair<String, String>("subcat_id", args[0]));
			System.out.println(url + PrefUtils.getQuery(listPair));
			// Send post request
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(PrefUtils.getQuery(listPair));
			wr.flush();
			wr.close();
			BufferedInputStream bis;
			// A status of 400 or above exposes its body only through getErrorStream, so the
			// server's error text is still read and parsed like a normal reply.
			if (conn.getResponseCode() >= 400) {
				bis = new BufferedInputStream(conn.getErrorStream());
			} else {
				bis = new BufferedInputStream(conn.getInputStream());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			String inputLine = "";
			StringBuffer response = new StringBuffer();
			while ((inputLine = br.readLine()) != null) {
				response.append(inputLine);
				// Lines are rejoined with carriage returns, which the JSON parser treats as
				// whitespace, so a reply split over several lines still parses.
				response.append('\r');
			}
			br.close();
			responseStr = response.toString();

			Log.d("Sub Category data::::", responseStr);
			System.out.println("Sub Category::::" + responseStr);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the spinner is closed once the network work
			// ends.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			System.out.println("REsponse on post" + responseStr);
			// optBoolean yields false when status is absent or not boolean-like, which takes the
			// else branch and sends null to the fragment.
			boolean flag = jsonObject.optBoolean("status");
			if (flag) {
				JSONArray dataArray = jsonObject.optJSONArray("data");
				// With status true but a missing or empty data array, no fragment is notified at
				// all.
				if (null != dataArray && dataArray.length() > 0) {

					// The task must be built with an AppCompatActivity; any other Context makes
					// this cast throw, and the last catch turns that into an error alert.
					AppCompatActivity activity = (AppCompatActivity) mContext;
					Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
					// Only the three known list fragments are updated; any other fragment in the
					// container gets nothing.
					if(fragment instanceof PlaceByCategoryFragment){
					((PlaceByCategoryFragment) fragment).setResponseFromService(dataArray);
                    }else if(fragment instanceof ClassifiedByCategoryFragment){
                        ((ClassifiedByCategoryFragment) fragment).setResponseFromService(dataArray);
                    }else if(fragment instanceof DomesticByCategoryFragment){
                        ((DomesticByCategoryFragment) fragment).setResponseFromService(dataArray);
                    }

				}
			} else {
                AppCompatActivity activity = (AppCompatActivity) mContext;
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                if(fragment instanceof PlaceByCategoryFragment){
                    ((PlaceByCategoryFragment) fragment).setResponseFromService(null);
                }else if(fragment instanceof ClassifiedByCategoryFragment){
                    ((ClassifiedByCategoryFragment) fragment).setResponseFromService(null);
                }else if(fragment instanceof DomesticByCategoryFragment){
                    ((DomesticByCategoryFragment) fragment).setResponseFromService(null);
                }
			}

		} catch (JSONException e) {
			e.printStackTrace();
			PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
		} catch (Exception e) {
			e.printStackTrace();
			PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
		}
	}

}
