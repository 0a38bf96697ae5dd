/*
 * Shows a bottom sheet of actions (rename, delete, share and details) for one PDF file whose path
 * arrives in the fragment arguments. setupDialog must run first: it reads the arguments into
 * pdfPath, fileName, parent and fromRecent, and wires the four rows to onClick, which dispatches
 * by view id. Delete either drops the entry from the recent list or removes the file itself.
 * Rename and delete also move or remove the cached thumbnail and, once a media scan finishes, post
 * an EventBus event so list screens reload. Swiping the sheet fully away dismisses the fragment.
 */
package fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.km.projectapp.R;

import helper.DataEventBus;
import helper.Utility;
import helper.dbHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Last path segment of pdfPath, extension included; it is replaced after a successful rename
     * and shown in the title, the delete dialog and the details dialog.
     */
    private String fileName;
    public static String PDF_PATH = "com.km.projectapp.PDF_PATH";
    /**
     * Static, so every instance, and any class reading BottomSheet.pdfPath, sees the path of
     * whichever sheet ran setupDialog or renamed a file last.
     */
    public static String pdfPath;
    /**
     * Argument key that setupDialog reads the file path from; the boolean flag is read from the
     * separate literal key fromRecent.
     */
    public static final String FROM_RECENT = "com.km.projectapp.FROM_RECENT";
    Context context;
    /**
     * Boxed flag set in setupDialog; deletePDF unboxes it, so setupDialog must have run before any
     * row is clicked.
     */
    Boolean fromRecent;
    String filename;
    /**
     * Directory of pdfPath, used as the target directory of a rename and in the details path; it
     * is not updated on rename, because a rename keeps the file in the same folder.
     */
    String parent;
    TextView textView;


    public BottomSheet(){}


    /**
     * From the recent list, only the recent entry is removed and DeleteRecentPdfEvent is posted,
     * leaving the file on disk; otherwise the confirmation dialog deletes the file itself.
     */
    public void deletePDF(){
        if(fromRecent) {
            dbHelper.getInstance(context).deleteRecentPDF(pdfPath);
            EventBus.getDefault().post(new DataEventBus.DeleteRecentPdfEvent());
        }else{
            deleteDialog();
        }

    }

    /**
     * Behavior of the sheet container in its coordinator layout, captured in setupDialog so the
     * hide callback can be attached to it.
     */
    CoordinatorLayout.Behavior behavior;
    /**
     * Only STATE_HIDDEN is handled: dismissing there removes the fragment and its dialog once the
     * user swipes the sheet away. Sliding needs no action.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            dismiss();
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Arguments must be present and carry a path; new File(null) throws NullPointerException,
        // so a sheet opened without a path fails here.
        Bundle args = getArguments();
        pdfPath = args.getString(FROM_RECENT);

        // Example: for /storage/Docs/report.pdf, fileName becomes report.pdf and parent becomes
        // /storage/Docs.
        fileName = new File(pdfPath).getName();
        parent = new File(pdfPath).getParent();
        fromRecent = args.getBoolean("fromRecent");

        context = getContext();

        View contentView = View.inflate(context, R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);
        textView = contentView.findViewById(R.id.textView_bottom);
        textView.setText(fileName);
        // contentView only gets a parent once setContentView has placed it in the dialog's sheet
        // container, so this lookup must follow that call; the cast holds because that container
        // sits in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        behavior = layoutParams.getBehavior();
        contentView.findViewById(R.id.ll_rename).setOnClickListener(this);
        contentView.findViewById(R.id.ll_delete).setOnClickListener(this);
        contentView.findViewById(R.id.ll_share).setOnClickListener(this);
        contentView.findViewById(R.id.ll_details).setOnClickListener(this);

        // The instanceof check skips the callback when the container has some other behavior or
        // none.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
    }


    /**
     * The file is removed only when the positive button is pressed. On success the cached
     * thumbnail, named after the file without its extension, is removed too: with
     * removePdfExtension giving report, report.pdf maps to <cache>/Thumbnails/report.jpg.
     */
    public void deleteDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Delete "+fileName);
        builder.setPositiveButton("Delete", (dialog, which) -> {
            File file=new File(pdfPath);
            if(file.delete()) {
                String cachePath=String.valueOf(context.getCacheDir());
                String orgName=Utility.removePdfExtension(file.getName());
                String thumbnailFilePath=cachePath+"/Thumbnails/"+orgName + ".jpg";
                File thumbnailFile=new File(thumbnailFilePath);
                // Its result is ignored, so a missing thumbnail does not turn a successful delete
                // into an error.
                thumbnailFile.delete();

                // The event is posted from the scan callback, so subscribers reload only after the
                // scan of the removed path has completed.
                MediaScannerConnection.scanFile(context, new String[]{pdfPath}, null,
                        (path, uri) -> {
                            EventBus.getDefault().post(new DataEventBus.PermanentlyDeleteEvent());

                        });
                Toast.makeText(context, "PDF File Deleted Successfully", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, "Can't delete pdf file", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog prefills the name without its extension and keeps the old extension on the new
     * name. If removePdfExtension turns report.pdf into report, then
     * fileName.substring(oldName.length()) is .pdf, and entering notes gives parent/notes.pdf. An
     * unchanged name just closes the dialog. An invalid name or a failed renameTo shows a toast
     * and leaves the dialog open.
     */
    public void renamePdf(){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        File file=new File(pdfPath);
        String oldName = Utility.removePdfExtension(file.getName());

        // Padding is written in dp and scaled by density: at density 2.0 the 24dp sides become 48
        // pixels and the 8dp top becomes 16.
        float density = context.getResources().getDisplayMetrics().density;
        EditText editText = new EditText(context);
        editText.setText(oldName);
        editText.setSelectAllOnFocus(true);

        builder.setTitle("Rename");
        builder.setPositiveButton("Rename", null);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());


        AlertDialog alertDialog = builder.create();
        alertDialog.setView(
                editText,
                (int) (24 * density), (int) (8 * density),
                (int) (24 * density), (int) (5 * density)
        );
        alertDialog.show();

        // Positive button is wired after show() so the dialog stays open on invalid input
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            String newName = editText.getText().toString();
            if (TextUtils.equals(oldName, newName)) {
                alertDialog.dismiss();
                return;
            }
            // The name is validated without its extension, before the old extension is appended.
            boolean isValidFileName = Utility.isFileNameValid(newName);
            if (isValidFileName) {
                String newPath = new File(parent, newName + fileName.substring(oldName.length())).getPath();
                File dest = new File(newPath);

                boolean renamed = file.renameTo(dest);

                if (renamed) {

                    alertDialog.dismiss();
                    // Share, details and delete in this still open sheet act on the new file.
                    pdfPath = newPath;
                    fileName = dest.getName();
                    String cachePath=context.getCacheDir()+"/Thumbnails/";
                    // The original File object still holds the old path after renameTo, because
                    // File is immutable, so the old thumbnail name is taken from it.
                    String prevThumbnail=Utility.removePdfExtension(file.getName()) + ".jpg";

                    String oldThumb=cachePath+prevThumbnail;
                    String newThumb=cachePath+Utility.removePdfExtension(newName)+".jpg";
                    // Result ignored: when no thumbnail was cached there is nothing to move, and
                    // the rename still counts as done.
                    new File(oldThumb).renameTo(new File(newThumb));

                    // RenamePdfEvent is posted only after the scan of the new path has completed;
                    // the log lines record the old and the scanned path.
                    MediaScannerConnection.scanFile(context, new String[]{newPath}, null,
                            (path, uri) -> {
                                EventBus.getDefault().post(new DataEventBus.RenamePdfEvent());
                                Log.d(newPath, "Old pdf path"+file.getPath());
                                Log.d(cachePath, "New pdf path"+path);
                            });
                }
                else{
                    Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches by the four ids wired in setupDialog; any other id falls through with no action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_rename:
                renamePdf();
                break;
            case R.id.ll_delete:
                deletePDF();
                break;
            case R.id.ll_share:
                sharePdf();
                break;
            case R.id.ll_details:
                detailsDialog();
                break;
        }
    }


    /**
     * Shows the name, the full path rebuilt from parent and fileName, and the size from
     * Utility.getFileSize. It is not cancelable, so back presses and outside touches leave it open
     * and only Cancel closes it.
     */
    private void detailsDialog(){
        View alertLayout = getLayoutInflater().inflate(R.layout.layout_custom_dialog,null);
        TextView pdfName = alertLayout.findViewById(R.id.file_name);
        TextView parentPdf = alertLayout.findViewById(R.id.parent_directory);
        TextView fileSize = alertLayout.findViewById(R.id.file_size);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("File Details");

        pdfName.setText(fileName);
        parentPdf.setText(String.format("%s/%s", parent, fileName));
        fileSize.setText(Utility.getFileSize(new File(pdfPath), context));

        builder.setView(alertLayout);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Turns the path into a content URI through the FileProvider with authority com.km.projectapp,
     * then hands it to Utility.sharePDFFile. getUriForFile throws IllegalArgumentException for a
     * file outside the provider's configured paths; the catch turns that, and any other failure,
     * into a toast.
     */
    private void sharePdf() {
        try {

            Uri pdfUri = FileProvider.getUriForFile(context,
                    "com.km.projectapp", new File(pdfPath));
            Utility.sharePDFFile(context, pdfUri);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Something went Wrong", Toast.LENGTH_LONG).show();
        }
    }

}
