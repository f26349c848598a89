/*
 * A screen that takes an email address and asks RequestsManager to add it as a team member, then
 * reports the outcome. The add button stays disabled while the email field is empty. A click shows
 * a progress dialog, then checks connectivity and email format before the request is sent. The
 * result comes back later as a broadcast, whose receiver is registered in onCreate under
 * "ADD_TEAM_MEMBER_POST_BROADCAST". That receiver either shows a toast and pops the back stack, or
 * shows an error dialog; validation failures go through the same dialog helper.
 */
package net.lanranor.appgrade.lead

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.framework.app.ContentFragment
import net.lanranor.util.EmailValidator
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

class LeadAddTeamMemberFragment : ContentFragment() {

    /**
     * Each value picks the dialog text in showErrorMessageDialog. IncorrectMail and NoConnection
     * come from local validation, while the other two come from the broadcast result.
     */
    enum class ErrorType {
        LicensesExceeded,
        NotPossibleToAddTeamMember,
        IncorrectMail,
        NoConnection
    }

    protected var mEventSlug: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_member_form_title))
        mEventSlug = AppgradeApplication.getCurrentEventSlug()
        // Registered here, before the button can be used, so that the result of addTeamMember has
        // a receiver.
        registerResultReceiver(createTeamMemberReceiver, "ADD_TEAM_MEMBER_POST_BROADCAST")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_lead_add_team_member, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        KeyboardResources.showKeyboard(activity)
        // The watcher is attached after initialize has disabled the button, so the button turns on
        // only once the user types.
        onEmailInputChange()
    }

    override fun onResume() {
        super.onResume()
        baseActivity.setBannerBehavior(0)
    }

    override fun onStop() {
        super.onStop()
        KeyboardResources.hideKeyboard(activity)
    }

    /**
     * Needs the inflated view, which is why it runs from onActivityCreated rather than onCreate.
     */
    private fun initialize() {
        requireView().findViewById<LinearLayout>(R.id.overlaid).setBackgroundColor(
                AppgradeApplication.mainColor)

        (requireView().findViewById(R.id.leadMemberMessageDescription) as TextView).text = ResourceManager.getString(R.string.lead_member_form_description)
        requireView().findViewById<TextView>(R.id.leadMemberMessageDescription).setTextColor(AppgradeApplication.mainTextColor);

        (requireView().findViewById(R.id.leadFormEmailTitle) as TextView).text = ResourceManager.getString(R.string.lead_email);

        (requireView().findViewById(R.id.leadFormEmail) as EditText).hint = ResourceManager.getString(R.string.lead_member_form_email_hint)
        requireView().findViewById<EditText>(R.id.leadFormEmail).requestFocus()

        (requireView().findViewById(R.id.leadAddMemberButton) as BorderlessButton).text = ResourceManager.getString(R.string.lead_member_form_add_button)
        (requireView().findViewById(R.id.leadAddMemberButton) as BorderlessButton).isEnabled = false
        requireView().findViewById<BorderlessButton>(R.id.leadAddMemberButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The progress dialog opens before validation, so every path has to dismiss it:
                // error paths do so in showErrorMessageDialog, and the request path does so in
                // createTeamMemberReceiver.
                baseActivity.showProgressDialog(ResourceManager.getString(R.string.lead_member_invitation_loading))
                addLeadMember()
            }
        })
    }

    /**
     * Connectivity is checked first, so with no connection and a bad address the user sees the
     * NoConnection dialog.
     */
    private fun addLeadMember() {
        // Validations
        if (!Reachability.isConnected()) {
            showErrorMessageDialog(ErrorType.NoConnection)
        } else if (TextUtils.isEmpty((requireView().findViewById(R.id.leadFormEmail) as EditText).text)
                || EmailValidator.isInvalid((requireView().findViewById(R.id.leadFormEmail) as EditText).text)) {
            // A value such as "abc" gets past the button's emptiness check but is stopped here by
            // EmailValidator.
            showErrorMessageDialog(ErrorType.IncorrectMail)
        } else {
            KeyboardResources.hideKeyboard(activity)
            saveMember()
        }
    }

    private fun saveMember() {
        // Nothing is returned here; success or failure arrives only through
        // createTeamMemberReceiver.
        RequestsManager.addTeamMember((requireView().findViewById(R.id.leadFormEmail) as EditText).text.toString())
    }

    private fun onEmailInputChange() {
        requireView().findViewById<EditText>(R.id.leadFormEmail).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // No action needed
            }

            // Only emptiness is checked, not format: typing "a" enables the button, and a click
            // then gives IncorrectMail.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (requireView().findViewById(R.id.leadAddMemberButton) as BorderlessButton).isEnabled = !TextUtils.isEmpty(
                        (requireView().findViewById(R.id.leadFormEmail) as EditText).text)
            }

            override fun afterTextChanged(s: Editable) {
                // No action needed
            }
        })
    }

    private fun showErrorMessageDialog(type: ErrorType) {
        baseActivity.dismissProgressDialog()

        // The title stays empty for every type except NoConnection, so those dialogs show only a
        // message.
        var title: String? = ""
        var message: String? = ""

        when (type) {
            ErrorType.LicensesExceeded -> {
                message = ResourceManager.getString(R.string.lead_member_error_licenses_exceeded)
            }
            ErrorType.NotPossibleToAddTeamMember -> {
                message = ResourceManager.getString(R.string.lead_member_not_possible_add_member)
            }
            ErrorType.IncorrectMail -> {
                message = ResourceManager.getString(R.string.login_error_incorrect_mail)
            }
            ErrorType.NoConnection -> {
                title = ResourceManager.getString(R.string.lead_member_no_connection_title)
                message = ResourceManager.getString(R.string.lead_member_no_connection_description)
            }
        }

        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show()
    }

    // Callback for post addTeamMember
    private val createTeamMemberReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {


            // The progress dialog opened on click is dismissed here for both outcomes.
            baseActivity.dismissProgressDialog()
            // The code is read only to pick the error message; if the extra is absent, errorCode
            // is null.
            val errorCode = intent?.getStringExtra("ERROR_CODE")
            // A missing "success" extra defaults to false, so the broadcast is handled as a
            // failure.
            val userResult = intent?.getBooleanExtra("success", false) as Boolean

            if (userResult) {

                Toast.makeText(this@LeadAddTeamMemberFragment.context, ResourceManager.getString(R.string.lead_member_invitation_success),
                        Toast.LENGTH_LONG).show()
                // Returns to the previous screen after a successful invitation.
                baseActivity.supportFragmentManager.popBackStack()

            } else {
                // Only the exact code "403.1" maps to LicensesExceeded; any other code, or null,
                // gives the generic error.
                if (errorCode?.equals("403.1") == true) {
                    showErrorMessageDialog(ErrorType.LicensesExceeded)
                } else {
                    showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
