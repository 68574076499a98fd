/*
 * Robolectric tests for the advisor's payout screens, run against a StubServer whose requests they
 * inspect. The claim link on a lead opens PayoutTabActivity. Tapping a row there opens
 * MyPayoutDialogFragment, whose scratch card sends scratch.php when scratched and whose form sends
 * raise_query.php. Closing the card reloads the list. The last test makes both requests fail. It
 * checks that the progress view hides, the window's FLAG_NOT_TOUCHABLE is cleared, and the error
 * appears as a toast, or on the query field when the server refuses the query.
 */
package com.daldelin.www.finacri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayoutTest {

    private static ListView payouts(PayoutTabActivity screen) {
        ListView list = screen.findViewById(R.id.payoutList);
        // The list has no adapter until its payout data arrives, so callers wait here before
        // reading rows.
        Backend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static MyPayoutDialogFragment tap(PayoutTabActivity screen, ListView list, int row) {
        // Clicks with the view the adapter builds for that row, passing the row as both position
        // and id. The dialog is then looked up by its "payout" tag.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Backend.idle();
        return (MyPayoutDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("payout");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void claimPayoutLeadsToThePayoutsWhereScratchingTheCardRevealsIt() {
        StubServer server = Backend.fresh();
        LeadStageTest.advisor();
        LeadStageActivity lead = LeadStageTest.open(LeadStageActivity.class, "501");
        TextView claim = lead.findViewById(R.id.my_payout);
        claim.performClick();
        Intent next = shadowOf(lead).getNextStartedActivity();
        PayoutTabActivity screen = Robolectric.buildActivity(PayoutTabActivity.class, next).setup().get();
        ListView list = payouts(screen);
        // Row 0 is not yet scratched and shows the prompt; row 1 was already paid and shows its
        // amount and date.
        assertEquals("Amit Verma\nScratch your card to see the payout", list.getAdapter().getItem(0));
        assertEquals("Vikram Patel\n₹ 31250 paid on 2026-08-05", list.getAdapter().getItem(1));

        Dialog card = tap(screen, list, 0).getDialog();
        assertEquals("Paid on 2026-10-10", text(card, R.id.payoutdate_dialouge));
        assertEquals("₹ 16800", text(card, R.id.payoutamount_dialouge));
        assertEquals("Earned from disbursement \nof Amit Verma -  ₹ 4200000", text(card, R.id.disb_text));
        View scratch = card.findViewById(R.id.scratch_view);
        assertEquals(View.VISIBLE, scratch.getVisibility());
        // Sends ACTION_MOVE events every 20 px across the whole card, edges included. With the
        // ScratchView stub each touch clears the cells within 24 dp, so the sweep passes the
        // half-cleared mark that fires onRevealed.
        for (int x = 0; x <= scratch.getWidth(); x += 20) {
            for (int y = 0; y <= scratch.getHeight(); y += 20) {
                scratch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // Waits for the first scratch.php request; its lead_id must be that of lead 501.
        Backend.waitForAnswer(server, "scratch.php", 1);
        assertEquals("501", server.last("scratch.php").get("lead_id"));

        card.findViewById(R.id.close_dialouge).performClick();
        assertFalse(card.isShowing());
        // After the card closes, the reloaded list shows row 0 with the revealed amount instead of
        // the prompt.
        Backend.waitUntil(() -> "Amit Verma\n₹ 16800 paid on 2026-10-10".equals(list.getAdapter().getItem(0)));
        assertEquals("My Payout!", ((TextView) LeadStageTest.open(LeadStageActivity.class, "501").findViewById(R.id.my_payout)).getText());
    }

    @Test
    public void raiseQueryNeedsTextThenSendsItForThePayoutLead() {
        StubServer server = Backend.fresh();
        LeadStageTest.advisor();
        PayoutTabActivity screen = Robolectric.buildActivity(PayoutTabActivity.class).setup().get();
        // Row 1 was already paid, so its card opens with the scratch view gone.
        MyPayoutDialogFragment fragment = tap(screen, payouts(screen), 1);
        Dialog card = fragment.getDialog();
        assertEquals(View.GONE, card.findViewById(R.id.scratch_view).getVisibility());

        card.findViewById(R.id.raise_query).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText query = ask.findViewById(R.id.query_text);
        ask.findViewById(R.id.submit_query).performClick();
        // Submitting an empty query only sets this error on the field.
        assertEquals("Please enter your query!!", query.getError());
        query.setText(" Payout lower than the slab ");
        ask.findViewById(R.id.submit_query).performClick();
        Backend.waitForAnswer(server, "raise_query.php", 1);
        assertEquals("507", server.last("raise_query.php").get("lead_id"));
        // The text sent is trimmed of the spaces set before it.
        assertEquals("Payout lower than the slab", server.last("raise_query.php").get("query"));
        assertFalse(ask.isShowing());
        // A sent query closes only the query form; the payout card stays open.
        assertTrue(fragment.alertDialog.isShowing());

        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(card.isShowing());
        // The second payout_list.php request comes from the reload when the card is dismissed; the
        // first was the screen's own load.
        Backend.waitForAnswer(server, "payout_list.php", 2);
    }

    @Test
    public void failedScratchOrQueryUnlocksTheScreenAndSaysSo() {
        StubServer server = Backend.fresh();
        LeadStageTest.advisor();
        String error = "Something Went Wrong, Please Try Again Later!";
        // Repeats the same checks for each of the two failure modes passed to StubServer.fail, on
        // both endpoints.
        for (String how : new String[]{"drop", "page"}) {
            server.fail("scratch.php", how);
            server.fail("raise_query.php", how);
            PayoutTabActivity screen = Robolectric.buildActivity(PayoutTabActivity.class).setup().get();
            MyPayoutDialogFragment fragment = tap(screen, payouts(screen), 0);
            Dialog card = fragment.getDialog();
            View scratch = card.findViewById(R.id.scratch_view);
            // Clearing toasts before each action stops showedToast from matching a toast left by
            // the previous pass or step.
            ShadowToast.reset();
            for (int x = 0; x <= scratch.getWidth(); x += 20) {
                for (int y = 0; y <= scratch.getHeight(); y += 20) {
                    scratch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
                }
            }
            Backend.waitUntil(() -> ShadowToast.showedToast(error));
            assertEquals(View.GONE, card.findViewById(R.id.progress_cal).getVisibility());
            // A zero result means the window takes touches again after the failed request.
            assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            card.findViewById(R.id.raise_query).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ask.findViewById(R.id.query_text)).setText("Payout not credited");
            ShadowToast.reset();
            ask.findViewById(R.id.submit_query).performClick();
            Backend.waitUntil(() -> ShadowToast.showedToast(error));
            assertEquals(View.GONE, ask.findViewById(R.id.query_progress).getVisibility());
            assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The form stays open after a failure so the same text can be sent again.
            assertTrue(ask.isShowing());
        }

        // A query the server refuses (its lead is gone) keeps the form open with the error on it.
        server.reset();
        PayoutTabActivity screen = Robolectric.buildActivity(PayoutTabActivity.class).setup().get();
        MyPayoutDialogFragment fragment = tap(screen, payouts(screen), 1);
        // Setting the fragment's lead_id field before the form opens makes the query carry 999.
        fragment.lead_id = "999";
        fragment.getDialog().findViewById(R.id.raise_query).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText query = ask.findViewById(R.id.query_text);
        query.setText("Payout not credited");
        ask.findViewById(R.id.submit_query).performClick();
        Backend.waitForAnswer(server, "raise_query.php", 1);
        assertTrue(ask.isShowing());
        // When the server refuses, the generic error is set on the query field.
        assertEquals(error, query.getError());
    }
}
