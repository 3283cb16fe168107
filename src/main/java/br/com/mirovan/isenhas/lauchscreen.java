package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class lauchscreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lauchscreen);
    }

    /**
     * Routes once and finishes, so back on welcome leaves the app instead of resuming this screen,
     * which would open welcome again. An absent masterKey reads as "NOTOKEN" and goes to welcome.
     * matches needs the whole string to equal that literal.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        String masterKey = sharedPreferences.getString("masterKey", "NOTOKEN");
        if (masterKey.matches("NOTOKEN")) {
            Intent i = new Intent(lauchscreen.this, welcome.class);
            startActivity(i);
        } else {
            Intent i = new Intent(lauchscreen.this, login.class);
            startActivity(i);
        }
        finish();
    }
}
