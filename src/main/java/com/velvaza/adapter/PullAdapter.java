/*
 * Lists pending authentication requests pulled for the user and opens the matching approval screen
 * when one is tapped. The screen depends on the request's extra-security value, and the request
 * travels to that screen as its Gson-serialised JSON. After a tap the hosting activity is finished
 * and the row is removed from the shared list.
 */
package com.velvaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class PullAdapter extends RecyclerView.Adapter<PullAdapter.ViewHolder>{
    OnItemClickListener onItemClickListener;
    Context context;
    ArrayList<NotificationModel> list;

    /**
     * The list reference is kept, so removals on tap also change the caller's list.
     */
    public PullAdapter(Context context, ArrayList<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtDate, mTxtTime, mTxtName, mTxtOrgName, mTxtAppName, mTxtIp, mTxtLocation;
        public ViewHolder(View itemView) {
            super(itemView);
            mTxtDate = itemView.findViewById(R.id.txt_date);
            mTxtTime = itemView.findViewById(R.id.txt_time);
            mTxtName = itemView.findViewById(R.id.txt_name);
            mTxtOrgName = itemView.findViewById(R.id.txt_org_name);
            mTxtAppName = itemView.findViewById(R.id.txt_app_name);
            mTxtIp = itemView.findViewById(R.id.txt_ip);
            mTxtLocation = itemView.findViewById(R.id.txt_country);
        }
    }



    @Override
    public PullAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pull, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final PullAdapter.ViewHolder holder, final int position) {

        // Null fields are shown as empty text rather than left unset, which also clears text left
        // from a reused row.
        holder.mTxtName.setText(MyApplication.getInstance().getUserText(context, list.get(position).getUser() != null ? list.get(position).getUser() : ""));
        holder.mTxtOrgName.setText(list.get(position).getOrganization() != null ? list.get(position).getOrganization() : "");
        holder.mTxtAppName.setText(list.get(position).getAppName() != null ? list.get(position).getAppName() : "");
        holder.mTxtIp.setText(list.get(position).getIP() != null ? list.get(position).getIP() : "");
        // Date and time are both derived from the same date field by Utilities, and a null result
        // becomes empty text.
        holder.mTxtDate.setText(Utilities.convertDate(list.get(position).getDate()) != null ? Utilities.convertDate(list.get(position).getDate()) : "");
        holder.mTxtTime.setText(Utilities.convertTime(list.get(position).getDate()) != null ? Utilities.convertTime(list.get(position).getDate()) : "");
        // Shows the city followed by a comma when a city is set, otherwise the country, otherwise
        // nothing.
        holder.mTxtLocation.setText((list.get(position).getCity() != null && !list.get(position).getCity().isEmpty() ? list.get(position).getCity() + "," :
                list.get(position).getCountry() != null && !list.get(position).getCountry().isEmpty() ? list.get(position).getCountry() : ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows below a removed one keep their old bind, so the tapped row is read at its current position.
                int position = holder.getLayoutPosition();
                try {
                    Gson gson = new Gson();
                    // The model is serialised once; the string is passed as an extra, and the
                    // parsed object is stored only on the plain request path.
                    String notificationDetails = gson.toJson(list.get(position), NotificationModel.class);
                    JSONObject jsonObject = new JSONObject(notificationDetails);


                    // A null value opens the request screen marked as coming from a pull, "true"
                    // opens the extra-security screen and "deny" opens the update-mail screen; any
                    // other value opens nothing but the row is still removed.
                    if (list.get(position).getExtraSecurity() == null) {

                        AuthPushUtil.saveNotificationData(context, jsonObject);
                        Intent notificationIntent = new Intent(context, RequestActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        notificationIntent.putExtra("Notification_Details", notificationDetails);
                        notificationIntent.putExtra("from", context.getString(R.string.pull));
                        // The context is cast to an Activity to finish it, so this adapter needs
                        // an Activity context.
                        context.startActivity(notificationIntent);
                        ((Activity) context).finish();
                    } else if (list.get(position).getExtraSecurity().equalsIgnoreCase("true")) {

                        Intent extraIntent = new Intent(context, ExtraSecurityActivity.class);
                        extraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        extraIntent.putExtra("Notification_Details", notificationDetails);
                        context.startActivity(extraIntent);
                        ((Activity) context).finish();
                    } else if (list.get(position).getExtraSecurity().equalsIgnoreCase("deny")) {
                        Intent updateMail = new Intent(context, UpdateMail.class);
                        updateMail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        updateMail.putExtra("Notification_Details", notificationDetails);
                        context.startActivity(updateMail);
                        ((Activity) context).finish();
                    }

                    // Removing the item and notifying only that row keeps the list and the view in
                    // step.
                    int itemPosition = holder.getLayoutPosition();
                    list.remove(itemPosition);
                    notifyItemRemoved(itemPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
