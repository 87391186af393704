/*
 * Lists the stored credentials as selectable text rows and reports the tapped row to a listener. A
 * row is shown only when its credential has an app address; other rows stay in the list but are
 * collapsed to zero size, so row positions still match list indexes. The credential that is
 * currently selected is drawn in blue and the rest in gray.
 */
package com.velvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.app.MyApplication;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.OnItemClickListener;
import com.velvaza.model.Credentials;

import java.util.ArrayList;
import java.util.Objects;

public class SimpleTextViewAdapter extends RecyclerView.Adapter<SimpleTextViewAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType: 1 for a shown row and 2 for a collapsed one.
     */
    int showCred=1, hideCred=2;
    ArrayList<Credentials> credentials;
    OnItemClickListener onItemClickListener;
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public SimpleTextViewAdapter(Context context, ArrayList<Credentials> credentials, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.credentials = credentials;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return credentials.size();
    }


    @Override
    public SimpleTextViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simpletextview, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final SimpleTextViewAdapter.ViewHolder mViewHolder, int position) {
        // The type is computed again from the credential, so an app address added later shows the
        // row on the next bind.
        if(getItemViewType(position) == showCred) {
            Credentials mCredentials = credentials.get(position);
            // The title puts the formatted user text on one line and "(domain-application)" on the
            // next.
            mViewHolder.tvTitle.setText(MyApplication.getInstance().getUserText(context, mCredentials.getUserxml()) + "\n" +
                    "(" + mCredentials.getDomainName() + "-" + mCredentials.getApplication() + ")");

            // Compares auto ids with Objects.equals to find the current credential.
            if (Objects.equals(MyApplication.getInstance().getCurrentCredentials(context).getAutoid(), mCredentials.getAutoid()))
                mViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.fonts_blue_color));
            else
                mViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.fonts_gray_color));

            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported index counts collapsed rows too, so it can index the
                    // credentials list directly.
                    onItemClickListener.onItemClick(mViewHolder.getLayoutPosition());
                }
            });

            // Full width and content height are set for a shown row.
            mViewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Credentials without an app IP are collapsed to zero size
            mViewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // An address that is null or empty marks the row as hidden; any other value shows it.
        if(credentials.get(position).getAppIp() != null && !credentials.get(position).getAppIp().isEmpty()) {
            return showCred;
        } else {
            return hideCred;
        }
    }

    /**
     * The id is the row index, so ids change when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
