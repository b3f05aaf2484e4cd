/*
 * Shows the PDF at the extra "pdf" inside the app: downloads it to the cache folder, opens it with the
 * platform PdfRenderer and draws each page into a row of a list as it scrolls into view.
 */
package com.app.faithappsrilanka;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Steps run in a fixed order: onCreate starts DownloadPdfTask, whose onPostExecute creates the
 * shared pdfRenderer before setting PageAdapter, which reads the page count and pages from it, and
 * onDestroy closes the renderer.
 */
public class PdfViewActiviy extends AppCompatActivity {
    RecyclerView pdfPagesRecyclerView;
    TextView txtNoDataFound;
    PdfRenderer pdfRenderer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pdfPagesRecyclerView = (RecyclerView) findViewById(R.id.pdfPagesRecyclerView);
        pdfPagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtNoDataFound = (TextView) findViewById(R.id.txtNoDataFound);
        // The extra must be a URL string. A missing or malformed one makes new URL throw inside
        // the task, which ends in the no-data view.
        new DownloadPdfTask().execute(getIntent().getStringExtra("pdf"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
    }

    class DownloadPdfTask extends AsyncTask<String, Void, File> {
        /**
         * Shown in the task's constructor, so the dialog is visible from creation until
         * onPostExecute dismisses it.
         */
        TransparentProgressDialog progressDialog = new TransparentProgressDialog(PdfViewActiviy.this, false);

        DownloadPdfTask() {
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Any 4xx or 5xx status ends the download with null, which onPostExecute shows as
                // no data.
                if (connection.getResponseCode() >= 400) {
                    return null;
                }
                // Every download writes to the same cache file view.pdf, overwriting the previous
                // one.
                File file = new File(getCacheDir(), "view.pdf");
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[64 * 1024];
                int length;
                // Copies in 64 KiB chunks until read signals the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early return and the exception.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (file != null) {
                try {
                    // PdfRenderer needs a seekable file descriptor, so the whole file is
                    // downloaded before opening. If opening fails, execution falls through to the
                    // no-data view below.
                    pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                    pdfPagesRecyclerView.setAdapter(new PageAdapter());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pdfPagesRecyclerView.setVisibility(View.GONE);
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(PdfViewActiviy.this).inflate(R.layout.pdf_page_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            PdfRenderer.Page page = pdfRenderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Each page fills the screen width and keeps its aspect ratio. A 612 × 792 page on a
            // 1080-pixel screen gives 1080 × 792 / 612 = 1397 pixels high, because integer
            // division drops the fraction.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // Pages are rendered onto a white background, because areas the page does not paint
            // would otherwise stay transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so the page is closed before the
            // next bind opens another.
            page.close();
            holder.imgPdfPage.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // Read only after pdfRenderer is set, because the adapter is attached only after the
            // renderer opens.
            return pdfRenderer.getPageCount();
        }
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPdfPage;

        PageViewHolder(View itemView) {
            super(itemView);
            // The row layout's root view is itself the ImageView.
            imgPdfPage = (ImageView) itemView;
        }
    }
}
