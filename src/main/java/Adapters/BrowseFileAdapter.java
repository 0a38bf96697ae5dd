/*
 * Binds a list of pdfFile entries, folders and PDFs alike, to RecyclerView rows and reports row
 * taps to the hosting Context when it implements OnBrowsePdfClickListener. onBindViewHolder fills
 * each row and wires its click to BrowsePdfClicked, which looks the entry up in the current
 * pdfFileList. updateData replaces that list and uses FileDiffUtil so only the rows that changed
 * are updated.
 */
package Adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.km.projectapp.R;

import helper.FileDiffUtil;

import java.util.List;

import models.pdfFile;

public class BrowseFileAdapter extends RecyclerView.Adapter<BrowseFileAdapter.BrowseFileViewHolder> {

    /**
     * Callback the hosting Context implements to receive the pdfFile behind a tapped row.
     */
    public interface OnBrowsePdfClickListener {
        void onBrowsePdfClicked(pdfFile pdfFile);
    }

    private List<pdfFile> pdfFileList;
    private Context context;
    public boolean isGridViewOn;
    public OnBrowsePdfClickListener browsePdfClickListener;

    public BrowseFileAdapter(Context context, List<pdfFile> pdfFileList) {
        this.context = context;
        this.pdfFileList = pdfFileList;
        // The listener is only ever taken from the Context; if the Context doesn't implement the
        // interface, taps are dropped.
        if (context instanceof OnBrowsePdfClickListener)
            browsePdfClickListener = (OnBrowsePdfClickListener) context;
    }

    /**
     * position must index the current pdfFileList; NO_POSITION (-1), for a row being removed or not
     * yet laid out, is ignored.
     */
    public void BrowsePdfClicked(int position) {
        if (browsePdfClickListener != null && position >= 0)
            browsePdfClickListener.onBrowsePdfClicked(pdfFileList.get(position));
    }
    @NonNull
    @Override
    public BrowseFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_browse_pdf, parent, false);
        return new BrowseFileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return pdfFileList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BrowseFileViewHolder holder, int position) {
        pdfFile file = pdfFileList.get(position);
        String name = file.getName();
        Long size = file.getLength();
        holder.tvFileName.setText(name);
        // Folders show a folder icon and their item count, such as "5 items"; files show the PDF
        // icon and a short formatted size. Both show the path as parent plus name, so parent
        // "/storage/docs" and name "a.pdf" read "/storage/docs/a.pdf".
        if(file.isDirectory()) {

            holder.ivPdf.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_folder_yellow_24));
            int numItems = file.getNoOfItems();
            holder.tvSize.setText(numItems +" items");
            holder.tvParent.setText(String.format("%s/%s",file.getParent(),file.getName()));
        } else if(!file.isDirectory()){

            holder.ivPdf.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_baseline_picture_as_pdf_24));
            holder.tvParent.setText(String.format("%s/%s",file.getParent(),file.getName()));
            holder.tvSize.setText(Formatter.formatShortFileSize(context,size));
        }
        // The position is read at tap time, not captured at bind time, because DiffUtil updates
        // can move a row without rebinding it.
        holder.rl_browse.setOnClickListener(v -> BrowsePdfClicked(holder.getAdapterPosition()));
    }



    public  void updateData(List<pdfFile>pdfFileList) {
        // The diff needs the old list still in the field, so the field is replaced only after the
        // updates are computed and dispatched; the rebinding that follows reads the new list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FileDiffUtil(this.pdfFileList, pdfFileList));
        diffResult.dispatchUpdatesTo(this);
        this.pdfFileList = pdfFileList;
    }
    class BrowseFileViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFileName, tvSize, tvParent;
        private RelativeLayout rl_browse;
        private ImageView ivPdf;

        public BrowseFileViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_name_browse);
            tvSize = itemView.findViewById(R.id.tv_size_browse);
            tvParent = itemView.findViewById(R.id.tv_parent_browse);
            rl_browse = itemView.findViewById(R.id.rl_item_pdf_browse);
            ivPdf = itemView.findViewById(R.id.iv_image_browse);
        }
    }

}
