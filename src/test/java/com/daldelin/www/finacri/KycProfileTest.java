package com.daldelin.www.finacri;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldelin.www.finacri.UserApp.UserKYCActivity;
import com.daldelin.www.finacri.UserApp.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KycProfileTest {

    static void signIn(String advId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CashCow", 0).edit().putString("adv_id", advId)
                .putString("Name", "Priya Sharma").putString("userstypesaved", "1").commit();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static int tick(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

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
        Backend.waitForAnswer(server, "kyc_status.php", 1);
        assertEquals(R.drawable.ic_pending, tick(kyc, R.id.tickaadhar));

        kyc.findViewById(R.id.Aadharcard).performClick();
        AadharActivity aadhar = open(kyc, AadharActivity.class);
        ((EditText) aadhar.findViewById(R.id.aadhar_number)).setText("452188995678");
        aadhar.findViewById(R.id.kyc_submit).performClick();
        Backend.waitUntil(() -> "Details Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.last("kyc_update.php");
        assertEquals("1001", sent.get("advisor_id"));
        assertEquals("1", sent.get("kyc_type"));
        assertEquals("452188995678", sent.get("advisor_aadhar"));

        aadhar.findViewById(R.id.Aadharcard).performClick();
        Backend.cropImage(aadhar);
        assertEquals("1", server.last("kyc_upload.php").get("kyc_type"));

        AadharActivity reopened = Robolectric.buildActivity(AadharActivity.class).setup().get();
        Backend.waitForAnswer(server, "kyc_status.php", 3);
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
        Backend.waitForAnswer(server, "kyc_status.php", 2);
        for (Activity screen : new Activity[]{kyc, pan}) {
            assertEquals(R.drawable.ic_checked, tick(screen, R.id.tickaadhar));
            assertFalse(screen.findViewById(R.id.Aadharcard).isEnabled());
            assertEquals(R.drawable.ic_pending, tick(screen, R.id.tickpan));
            assertTrue(screen.findViewById(R.id.Pancard).isEnabled());
        }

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
        number.setText("45218899567");
        aadhar.findViewById(R.id.kyc_submit).performClick();
        assertNotNull(number.getError());

        PanCardActivity pan = Robolectric.buildActivity(PanCardActivity.class).setup().get();
        EditText panNumber = pan.findViewById(R.id.pan_number);
        panNumber.setText("ABCP1234KK");
        pan.findViewById(R.id.kyc_submit).performClick();
        assertNotNull(panNumber.getError());

        ChequeActivity cheque = Robolectric.buildActivity(ChequeActivity.class).setup().get();
        int[] fields = {R.id.bank_name, R.id.holder_name, R.id.account_number, R.id.ifsc_code};
        String[] wrong = {" ", " ", "12345678", "SBIN1234567"};
        String[] right = {"HDFC Bank", "Priya Sharma", "501002345678", "HDFC0001234"};
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fields.length; j++) {
                ((EditText) cheque.findViewById(fields[j])).setText(j < i ? right[j] : wrong[j]);
            }
            cheque.findViewById(R.id.kyc_submit).performClick();
            for (int j = 0; j < fields.length; j++) {
                assertEquals(j == i, ((EditText) cheque.findViewById(fields[j])).getError() != null);
                ((EditText) cheque.findViewById(fields[j])).setError(null);
            }
        }
        Backend.idle();
        assertEquals(0, server.count("kyc_update.php"));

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
        Backend.waitForAnswer(server, "adv_profile.php", 1);
        assertEquals("Priya Sharma", ((TextView) profile.findViewById(R.id.adv_profile_name)).getText().toString());

        profile.findViewById(R.id.myImageView_layout).performClick();
        Backend.cropImage(profile);
        assertEquals("1001", server.last("upload_profile_pic.php").get("advisor_id"));
        assertEquals("Profile Uploaded Successfully", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.edit_profile).performClick();
        UpdateProfileDetailsActiviy update = open(profile, UpdateProfileDetailsActiviy.class);
        Backend.waitForAnswer(server, "adv_profession.php", 1);
        AutoCompleteTextView profession = update.findViewById(R.id.current_profession);
        assertEquals("Other", profession.getText().toString());
        assertTrue(profession.getAdapter().getCount() > 0);
        ((EditText) update.findViewById(R.id.company_name)).setText("Infosys");
        update.findViewById(R.id.Submit_details).performClick();
        Backend.waitUntil(update::isFinishing);
        Map<String, String> sent = server.last("adv_profile_update.php");
        assertEquals("Infosys", sent.get("company_name"));
        assertEquals("Other, Salaried", sent.get("current_profession"));
        assertEquals("9876500001", sent.get("advisor_mobile"));
    }

    @Test
    public void updateDetailsMarksTheFirstWrongFieldAndSendsNothing() {
        StubServer server = Backend.fresh();
        signIn("1001");
        UpdateProfileDetailsActiviy update = Robolectric.buildActivity(UpdateProfileDetailsActiviy.class).setup().get();
        Backend.waitForAnswer(server, "adv_profession.php", 1);
        // Ten digits that are not a mobile number: they passed while the two conditions were joined with &&.
        Object[][] cases = {{R.id.advisor_name, ""}, {R.id.advisor_name, "Pr"}, {R.id.advisor_mobile_no, "5123456789"},
                {R.id.advisor_email, "priya@mail"}, {R.id.current_profession, ""}, {R.id.company_name, ""},
                {R.id.advisor_pincode, ""}, {R.id.advisor_pincode, "40005"}};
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
        assertEquals(0, server.count("adv_profile_update.php"));
        assertFalse(update.isFinishing());
    }
}
