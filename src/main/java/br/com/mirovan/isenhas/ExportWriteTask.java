/*
 * Writes the export CSV text into a new document inside a directory tree the user granted. On
 * success it swaps the spinner back for the form and shows a success dialog. It changes views and
 * shows a dialog, so it must run on the main thread. Any exception along the way is turned into an
 * error message through showError, including a failed document creation.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileOutputStream;

public final class ExportWriteTask implements Runnable {
    public final export_passwords.ExportTask owner;
    public final Uri fileUri;
    public final String csvContent;

    public ExportWriteTask(export_passwords.ExportTask owner, Uri fileUri, String csvContent) {
        this.owner = owner;
        this.fileUri = fileUri;
        this.csvContent = csvContent;
    }

    public void run() {
        try {
            Context context = owner.activity;
            Uri tree = fileUri;

            // Turns the tree URI into the URI of the tree's root document, which createDocument
            // needs as the parent directory.
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(tree,
                    DocumentsContract.getTreeDocumentId(tree));

            // This local shadows the field, so from here on fileUri names the created document,
            // not the tree.
            Uri fileUri = null;
            // A failure here leaves file null. Using file.getUri() then throws, and the outer catch
            // reports it.
            try {
                fileUri = DocumentsContract.createDocument(context.getContentResolver(),
                        docUri, "text/csv", "isenhas_export.csv");
            } catch (Exception ignored) {
            }

            DocumentFile file = null;
            if (fileUri != null) {
                file = DocumentFile.fromSingleUri(context, fileUri);
            }

            // Mode "w" opens the new document for writing, and the stream below writes straight to
            // that descriptor.
            ParcelFileDescriptor pfd = owner.activity.getContentResolver().
                    openFileDescriptor(file.getUri(), "w");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());
            // getBytes with no argument encodes with the platform default charset.
            fileOutputStream.write(csvContent.getBytes());
            // Let the document provider know you're done by closing the stream.
            fileOutputStream.close();

            owner.activity.spinner.setVisibility(View.INVISIBLE);
            owner.activity.spinnerLabel.setVisibility(View.INVISIBLE);
            owner.activity.linearLayout.setVisibility(View.VISIBLE);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.activity);
            alertDialogBuilder.setTitle(owner.activity.getString(R.string.success));
            alertDialogBuilder.setMessage(owner.activity.getString(R.string.success_export));
            // The button only dismisses, because the form is already visible again.
            alertDialogBuilder.setPositiveButton("Ok", new ExportDialogDismissListener());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (final Exception e) {
            // Any failure in this task ends here and is shown through showError, with the form
            // back in place of the spinner.
            owner.activity.spinner.setVisibility(View.INVISIBLE);
            owner.activity.spinnerLabel.setVisibility(View.INVISIBLE);
            owner.activity.linearLayout.setVisibility(View.VISIBLE);
            application.showError(owner.activity, e.getMessage());

        }
    }
}
