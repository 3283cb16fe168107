package br.com.mirovan.isenhas;

import android.view.View;

/**
 * Shows the given export error's message through the app's error display, with the form back in
 * place of the spinner, so it must run on the main thread.
 */
public final class ExportErrorTask implements Runnable {
    public final export_passwords.ExportTask owner;
    public final Exception error;

    public ExportErrorTask(export_passwords.ExportTask owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    public void run() {
        owner.activity.spinner.setVisibility(View.INVISIBLE);
        owner.activity.spinnerLabel.setVisibility(View.INVISIBLE);
        owner.activity.linearLayout.setVisibility(View.VISIBLE);
        application.showError(owner.activity, error.getMessage());
    }
}
