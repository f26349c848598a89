/*
 * Shows a promotional banner for a lead-collection feature. Its button either opens a configured
 * site or shows a contact form, depending on a configured redirect value. The form is prefilled
 * for logged-in users and checked for connectivity and empty fields before its values are sent as
 * a CreateLead through RequestsManager. The outcome is handled by a receiver registered in
 * onCreate under ORGANIZATION_LEAD_BROADCAST, which closes the progress dialog and, on success,
 * the form. The alertDialog field connects the dialog opened in showBuyFeatureDialog to the cancel
 * button and the receiver that dismiss it.
 */
package net.lanranor.appgrade.lead

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.Calendar
import java.util.Locale

import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Person
import net.lanranor.model.User
import net.lanranor.util.Chrome
import net.lanranor.util.ImageViewUtils
import net.lanranor.util.Placeholder
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class LeadBuyFeatureFragment : ContentFragment(){

    /**
     * Holds the most recently shown form dialog and is read by the cancel button and the receiver
     * to dismiss it. It stays null until a dialog is shown, and each new dialog replaces the
     * reference.
     */
    private var alertDialog: AlertDialog? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before any view or dialog exists, so the receiver is already
        // listening by the time the confirm button can send a request.
        registerResultReceiver(organizationLeadBroadcastReceiver, ORGANIZATION_LEAD_BROADCAST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_buy_feature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // title
        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_retrieved_title))

        // view content
        val imageUrl: String? = ResourceManager.getString("collect_interest_view_image")
        // A null configured URL shows banner_leads as the empty-URI image. During loading and on
        // failure the empty thumbnail placeholder is shown instead, and the image is cached both
        // in memory and on disk.
        ImageLoader.getInstance().displayImage(imageUrl, requireView().findViewById<ImageView>(R.id.buyFeatureImage), DisplayImageOptions.Builder()
            .showImageOnFail(Placeholder.emptyThumbnailImage())
            .showImageOnLoading(Placeholder.emptyThumbnailImage())
            .showImageForEmptyUri(R.drawable.banner_leads)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
        )
        requireView().findViewById<ColoredTextView>(R.id.buyFeatureTitle).text = ResourceManager.getString(R.string.collect_interest_view_title)
        requireView().findViewById<TextView>(R.id.buyFeatureDescription).text = ResourceManager.getString(R.string.collect_interest_view_description)
        requireView().findViewById<BorderlessButton>(R.id.buyFeatureButton).text = ResourceManager.getString(R.string.collect_interest_view_button)

        requireView().findViewById<BorderlessButton>(R.id.buyFeatureButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // the configured redirect decides between opening a site and showing the form
                when(ResourceManager.getString("collect_interest_redirect")) {
                    // Any redirect value other than "site" or "email", including null, matches
                    // neither branch, so the click does nothing.
                    CONFIG_SITE -> Chrome.open(ResourceManager.getString("collect_interest_site"))
                    CONFIG_EMAIL -> showBuyFeatureDialog()
                }
            }
        })

        // Passes the 510 by 960 height and width pair to size the banner to that proportion. The
        // step is skipped when the fragment has no context.
        context?.let { context -> ImageViewUtils.applyProportion(requireView().findViewById<ImageView>(R.id.buyFeatureImage), context, IMAGE_SIZE_HEIGHT, IMAGE_SITE_WIDTH) }
    }

    /**
     * Every step is null-safe. Without a context the builder is null, and without an activity the
     * inflater is null, so no dialog appears and alertDialog is set to null.
     */
    private fun showBuyFeatureDialog() {
        val dialogBuilder: AlertDialog.Builder? = context?.let { AlertDialog.Builder(it) }
        val inflater: LayoutInflater? = activity?.layoutInflater

        // The view is inflated with no parent because the dialog hosts it through setView below.
        val rootAlertDialogView: View? = inflater?.inflate(R.layout.dialog_lead_buy_feature, null)
        val nameEditText: EditText? = rootAlertDialogView?.findViewById<EditText>(R.id.nameEditText)
        val emailEditText: EditText? = rootAlertDialogView?.findViewById<EditText>(R.id.emailEditText)
        val phoneEditText: EditText? = rootAlertDialogView?.findViewById<EditText>(R.id.phoneEditText)
        val companyEditText: EditText? = rootAlertDialogView?.findViewById<EditText>(R.id.companyEditText)
        val jobEditText: EditText? = rootAlertDialogView?.findViewById<EditText>(R.id.jobEditText)

        rootAlertDialogView?.findViewById<TextView>(R.id.titleTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_title)
        rootAlertDialogView?.findViewById<TextView>(R.id.descriptionTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_description)
        rootAlertDialogView?.findViewById<TextView>(R.id.nameTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_name)
        rootAlertDialogView?.findViewById<TextView>(R.id.emailTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_email)
        rootAlertDialogView?.findViewById<TextView>(R.id.phoneTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_phone)
        rootAlertDialogView?.findViewById<TextView>(R.id.companyTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_company)
        rootAlertDialogView?.findViewById<TextView>(R.id.jobTextView)?.text = ResourceManager.getString(R.string.collect_interest_form_job)

        nameEditText?.hint = ResourceManager.getString(R.string.collect_interest_form_name_hint)
        emailEditText?.hint = ResourceManager.getString(R.string.collect_interest_form_email_hint)
        phoneEditText?.hint = ResourceManager.getString(R.string.collect_interest_form_phone_hint)
        companyEditText?.hint = ResourceManager.getString(R.string.collect_interest_form_company_hint)
        jobEditText?.hint = ResourceManager.getString(R.string.collect_interest_form_job_hint)

        rootAlertDialogView?.findViewById<TextView>(R.id.cancelButton)?.text = ResourceManager.getString(R.string.collect_interest_form_cancel)
        rootAlertDialogView?.findViewById<TextView>(R.id.confirmButton)?.text = ResourceManager.getString(R.string.collect_interest_form_confirm)

        // if user is logged in, get user data
        if(User.isLoggedIn()){
            // The fields are only prefilled, so the user can still edit them before confirming.
            val person = Person.retrieveMyData()
            nameEditText?.setText(person.name)
            emailEditText?.setText(person.mail)
            phoneEditText?.setText(person.phone)
            companyEditText?.setText(person.companyName)
            jobEditText?.setText(person.jobTitle)
        }

        // Cancelling only dismisses the dialog and sends nothing.
        rootAlertDialogView?.findViewById<TextView>(R.id.cancelButton)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                alertDialog?.dismiss()
            }
        })

        // Checks run in a fixed order: connectivity first, then all five fields. Only when both
        // pass is the progress dialog shown and the request sent, and the form stays open until a
        // success broadcast dismisses it.
        rootAlertDialogView?.findViewById<TextView>(R.id.confirmButton)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // check internet connection
                if(!Reachability.isConnected()) {
                    Toast.makeText(baseActivity, ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_LONG).show()
                    return
                }

                // at least one input is empty
                val nameIsEmpty: Boolean = nameEditText == null || nameEditText?.text == null || nameEditText?.text?.length == 0
                val emailIsEmpty: Boolean = emailEditText == null || emailEditText?.text == null || emailEditText?.text?.length == 0
                val phoneIsEmpty: Boolean = phoneEditText == null || phoneEditText?.text == null || phoneEditText?.text?.length == 0
                val companyIsEmpty: Boolean = companyEditText == null || companyEditText?.text == null || companyEditText?.text?.length == 0
                val jobIsEmpty: Boolean = jobEditText == null || jobEditText?.text == null || jobEditText?.text?.length == 0

                // All five fields are required. Any single empty one shows one toast and returns
                // before the progress dialog appears.
                if(nameIsEmpty || emailIsEmpty || phoneIsEmpty || companyIsEmpty || jobIsEmpty) {
                    Toast.makeText(baseActivity, ResourceManager.getString(R.string.collect_interest_form_empty), Toast.LENGTH_LONG).show()
                    return
                }

                // all inputs are not empty
                baseActivity.showProgressDialog(ResourceManager.getString(R.string.collect_interest_form_send_loading))

                val lead: CreateLead = CreateLead()
                // The emptiness checks above guarantee each view is non-null here, so toString
                // yields the typed text rather than "null".
                lead.name = nameEditText?.text.toString()
                lead.email = emailEditText?.text.toString()
                lead.phone = phoneEditText?.text.toString()
                lead.company_name = companyEditText?.text.toString()
                lead.job_title = jobEditText?.text.toString()
                
                val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
                // Integer division turns milliseconds into whole seconds since the epoch and drops
                // the remainder; for example, 12,345 ms becomes 12. The locale passed to Calendar
                // does not change timeInMillis.
                lead.pub_date = calendar.timeInMillis / 1000
                // The fragment does not wait for a result here. The progress dialog stays up until
                // organizationLeadBroadcastReceiver handles a broadcast.
                RequestsManager.createOrganizationLead(lead)
            }
        })

        dialogBuilder?.setView(rootAlertDialogView)
        // show() both builds and displays the dialog, and storing the result lets the cancel
        // button and the receiver dismiss it later.
        alertDialog = dialogBuilder?.show()
    }

    /**
     * Dismisses the progress dialog on every broadcast. A missing "success" extra defaults to
     * false and is treated as a failure, and on failure the form stays open with its input so the
     * user can confirm again.
     */
    private val organizationLeadBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            baseActivity.dismissProgressDialog()

            if(intent.getBooleanExtra("success", false)) {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_success), Toast.LENGTH_LONG).show()
                alertDialog?.dismiss()
            } else {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only delegates to the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Compared against the "collect_interest_redirect" configuration string in the banner
         * button's click handler.
         */
        private const val CONFIG_SITE: String = "site"
        private const val CONFIG_EMAIL: String = "email"

        /**
         * Used only as the height and width pair passed to applyProportion for the banner image.
         */
        private const val IMAGE_SIZE_HEIGHT: Float = 510f
        private const val IMAGE_SITE_WIDTH: Float = 960f

        /**
         * The action name the receiver is registered under, so a sender of the result must use
         * this exact string.
         */
        const val ORGANIZATION_LEAD_BROADCAST: String = "organization_lead_broadcast"
    }
}
