/*
 * Shows the list of newspaper categories. onCreateView wires the views and starts
 * getNewsPaperPdfCategory, whose asynchronous callback fills newsPaperPdfModelArrayList from the
 * server reply. The callback then either installs a PdfCategoryAdapter or shows the no-data text.
 * The adapter and its holder read that shared list by position, and tapping a row opens
 * PdfMovieListActivity in newspaper mode for that category.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class NewsPaperReadFragment extends Fragment {
    /**
     * Filled only by the load callback and read by PdfCategoryAdapter, with one entry per element
     * of the reply's data array.
     */
    ArrayList<NewsPaperPdfModel> newsPaperPdfModelArrayList = new ArrayList<>();
    RecyclerView newspaperCategoryItemRecycler;
    TextView txtNoDataFound;
    FloatingActionButton fab_search_pdf;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent view; the next line casts the host to FaithAppMainActivity, so
        // this fragment must be hosted by that activity.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.newspaper_read_fragment, null);

        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Faith Papers");
        newspaperCategoryItemRecycler = (RecyclerView) view.findViewById(R.id.newspaperCategoryItemRecycler);
        newspaperCategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        newspaperCategoryItemRecycler.setHasFixedSize(false);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        // The request starts here, but its callback runs later, after the recycler and no-data
        // text it touches have already been assigned above.
        getNewsPaperPdfCategory();

        fab_search_pdf = (FloatingActionButton) view.findViewById(R.id.fab_search_pdf);

        fab_search_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SearchPdfActivity.class);
                // The search screen is pointed at the papers table, and the empty folder leaves it
                // unscoped to any single category.
                i.putExtra("table","papers");
                i.putExtra("folder","");
                startActivity(i);
                getActivity().overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out);
            }
        });

        return view;
    }

    /**
     * Fetches the category list while a progress dialog is shown. Whatever the outcome, the
     * finally block dismisses the dialog and chooses between the list and the no-data text, so a
     * failed or malformed reply ends in the empty state.
     */
    void getNewsPaperPdfCategory() {
        final TransparentProgressDialog transparentProgressDialog = new TransparentProgressDialog(getActivity(), false);
        transparentProgressDialog.show();
        Ion.with(getActivity())
                .load("http://www.app-service.example/app/service/papers_cat_list.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Clearing first keeps a repeated load from appending a second copy of the
                        // categories.
                        newsPaperPdfModelArrayList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status = jsonObject.optBoolean("status");
                            JSONArray jsonArrayData = jsonObject.optJSONArray("data");
                            // Entries are read only when status is true and data is a non-empty
                            // array. For example, a reply with status false and three items in
                            // data still shows the no-data text.
                            if (status && jsonArrayData != null && jsonArrayData.length() > 0) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    // Each element is handed to NewsPaperPdfModel as its JSON
                                    // text.
                                    newsPaperPdfModelArrayList.add(new NewsPaperPdfModel(jsonArrayData.get(i).toString()));
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (transparentProgressDialog.isShowing())
                                transparentProgressDialog.dismiss();
                            if (newsPaperPdfModelArrayList.size() > 0) {
                                newspaperCategoryItemRecycler.setVisibility(View.VISIBLE);
                                txtNoDataFound.setVisibility(View.GONE);
                                // A fresh adapter is set on each successful load, and it reads the
                                // shared list directly.
                                newspaperCategoryItemRecycler.setAdapter(new PdfCategoryAdapter());
                            } else {
                                newspaperCategoryItemRecycler.setVisibility(View.GONE);
                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    class PdfCategoryAdapter extends RecyclerView.Adapter<RecyclerViewHolderPdfCategory> {
        @Override
        public RecyclerViewHolderPdfCategory onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_cat_list_item, null);
            return new RecyclerViewHolderPdfCategory(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolderPdfCategory recyclerViewHolderPdfCategory, final int position) {
            // Picasso loads the icon asynchronously from the category's image value.
            Picasso.with(getActivity()).load(newsPaperPdfModelArrayList.get(position).getImage()).into(recyclerViewHolderPdfCategory.imgPdfIcon);
            recyclerViewHolderPdfCategory.txtPdfCategoryName.setText(newsPaperPdfModelArrayList.get(position).getPapers_library());
            recyclerViewHolderPdfCategory.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PdfMovieListActivity reads list_type to pick the papers list URL, sends
                    // paramName and paramValue in its request, and casts cat_item back to
                    // NewsPaperPdfModel, so these extras must match what that activity expects.
                    // The position used here is the one captured when this row was bound.
                    Intent intent = new Intent(getActivity(), PdfMovieListActivity.class);
                    intent.putExtra("list_type", PdfMovieListActivity.NEWS_PAPER_READ);
                    intent.putExtra("paramName", "paperslibrary_cat_id");
                    intent.putExtra("paramValue", String.valueOf(newsPaperPdfModelArrayList.get(position).getId()));
                    intent.putExtra("cat_item",newsPaperPdfModelArrayList.get(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in,
                            R.anim.slide_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsPaperPdfModelArrayList.size();
        }
    }

    /**
     * Holds the icon and name views of one category row, which are looked up once per holder.
     */
    public class RecyclerViewHolderPdfCategory extends RecyclerView.ViewHolder {
        public ImageView imgPdfIcon;
        public TextView txtPdfCategoryName;

        public RecyclerViewHolderPdfCategory(@NonNull View itemView) {
            super(itemView);
            txtPdfCategoryName = (TextView) itemView.findViewById(R.id.txtPdfCategoryName);
            imgPdfIcon = (ImageView) itemView.findViewById(R.id.imgPdfIcon);
        }
    }


}
