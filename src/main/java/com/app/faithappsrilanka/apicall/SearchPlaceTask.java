/*
 * Runs a place search as a background POST and delivers the result to whichever of nine screen
 * fragments is currently in the main frame layout. The constructor keeps the caller's query pairs
 * and display flags and shows a progress dialog. doInBackground adds the signed-in user's id,
 * posts the pairs form-encoded and stores the reply in responseStr. onPostExecute, on the main
 * thread, parses it and, using the fragment found in the main frame layout, calls that fragment's
 * setSearchResponse with the data array or with null. Any parse or dispatch failure ends in a
 * server error alert.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.CategoryFragment;
import com.app.faithappsrilanka.ClassifiedByCategoryFragment;
import com.app.faithappsrilanka.ClassifiedFragment;
import com.app.faithappsrilanka.DomesticByCategoryFragment;
import com.app.faithappsrilanka.DomesticHelpFragment;
import com.app.faithappsrilanka.HomeFragment;
import com.app.faithappsrilanka.NearMeFragment;
import com.app.faithappsrilanka.PlaceByCategoryFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.SubCategoryFragment;
import com.app.faithappsrilanka.UserProf;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlaceTask extends AsyncTask<String, String, String> {
    /**
     * Stored by reference, so the user_id pair added later is also visible in the caller's list.
     */
    List<Pair<String, String>> params_request;
    Context mContext;
    /**
     * Forwarded unchanged to whichever fragment receives the result.
     */
    boolean isListResult, isLoadPicture, isPromoOnly;
    /**
     * Filled only when the request gets as far as reading the body; otherwise it stays null.
     */
    String responseStr;
    TransparentProgressDialog progressDialog;

    public SearchPlaceTask(Context mContext, List<Pair<String, String>> params, boolean isListResult, boolean isLoadPicture, boolean isPromoOnly) {
        this.mContext = mContext;
        this.params_request = params;
        this.isListResult = isListResult;
        this.isLoadPicture = isLoadPicture;
        this.isPromoOnly = isPromoOnly;
        progressDialog = new TransparentProgressDialog(this.mContext, true);
        // Showing the dialog here means the task must be constructed on the main thread with an
        // activity context.
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        BufferedInputStream buffer;
        HttpURLConnection conn = null;
        DataOutputStream request;
        try {
            url = new URL("https://www.placefinder.example/service/search_place.php");

            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Each timeout is 5000 ms; when one expires, the exception is caught below and
                // responseStr stays null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // PrefUtils supplies the stored current user; if that call returns null, the next
                // line throws and no request is sent.
                UserProf user = PrefUtils.getCurrentUser(mContext);

                // The pair is appended on every run, so reusing one list for several searches
                // repeats the user_id key.
                params_request.add(new Pair("user_id", String.valueOf(user.getUser_id())));

                System.out.println(url+""+PrefUtils.getQuery(params_request));

                request = new DataOutputStream(conn.getOutputStream());
                // The body is the query string that PrefUtils builds from all the pairs, written
                // as single bytes per character.
                request.writeBytes(PrefUtils.getQuery(params_request));
                request.flush();
                request.close();

                int HttpResult = conn.getResponseCode();

                // For 400 and above the error stream holds the body, so a server error message is
                // still captured and parsed.
                if (HttpResult >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    buffer = new BufferedInputStream(conn.getErrorStream());
                } else {
                    buffer = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(buffer));


                String line;

                StringBuffer stringBuffer = new StringBuffer();

                while ((line = br.readLine()) != null) {
                    // Each line ends with '\r' instead of its original break, which JSON parsing
                    // ignores.
                    stringBuffer.append(line).append('\r');
                }

                br.close();

                responseStr = stringBuffer.toString();

                Log.d("Sub Category data::::", responseStr);
                System.out.println("Sub Category::::" + responseStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The dialog is dismissed in finally, so it closes whether or not the request
            // succeeded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // onPostExecute reads responseStr rather than this return value, so its argument s is
        // always null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // A null or malformed body throws here and reaches one of the catch blocks, both of
            // which show the alert.
            JSONObject object = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            // optBoolean gives false when status is missing, so such replies are handled as
            // failures and the fragment is sent null.
            if (object.optBoolean("status")) {
                JSONArray jsonArray = object.optJSONArray("data");

                // A successful reply with no data, or an empty array, changes nothing on screen;
                // only an explicit failed status clears it.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The cast requires an AppCompatActivity; any other context throws and the
                    // generic catch shows the alert.
                    Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                    // The instanceof checks run in this order and the first match gets the result,
                    // so if one listed fragment type extended another, the earlier check would
                    // win. A fragment of none of these nine types receives nothing.
                    if (currentFragment instanceof HomeFragment) {
                        ((HomeFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof CategoryFragment) {
                        ((CategoryFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof ClassifiedFragment) {
                        ((ClassifiedFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof DomesticHelpFragment) {
                        ((DomesticHelpFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof SubCategoryFragment) {
                        ((SubCategoryFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof NearMeFragment) {
                        ((NearMeFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof PlaceByCategoryFragment) {
                        ((PlaceByCategoryFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof ClassifiedByCategoryFragment) {
                        ((ClassifiedByCategoryFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    } else if (currentFragment instanceof DomesticByCategoryFragment) {
                        ((DomesticByCategoryFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    }
                }

            } else {
                // The failure branch checks the same nine fragment types in the same order and
                // passes null for the data array.
                Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof CategoryFragment) {
                    ((CategoryFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof ClassifiedFragment) {
                    ((ClassifiedFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof DomesticHelpFragment) {
                    ((DomesticHelpFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof SubCategoryFragment) {
                    ((SubCategoryFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof NearMeFragment) {
                    ((NearMeFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof PlaceByCategoryFragment) {
                    ((PlaceByCategoryFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof ClassifiedByCategoryFragment) {
                    ((ClassifiedByCategoryFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                } else if (currentFragment instanceof DomesticByCategoryFragment) {
                    ((DomesticByCategoryFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A response that is not valid JSON lands here; the dialog was already dismissed in
            // doInBackground.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions, such as a failed cast of mContext, show the same server error
            // alert.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }

    }
}
