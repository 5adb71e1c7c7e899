package net.welvezo.monbusestenretard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Écran "À propos", ouvert depuis le menu de MainActivity : il affiche un court texte sur
 * l'application.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
