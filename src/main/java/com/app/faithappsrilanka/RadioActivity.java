/*
 * Streams radio stations from the shared PrefUtils.RADIO_LIST, shown as a two-column grid with a
 * play/pause icon on each card. One static MediaPlayer and three static flags hold the playback
 * state, so a new instance of this activity picks up whatever is already playing. A tap goes from
 * DataAdapter's click listener to playPauseFunction. That call either runs the Player task, which
 * sets the stream URL and prepares it on a background thread before starting it on the UI thread,
 * or it resumes or pauses the prepared player directly. Switching to another station stops and
 * resets the player first, so the new URL can be set; while a station still prepares, its Player
 * is left to finish and the new one resets the player on the same background thread.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RadioActivity extends AppCompatActivity {

    /**
     * Static and created lazily in onCreate, so one player is shared by every instance and keeps
     * playing after this activity finishes.
     */
    static MediaPlayer mediaPlayer;
    /**
     * True while the player has no prepared source: at first launch, after a stream completes, and
     * after a station switch. It sends playPauseFunction down the Player path and is set false in
     * Player.onPostExecute once a prepare succeeds.
     */
    static boolean initialStage = true;
    /**
     * True once playback has been requested. playPauseFunction flips it right away, before any
     * preparation finishes.
     */
    static boolean playPause;
    /**
     * Index of the station tapped last. It defaults to 0, so a first tap on item 0 takes the
     * same-station branch, with no stop or reset.
     */
    static int hitRadioPosition;
    /**
     * The Player run last, until its onPostExecute; an earlier one that finishes meanwhile leaves
     * the player to it.
     */
    static Player preparing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.radio_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        toolbar.setTitle("Radio");
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the first onCreate builds the player; later ones reuse it with its current source
        // and state.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        ImageView imgRadioBanner = (ImageView) findViewById(R.id.imgRadioBanner);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        // The adapter and playPauseFunction both index PrefUtils.RADIO_LIST, so grid positions and
        // list positions must stay in step.
        RecyclerView.Adapter adapter = new DataAdapter(getApplicationContext(), PrefUtils.RADIO_LIST);
        recyclerView.setAdapter(adapter);

        String mobiBannerUrl = PrefUtils.getImageItem("Radio Bottom Ad Banner").getSplash_icons();
        // The banner loads only for a non-empty URL. A load error is only printed and leaves the
        // ImageView as it was.
        if (mobiBannerUrl != null && !mobiBannerUrl.equals("")) {
            Picasso.with(RadioActivity.this)
                    .load(mobiBannerUrl)
                    .into(imgRadioBanner, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            System.out.println("Error to loding image from server");
                        }
                    });


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only finishes the activity; the static player is not touched, so audio
        // keeps playing.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * <p>
     * This method is use for showing progress
     */
    void showprogress() {
        // Shows a dialog with a counter that a scheduler thread raises once a second while
        // initialStage is true. For example, the text goes from empty to "1", then "2". The first
        // tick after initialStage turns false dismisses the dialog and stops the scheduler.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("");
        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.spinner_percentage, null);
        final TextView textView = (TextView) view.findViewById(R.id.txtPercentage);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
// This schedule a runnable task every second
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (initialStage) {

                    Integer counter = 0;
                    // Empty text counts as 0; anything else is parsed, so the text must stay
                    // numeric.
                    counter = textView.getText().toString().equals("") ? 0 : Integer.valueOf(textView.getText().toString());
                    counter++;
                    textView.setText(counter + "");

                } else {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                    scheduler.shutdownNow();
                }

            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * <p>
     * This method is use for play/pause  radio
     *
     * @param position
     */

    void playPauseFunction(int position) {
        // Not playing and unprepared starts Player; not playing but prepared resumes; playing
        // pauses. playPause is toggled in every case.
        if (!playPause) {
            if (initialStage) {
                // position indexes RADIO_LIST. Playback begins only later, in
                // Player.onPostExecute.
                (preparing = new Player()).execute(PrefUtils.RADIO_LIST.get(position).getUrlStr());
            } else {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }
            playPause = true;
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    /**
     * The constructor shows the spinner on the caller's thread before execute. doInBackground does
     * the blocking reset, setDataSource and prepare, and onPostExecute marks the player prepared and
     * starts playback unless a pause came meanwhile; a failed prepare leaves it unprepared.
     */
    class Player extends AsyncTask<String, Integer, Boolean> {

        TransparentProgressDialog progressDialog = new TransparentProgressDialog(RadioActivity.this, false);
        Toast mytoast;
        private int playerCounter;

        public Player() {
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared = false;

            try {
                // setDataSource works only on an idle player. A station switch stops and resets it
                // first, but not while an earlier Player prepares, so the reset is done here too.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(params[0]);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    // At the end of a stream this puts the flags and the player back in the idle
                    // state, so the next tap prepares from scratch.
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        initialStage = true;
                        playPause = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                // A synchronous prepare that blocks until the stream is ready; this is why it runs
                // in doInBackground.
                mediaPlayer.prepare();
                prepared = true;

            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.d("Prepared", "//" + aBoolean);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (preparing != this) {
                return;
            }
            preparing = null;
            if (!aBoolean) {
                // Unprepared: the next tap prepares again, and the icon goes back to play.
                playPause = false;
                ((RecyclerView) findViewById(R.id.card_recycler_view)).getAdapter().notifyDataSetChanged();
                return;
            }
            if (playPause) {
                mediaPlayer.start();
            }
            // Marks the player as prepared, so later taps on the same station resume or pause
            // instead of preparing again. This also ends the counter loop in showprogress.
            initialStage = false;

        }
    }

    /**
     * An inner class, so it can call playPauseFunction and read the shared static flags.
     */
    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        private Context context;
        private ArrayList<RadioItem> radioList;

        public DataAdapter(Context context, ArrayList<RadioItem> radioList) {
            this.radioList = radioList;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radio_item, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            holder.txtRadioName.setText(radioList.get(position).getName());

            // A null or empty URL, or a failed load, falls back to the built-in radio drawable.
            // Loaded images are resized to 240x120.
            if (radioList.get(position).getImageUrl() != null && !radioList.get(position).getImageUrl().equals("")) {
                Picasso.with(context).load(radioList.get(position).getImageUrl())
                        .error(R.drawable.radio_on_off_large)
                        .resize(240, 120)
                        .into(holder.imgRadioImage);
            } else {
                holder.imgRadioImage.setImageResource(R.drawable.radio_on_off_large);
            }

            // Only the station tapped last shows the pause icon, and only while playPause is true.
            if (playPause && hitRadioPosition == position) {
                holder.imgPlaypause.setImageResource(R.drawable.pause_icon);
            } else {
                holder.imgPlaypause.setImageResource(R.drawable.play_icon);
            }

            holder.imgPlaypause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on the same station just toggles. A tap on another station clears the
                    // flags and stops and resets the player first, unless a station still prepares.
                    // Example: station 0 is playing and station 2 is tapped, so initialStage=true,
                    // playPause=false, the player is reset, and Player runs with station 2's URL.
                    if (hitRadioPosition == position) {
                        playPauseFunction(position);
                    } else {
                        initialStage = true;
                        playPause = false;
                        if (preparing == null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        playPauseFunction(position);

                    }
                    // Stored after the call. notifyDataSetChanged then rebinds every card, so the
                    // previous station's icon goes back to play.
                    hitRadioPosition = position;
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return radioList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            private TextView txtRadioName;
            private ImageView imgRadioImage;
            private ImageView imgPlaypause;

            public ViewHolder(View itemView) {
                super(itemView);
                txtRadioName = (TextView) itemView.findViewById(R.id.txtRadioName);
                imgRadioImage = (ImageView) itemView.findViewById(R.id.imgRadioImage);
                imgPlaypause = (ImageView) itemView.findViewById(R.id.imgPlaypause);
            }
        }
    }
}
