/*
 * Robolectric tests of the KYC screens (Aadhaar, PAN, cheque) and the profile screens, each run
 * against the StubServer returned by Backend.fresh(). A test first stores a signed-in user in the
 * "CashCow" preferences. It then builds activities, clicks their views and waits through Backend
 * helpers until the network work has landed. Checks cover what the screen shows (tick drawables,
 * field errors, toasts, dialogs) and the form fields the stub recorded per endpoint, read back
 * with last and count. Failure paths loop over the two modes "drop" and "page" passed to fail, and
 * reset clears them before a success path.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.UserKYCActivity;
import com.daldelin.www.finacri.UserApp.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KycProfileTest {

    /**
     * Writes the advisor id, display name and user type with commit(), which is synchronous, so an
     * activity built right after already reads them. It also grants camera and storage so that
     * image picking starts without a permission prompt. Calling it again, as the tick test does,
     * switches the user for screens built afterwards.
     */
    static void signIn(String advId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", advId)
                .putString("Name", "Priya Sharma").putString("userstypesaved", "1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the drawable resource the ImageView was created from, so a status tick can be
     * compared with R.drawable.ic_checked, ic_pending or ic_rejected rather than by its pixels.
     */
    private static int tick(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the activity that was just started, checks it is the expected class and builds it from
     * that same Intent so its extras arrive; if nothing was started, next is null and the test
     * fails here.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void kycSendsAadhaarDetailsAndUploadsItsImage() throws Exception {
        StubServer server = Backend.fresh();
        signIn("1001");
        UserKYCActivity kyc = Robolectric.buildActivity(UserKYCActivity.class).setup().get();
        // The KYC screen's own status request must be answered before the Aadhaar tick can be
        // read; for this user it is still pending.
        Backend.waitForAnswer(server, "kyc_status.php", 1);
        assertEquals(R.drawable.ic_pending, tick(kyc, R.id.tickaadhar));

        kyc.findViewById(R.id.Aadharcard).performClick();
        AadharActivity aadhar = open(kyc, AadharActivity.class);
        ((EditText) aadhar.findViewById(R.id.aadhar_number)).setText("452188995678");
        // Twelve digits pass the form's checks, so it posts to kyc_update.php with kyc_type 1 and
        // the advisor id from preferences.
        aadhar.findViewById(R.id.kyc_submit).performClick();
        Backend.waitUntil(() -> "Details Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.last("kyc_update.php");
        assertEquals("1001", sent.get("advisor_id"));
        assertEquals("1", sent.get("kyc_type"));
        assertEquals("452188995678", sent.get("advisor_aadhar"));

        // The image goes separately: a tap on the Aadhaar picker, a crop result from
        // Backend.cropImage, then an upload to kyc_upload.php tagged with the same kyc_type.
        aadhar.findViewById(R.id.Aadharcard).performClick();
        Backend.cropImage(aadhar);
        Backend.waitForAnswer(server, "kyc_upload.php", 1);
        assertEquals("1", server.last("kyc_upload.php").get("kyc_type"));

        AadharActivity reopened = Robolectric.buildActivity(AadharActivity.class).setup().get();
        // Waits for the third status request, the two earlier screens having made their own.
        Backend.waitForAnswer(server, "kyc_status.php", 3);
        // Once an image is on file, a long press on its preview opens a popup dialog that holds
        // R.id.popup.
        reopened.findViewById(R.id.uploadaadharimage).performLongClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.popup));
    }

    @Test
    public void kycTicksShowVerifiedPendingAndRejectedAndLockVerifiedRows() {
        StubServer server = Backend.fresh();
        signIn("1002");
        UserKYCActivity kyc = Robolectric.buildActivity(UserKYCActivity.class).setup().get();
        PanCardActivity pan = Robolectric.buildActivity(PanCardActivity.class).setup().get();
        // Both screens ask for status, hence the count of 2; user 1002 has a verified Aadhaar and
        // a pending PAN.
        Backend.waitForAnswer(server, "kyc_status.php", 2);
        // The hub screen and the PAN screen show the same ticks and locks: a verified row is
        // disabled, a pending one stays tappable.
        for (Activity screen : new Activity[]{kyc, pan}) {
            assertEquals(R.drawable.ic_checked, tick(screen, R.id.tickaadhar));
            assertFalse(screen.findViewById(R.id.Aadharcard).isEnabled());
            assertEquals(R.drawable.ic_pending, tick(screen, R.id.tickpan));
            assertTrue(screen.findViewById(R.id.Pancard).isEnabled());
        }

        // Switching to user 1001 and building a third screen brings the status count to 3; a
        // rejected PAN keeps its row enabled so it can be sent again.
        signIn("1001");
        UserKYCActivity customer = Robolectric.buildActivity(UserKYCActivity.class).setup().get();
        Backend.waitForAnswer(server, "kyc_status.php", 3);
        assertEquals(R.drawable.ic_rejected, tick(customer, R.id.tickpan));
        assertTrue(customer.findViewById(R.id.Pancard).isEnabled());
    }

    @Test
    public void kycFormsMarkTheFirstWrongFieldAndSendOnlyWhenAllPass() {
        StubServer server = Backend.fresh();
        signIn("1001");
        AadharActivity aadhar = Robolectric.buildActivity(AadharActivity.class).setup().get();
        EditText number = aadhar.findViewById(R.id.aadhar_number);
        // Eleven digits, one short of an Aadhaar number.
        number.setText("45218899567");
        aadhar.findViewById(R.id.kyc_submit).performClick();
        assertNotNull(number.getError());

        PanCardActivity pan = Robolectric.buildActivity(PanCardActivity.class).setup().get();
        EditText panNumber = pan.findViewById(R.id.pan_number);
        // Four letters before the digits where a PAN has five, so an error must show.
        panNumber.setText("ABCP1234KK");
        pan.findViewById(R.id.kyc_submit).performClick();
        assertNotNull(panNumber.getError());

        ChequeActivity cheque = Robolectric.buildActivity(ChequeActivity.class).setup().get();
        // Parallel arrays: wrong[k] fails field k and right[k] passes it, and a blank stands for a
        // missing bank or holder name.
        int[] fields = {R.id.bank_name, R.id.holder_name, R.id.account_number, R.id.ifsc_code};
        String[] wrong = {" ", " ", "12345678", "SBIN1234567"};
        String[] right = {"HDFC Bank", "Priya Sharma", "501002345678", "HDFC0001234"};
        // Round i fills the fields before i with passing values and the rest with failing ones, so
        // only field i may carry an error. For i = 2, bank and holder name pass, the account
        // number "12345678" is marked, and the IFSC code, though wrong too, stays unmarked.
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fields.length; j++) {
                ((EditText) cheque.findViewById(fields[j])).setText(j < i ? right[j] : wrong[j]);
            }
            cheque.findViewById(R.id.kyc_submit).performClick();
            // Each error is cleared after it is checked, so the next round sees only what its own
            // submit set.
            for (int j = 0; j < fields.length; j++) {
                assertEquals(j == i, ((EditText) cheque.findViewById(fields[j])).getError() != null);
                ((EditText) cheque.findViewById(fields[j])).setError(null);
            }
        }
        // None of the four rejected submits may reach the server.
        Backend.idle();
        assertEquals(0, server.count("kyc_update.php"));

        // With every field valid, the second radio button picks "Current" as the account type,
        // which the sent form must carry along with kyc_type 3.
        for (int j = 0; j < fields.length; j++) {
            ((EditText) cheque.findViewById(fields[j])).setText(right[j]);
        }
        ((RadioGroup) cheque.findViewById(R.id.account_type)).getChildAt(1).performClick();
        cheque.findViewById(R.id.kyc_submit).performClick();
        Backend.waitForAnswer(server, "kyc_update.php", 1);
        Map<String, String> sent = server.last("kyc_update.php");
        assertEquals("3", sent.get("kyc_type"));
        assertEquals("HDFC Bank", sent.get("advisor_bank"));
        assertEquals("Current", sent.get("advisor_account_type"));
        assertEquals("Priya Sharma", sent.get("advisor_holder_name"));
        assertEquals("501002345678", sent.get("advisor_account_number"));
        assertEquals("HDFC0001234", sent.get("advisor_ifsc_code"));
    }

    @Test
    public void profileShowsUploadsPictureAndSavesEditedDetails() throws Exception {
        StubServer server = Backend.fresh();
        signIn("1001");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The profile answer must arrive before its fields are read.
        Backend.waitForAnswer(server, "adv_profile.php", 1);
        assertEquals("Priya Sharma", ((TextView) profile.findViewById(R.id.adv_profile_name)).getText().toString());

        // Tapping the picture area starts the picker; the cropped image goes to
        // upload_profile_pic.php with the advisor id, and a success toast follows.
        profile.findViewById(R.id.myImageView_layout).performClick();
        Backend.cropImage(profile);
        Backend.waitUntil(() -> "Profile Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", server.last("upload_profile_pic.php").get("advisor_id"));

        profile.findViewById(R.id.edit_profile).performClick();
        // The edit screen is built from the profile's Intent and then waits for the profession
        // list that fills its AutoCompleteTextView adapter.
        UpdateProfileDetailsActiviy update = open(profile, UpdateProfileDetailsActiviy.class);
        Backend.waitForAnswer(server, "adv_profession.php", 1);
        AutoCompleteTextView profession = update.findViewById(R.id.current_profession);
        // The field shows "Other" while the value sent is "Other, Salaried", so the saved
        // profession carries both the choice and the custom text; only the company name is edited,
        // and the mobile number goes back as loaded.
        assertEquals("Other", profession.getText().toString());
        assertTrue(profession.getAdapter().getCount() > 0);
        ((EditText) update.findViewById(R.id.company_name)).setText("Infosys");
        update.findViewById(R.id.Submit_details).performClick();
        // The screen finishes on a successful save, so isFinishing marks that the answer came
        // back.
        Backend.waitUntil(update::isFinishing);
        Map<String, String> sent = server.last("adv_profile_update.php");
        assertEquals("Infosys", sent.get("company_name"));
        assertEquals("Other, Salaried", sent.get("current_profession"));
        assertEquals("9876500001", sent.get("advisor_mobile"));

        // Saved again unchanged, the custom profession keeps its one "Other, " prefix.
        UpdateProfileDetailsActiviy again = Robolectric.buildActivity(UpdateProfileDetailsActiviy.class).setup().get();
        // Count 2: the first edit screen's request plus this one's.
        Backend.waitForAnswer(server, "adv_profession.php", 2);
        again.findViewById(R.id.Submit_details).performClick();
        Backend.waitUntil(again::isFinishing);
        assertEquals("Other, Salaried", server.last("adv_profile_update.php").get("current_profession"));
    }

    @Test
    public void profileScreensReportAFailedLoadOrUploadAndIgnoreAFailedCrop() throws Exception {
        StubServer server = Backend.fresh();
        signIn("1001");
        // Each mode makes both the profile load and the picture upload fail, and toasts are reset
        // so the counts start at zero.
        for (String how : new String[]{"drop", "page"}) {
            server.fail("adv_profile.php", how);
            server.fail("upload_profile_pic.php", how);
            ShadowToast.reset();
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
            // The first toast comes from the failed profile load.
            Backend.waitUntil(() -> ShadowToast.shownToastCount() == 1);
            // The edit screen is built only for its own failed load, whose "Network Error.." is
            // the second toast.
            Robolectric.buildActivity(UpdateProfileDetailsActiviy.class).setup();
            Backend.waitUntil(() -> "Network Error..".equals(ShadowToast.getTextOfLatestToast()));

            profile.findViewById(R.id.myImageView_layout).performClick();
            Backend.cropImage(profile);
            // Waiting for exactly three toasts ties the latest one to the failed upload rather
            // than to an earlier load message.
            Backend.waitUntil(() -> ShadowToast.shownToastCount() == 3);
            assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
        }

        // A crop screen that fails still hands back an Intent, with no image in it.
        server.reset();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.myImageView_layout).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        Backend.idle();
        // Idling runs any posted work first, so a zero count means the cancelled crop started no
        // upload.
        assertEquals(0, server.count("upload_profile_pic.php"));
    }

    @Test
    public void kycImagesReportAFailedUploadIgnoreAFailedCropAndSurviveRecreation() throws Exception {
        StubServer server = Backend.fresh();
        signIn("1001");
        // The controller is kept so that the same screen can be recreated later.
        ActivityController<AadharActivity> controller = Robolectric.buildActivity(AadharActivity.class).setup();
        AadharActivity aadhar = controller.get();
        // Each failure mode gets a full pick, crop and upload cycle, and each must end in the
        // retry toast.
        for (String how : new String[]{"drop", "page"}) {
            server.fail("kyc_upload.php", how);
            ShadowToast.reset();
            aadhar.findViewById(R.id.Aadharcard).performClick();
            Backend.cropImage(aadhar);
            Backend.waitUntil(() -> "Error please try again".equals(ShadowToast.getTextOfLatestToast()));
        }
        server.reset();
        aadhar.findViewById(R.id.Aadharcard).performClick();
        // A cancelled crop with an empty Intent must be ignored without ending the test.
        shadowOf(aadhar).receiveResult(shadowOf(aadhar).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());

        // The screen is recreated while the crop screen is open for the PAN card.
        aadhar.findViewById(R.id.Pancard).performClick();
        // The request code is taken before recreation, because the result is then delivered to the
        // new instance from controller.get().
        IntentForResult crop = shadowOf(aadhar).getNextStartedActivityForResult();
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.image())));
        Backend.waitForAnswer(server, "kyc_upload.php", 1);
        // kyc_type 2 marks a PAN upload, so the choice made before recreation must carry over into
        // the new instance.
        assertEquals("2", server.last("kyc_upload.php").get("kyc_type"));
    }

    @Test
    public void kycTabRecoversFromFailedRequestsAndDoesNotReopenASentForm() {
        StubServer server = Backend.fresh();
        signIn("1001");
        GetPrefs.setStringValue(GetPrefs.WalkThrough, "true", RuntimeEnvironment.getApplication());
        // The "noti" extra "3" makes MainActivity show the KYC tab in contentContainer, as the
        // cast to KycFragment below expects.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("noti", "3");
        for (String how : new String[]{"drop", "page"}) {
            server.fail("adv_profile.php", how);
            ShadowToast.reset();
            // After each failed profile load, the progress bar must be hidden, FLAG_NOT_TOUCHABLE
            // cleared from the window and the cheque row inert.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
            Backend.waitUntil(() -> ShadowToast.showedToast("Please Try Again!"));
            KycFragment kyc = (KycFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
            assertEquals(View.GONE, kyc.progressbar.getVisibility());
            assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            main.findViewById(R.id.cheque).performClick();
            // No activity may start from the cheque tap after a failed load.
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        server.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        // Once the profile loads, the latest dialog is the request form, with four answer fields
        // a1 to a4.
        Backend.waitForAnswer(server, "adv_profile.php", 2);
        Dialog form = ShadowDialog.getLatestDialog();
        for (int a : new int[]{R.id.a1, R.id.a2, R.id.a3, R.id.a4}) {
            ((EditText) form.findViewById(a)).setText("answer " + a);
        }
        // A failed submit keeps the form open with its progress bar hidden, so the same answers
        // can be sent again.
        for (String how : new String[]{"drop", "page"}) {
            server.fail("request_form.php", how);
            ShadowToast.reset();
            form.findViewById(R.id.submit_masg).performClick();
            Backend.waitUntil(() -> ShadowToast.showedToast("Please Try Again!"));
            assertEquals(View.GONE, form.findViewById(R.id.progressbarDialog).getVisibility());
            assertTrue(form.isShowing());
        }
        server.reset();
        form.findViewById(R.id.submit_masg).performClick();
        Backend.waitForAnswer(server, "request_form.php", 1);
        // After one successful submit the form closes; a later cheque tap only shows the wait
        // toast, and the request count stays at 1.
        assertFalse(form.isShowing());
        main.findViewById(R.id.cheque).performClick();
        assertEquals("Please wait we will contact you soon!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count("request_form.php"));
    }

    @Test
    public void updateDetailsMarksTheFirstWrongFieldAndSendsNothing() {
        StubServer server = Backend.fresh();
        signIn("1001");
        // Each field is tried alone, starting from the values the loaded profile put on screen.
        UpdateProfileDetailsActiviy update = Robolectric.buildActivity(UpdateProfileDetailsActiviy.class).setup().get();
        Backend.waitForAnswer(server, "adv_profession.php", 1);
        // Ten digits that are not a mobile number: they passed while the two conditions were joined with &&.
        Object[][] cases = {{R.id.advisor_name, ""}, {R.id.advisor_name, "Pr"}, {R.id.advisor_mobile_no, "5123456789"},
                {R.id.advisor_email, "priya@mail"}, {R.id.current_profession, ""}, {R.id.company_name, ""},
                {R.id.advisor_pincode, ""}, {R.id.advisor_pincode, "40005"}};
        // Each case saves the field's loaded text, puts in the bad value, submits and expects an
        // error on that field, then restores the text so the next case has exactly one bad field.
        // For example, the pincode "40005" has only five digits.
        for (Object[] c : cases) {
            EditText field = update.findViewById((Integer) c[0]);
            String loaded = field.getText().toString();
            field.setText((String) c[1]);
            update.findViewById(R.id.Submit_details).performClick();
            assertNotNull(field.getError());
            field.setError(null);
            field.setText(loaded);
        }
        Backend.idle();
        // No case may send anything or finish the screen.
        assertEquals(0, server.count("adv_profile_update.php"));
        assertFalse(update.isFinishing());
    }
}
