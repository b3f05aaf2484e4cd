/*
 * Fetches the notification categories the current user has chosen and mirrors them into
 * PrefUtils.NOTIFICATIONSELECT. doInBackground posts the user's id and keeps the raw reply in
 * responseStr. onPostExecute then parses that field on the UI thread, ignoring its own parameter,
 * and copies every PrefUtils.MAINCATEGORY entry whose id appears in the reply's comma list.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.UserProf;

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

public class GetSelectedCategoryTask extends AsyncTask<String, String, String> {

	/**
	 * Raw reply body, written in the background and read by onPostExecute; it stays null if the
	 * request throws before the body is read.
	 */
	String responseStr;

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = null;
			url = new URL("http://www.mobileservice.example/app/service/noti_category_list.php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			UserProf prof = PrefUtils.getCurrentUser(MyApplication.getInstance().getApplicationContext());
			List<Pair<String, String>> queryPairs = new ArrayList<>();


			queryPairs.add(new Pair("user_id", String.valueOf(prof.getUser_id())));

			System.out.println(url + PrefUtils.getQuery(queryPairs));

			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			// DataOutputStream.writeBytes keeps only the low byte of each char, so the query text
			// must be ASCII.
			wr.writeBytes(PrefUtils.getQuery(queryPairs));
			wr.flush();
			wr.close();

			BufferedInputStream inputStream = null;
			int status = urlConnection.getResponseCode();

			// A status of 400 or above reads the error body instead, so a server error reply still
			// reaches the JSON parse.
			if (status >= 400) {
				inputStream = new BufferedInputStream(urlConnection.getErrorStream());
			} else {
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
			}

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine drops line endings; the appended carriage return keeps lines apart, and
				// the JSON parser treats it as whitespace.
				stringBuffer.append(line).append('\r');
			}
			bufferedReader.close();

			responseStr = stringBuffer.toString();
			System.out.println("Selected Categ::::"+responseStr);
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

			if(mainObject.optBoolean("status") == true){
				JSONObject dataObject = mainObject.optJSONObject("data");
				if(dataObject != null && dataObject.length() > 0){
					// For category_id "3,7" the split yields ["3","7"], and the loops below add
					// each main category whose id is 3 or 7; a repeated id adds the same category
					// twice.
					String [] maincategories = dataObject.optString("category_id").split(",");
					if(maincategories != null && maincategories.length > 0){
						// The list is cleared before matching, so an entry that Integer.valueOf
						// rejects, such as the single empty string from a missing category_id,
						// throws after the clear and leaves only the matches added before it.
						PrefUtils.NOTIFICATIONSELECT.clear();
						for(int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++){
							for(int j = 0; j < maincategories.length; j++){
								if(PrefUtils.MAINCATEGORY.get(i).getMaincat_id() == Integer.valueOf(maincategories[j])){
									PrefUtils.NOTIFICATIONSELECT.add(PrefUtils.MAINCATEGORY.get(i));
								}
							}
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
