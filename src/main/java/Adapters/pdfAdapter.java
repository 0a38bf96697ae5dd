/*
 * Binds pdfFile items to rows inflated from one of two layouts, chosen by the grid preference read
 * in the constructor. Every row reads from the list field, which filterList replaces outright and
 * updatePdfFiles replaces after a DiffUtil pass has sent item-level changes. The star handler
 * writes through the dbHelper singleton, updates the model and the icon in place, then posts
 * FavouritePDFEvent on the default EventBus so subscribers can reload. The tap and long-press
 * handlers look up the holder's adapter position when the click happens, not the position it was
 * bound at, so a row moved by a diff still opens the right file.
 */
package Adapters;

import android.content.Context;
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

import helper.DataEventBus;
import helper.FileDiffUtil;
import helper.dbHelper;

import java.util.List;

import models.pdfFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows every PDF in a list or grid layout. The star toggles the favourite stored through
 * dbHelper, a tap forwards the file to the context's listener, and a long press opens a
 * BottomSheet for the file itself.
 */
public class pdfAdapter extends RecyclerView.Adapter<pdfAdapter.PdfViewHolder> {

    /**
     * Implemented by the hosting context and found only by the constructor's instanceof check, so
     * with any other context taps do nothing.
     */
    public interface OnPdfClickListener {
        void onPdfClicked(pdfFile pdfFile);
    }

    /**
     * Held by reference, not copied; filterList and updatePdfFiles swap the reference instead of
     * editing its contents.
     */
    private List<pdfFile> pdfFileList;
    private Context context;
    private boolean isGridOn;
    /**
     * Stays null when the context does not implement the interface; the tap handler checks for
     * that.
     */
    private OnPdfClickListener pdfClickListener;

    public pdfAdapter(Context context, List<pdfFile> pdfFileList) {
        this.context = context;
        this.pdfFileList = pdfFileList;
        // Read once, like the other adapters: a change of the preference needs a new adapter.
        this.isGridOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.GRID_VIEW, false);
        if (context instanceof OnPdfClickListener)
            pdfClickListener = (OnPdfClickListener) context;
    }

    @NonNull
    @Override
    public PdfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must define all five view ids the holder looks up, because the same holder
        // class serves either one.
        int layout = isGridOn ? R.layout.adapter_pdf_grid_fav : R.layout.adapter_pdf_fav;
        return new PdfViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return pdfFileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PdfViewHolder holder, int position) {
        pdfFile pdfFile = pdfFileList.get(position);
        String path = pdfFile.getAbsolutePath();

        holder.tvName.setText(pdfFile.getName());
        holder.tvParent.setText(path);
        // The length in bytes becomes a short human-readable size, formatted for the context's
        // locale.
        holder.tvSize.setText(Formatter.formatShortFileSize(context, pdfFile.getLength()));
        holder.ivStar.setImageResource(pdfFile.isFavourite() ? R.drawable.ic_baseline_star_24 : R.drawable.ic_baseline_star_border_24);
        holder.ivStar.setOnClickListener(view -> {
            dbHelper db = dbHelper.getInstance(context);
            // The new state comes from the database, not from the model's flag, so the toggle
            // follows what is stored even if the model is stale. A path with no favourite row
            // gives false, so favourite becomes true and the path is added.
            boolean favourite = !db.isFavourites(path);
            if (favourite)
                db.addFavouritePdf(path);
            else
                db.removeFavouritePdf(path);
            // Updating the model keeps a later rebind of this row showing the new star without a
            // reload.
            pdfFile.setFavourite(favourite);
            holder.ivStar.setImageResource(favourite ? R.drawable.ic_baseline_star_24 : R.drawable.ic_baseline_star_border_24);
            // The event carries no data, so subscribers must query the database again.
            EventBus.getDefault().post(new DataEventBus.FavouritePDFEvent());
        });

        holder.rlp.setOnClickListener(view -> {
            // getAdapterPosition returns -1 for a holder that was removed or is waiting for a
            // layout, and the check drops those clicks.
            if (pdfClickListener != null && holder.getAdapterPosition() >= 0)
                pdfClickListener.onPdfClicked(pdfFileList.get(holder.getAdapterPosition()));
        });

        holder.rlp.setOnLongClickListener(view -> {
            if (holder.getAdapterPosition() >= 0)
                showBottomPDFSettings(holder.getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    private void showBottomPDFSettings(int pos) {
        Bundle data = new Bundle();
        data.putString(BottomSheet.FROM_RECENT, pdfFileList.get(pos).getAbsolutePath());
        // Not from the recent list: the sheet's Delete removes the file itself.
        data.putBoolean("fromRecent", false);
        BottomSheet bottomSheet = new BottomSheet();
        bottomSheet.setArguments(data);
        // Requires the context to be an AppCompatActivity; any other context fails the cast.
        bottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheet.getTag());
    }

    /**
     * Keeps the caller's list without copying and redraws every row.
     */
    public void filterList(List<pdfFile> filteredList) {
        pdfFileList = filteredList;
        notifyDataSetChanged();
    }

    /**
     * DiffUtil.calculateDiff runs on the calling thread, so a large list blocks it for the length
     * of the comparison.
     */
    public void updatePdfFiles(List<pdfFile> updatedPdfFiles) {
        // The diff compares against the list still shown, so the field is replaced after dispatching.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FileDiffUtil(this.pdfFileList, updatedPdfFiles));
        diffResult.dispatchUpdatesTo(this);
        this.pdfFileList = updatedPdfFiles;
    }

    public class PdfViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvSize, tvParent;
        private RelativeLayout rlp;
        private ImageView ivStar;

        public PdfViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name_fav);
            tvSize = itemView.findViewById(R.id.tv_size_fav);
            tvParent = itemView.findViewById(R.id.tv_parent_fav);
            rlp = itemView.findViewById(R.id.rl_item_pdf_fav);
            ivStar = itemView.findViewById(R.id.iv_star_fav);
        }
    }
}
