/*
 * Lists the contact requests for the current user. Every onResume starts GetContactVendorDetail,
 * which POSTs the user id on a background thread and keeps the raw body in responseStr. On the UI
 * thread, onPostExecute parses that body, refills the fragment's shared list and installs a new
 * animated adapter. A false status or a parse error switches the screen to the "no record" text
 * instead. ContactVendorAdapter and the inner RecyclerViewHolders read that list by position, and
 * a row tap opens ContactVendorDetailActivity with the chosen model.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCustomerFragment extends Fragment {

    RecyclerView recycler_view;
    /**
     * Filled only in onPostExecute and read directly by ContactVendorAdapter. It is cleared before
     * each refill, so reloads don't duplicate rows.
     */
    ArrayList<ContactVendorModel> contactVendorModelArrayList = new ArrayList<>();
    TextView txtNoRecordFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // here have to set layout to the view
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.request_customer_fragment, null);
        // here have to set title to the toolbar
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Requests");
        recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtNoRecordFound = (TextView) rootView.findViewById(R.id.txtNoRecordFound);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads when the user returns from the detail screen.
        new GetContactVendorDetail(getActivity()).execute();
    }

    /**
     * The spinner is shown in the constructor. The response travels through the responseStr field,
     * not the return value, because doInBackground always returns null.
     */
    class GetContactVendorDetail extends AsyncTask<String, String, String> {

        String responseStr;
        Context mContext;
        TransparentProgressDialog progressDialog;

        public GetContactVendorDetail(Context mContext) {
            this.mContext = mContext;
            progressDialog = new TransparentProgressDialog(this.mContext, true);
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            HttpURLConnection urlConnection = null;
            try {
                URL url;
                BufferedInputStream inputStream;
                BufferedReader bufferedReader;
                String line;

                url = new URL("https://www.vendorhub.example/app/service/contact_vendor_list.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                List<Pair<String, String>> params;
                params = new ArrayList<>();
                UserProf userProf = PrefUtils.getCurrentUser(mContext);

                // The body carries a single user_id pair, built by PrefUtils.getQuery from the
                // stored current user.
                params.add(new Pair<>("user_id", String.valueOf(userProf.getUser_id())));

                System.out.println(url + PrefUtils.getQuery(params));
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(PrefUtils.getQuery(params));
                wr.flush();
                wr.close();
                int HttpResult = urlConnection.getResponseCode();
                // Statuses of 400 and above read the error stream, so an error body still reaches
                // the JSON parser.
                if (HttpResult >= 400) {
                    inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                } else {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();

                // Lines are joined with '\r'. The JSON parser treats it as whitespace, so the
                // structure is unaffected.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                    stringBuffer.append('\r');
                }

                bufferedReader.close();
                responseStr = stringBuffer.toString();
                Log.d("Sub Category data::::", responseStr);
                System.out.println("Sub Category::::" + responseStr);
            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("REsponse on post" + responseStr);

                // If "status" is missing or not true, optBoolean yields false and the empty state
                // is shown.
                if (jsonObject.optBoolean("status")) {
                    contactVendorModelArrayList.clear();
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // A null or empty "data" array leaves the cleared list empty.
                    if (dataArray != null && dataArray.length() > 0) {
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            contactVendorModelArrayList.add(new ContactVendorModel(dataArray.optJSONObject(i).toString()));
                        }

                    }
                    // A new adapter is set only when at least one row was parsed; otherwise the
                    // list is hidden and the empty text shown.
                    if (contactVendorModelArrayList.size() > 0) {
                        recycler_view.setVisibility(View.VISIBLE);
                        txtNoRecordFound.setVisibility(View.GONE);
                        // A new adapter is built on every load and wrapped first in an alpha
                        // animation, then in a scale animation.
                        ContactVendorAdapter contactVendorAdapter = new ContactVendorAdapter();
                        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(contactVendorAdapter);
                        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                        recycler_view.setAdapter(scaleInAnimationAdapter);
                    } else {
                        recycler_view.setVisibility(View.GONE);
                        txtNoRecordFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    recycler_view.setVisibility(View.GONE);
                    txtNoRecordFound.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                recycler_view.setVisibility(View.GONE);
                txtNoRecordFound.setVisibility(View.VISIBLE);

                // Both catch blocks hide the list, show the empty text and raise the same
                // server-error alert.
                PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
            } catch (Exception e) {
                e.printStackTrace();
                recycler_view.setVisibility(View.GONE);
                txtNoRecordFound.setVisibility(View.VISIBLE);
                PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
            }
        }
    }

    /**
     * Has no data of its own; it binds straight from the fragment's contactVendorModelArrayList.
     */
    class ContactVendorAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

        @Override
        public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_vendor_list_item, null);
            return new RecyclerViewHolders(layoutView);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {

            // With no image path, or when the load fails, the image gets a random background color
            // instead; no image path also cancels and clears a recycled row's earlier image.
            if (contactVendorModelArrayList.get(position).getImage_path() != null && !contactVendorModelArrayList.get(position).getImage_path().equals("")) {
                Picasso.with(getContext())
                        .load(contactVendorModelArrayList.get(position).getImage_path())
                        .into(holder.imgContactVendor, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                holder.imgContactVendor.setBackgroundColor(PrefUtils.getRandomColor());
                            }
                        });
            } else {
                Picasso.with(getContext()).cancelRequest(holder.imgContactVendor);
                holder.imgContactVendor.setImageDrawable(null);
                holder.imgContactVendor.setBackgroundColor(PrefUtils.getRandomColor());
            }
            holder.txtName.setText(contactVendorModelArrayList.get(position).getName());
            holder.txtTelephone.setText(contactVendorModelArrayList.get(position).getTel());
            holder.txtMessage.setText(contactVendorModelArrayList.get(position).getMessage());
            // The post id is zero-padded to 8 digits after "NL", so "42" becomes "NL00000042". A
            // null id shows "-", and a non-numeric id throws NumberFormatException.
            String postId = contactVendorModelArrayList.get(position).getPost_id() != null ? ("NL" + String.format("%08d", Integer.valueOf(contactVendorModelArrayList.get(position).getPost_id()))) : "-";
            holder.txtPostId.setText(postId);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ContactVendorDetailActivity.class);
                    // The whole model is passed as an extra for ContactVendorDetailActivity to
                    // read.
                    intent.putExtra("contact", contactVendorModelArrayList.get(position));
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return contactVendorModelArrayList.size();
        }
    }


    /**
     * Within this fragment, this inner class shadows the package-level RecyclerViewHolders and
     * holds the contact row's image and four text views.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public ImageView imgContactVendor;
        public TextView txtName, txtTelephone, txtMessage, txtPostId;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            imgContactVendor = (ImageView) itemView.findViewById(R.id.imgContactVendor);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTelephone = (TextView) itemView.findViewById(R.id.txtTelephone);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtPostId = (TextView) itemView.findViewById(R.id.txtPostId);


        }
    }
}
