/*
 * Screen where the user writes a report about an entity and sends it. The send button builds a
 * CreateReport from the text field, the fragment arguments set by newInstance and the current
 * user's ids. It then checks the connection and that the text is not empty, and hands the report
 * to RequestsManager.createReport behind a progress dialog. The result comes back later as the
 * SEND_REPORT_BROADCAST broadcast. The receiver for it is registered in onCreate, before any send
 * can happen. On that broadcast the receiver closes the dialog, then either leaves the screen or
 * shows a not-sent dialog.
 */
package net.lanranor.appgrade.report

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.AsyncEntity
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class ReportFragment : ContentFragment() {

    /**
     * The dialog is kept in this field so the broadcast receiver can close it. It stays null until
     * the first send starts.
     */
    private var dialog: ProgressDialog? = null
    private val screenName = "Report"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // sendReportBroadcastReceiver is a property initializer, so it is already built when the
        // framework calls onCreate, even though it is declared lower in the class.
        registerResultReceiver(sendReportBroadcastReceiver, SEND_REPORT_BROADCAST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ColoredTextView>(R.id.infoTextView).setText(ResourceManager.getString(R.string.report_title))
        requireView().findViewById<EditText>(R.id.infoEditText).setHint(ResourceManager.getString(R.string.report_form_info_hint))

        val sendButton = requireView().findViewById<View>(R.id.button)

        val sendButtonText = sendButton.findViewById<ColoredTextView>(R.id.text_send_button)
        sendButtonText.setText(ResourceManager.getString(R.string.report_form_send_button))

        // This is the same view as sendButton, looked up again by id.
        requireView().findViewById<View>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val report = CreateReport()
                report.info = requireView().findViewById<EditText>(R.id.infoEditText).text.toString()
                // When no arguments were set, mode falls back to "" and link falls back to 0.
                report.mode = arguments?.getString("mode", "") ?: ""
                report.link = arguments?.getLong("link", 0) ?: 0
                report.user = User.getUserId()
                report.from_person = User.getParticipantId()

                // Connectivity is checked first, so with no connection the no-connection dialog is
                // shown even if the text is empty.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog()
                } else if (isEmpty(report)) {
                    showEmptyReportError()
                } else {
                    sendReport(report)
                }
            }

            // Only the info text is required. TextUtils.isEmpty checks length only, so text made
            // only of spaces passes.
            private fun isEmpty(report: CreateReport): Boolean {
                return TextUtils.isEmpty(report.info)
            }

            private fun sendReport(report: CreateReport) {
                // The indeterminate dialog stays up until the result broadcast arrives and the
                // receiver dismisses it.
                dialog = ProgressDialog.show(activity, "", ResourceManager.getString(R.string.report_form_send_loading), true)
                dialog?.show()
                RequestsManager.createReport(report)
            }

            fun showEmptyReportError() {
                Toast.makeText(activity, ResourceManager.getString(R.string.report_form_error_empty_required_fields), android.widget.Toast.LENGTH_LONG).show()
            }

            fun showNoConnectionDialog() {
                // context is null once the fragment is detached, and then no dialog is shown.
                context?.run {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(ResourceManager.getString(R.string.report_form_error_no_connection_title))
                    builder.setMessage(ResourceManager.getString(R.string.report_form_error_no_connection))
                    builder.setCancelable(true)
                    builder.setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    builder.show()
                }

            }
        })
    }

    private fun showNotSentError() {
        context?.run {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(ResourceManager.getString(R.string.report_form_error_message_not_sent_title))
            builder.setMessage(ResourceManager.getString(R.string.report_form_error_message_not_sent))
            builder.setCancelable(true)
            builder.setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
            builder.show()
        }
    }

    override fun onPause() {
        // The keyboard is hidden before the fragment is paused, so it does not stay open on the
        // next screen.
        KeyboardResources.hideKeyboard(activity)
        super.onPause()
    }

    override fun getPageName(): String {
        return screenName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val sendReportBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            dialog?.dismiss()

            // The !! throws if the broadcast carries no extras. A missing status key reads as
            // false and is handled as not sent.
            val isSent = intent.extras!!.getBoolean(SEND_REPORT_STATUS)

            if (isSent) {
                Toast.makeText(activity, ResourceManager.getString(R.string.report_form_sent), android.widget.Toast.LENGTH_LONG).show()
                // On success the fragment pops the back stack, which removes this screen.
                baseActivity.supportFragmentManager.popBackStack()
            } else {
                showNotSentError()
            }
        }
    }


    companion object {

        /**
         * The action name and the extra key must match what the sender of the result broadcast
         * uses, or the result is never received.
         */
        const val SEND_REPORT_BROADCAST = "send_report_broadcast"
        const val SEND_REPORT_STATUS = "send_report_status"

        /**
         * The entity type and server id become the report's mode and link when it is sent (a
         * comment's server id is its ralfId; its id is the local row's).
         */
        fun newInstance(entity: Entity): ReportFragment {
            val fragment = ReportFragment()

            val args = Bundle()
            args.putString("mode", entity.entity)
            args.putLong("link", if (entity is AsyncEntity) entity.ralfId else entity.id)
            fragment.arguments = args
            return fragment
        }

    }
}
