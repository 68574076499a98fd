/*
 * Robolectric tests that drive the customer side of the app end to end: the dashboard's bottom
 * bar, drawer and first-run walkthrough, loan and credit-card applications, the personal-loan
 * form's field checks, and the my-loans list. Before each test the stub server goes back to its
 * seed state and a signed-in customer is written to shared preferences. Flows hop from screen to
 * screen: started waits for and checks the intent an activity launched, and next builds that
 * target activity from it. The set, text and error helpers read and write fields by id. What the
 * app sent is checked through the server's count and last.
 */
package com.daldelin.www.finacri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.UserLoanModel;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.AllProductActivity;
import com.daldelin.www.finacri.UserApp.ApplyCreditCardActivity;
import com.daldelin.www.finacri.UserApp.ApplyForLoanActivity;
import com.daldelin.www.finacri.UserApp.ApplyPersonalLoanUserActivity;
import com.daldelin.www.finacri.UserApp.ThankYouActivity;
import com.daldelin.www.finacri.UserApp.UserAdvisorSelection;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;
import com.daldelin.www.finacri.UserApp.UserHomeFragment;
import com.daldelin.www.finacri.UserApp.UserKYCActivity;
import com.daldelin.www.finacri.UserApp.UserLeadListActivity;
import com.daldelin.www.finacri.UserApp.UserMyLoanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a simulated Android runtime, so activities, dialogs, toasts and the main
 * looper are inspected through their shadows via shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAppTest {

    /**
     * Replaced in every test by signedInCustomer, so requests recorded by earlier tests are not
     * read through a stale reference.
     */
    private StubServer server;
    /**
     * Activities read preferences from the same application, so values written through this
     * context are what the screens see.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. After the server reset it stores the advisor id, name and user type,
     * then marks the walkthrough as seen so the dashboard opens without its GuideView overlay.
     */
    @Before
    public void signedInCustomer() {
        server = Backend.fresh();
        // commit writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", "1001").putString("Name", "Priya Sharma")
                .putString("userstypesaved", "1").commit();
        GetPrefs.setStringValue(GetPrefs.WalkThroughUser, "true", app);
    }

    /**
     * Tabs are found by their visible text or description, not by id, so renaming a tab label
     * breaks this test.
     */
    @Test
    public void bottomBarSwitchesHomeAndMyLoansAndCentreOpensProducts() {
        // setup() runs create, start and resume, so the home fragment is already attached when the
        // first assertion runs.
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        View bar = dash.findViewById(R.id.space);
        assertTrue(content(dash) instanceof UserHomeFragment);

        find(bar, "MY LOANS").performClick();
        // The loans fragment fills in only after the server's reply comes back on another thread.
        // A status text appearing in the container shows that the reply has been bound to the
        // list.
        Backend.waitUntil(() -> find(dash.findViewById(R.id.contentContainer), ": Rejected") != null);
        assertTrue(content(dash) instanceof UserMyLoanFragment);
        View list = dash.findViewById(R.id.contentContainer);
        assertTrue(find(list, "Credit Card") != null && find(list, ": 600000") != null && find(list, ": In-Progress") != null);

        find(bar, "HOME").performClick();
        // Lets the fragment transaction posted by the HOME click run before the container is
        // checked.
        Backend.idle();
        assertTrue(content(dash) instanceof UserHomeFragment);
        find(bar, "centre").performClick();
        // The centre button carries no text, so find matches it by its content description.
        started(dash, AllProductActivity.class);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndLogoutReturnsToSelection() {
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        View header = ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Priya Sharma", ((TextView) header.findViewById(R.id.UserName)).getText().toString());
        assertEquals("User ID : 1001", ((TextView) header.findViewById(R.id.User_ID)).getText().toString());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. Each
        // started call consumes the intent it checks, so the next pass sees only the next launch.
        int[] rows = {R.id.nav_myLoan, R.id.calculator, R.id.bank_roi, R.id.nav_CC, R.id.documentsforloan, R.id.aboutus, R.id.contactus};
        Class<?>[] screens = {UserLeadListActivity.class, SelectCalculatorsActivity.class, BankInterestRatesActivity.class,
                ApplyCreditCardActivity.class, DocumentListCategoryActivity.class, AboutUsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            header.findViewById(rows[i]).performClick();
            started(dash, screens[i]);
        }

        header.findViewById(R.id.Logout).performClick();
        // Logout asks for confirmation first; only the positive button clears the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(dash, UserAdvisorSelection.class);
        SharedPreferences prefs = app.getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // The default passed is null, so these checks need the keys overwritten with an empty
        // string. A removed key would return null and fail.
        assertEquals("", prefs.getString("adv_id", null));
        assertEquals("", prefs.getString("userstypesaved", null));
        assertTrue(dash.isFinishing());
    }

    @Test
    public void firstRunWalkthroughGoesThroughBarAndDrawerAndIsSavedAtItsEnd() {
        // With the flag at "false" the dashboard overlays the walkthrough as its topmost decor
        // child.
        GetPrefs.setStringValue(GetPrefs.WalkThroughUser, "false", app);
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) dash.getWindow().getDecorView();
        String[] barSteps = {"Home", "MY LOANS", "Apply For Loan", "Menu"};
        int[] targets = {R.id.home, R.id.kyc, R.id.add, R.id.back_button};
        // Each bar step is checked by its text, then its target is clicked, which advances the
        // guide to the next step.
        for (int i = 0; i < targets.length; i++) {
            assertTrue(find(guide(decor), barSteps[i]) != null);
            dash.findViewById(targets[i]).performClick();
        }
        // The drawer steps appear after posted delays. Advancing the test clock by a second lets
        // them show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String step : new String[]{"Calculators", "Interest Rates", "Loan Documents"}) {
            // The flag stays "false" through every drawer step and is written only after the last
            // one is dismissed.
            assertEquals("false", GetPrefs.getStringValue(GetPrefs.WalkThroughUser, "false", dash));
            assertTrue(find(guide(decor), step) != null);
            guide(decor).performClick();
        }
        // After the final step no GuideView remains on top of the decor view.
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        assertEquals("true", GetPrefs.getStringValue(GetPrefs.WalkThroughUser, "false", dash));
    }

    @Test
    public void homeCardsApplyForTheirLoanAndThankYouLeadsBackToDashboard() {
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        dash.findViewById(R.id.card_kyc).performClick();
        started(dash, UserKYCActivity.class);
        int[] cards = {R.id.card_hl, R.id.card_pl, R.id.card_lap, R.id.card_bl};
        String[] products = {"Home Loan", "Personal Loan", "Loan Against Property", "Business Loan"};
        // Every card starts ApplyForLoanActivity and carries its product in the "product" extra.
        // started consumes the intent, so the activity is not built here.
        for (int i = 0; i < cards.length; i++) {
            dash.findViewById(cards[i]).performClick();
            assertEquals(products[i], started(dash, ApplyForLoanActivity.class).getStringExtra("product"));
        }

        // Clicking the business card again produces an intent that next actually builds, to walk
        // through the form.
        dash.findViewById(R.id.card_bl).performClick();
        ApplyForLoanActivity apply = next(dash, ApplyForLoanActivity.class);
        assertEquals("Minimum Loan Amount is 1,00,000 INR and Maximum Loan amount is 50 Lakhs ", text(apply, R.id.loanAmountlimit));
        set(apply, R.id.lead_sub_product, "Balance Transfer");
        set(apply, R.id.lead_product_value, "2550000");
        // The amount in words updates as the text is set: 2550000 reads as twenty five lakh (25 ×
        // 100000) plus fifty thousand.
        assertEquals("Twenty Five Lakh Fifty Thousand", text(apply, R.id.numbertotext));
        apply.findViewById(R.id.Apply).performClick();
        ThankYouActivity thanks = next(apply, ThankYouActivity.class);
        // last returns the parameters of the most recent call to that endpoint, so they show what
        // the Apply click actually sent.
        Map<String, String> sent = server.last("cust_add_lead.php");
        assertEquals("1001", sent.get("advisor_id"));
        assertEquals("Business Loan", sent.get("product_type"));
        assertEquals("Balance Transfer", sent.get("sub_product_type"));
        assertEquals("2550000", sent.get("product_value"));
        assertEquals("Business Loan", text(thanks, R.id.product));
        assertEquals("2550000", text(thanks, R.id.amount));
        // The dashboard button opens the dashboard and finishes the thank-you screen.
        thanks.findViewById(R.id.dashboard).performClick();
        started(thanks, UserDashboardActivity.class);
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void loanAmountsKeepToEachProductsLimits() {
        // An empty sub-product is reported before the amount is even looked at, so the amount here
        // is never checked.
        assertEquals("Please select product type", apply("Home Loan", "", "2000000"));
        assertEquals("Please enter product amount", apply("Home Loan", "New ", ""));
        assertEquals("Minimum Loan amount is 10 Lakhs ", apply("Home Loan", "New ", "999999"));
        // Reaching a null result means no error was shown and the thank-you screen opened, so
        // 1000000 is the lowest accepted home-loan amount.
        assertNull(apply("Home Loan", "New ", "1000000"));
        assertEquals("Minimum Loan amount is 10 Lakhs ", apply("Loan Against Property", "New ", "999999"));
        assertNull(apply("Loan Against Property", "New ", "1000000"));
        assertEquals("Minimum Loan Amount is 1,00,000 INR ", apply("Business Loan", "New ", "99999"));
        assertEquals("Maximum Loan amount is 50 Lakhs ", apply("Business Loan", "New ", "5000001"));
        assertNull(apply("Business Loan", "New ", "5000000"));
        assertEquals("Minimum Loan Amount is 50,000 INR ", apply("Personal Loan", "New ", "49999"));
        assertEquals(" Maximum Loan amount is 15 Lakhs", apply("Personal Loan", "New ", "1500001"));
        // 3000000000 is above the int maximum of 2147483647, yet it still gets the upper-limit
        // message rather than a parse complaint.
        assertEquals(" Maximum Loan amount is 15 Lakhs", apply("Personal Loan", "New ", "3000000000"));
        // A 20-digit amount exceeds even the long maximum of about 9.22 × 10^18, and it is
        // reported as though no amount had been entered.
        assertEquals("Please enter product amount", apply("Home Loan", "New ", "12345678901234567890"));
    }

    /**
     * Both ends of the personal-loan range, 50000 and 1500000, must be accepted, so the limit
     * checks are inclusive.
     */
    @Test
    public void personalLoanTakesExactly50000And15Lakh() {
        assertNull(apply("Personal Loan", "New ", "50000"));
        assertNull(apply("Personal Loan", "New ", "1500000"));
    }

    @Test
    public void productsSayAlreadyAppliedAndApplyWithDateAndSalaryBankPicked() {
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        find(dash.findViewById(R.id.space), "centre").performClick();
        AllProductActivity products = next(dash, AllProductActivity.class);
        // The progress bar hides once the customer's existing leads have come back, so the cards
        // know what has already been applied for.
        Backend.waitUntil(() -> products.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("1001", server.last("existing_customer_lead.php").get("advisor_id"));

        // In the seed data this customer already holds a personal loan, so the card shows a dialog
        // instead of a form. Its positive button leads to the loan list.
        products.findViewById(R.id.card_pl).performClick();
        AlertDialog already = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Already Applied!!", shadowOf(already).getTitle().toString());
        already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(products, UserLeadListActivity.class);

        // The home-loan card has no existing lead and opens the full form, whose title is built
        // from the product.
        products.findViewById(R.id.card_hl).performClick();
        ApplyPersonalLoanUserActivity form = next(products, ApplyPersonalLoanUserActivity.class);
        assertEquals("Apply For Home Loan", text(form, R.id.setTitle));
        set(form, R.id.amount, "2500000");
        assertEquals("Twenty Five Lakh", text(form, R.id.numbertotext));
        ((RadioGroup) form.findViewById(R.id.genderGroup)).getChildAt(1).performClick();
        form.findViewById(R.id.dob).performClick();
        // The date field opens a DatePickerDialog, and its minimum date limits how far back a
        // birth year can be picked.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earliest = Calendar.getInstance();
        earliest.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(1950, earliest.get(Calendar.YEAR));
        // Calendar months are zero-based, so the field has to add one when it formats the picked
        // date as dd/MM/yyyy.
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's listener posts to the main looper, so the looper is run before the field is
        // read.
        Backend.idle();
        assertEquals("05/03/1990", text(form, R.id.dob));
        set(form, R.id.res_type, "Rented");
        set(form, R.id.res_pincode, "400001");
        set(form, R.id.company_Name, "Infosys Limited");
        set(form, R.id.netSalary, "45000");
        set(form, R.id.current_exp, "3");
        set(form, R.id.total_exp, "6");

        // The salary-account field starts the bank list for a result. The test builds that screen
        // from the same intent and later hands its result back.
        form.findViewById(R.id.salaryAcc).performClick();
        Intent pick = started(form, AllBankListActivity.class);
        AllBankListActivity banks = Robolectric.buildActivity(AllBankListActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) banks.findViewById(android.R.id.content)).getChildAt(0);
        // The bank list fills asynchronously from the server. Waiting for all seven rows avoids
        // tapping a row that is not yet there.
        Backend.waitUntil(() -> list.getAdapter().getCount() == 7);
        assertEquals("Kotak Mahindra Bank", list.getAdapter().getItem(5));
        // Tapping position 5 sets RESULT_OK with that bank and finishes the list screen.
        list.performItemClick(null, 5, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        assertTrue(banks.isFinishing());
        // Delivers the list's result intent to the form as its onActivityResult would receive it,
        // which fills the field.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("Kotak Mahindra Bank", text(form, R.id.salaryAcc));

        ((RadioGroup) form.findViewById(R.id.existing_loan)).getChildAt(1).performClick();
        set(form, R.id.loan_type, "Medical Emergency");
        // The form is complete here, so submit sends loan_form.php and opens the thank-you screen.
        form.findViewById(R.id.Submit_details).performClick();
        ThankYouActivity thanks = next(form, ThankYouActivity.class);
        assertEquals("Home Loan", text(thanks, R.id.product));
        assertEquals("2500000", text(thanks, R.id.amount));
        Map<String, String> sent = server.last("loan_form.php");
        assertEquals("1001", sent.get("advisor_id"));
        assertEquals("Home Loan", sent.get("product_type"));
        // The second gender radio is sent as "Female" and the second existing-loan radio as "No",
        // so the order of the radio children matters.
        assertEquals("Female", sent.get("gender"));
        assertEquals("05/03/1990", sent.get("date_of_birth"));
        assertEquals("Kotak Mahindra Bank", sent.get("salary_acc"));
        assertEquals("No", sent.get("existing_loans"));
        assertEquals("2500000", sent.get("product_value"));
    }

    @Test
    public void personalLoanFormChecksEachFieldInTurn() {
        ApplyPersonalLoanUserActivity form = Robolectric.buildActivity(ApplyPersonalLoanUserActivity.class,
                new Intent().putExtra("product", "Personal Loan")).setup().get();
        // Fields are checked in a fixed order and submitting stops at the first failure. Each step
        // below fills just enough to move the error one field further.
        assertEquals("Please Enter Loan Amount!", submit(form, R.id.amount));
        set(form, R.id.amount, "99999");
        // 99999 is under the one-lakh minimum (100000), so it is rejected on submit.
        assertEquals("Loan Amount Should be more than One Lakh!", submit(form, R.id.amount));
        set(form, R.id.amount, "12345678901234567890");
        // As in ApplyForLoanActivity, an amount too long to parse is reported as missing.
        assertEquals("Please Enter Loan Amount!", submit(form, R.id.amount));
        set(form, R.id.amount, "3000000000");
        // 3000000000 passes the amount check, since the next failure is the gender toast, so no
        // upper bound on the amount is enforced here.
        submit(form, R.id.amount);
        // Gender is a radio group and cannot carry a field error, so its failure is shown as a
        // toast.
        assertEquals("Please Select Gender!", ShadowToast.getTextOfLatestToast());
        set(form, R.id.amount, "500000");
        submit(form, R.id.amount);
        assertEquals("Please Select Gender!", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) form.findViewById(R.id.genderGroup)).getChildAt(0).performClick();
        assertEquals("Please Select Date Of Birth!", submit(form, R.id.dob));
        set(form, R.id.dob, "05/03/1990");
        assertEquals("Please Mention Residence Type!", submit(form, R.id.res_type));
        set(form, R.id.res_type, "Owned");
        assertEquals("Please Enter Residence Pincode!", submit(form, R.id.res_pincode));
        set(form, R.id.res_pincode, "560001");
        assertEquals("Please Enter Company Name!", submit(form, R.id.company_Name));
        set(form, R.id.company_Name, "Wipro Limited");
        assertEquals("Please Enter Net Salary!", submit(form, R.id.netSalary));
        set(form, R.id.netSalary, "9999");
        // The salary error is already set right after the text changes, before any submit, so this
        // field is checked as it is typed.
        assertEquals("Minimum salary should be 20,000", error(form, R.id.netSalary));
        // Submit reports the empty current experience first, even though the salary is already
        // marked too low.
        assertEquals("Please Enter Current Experience!", submit(form, R.id.current_exp));
        set(form, R.id.current_exp, "9");
        // Once current experience is filled, submit stops at the low salary. 19999 below shows the
        // minimum is 20000.
        assertEquals("Minimum salary should be 20,000", submit(form, R.id.netSalary));
        set(form, R.id.netSalary, "19999");
        assertEquals("Minimum salary should be 20,000", submit(form, R.id.netSalary));
        set(form, R.id.netSalary, "3000000000");
        // A salary above the int range is accepted, since the next failure is the empty total
        // experience.
        assertEquals("Please Enter Total Experience!", submit(form, R.id.total_exp));
        set(form, R.id.netSalary, "20000");
        assertEquals("Please Enter Total Experience!", submit(form, R.id.total_exp));
        set(form, R.id.total_exp, "4");
        // Total 4 below current 9 is flagged on the total field as soon as it is set.
        assertEquals("Total Experience should not be less than Current Experience!", error(form, R.id.total_exp));
        set(form, R.id.current_exp, "5");
        // Changing current experience to 5, still above the total of 4, moves the complaint to the
        // current field.
        assertEquals("Current Experience should be less than Total Experience!", error(form, R.id.current_exp));
        set(form, R.id.current_exp, "2");
        assertEquals("Please Select Salary Account!", submit(form, R.id.salaryAcc));
        set(form, R.id.salaryAcc, "HDFC Bank");
        // The existing-loans choice is a radio group, so it is also reported through a toast.
        submit(form, R.id.amount);
        assertEquals("Please check if you have loans already!", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) form.findViewById(R.id.existing_loan)).getChildAt(0).performClick();
        assertEquals("Please Enter Monthly EMI you pay!", submit(form, R.id.monthly_emi));
        set(form, R.id.monthly_emi, "0");
        // An EMI of 0 counts as not entered.
        assertEquals("Please Enter Monthly EMI you pay!", submit(form, R.id.monthly_emi));
        set(form, R.id.monthly_emi, "30000000000");
        // A very large EMI passes, so the check only needs the value to be positive.
        assertEquals("Please Select Loan Purpose!", submit(form, R.id.loan_type));
        set(form, R.id.monthly_emi, "8000");
        assertEquals("Please Select Loan Purpose!", submit(form, R.id.loan_type));
        set(form, R.id.loan_type, "Other Purpose");
        set(form, R.id.current_exp, "30000000000");
        // 30000000000 current experience against a total of 4 is still caught as larger than the
        // total.
        assertEquals("Current Experience should be less than Total Experience!", error(form, R.id.current_exp));
        set(form, R.id.current_exp, "7");
        // Current 7 against total 4 fails on submit at the total field. Each earlier field passes,
        // yet nothing is sent.
        assertEquals("Total Experience should not be less than Current Experience!", submit(form, R.id.total_exp));
        // The progress bar never shows, and the server saw no loan_form.php request, because every
        // rejection happens before the request.
        assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
        Backend.idle();
        assertEquals(0, server.count("loan_form.php"));
    }

    @Test
    public void creditCardBanksApplyOnTap() {
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        find(dash.findViewById(R.id.space), "centre").performClick();
        AllProductActivity products = next(dash, AllProductActivity.class);
        products.findViewById(R.id.card_cc).performClick();
        ApplyCreditCardActivity cards = next(products, ApplyCreditCardActivity.class);
        ListView list = (ListView) ((ViewGroup) cards.findViewById(android.R.id.content)).getChildAt(0);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 4);
        // The bank list is fetched with cc_pl set to "1", and the reply seeds four banks.
        assertEquals("1", server.last("cc_pl_bank_list.php").get("cc_pl"));
        assertEquals("SBI Card", list.getAdapter().getItem(3));
        // Tapping a bank sends the lead at once, with the bank's name as the sub-product, and
        // opens the thank-you screen.
        list.performItemClick(null, 3, 3);
        ThankYouActivity thanks = next(cards, ThankYouActivity.class);
        assertEquals("Credit Card", text(thanks, R.id.product));
        Map<String, String> sent = server.last("cust_add_lead.php");
        assertEquals("1001", sent.get("advisor_id"));
        assertEquals("Credit Card", sent.get("product_type"));
        assertEquals("SBI Card", sent.get("sub_product_type"));
    }

    @Test
    public void myLoansScreenListsTheCustomersLoansAndBackGoesToDashboard() {
        UserDashboardActivity dash = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_myLoan).performClick();
        UserLeadListActivity loans = next(dash, UserLeadListActivity.class);
        View list = loans.findViewById(R.id.recycler_view);
        // Waiting for a status row to appear means the leads reply has been bound, and only then
        // is the progress indicator expected to be gone.
        Backend.waitUntil(() -> find(list, ": Rejected") != null);
        assertEquals(View.GONE, loans.findViewById(R.id.progress_cal).getVisibility());
        assertTrue(find(list, "Personal Loan") != null && find(list, ": 600000") != null && find(list, "2026-11-20") != null);
        // The back button starts the dashboard rather than just finishing.
        loans.findViewById(R.id.back_button).performClick();
        started(loans, UserDashboardActivity.class);
    }

    @Test
    public void loanRowsShowTheStatusAndTheProductsIcon() {
        String[] types = {"HL", "PL", "BL", "LAP-TL", "CC"};
        int[] icons = {R.drawable.homeloan, R.drawable.personaloan, R.drawable.businessloan, R.drawable.propertyloan, R.drawable.ic_credit_card};
        ArrayList<UserLoanModel> loans = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            UserLoanModel loan = new UserLoanModel();
            loan.setProductName(types[i]);
            // Status alternates "1" and "2" (i % 2 gives 0,1,0,1,0), and the rows must read
            // In-Progress and Rejected in that order.
            loan.setStatus(String.valueOf(1 + i % 2));
            loan.setProductType(types[i]);
            loan.setProductValue("100000");
            loan.setDate("2026-11-20");
            loans.add(loan);
        }
        // The adapter is exercised directly, without its activity, so each row can be bound and
        // checked on its own.
        UserLeadListActivity.LoanListAdapter adapter = new UserLeadListActivity.LoanListAdapter(app, loans);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < types.length; i++) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder((UserLeadListActivity.LoanListAdapter.MyViewHolder) row, i);
            assertEquals(i % 2 == 0 ? ": In-Progress" : ": Rejected", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
            ImageView icon = row.itemView.findViewById(R.id.pImage);
            // Picasso hands its results over after a 200 ms delay on its own looper, which runs on the test clock.
            Backend.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return icon.getDrawable() != null;
            });
            // getCreatedFromResId shows which drawable resource Picasso decoded, matching each
            // product code to its icon.
            assertEquals(icons[i], shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        }
    }

    @Test
    public void aRecycledLoanRowKeepsNoStatusOrIconOfItsLastLoan() {
        ArrayList<UserLoanModel> loans = new ArrayList<>();
        // Status "3" and the product "Gold Loan" fall outside the values the adapter maps to a
        // label or an icon.
        for (String[] l : new String[][]{{"1", "HL"}, {"3", "Gold Loan"}}) {
            UserLoanModel loan = new UserLoanModel();
            loan.setProductName(l[1]);
            loan.setStatus(l[0]);
            loan.setProductType(l[1]);
            loan.setProductValue("100000");
            loan.setDate("2026-11-20");
            loans.add(loan);
        }
        UserLeadListActivity.LoanListAdapter adapter = new UserLeadListActivity.LoanListAdapter(app, loans);
        // One holder is bound twice to copy RecyclerView's reuse of a row for a different item.
        UserLeadListActivity.LoanListAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        ImageView icon = row.itemView.findViewById(R.id.pImage);
        // The first bind's icon must actually land before rebinding, or an empty icon afterwards
        // would prove nothing.
        Backend.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return icon.getDrawable() != null;
        });
        adapter.onBindViewHolder(row, 1);
        // Gives any still-pending image delivery time to arrive before checking that nothing from
        // the first loan is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
        assertNull(icon.getDrawable());
    }

    @Test
    public void productsAndLoanApplicationsComeBackWhenTheirRequestFails() {
        // Both failure modes from the server are checked, and each loop pass repeats the whole set
        // of screens.
        for (String how : new String[]{"drop", "page"}) {
            // Clears the previous pass's failure settings before new ones are set.
            server.reset();
            server.fail("existing_customer_lead.php", how);
            server.fail("cust_add_lead.php", how);
            server.fail("loan_form.php", how);
            // Toasts are counted from this baseline, so the final check proves exactly one toast
            // per failed request.
            int toasts = ShadowToast.shownToastCount();
            AllProductActivity products = Robolectric.buildActivity(AllProductActivity.class).setup().get();
            Backend.waitUntil(() -> products.findViewById(R.id.progressbar).getVisibility() == View.GONE);
            assertEquals("Network Error..", ShadowToast.getTextOfLatestToast());
            // A failed request must re-enable touches that the screen blocked while waiting.
            assertTrue(touchable(products));

            ApplyForLoanActivity apply = Robolectric.buildActivity(ApplyForLoanActivity.class, new Intent().putExtra("product", "Home Loan")).setup().get();
            set(apply, R.id.lead_sub_product, "New ");
            set(apply, R.id.lead_product_value, "2000000");
            apply.findViewById(R.id.Apply).performClick();
            Backend.waitUntil(() -> apply.findViewById(R.id.leadprogress).getVisibility() == View.GONE);
            assertEquals("Error while applying for loan", ShadowToast.getTextOfLatestToast());
            assertTrue(touchable(apply));
            // A failed application must not leave the screen, so nothing has been started.
            assertNull(shadowOf(apply).getNextStartedActivity());

            ApplyPersonalLoanUserActivity form = filledForm();
            form.findViewById(R.id.Submit_details).performClick();
            // Submitting blocks touches at once, before the reply arrives, so the form cannot be
            // submitted twice while it waits.
            assertFalse(touchable(form));
            Backend.waitUntil(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("Something Went Wrong Please try again!", ShadowToast.getTextOfLatestToast());
            assertTrue(touchable(form));
            assertNull(shadowOf(form).getNextStartedActivity());
            // Exactly three toasts, one per screen, so no failure shows its message twice.
            assertEquals(toasts + 3, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void myLoansSaysWhenTheListFailsOrIsEmpty() {
        for (String how : new String[]{"drop", "page"}) {
            // fail sets the mode for the endpoint, replacing the previous pass's, and no reset is
            // needed between passes.
            server.fail("customer_leads.php", how);
            int toasts = ShadowToast.shownToastCount();
            UserLeadListActivity loans = Robolectric.buildActivity(UserLeadListActivity.class).setup().get();
            Backend.waitUntil(() -> loans.findViewById(R.id.progress_cal).getVisibility() == View.GONE);
            assertEquals("Network Error..", ShadowToast.getTextOfLatestToast());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
        // Clears the failure settings so the next request gets a real answer.
        server.reset();
        // This advisor id has no leads in the seed data, so the list comes back empty.
        app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", "1009").commit();
        UserLeadListActivity none = Robolectric.buildActivity(UserLeadListActivity.class).setup().get();
        // waitForAnswer waits for the server's reply and then runs the looper, so the empty view
        // has been updated before it is checked.
        Backend.waitForAnswer(server, "customer_leads.php", 1);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
    }

    /** A personal-loan form with every field rightly filled, ready to submit. */
    private static ApplyPersonalLoanUserActivity filledForm() {
        // Each value passes its check: 500000 is above one lakh, salary 45000 is at least 20000,
        // and current experience 2 is below total 6.
        ApplyPersonalLoanUserActivity form = Robolectric.buildActivity(ApplyPersonalLoanUserActivity.class,
                new Intent().putExtra("product", "Personal Loan")).setup().get();
        ((RadioGroup) form.findViewById(R.id.genderGroup)).getChildAt(0).performClick();
        ((RadioGroup) form.findViewById(R.id.existing_loan)).getChildAt(1).performClick();
        int[] ids = {R.id.amount, R.id.dob, R.id.res_type, R.id.res_pincode, R.id.company_Name, R.id.netSalary,
                R.id.current_exp, R.id.total_exp, R.id.salaryAcc, R.id.loan_type};
        String[] values = {"500000", "05/03/1990", "Owned", "560001", "Wipro Limited", "45000", "2", "6", "HDFC Bank", "Other Purpose"};
        for (int i = 0; i < ids.length; i++) {
            set(form, ids[i], values[i]);
        }
        return form;
    }

    /**
     * True when the window lacks FLAG_NOT_TOUCHABLE, which the screens set while a request is
     * running.
     */
    private static boolean touchable(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /** Applies for the product from a fresh ApplyForLoanActivity: the error shown, or null once the lead is sent. */
    private String apply(String product, String subProduct, String amount) {
        // A fresh activity per call, so a field error left by one case cannot leak into the next.
        ApplyForLoanActivity a = Robolectric.buildActivity(ApplyForLoanActivity.class, new Intent().putExtra("product", product)).setup().get();
        set(a, R.id.lead_sub_product, subProduct);
        set(a, R.id.lead_product_value, amount);
        a.findViewById(R.id.Apply).performClick();
        // The sub-product error is checked first, matching the order in which the screen
        // validates.
        String error = error(a, R.id.lead_sub_product) != null ? error(a, R.id.lead_sub_product) : error(a, R.id.lead_product_value);
        if (error == null) {
            // No error means the lead was sent. started then fails after its 15 second wait if the
            // thank-you screen never opens.
            started(a, ThankYouActivity.class);
        }
        return error;
    }

    /**
     * Returns the error on field after one submit press, or null if that field passed.
     */
    private static String submit(ApplyPersonalLoanUserActivity form, int field) {
        form.findViewById(R.id.Submit_details).performClick();
        return error(form, field);
    }

    /**
     * setText fires the field's text watchers, so checks made while typing run just as they would
     * for user input.
     */
    private static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field shows no error, so callers can tell a pass from a message.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * The fragment currently placed in the dashboard's content container, used to tell home from
     * my-loans.
     */
    private static android.support.v4.app.Fragment content(UserDashboardActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /**
     * The walkthrough adds its GuideView as the last child of the decor view. The assertion fails
     * if anything else is on top.
     */
    private static View guide(ViewGroup decor) {
        View top = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(top instanceof GuideView);
        return top;
    }

    /** The first shown view under root whose text or description contains s. */
    private static View find(View root, String s) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The intent of the screen `from` started next, once it has; it must be of the given class. */
    private static Intent started(Activity from, Class<?> screen) {
        // Polls with peek, which leaves the intent in place, then takes it with get, so each
        // launch is checked exactly once.
        Backend.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Builds and sets up the screen from the exact intent that was started, keeping its extras
        // such as "product".
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }
}
