/*
 * Drives MainActivity through Robolectric the way a pupil would, and reads the outcome from
 * toasts, the shadow SmsManager, RecyclerView rows and RetardsDbHelper counts. Preferences are
 * never written directly: `configurer` clicks through a real PreferencesActivity, so the same
 * listeners that save them in the app run here too. Each helper that clicks then idles the main
 * looper, so posted callbacks (spinner selection, dialog buttons) have finished before any
 * assertion. The @Before step clears the last sent SMS and grants SEND_SMS, so a test that needs a
 * refusal must deny the permission itself.
 */
package net.welvezo.monbusestenretard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PLACEHOLDER = "-- sélectionnez votre ligne de bus ici --";

    @Before
    public void aucunSmsEnvoye() {
        // SmsManager.getDefault() garde son dernier SMS d'un test à l'autre
        sms().clearLastSentTextMessageParams();
        // Granting by default lets the reporting paths reach the sending step; the launch test and
        // the parent test deny it again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /** Règle les préférences comme l'élève le fait, par l'écran des préférences. */
    static void configurer(int ligne, String tel, boolean parent, boolean fapeg, boolean transporteur, boolean canbt) {
        // setup() takes the activity through create, start and resume so its listeners are
        // attached; each setter below then fires the listener that stores that preference, as
        // PreferencesActivityTest checks.
        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((Spinner) p.findViewById(R.id.sp_lignes_bus)).setSelection(ligne);
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_parents)).setChecked(parent);
        ((EditText) p.findViewById(R.id.et_tel_parent)).setText(tel);
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_fapeg)).setChecked(fapeg);
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_transporteur)).setChecked(transporteur);
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_canbt)).setChecked(canbt);
        // Spinner selection reaches its listener through a posted message, so without this idle
        // the chosen line would not be stored yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RetardsDbHelper base() {
        // Every call opens a new helper on the application's database file, the same one
        // MainActivity reads, so rows seeded here show up in its list.
        return new RetardsDbHelper(RuntimeEnvironment.getApplication());
    }

    private static String aujourdhui() {
        // Same minute-precision format as the stored dates; a row dated with it counts as reported
        // today.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static ShadowSmsManager sms() {
        // Only the last sent message is kept, so tests with several recipients check the count
        // through the toast and the address of the final SMS only.
        return shadowOf(SmsManager.getDefault());
    }

    /** Appuie sur le bouton flottant et rend la boîte de confirmation, s'il y en a une. */
    private static AlertDialog signaler(MainActivity activity) {
        // Returns null when MainActivity refuses with a toast instead of opening the dialog,
        // because no dialog has been shown in the test yet.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void cliquer(AlertDialog dialog, int bouton) {
        // `bouton` is an AlertDialog.BUTTON_* constant; the idle lets the click handler finish
        // saving, sending and refreshing the list.
        dialog.getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texteLigne(MainActivity activity, int position, int id) {
        RecyclerView rv = activity.findViewById(R.id.rv_listeRetards);
        // `position` is a child index, so only rows already laid out by the RecyclerView can be
        // read.
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void lancement_listeLesRetardsEtDemandeLaPermission() {
        base().addRetard("2026-01-05 07:30", "Ligne 1", 0, null, 1, 0, 0);
        base().addRetard("2026-01-06 07:40", "Ligne 2", 0, null, 1, 0, 0);
        // Denied so the test can see that the launch itself requests SEND_SMS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);

        // l'appli démarre comme le lanceur la démarre, par l'activité MAIN/LAUNCHER du manifeste
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager checks that the manifest
        // declares MainActivity as the launcher entry.
        Intent lancement = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), lancement.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, lancement).setup().get();

        assertEquals("Mon bus est en retard", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_listeRetards)).getChildCount());
        assertEquals("2026-01-05 07:30", texteLigne(activity, 0, R.id.tv_date));
        assertEquals("Ligne 2", texteLigne(activity, 1, R.id.tv_ligne));
        // Nothing has been configured yet, so the launch ends with the "configure first" toast.
        assertEquals("Il faut en premier configurer l'application (bouton en haut à droite)...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lancement_avecLigneNonChoisie_inviteAChoisirLaLigne() {
        configurer(0, "", false, true, false, false);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("Il faut bien préciser la ligne de bus que tu prends (bouton en haut à droite)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signalement_refuseSansLigneAvecLigneNonChoisieEtDejaFaitAujourdhui() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First refusal: no preferences at all.
        assertNull(signaler(activity));
        assertEquals("Il faut en premier configurer l'application (bouton en haut à droite)...", ShadowToast.getTextOfLatestToast());

        configurer(0, "", false, true, false, false);
        // Second refusal: preferences exist but the spinner is on position 0.
        assertNull(signaler(activity));
        assertEquals("Il faut bien préciser la ligne de bus que tu prends (bouton en haut à droite) avant de faire un signalement", ShadowToast.getTextOfLatestToast());

        // A row dated now for "Ligne 1", the line picked by position 1 just after, so the next
        // attempt counts as a second report on the same day.
        base().addRetard(aujourdhui(), "Ligne 1", 0, null, 1, 0, 0);
        configurer(1, "", false, true, false, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(signaler(activity));
        assertEquals("Tu as déjà signalé le retard...", ShadowToast.getTextOfLatestToast());

        // Three refusals leave only the seeded row and send nothing.
        assertEquals(1, base().getCountRetard());
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void signalement_ouiEnregistreEtEnvoieUnSmsAChaqueDestinataire() {
        base().addRetard("2026-01-05 07:30", "Ligne 1", 0, null, 1, 0, 0);
        // Parent with a number plus the three other switches gives the four messages counted in
        // the toast.
        configurer(2, "0690123456", true, true, true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        cliquer(signaler(activity), AlertDialog.BUTTON_POSITIVE);

        // The seeded row plus the one just saved.
        assertEquals(2, base().getCountRetard());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Les 4 SMS ont été envoyés."));
        // Only the final recipient's address can be seen, since the shadow keeps the last message.
        assertEquals("+590690000003", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().startsWith("Transport scolaire 'Petit-Bourg' en retard signalé sur la ligne 'Ligne 2', le "));
        assertEquals("Ligne 2", texteLigne(activity, 0, R.id.tv_ligne));
        // Only the day is compared, so a minute that changes between the click and this call
        // cannot break the test.
        assertEquals(aujourdhui().substring(0, 10), texteLigne(activity, 0, R.id.tv_date).substring(0, 10));
    }

    @Test
    public void signalement_parentSansNumero_unSeulSmsALAssociation() {
        // Parent switch on but no number, fapeg on: only one SMS goes out, so an empty parent
        // number is skipped.
        configurer(1, "", true, true, false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        cliquer(signaler(activity), AlertDialog.BUTTON_POSITIVE);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS envoyé."));
        // With the parent skipped, the single message goes to the number used for the fapeg
        // switch.
        assertEquals("+33700000001", sms().getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void signalement_parentSeul_smsAuNumeroDuParent() {
        configurer(1, "0690123456", true, false, false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // permission refusée : rien n'est enregistré, et l'élève peut réessayer le jour même
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        cliquer(signaler(activity), AlertDialog.BUTTON_POSITIVE);
        // Since nothing was stored, the retry below is not refused as a second report on the same
        // day.
        assertEquals(0, base().getCountRetard());
        assertNull(sms().getLastSentTextMessageParams());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("autoriser l'application à envoyer des SMS"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        cliquer(signaler(activity), AlertDialog.BUTTON_POSITIVE);

        // The parent's number is sent exactly as typed in the preferences.
        assertEquals("0690123456", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS envoyé."));
    }

    @Test
    public void signalement_sansDestinataire_enregistreSansSms() {
        configurer(1, "", false, false, false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        cliquer(signaler(activity), AlertDialog.BUTTON_POSITIVE);

        // With every recipient switched off, the delay is still recorded, only the SMS step is
        // skipped.
        assertEquals(1, base().getCountRetard());
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals("Aucun SMS envoyé... Tu n'a pas configuré l'application pour désigner les destinataires...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signalement_nonNEnregistreEtNEnvoieRien() {
        configurer(1, "0690123456", true, true, true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The negative button neither records the delay nor sends anything.
        cliquer(signaler(activity), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(0, base().getCountRetard());
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals("Ok, aucun SMS n'a été envoyé", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menu_ouvreLesPreferencesEtAPropos() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Préférences...", toolbar.getMenu().findItem(R.id.action_settings).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // getNextStartedActivity removes the queued intent, so the next call sees only the About
        // intent.
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_a_propos);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The first child of android.R.id.content is the root inflated by setContentView, which
        // this cast requires to be a TextView.
        View texte = ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) texte).getText().toString().contains("association Exemple"));
        assertEquals("À propos", about.getSupportActionBar().getTitle().toString());
    }
}
