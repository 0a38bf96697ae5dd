/*
 * Tells DiffUtil how two snapshots of pdfFile lists differ. Entries match by absolute path, and a
 * matched entry counts as unchanged only if equals holds. Both lists are kept by reference, not
 * copied.
 */
package helper;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import models.pdfFile;

public class FileDiffUtil extends DiffUtil.Callback
{

    private List<pdfFile> oldPdfFileList;
    private List<pdfFile> newPdfFileList;

    public FileDiffUtil(List<pdfFile> oldPdfFileList, List<pdfFile> newPdfFileList)
    {
        this.oldPdfFileList = oldPdfFileList;
        this.newPdfFileList = newPdfFileList;
    }

    @Override
    public int getOldListSize()
    {
        return oldPdfFileList.size();
    }

    @Override
    public int getNewListSize()
    {
        return newPdfFileList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {

        return oldPdfFileList.get(oldItemPosition).getAbsolutePath().equals(newPdfFileList.get(newItemPosition).getAbsolutePath());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        // pdfFile defines no equals, so this is object identity: a matched path counts as changed
        // unless both lists hold the same instance.
        return oldPdfFileList.get(oldItemPosition).equals(newPdfFileList.get(newItemPosition));
    }
}
