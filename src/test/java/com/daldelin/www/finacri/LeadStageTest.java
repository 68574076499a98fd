/*
 * Robolectric tests of the three lead stage screens (LeadStageActivity, PlBlLeadStageActivity,
 * CC_LeadStageActivity) and the live lead list, run against the StubServer from Backend.fresh()
 * with an advisor stored in preferences. open builds a stage screen for a seeded lead id and waits
 * for its main view. Tests then check header colours and clickability, stage texts, the
 * disbursement proof upload dialog, document downloads through the FileProvider and the
 * relationship manager call. Permission answers are fed by hand through
 * onRequestPermissionsResult, and failure paths repeat over the "drop" and "page" modes passed to
 * fail.
 */
package com.daldelin.www.finacri;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.daldelin.www.finacri.AsynckTasks.DisbursementAsynkTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;


import stubserver.StubServer;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadStageTest {

    /**
     * The action Robolectric records as a started activity when a screen calls requestPermissions;
     * it tells a permission prompt apart from other Intents.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Stores advisor 1002 with user type "2" by synchronous commit, so screens built afterwards
     * see a signed-in advisor.
     */
    static void advisor() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", "1002")
                .putString("Name", "Rahul Mehta").putString("userstypesaved", "2").commit();
    }

    /** One external storage for the run: FileProvider keeps the first root it resolves. */
    private static final File EXTERNAL = new File("target", "external-" + System.nanoTime());

    /** Starts a stage screen as LeadDetailsFragment does and waits until it shows the lead. */
    static <T extends Activity> T open(Class<T> screen, String leadId) {
        // Each call points Environment at the same run directory, creating it first so that
        // downloads have somewhere to land.
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        T stage = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("lead_id", leadId)).setup().get();
        Backend.waitUntil(() -> stage.findViewById(R.id.leadstagemainview).getVisibility() == VISIBLE);
        return stage;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The failure message names each header by its resource entry name; the cast only holds while
     * the backgrounds are plain ColorDrawables.
     */
    private static void assertColour(int colourId, Activity a, int... ids) {
        for (int id : ids) {
            assertEquals(a.getResources().getResourceEntryName(id), a.getColor(colourId),
                    ((ColorDrawable) a.findViewById(id).getBackground()).getColor());
        }
    }

    @Test
    public void disbursementProofUploadShowsTheOverlayThenAwaitsReview() throws Exception {
        StubServer server = Backend.fresh();
        advisor();
        // Lead 505 has no proof sent yet, so the upload link is offered.
        LeadStageActivity stage = open(LeadStageActivity.class, "505");
        TextView upload = stage.findViewById(R.id.upload_dis_confmtn);
        assertEquals("Upload Disbursement Proof!", upload.getText().toString());
        upload.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Uploading with no picked image is refused with a toast, and nothing is sent.
        dialog.findViewById(R.id.upload_proof).performClick();
        assertEquals("Please Select Image First!", ShadowToast.getTextOfLatestToast());

        // After picking and cropping, the upload closes the proof dialog and sends the lead id to
        // disburse_upload.php.
        dialog.findViewById(R.id.dis_proof).performClick();
        Backend.cropImage(stage);
        dialog.findViewById(R.id.upload_proof).performClick();
        Backend.waitUntil(() -> !dialog.isShowing());

        assertEquals("505", server.last("disburse_upload.php").get("lead_id"));
        assertFalse(dialog.isShowing());
        // The screen's own overlay stays up while the lead loads again (the second
        // lead_stage_data.php request). The screen then shows the awaiting-review message, with
        // the upload link still visible.
        assertTrue(stage.alertDialog.isShowing());
        Backend.waitForAnswer(server, "lead_stage_data.php", 2);
        assertEquals("Disbursement proof uploaded successfully, Our team will check and revert back immediately.",
                text(stage, R.id.rejectedReason));
        assertEquals(VISIBLE, upload.getVisibility());
        // Two seconds of main-looper time must be enough for the overlay to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(stage.alertDialog.isShowing());
    }

    @Test
    public void disbursementStatesPickTheButtonAndTheMessage() {
        Backend.fresh();
        advisor();
        // Three seeded leads cover the three proof states: 505 not sent, 501 confirmed and 512
        // rejected.
        LeadStageActivity notSent = open(LeadStageActivity.class, "505");
        assertEquals(VISIBLE, notSent.findViewById(R.id.upload_dis_confmtn).getVisibility());
        assertEquals(GONE, notSent.findViewById(R.id.my_payout).getVisibility());
        assertEquals(GONE, notSent.findViewById(R.id.rejectedLeadReason).getVisibility());

        // A confirmed proof swaps the upload link for the payout button and prints its message in
        // green, with no date.
        LeadStageActivity confirmed = open(LeadStageActivity.class, "501");
        assertEquals(GONE, confirmed.findViewById(R.id.upload_dis_confmtn).getVisibility());
        assertEquals("Claim Payout!", text(confirmed, R.id.my_payout));
        assertEquals("Your Disbursement proof has been confirmed, please claim your payout.", text(confirmed, R.id.rejectedReason));
        assertEquals(confirmed.getColor(R.color.green), ((TextView) confirmed.findViewById(R.id.rejectedReason)).getCurrentTextColor());
        assertEquals(GONE, confirmed.findViewById(R.id.rejectedDate).getVisibility());

        // A rejected proof offers the upload again and shows the rejection block.
        LeadStageActivity rejected = open(LeadStageActivity.class, "512");
        assertEquals(VISIBLE, rejected.findViewById(R.id.upload_dis_confmtn).getVisibility());
        assertEquals(GONE, rejected.findViewById(R.id.my_payout).getVisibility());
        assertEquals("Disbursement Proof Rejected Upload Again!", text(rejected, R.id.rejectedReason));
        assertEquals(VISIBLE, rejected.findViewById(R.id.rejectedLeadReason).getVisibility());
    }

    @Test
    public void documentLinkAsksForStorageThenOpensTheDownloadThroughTheFileProvider() throws Exception {
        Backend.fresh();
        advisor();
        LeadStageActivity stage = open(LeadStageActivity.class, "501");
        // Without storage permission, the tap shows a toast and starts only the permission prompt,
        // nothing after it.
        stage.findViewById(R.id.sanction_letter).performClick();
        assertEquals("Please Give Storage Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(ASK, shadowOf(stage).getNextStartedActivity().getAction());
        assertNull(shadowOf(stage).getNextStartedActivity());

        // With storage granted, the wait ends once an Intent is started, by which time the PDF
        // must already be on disk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        stage.findViewById(R.id.sanction_letter).performClick();
        Backend.waitUntil(() -> shadowOf(stage).peekNextStartedActivity() != null);
        File pdf = new File(Environment.getExternalStorageDirectory(), "pdf/501sanction.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF bytes can be searched as text.
        String content = new String(Files.readAllBytes(pdf.toPath()), ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("sanction letter"));
        Intent view = shadowOf(stage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The external_files path in the content URI resolves against the single root noted on
        // EXTERNAL, and the Intent grants read permission only.
        assertEquals("content://com.daldelin.www.finacri.fileprovider/external_files/pdf/501sanction.pdf", view.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void relationshipManagerTapDialsOnceTheCallIsAllowed() {
        Backend.fresh();
        advisor();
        // Lead 502 carries the relationship manager's number.
        LeadStageActivity stage = open(LeadStageActivity.class, "502");
        assertEquals("Relationship Manager : 9820044556", text(stage, R.id.rm_contact));
        // A tap asks for CALL_PHONE alone; the dial Intent comes only after the answer is passed
        // to onRequestPermissionsResult with that request's own code.
        stage.findViewById(R.id.rm_contact).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(stage).getLastRequestedPermission();
        assertArrayEquals(new String[]{CALL_PHONE}, asked.requestedPermissions);
        assertEquals(ASK, shadowOf(stage).getNextStartedActivity().getAction());

        stage.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent call = shadowOf(stage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9820044556", call.getDataString());
    }

    @Test
    public void headersAreColouredAndOpenUpToTheStageAndTheRejectedStageIsRed() {
        Backend.fresh();
        advisor();
        // Lead 511 is at its first stage: only the file handover header is coloured, in
        // colorPrimary, and the later headers do not open.
        LeadStageActivity first = open(LeadStageActivity.class, "511");
        assertColour(R.color.colorPrimary, first, R.id.filehandoverheader);
        assertFalse(first.findViewById(R.id.pendencyheader).isClickable());
        assertFalse(first.findViewById(R.id.payoutheader).isClickable());
        first.findViewById(R.id.filehandoverheader).performClick();
        assertEquals(VISIBLE, first.findViewById(R.id.filehandoverdata).getVisibility());
        assertEquals("Handover Date : 2026-12-09", text(first, R.id.receiving_date));

        // Lead 501 is past all eight stages, which are shown green, and payout is the current
        // header; opening it shows the payout section while the handover section stays hidden.
        LeadStageActivity paid = open(LeadStageActivity.class, "501");
        assertColour(R.color.green, paid, R.id.filehandoverheader, R.id.pendencyheader, R.id.fileloginheader,
                R.id.personalheader, R.id.legalheader, R.id.technicalheader, R.id.sanctionheader, R.id.disburseheader);
        assertColour(R.color.colorPrimary, paid, R.id.payoutheader);
        assertTrue(paid.findViewById(R.id.payoutheader).isClickable());
        paid.findViewById(R.id.payoutheader).performClick();
        assertEquals(VISIBLE, paid.findViewById(R.id.payoutdata).getVisibility());
        assertEquals(GONE, paid.findViewById(R.id.filehandoverdata).getVisibility());

        // Lead 504 was rejected at the legal stage: the stage before it is green, the legal header
        // is red yet still clickable, and no later header opens.
        LeadStageActivity rejected = open(LeadStageActivity.class, "504");
        assertColour(R.color.green, rejected, R.id.personalheader);
        assertColour(R.color.red, rejected, R.id.legalheader);
        assertTrue(rejected.findViewById(R.id.legalheader).isClickable());
        assertFalse(rejected.findViewById(R.id.technicalheader).isClickable());
        assertFalse(rejected.findViewById(R.id.payoutheader).isClickable());
        assertEquals(VISIBLE, rejected.findViewById(R.id.rejectedLeadReason).getVisibility());
        assertEquals("Property title chain incomplete; legal opinion negative", text(rejected, R.id.rejectedReason));
        assertEquals("Rejected Date : 2026-08-02", text(rejected, R.id.rejectedDate));
    }

    @Test
    public void personalAndBusinessLoanHeadersReachThePayoutHeader() {
        Backend.fresh();
        advisor();
        // Lead 506 stands at pendency, after a green file handover.
        PlBlLeadStageActivity early = open(PlBlLeadStageActivity.class, "506");
        assertColour(R.color.green, early, R.id.filehandoverheader);
        assertColour(R.color.colorPrimary, early, R.id.pendencyheader);
        assertFalse(early.findViewById(R.id.fileloginheader).isClickable());
        assertFalse(early.findViewById(R.id.payoutheader).isClickable());

        // Lead 507 has reached payout, and this screen also shows the residence verification date.
        PlBlLeadStageActivity paid = open(PlBlLeadStageActivity.class, "507");
        assertColour(R.color.green, paid, R.id.personalheader, R.id.sanctionheader, R.id.disburseheader);
        assertColour(R.color.colorPrimary, paid, R.id.payoutheader);
        assertTrue(paid.findViewById(R.id.payoutheader).isClickable());
        assertEquals("Residence Verification Date : 2026-06-30", text(paid, R.id.telle_pd_date));
    }

    @Test
    public void cardStagesColourTheReachedHeadersAndTheProofLinkFetchesTheProof() throws Exception {
        Backend.fresh();
        advisor();
        // The image made here is uploaded as the proof and later compared byte for byte with the
        // download.
        File proof = Backend.image();
        // the seed has no card lead with a proof: the upload endpoint gives 510 one
        assertEquals(1, new DisbursementAsynkTask().execute("YOUR_SECRET_KEY", "510", proof.getPath()).get().getInt("success"));
        // For card lead 510, file login and sanction are green, disbursement is current but not
        // clickable, and the product box shows the card name.
        CC_LeadStageActivity stage = open(CC_LeadStageActivity.class, "510");
        assertColour(R.color.green, stage, R.id.fileloginheader, R.id.sanctionheader);
        assertColour(R.color.colorPrimary, stage, R.id.disburseheader);
        assertFalse(stage.findViewById(R.id.disburseheader).isClickable());
        assertEquals("Card Name\nRegalia Gold", text(stage, R.id.lead_product_value));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The proof link downloads into pdf/510disburse.pdf, whose bytes must equal the uploaded
        // image, and then opens that file through the FileProvider.
        stage.findViewById(R.id.disbursement_proof).performClick();
        Backend.waitUntil(() -> shadowOf(stage).peekNextStartedActivity() != null);
        assertArrayEquals(Files.readAllBytes(proof.toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pdf/510disburse.pdf").toPath()));
        assertEquals("content://com.daldelin.www.finacri.fileprovider/external_files/pdf/510disburse.pdf",
                shadowOf(stage).getNextStartedActivity().getDataString());
    }

    @Test
    public void stageScreensGiveTheScreenBackWhenTheAnswerFailsOrCannotBeRead() {
        List<Class<? extends Activity>> screens = Arrays.asList(LeadStageActivity.class, PlBlLeadStageActivity.class,
                CC_LeadStageActivity.class);
        // messages[i] is the toast expected from screens.get(i): LeadStageActivity shows "Error
        // please try again" and the other two show "Network Error..".
        String[] messages = {"Error please try again", "Network Error..", "Network Error.."};
        for (String how : new String[]{"drop", "page"}) {
            for (int i = 0; i < screens.size(); i++) {
                // Each pair of mode and screen starts from a fresh stub with lead_stage_data.php
                // failing, and the advisor is stored again afterwards.
                Backend.fresh().fail("lead_stage_data.php", how);
                advisor();
                Activity stage = Robolectric.buildActivity(screens.get(i), new Intent(RuntimeEnvironment.getApplication(), screens.get(i))
                        .putExtra("lead_id", "501")).setup().get();
                // open would wait for the main view; here the hidden progress bar marks that the
                // failure was handled.
                Backend.waitUntil(() -> stage.findViewById(R.id.leadstageprogress).getVisibility() == GONE);
                // The window must be touchable again, and the message names the mode and screen
                // that failed.
                assertEquals(how + " " + screens.get(i), 0, stage.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE);
                assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void leadListGivesTheScreenBackOnAFailedAnswerAndOutlivesItsScreen() throws Exception {
        for (String how : new String[]{"drop", "page"}) {
            Backend.fresh().fail("live_leads.php", how);
            advisor();
            // A bare AppCompatActivity hosts LeadDetailsFragment in android.R.id.content, and
            // commitNow attaches it at once so that it starts its request.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LeadDetailsFragment()).commitNow();
            Backend.waitUntil(() -> host.findViewById(R.id.liveleadprogress).getVisibility() == GONE);
            assertEquals(how, 0, host.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE);
            assertEquals("Network Error..", ShadowToast.getTextOfLatestToast());
        }

        // the answer is posted, then the advisor leaves the tab before it runs
        StubServer server = Backend.fresh();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LeadDetailsFragment leads = new LeadDetailsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, leads).commitNow();
        // Waits until the stub has counted the request, then sleeps so the answer can come back
        // and be posted before the fragment is removed.
        Backend.waitUntil(() -> server.count("live_leads.php") == 1);
        Thread.sleep(500);
        host.getSupportFragmentManager().beginTransaction().remove(leads).commitNow();
        // Running the posted answer after removal must not throw; the test makes no other
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callAndStorageAnswersKeepToTheirOwnRequest() {
        Backend.fresh();
        advisor();
        // Leads 502, 507 and 510 give each stage screen a manager number and documents.
        Activity[] stages = {open(LeadStageActivity.class, "502"), open(PlBlLeadStageActivity.class, "507"),
                open(CC_LeadStageActivity.class, "510")};
        for (Activity stage : stages) {
            ShadowActivity shadow = shadowOf(stage);
            stage.findViewById(R.id.rm_contact).performClick();
            ShadowActivity.PermissionsRequest call = shadow.getLastRequestedPermission();
            ShadowToast.reset();
            // A denied call permission is dropped silently, with no toast.
            stage.onRequestPermissionsResult(call.requestCode, call.requestedPermissions, new int[]{PERMISSION_DENIED});
            assertEquals(0, ShadowToast.shownToastCount());

            stage.findViewById(R.id.sanction_letter).performClick();
            ShadowActivity.PermissionsRequest storage = shadow.getLastRequestedPermission();
            // Granting the storage request must not dial, even though the call request is still
            // unanswered; every started Intent is drained, and none may be ACTION_CALL.
            stage.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                    new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
                assertNotEquals(stage.getClass().getSimpleName(), Intent.ACTION_CALL, next.getAction());
            }

            // Answering the earlier call request later still dials: "Relationship Manager :
            // 9820044556" yields "tel:9820044556".
            stage.onRequestPermissionsResult(call.requestCode, call.requestedPermissions, new int[]{PERMISSION_GRANTED});
            assertEquals("tel:" + text(stage, R.id.rm_contact).replace("Relationship Manager : ", ""),
                    shadow.getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void documentTapStopsWhenItsFileCannotBeMade() throws Exception {
        Backend.fresh();
        advisor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The three screens are opened first, and then the pdf folder and its files are deleted,
        // so the document file cannot be written.
        Activity[] stages = {open(LeadStageActivity.class, "501"), open(PlBlLeadStageActivity.class, "507"),
                open(CC_LeadStageActivity.class, "510")};
        File folder = new File(EXTERNAL, "pdf");
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        for (Activity stage : stages) {
            stage.findViewById(R.id.sanction_letter).performClick();
            // Half a second plus idling gives any download work time to finish and post its result
            // before the check.
            Thread.sleep(500);
            Backend.idle();
            assertNull(stage.getClass().getSimpleName(), shadowOf(stage).getNextStartedActivity());
        }
        // The folder is made again for later tests that share EXTERNAL.
        folder.mkdir();
    }

    @Test
    public void disbursementProofCropErrorAndFailedUploadLeaveTheDialogUsable() throws Exception {
        StubServer server = Backend.fresh();
        advisor();
        LeadStageActivity stage = open(LeadStageActivity.class, "505");
        stage.findViewById(R.id.upload_dis_confmtn).performClick();
        // The proof dialog is the latest AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dis_proof).performClick();
        IntentForResult crop = shadowOf(stage).getNextStartedActivityForResult();
        shadowOf(stage).receiveResult(crop.intent, 204, new Intent()); // the cropper's error result, no image
        // After the cropper's error no image is held, so the upload is refused as if none had been
        // picked.
        dialog.findViewById(R.id.upload_proof).performClick();
        assertEquals("Please Select Image First!", ShadowToast.getTextOfLatestToast());

        // With the upload dropped, the dialog stays open with its progress bar hidden and a retry
        // toast, so the advisor can try again.
        server.fail("disburse_upload.php", "drop");
        dialog.findViewById(R.id.dis_proof).performClick();
        Backend.cropImage(stage);
        dialog.findViewById(R.id.upload_proof).performClick();
        Backend.waitUntil(() -> dialog.findViewById(R.id.progressBar).getVisibility() == GONE);
        assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
