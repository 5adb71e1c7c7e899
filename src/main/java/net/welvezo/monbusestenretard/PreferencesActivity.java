package net.welvezo.monbusestenretard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Settings screen. Every control writes its own key right away with apply(), and there is no save
 * step, so leaving the screen in any way keeps the changes.
 */
public class PreferencesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    /**
     * These keys must stay identical to those read by MainActivity.
     */
    private static final String PREFS = "PREFS";                                           // nom des preferences où la ligne de bus et le numero de tel parent sont enregistré
    private static final String PREFS_LIGNE = "PREFS_LIGNE";                              // nom de la préférence où la ligne de bus est enregistrée
    private static final String PREFS_NUM_TELEPHONE_PARENT = "PREFS_NUM_TELEPHONE_PARENT";// nom de la préférence où le numero de tel parent est enregistré
    private static final String PREFS_PREVENIR_PARENT = "PREFS_PREVENIR_PARENT";          // nom de la préférence où le fait de prévenir à le parent est enregistré
    private static final String PREFS_PREVENIR_FAPEG = "PREFS_PREVENIR_FAPEG";          // nom de la préférence où le fait de prévenir l'association est enregistré
    private static final String PREFS_PREVENIR_TRANSPORTEUR = "PREFS_PREVENIR_TRANSPORTEUR";          // nom de la préférence où le fait de prévenir le transporteur est enregistré
    private static final String PREFS_PREVENIR_CANBT = "PREFS_PREVENIR_CANBT";          // nom de la préférence où le fait de prévenir le CANBT est enregistré



    private Spinner sp_lignes_bus;
    EditText et_tel_parent;
    SwitchCompat sw_prevenir_parents;
    SwitchCompat sw_prevenir_fapeg;
    SwitchCompat sw_prevenir_transporteur;
    SwitchCompat sw_prevenir_canbt;



    SharedPreferences sharedPreferences;    // variable réferençant les préférences de l'application, où sont enregistrées la ligne de bus et le numero de tel des parents


    private String maLigne;   // variable où la ligne de bus choisie dans les préférences est enregistrée
    private String leTelDesParents;  // variable où le ou les numéros de tels des parents sont enregistrés
    private boolean prevenirParent;
    private boolean prevenirFapeg;
    private boolean prevenirTransporteur;
    private boolean prevenirCanbt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // création de la variable du spinner
        sp_lignes_bus = findViewById(R.id.sp_lignes_bus);

        sw_prevenir_parents = findViewById(R.id.sw_prevenir_parents);

        et_tel_parent = findViewById(R.id.et_tel_parent);

        sw_prevenir_fapeg = findViewById(R.id.sw_prevenir_fapeg);

        sw_prevenir_transporteur = findViewById(R.id.sw_prevenir_transporteur);

        sw_prevenir_canbt = findViewById(R.id.sw_prevenir_canbt);

        // création de l'adaptateur entre le spinner et la liste des lignes de bus
        ArrayAdapter<CharSequence> LignesAdapter = ArrayAdapter.createFromResource(this, R.array.lignes_bus_array, android.R.layout.simple_spinner_item);
        LignesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_lignes_bus.setAdapter(LignesAdapter);



        // ouverture des préférences de l'application pour enregistrer la ligne de bus et le numero de tel des parents
        // avec mode privé par MODE_PRIVATE
        sharedPreferences = getBaseContext().getSharedPreferences(PREFS, MODE_PRIVATE);


        // vérification si la ligne de bus a déjà été enregistrée
        // et si oui, initialiser le spinner de la bonne ligne de bus avec la ligne de bus enregistrée...
        if (sharedPreferences.contains(PREFS_LIGNE)) {


            // entre parenthèses la ligne correspond à "PREFS_LIGNE"
            maLigne = sharedPreferences.getString(PREFS_LIGNE, null);



            prevenirParent = sharedPreferences.getBoolean(PREFS_PREVENIR_PARENT, false);


            // The default is "" here, so the field shows empty when no number is stored.
            leTelDesParents = sharedPreferences.getString(PREFS_NUM_TELEPHONE_PARENT, "");

            prevenirFapeg = sharedPreferences.getBoolean(PREFS_PREVENIR_FAPEG, false);

            prevenirTransporteur = sharedPreferences.getBoolean(PREFS_PREVENIR_TRANSPORTEUR, false);

            prevenirCanbt = sharedPreferences.getBoolean(PREFS_PREVENIR_CANBT, false);



            // sélection dans le spinner de la ligne de bus enregistrée
            if(!maLigne.equals(null))
            {
                sp_lignes_bus.setSelection(LignesAdapter.getPosition(maLigne));
            }

            // This is filled before the TextWatcher is attached below, so restoring the number
            // neither saves it again nor shows the toast.
            et_tel_parent.setText(leTelDesParents);


            // The switches are set before their listeners are attached, so restoring them does not
            // rewrite the preferences.
            sw_prevenir_parents.setChecked(prevenirParent);
            sw_prevenir_fapeg.setChecked(prevenirFapeg);
            sw_prevenir_transporteur.setChecked(prevenirTransporteur);
            sw_prevenir_canbt.setChecked(prevenirCanbt);


            // inactive le EditText du numéro de téléphone si l'envoi de SMS n'est pas activé
            et_tel_parent.setEnabled(sw_prevenir_parents.isChecked());

        }

        // activation du choix de la ligne de bus
        sp_lignes_bus.setOnItemSelectedListener(this);



        // =================================== code pour enregistrer le numéro de téléphone des parents  =============================
        // code pour mettre à jour l'enregistrement du numéro de téléphone à chaque lettre ajoutée ou effacée dans la zone de saisie,
        // si le numéro est un numéro de téléphone valide de 10 caractères
        et_tel_parent.addTextChangedListener(new TextWatcher() {


            // méthode privée pour vérifier si le numéro de téléphone est valide
            private boolean isValidPhoneNo( CharSequence iPhoneNo ) {
            // Patterns.PHONE is a loose pattern. The exact length check in afterTextChanged
            // narrows it.
            return !TextUtils.isEmpty( iPhoneNo ) && Patterns.PHONE.matcher( iPhoneNo ).matches();
        }


            public void beforeTextChanged(CharSequence s,int start,int count,int after){ }
            public void onTextChanged(CharSequence s,int start,int before,int count){ }

            // A number is saved only when the field holds exactly 10 characters matching
            // Patterns.PHONE. Partial typing, a longer number or a cleared field saves nothing, so
            // the last valid number stays stored. Every valid edit saves again and shows the
            // toast.
            public void afterTextChanged(Editable s){

            // si le numéro est valide, l'enregistrer dans les préférences
            if (isValidPhoneNo(et_tel_parent.getText().toString()) && et_tel_parent.getText().toString().length()==10)
            {

                // ouverture des préférences
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // enregistrement du numero de téléphone choisi dans les préférences
                editor.putString(PREFS_NUM_TELEPHONE_PARENT, et_tel_parent.getText().toString());

                // sauvegarde des préférences
                editor.apply();

                // affichage de la notification
                Toast.makeText(getApplicationContext(), "téléphone modifié à " + et_tel_parent.getText().toString(), Toast.LENGTH_SHORT).show();



            }
        }


    });
        // =================================== fin du code pour enregistrer le numéro de téléphone des parents  =============================




    // =================================== code pour mettre à jour la case à cocher pour la prévenance des parents  =============================
    // enregistrement du statut d'envoi de SMS aux parents, et activation ou non de la saisie du numéro de téléphone
    sw_prevenir_parents.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {

            // ouverture des préférences
            SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(PREFS_PREVENIR_PARENT, isChecked);

            // sauvegarde des préférences
            editor.apply();



            // inactive le EditText du numéro de téléphone si l'envoi de SMS n'est pas activé
            et_tel_parent.setEnabled(sw_prevenir_parents.isChecked());

        }

    }
    );
        // =================================== code pour mettre à jour la case à cocher pour la prévenance des parents  =============================





        // =================================== code pour mettre à jour la case à cocher pour la prévenance de l'association =============================
        // activation du choix du statut d'envoi de SMS à l'association
        sw_prevenir_fapeg.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // ouverture des préférences
                SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(PREFS_PREVENIR_FAPEG, isChecked);

                // sauvegarde des préférences
                editor.apply();

            }

        }
        );
        // =================================== code pour mettre à jour la case à cocher pour la prévenance de l'association =============================





        // =================================== code pour mettre à jour la case à cocher pour la prévenance du transporteur =============================
        // activation du choix du statut d'envoi de SMS au transporteur
        sw_prevenir_transporteur.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // ouverture des préférences
                SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(PREFS_PREVENIR_TRANSPORTEUR, isChecked);

                // sauvegarde des préférences
                editor.apply();

            }

        }
        );
        // =================================== code pour mettre à jour la case à cocher pour la prévenance du transporteur =============================




        // =================================== code pour mettre à jour la case à cocher pour la prévenance du CANBT =============================
        // activation du choix du statut d'envoi de SMS au CANBT
        sw_prevenir_canbt.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // ouverture des préférences
                SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(PREFS_PREVENIR_CANBT, isChecked);

                // sauvegarde des préférences
                editor.apply();

            }

        }
        );
        // =================================== code pour mettre à jour la case à cocher pour la prévenance du CANBT =============================



    }


    /**
     * Stores the entry text, which MainActivity compares with the placeholder and puts into the
     * SMS bodies.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // ouverture des préférences
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // enregistrement de la ligne de bus choisie dans les préférences
        editor.putString(PREFS_LIGNE, (String) parent.getItemAtPosition(position));


        // sauvegarde des préférences
        editor.apply();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
