/*
 * Lists notification messages in a RecyclerView hosted by FaithAppMainActivity. onCreateView sets
 * up an empty list and, when the device is connected, starts GetNotificationMessageTask.
 * setResponseFromService turns a JSON array into MessageItem objects and installs the adapter. The
 * inner adapter reads messageList directly, so the list and the adapter share that state.
 */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.GetNotificationMessageTask;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;

public class MessageFragment extends Fragment {
    RecyclerView notificationItemsRecyclerView;
    /**
     * setResponseFromService appends to this list and never clears it, so a second response adds
     * its items after the first.
     */
    ArrayList<MessageItem> messageList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.messagefragment, null);

        ((FaithAppMainActivity) getActivity()).setToolbarTitle("Message");
        notificationItemsRecyclerView = (RecyclerView) view.findViewById(R.id.notificationItemsRecyclerView);
        notificationItemsRecyclerView.setHasFixedSize(true);
        notificationItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The RecyclerView is assigned before this check because checkConnection anchors its
        // snackbar on it.
        if (checkConnection()) {
            new GetNotificationMessageTask(getActivity()).execute();
        }

        return view;
    }

    public void setResponseFromService(JSONArray jsonArray) {

        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is passed on as its JSON text. optJSONObject yields null for an
                    // element that is not an object, and the exception that follows ends the loop.
                    messageList.add(new MessageItem(jsonArray.optJSONObject(i).toString()));
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            // This sits in finally, so the adapter is installed even if parsing throws partway:
            // items parsed before the failure are shown, and a null or empty array gives an empty
            // list.
            MessageRecyclerAdapter messageRecycleAdapter = new MessageRecyclerAdapter();
            // The plain adapter is wrapped twice, AlphaInAnimationAdapter inside
            // ScaleInAnimationAdapter, and the RecyclerView holds the outer wrapper.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(messageRecycleAdapter);

            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            notificationItemsRecyclerView.setAdapter(scaleAdapter);
        }
    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(notificationItemsRecyclerView, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    public class MessageRecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView txtNotificationTitle;
        public TextView txtNotificationMessage;
        public TextView txtNotificationDate;

        public MessageRecyclerViewHolders(View itemView) {
            super(itemView);
            txtNotificationTitle = (TextView) itemView.findViewById(R.id.txtNotificationTitle);
            txtNotificationMessage = (TextView) itemView.findViewById(R.id.txtNotificationMessage);
            txtNotificationDate = (TextView) itemView.findViewById(R.id.txtNotificationDate);
        }
    }

    class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerViewHolders> {
        @Override
        public MessageRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_msg_item, null);
            return new MessageRecyclerViewHolders(view);
        }

        @Override
        public void onBindViewHolder(final MessageRecyclerViewHolders holder, final int position) {
            // Title and message go through PrefUtils.fromHtml, while the date is shown as plain
            // text.
            holder.txtNotificationTitle.setText(PrefUtils.fromHtml(messageList.get(position).getTitle()));
            holder.txtNotificationDate.setText(messageList.get(position).getDate());
            holder.txtNotificationMessage.setText(PrefUtils.fromHtml(messageList.get(position).getMessage()));
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }
}
