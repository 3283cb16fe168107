/*
 * Runnable that LoadPasswordsTask posts to the main thread, because views may only be changed
 * there; it builds an ItemAdapter over the loaded entries and sets it on the autofill screen's
 * list view.
 */
package br.com.mirovan.isenhas.autofill;

import java.util.ArrayList;

import app.callbacks.ItemAdapter;

public final class AdapterUpdateTask implements Runnable {
    public final autofill_login.LoadPasswordsTask task;
    public final ArrayList items;

    public AdapterUpdateTask(autofill_login.LoadPasswordsTask task, ArrayList items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public final void run() {
        ItemAdapter adapter = new ItemAdapter(task.autofillLogin, items, 1);
        task.autofillLogin.listView.setAdapter(adapter);
    }
}
