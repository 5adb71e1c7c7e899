package net.welvezo.monbusestenretard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Main screen: it lists the reported delays and sends the delay SMS from the floating button. It
 * reads the preference file that PreferencesActivity writes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These key strings are repeated verbatim in PreferencesActivity, which writes them. If one
     * side changes without the other, every read here falls back to its default value.
     */
    private static final String PREFS = "PREFS";                                           // nom des preferences où la ligne de bus et le numero de tel parent sont enregistré
    private static final String PREFS_LIGNE = "PREFS_LIGNE";                              // nom de la préférence où la ligne de bus est enregistrée
    private static final String PREFS_NUM_TELEPHONE_PARENT = "PREFS_NUM_TELEPHONE_PARENT";// nom de la préférence où le numero de tel parent est enregistré
    private static final String PREFS_PREVENIR_PARENT = "PREFS_PREVENIR_PARENT";          // nom de la préférence où le fait de prévenir à le parent est enregistré
    private static final String PREFS_PREVENIR_FAPEG = "PREFS_PREVENIR_FAPEG";          // nom de la préférence où le fait de prévenir l'association est enregistré
    private static final String PREFS_PREVENIR_TRANSPORTEUR = "PREFS_PREVENIR_TRANSPORTEUR";          // nom de la préférence où le fait de prévenir le transporteur est enregistré
    private static final String PREFS_PREVENIR_CANBT = "PREFS_PREVENIR_CANBT";          // nom de la préférence où le fait de prévenir le CANBT est enregistré

    /**
     * These stay null or false until PREFS_LIGNE exists, because lirePreferences assigns nothing
     * before that. After that they keep the last values read.
     */
    private String maLigne;   // variable où la ligne de bus choisie dans les préférences est enregistrée
    private String leTelDesParents;  // variable où le ou les numéros de tels des parents sont enregistrés
    private boolean prevenirParent;
    private boolean prevenirFapeg;
    private boolean prevenirTransporteur;
    private boolean prevenirCanbt;
    SharedPreferences sharedPreferences;    // variable réferençant les préférences de l'application, où sont enregistrées la ligne de bus et le numero de tel des parents

    RecyclerView rv_listeRetards;

    RetardAdapter retardAdapter;

    RetardsDbHelper retardsDbHelper;

    /**
     * This is the same list instance given to retardAdapter. Adding to it and then calling
     * notifyDataSetChanged is how the screen updates. The once-a-day check also scans it.
     */
    List<Retard> lesRetards;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ouverture de la Toolbar, la barre du haut, avec le bouton en forme de 3 points verticaux en haut à droite, pour ouvrir le menu "Préférences..."
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // lecture de le ligne de bus dans les préférences
        lirePreferences();

        // demande de la permission d'envoyer des SMS si elle n'est pas déjà accordée
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so onCreate carries on without waiting. The "Oui"
            // button checks the permission again before storing and sending anything.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 666);
        }


        // création de l'adapter...
        rv_listeRetards = findViewById(R.id.rv_listeRetards);
        rv_listeRetards.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv_listeRetards.setLayoutManager(llm);

        retardsDbHelper = new RetardsDbHelper(getApplicationContext());

        lesRetards = retardsDbHelper.getRetards();

        retardAdapter = new RetardAdapter( lesRetards , getApplicationContext());

        rv_listeRetards.setAdapter(retardAdapter);

        retardAdapter.notifyDataSetChanged();


        // si aucune ligne n'est enregistrée, invitation à configurer l'application
        if(maLigne == null){
            Toast.makeText(getApplicationContext(), "Il faut en premier configurer l'application (bouton en haut à droite)...", Toast.LENGTH_LONG).show();
        }
        // sinon, si la ligne de bus enregistrée est vide, invitation à saisir la ligne
        else if(maLigne != null && maLigne.equals("-- sélectionnez votre ligne de bus ici --") ){
            Toast.makeText(getApplicationContext(), "Il faut bien préciser la ligne de bus que tu prends (bouton en haut à droite)", Toast.LENGTH_LONG).show();
        }


        // ouverture du bouton flotant, signalement du retard au click
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // actualisation des preferences
                lirePreferences();


                // si aucune ligne n'est enregistrée, invitation à configurer l'application
                if(maLigne == null){
                    Toast.makeText(getApplicationContext(), "Il faut en premier configurer l'application (bouton en haut à droite)...", Toast.LENGTH_LONG).show();
                }
                // sinon, cas normal, traitement
                else {
                    // si la ligne de bus enregistrée est vide, invitation à saisir la ligne
                    if (maLigne != null && maLigne.equals("-- sélectionnez votre ligne de bus ici --")) {
                        Toast.makeText(getApplicationContext(), "Il faut bien préciser la ligne de bus que tu prends (bouton en haut à droite) avant de faire un signalement", Toast.LENGTH_LONG).show();
                    }
                    // sinon, cas normal, traitement
                    else {

                        //////////// contrôle si un signalement a déjà été fait aujourd'hui
                        Calendar calendrier = Calendar.getInstance();
                        Date lHeure = calendrier.getTime();


                        // Today's "yyyy-MM-dd" is compared with the first 10 characters of each
                        // stored time (4+1+2+1+2 = 10). This only works while times are stored as
                        // "yyyy-MM-dd HH:mm". A stored value shorter than 10 characters makes
                        // substring throw.
                        for(int i=0;i<lesRetards.size();i++)
                        {
                            DateFormat monDf = new SimpleDateFormat("yyyy-MM-dd");
                            if(monDf.format(lHeure).equals(lesRetards.get(i).getDatetime_retard().substring(0,10)))
                            {
                                Toast.makeText(getApplicationContext(), "Tu as déjà signalé le retard...", Toast.LENGTH_LONG).show();

                                // Leaves onClick: one report already made today means no dialog,
                                // no database row and no SMS.
                                return;// on ne retourne rien
                            }
                        }
                        /////////// fin contrôle si un signalement a déjà été fait aujourd'hui


                        //////////// calcul des bornes de la plage 16h09 à 18h00 le soir (aucun contrôle n'en est fait)
                        Calendar heureDebutRetard = Calendar.getInstance();
                        heureDebutRetard.set(Calendar.HOUR_OF_DAY, 16);
                        heureDebutRetard.set(Calendar.MINUTE, 9);
                        heureDebutRetard.set(Calendar.SECOND, 0);
                        heureDebutRetard.getTime();

                        Calendar heureFinRetard = Calendar.getInstance();
                        heureFinRetard.set(Calendar.HOUR_OF_DAY, 18);
                        heureFinRetard.set(Calendar.MINUTE, 0);
                        heureFinRetard.set(Calendar.SECOND, 0);
                        heureFinRetard.getTime();

                        /////////// fin calcul des bornes de la plage 16h09 à 18h00 le soir


                        // création d'une boite de dialogue d'alerte...
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        // Nothing is stored or sent until the user confirms.
                        builder.setMessage("Tu confirmes vouloir prévenir du retard du bus ?")

                                .setTitle("Prévenir du retard du bus ?");



                        // ...le bouton OUI...
                        builder.setPositiveButton("Oui envoyer les SMS", new DialogInterface.OnClickListener() {

                            // actions si OUI
                            public void onClick(DialogInterface dialog, int id) {


                                // actualisation des preferences
                                lirePreferences();

                                // sans la permission d'envoyer des SMS, aucun signalement n'est enregistré, pour pouvoir réessayer
                                if ((prevenirParent && leTelDesParents != null && !leTelDesParents.isEmpty() || prevenirFapeg || prevenirTransporteur || prevenirCanbt)
                                        && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(getApplicationContext(), "Aucun SMS envoyé... Il faut autoriser l'application à envoyer des SMS.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // variable contenant la date/heure actuelle, pour envoyer le SMS
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // The same text goes into the database row, the SMS bodies and the
                                // list entry. Its first 10 characters are the day used by the
                                // once-a-day check.
                                String maintenant = df.format(Calendar.getInstance().getTime());

                                // Once the check above passes, the row is written before any SMS and
                                // whatever the flags are. A confirmed report with no recipients
                                // therefore still counts as today's report.
                                insertRetard(maintenant);


                                // This counts send attempts, not deliveries. The sent and delivery
                                // intents are null, so a failure is never reported back here.
                                int compteurSMS = 0;


                                // si le parent veut être prévenu et qu'un numéro est saisi, envoyer un SMS de prévenance d'un retard à son parent
                                if (prevenirParent && leTelDesParents != null && !leTelDesParents.isEmpty()) {

                                    SmsManager.getDefault().sendTextMessage(leTelDesParents, null, "Le bus du collège est en retard. Je viens de le signaler avec l'application \"Bus en retard\" de l'association Exemple", null, null);
                                    compteurSMS++;

                                }



                                if (prevenirFapeg) {
                                    // envoyer le SMS de prévenance d'un retard un SMS à l'association
                                    SmsManager.getDefault().sendTextMessage("+33700000001", null, "Ligne '" + maLigne + "', bus en retard, le " + maintenant, null, null);
                                    compteurSMS++;

                                }



                                if (prevenirTransporteur) {
                                    // envoyer le SMS de prévenance d'un retard un SMS au transporteur
                                    SmsManager.getDefault().sendTextMessage("+590690000002", null, "Bus en retard signalé sur la ligne '" + maLigne + "', le " + maintenant, null, null);
                                    compteurSMS++;

                                }


                                if (prevenirCanbt) {
                                    // envoyer le SMS de prévenance d'un retard un SMS au CANBT
                                    SmsManager.getDefault().sendTextMessage("+590690000003", null, "Transport scolaire 'Petit-Bourg' en retard signalé sur la ligne '" + maLigne + "', le " + maintenant, null, null);
                                    compteurSMS++;

                                }


                                // notification que les SMS ont été envoyés
                                if(compteurSMS>1) {
                                    Toast.makeText(getApplicationContext(), "Les " + compteurSMS + " SMS ont été envoyés. Si tu as choisis de prévenir l'association Exemple, cela nous permet de demander des comptes au transporteur. Il ne te reste plus qu'à attendre le bus, courage.", Toast.LENGTH_LONG).show();
                                }
                                else if(compteurSMS==1){
                                    Toast.makeText(getApplicationContext(), "SMS envoyé. Si tu as choisi de prévenir l'association Exemple, cela nous permet de suivre la performance des transports scolaires. Bon... il ne te reste plus qu'à attendre le bus, courage.", Toast.LENGTH_LONG).show();

                                }
                                else{
                                    Toast.makeText(getApplicationContext(), "Aucun SMS envoyé... Tu n'a pas configuré l'application pour désigner les destinataires...", Toast.LENGTH_LONG).show();

                                }


                                // ajout du retard à l'adapter...
                                lesRetards.add(0, new Retard( maintenant, maLigne, prevenirParent, leTelDesParents, prevenirFapeg, prevenirTransporteur, prevenirCanbt));
                                retardAdapter.notifyDataSetChanged();

                            }
                        });

                        // ... le bouton NON...
                        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {

                            // ... actions si NON
                            public void onClick(DialogInterface dialog, int id) {

                                Toast.makeText(getApplicationContext(), "Ok, aucun SMS n'a été envoyé", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // créer la boite de dialogue d'alerte
                        builder.create();

                        // afficher la boite de dialogue d'alerte
                        builder.show();
                    }
                }
            }
        });
    }




    // Menu en haut à droite.      DEBUT DE  CODE ==================================
    // Le menu "Préférences..." se trouve sous un bouton en forme de 3 points verticaux.
    // Il ouvre le fichier "PreferencesActivity.java"  et ce fichier ouvre "activity_preferences.xml"
    // code permettant le déploiement du menu en forme de 3 points verticaux
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    // code ouvrant le menu "Préférences..." quand on click dessus
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {


            // ouvre l'écran des préférences
            Intent intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);

            // startActivity returns before the preferences screen is used, so this reads the
            // values as they were. The button re-reads them on every tap.
            lirePreferences();



        } else if (id == R.id.action_a_propos) {

            // ouvre l'écran "À propos"
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
    // Menu en haut à droite.      FIN DE  CODE ==================================




    // insertion d'un retard dans la base de données
    private void insertRetard(String monHeure) {

        // Booleans are stored as 1 or 0 integers, and intToBool converts them back.
        retardsDbHelper.addRetard(monHeure, maLigne, boolToInt(prevenirParent), leTelDesParents, boolToInt(prevenirFapeg), boolToInt(prevenirTransporteur), boolToInt(prevenirCanbt));

    }




    // méthode pour convertir un boolean en entier 1 ou 0, pour l'enregistrer dans la base de données
    public int boolToInt(Boolean b) {
        // Boolean.compareTo(false) gives 1 for true and 0 for false. The callers pass primitives,
        // which are autoboxed, so b is never null here.
        return b.compareTo(false);
    }

    // méthode pour convertir un entier 1 ou 0 en boolean
    public static boolean intToBool(int i)
    {
        // Only 1 gives true; any other value, for example 2 or -1, gives false.
        return i==1;
    }


// ============================== lecture des préférences de l'application


    public void lirePreferences()
    {
        // ouverture des préférences de l'application où sont enregistrés la ligne de bus et le numero de tel des parents
        // avec mode privé par MODE_PRIVATE
        sharedPreferences = getBaseContext().getSharedPreferences(PREFS, MODE_PRIVATE);


        // vérification si la ligne de bus a déjà été enregistrée
        // et si oui, lecture de la ligne de bus et des choix de prévenance enregistrés...
        if (sharedPreferences.contains(PREFS_LIGNE)) {


            // entre parenthèses la ligne correspond à "PREFS_LIGNE"
            maLigne = sharedPreferences.getString(PREFS_LIGNE, null);


            prevenirParent = sharedPreferences.getBoolean(PREFS_PREVENIR_PARENT, false);
            // The default here is null, not "", so the number must be null-checked before sending.
            leTelDesParents = sharedPreferences.getString(PREFS_NUM_TELEPHONE_PARENT, null);

            prevenirFapeg = sharedPreferences.getBoolean(PREFS_PREVENIR_FAPEG, false);

            prevenirTransporteur = sharedPreferences.getBoolean(PREFS_PREVENIR_TRANSPORTEUR, false);

            prevenirCanbt = sharedPreferences.getBoolean(PREFS_PREVENIR_CANBT, false);

        }

    }



}
