/*
 * Shows favourite PDFs as list or grid rows with a star that toggles the file's favourite entry in
 * dbHelper, keyed by absolute path, then posts a DataEventBus.FavouritePDFEvent so other screens
 * can refresh. A tap goes to the hosting Context through OnFavouritePdfClickListener, and a long
 * press opens a BottomSheet for that file. The rows can be swapped wholesale with setPdfFileList
 * or filterList, or through a DiffUtil pass in updatePdfFiles; every lookup by position reads the
 * current pdfFileList.
 */
package Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.HapticFeedbackConstants;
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

import java.util.ArrayList;
import java.util.List;

import models.pdfFile;

import org.greenrobot.eventbus.EventBus;

public class FavouritesPdfAdapter extends RecyclerView.Adapter<FavouritesPdfAdapter.FavouritesViewHolder> {
    private List<pdfFile> pdfFileList;
    private Context context;
    private OnFavouritePdfClickListener favouritePdfClickListener;
    private List<pdfFile> pdfFileListFiltered;
    private String lastFilter = "";
    /**
     * Read once from default SharedPreferences in the constructor and used only when inflating
     * rows, so a change to MainActivity.GRID_VIEW takes effect only in a new adapter.
     */
    private boolean isGridOn;
    public FavouritesPdfAdapter() {
    }

    public interface OnFavouritePdfClickListener {
        void onFavClicked(pdfFile pdfFile);
    }

    public FavouritesPdfAdapter(Context context, List<pdfFile> pdfFileList) {
        this.context = context;
        this.pdfFileList = pdfFileList;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.isGridOn = sharedPreferences.getBoolean(MainActivity.GRID_VIEW, false);
        // Taps are forwarded only when the Context implements the listener; otherwise
        // favouritePdfClicked does nothing.
        if (context instanceof OnFavouritePdfClickListener)
            favouritePdfClickListener = (OnFavouritePdfClickListener) context;
        this.pdfFileListFiltered = new ArrayList<>();
    }

    @NonNull
    @Override
    public FavouritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both the grid and the list layout must contain every view id that FavouritesViewHolder
        // looks up.
        if (isGridOn)
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pdf_grid_fav, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pdf_fav, parent, false);

        return new FavouritesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return pdfFileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesViewHolder holder, int position) {
        pdfFile pdfFile = pdfFileList.get(position);
        dbHelper db = dbHelper.getInstance(context);
        String parent = pdfFile.getAbsolutePath();
        String name = pdfFile.getName();
        Long size = pdfFile.getLength();



        holder.tvName_fav.setText(name);
        holder.tvParent.setText(String.format("%s/%s",pdfFile.getParent(),name));
        holder.tvSize_fav.setText(Formatter.formatShortFileSize(context, size));
            if(pdfFile.isFavourite())
                holder.iv_fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_star_24));
        // The toggle asks dbHelper for the current state at tap time instead of using
        // pdfFile.isFavourite(), so repeated taps alternate between add and remove even though the
        // bound pdfFile is not updated.
        holder.iv_fav.setOnClickListener(view -> {
            if(db.isFavourites(parent)) {
                db.removeFavouritePdf(parent);
                holder.iv_fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_star_border_24));

            }
            else {
                db.addFavouritePdf(parent);
                holder.iv_fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_star_24));
            }
            // Posted after either branch, so subscribers hear of additions and removals alike.
            EventBus.getDefault().post(new DataEventBus.FavouritePDFEvent());
        });

        holder.rlp_fav.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            favouritePdfClicked(holder.getAdapterPosition());
        });

        holder.rlp_fav.setOnLongClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // A row being removed reports -1, which would make the list lookup in
            // showBottomPDFSettings fail, so that case is skipped.
            if(holder.getAdapterPosition() >= 0)
                showBottomPDFSettings(holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * Requires context to be an AppCompatActivity, since its fragment manager hosts the sheet. The
     * file's absolute path goes in under BottomSheet.FROM_RECENT with the "fromRecent" flag set to
     * true, the same arguments RecentPdfAdapter sends.
     */
    private void showBottomPDFSettings(int pos) {
        pdfFile pdfFile = pdfFileList.get(pos);
        String clickedPdfPath = pdfFile.getAbsolutePath();
        Bundle data = new Bundle();
        data.putString(BottomSheet.FROM_RECENT, clickedPdfPath);
        data.putBoolean("fromRecent",true);
        BottomSheet bottomSheet = new BottomSheet();
        bottomSheet.setArguments(data);
        bottomSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), bottomSheet.getTag());
    }

    /**
     * Replaces the list without diffing, so every row rebinds and no item animations run.
     */
    public void setPdfFileList(List<pdfFile> pdfFileList) {
        this.pdfFileList = pdfFileList;
        notifyDataSetChanged();

    }
    public List<pdfFile> getPdfFileListFiltered() {
        return pdfFileListFiltered;
    }
    public void favouritePdfClicked(int position) {
        // A tap on a row being removed or not yet laid out gives -1 and is ignored.
        if(favouritePdfClickListener != null && position >= 0)
            favouritePdfClickListener.onFavClicked(pdfFileList.get(position));
    }



    /**
     * Same effect as setPdfFileList: the given filtered list itself becomes the backing list.
     */
    public void filterList(List<pdfFile> filteredList) {
        pdfFileList = filteredList;
        notifyDataSetChanged();
    }

    public void updatePdfFiles(List<pdfFile> updatedPdfFiles) {
        // The diff compares the list still in the field with the new one, so the field is swapped
        // only after the updates are dispatched.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FileDiffUtil(this.pdfFileList, updatedPdfFiles));
        diffResult.dispatchUpdatesTo(this);
        this.pdfFileList = updatedPdfFiles;

    }


    public class FavouritesViewHolder extends RecyclerView.ViewHolder {
        public TextView  tvName_fav, tvSize_fav, tvParent, tvlm_fav;
        public RelativeLayout rlp_fav;
        public ImageView ivImage, iv_fav;
        public FavouritesViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName_fav = itemView.findViewById(R.id.tv_name_fav);
            tvSize_fav = itemView.findViewById(R.id.tv_size_fav);
            tvParent = itemView.findViewById(R.id.tv_parent_fav);
            rlp_fav = itemView.findViewById(R.id.rl_item_pdf_fav);
            ivImage = itemView.findViewById(R.id.iv_image_fav);
            iv_fav = itemView.findViewById(R.id.iv_star_fav);
        }
    }

}
