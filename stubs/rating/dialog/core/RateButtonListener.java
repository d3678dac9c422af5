// Stand-in for the rating prompt library's button listener (package rating.dialog.core), which no
// registry here serves.
package rating.dialog.core;

public interface RateButtonListener {

    /** Called with DialogInterface.BUTTON_POSITIVE (rate), BUTTON_NEUTRAL (later) or BUTTON_NEGATIVE (never). */
    void onClickButton(int which);
}
