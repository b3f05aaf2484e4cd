/* Drawer "Feedback": a message the user writes, sent with the user's id, name and email to feedback.php. */
package com.app.faithappsrilanka;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.apicall.ServiceCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

    EditText edtFeedback;
    Button btnSendFeedback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_fragment, null);
        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Feedback");
        edtFeedback = (EditText) rootView.findViewById(R.id.edtFeedback);
        btnSendFeedback = (Button) rootView.findViewById(R.id.btnSendFeedback);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = edtFeedback.getText().toString().trim();
                // After trimming, whitespace-only text counts as empty: the field shows the error,
                // takes focus, and no request is sent.
                if (message.equals("")) {
                    edtFeedback.setError(getString(R.string.enter_feedback));
                    edtFeedback.requestFocus();
                    return;
                }
                // Every valid click starts its own task, with the activity as its context.
                new SendFeedbackTask(getActivity()).execute(message);
            }
        });
        return rootView;
    }

    /**
     * doInBackground runs the request off the main thread and stores the reply in responseStr;
     * onPostExecute reads that field on the main thread, and the returned String is always null
     * and unused.
     */
    class SendFeedbackTask extends AsyncTask<String, String, String> {
        String responseStr;
        Context mContext;

        public SendFeedbackTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = "http://www.mobileservice.example/app/service/feedback.php";
                // A missing profile makes the next lines throw; the catch prints it and leaves
                // responseStr null.
                UserProf userProf = PrefUtils.getCurrentUser(mContext);
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("user_id", String.valueOf(userProf.getUser_id())));
                params.add(new Pair<>("name", userProf.getName()));
                params.add(new Pair<>("email", userProf.getEmail()));
                // strings[0] is the trimmed message passed to execute.
                params.add(new Pair<>("message", strings[0]));
                System.out.println(url + PrefUtils.getQuery(params));
                responseStr = ServiceCall.post(url, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Success only when "status" is true; a missing status reads as false through
                // optBoolean.
                if (new JSONObject(responseStr).optBoolean("status")) {
                    // The text is cleared only on success, so after a failure the user can send it
                    // again unchanged.
                    edtFeedback.setText("");
                    Toast.makeText(mContext, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for a null reply, unparsable JSON, or a false status alike.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
