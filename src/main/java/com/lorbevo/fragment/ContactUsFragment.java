/*
 * Shows one of six fixed text pages (contact details, about text, privacy policy, terms,
 * disclaimer, refund terms) inside a single shared layout, chosen by an integer "status" argument.
 * onCreateView inflates the layout, hides the layout's own header, writes the page name into the
 * hosting DashBoardActivity's header title and puts the page body into one text view. The fragment
 * must be hosted by DashBoardActivity and given an arguments bundle before its view is created. A
 * status outside 0 to 5 changes neither the activity title nor the body, so the layout's own text
 * stays in place.
 */
package com.lorbevo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.customview.CustomTextView;

/**
 * Holds no data of its own beyond view references; each call to onCreateView rebuilds the whole
 * page from the "status" argument, so the shown text always follows the arguments the fragment was
 * created with.
 */
public class ContactUsFragment extends Fragment {

    /**
     * Root of the inflated layout, found-by-id lookups go through it and it is the view handed
     * back to the fragment manager.
     */
    View convertView;
    /**
     * Body text view of the layout; every recognised status overwrites its whole text with one
     * page.
     */
    CustomTextView disclaimer_tv;
    /**
     * Host activity, kept so the page title can be written into its shared header instead of this
     * layout's header.
     */
    DashBoardActivity activity;
    /**
     * The layout's own header, hidden so the page title appears only once, in the activity header.
     */
    CustomTextView header_tv;

    /**
     * Builds and returns the page view: inflate, look up the two text views, then pick the title
     * and body by "status". It touches the activity header as a side effect, so it needs the host
     * to be attached, which holds while the fragment manager is creating the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates with no parent view, so the view is not attached here; the fragment manager
        // adds the returned view to the container itself, which is why the container argument is
        // not used.
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.disclaimer_layout, null);
        // Looked up on the freshly inflated root, so it works before the view is attached to any
        // window.
        disclaimer_tv = convertView.findViewById(R.id.disclaimer_tv);
        // The cast throws ClassCastException if the host is any other activity, since
        // headerTitleTv is read from DashBoardActivity below.
        activity = ((DashBoardActivity) getActivity());
        header_tv = convertView.findViewById(R.id.header_tv);
        // GONE rather than INVISIBLE, so the hidden header takes no space and the body starts at
        // the top of the layout.
        header_tv.setVisibility(View.GONE);
        // The text is only seen if the header is made visible again later; the page titles below
        // go to the activity header instead.
        header_tv.setText("About Us");
        // "status" selects which static page is shown
        int status = getArguments().getInt("status", 0);
        // The status checks are separate ifs rather than else-if, but since status holds one value
        // at most one branch runs; the branches also stay independent of their order in the file,
        // which is 0, 1, 3, 2, 4, 5. Example: status 0, also the default when the key is absent
        // from the bundle, sets the title "Contact Us" and shows the address block.
        if (status == 0) {
            activity.headerTitleTv.setText("Contact Us");
            // Each "\n" starts a new line in the text view, so the name, address, phone and email
            // appear on separate lines.
            disclaimer_tv.setText("Just Sms \nA Venture of Corvane Digital Co\n2nd Floor, Example House, Sample Road\nSpringfield India\nPh : 5550100123\nEmail : support@corvanedigital.example");
        }
        // Status 1 is the about page; the title and the hidden header both read "About Us" in this
        // case.
        if (status == 1) {
            activity.headerTitleTv.setText("About Us");
            // Two paragraphs separated by "\n", then a blank line made by "\n\n" before the
            // closing line with the web address; the address is part of the plain text string.
            disclaimer_tv.setText("If we talk about SMS marketing then we also consider the main topic related to them is a Bulk SMS. In Bulk SMS we send a message to many people in a just simple click. If we compare SMS to another promotional tool we found that SMS is more efficient and effective and time- saving tool. To boost your business we suggest you a best transactional bulk sms service provider company Corvane Digital. They will provide you a glowing and premium quality services at very low cost.\nFrom the before 10 years we all are very well known for the SMS and now we are familiar with them. Whenever scenario has changed the use of SMS service are increases. Even people most of the talk on the messages. As compared to other data- driven services like MMS, SMS work on fundamental voice network like GSM, CDMA and TDMA network technologies and this type of quality making it a universal service. Because all of the reasons companies also use an SMS as a promotional tool because SMS directly reach their customer or prospect cell phone. And probably a chance of seeing the messages is more increases and SMS marketing come as a new face for a promotion era.\n\nFor more details visit us at- https://corvanedigital.example/about-us.php");
        }
        // Status 3 is the privacy policy page with the title "Policy"; it sits before status 2 in
        // the file, which has no effect since only one branch can match.
        if (status == 3) {
            activity.headerTitleTv.setText("Policy");
            // The parts joined with "+" are all literals, so Java folds them into one constant
            // string at compile time; the "\n" + "\n" pair leaves a blank line between the two
            // paragraphs.
            disclaimer_tv.setText("This Privacy Policy sets out the terms of collection, use, and disclosure of information (including personal information) that may be collected by Vexlo Telecom Corp (Corvane or Us/We) from you at any time that you interact with Corvane (Information), including when you visit this website (Site), when you purchase or use any of the services available on the Site (Services), or when you call our sales or support associates.\n" +
                    "\n" +
                    "Unless contrary intention appears in the Terms of Service and any other Service Agreement, the Information collected/received by Corvane from you shall be used and protected in accordance with the terms set out hereunder.\n ");

        }
        // Status 2 shows the terms, for example a caller passing status 2 gets the title "Terms &
        // Condition" and the clauses (a) to (l).
        if (status == 2) {
            activity.headerTitleTv.setText("Terms & Condition");
            // Each clause ends with "\n" except the last, so every lettered clause starts on its
            // own line with no trailing empty line after (l).
            disclaimer_tv.setText("(a) User acknowledges that the Services provided herein are restricted to India territory and to the recipients in India only.\n" +
                    "(b) The User acknowledges and accepts that Corvane may, at its sole discretion, deactivate the User's password and/or User Account, or suspend the User's access to any Service without notice at any time. Further, Corvane reserves the right to remove or cancel any of the Content or prevent the distribution of any Content, without notice and without being obliged to provide any explanation for the same. The User hereby authorizes Corvane to rely on any data, notice, instruction or request furnished by the User to Corvane, or that Corvane reasonably believes to have been furnished by such User.\n" +
                    "(c) The User acknowledges and agrees that Corvane acts merely as a facilitator in respect of the Services and shall not be liable or responsible in any manner whatsoever for the Content or any other aspect of such Service.\n" +
                    "(d) The User agrees that Corvane reserves the right to refuse, deny or otherwise restrict the use of the Services by any User, including the right to terminate the use of any Services by any User without notice at any time for any reason as Corvane in its sole discretion may deem sufficient, or without reason. Corvane shall not be liable in any manner whatsoever for such refusal, restriction or termination of the use of any Services by a User at any time.\n" +
                    "(e) The User agrees that unless otherwise indicated, any modification of the Services which alter the way in which the Service can be used and/or the launch of new Services will be subject to, and therefore regulated by the ToS and other relevant Service Agreements.\n" +
                    "(f) The User acknowledges and agrees that his/her access to and use of the Site, and any and/or all of the Services of, is at the User's own risk. The User acknowledges that the Service is dependent on telecommunications companies and mobile network providers (Operators) and Corvane makes no guarantees of any kind regarding the dependability, accuracy, security, timeliness or availability of the Site network, or Services. Without limiting the foregoing, Corvane does not make any representations or warranties about the condition, suitability, reliability, availability, completeness, security, timeliness, or accuracy of the information, Software, Services and materials contained on the Site for any purpose. All such information, Software, Services and materials are provided \"as is\" without warranty of any kind. Corvane hereby disclaims all representations, warranties and conditions, express or implied, with regard to this information, Software, Services or materials, including all implied warranties and conditions of merchantability, fitness for a particular purpose, title and non-infringement.\n" +
                    "(g) The User acknowledges and agrees that it shall be solely responsible for ensuring all compliances with the Telecom Regulatory Authority of India's (TRAI) Telecom Commercial Communications Customer Preference Regulations, 2010 (TRAI Regulations) and any and all other regulations, statutes, orders, decisions or law in force from time to time which may be applicable to the use of any of the Services (Law). The User acknowledges and agrees that it shall be solely liable, directly or indirectly, for all damage or loss caused or alleged to be caused to Corvane, by or in connection with any misuse of the Services provided by the Company with respect to pushing any unsolicited commercial communications to subscribers and for any and all other violations of the provisions of the TRAI Regulations or Law.\n" +
                    "(h) The User hereby agrees to defend, indemnify and hold harmless and agrees to continue to keep indemnified Corvane, its affiliates, directors, officers, employees etc. without any demur or protest, against any/all losses, damages, actions, proceedings including but not limited to legal expenses with respect to violation of these ToS, or any third-party's rights, (including, without limitation, infringement of any copyright, violation of any proprietary right and invasion of any privacy rights) and also in respect to any action taken by any regulatory body or the Operator or any third party with respect to the misuse of the Services availed from the Company including but not limited to, for the breach of any of the provisions of the TRAI Regulations or breach of Law or for any other reason whatsoever. The User acknowledges and agrees that these obligations will be binding on the User during the entire term of the use of any and/or all of the Services and shall survive any termination of the User's relationship with Corvane or use of the Site.\n" +
                    "(i) The User acknowledges that Corvane does not assume any implicit or explicit responsibility for the Content stored and/or published by the User through the Site. The User further accepts and agrees that all declarations and opinions expressed by the User are the sole declarations and opinions of such User and do not necessarily represent Corvanes\u0092 opinions. Any person who believes that any Content stored and/or published on the Site or distributed through the Site by any User infringes any law, is kindly requested to contact Corvane at the following email address support@corvane.example.\n" +
                    "(j) The User acknowledges and agrees that all software utilized in connection with the Services (Software) is owned by Vexlo Telecom Corp (and its group companies) and is protected by the applicable Intellectual Property Laws of India and laws of any other jurisdiction in which such Software is used as may be in force from time to time. The User agrees that it shall not, directly or indirectly, copy, modify, create derivative works, and in any way try to discover the source codes of the Software, sell license or transfer to the third parties any right on the Software. Further the User shall not have any rights over the Software in any manner. The User shall not modify, copy, distribute, transmit, display, perform, reproduce, publish, license, create derivative works from, transfer, or sell any information, Software, services or benefits obtained from the Site, except as expressly provided herein. The User further agrees that the User shall not reproduce or redistribute any Software and that the User shall not copy or reproduce the Software to any other server or location for further reproduction or redistribution. The User agrees that it shall not decompile, disassemble, reverse engineer or otherwise attempt to discover any trade secret contained in the Site or in any product, Service or Software provided through the Site.\n" +
                    "(k) The right to use any Service is limited only to the User. Where the User is a Company, such right shall include its employees, provided that any contraventions by the employees of such Company of the provisions of the ToS or any Service Agreement shall be deemed to be violations by the Company and accordingly for the purposes of the ToS and/or any Service Agreements, the Company shall be liable to Corvane for all such contraventions.\n" +
                    "(l) The User agrees that the User shall not use a name in connection with using any of the Services that is confusing or misleading, or otherwise impersonate or deceive anyone with respect to its identity. The User further agrees that the User shall not restrict or inhibit any other User from using and enjoying such other User's rights in the Site or in respect to any Service and should not interfere with or disrupt the Site or servers or any network connected to the Site.");
        }
        // Status 4 shows the general disclaimer with the title "DISCLAIMER".
        if (status == 4) {
            activity.headerTitleTv.setText("DISCLAIMER");
            // One single paragraph with no line breaks; the text view wraps it as the layout
            // allows.
            disclaimer_tv.setText("Corvane Digital Co website is created , updated and maintained independently by Corvane. All content on this site is the copyright of Corvane.The information contained in this Web site is intended, solely to provide general information for the personal use of the reader, who accepts full responsibility for its use Corvane Digital Co does not represent or endorse the accuracy or reliability of any information, including content or advertisements (collectively, the \"materials\") contained on, distributed through, or linked, downloaded or accessed from any of the services contained on this web site, or the quality of any products, information or other materials displayed, or obtained by you as a result of an advertisement or any other information or offer in or in connection with the service.We accept no responsibility for any errors or omissions, or for the results obtained from the use of this information. All information in this site is provided \"as is,\" with no guarantee of completeness, accuracy, timeliness or of the results obtained from the use of this information, and without warranty of any kind, express or implied, including, but not limited to warranties of performance, merchantability and fitness for a particular purpose. Nothing herein shall to any extent substitute for the independent investigations and the sound technical and business judgment of the reader.In no event shall Corvane be liable for any direct, indirect, incidental, punitive, or consequential damages of any kind whatsoever with respect to the service, the materials and the products. Users of this site must hereby acknowledge that any reliance upon any materials shall be at their sole risk.The information presented here has been compiled from publicly aired and published sources. Corvane Digital Co these sources and is in no way trying to infringe on the respective copyrights or businesses of these entities.Corvane Digital Co. reserve the right, in their sole discretion and without any obligation, to make improvements to, or correct any error or omissions in any portion of the service or the materials. The information contained here in can be used for re-publishing and distribution only by taking written permission from Corvane Digital Co");
        }
        // Status 5 reuses the title "DISCLAIMER" but shows the refund and cancellation text, so
        // the header alone does not tell status 4 and status 5 apart.
        if (status == 5) {
            activity.headerTitleTv.setText("DISCLAIMER");
            // The leading spaces inside the literal are kept in the displayed text, so the second
            // and third paragraphs appear indented after their two blank lines.
            disclaimer_tv.setText("If you are not completely satisfied with our Shared hosting services, you may be eligible for a refund (pro-rated) by sending your request in writing to our support department within thirty (30) days of completing your new order. All other sales are final, i.e. domain registrations, Reseller Hosting, Dedicated Hosting, Bulk SMS, Bulk Email, Website Designing, SSL Certificates, etc. are non-refundable items and will be deducted from your order total, before you receive your pro-rated refund. You must also state a detailed reason as to why you are cancelling (as we request for any cancellation). We are the sole arbiter as to if your reason is a valid reason and if all possible steps were taken on your side and on ours to correct the situation causing the interest to cancel. By placing your order with Textora you agree to these terms.\n" +
                    "\n" +
                    "\n" +
                    "            Clients wish to cancel their Shared Hosting Services will need to contact our billing department either by opening a support request or by sending an email to support@corvanedigital.example\n" +
                    "\n" +
                    "\n" +
                    "        We will try our level best to create the suitable hosting package that matches for our clients. In case, any client is not completely satisfied with our services we can provide a refund. All refunds will take maximum of 7 working days to process and it will be refunded in your account either by Account Credits or direct deposit in your bank account. If paid by credit card, refunds will be issued to the original credit card provided at the time of purchase and in case of Payment Gateway Name payments refund will be made to the same Bank account.\n");
        }
        // The returned root becomes this fragment's view; the method sets the activity header
        // title but never resets it, so the title stays as last written after this page is left.
        return convertView;
    }
}
