/*
 * Shows the list of book categories. onCreateView inflates the layout, wires the search button and
 * starts getBookReadCategoryPdf. That method's Ion callback fills bookReadModelArrayList from the
 * JSON reply, then either attaches PdfCategoryAdapter or shows the no-data text. The adapter reads
 * that shared list by position, and a tapped row opens PdfMovieListActivity with the category id
 * and the whole model. A progress dialog covers the request and is dismissed in the callback's
 * finally block whatever the outcome.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.Bundle;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookReadFragment extends Fragment {

    RecyclerView bookreadCategoryItemRecycler;
    FloatingActionButton fab_search_pdf;
    /**
     * Written only by the network callback and read by the adapter at bind and click time.
     */
    ArrayList<BookReadModel> bookReadModelArrayList = new ArrayList<>();
    TextView txtNoDataFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.bookread_fragment, null);

        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Faith Books");
        bookreadCategoryItemRecycler = (RecyclerView) view.findViewById(R.id.bookreadCategoryItemRecycler);
        bookreadCategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets the RecyclerView re-measure itself when the adapter's content changes after the
        // reply arrives.
        bookreadCategoryItemRecycler.setHasFixedSize(false);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        fab_search_pdf = (FloatingActionButton) view.findViewById(R.id.fab_search_pdf);

        // The request is asynchronous, so the button below is wired before any result comes back.
        getBookReadCategoryPdf();

        fab_search_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchPdfActivity.class);
                // Tells the search screen to search the "library" table, with an empty folder
                // value.
                intent.putExtra("table", "library");
                intent.putExtra("folder", "");
                startActivity(intent);
                // Called right after startActivity so the slide animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        return view;
    }

    /**
     * Fetches categories, refills bookReadModelArrayList with them and then shows either the list or
     * the "no data" text.
     */
    void getBookReadCategoryPdf() {

        final TransparentProgressDialog progressDialog = new TransparentProgressDialog(getActivity(), false);
        // Shown before the request starts; only the finally block below dismisses it.
        progressDialog.show();

        Ion.with(getActivity())
                .load("http://www.bookservice.example/faithapp/service/faithlibrary_cat_list.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Cleared before parsing, so a failed or malformed reply leaves the list
                        // empty and the finally block shows the no-data text.
                        bookReadModelArrayList.clear();
                        try {
                            JSONObject jobj = new JSONObject(result);
                            boolean isStatus = jobj.optBoolean("status");
                            JSONArray jsonArray = jobj.optJSONArray("data");
                            // Only a true status with a non-empty data array adds rows; anything
                            // else leaves the list empty.
                            if (isStatus && jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array entry is turned back into a JSON string and
                                    // parsed again by BookReadModel.
                                    bookReadModelArrayList.add(new BookReadModel(jsonArray.get(i).toString()));
                                }
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The list was emptied first, so a view made again lists each
                            // category once.
                            if (bookReadModelArrayList.size() > 0) {
                                bookreadCategoryItemRecycler.setVisibility(View.VISIBLE);
                                txtNoDataFound.setVisibility(View.GONE);
                                // A fresh adapter is set on each load instead of notifying an old
                                // one.
                                bookreadCategoryItemRecycler.setAdapter(new PdfCategoryAdapter());
                            } else {
                                bookreadCategoryItemRecycler.setVisibility(View.GONE);
                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    class PdfCategoryAdapter extends RecyclerView.Adapter<RecyclerViewHolderPdfCategory> {

        @Override
        public RecyclerViewHolderPdfCategory onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.pdf_cat_list_item, null);
            return new RecyclerViewHolderPdfCategory(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolderPdfCategory holder, final int position) {
            // Picasso fetches the image URL asynchronously into the row's icon.
            Picasso.with(getActivity()).load(bookReadModelArrayList.get(position).getImage()).into(holder.imgPdfIcon);
            holder.txtPdfCategoryName.setText(bookReadModelArrayList.get(position).getFaith_library());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PdfMovieListActivity.class);
                    intent.putExtra("list_type", PdfMovieListActivity.BOOK_READ);
                    // The category id goes as text under the key faithlibrary_cat_id; cat_item
                    // carries the Serializable model itself.
                    intent.putExtra("paramName", "faithlibrary_cat_id");
                    intent.putExtra("paramValue", String.valueOf(bookReadModelArrayList.get(position).getId()));
                    intent.putExtra("cat_item", bookReadModelArrayList.get(position));

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bookReadModelArrayList.size();
        }
    }

    /**
     * Looks up the name and icon views once per row view so binding does not search the layout
     * again.
     */
    public class RecyclerViewHolderPdfCategory extends RecyclerView.ViewHolder {

        public TextView txtPdfCategoryName;
        public ImageView imgPdfIcon;

        public RecyclerViewHolderPdfCategory(View itemView) {
            super(itemView);
            txtPdfCategoryName = (TextView) itemView.findViewById(R.id.txtPdfCategoryName);
            imgPdfIcon = (ImageView) itemView.findViewById(R.id.imgPdfIcon);
        }
    }

}
