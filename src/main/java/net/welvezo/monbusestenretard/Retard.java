/*
 * Holds one late-bus report: the date-time text, the bus line, the parent number and the flags for
 * each recipient; of these, only the date-time and the line can be read back.
 */
package net.welvezo.monbusestenretard;

public class Retard {

    private String datetime_retard;
    private String ligne;
    private boolean prev_parent;
    private String tel_mob_parent;
    private boolean prev_fapeg;
    private boolean prev_transporteur;
    private boolean prev_canbt;


    public Retard(String datetime_retard, String ligne, boolean prev_parent, String tel_mob_parent, boolean prev_fapeg, boolean prev_transporteur, boolean prev_canbt) {
        this.datetime_retard = datetime_retard;
        this.ligne = ligne;
        this.prev_parent = prev_parent;
        this.tel_mob_parent = tel_mob_parent;
        this.prev_fapeg = prev_fapeg;
        this.prev_transporteur = prev_transporteur;
        this.prev_canbt = prev_canbt;
    }

    /**
     * Callers compare the first ten characters with today's yyyy-MM-dd date, so the text must
     * start with the date to block a second report on the same day.
     */
    public String getDatetime_retard() {
        return datetime_retard;
    }

    public String getLigne() {
        return ligne;
    }


}
