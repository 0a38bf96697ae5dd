/*
 * Static helpers for the UI: a blocking spinner dialog, sharing a URI through a chooser, deriving
 * names and image paths from PDF paths, checking names, and formatting byte counts.
 */
package helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import java.io.File;
import java.text.DecimalFormat;

public class Utility
{

    public static final String APP_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final long KiB = 1024;
    private static final long MiB = KiB * KiB;
    private static final DecimalFormat format = new DecimalFormat("#.##");

    public static ProgressDialog getProgressDialog(Context context, String message)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither back nor an outside touch closes the dialog, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Uri getImageUriFromPath(String path)
    {
        // replace swaps every ".pdf" occurrence, so "/docs/a.pdf" gives "/docs/a.jpg"; nothing
        // checks that this file exists.
        String imgPath = path.replace(".pdf", ".jpg");
        File file = new File(imgPath);
        return Uri.fromFile(file);
    }

    public static boolean isFileNameValid(String fileName)
    {
        // Trimming first rejects names made only of spaces; the trimmed copy is used only for the
        // check.
        fileName = fileName.trim();
        return !TextUtils.isEmpty(fileName) && fileName.matches("[a-zA-Z0-9-_ ]*");
    }

    public static String removePdfExtension(String fileName)
    {
        // Drops any directory prefix, then the last extension of any kind. "/docs/report.v2.pdf"
        // gives "report.v2", and a name without a dot comes back whole.
        int lastIndexOfSlash = fileName.lastIndexOf(System.getProperty("file.separator"));
        if (lastIndexOfSlash != -1)
            fileName = fileName.substring(lastIndexOfSlash + 1);
        int lastIndexOfDot = fileName.lastIndexOf(".");
        if (lastIndexOfDot == -1)
            return fileName;
        return fileName.substring(0, lastIndexOfDot);
    }

    public static void sharePDFFile(Context context, Uri uri)
    {
        try
        {
            // A context that is not an Activity makes the cast throw, and the catch below shows
            // the toast; the MIME type comes from the content resolver.
            Intent sendIntent = ShareCompat.IntentBuilder
                    .from(((Activity) context))
                    .setType(context.getContentResolver().getType(uri))
                    .setStream(uri)
                    .getIntent();

            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app able to handle the chooser, nothing starts and no message is shown.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(shareIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "Cannot Share File", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getFileSize(File file, Context context)
    {
        // A missing file only triggers a toast; File.length() then gives 0, so the result is "0
        // B".
        if (!file.exists())
            Toast.makeText(context, "File doesn't exist", Toast.LENGTH_SHORT).show();
        double size = file.length();
        String fileSize;
        // Thresholds are strict: 1572864 bytes gives "1.5 MB", but exactly 1024 bytes stays "1024
        // B". "#.##" keeps at most two decimals.
        if (size > MiB)
            fileSize = format.format(size / MiB) + " MB";
        else if (size > KiB)
            fileSize = format.format(size / KiB) + " KB";
        else
            fileSize = format.format(size) + " B";
        return fileSize;
    }
}
