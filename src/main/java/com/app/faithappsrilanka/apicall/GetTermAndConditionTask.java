/*
 * Fetches the terms-and-conditions page content into PrefUtils.TERMANDPRIVACYITEM, then always
 * starts GetHelpAndInfoTask, so the two requests run one after the other. doInBackground posts the
 * fixed page name and keeps the reply in responseStr. onPostExecute builds the item from the
 * reply's data object.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.TermAndPrivacyItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTermAndConditionTask extends AsyncTask<String, String, String> {

	String responseStr;

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = null;
			url = new URL("http://www.mobileservice.example/app/service/cms_pages.php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			List<Pair<String, String>> queryPairs = new ArrayList<>();
			// The page name is fixed, so any execute arguments are ignored.
			queryPairs.add(new Pair("pages", "terms_and_condition"));

			System.out.println(url + PrefUtils.getQuery(queryPairs));

			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.writeBytes(PrefUtils.getQuery(queryPairs));
			wr.flush();
			wr.close();

			BufferedInputStream inputStream = null;
			int status = urlConnection.getResponseCode();

			// A status of 400 or above reads the error body, which the status check below then
			// judges.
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
			JSONObject mainObject = new JSONObject(responseStr);
			System.out.println("REsponse on post" + responseStr);

			if (mainObject.optBoolean("status") == true) {
				JSONObject  jsonObject = mainObject.optJSONObject("data");
				// A missing data object leaves jsonObject null, so toString throws; the catch
				// below swallows it and TERMANDPRIVACYITEM keeps its previous value.
				PrefUtils.TERMANDPRIVACYITEM = new TermAndPrivacyItem(jsonObject.toString());
			}
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Starting the next task in finally chains it after this one in every case, so a
			// failed request, bad JSON or false status still moves on to the help-and-info
			// request.
			new GetHelpAndInfoTask().execute();
		}
	}
}
