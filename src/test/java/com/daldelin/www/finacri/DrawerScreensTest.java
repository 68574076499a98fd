/*
 * Robolectric tests that act as a signed-in advisor and check the screens opened from the
 * navigation drawer of MainActivity against canned answers from a StubServer. Each test gets a
 * fresh server from Backend.fresh and advisor values in the "CashCow" preferences, and then
 * reaches its screens through fromDrawer and next. The helpers list, text and row read list rows,
 * RecyclerView items and text fields. Server checks read the parameters of the last request sent
 * to a named endpoint through server.last.
 */
package com.daldelin.www.finacri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.ApplyCreditCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    StubServer server;

    @Before
    public void advisorSignedIn() {
        server = Backend.fresh();
        // These are the same three values EntryTest expects an advisor sign-in to store (adv_id
        // "1002", type "2", name "Rahul Mehta"), so each test starts as that advisor without going
        // through the login screen. commit() writes them before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", "1002")
                .putString("Name", "Rahul Mehta").putString("userstypesaved", "2").commit();
        GetPrefs.setStringValue(GetPrefs.WalkThrough, "true", RuntimeEnvironment.getApplication());
    }

    /** Taps the drawer row of MainActivity and builds the screen it starts. */
    static Activity fromDrawer(int row) {
        // setup() takes MainActivity through create, start and resume, so the drawer views exist
        // and can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(row).performClick();
        return next(main);
    }

    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call gives the next screen
        // started by that activity. If nothing was started it returns null, and the next line then
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, and the intent itself is passed on so
            // the new screen sees its extras. asSubclass fails if the named class is not an
            // Activity.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an AssertionError lets the helpers be called
            // without throws clauses and shows as a test failure.
            throw new AssertionError(e);
        }
    }

    static ListView list(Activity a) {
        ListView list = a.findViewById(R.id.list);
        // The list is returned only after Backend.waitUntil has been given the adapter check,
        // because the adapter is set once the screen's data has arrived.
        Backend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    static String text(ListView list, int row, int id) {
        // Passing null as convertView makes the adapter build a new row for any position, so rows
        // are read without being laid out on screen.
        return text(list.getAdapter().getView(row, null, list), id);
    }

    static View row(Activity a, int position) {
        RecyclerView rows = a.findViewById(R.id.recycler_view);
        // A RecyclerView makes no view holders until it is measured and laid out. Without a 1000
        // by 3000 layout, findViewHolderForAdapterPosition returns null and .itemView throws.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String emi(OfflineEmiCalculator calc, int amount, int years, int rate) {
        // The three bars are set in turn and the four texts are read only after the last one. The
        // result has the form "EMI text | amount | tenure | rate".
        calc.seekBarAmount.setProgress(amount);
        calc.seekbarTenure.setProgress(years);
        calc.seekbarInterest.setProgress(rate);
        return calc.loanAmount.getText() + " | " + calc.seekbarvalueAmount.getText() + " | "
                + calc.seekbarvalueTenure.getText() + " | " + calc.seekbarvalueInterest.getText();
    }

    @Test
    public void calculatorOpensAtTheShownValuesAndGivesTheEmi() {
        OfflineEmiCalculator calc = (OfflineEmiCalculator) fromDrawer(R.id.calculator);
        // The cast and this check together show that the drawer opens a SelectCalculatorsActivity,
        // which is used as an OfflineEmiCalculator.
        assertTrue(calc instanceof SelectCalculatorsActivity);
        // The opening values are 50000 at 8 % for 1 year. The usual monthly EMI formula gives
        // about 4349.4 for these, shown here with a thousands separator.
        assertEquals("₹ 4,349", calc.loanAmount.getText().toString());
        assertEquals(50000, calc.seekBarAmount.getProgress());
        assertEquals(1, calc.seekbarTenure.getProgress());
        assertEquals(8, calc.seekbarInterest.getProgress());
        assertEquals(50000, calc.seekBarAmount.getKeyProgressIncrement());
        assertEquals(1, calc.seekbarTenure.getKeyProgressIncrement());

        // 1000000 over 60 months at 10/1200 a month comes to about 21247 by the same formula.
        // Unlike the opening text, this result has no thousands separator.
        assertEquals("EMI : ₹ 21247 | ₹ 1000000 | 5 Years | 10 %", emi(calc, 1000000, 5, 10));
    }

    @Test
    public void emiRoundsTheAmountDownToAStepAndFloorsTenureAndRate() {
        OfflineEmiCalculator calc = Robolectric.buildActivity(SelectCalculatorsActivity.class).setup().get();
        // 123456 is brought down to 100000, a multiple of the 50000 step. Over 24 months at 0.75 %
        // a month this gives 4568.
        assertEquals("EMI : ₹ 4568 | ₹ 100000 | 2 Years | 9 %", emi(calc, 123456, 2, 9));
        // Values below the smallest allowed move back up: 20000 becomes 50000, 0 years becomes 1
        // year and 3 % becomes 8 %. The next three asserts show the bars themselves hold these
        // values.
        assertEquals("EMI : ₹ 4349 | ₹ 50000 | 1 Year | 8 %", emi(calc, 20000, 0, 3));
        assertEquals(50000, calc.seekBarAmount.getProgress());
        assertEquals(1, calc.seekbarTenure.getProgress());
        assertEquals(8, calc.seekbarInterest.getProgress());
        // This line writes "1 Years" and shows the rate as 8.0, while the tenure label beside the
        // bar says "1 Year".
        assertEquals("For 1 Years with interest rate of 8.0", calc.returnDate.getText().toString());
    }

    @Test
    public void interestRatesListTheBanksOfThePickedLoanType() {
        Activity rates = fromDrawer(R.id.bank_roi);
        ListView list = list(rates);
        // With no loan type picked, the screen asks for "Home Loan".
        assertEquals("Home Loan", server.last("bank_interest.php").get("loan_type"));
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the last of the three banks returned.
        assertEquals("LIC Housing Finance", text(list, 2, R.id.bank_name));
        assertEquals("MCLR : 8.50%", text(list, 2, R.id.bank_mclr));
        assertEquals("Processing fees : Rs 10,000", text(list, 2, R.id.processing_fee));
        assertEquals("Tenure : Up to 30 years", text(list, 2, R.id.loan_tenure));
    }

    @Test
    public void rateTextShowsTheRatesThatFitEachLoanType() {
        Activity rates = Robolectric.buildActivity(BankInterestRatesActivity.class).setup().get();
        Spinner pick = rates.findViewById(R.id.loan_type);
        ListView list = list(rates);
        String[] expected = {
                "Interest Rates\nFor Salaried : 8.70% - 9.40%\nFor Self Employed : 8.80% - 9.55%",
                "Interest Rates\nFor Salaried : 9.50% - 10.50%\nFor Self Employed : 9.75% - 11.00%",
                "Interest Rates\nFor Salaried : 10.50% - 21.00%",
                "Interest Rates\nFor Self Employed : 15.00% - 22.00%"};
        for (int i = 0; i < expected.length; i++) {
            pick.setSelection(i);
            // Position i is checked only after the (i+1)-th bank_interest.php answer, so each new
            // selection is expected to add one request.
            Backend.waitForAnswer(server, "bank_interest.php", i + 1);
            // Rate ranges come with two decimals. The last two loan types show only one borrower
            // line, so a line without a range is left out.
            assertEquals(expected[i], text(list, 0, R.id.interest_rate_range));
        }
    }

    @Test
    public void creditCardScreenAppliesAndListsCardBanksAndAreas() {
        Activity cards = fromDrawer(R.id.creditcard);
        cards.findViewById(R.id.card_applyCC).performClick();
        // This intent is only checked, not built. Reading it takes it off the queue, so the next
        // next(cards) gets the screen started by the next click.
        assertEquals(ApplyCreditCardActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

        cards.findViewById(R.id.card_nonsource).performClick();
        ListView areas = list(next(cards));
        // cc_pl is "1" for cards here and "2" for personal loans below. The same area and
        // bank-list endpoints serve both products.
        assertEquals("1", server.last("non_sourcing_area.php").get("cc_pl"));
        assertEquals(3, areas.getAdapter().getCount());
        // For this list, each adapter item is the row text itself: the bank and the area, joined
        // by a newline.
        assertEquals("SBI Card\nKurla West, Mumbai", areas.getAdapter().getItem(2));

        cards.findViewById(R.id.card_companies).performClick();
        PL_BankWiseCompanyListOne banks = (PL_BankWiseCompanyListOne) next(cards);
        // The card screen opens CC_BankwiseCompanyListOne. It can be cast to the personal-loan
        // class, so it shares that class's bankData.
        assertTrue(banks instanceof CC_BankwiseCompanyListOne);
        Backend.waitForAnswer(server, "cc_pl_bank_list.php", 1);
        assertEquals("1", server.last("cc_pl_bank_list.php").get("cc_pl"));
        assertEquals("SBI Card", banks.bankData.get(3).getBankname());
        assertEquals(4, banks.bankData.size());
    }

    @Test
    public void personalLoanScreenListsAreasAndTheCompaniesOfABank() {
        Activity loans = fromDrawer(R.id.personalloan);
        loans.findViewById(R.id.card_nonsource).performClick();
        ListView areas = list(next(loans));
        assertEquals("2", server.last("non_sourcing_area.php").get("cc_pl"));
        assertEquals("Bajaj Finserv\nYerawada, Pune", areas.getAdapter().getItem(1));

        loans.findViewById(R.id.card_companies).performClick();
        PL_BankWiseCompanyListOne banks = (PL_BankWiseCompanyListOne) next(loans);
        Backend.waitForAnswer(server, "cc_pl_bank_list.php", 1);
        assertEquals("2", server.last("cc_pl_bank_list.php").get("cc_pl"));
        // Position 3 is the fourth bank. Clicking its laid-out item starts the company list for
        // that bank.
        View bajaj = row(banks, 3);
        assertEquals("Bajaj Finserv", text(bajaj, R.id.text));
        bajaj.performClick();

        Activity companies = next(banks);
        Backend.waitForAnswer(server, "company_list.php", 1);
        // Picking Bajaj Finserv sends bank_id "5". The bank name becomes the toolbar title of the
        // next screen.
        assertEquals("5", server.last("company_list.php").get("bank_id"));
        assertEquals("Bajaj Finserv", text(companies.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("Accenture Solutions Pvt Ltd", text(row(companies, 0), R.id.company_name));
        assertEquals("Code : C5101", text(row(companies, 0), R.id.company_code));
        assertEquals("Kalyani Steels Limited", text(row(companies, 1), R.id.company_name));
    }

    @Test
    public void payoutSlabsListEachProduct() {
        ListView slabs = list(fromDrawer(R.id.payoutslabs));
        assertEquals(5, slabs.getAdapter().getCount());
        assertEquals("Personal Loan", text(slabs, 2, R.id.slab_product));
        assertEquals("1.50% of disbursed amount", text(slabs, 2, R.id.slab_percent));
    }

    @Test
    public void bankCodesListEachBanksCode() {
        ListView codes = list(fromDrawer(R.id.bankcodes));
        assertEquals(4, codes.getAdapter().getCount());
        assertEquals("ICICI Bank", text(codes, 1, R.id.bankName));
        assertEquals("Code Type : Connector Code", text(codes, 1, R.id.bankCodeType));
        assertEquals("CODE : ICI-CN-88213", text(codes, 1, R.id.bankCode));
    }

    @Test
    public void loanDocumentsListTheDocumentsOfEachProduct() {
        ListView docs = list(fromDrawer(R.id.documentsforloan));
        assertEquals(5, docs.getAdapter().getCount());
        assertEquals("Credit Card\n• PAN card\n• Aadhaar card\n• Latest salary slip or ITR", docs.getAdapter().getItem(4));
    }

    @Test
    public void referAndEarnShowsTheCodeTheReferredAndShares() {
        Activity refer = fromDrawer(R.id.refernearn);
        ListView referred = list(refer);
        assertEquals("1002", server.last("referral_list.php").get("advisor_id"));
        assertEquals("FINRAHUL1002", ((TextView) refer.findViewById(R.id.referral_code)).getText().toString());
        assertEquals(3, referred.getAdapter().getCount());
        assertEquals("Sneha kulkarni", text(referred, 0, R.id.referral_name));
        // The third referral comes back with an empty name, and its row shows an empty text rather
        // than a placeholder.
        assertEquals("", text(referred, 2, R.id.referral_name));
        // The date follows "Joined On :" with no space.
        assertEquals("Joined On :2026-08-21", text(referred, 0, R.id.referral_joiningdate));
        assertEquals("₹ 2500", text(referred, 0, R.id.referral_earnings));

        refer.findViewById(R.id.share).performClick();
        // Sharing starts a chooser. The ACTION_SEND intent holding the text is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("referral code FINRAHUL1002"));
    }

    @Test
    public void aboutUsAndContactUsShowTheirTextAndContactDials() {
        Activity about = fromDrawer(R.id.aboutus);
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("About Us", about.getTitle().toString());

        // Each fromDrawer call builds a new MainActivity, so the second screen does not depend on
        // the first.
        Activity contact = fromDrawer(R.id.contactus);
        contact.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01140000000", dial.getDataString());
    }
}
