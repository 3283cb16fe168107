/*
 * Saves each new messaging token under "fb" in the "_" preferences, and ignores deleted-message
 * notices.
 */
package br.com.mirovan.isenhas;

import com.google.firebase.messaging.FirebaseMessagingService;

public class isenhasFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fb", token).apply();
    }
}
