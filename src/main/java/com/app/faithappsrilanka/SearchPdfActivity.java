/*
 * Searches a remote library of PDFs or movies and lists the matches. The launching intent supplies
 * "table" and "folder", which are sent with each query the user submits in the toolbar search
 * view. The JSON reply fills pdfModelArrayList, which the inner adapter shows. Tapping an item
 * opens a movie link in an external viewer, or a PDF in the in-app viewer.
 */
package com.app.faithappsrilanka;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPdfActivity extends AppCompatActivity {

    RecyclerView pdfSearchRecylerView;
    TextView txtNoDataFound;
    ArrayList<PdfModel> pdfModelArrayList = new ArrayList<>();
    /**
     * Set from the launching intent in onCreate; either may be null if the extra is missing.
     */
    String  table_str="",folder_str="" ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pdf_activity);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchPdfActivity.this.finish();
                SearchPdfActivity.this.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });

        table_str = getIntent().getStringExtra("table");
        folder_str = getIntent().getStringExtra("folder");

        pdfSearchRecylerView=findViewById(R.id.pdfSearchRecylerView);
        pdfSearchRecylerView.setHasFixedSize(false);
        pdfSearchRecylerView.setLayoutManager(new LinearLayoutManager(this));

        txtNoDataFound=findViewById(R.id.txtNoDataFound);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seach_pdf_menu,menu);
        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView=(SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchPdf(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false does nothing while typing; a request is sent only when the query
                // is submitted.
                return false;
            }
        });
        return true;
    }

    void  searchPdf(String query){
        String url="http://www.library-service.example/app/service/search_library.php?table="+table_str+"&search="+query+"&folder="+folder_str;
        System.out.println(""+url);

        final TransparentProgressDialog dialog=new TransparentProgressDialog(SearchPdfActivity.this,false);
        dialog.show();
        // Parameters go in the POST body; the url string above is only printed.
        Ion.with(this).load("http://www.library-service.example/app/service/search_library.php")
                .setBodyParameter("table",table_str)
                .setBodyParameter("folder",folder_str)
                .setBodyParameter("search",query)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The list is cleared first, so a failed or unparsable reply leaves it
                        // empty and the screen shows "no data" rather than old results.
                        pdfModelArrayList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status=jsonObject.optBoolean("status");
                            JSONArray jsonArray=jsonObject.optJSONArray("data");
                            // Results count only when "status" is true and "data" is a non-empty
                            // array; each element is passed to PdfModel as its JSON text.
                            if (status&&jsonArray!=null&&jsonArray.length()>0){
                                for(int i=0;i<jsonArray.length();i++){
                                    pdfModelArrayList.add(new PdfModel(jsonArray.get(i).toString()));
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }finally {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // Runs after any outcome; a new adapter is built each time, reading
                            // the refilled list.
                            if (pdfModelArrayList.size()>0){
                                pdfSearchRecylerView.setVisibility(View.VISIBLE);
                                txtNoDataFound.setVisibility(View.GONE);
                                pdfSearchRecylerView.setAdapter(new PdfOrMovieListAdapter());
                            }else {
                                pdfSearchRecylerView.setVisibility (View.GONE);
                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    class PdfOrMovieListAdapter extends RecyclerView.Adapter<RecylerViewHolderPdfOrMovie>{

        @Override
        public RecylerViewHolderPdfOrMovie onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(SearchPdfActivity.this).inflate(R.layout.pdf_or_movie_list_item,null);
            return new RecylerViewHolderPdfOrMovie(view);
        }

        @Override
        public void onBindViewHolder(RecylerViewHolderPdfOrMovie holder, final int position) {
            holder.txtPdfCategoryName.setText(pdfModelArrayList.get(position).getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The table name "movies", in any letter case, means the link opens in an
                    // outside app through ACTION_VIEW.
                    if (table_str!=null&&!table_str.equals("")&&table_str.equalsIgnoreCase("movies")){

                        Uri uri = Uri.parse(pdfModelArrayList.get(position).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }else {
                        try {
                            Intent i = new Intent(SearchPdfActivity.this,PdfViewActiviy.class);
                            i.putExtra("pdf", pdfModelArrayList.get(position).getLink());
                            startActivity(i);
                            // This screen is closed once the PDF viewer starts, so going back
                            // skips the search results.
                            finish();
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pdfModelArrayList.size();
        }
    }

    public class RecylerViewHolderPdfOrMovie extends RecyclerView.ViewHolder{

        public TextView txtPdfCategoryName;
        public RecylerViewHolderPdfOrMovie(View itemView) {
            super(itemView);
            txtPdfCategoryName=itemView.findViewById(R.id.txtPdfCategoryName);
        }
    }
}
