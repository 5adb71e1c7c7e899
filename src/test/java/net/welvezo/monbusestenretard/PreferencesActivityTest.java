/*
 * Checks that each control of PreferencesActivity writes its own key in the "PREFS" shared
 * preferences as soon as it changes, and that a new instance shows the stored values again. The
 * spinner needs a looper idle before its value is saved, while the text field and switches save at
 * once. The phone field is enabled only while the parent switch is on.
 */
package net.welvezo.monbusestenretard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private static SharedPreferences prefs() {
        // Same file name and private mode the activity writes to; the key strings below must match
        // the ones it uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    @Test
    public void chaqueControleEnregistreSaPreference() {
        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Spinner lignes = p.findViewById(R.id.sp_lignes_bus);
        EditText tel = p.findViewById(R.id.et_tel_parent);
        SwitchCompat parents = p.findViewById(R.id.sw_prevenir_parents);
        // The spinner entries come from this array resource, so a position indexes it directly.
        String[] attendues = p.getResources().getStringArray(R.array.lignes_bus_array);
        assertEquals(attendues.length, lignes.getCount());

        lignes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 stores the entry text, not the index.
        assertEquals(attendues[3], prefs().getString("PREFS_LIGNE", null));

        tel.setText("0690123456");
        // The number is saved on each text change, without an idle, and a toast confirms it.
        assertEquals("0690123456", prefs().getString("PREFS_NUM_TELEPHONE_PARENT", null));
        assertEquals("téléphone modifié à 0690123456", ShadowToast.getTextOfLatestToast());
        tel.setText("069012");
        // A six-digit entry is not saved and the earlier ten-digit number stays stored.
        assertEquals("0690123456", prefs().getString("PREFS_NUM_TELEPHONE_PARENT", null));

        parents.setChecked(true);
        assertTrue(prefs().getBoolean("PREFS_PREVENIR_PARENT", false));
        // The parent switch both stores its flag and enables the phone field.
        assertTrue(tel.isEnabled());
        parents.setChecked(false);
        assertFalse(prefs().getBoolean("PREFS_PREVENIR_PARENT", true));
        assertFalse(tel.isEnabled());

        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_fapeg)).setChecked(true);
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_canbt)).setChecked(true);
        assertTrue(prefs().getBoolean("PREFS_PREVENIR_FAPEG", false));
        // The transporteur switch has not been touched yet, so its key is still absent; each
        // switch writes only its own key.
        assertFalse(prefs().getBoolean("PREFS_PREVENIR_TRANSPORTEUR", false));
        assertTrue(prefs().getBoolean("PREFS_PREVENIR_CANBT", false));
        ((SwitchCompat) p.findViewById(R.id.sw_prevenir_transporteur)).setChecked(true);
        assertTrue(prefs().getBoolean("PREFS_PREVENIR_TRANSPORTEUR", false));
    }

    @Test
    public void laReouvertureAfficheLesValeursEnregistrees() {
        // Saves line position 2, a number, parent and transporteur on, fapeg and canbt off.
        MainActivityTest.configurer(2, "0690123456", true, false, true, false);

        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        // The line is restored to its spinner position.
        assertEquals(2, ((Spinner) p.findViewById(R.id.sp_lignes_bus)).getSelectedItemPosition());
        assertEquals("0690123456", ((EditText) p.findViewById(R.id.et_tel_parent)).getText().toString());
        assertTrue(((EditText) p.findViewById(R.id.et_tel_parent)).isEnabled());
        assertTrue(((SwitchCompat) p.findViewById(R.id.sw_prevenir_parents)).isChecked());
        assertFalse(((SwitchCompat) p.findViewById(R.id.sw_prevenir_fapeg)).isChecked());
        assertTrue(((SwitchCompat) p.findViewById(R.id.sw_prevenir_transporteur)).isChecked());
        assertFalse(((SwitchCompat) p.findViewById(R.id.sw_prevenir_canbt)).isChecked());
    }
}
