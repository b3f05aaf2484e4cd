/*
 * Refreshes the shared PrefUtils.RADIO_LIST from the radio-list service, then starts a
 * GetAllSubCategoryTask so the two downloads run one after the other. doInBackground posts with no
 * body and stores the raw reply in responseStr. onPostExecute parses it on the UI thread and
 * returns nothing to any caller.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.app.faithappsrilanka.FaithAppMainActivity;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.RadioItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRadioTask extends AsyncTask<String, String, String> {
	
	FaithAppMainActivity mContext;
	String responseStr;

	protected String doInBackground(String... args) {

		URL url;
		HttpURLConnection conn = null;
		try {

			url = new URL("http://www.api-host.example/app/service/radio_list.php");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(false);

			BufferedInputStream bis;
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
				response.append('\r');
			}
			br.close();
			responseStr = response.toString();

			Log.d("Ads::::", responseStr);
			System.out.println("Ads::::" + responseStr);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
			boolean status = jsonObject.optBoolean("status");
			if (status) {
				// The list is emptied as soon as status is true, before data is read. A reply
				// without a data array therefore leaves it empty: jarray is null, length throws,
				// and the catch swallows it.
				PrefUtils.RADIO_LIST.clear();
				JSONArray jarray = jsonObject.optJSONArray("data");
				for(int i = 0 ; i < jarray.length(); i++){
					PrefUtils.RADIO_LIST.add(new RadioItem(jarray.optJSONObject(i).toString()));
				}				
			}
			

		} catch (JSONException e) {
			e.printStackTrace();			
		} catch (Exception e) {
			e.printStackTrace();			
		}finally{
			// Placed in finally, so the subcategory download starts whether the radio list loaded,
			// failed to parse, or the request itself failed.
			new GetAllSubCategoryTask().execute();
		}
	}

}
