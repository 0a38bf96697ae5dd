/*
 * Lists recently opened PDFs in a list or grid layout, chosen once from the MainActivity.GRID_VIEW
 * preference when the adapter is built. Taps pass the row's pdfFile to the hosting Context if it
 * implements OnRecentPdfClickListener; long presses open a BottomSheet carrying the file's
 * absolute path. The backing list is replaced outright by filterList or through a DiffUtil pass in
 * updateData, and every position lookup reads whichever list is current.
 */
package Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.km.projectapp.MainActivity;
import com.km.projectapp.R;

import fragment.BottomSheet;

import helper.FileDiffUtil;
import helper.dbHelper;

import java.util.List;

import models.pdfFile;

public class RecentPdfAdapter extends RecyclerView.Adapter<RecentPdfAdapter.RecentViewHolder> {

    public interface OnRecentPdfClickListener {
        void onRecentPdfClicked(pdfFile pdfFile);
    }

    private List<pdfFile> pdfFilesList;
    private Context context;
    private boolean isGridOn = false;
    private OnRecentPdfClickListener recentPdfClickListener;

    public RecentPdfAdapter(Context context, List<pdfFile> pdfFilesList) {
        this.context = context;
        this.pdfFilesList = pdfFilesList;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Fixed for this adapter's life; onCreateViewHolder and RecentViewHolder both read it, so
        // they always agree on which layout a holder came from.
        this.isGridOn =sharedPreferences.getBoolean(MainActivity.GRID_VIEW, false);
        if (this.context instanceof OnRecentPdfClickListener) {
            recentPdfClickListener = (OnRecentPdfClickListener) context;
        }
    }

    /**
     * The given list becomes the backing list and every row rebinds; no diff or animation runs.
     */
    public void filterList(List<pdfFile> recent_data) {
        pdfFilesList = recent_data;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(isGridOn)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recent_pdf_grid, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recent_pdf, parent, false);
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        pdfFile pdfFile = pdfFilesList.get(position);
        String name = pdfFile.getName();
        String parent = pdfFile.getParent();
        long size = pdfFile.getLength();
        dbHelper db = dbHelper.getInstance(context);

        holder.tvName.setText(name);
        // Shows the full path as parent plus name, so "/storage/docs" and "a.pdf" give
        // "/storage/docs/a.pdf".
        holder.tvParent.setText(String.format("%s/%s",parent,pdfFile.getName()));
        holder.tvSize.setText(Formatter.formatShortFileSize(context, size));

        // The position is read when tapped because DiffUtil updates can shift a row without
        // rebinding it; pdfClickedRecent ignores -1.
        holder.ralp_recent.setOnClickListener(v -> {
            pdfClickedRecent(holder.getAdapterPosition());
        });


        holder.ralp_recent.setOnLongClickListener(v -> {
            // -1 means the row is being removed or not yet laid out, and the list lookup would
            // fail on it.
            if(holder.getAdapterPosition() >= 0)
                showRecentBottomPDFSettings(holder.getAdapterPosition());
            return true;
        });


    }

    /**
     * Requires context to be an AppCompatActivity, whose fragment manager shows the sheet; the
     * path is passed under BottomSheet.FROM_RECENT with "fromRecent" set to true.
     */
    private void showRecentBottomPDFSettings(int pos) {
        pdfFile pdfFile = pdfFilesList.get(pos);
        String clickedPdfPath = pdfFile.getAbsolutePath();
        Bundle data = new Bundle();
        data.putString(BottomSheet.FROM_RECENT, clickedPdfPath);
        data.putBoolean("fromRecent",true);
        BottomSheet bottomSheet = new BottomSheet();
        bottomSheet.setArguments(data);
        bottomSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), bottomSheet.getTag());
    }

    private void pdfClickedRecent(int position) {
        if(recentPdfClickListener != null && position >= 0) {
            recentPdfClickListener.onRecentPdfClicked(pdfFilesList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return pdfFilesList.size();
    }

    public void updateData(List<pdfFile> pdfFilesList) {
        // Diffs the old field against the new list before replacing the field, since FileDiffUtil
        // needs both.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FileDiffUtil(this.pdfFilesList, pdfFilesList));
        diffResult.dispatchUpdatesTo(this);
        this.pdfFilesList = pdfFilesList;

    }
    public class RecentViewHolder extends RecyclerView.ViewHolder {

        public ImageView gridImg;
        private TextView tvName,tvSize, tvParent, tvLastModified;
        private RelativeLayout ralp_recent;
        private ImageView iv_star_recent;
        public RecentViewHolder(@NonNull View itemView) {
            super(itemView);

            // grid_image is looked up only for the grid layout; in list mode gridImg stays null.
            if(isGridOn)
                gridImg = itemView.findViewById(R.id.grid_image);
            tvName = itemView.findViewById(R.id.tv_name_recent);
            tvSize = itemView.findViewById(R.id.tv_size_recent);
            tvParent = itemView.findViewById(R.id.tv_parent_recent);
            ralp_recent = itemView.findViewById(R.id.rl_item_pdf_recent);
            tvLastModified = itemView.findViewById(R.id.tv_lm_recent);
        }
    }
}
