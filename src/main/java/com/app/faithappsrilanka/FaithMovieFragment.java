/*
 * Shows the movie categories returned by a remote list service as a scrolling list, with a
 * floating button that opens a search screen. onCreateView binds the views and then calls
 * getFaithMovieList, which shows a progress dialog and fetches the list asynchronously with Ion.
 * Its callback refills the shared faithmoviesPdfCategoryArraylist, hides the dialog, and then
 * either attaches a new PdfCategoryAdapter or shows the no-data text. The adapter and its click
 * handlers read that same list by position, so a later refill changes what an already bound row
 * opens.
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

public class FaithMovieFragment extends Fragment
{
    RecyclerView imgFaithNewsCategoryItemRecycler;
    TextView txtNoDataFound;
    FloatingActionButton fab_search_pdf;
    /**
     * Shared by the network callback, which refills it, and the adapter, which reads rows from it
     * by position; it starts empty, so getItemCount is 0 until a response arrives.
     */
    ArrayList<FaithMovieModel> faithmoviesPdfCategoryArraylist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.faith_movie_fragment,null);
        ((FaithAppMainActivity)getActivity()).setToolbarTitle("Faith Movies");
        imgFaithNewsCategoryItemRecycler = (RecyclerView) view.findViewById(R.id.imgFaithNewsCategoryItemRecycler);
        imgFaithNewsCategoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        imgFaithNewsCategoryItemRecycler.setHasFixedSize(false);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);

        // Called only after both the recycler and the no-data text are bound, because the callback
        // toggles their visibility.
        getFaithMovieList();

        fab_search_pdf = (FloatingActionButton) view.findViewById(R.id.fab_search_pdf);
        fab_search_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchPdfActivity.class);
                // The search screen is told which table to search, here the movie table, along
                // with a folder extra.
                intent.putExtra("table", "movies");
                intent.putExtra("folder","");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        return view;
    }

    void getFaithMovieList()
    {
        final TransparentProgressDialog progressDialog=new TransparentProgressDialog(getActivity(),false);
        progressDialog.show();

        Ion.with(getActivity())
                .load("http://www.app-service.example/app/service/movie_cat_list.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Clearing first keeps a repeated fetch from appending duplicate rows, and
                        // leaves the list empty if parsing fails.
                        faithmoviesPdfCategoryArraylist.clear();
                        try
                        {
                            JSONObject object=new JSONObject(result);
                            boolean isSuccess=object.optBoolean("status");

                            JSONArray array=object.optJSONArray("data");

                            // Rows are added only when status is true and data is a non-empty
                            // array; otherwise the list stays empty and finally shows the no-data
                            // text.
                            if(isSuccess && array!=null && array.length()>0)
                            {
                                for(int i=0;i<array.length();i++)
                                {
                                    // Each array element is turned back into JSON text and parsed
                                    // again by the model's constructor.
                                    faithmoviesPdfCategoryArraylist.add(new FaithMovieModel(array.get(i).toString()));
                                }

                            }
                        }catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                        catch (Exception exx)
                        {
                            exx.printStackTrace();
                        }
                        finally {
                            // The finally block runs on success, on a false status and after a
                            // caught parse exception, so the dialog is closed and one of the two
                            // views is shown in each case.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (faithmoviesPdfCategoryArraylist.size() > 0) {
                                imgFaithNewsCategoryItemRecycler.setVisibility(View.VISIBLE);
                                txtNoDataFound.setVisibility(View.GONE);
                                // A fresh adapter is attached on each successful fetch rather than
                                // notifying an existing one.
                                imgFaithNewsCategoryItemRecycler.setAdapter(new PdfCategoryAdapter());
                            } else {
                                imgFaithNewsCategoryItemRecycler.setVisibility(View.GONE);
                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                });


    }

    class PdfCategoryAdapter extends RecyclerView.Adapter<RecyclerViewHolderPdfCategory>
    {
        @Override
        public RecyclerViewHolderPdfCategory onCreateViewHolder(ViewGroup parent, int viewType) {

            View view=LayoutInflater.from(getActivity()).inflate(R.layout.pdf_cat_list_item,null);

            return new RecyclerViewHolderPdfCategory(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolderPdfCategory holder, final int position) {

            Picasso.with(getActivity()).load(faithmoviesPdfCategoryArraylist.get(position).getImage())
                    .into(holder.imgPdfIcon);
            holder.txtPdfCategoryName.setText(faithmoviesPdfCategoryArraylist.get(position).getFaith_movies());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),PdfMovieListActivity.class);
                    // The list screen receives the movie list type plus a parameter name and value
                    // pair; for example, a category with id 7 sends faith_movies_cat_id = "7".
                    intent.putExtra("list_type",PdfMovieListActivity.FAITH_MOVIE);
                    intent.putExtra("paramName","faith_movies_cat_id");
                    intent.putExtra("paramValue",String.valueOf(faithmoviesPdfCategoryArraylist.get(position).getId()));
                    // The whole model travels in the intent as a Serializable extra.
                    intent.putExtra("cat_item",faithmoviesPdfCategoryArraylist.get(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return faithmoviesPdfCategoryArraylist.size();
        }
    }

    /**
     * Caches the name text and icon image of one pdf_cat_list_item row so binding does not look
     * them up again.
     */
    public class RecyclerViewHolderPdfCategory extends RecyclerView.ViewHolder
    {
        public TextView txtPdfCategoryName;
        public ImageView imgPdfIcon;

        public RecyclerViewHolderPdfCategory(View itemView) {
            super(itemView);

            txtPdfCategoryName= (TextView) itemView.findViewById(R.id.txtPdfCategoryName);
            imgPdfIcon= (ImageView) itemView.findViewById(R.id.imgPdfIcon);
        }
    }
}
