/*
 * Shows a terms-and-conditions screen whose content depends on which screen opened it. onCreate
 * reads the launching intent's "header" and "from" extras, sets the title, and branches on "from"
 * to fill the terms_layout container with views built in code. The two long builders add pairs of
 * a clickable heading and a body TextView and wire each heading as an accordion: a click toggles
 * its own body and collapses every other body. The ScrollView is then scrolled so the opened
 * heading sits near the top. The "from" value is kept in a field so that the back button can
 * relaunch the matching caller, forwarding the intent's "parentHeader" extra as that screen's
 * "header".
 */
package za.co.brivevik.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Extends the app's shared base activity; the layout resource it inflates must provide the heading
 * and content TextViews, the terms_layout LinearLayout and the terms_scroll_layout ScrollView,
 * because every builder here looks them up by id and casts them.
 */
public class TermsAndConditionsActivity extends BrivevikActivity {

	/**
	 * Name of the calling screen, taken from the "from" extra. It is set once in onCreate and read
	 * again in onBackPressed, so both methods branch on the same set of literal values. When the
	 * extra is absent it is null, and because every comparison is literal-first, null matches no
	 * branch.
	 */
	private String mFromScreen;
	
	/**
	 * Builds the whole screen in one pass: it inflates the layout, sets the title and placeholder
	 * body, then adds the terms views for the calling screen. The launching intent must carry an
	 * extras bundle, because getExtras() is dereferenced directly and a missing bundle would throw
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The base class must run first so that the activity is initialised before setContentView
		// and the findViewById lookups below.
		super.onCreate(savedInstanceState);
		// The content view has to be set before any findViewById call; earlier than this, every
		// lookup returns null and the casts that follow would fail.
		setContentView(R.layout.terms_and_conditions_page);
		
		((TextView)findViewById(R.id.terms_and_conditions_heading)).setText(getIntent().getExtras().getString("header"));
		// The value is stored rather than re-read so that onBackPressed can branch on the same
		// value without parsing the extras again for the origin.
		mFromScreen = getIntent().getExtras().getString("from");
		
		((TextView)findViewById(R.id.terms_and_conditions_content)).setText("Terms and conditions will go here ...");
		
		//determine whether terms and condition are for main app, recharge, purchases, manage bundles or transfers
		if("Login".equals(mFromScreen)){
			// The Login and MainMenu branches both build the same nine-section website terms
			// accordion; only their back navigation differs in onBackPressed.
			mainTermsConditions();
		}
		else if("MainMenu".equals(mFromScreen)){
			// The branch body matches Login's on purpose so that both entry points show identical
			// content; onBackPressed has no MainMenu branch, so back from here only closes this
			// screen.
			mainTermsConditions();
		}
		else if("Recharge".equals(mFromScreen)){
			//no terms and conditions are built for recharge
		}
		else if("PurchaseOnceOff".equals(mFromScreen)){
			// contractTermsConditions adds no views, so a PurchaseOnceOff caller, like the
			// Recharge, PurchaseMonthly and Manage callers whose branches are empty, keeps seeing
			// the placeholder text set just above.
			contractTermsConditions();
		}
		else if("PurchaseMonthly".equals(mFromScreen)){
			//no terms and conditions are built for monthly purchases
		}
		else if("ManageMonthly".equals(mFromScreen) ||
				 "ManageOnceOff".equals(mFromScreen)){
			//no terms and conditions are built for managing bundles
		}
		else if("TransferData".equals(mFromScreen)){
			// Builds the nine-section service agreement accordion; unlike the Login path, its
			// bodies are added without being hidden first.
			dataTransferTermsConditions();
		}
		else if("TransferAirtime".equals(mFromScreen)){
			// The airtime-transfer terms are written inline as four plain sections (General,
			// Contract, Prepaid, TopUp Customers), all visible and without click handlers, so
			// there is no accordion behaviour on this path.
			LinearLayout layout = (LinearLayout) findViewById(R.id.terms_layout);
			
			// The existing content TextView from the layout is reused as the "General" heading.
			// This replaces the placeholder sentence set earlier in onCreate instead of hiding
			// that view as the other builders do.
			TextView heading = ((TextView)findViewById(R.id.terms_and_conditions_content));
			// Overwrites the placeholder text; since the view stays visible, it acts as the first
			// bold heading above the rules added next.
			heading.setText("General");
			// A null typeface with the BOLD style asks Android for the default family in bold,
			// which matches the style buildHeading gives the clickable headings elsewhere.
			heading.setTypeface(null, Typeface.BOLD);
			
			// Each rule list is one TextView whose items are joined with CRLF line breaks, so
			// every numbered rule starts on its own line and the trailing break leaves a blank
			// line before the next heading.
			TextView general = new TextView(this);
			// Unlike the data-transfer texts, this body uses no separate heading builder, so this
			// and the later section views are added to terms_layout strictly in creation order:
			// General body, Contract heading and body, Prepaid heading and body, TopUp heading and
			// body.
			general.setText(
				    "1. Customers will not be allowed to transfer cents." +"\r\n"+
				    "2. The minimum transfer value remains R29 and the maximum R2000." +"\r\n"+
				    "3. Transfer of airtime is not SP bound – i.e. the transferring and receiving customer does not have to belong to the same SP." +"\r\n"+
				    "4. The transferring customer will not be charged a VAS fee; the transfer transaction will be free of charge." +"\r\n"+
				    "5. Calls to the IVR system will be free of charge." +"\r\n"+
				    "6. Confirmation of a successful transaction will be heard at the end of the IVR call." +"\r\n"+
				    "7. Requests via USSD will be free of charge." +"\r\n"+
				    "8. The receiving customer will receive an SMS stating the amount of airtime that has been transferred, the transferring customer’s MSISDN and the customer’s new account balance." +"\r\n"+
				    "9. Customers may confirm their transfer balance by dialling *111#. A Prepaid airtime transfer balance option has been created." +"\r\n"+
				    "10. Customers will not be able to check their transfer balance via the IVR" +"\r\n"+
				    "11. If a customer attempts a transfer via USSD when they do not have sufficient funds in their IN account (also referred to as “the wallet”) they will receive a message: “You do not have sufficient funds to allow the transfer. Your transfer limit is RXXXXX.” The limit they are given is the actual transfer limit, i.e. 80% of recharged value." +"\r\n"+
		            "12. If a customer attempts a transfer via IVR when they do not have sufficient funds they will receive a message: “Please note you do not have sufficient funds to allow the transfer. To query your allowable transfer amount please dial *111# and select the airtime transfer option. Please contact customer care on 111 for any queries." +"\r\n"+
				    "13. Airtime Transfer can only be done by Contract Customers who are registered for the service by their service provider and can transfer Airtime to Top Up and Prepaid Customers. Free minutes does not apply and cannot be used or substitutes for the Airtime Transfer service." +"\r\n");
			// Newly created TextViews take the theme's default colour, so each body and heading is
			// set explicitly to the same colour buildHeading uses for collapsed headings.
			general.setTextColor(Color.parseColor("#333333"));	
			// addView appends to the end of terms_layout, so the call order below is what fixes
			// the on-screen order of the sections.
			layout.addView(general);
			
			// This is a plain TextView rather than a buildHeading heading, so it has no background
			// drawable or click handling; only the bold style marks it as a heading.
			TextView contract = new TextView(this);
			contract.setText("Contract");
			contract.setTypeface(null, Typeface.BOLD);
			contract.setTextColor(Color.parseColor("#333333"));	
			// The heading view is attached before the local variable is reused, so reassigning
			// contract on the next line does not detach or alter this heading.
			layout.addView(contract);
			
			// Reusing the variable for the body is possible only because the heading above was
			// already added to the layout; after this line only the body is reachable through the
			// name.
			contract = new TextView(this);
			contract.setText(
				    "1. A contract customer must obtain permission from the SP to be provisioned for the Airtime Transfer service (with the exception of VSP customers who were pre-provisioned)" +"\r\n"+
				    "2. SP’s will be able to limit the monthly airtime transfer on a per CONTRACT customer profile. This limit can be between R29 and R2000 and will be based on a calendar month. – This is only relevant to contract customers." +"\r\n"+
				    "3. If a CONTRACT customer requests a limit of R400 during the month, his allowance for the month will not be based on pro-rata but he will be allowed to transfer the full R400 on the first day of the month– this is only relevant to contract customers." +"\r\n"+
				    "4. If the contract subscriber’s phone is locked he will not be able to transfer airtime." +"\r\n"+
				    "5. Transferring customers will receive an SMS stating that the airtime has been transferred successfully. The SMS will include: the amount transferred, the receiving customer’s MSISDN and a reference (TID) number." +"\r\n");
			// The same fixed colour as the other bodies keeps every section of the
			// airtime-transfer terms uniform.
			contract.setTextColor(Color.parseColor("#333333"));	
			layout.addView(contract);
			
			// Same heading pattern as Contract: a bold plain TextView added first, then the
			// variable is reused for the body.
			TextView prepaid = new TextView(this);
			prepaid.setText("Prepaid");
			prepaid.setTypeface(null, Typeface.BOLD);
			prepaid.setTextColor(Color.parseColor("#333333"));	
			layout.addView(prepaid);
			
			// The prepaid rules replace the heading reference only after the heading has been
			// attached, as in the Contract section.
			prepaid = new TextView(this);
			prepaid.setText(
				    "1. All active Brivevik Prepaid customers will be able to receive airtime from another valid Brivevik customer." +"\r\n"+
				    "2. Prepaid customers are automatically provisioned to make use of the service." +"\r\n"+
				    "3. Airtime transferred to a Prepaid customer will credit the receiving customer’s airtime account." +"\r\n"+
				    "4. Any airtime that is provided on connection of any starter pack will not be allowed to be transferred. Therefore the R29 credit bundled with a Brivevik Power Starter Pack and the R25 credit bundled with the 4U standard Starter Pack will not be allowed to be transferred." +"\r\n"+
                    "5. Prepaid customers no longer need to have a minimum account balance of R29 after the transfer." +"\r\n"+
				    "6. Prepaid customers are only allowed to transfer 80% of the value of their accumulated recharges in their account; this excludes any credit acquired due the connection of a Brivevik Power Starter Pack or 4U Prepaid Starter Pack." +"\r\n"+
				    "7. Transferring customers will receive an SMS stating that the airtime has been transferred successfully. The SMS will include: the amount transferred, the receiving customer’s MSISDN and a reference (TID) number. If the transferring customer is a Prepaid customer the SMS should also include his new account balance." +"\r\n"+
				    "8. If the transferring Prepaid customer is locked for any reason, transfer will not be possible." +"\r\n");
			prepaid.setTextColor(Color.parseColor("#333333"));	
			layout.addView(prepaid);
			
			// The last section follows the same heading-then-body pattern; nothing is added after
			// it, so it ends the scrollable content.
			TextView topUp = new TextView(this);
			topUp.setText("TopUp Customers");
			topUp.setTypeface(null, Typeface.BOLD);
			topUp.setTextColor(Color.parseColor("#333333"));	
			layout.addView(topUp);
			
			// The final rule works the 80% figure in the text through one case: a recharge of R110
			// gives 110 × 0.8 = R88 transferable. The code only displays this text and does not
			// compute it.
			topUp = new TextView(this);
			topUp.setText(
				    "1. TopUp customers must be provisioned for this service by the SP." +"\r\n"+
				    "2. All active Brivevik TopUp customers will be able to receive airtime from another valid Brivevik customer." +"\r\n"+
				    "3. TopUp customers are allowed to make use of airtime transfer." +"\r\n"+
				    "4. TopUp customers may not transfer any of the credit they receive on the 1st of every month." +"\r\n"+
                    "5. TopUp customers are able to transfer 80% of all recharges made above the airtime credit received on the 1st of every month. The minimum amount allowed that may be transferred at one time still remains at R29." +"\r\n"+
				    "6. Therefore if the TopUp customer recharges with R110 they will be allowed to transfer R88." +"\r\n");
			// The colour is set after the text but before the view is added; the order between
			// these two setters does not matter, since neither depends on the other.
			topUp.setTextColor(Color.parseColor("#333333"));	
			layout.addView(topUp);
		}
	}
	
	/**
	 * Builds the service agreement accordion: nine headings from buildHeading, each followed by
	 * its body. Every click handler closes all the other bodies, so after the first click at most
	 * one body is open. The bodies are never set to GONE at creation, so before any click all nine
	 * are visible at once.
	 */
	private void dataTransferTermsConditions(){

		((TextView)findViewById(R.id.terms_and_conditions_content)).setVisibility(View.GONE);
		
		// Target container for all eighteen views; they are only attached at the end of the
		// method, after every listener has been wired.
		LinearLayout layout = (LinearLayout) findViewById(R.id.terms_layout);
		
		// Declared final because the anonymous click listeners and posted Runnables below capture
		// it; the same applies to every heading and body local in this method.
		final ScrollView scrollLayout = (ScrollView) findViewById(R.id.terms_scroll_layout);
		
		// The first heading doubles as the height reference for every scroll offset below: section
		// n (counting this one as 0) scrolls to n times this view's height.
		final TextView important = buildHeading("Important notices");
		
		// Body views are created with new TextView rather than buildHeading, so they are not
		// clickable and have no background; only headings react to taps.
		final TextView importantText = new TextView(this);
		// The agreement text is a single string per section. Clause numbers inside the text are
		// part of the content and are not parsed anywhere, so renumbering them has no effect on
		// behaviour.
		importantText.setText(
				"This Agreement contains the terms and conditions on which Brivevik Service Provider Company (Pty) " + 
				"Ltd (\"VSP\") provides telecommunication services and Apparatus to you our customer.\r\n" +
				"1.1. This Agreement contains terms and conditions which appear in a similar text style to this clause in " +
				"order to draw your attention to such clauses because they:\r\n" +  
				"1.1.1. may limit the risk or liability of the Brivevik Group or a third party; and/or\r\n" +
				"1.1.2. may create risk or liability for you; and/or\r\n" +
				"1.1.3. may compel you to indemnify the Brivevik Group or a third party; and/or\r\n" +
				"1.1.4. serves as an acknowledgement, by you, of a fact.\r\n" +
				"1.2. This Agreement replaces all prior terms and conditions previously agreed between you and VSP that " +
				"relate to the same subject matter as this Agreement.\r\n");
		// Bodies use the same colour that collapsed headings use; only an open heading switches to
		// the highlight colour.
		importantText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 1: once it is opened, the scroll target is one heading height below the
		// top.
		final TextView definitions = buildHeading("Definitions");
		
		// Definitions body; the text alone is long, so opening it makes the content much taller
		// than the viewport, which is why its heading is scrolled into place rather than left
		// where it was.
		final TextView definitionsText = new TextView(this);
		definitionsText.setText(
					"2.1. In this Agreement certain words and phrases appearing in Title Case are given particular meanings. These words and phrases and the meanings they are intended to have are recorded below-\r\n" +
					"2.1.1. “Activation Date” shall mean the date of the activation of the SIM card on the Network;\r\n" + 
					"2.1.2. “Agreement” shall mean these terms and conditions together with all schedules, and documents attached to these terms and conditions, the individual credit application document, as well as all amendments that may be made to these terms and conditions from time to time in terms of clause 22 below;\r\n" +
					"2.1.3. “Apparatus” means any mobile, transportable or portable cellular mobile terminal, handset, laptop, computer, modem or other apparatus which is approved by the Regulatory Authority and which is capable of connection by radio interface to the Network;\r\n" +
					"2.1.4. “Call Charge” shall mean the amount of money charged to you for a specified amount of call time or use of Brivevik's data services (such as internet browsing or content downloads), as the case may be, as set out in the Tariff from time to time;\r\n" +
					"2.1.5. “Cellphone Number” shall mean the number allocated to you for the purposes of making use of the Services, also known as the Mobile Station Integrated Services Digital Network Number;\r\n" + 
					"2.1.6. \"Customer\" or \"you\" shall mean the natural person entering into this Agreement with VSP and who is more fully described in the customer credit application form and/or order form to which these terms and conditions relate;\r\n" +
					"2.1.7. \"Initial Period\" shall mean a period of 24 (twenty four) months or such longer period as expressly agreed to by you;2.1.8. \"Network\" shall mean the public mobile telecommunications system operated and made available by Brivevik (Proprietary) Limited or any other member of the Brivevik Group;\r\n" +
					"2.1.9. \"Prepaid Account\" shall mean an account held within the Brivevik Group on your behalf which, when credited with a pre-determined value of airtime purchased by you, enables you to use the Services until such airtime is depleted;r\n" +
					"2.1.10. \"Regulatory Authority\" shall mean the Independent Communication Authority of South Africa (ICASA) or any similar authority that is established in the future to perform or take over the functions of ICASA;\r\n" +
					"2.1.11. \"Renewal Period\" means a period of 24 (twenty four) months or such longer period as expressly agreed to by you, which period shall commence on or after the expiry of the Initial Period;\r\n" +
					"2.1.12. \"the Services\" shall mean the cellular telecommunications service provided by means of the Network as well as such other additional related services or equipment as VSP may, if it chooses to, make available to you from time to time and which Services are provided subject to these terms and conditions;\r\n" +
					"2.1.13. \"SIM card\" shall mean the Subscriber Identity Module Card allocated to you to enable you to gain access to the Network by using the SIM card in the Apparatus;\r\n" +
					"2.1.14. \"Subscription Fee\" shall mean the monthly fee payable by you in respect of access to the Network by means of the Cellphone Number, as recorded in the customer credit application form;\r\n" +
					"2.1.15. \"Tariff\" shall mean the tariff of charges and fees (monetary amounts) payable by you to VSP in respect of the Services, as published by the Brivevik Group from time to time and as set out in the customer credit application form;\r\n" +
					"2.1.16. \"Top Up Tariff Plans\" shall mean, all and any packages offered by VSP at any time that has or have a top-up component;\r\n" +
					"2.1.17. \"Upgrade\" shall mean the transaction, which will take place during, on or after the expiry of the Initial Period, in terms of which VSP may supply you with a new Apparatus for which partial or complete payment may be required and the simultaneous renewal of this Agreement by you for the Renewal Period;\r\n" + 
					"2.1.18. \"Brivevik Group\" shall mean any of the Brivevik group of companies including VSP, any subsidiaries of VSP, any holding company of VSP and/or any subsidiaries of such holding company;\r\n" +
					"2.1.19. \"VSP\" shall mean Brivevik Service Provider Company (Pty) Ltd with whom you have entered into this Agreement for the provision of the Services;\r\n" +
					"2.2. When considering this Agreement, please note that -\r\n" +
					"2.2.1. words indicating any one gender shall include the others and the singular shall include the plural;\r\n" + 
					"2.2.2. \"days\" shall mean calendar days unless qualified by the word \"business\", in which instance a \"business day\" shall mean any day other than a Saturday, Sunday or public holiday as gazetted by the government of the Republic of South Africa from time to time; and\r\n" +
					"2.2.3. unless specifically otherwise provided, any number of days prescribed shall be determined by excluding the first and including the last day or, where the last day falls on a day that is not a business day, the next succeeding business day.\r\n" +
					"2.2.4. The use of the expression \"but not limited to\" by VSP indicates that the prescribed list is not a closed one and that there may be other matters not listed to which the clause applies.\r\n");
		definitionsText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 2: its scroll target is twice the first heading's height.
		final TextView provision = buildHeading("Provision of the services");
		
		final TextView provisionText = new TextView(this);
		provisionText.setText(
				"3.1. Subject to the terms and conditions set out in this Agreement, VSP shall activate the SIM card and maintain the availability of the Services to you throughout the duration of this Agreement.\r\n" + 
				"3.2. The service quality and coverage available to you shall be limited to that provided by the Network in accordance with the requirements of the Electronic Communications Act, 2005 (or as amended) and any Regulatory Authority requirements. The Services may, from time to time, be adversely affected by physical features such as buildings and underpass, as well as atmospheric conditions and other causes of interference.\r\n");
		provisionText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 3 is the first whose open action posts its scroll instead of scrolling at
		// once.
		final TextView duration = buildHeading("Duration");
		
		final TextView durationText = new TextView(this);
		durationText.setText(
				"4.1. This Agreement will start on the Activation Date and, subject to the terms and conditions of this Agreement shall continue for the Initial Period. After the Initial Period this Agreement will automatically continue on a month to month basis subject to any changes which we have notified you of unless you or VSP terminate it on at least 20 (twenty) business days written notice.\r\n" +
				"4.2. Despite clause 4.1, you may terminate this Agreement during the Initial Period or a Renewal Period by giving VSP at least 20 (twenty) business day's notice in writing. If you do choose to terminate this Agreement during the Initial Period or a Renewal Period, you will be subject to payment of a reasonable premature cancellation charge, determined by VSP, and you will have to pay all outstanding amounts in respect of the Services and / or Apparatus related to the Services.\r\n");
		durationText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 4; when opened it scrolls to four heading heights.
		final TextView charges= buildHeading("Charges payable by you and your payment obligations");
		
		final TextView chargesText = new TextView(this);
		chargesText.setText(
				"5.1. The Subscription Fee shall be due and payable to VSP by you as indicated on the invoice received from VSP but, in any event, by no later than the last business day of each and every subsequent month until expiry of the Initial Period and/or Renewal Period, as the case may be. Despite the previous sentence of this clause 5.1, VSP shall have the right to request you to pay the first month’s Subscription Fee in full on the Activation Date.\r\n" +
				"5.2. In the case of a Tariff plan other than a Top Up Tariff Plan -\r\n" +
				"5.2.1. you will pay to VSP all charges incurred in respect of the Cellphone Number(s) within 14 (fourteen) days of date of VSP’s invoice;\r\n" +
				"5.2.2. VSP may impose monetary limits on the maximum value of the total charges you may incur in relation to the Services provided by VSP during any one billing period. Should you exceed such maximum value then VSP may suspend the Services to you until the value of such maximum amount as well as any other charges that may be due, have been paid in full;\r\n" +
				"5.2.3. VSP reserves the right to impose a monetary limit on the maximum value of Call Charges incurred by you during any one billing period in the amount set out in the application and/or order form to which these terms and conditions relate; and\r\n" +
				"5.2.4. despite VSP being entitled to suspend the Services to you until the value of such maximum amount as well as any other charges that may be due, have been paid in full, it shall be under no obligation to do so, and, should the charges billed to your account nonetheless exceed the monetary limits imposed by VSP, you shall remain liable to pay VSP any and all charges incurred whether in excess of the said limits or not. You are encouraged to diligently monitor the depletion of any monetary limit set by contacting the VSP call centre.\r\n" +
				"5.3. In the case of a Top Up Tariff Plan -\r\n" +
				"5.3.1. on the first day of each month for the duration of this Agreement, Brivevik shall automatically recharge your Prepaid Account with airtime to the value of the Subscription Fee, provided that such airtime shall not be available for use by you if you are in arrears with the payment of your Subscription Fees;\r\n" +
				"5.3.2. in addition to the airtime value allocated to your Prepaid Account pursuant to the provisions of clause 5.3.1 above, you shall also be entitled to recharge your Prepaid Account at any time by utilizing any of Brivevik’s existing recharge mechanisms on such terms and conditions applicable to such recharges, provided that in the event that you are in arrears with the payment of your Subscription Fee(s), then despite having recharged your Prepaid Account, the airtime allocated to the Prepaid Account pursuant to such recharge shall -\r\n" +
				"5.3.2.1. not be available for use by you until you have paid all outstanding Subscription Fees;\r\n" +
				"5.3.2.2. not be credited to any outstanding Subscription Fees;\r\n" +
				"5.3.3. in the event that you pay VSP more than what is due in respect of the Subscription Fees, such additional amounts paid shall not be allocated to your Prepaid Account but shall -\r\n" +
				"5.3.3.1. be credited toward the following month’s Subscription Fees;\r\n" +
				"5.3.3.2. and any further remaining amount shall be refunded, free of interest (provided that the overpayment is not due to any fault on the part of VSP) to you, if at the end of the term of this Agreement your Subscription Fees are fully paid up and all your obligations hereunder have been fully met.\r\n" +
				"5.3.4. Each month for the duration of this Agreement you shall be entitled to carry over to the following month the unused portion of airtime value purchased through any additional recharges you may have performed.\r\n" +
				"5.4. Each month for the duration of this Agreement you shall be entitled to carry over to the following month any unused portion of the airtime value purchased by the payment of the Subscription Fee(s) in previous months, provided that the value of any such airtime may not exceed the equivalent of 5 (five) times the Subscription Fee, excluding the current month, or such other period as VSP may specify from time to time in its sole discretion.\r\n" +
				"5.5. In addition to the monthly Subscription Fee(s) and Call Charges levied by VSP, you will also pay to VSP all other charges relating to any other service, incurred in respect of the Services and/or any Apparatus or other equipment purchased by you from VSP within 14 (fourteen) days of date of VSP’s invoice. VSP's invoice will itemize the amounts charged to you.\r\n" +
				"5.6. Prior to the activation of your Cellphone Number or other services on the Network, VSP shall be entitled to require you to pay to it a deposit in an amount which VSP in its discretion deems fit. Such deposit shall be paid by you in cash and shall be retained by VSP as security for any other charge that you may become liable to pay to VSP and may be appropriated either wholly or in part towards payment of any amount that may be due by you to VSP. The deposit or any balance thereof, as the case may be, shall be refunded to you after all your obligations hereunder have been fully discharged.\r\n" +
				"5.7. A computerised account or a certificate signed by a Credit Manager of VSP, (whose designation need not be proved), setting out the amount due by you to VSP shall be taken as proof in the absence of any evidence to the contrary of such amounts as well as the due date thereof and VSP shall not be required to provide further proof of the indebtedness unless you can show, on the face of it, that the amount set out in the computerized account or certificate is incorrect.\r\n" +
				"5.8. The charges levied by VSP may vary from time to time and VSP shall provide you with at least 20 (twenty) business days notice of such variations before they take effect. You shall be bound to pay such varied charges with effect from the date of publication thereof by either VSP and/or Brivevik unless you exercise your right of termination as provided for in this Agreement.\r\n" +
				"5.9. The charges levied by VSP in respect of any telecommunications services shall not exceed the Tariff published by the Brivevik Group from time to time. The charges levied by VSP in respect of any additional services or in respect of any Apparatus or other equipment purchased by you, that are not subject to Brivevik Group’s tariff, shall be in accordance with VSP’s standard charges as published and amended from time to time.\r\n" +
				"5.10. If so required by VSP in its sole discretion you must make payment of all amounts due to VSP by means of a direct debit order against your banking account. You shall not be entitled to withdraw or revoke the authority of VSP to draw against your banking account for the duration of this Agreement without the written consent of VSP.\r\n" +
				"5.11. All fees, charges and prices set out in this Agreement and/or any price list from time to time are exclusive of Value Added Tax which shall additionally be borne and paid for by you at the prevailing rate from time to time unless otherwise stated.\r\n");
		chargesText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 5; when opened it scrolls to five heading heights.
		final TextView migration= buildHeading("Migration and conversion");
		
		final TextView migrationText = new TextView(this);
		migrationText.setText(
		    "6.1. With the prior written permission of VSP which can be withheld at any time, " +
		    "for any reason, you may be entitled to convert to any other standard Tariff excluding any special discounted " +
		    "Tariffs, offered by VSP from time to time provided that -\r\n" + 
		    "6.1.1. any charge levied by VSP in respect thereof has been paid by you; and\r\n" +
		    "6.1.2. all relevant documents required by VSP have been signed by you indicating acceptance of any terms " +
		    "and conditions applicable thereto.\r\n" +
		    "6.2. In the event that you migrate from a Tariff plan which includes free bundled minutes/seconds to a Tariff " +
		    "plan which does not include free bundled minutes/seconds, all accumulated free minutes shall be automatically " +
		    "forfeited and you shall have no claim of whatsoever nature against VSP in respect thereof, it being your " +
		    "responsibility to ensure that any free bundled minutes/seconds are used up prior to migrating to another " +
		    "tariff should you wish to use such free services.\r\n" +
		    "6.3. In the event that you migrate from a Tariff plan which includes free or bundled minutes/seconds to " +
		    "any other Tariff plan which includes free, bundled minutes/seconds, then you may forfeit all or a portion " +
		    "of the accumulated minutes/seconds.\r\n");
		migrationText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 6; when opened it scrolls to six heading heights.
		final TextView bundledUsage= buildHeading("Bundled usage");
		
		final TextView bundledText = new TextView(this);
		bundledText.setText(
		    "7.1. You acknowledge and agree that should the Tariff plan selected " + 
		    "incorporate any bundled minutes/seconds, then -\r\n" +
		    "7.1.1. all calls made after the bundled minutes/seconds have been used up will be charged at the then " +
		    "current out-of-bundle rate as set out in the Tariff;\r\n" +
		    "7.1.2. if you migrate from such Tariff plan to any other Tariff plan incorporating bundled minutes/seconds, " +
		    "then VSP will determine the number of bundled minutes/seconds which will be carried over to the new Tariff " +
		    "plan and you may forfeit all or a portion of the accumulated minutes/seconds; and\r\n" +
		    "7.1.3. upon termination of this Agreement for any reason whatsoever, any accumulated airtime or unused " +
		    "bundled minutes/seconds existing at the termination of this Agreement shall be forfeited and you shall " +
		    "have no claim of whatsoever nature against VSP in respect thereof, it being your responsibility to " +
		    "ensure that any accumulated airtime or unused bundled minutes/seconds are used up prior to termination " +
		    "should the customer wish to use such accumulated airtime or unused bundled minutes/seconds ; and\r\n" +
		    "7.1.4. all airtime used by you will be applied first against your most recent allocation of bundled " +
		    "minutes/seconds; and\r\n" +
		    "7.1.5. any accumulated and unused bundled minutes/seconds may expire after 5 (five) months.\r\n" +
		    "7.2. you acknowledge and agree that should the Tariff plan selected incorporate any bundled data, then -\r\n" +
		    "7.2.1. all data used after depletion of the bundled data will be charged at the then current " +
		    "out-of-bundle rate as set out in the Tariff;\r\n7.2.2. accumulated and unused data may be carried " +
		    "over for a period of up to 60 (sixty) days where after it shall be forfeited.\r\n");
		bundledText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 7; when opened it scrolls to seven heading heights.
		final TextView valueAdded= buildHeading("Value-added services");
		
		final TextView valueAddedText = new TextView(this);
		valueAddedText.setText(
		    "You acknowledge and agree that -\r\n" + 
		    "8.1. should you subscribe to any additional service(s) provided by VSP (\"value-added service(s)\"), the " +
		    "provision of such value-added service(s) by VSP will be subject to VSP’s standard terms and conditions " +
		    "applicable to those services from time to time with which you undertake to make yourself familiar " +
		    "with; and\r\n" +
		    "8.2. if you subscribe to a Tariff Plan which includes a subscription to any value-added service(s), " +
		    "then such subscription to those value-added service(s) may only be terminated prior to the expiry of " +
		    "the Initial Period or the Renewal Period, as the case may be, by giving VSP at least 20 (twenty) " +
		    "business day's notice in writing. If you do choose to terminate those value added services during " +
		    "the Initial Period or a Renewal Period, you will be subject to payment of a reasonable premature " +
		    "cancellation charge, determined by VSP.\r\n");
		valueAddedText.setTextColor(Color.parseColor("#333333"));		
		
		// Heading index 8, the last. Nothing is added after its body, so when it is open it sits
		// at the bottom of the scroll content.
		final TextView riskOwner= buildHeading("Risk and ownership");
		
		final TextView riskOwnerText = new TextView(this);
		riskOwnerText.setText(
		    "9.1. In the event of VSP providing you with Apparatus, then -\r\n" + 
		    "9.1.1. from the moment the Apparatus is delivered to you, you will be responsible for and liable " +
		    "for all risk in and to the Apparatus which will include but not be limited to loss, damage, " +
		    "accidental damage, liquid damage, theft unauthorised use of the Apparatus subject to any " +
		    "applicable warranty provided with such Apparatus or imposed by operation of law; and\r\n" +
		    "9.1.2. VSP will remain the owner of the Apparatus for the duration of the Initial Period.\r\n" +
		    "9.2. Ownership of the SIM card allocated to you shall, at all times, remain vested in VSP. " +
		    "All risk in and to the SIM card which will include but not be limited to the, loss, damage, " +
		    "accidental damage, liquid damage, theft and unauthorised use etc of the SIM Card shall pass " +
		    "to you upon delivery of the SIM Card.\r\n" +
		    "9.3. The provisions of clause 9.1 shall also apply, with the necessary changes, to the " +
		    "Renewal Period where you have chosen an Upgrade.\r\n");
		riskOwnerText.setTextColor(Color.parseColor("#333333"));		
		
		// Each of the nine listeners repeats one pattern: reset every other heading to the default
		// colour and hide its body, toggle this section's body and colour, then scroll. Adding a
		// tenth section means adding its reset lines to all nine existing listeners as well as
		// writing its own.
		important.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//show/hide the important notices text
				if(importantText.getVisibility() == View.VISIBLE){
					// The open state is read from the body's own visibility, so no separate flag
					// is kept. A highlighted heading with a hidden body cannot arise, because
					// colour and visibility always change together.
					important.setTextColor(Color.parseColor("#333333"));
					importantText.setVisibility(View.GONE);
				}
				else{
					// Opening marks the heading with the highlight colour. Since every other
					// listener resets this heading to the default colour, at most one heading is
					// highlighted at a time.
					important.setTextColor(Color.parseColor("#bd0000"));
					importantText.setVisibility(View.VISIBLE);
				}
				
				// Closing the other sections happens after this section's toggle. The order is
				// harmless here, because none of these lines touches importantText, the view whose
				// state was just tested.
				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);

				// This first section scrolls to the top whether it was just opened or closed,
				// because its heading already starts at y = 0.
				scrollLayout.scrollTo(0, 0);
			}
		});
		
		// From here on, each listener closes the sections above it before testing its own body.
		// Those are different views, so the check still reads this section's untouched state.
		definitions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				//show/hide the definitions text
				if(definitionsText.getVisibility() == View.VISIBLE){
					// Closing scrolls back to the top, since with every body hidden the list of
					// headings is short enough that its former position no longer applies.
					definitions.setTextColor(Color.parseColor("#333333"));
					definitionsText.setVisibility(View.GONE);
					
					// After a collapse only the nine headings remain, so resetting to y = 0 shows
					// them all from the start.
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Opening this section highlights it; the earlier lines have already closed
					// the section above, so only this body is visible.
					definitions.setTextColor(Color.parseColor("#bd0000"));
					definitionsText.setVisibility(View.VISIBLE);
					
					// The scroll runs at once, against the layout as measured before this click.
					// With a first heading 60 px tall, the target is 60, the top of this heading
					// when the body above it is collapsed.
					scrollLayout.scrollTo(0, important.getHeight());
				}
				
				// The sections below are closed after the scroll call; they lie below the target,
				// so hiding them does not move this heading's position.
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);

				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});
		
		// Same accordion pattern for section index 2, whose scroll offset is two heading heights.
		provision.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sections above this one are collapsed first, which is what makes the offset
				// below equal to the number of headings above times one heading's height.
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				//show/hide the provision text
				if(provisionText.getVisibility() == View.VISIBLE){
					// When the body was already visible, the click collapses it, restores the
					// default colour and returns to the top.
					provision.setTextColor(Color.parseColor("#333333"));
					provisionText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// The highlight colour marks this as the single open section.
					provision.setTextColor(Color.parseColor("#bd0000"));
					provisionText.setVisibility(View.VISIBLE);
					
					// Immediate scroll to 2 × the first heading's height: with 60 px headings, 120
					// px. This is exactly the top of this heading only if both headings above it
					// are the same height as the first one.
					scrollLayout.scrollTo(0, important.getHeight() * 2);
				}
				
				// The remaining sections below are hidden so that only this section's body adds
				// height to the content.
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});
		
		// Section index 3. From this section on, opening defers the scroll with post instead of
		// calling scrollTo at once.
		duration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three sections above are collapsed before the toggle, so the heading's top
				// becomes 3 × the first heading's height.
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				//show/hide the duration text
				if(durationText.getVisibility() == View.VISIBLE){
					// Collapsing this open section restores the heading colour and returns to the
					// top, without posting anything.
					duration.setTextColor(Color.parseColor("#333333"));
					durationText.setVisibility(View.GONE);
					
					// An immediate scroll is enough when collapsing, since y = 0 is always within
					// range.
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Opening highlights the heading and reveals the body; the content height
					// changes only after the next layout pass.
					duration.setTextColor(Color.parseColor("#bd0000"));
					durationText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						// post queues this Runnable on the view's message queue, so it runs after
						// the visibility changes from this click have been laid out. ScrollView
						// clamps scrollTo to the current scroll range, so an immediate call could
						// stop short of a target that only becomes reachable once the new body is
						// measured.
						public void run(){
							// The scroll target is 3 × the first heading's height, for example 180
							// px for 60 px headings. The height is read when the Runnable runs,
							// not when it is posted.
							scrollLayout.scrollTo(0, important.getHeight() * 3);
						}
					});
				}
				
				// Collapsing the later sections happens in the same click, so their removal is
				// already reflected in the layout pass that precedes the posted scroll.
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);
				
				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);
				
				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});

		// Section index 4, the same deferred-scroll pattern with a multiplier of 4.
		charges.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every section above index 4 is collapsed first; any one left open would push
				// this heading below the computed offset.
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);

				//show/hide the charges text
				if(chargesText.getVisibility() == View.VISIBLE){
					// A second tap on an open section collapses it and scrolls to the top
					// immediately.
					charges.setTextColor(Color.parseColor("#333333"));
					chargesText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// The open state is shown by the highlight colour; the posted scroll follows.
					charges.setTextColor(Color.parseColor("#bd0000"));
					chargesText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						// The Runnable is deferred until after layout so that the clamp in
						// scrollTo sees the content height with this body visible.
						public void run(){
							// The target is 4 × the first heading's height, for example 4 × 60 =
							// 240 px.
							scrollLayout.scrollTo(0, important.getHeight() * 4);
						}
					});
				}
				
				// Only the sections after index 4 remain to be closed at this point in the
				// handler.
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});
		
		// Section index 5, the same deferred pattern with a multiplier of 5.
		migration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				//show/hide the migration text
				if(migrationText.getVisibility() == View.VISIBLE){
					migration.setTextColor(Color.parseColor("#333333"));
					migrationText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Highlighting and revealing happen before the post, so the layout pass that
					// runs before the Runnable includes the new body.
					migration.setTextColor(Color.parseColor("#bd0000"));
					migrationText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 5 × the first heading's height; with 60 px headings it
							// is 300 px, the top of this heading once everything above is
							// collapsed.
							scrollLayout.scrollTo(0, important.getHeight() * 5);
						}
					});
				}
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});
		
		// Section index 6, the same deferred pattern with a multiplier of 6.
		bundledUsage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				//show/hide the bundled usage text
				if(bundledText.getVisibility() == View.VISIBLE){
					bundledUsage.setTextColor(Color.parseColor("#333333"));
					bundledText.setVisibility(View.GONE);

					scrollLayout.scrollTo(0, 0);
				}
				else{
					bundledUsage.setTextColor(Color.parseColor("#bd0000"));
					bundledText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 6 × the first heading's height, for example 360 px for
							// 60 px headings.
							scrollLayout.scrollTo(0, important.getHeight() * 6);
						}
					});
				}
				
				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});

		// Section index 7, the same deferred pattern with a multiplier of 7.
		valueAdded.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				//show/hide the value-added services text
				if(valueAddedText.getVisibility() == View.VISIBLE){
					valueAdded.setTextColor(Color.parseColor("#333333"));
					valueAddedText.setVisibility(View.GONE);
					scrollLayout.scrollTo(0, 0);
				}
				else{
					valueAdded.setTextColor(Color.parseColor("#bd0000"));
					valueAddedText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 7 × the first heading's height, for example 420 px for
							// 60 px headings.
							scrollLayout.scrollTo(0, important.getHeight() * 7);
						}
					});
				}

				riskOwner.setTextColor(Color.parseColor("#333333"));
				riskOwnerText.setVisibility(View.GONE);
			}
		});

		// Section index 8, the last. Its handler has no "close the sections below" step, because
		// none follow it.
		riskOwner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All eight earlier sections are collapsed, leaving at most this body open.
				important.setTextColor(Color.parseColor("#333333"));
				importantText.setVisibility(View.GONE);

				definitions.setTextColor(Color.parseColor("#333333"));
				definitionsText.setVisibility(View.GONE);
				
				provision.setTextColor(Color.parseColor("#333333"));
				provisionText.setVisibility(View.GONE);
				
				duration.setTextColor(Color.parseColor("#333333"));
				durationText.setVisibility(View.GONE);
				
				charges.setTextColor(Color.parseColor("#333333"));
				chargesText.setVisibility(View.GONE);
				
				migration.setTextColor(Color.parseColor("#333333"));
				migrationText.setVisibility(View.GONE);
				
				bundledUsage.setTextColor(Color.parseColor("#333333"));
				bundledText.setVisibility(View.GONE);

				valueAdded.setTextColor(Color.parseColor("#333333"));
				valueAddedText.setVisibility(View.GONE);

				//show/hide the risk and ownership text
				if(riskOwnerText.getVisibility() == View.VISIBLE){
					// Collapsing the last section returns to the top just as the others do.
					riskOwner.setTextColor(Color.parseColor("#333333"));
					riskOwnerText.setVisibility(View.GONE);
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Opening the last section highlights it; its body then ends the scrollable
					// content.
					riskOwner.setTextColor(Color.parseColor("#bd0000"));
					riskOwnerText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 8 × the first heading's height, for example 480 px for
							// 60 px headings. ScrollView limits it to the maximum scroll if the
							// body below is too short to fill the viewport.
							scrollLayout.scrollTo(0, important.getHeight() * 8);
						}
					});
				}
			}
		});
		
		// Views are added in heading/body pairs. This order must match the index multipliers in
		// the listeners, since the offsets assume section n is the nth heading from the top.
		layout.addView(important);
		layout.addView(importantText);
		
		// Definitions sits at position 1, the multiplier its listener uses.
		layout.addView(definitions);
		layout.addView(definitionsText);
		
		layout.addView(provision);
		layout.addView(provisionText);
		
		layout.addView(duration);
		layout.addView(durationText);

		layout.addView(charges);
		layout.addView(chargesText);

		layout.addView(migration);
		layout.addView(migrationText);

		layout.addView(bundledUsage);
		layout.addView(bundledText);

		layout.addView(valueAdded);
		layout.addView(valueAddedText);

		// The risk and ownership pair is added last, matching the multiplier of 8 in its listener.
		layout.addView(riskOwner);
		layout.addView(riskOwnerText);
	}
	
	/**
	 * Builds the website terms accordion used from Login and MainMenu. Its structure matches the
	 * data-transfer builder with nine sections, but every body is set to GONE at creation, so the
	 * screen starts with only the headings showing.
	 */
	private void mainTermsConditions(){
		// Container for the eighteen views added at the end of this method.
		LinearLayout layout = (LinearLayout) findViewById(R.id.terms_layout);
		
		// Captured as final by the listeners and posted Runnables so that they can scroll after a
		// heading is tapped.
		final ScrollView scrollLayout = (ScrollView) findViewById(R.id.terms_scroll_layout);
		
		((TextView)findViewById(R.id.terms_and_conditions_content)).setVisibility(View.GONE);
		
		// Index 0 and the height reference: each later section scrolls to its index times this
		// heading's height.
		final TextView disclaimer = buildHeading("1. Disclaimer");
		
		// Bodies are plain TextViews that are not clickable, so only the headings respond to taps.
		final TextView disclaimerText = new TextView(this);
		disclaimerText.setText("1.1 Whilst every effort has been made by Brivevik (Pty) Ltd (\"Brivevik\"), and its suppliers of information, to ensure the proper performance of this website, the accuracy of the information/images and the reliability of the binary data on this website, Brivevik, its affiliated companies, suppliers, or any of their employees, do not guarantee the availability of services, content and information offered on this website (\"the Services\") or the accuracy of the information and/or images on this website.\r\n" +
		    "1.2 We make no representations or warranties, whether express or implied, and assume no liability or responsibility for the proper performance of this website and/or the Services and/or the information and/or images contained on this website, and the Services are thus used at your own risk. In particular we make no warranty that the Services will meet your requirements, be uninterrupted, complete, timely, secure or error free.\r\n" +
	        "1.3 We will not entertain requests for exchanges, returns and/or refunds.\r\n" +
		    "1.4 This site may contain hyper-links to third party sites. Brivevik is not responsible for the content of, or the services offered by those sites. The hyper-link(s) are provided solely for your convenience and should not be construed as an express or implied endorsement by us of the site(s) or the products or services provided therein. You access those sites and use their products and services solely at your own risk.\r\n");
		// Hidden from the start, unlike the data-transfer bodies. Before any tap, the content is
		// just the nine headings.
		disclaimerText.setVisibility(View.GONE);
		disclaimerText.setTextColor(Color.parseColor("#333333"));		
	
		// Index 1 heading; when opened, it scrolls to one heading height.
		final TextView indemnification = buildHeading("2. Indemnification");
		
		final TextView indemnificationText = new TextView(this);
		indemnificationText.setText("You indemnify and holds us harmless against all and any loss, liability, actions, suites, proceedings, costs, demands and damages of all and every kind, (including direct, indirect, special or consequential damages), and whether in an action based on contract, negligence or any other action, arising out of or in connection with the failure or delay in the performance of the Services offered on this website, or the use of the Services, information and/or images available on this website, whether due to our negligence or not.\r\n");
		indemnificationText.setTextColor(Color.parseColor("#333333"));		
		// Here the colour is set before visibility; the two setters are independent, so their
		// order varies between sections without any effect.
		indemnificationText.setVisibility(View.GONE);
		
		final TextView useOfSite = buildHeading("3. Use of Services");
		
		// Index 2 heading; when opened, it scrolls to two heading heights.
		final TextView useOfSiteText = new TextView(this);
		useOfSiteText.setText("3.1 You may only use the Services for lawful purposes and you warrant that you shall not:\r\n" +
		    "3.1.1 use the Services to receive or transmit material which is in violation of any law or regulation, which is obscene, threatening, racist, menacing, offensive, defamatory, in breach of confidence, in breach of any intellectual property rights, or otherwise objectionable or unlawful;\r\n" + 
		    "3.1.2 use the Services for the transmission of \"junkmail\", \"spam\", \"chain letters\", or unsolicited mass distribution of SMS;\r\n" +
		    "3.1.3 other than for your personal and non-commercial use, store on your computer, or print copies of extracts from this website, and you may not, other than for your personal and non-commercial use, \"mirror\" or cache information provided via this website on your own server, or copy, adapt, modify or re-use the text or graphics from this website without prior written permission from Brivevik.\r\n");
		// Starts collapsed like every body in this builder.
		useOfSiteText.setVisibility(View.GONE);
		useOfSiteText.setTextColor(Color.parseColor("#333333"));		

		final TextView privacyPolicy = buildHeading("4. Privacy Policy");
		
		final TextView privacyPolicyText = new TextView(this);
		privacyPolicyText.setText("4.1 Brivevik and all its associated companies are committed to respecting the privacy of your personal data. To demonstrate our commitment, Brivevik has created this Security and Privacy Statement in order to communicate its intent to provide effective processes for the appropriate handling of such private information and to comply with applicable legislation that governs the authentication, protection and disclosure of personal information.\r\n" +
		    "4.2 What types of information are Brivevik collecting, and how do we do it?\r\n" +
		    "You will be able to explore the majority of the Services offered on this web site without us collecting any identifiable information from you. For the purpose of business communications, administration and transacting we may collect and use personal information, for example: your name, address, telephone number, e-mail and/or account details. This will enable us to:\r\n" +
		    "Respond to queries or requests submitted by you;\r\n" +
		    "Process orders or applications;\r\n" +
		    "Resolve problems with goods and services previously supplied; and/or\r\n" +
		    "Create products or services that may meet your future requirements.\r\n" +
		    "Brivevik will collect, store, process, transmit or otherwise handle private information only with the knowledge and consent of you, our customer. Mostly, this is done by completing an online form.\r\n" +
		    "4.3 The use of Cookies\r\n" +
		    "We may store some information (commonly known as a \"cookie\") on your computer when you visit our web site. This enables Brivevik to recognise you during subsequent visits. The type of information gathered is non-personal (such as: the IP address of your computer, the date and time of your visit, which pages you browsed and whether the pages have been delivered successfully. Apart from merely establishing basic connectivity and communications, Brivevik may also use this data in aggregate form to develop customised services - tailored to your individual interests and needs. Should you choose to do so, it is possible (depending on the browser you are using), to be prompted before accepting any cookies, or to prevent your browser from accepting any cookies at all. This will however cause certain features of the web site not to be accessible.\r\n" +
		    "4.4 What about the security of my personal data?\r\n" +
		    "Brivevik have implemented technology, policies and processes aimed at protecting the confidentiality, integrity and availability of your personal information. We will update and refine these measures on an ongoing basis. Please note that Brivevik cannot be responsible for the privacy policies and practices of other web sites you may access using links from this website. We recommend that you check the policy of each site you visit and that you contact that specific organisation if you have any concerns or questions. Please be aware that Internet communications are inherently insecure unless they have been encrypted. Your communications may be routed through any number of countries before reaching our web site. Brivevik therefore assumes no responsibility or liability of any nature whatsoever for the interception or loss of personal information beyond our control.\r\n" +
		    "4.5 Will Brivevik disclose any of my personal information?\r\n" +
		    "Brivevik does not distribute any of your personal information to third parties; unless it's required to deliver the products or services requested by you. In addition, Brivevik will not sell your personal information to third parties unless you give us your specific permission to do so. For example, we may disclose your data to a credit card company to obtain payment for a purchase you initiated. It may also be necessary to pass on your data to a supplier who will deliver the product on order. In addition, Brivevik may be obligated to disclose personal information to meet any legal or regulatory requirements of applicable laws.\r\n" +
		    "4.6 Amendments to this Security and Privacy Statement\r\n" +
		    "Brivevik reserves the right to amend or modify this Security and Privacy statement at any time in response to new privacy legislation.\r\n" +
		    "4.7 Whilst your name and e-mail address which is supplied to us when registering for the Services will not automatically be made available to the recipient of your SMS, we nevertheless are able to trace the source of an SMS, and such information will be made available to the authorities if required by law.\r\n" +
	        "4.8 Monitoring or recording of your calls, e-mails or SMS's may take place for business purposes to the extent permitted by law, such as for example quality control and training for the purposes of marketing and improving the Services. However, in these situations, we will not disclose information that could be used to personally identify you.\r\n");
		privacyPolicyText.setVisibility(View.GONE);
		privacyPolicyText.setTextColor(Color.parseColor("#333333"));		

		final TextView electronicTxn = buildHeading("5. Electronic Communications");
		
		final TextView electronicTxnText = new TextView(this);
		electronicTxnText.setText("All electronic communications, including any attachments thereto that are transmitted to you by us, shall be on the following terms and conditions:\r\n" +
		    "5.1 Before any purported agreement, that has been negotiated either wholly or partly by electronic means, shall be considered binding on Brivevik, the following terms and conditions shall apply:\r\n" + 
		    "5.1.1 An advanced electronic signature, (as defined in the Electronic Communications and Transactions Act 25 of 2002), of a duly authorized member of the Board of Directors of Brivevik shall be required to be used and attached to any electronic communication containing any offer and/or acceptance by Brivevik, as the case may be.\r\n" +
		    "5.1.2 Where Brivevik is acting as the offeror, the agreement shall be deemed to have been concluded at the time when and place where the acceptance of the offer was actually received by the Director so acting on behalf of Brivevik, and upon such Director expressly and manually acknowledging receipt of such acceptance.\r\n" +
		    "5.1.3 An electronic communications shall be considered to have been sent by a Director as aforesaid only if:\r\n" +
		    "5.1.3.1 the Director sent it personally; or\r\n" +
		    "5.1.3.2 it was sent by a person who had the required authority to act on behalf of the said Director.\r\n" +
		    "5.2 Any opinion or advice contained in electronic communications shall be subject to the terms and conditions contained in any governing agreement.\r\n" +
		    "5.3 Brivevik is not responsible for the proper and/or complete transmission of the information contained in the electronic communication or of the electronic communication itself nor in any delay in its receipt.\r\n" +
		    "5.4 Whilst Brivevik does employ virus filtering, it provides no guarantees or warrantees that the electronic communication is virus-free.\r\n");
		electronicTxnText.setVisibility(View.GONE);
		electronicTxnText.setTextColor(Color.parseColor("#333333"));		

		final TextView ipr = buildHeading("6. Intellectual Property Rights");
		
		final TextView iprText = new TextView(this);
		iprText.setText("You acknowledge that we own the intellectual property rights in and to this website, and all Services contained herein, and that the unauthorised use thereof is expressly prohibited. The word or mark \"Brivevik\", and \"Voda\", however represented, including stylised representation, all associated logos and symbols and combinations of any of the aforegoing with another word or mark, used on this site, are the trademarks of Brivevik, or one of its affiliated companies.\r\n");
		iprText.setVisibility(View.GONE);
		iprText.setTextColor(Color.parseColor("#333333"));		

		final TextView password = buildHeading("7. Password");
		
		final TextView passwordText = new TextView(this);
		passwordText.setText("If you have a password you undertake to keep it secure and warrant that no other person shall use the Services utilising your password, and you acknowledge further that you are responsible for ensuring that no unauthorised access to the Services is obtained using your password, and that you will be liable for all such activities conducted pursuant to such use, whether authorised or not.\r\n");
		passwordText.setVisibility(View.GONE);
		passwordText.setTextColor(Color.parseColor("#333333"));		

		final TextView termination = buildHeading("8. Termination and Variation");
		
		final TextView terminationText = new TextView(this);
		terminationText.setText("We reserve the right to alter, restrict and/or terminate the Services to you in particular, or to the public in general, without notice or reason, or to revise these terms and conditions, and/or the prices at which the Services are offered, at any time. Such changes will be posted on this website and be deemed to have been accepted by you if you continue using the Services. The obligation therefore is on you to review these terms and conditions at regular intervals.\r\n");
		terminationText.setVisibility(View.GONE);
		terminationText.setTextColor(Color.parseColor("#333333"));		

		final TextView general = buildHeading("9. General");
		
		final TextView generalText = new TextView(this);
		generalText.setText("9.1 These terms and conditions will be governed by and construed in accordance with the laws of South Africa, and you shall submit to the jurisdiction of the South African Courts.\r\n" +
	        "9.2 These terms and conditions are severable, in that if any provision is determined to be illegal or unenforceable by any court of competent jurisdiction, then such provision shall be deemed to have been deleted without affecting the remaining provisions of the terms and conditions.\r\n" +
	        "9.3 Our failure to exercise any particular rights or provision of these terms and conditions shall not constitute a waiver of such right or provision, unless acknowledged and agreed to by us in writing.\r\n" +
	        "9.4 These terms and conditions, as varied by us from time to time pursuant to clause 7, above constitute the sole agreement between yourself and ourselves.\r\n" +
		    "9.5 These terms and conditions shall be for the benefit of Brivevik and may be waived by us in our discretion.\r\n");
		generalText.setVisibility(View.GONE);
		generalText.setTextColor(Color.parseColor("#333333"));		
		
		// Disclaimer listener: it toggles its own body, closes the other eight, and always returns
		// to the top, since this heading starts at y = 0.
		disclaimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//show/hide the disclaimer text
				if(disclaimerText.getVisibility() == View.VISIBLE){
					// Collapsing: the heading goes back to the default colour and the body hides.
					disclaimer.setTextColor(Color.parseColor("#333333"));
					disclaimerText.setVisibility(View.GONE);
				}
				else{
					// Opening: the highlight colour and a visible body mark this as the one open
					// section.
					disclaimer.setTextColor(Color.parseColor("#bd0000"));
					disclaimerText.setVisibility(View.VISIBLE);
				}
				
				// The other sections are reset after the toggle, so at most the disclaimer body is
				// left open.
				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);

				// The scroll to 0 runs for both open and close, because the first heading is
				// already at the top of the content.
				scrollLayout.scrollTo(0, 0);
			}
		});

		// Indemnification listener, index 1: it closes the disclaimer, toggles itself, closes the
		// rest and scrolls immediately.
		indemnification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The disclaimer is collapsed before the toggle, so when this body opens its
				// heading sits one heading height from the top.
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				//show/hide the indemnification text
				if(indemnificationText.getVisibility() == View.VISIBLE){
					indemnification.setTextColor(Color.parseColor("#333333"));
					indemnificationText.setVisibility(View.GONE);
					
					// On collapse, the view returns to the top of the heading list.
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Opening highlights this heading as the single open section.
					indemnification.setTextColor(Color.parseColor("#bd0000"));
					indemnificationText.setVisibility(View.VISIBLE);
					
					// Immediate scroll to 1 × the disclaimer heading's height; for a 60 px
					// heading, 60 px.
					scrollLayout.scrollTo(0, disclaimer.getHeight());
				}
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);

				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// Use of Services listener, index 2, with an immediate scroll of two heading heights on
		// open.
		useOfSite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				//show/hide the use of services text
				if(useOfSiteText.getVisibility() == View.VISIBLE){
					useOfSite.setTextColor(Color.parseColor("#333333"));
					useOfSiteText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					useOfSite.setTextColor(Color.parseColor("#bd0000"));
					useOfSiteText.setVisibility(View.VISIBLE);
					
					// The scroll is not posted here, so it is clamped against the layout from
					// before this click; with 60 px headings the target is 120 px.
					scrollLayout.scrollTo(0, disclaimer.getHeight() * 2);
				}
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);

				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// Privacy Policy listener, index 3: the first section in this builder whose open action
		// posts its scroll.
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				//show/hide the privacy policy text
				if(privacyPolicyText.getVisibility() == View.VISIBLE){
					privacyPolicy.setTextColor(Color.parseColor("#333333"));
					privacyPolicyText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					privacyPolicy.setTextColor(Color.parseColor("#bd0000"));
					privacyPolicyText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						// Running after the pending layout pass means the privacy body's height is
						// already counted when scrollTo clamps the target.
						public void run(){
							// The target is 3 × the disclaimer heading's height, 180 px for 60 px
							// headings. The height is read when the Runnable runs.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 3);
						}
					});
				}
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});

		// Electronic Communications listener, index 4, with a deferred scroll.
		electronicTxn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				//show/hide the electronic txn text
				if(electronicTxnText.getVisibility() == View.VISIBLE){
					electronicTxn.setTextColor(Color.parseColor("#333333"));
					electronicTxnText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					electronicTxn.setTextColor(Color.parseColor("#bd0000"));
					electronicTxnText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 4 × the disclaimer heading's height, for example 240
							// px.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 4);
						}
					});
				}
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// Intellectual Property listener, index 5, with a deferred scroll.
		ipr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				//show/hide the IPR text
				if(iprText.getVisibility() == View.VISIBLE){
					ipr.setTextColor(Color.parseColor("#333333"));
					iprText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					ipr.setTextColor(Color.parseColor("#bd0000"));
					iprText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 5 × the disclaimer heading's height, for example 300
							// px.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 5);
						}
					});
				}
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// Password listener, index 6, with a deferred scroll.
		password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				//show/hide the password text
				if(passwordText.getVisibility() == View.VISIBLE){
					password.setTextColor(Color.parseColor("#333333"));
					passwordText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					password.setTextColor(Color.parseColor("#bd0000"));
					passwordText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 6 × the disclaimer heading's height, for example 360
							// px.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 6);
						}
					});
				}
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// Termination listener, index 7, with a deferred scroll.
		termination.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				//show/hide the termination text
				if(terminationText.getVisibility() == View.VISIBLE){
					termination.setTextColor(Color.parseColor("#333333"));
					terminationText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					termination.setTextColor(Color.parseColor("#bd0000"));
					terminationText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 7 × the disclaimer heading's height, for example 420
							// px.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 7);
						}
					});
				}
				
				general.setTextColor(Color.parseColor("#333333"));
				generalText.setVisibility(View.GONE);
			}
		});
		
		// General listener, index 8, the last section. It closes all eight above and has no
		// sections below to close.
		general.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disclaimer.setTextColor(Color.parseColor("#333333"));
				disclaimerText.setVisibility(View.GONE);

				indemnification.setTextColor(Color.parseColor("#333333"));
				indemnificationText.setVisibility(View.GONE);
				
				useOfSite.setTextColor(Color.parseColor("#333333"));
				useOfSiteText.setVisibility(View.GONE);
				
				privacyPolicy.setTextColor(Color.parseColor("#333333"));
				privacyPolicyText.setVisibility(View.GONE);
				
				electronicTxn.setTextColor(Color.parseColor("#333333"));
				electronicTxnText.setVisibility(View.GONE);
				
				ipr.setTextColor(Color.parseColor("#333333"));
				iprText.setVisibility(View.GONE);
				
				password.setTextColor(Color.parseColor("#333333"));
				passwordText.setVisibility(View.GONE);
				
				termination.setTextColor(Color.parseColor("#333333"));
				terminationText.setVisibility(View.GONE);

				//show/hide the general text
				if(generalText.getVisibility() == View.VISIBLE){
					general.setTextColor(Color.parseColor("#333333"));
					generalText.setVisibility(View.GONE);
					
					scrollLayout.scrollTo(0, 0);
				}
				else{
					// Opening the last section highlights it before the deferred scroll is queued.
					general.setTextColor(Color.parseColor("#bd0000"));
					generalText.setVisibility(View.VISIBLE);
					
					//post the scroll to the end of the message queue
					scrollLayout.post(new Runnable(){
						public void run(){
							// The target is 8 × the disclaimer heading's height, for example 480
							// px. ScrollView caps it at the maximum scroll when the short body
							// below leaves less room.
							scrollLayout.scrollTo(0, disclaimer.getHeight() * 8);
						}
					});
				}
			}
		});
		
		// Attachment order must match the multipliers in the listeners: disclaimer at 0 through
		// general at 8, each heading directly followed by its body.
		layout.addView(disclaimer);
		layout.addView(disclaimerText);
		
		layout.addView(indemnification);
		layout.addView(indemnificationText);
		
		layout.addView(useOfSite);
		layout.addView(useOfSiteText);
		
		layout.addView(privacyPolicy);
		layout.addView(privacyPolicyText);

		layout.addView(electronicTxn);
		layout.addView(electronicTxnText);

		layout.addView(ipr);
		layout.addView(iprText);
		
		layout.addView(password);
		layout.addView(passwordText);

		layout.addView(termination);
		layout.addView(terminationText);

		// The last pair is added here, matching the multiplier of 8 in the general listener.
		layout.addView(general);
		layout.addView(generalText);
	}
	
	/**
	 * Creates one clickable section heading in the shared style. Both accordion builders rely on
	 * these headings having matching styles, because their scroll offsets multiply the first
	 * heading's height by the section index.
	 */
	private TextView buildHeading(String headingName){
		// A new view is created per call, so each heading has its own listener and colour state.
		TextView heading = new TextView(this);
		heading.setText(headingName);
		// Marks the view clickable so that it reacts to presses; setting an OnClickListener later
		// also does this, so the heading stays tappable either way.
		heading.setClickable(true);
		// The shared drawable gives every heading the same background, which helps keep their
		// heights uniform for the offset arithmetic.
		heading.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_background_more));
		// Bold default family, the same style the inline airtime headings use.
		heading.setTypeface(null, Typeface.BOLD);
		// Centres the text vertically within the heading's height.
		heading.setGravity(Gravity.CENTER_VERTICAL);
		// Starts in the default, collapsed colour; listeners switch it to the highlight colour
		// only while the section is open.
		heading.setTextColor(Color.parseColor("#333333"));
		
		// The heading is returned unattached; the caller adds it to the layout and wires its
		// listener.
		return heading;
	}
	
	/**
	 * Called only for the PurchaseOnceOff origin; it adds no views, so that screen keeps the
	 * placeholder content text.
	 */
	private void contractTermsConditions(){
	}
	
	/**
	 * Replaces the default back behaviour. It closes this screen and, for most origins, explicitly
	 * starts the screen it came from, passing the original "parentHeader" extra on as that
	 * screen's "header". The intent must still hold its extras bundle for every branch except
	 * Login.
	 */
	@Override
	public void onBackPressed() {
		 // finish() only marks the activity to close once this handler returns, so the
		 // startActivity calls below still run and launch the chosen screen.
		 finish();
		 
		// Branches on the same stored origin as onCreate. A null or unmatched value, or MainMenu,
		// starts nothing, so back then just closes this screen.
		if("Login".equals(mFromScreen)){
			// Login is relaunched with no extras; unlike the other branches, it does not forward a
			// header.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		else if("Recharge".equals(mFromScreen)){
			// Each remaining branch passes the caller's own title back through "parentHeader" so
			// that the relaunched screen can show its header again.
			Intent intent = new Intent(this,PerformRechargeActivity.class);
			// If the intent has no "parentHeader" extra, getString returns null and the relaunched
			// screen receives a null header.
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("PurchaseOnceOff".equals(mFromScreen)){
			// PurchaseOnceOff returns to its purchase screen in the same way, with its original
			// header forwarded.
			Intent intent = new Intent(this,PurchaseOnceOffDataBundlesActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("PurchaseMonthly".equals(mFromScreen)){
			Intent intent = new Intent(this,PurchaseMonthlyDataBundlesActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("ManageMonthly".equals(mFromScreen)){
			Intent intent = new Intent(this,ManageMonthlyDataBundlesActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("ManageOnceOff".equals(mFromScreen)){
			Intent intent = new Intent(this,ManageOnceOffDataBundlesActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("TransferData".equals(mFromScreen)){
			// TransferData goes back to the data-transfer screen that opened the agreement
			// accordion.
			Intent intent = new Intent(this,TransferDataBundlesActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
		else if("TransferAirtime".equals(mFromScreen)){
			// TransferAirtime goes back to the airtime-transfer screen whose inline rules are
			// built in onCreate.
			Intent intent = new Intent(this,TransferAirtimeActivity.class);
			intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
			startActivity(intent);
	    }
	}
}
