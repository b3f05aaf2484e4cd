/*
 * Lists the items of one book, newspaper or movie category and opens the chosen one. onCreate
 * reads list_type and the category extras, then picks the request URL, toolbar title and storage
 * folder name. It then calls getListPdfOrMovie, whose callback fills pdforMovieList and installs
 * PdfOrMovieListAdapter or the no-data text. Tapping a row opens a PDF viewer for books and
 * papers, or hands the link to an app that can view it for movies. isFileExist and downloadFile
 * keep PDFs in an external-storage folder named by table_str, and childFile keeps each file inside
 * that folder.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfMovieListActivity extends AppCompatActivity {
    /**
     * Values for the list_type extra, which pick the URL, title, folder and row action.
     */
    public static final int BOOK_READ=0;
    public static final int NEWS_PAPER_READ=1;
    public static final int FAITH_MOVIE=2;
    RecyclerView pdfOrMovieListRecyclerView;
    ArrayList<PdfModel> pdforMovieList = new ArrayList<>();
    TextView txtNoDataFound;
    int list_type;
    /**
     * The category object passed as cat_item; its class depends on list_type.
     */
    Object category_item;
    FloatingActionButton fab_search_pdf_or_movie;
    String categoryName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfmovie_list_activity);
        pdfOrMovieListRecyclerView = (RecyclerView) findViewById(R.id.pdfOrMovieListRecyclerView);
        pdfOrMovieListRecyclerView.setHasFixedSize(false);
        pdfOrMovieListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtNoDataFound = (TextView) findViewById(R.id.txtNoDataFound);
        fab_search_pdf_or_movie = (FloatingActionButton)findViewById(R.id.fab_search_pdf_or_movie);

        // A missing list_type falls back to BOOK_READ, in which case cat_item must be a
        // BookReadModel.
        list_type = getIntent().getIntExtra("list_type",BOOK_READ);

        String paramName = getIntent().getStringExtra("paramName");
        String paramValue = getIntent().getStringExtra("paramValue");
        category_item = getIntent().getSerializableExtra("cat_item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Each branch casts cat_item to the model for its list type, so a mismatched extra throws
        // ClassCastException. For any other list_type, no request is sent and table_str and
        // categoryName stay null.
        if(list_type == BOOK_READ) {
            toolbar.setTitle("Faith Books");
            getListPdfOrMovie("http://www.app-service.example/app/service/faith_library_list.php", paramName, paramValue);
            BookReadModel bookReadModel = (BookReadModel) category_item;
            categoryName = bookReadModel.getFaith_library();
            // table_str names both the search table and the storage folder used by isFileExist and
            // downloadFile.
            table_str = "library";
        }
        else if(list_type == NEWS_PAPER_READ) {
            NewsPaperPdfModel newsPaperPdfModel = (NewsPaperPdfModel)category_item;
            categoryName = newsPaperPdfModel.getPapers_library();
            toolbar.setTitle("Faith Papers");
            getListPdfOrMovie("http://www.app-service.example/app/service/papers_list.php", paramName, paramValue);
            table_str = "papers";
        }
        else if(list_type == FAITH_MOVIE) {
            FaithMovieModel faithMovieModel = (FaithMovieModel)category_item;
            categoryName = faithMovieModel.getFaith_movies();
            toolbar.setTitle("Movie List");
            getListPdfOrMovie("http://www.app-service.example/app/service/movie_list.php", paramName, paramValue);
            table_str = "movies";
        }

        // The title is set above, before the toolbar becomes the action bar.
        setSupportActionBar(toolbar);

        // The navigation icon finishes this screen and plays the back slide animations.
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PdfMovieListActivity.this.finish();
                PdfMovieListActivity.this.overridePendingTransition(
                        R.anim.back_slide_in,
                        R.anim.back_slide_out);
            }
        });

        fab_search_pdf_or_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PdfMovieListActivity.this, SearchPdfActivity.class);
                // Search is scoped to this list's table, with the category name passed as the
                // folder.
                i.putExtra("table",table_str);
                i.putExtra("folder",categoryName);
                startActivity(i);
                PdfMovieListActivity.this.overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out);
            }
        });



    }


    /**
     * Sends paramName=paramValue as a body parameter to URL and appends the reply's items to
     * pdforMovieList, which onCreate fills through a single call. Any exception while parsing,
     * including one caused by a failed request, is caught, so the finally block still dismisses
     * the dialog and shows either the list or the empty state.
     */
    void getListPdfOrMovie(String URL, String paramName, String paramValue) {

        final TransparentProgressDialog transparentProgressDialog = new TransparentProgressDialog(this, false);
        transparentProgressDialog.show();
        Ion.with(this)
                .load(URL)
                .setBodyParameter(paramName, paramValue)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status = jsonObject.optBoolean("status");
                            JSONArray jsonArrayData = jsonObject.optJSONArray("data");
                            // Items are added only when status is true and data is a non-empty
                            // array.
                            if (status && jsonArrayData != null && jsonArrayData.length() > 0) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    pdforMovieList.add(new PdfModel(jsonArrayData.get(i).toString()));
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (transparentProgressDialog.isShowing())
                                transparentProgressDialog.dismiss();
                            if (pdforMovieList.size() > 0) {
                                pdfOrMovieListRecyclerView.setVisibility(View.VISIBLE);
                                txtNoDataFound.setVisibility(View.GONE);
                                pdfOrMovieListRecyclerView.setAdapter(new PdfOrMovieListAdapter());
                            } else {
                                pdfOrMovieListRecyclerView.setVisibility(View.GONE);
                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
    /**
     * Progress state written by downloadFile: per is the percentage of totalsize counted so far in
     * downloadedSize.
     */
    float per,downloadedSize;
    int totalsize;
    String table_str;
    /**
     * Reports whether <id>.pdf already exists in the table_str folder, creating the folder if
     * needed. Any error, including a name rejected by childFile, yields false.
     */
    boolean isFileExist(PdfModel pdfModel){
        try {
            String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+table_str+"/";
            File file = new File(SDCardRoot);
            if (!file.exists())
                file.mkdirs();
            File f = childFile(file, pdfModel.getId() + ".pdf");
            return f.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            return false;
        }

    }
    /**
     * Streams the linked PDF into <id>.pdf in the table_str folder over a blocking
     * HttpURLConnection, so it has to run off the main thread. It returns null when the URL,
     * connection or name check fails before the path is set; after that point the path is returned
     * even if a later step throws.
     */
    File downloadFile(PdfModel pdfModel) {

        URL url = null;
        File filePath=null;
        try {
            url = new URL(pdfModel.getLink());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            // Change storage path below
            String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+table_str+"/";
            File file = new File(SDCardRoot);
            if (!file.exists())
                file.mkdirs(); // create directory if it's not exists
            filePath = childFile(file, pdfModel.getId() + ".pdf");
            FileOutputStream fileOutput = new FileOutputStream(filePath);
            InputStream inputStream = connection.getInputStream();
            totalsize = connection.getContentLength();
            // Reads in chunks of up to 1 MiB (1,048,576 bytes); read returns -1 at the end of the
            // stream, which ends the loop.
            byte[] buffer = new byte[1024 * 1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // Percentage so far: for example, 524,288 of 1,048,576 bytes gives 0.5 * 100 = 50.
                per = (downloadedSize / totalsize) * 100;
            }

            fileOutput.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Builds dir/name and rejects any name whose canonical path does not start with dir's
     * canonical path plus a separator, such as one containing .. segments, so the file stays
     * inside dir. For example, id 12 resolves to 12.pdf inside dir and is accepted. The
     * IOException thrown on rejection is caught by both callers.
     */
    private static File childFile(File dir, String name) throws IOException {
        File f = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return f;
    }


    /**
     * Binds each item's name and chooses the tap action by list_type.
     */
    class PdfOrMovieListAdapter extends RecyclerView.Adapter<RecylerViewHolderPdfOrMovie> {
        @Override
        public RecylerViewHolderPdfOrMovie onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(PdfMovieListActivity.this).inflate(R.layout.pdf_or_movie_list_item, null);
            return new RecylerViewHolderPdfOrMovie(itemView);
        }

        @Override
        public void onBindViewHolder(RecylerViewHolderPdfOrMovie recylerViewHolderPdfOrMovie, final int position) {
            recylerViewHolderPdfOrMovie.txtPdfCategoryName.setText(pdforMovieList.get(position).getName());
            recylerViewHolderPdfOrMovie.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Books and papers open in PdfViewActiviy with the link under pdf. This screen
                    // then finishes, so pressing back skips it.
                    if (list_type == NEWS_PAPER_READ || list_type==BOOK_READ) {
                        try {

                            Intent intent = new Intent(PdfMovieListActivity.this, PdfViewActiviy.class);
                            intent.putExtra("pdf",pdforMovieList.get(position).getLink());
                            startActivity(intent);
                            PdfMovieListActivity.this.finish();
                        }catch (Exception e){e.printStackTrace();}
                    }
                    else {
                        // Movies are handed through ACTION_VIEW to whatever app handles the link's
                        // URI, and this screen stays open.
                        Uri uri = Uri.parse(pdforMovieList.get(position).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return pdforMovieList.size();
        }
    }

    /**
     * Holds the name view of one list row.
     */
    public class RecylerViewHolderPdfOrMovie extends RecyclerView.ViewHolder {
        public TextView txtPdfCategoryName;

        public RecylerViewHolderPdfOrMovie(@NonNull View itemView) {
            super(itemView);
            txtPdfCategoryName = (TextView) itemView.findViewById(R.id.txtPdfCategoryName);
        }
    }
}
