/*
 * newIntent packs the message JSON and the standalone flag. onCreate inflates main_activity,
 * decodes the message into the activity-scoped InAppMessageViewModel and adds InAppMessageFragment
 * to the container. The fragment reads the same view model through
 * ViewModelProvider(requireActivity()). dismissScreen removes whatever fragment is in the
 * container.
 */
package vng.com.sdk.internal.core.ui.activities.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.google.gson.Gson
import vng.com.sdk.R
import vng.com.sdk.databinding.MainActivityBinding
import vng.com.sdk.internal.core.data.models.InAppMessageModel
import vng.com.sdk.internal.core.ui.fragments.inAppMessage.InAppMessageFragment
import vng.com.sdk.internal.core.ui.fragments.inAppMessage.InAppMessageViewModel

/**
 * The SDK's screen: shows the in-app message given as JSON in its container, standalone (this
 * activity closes the screen) or as a widget (the message sends its result and finishes it).
 */
class MainActivity : FragmentActivity() {
    /**
     * Null until onCreate runs, so getViewBinding returns null before then.
     */
    private var binding: MainActivityBinding? = null

    fun getViewBinding(): ViewBinding? = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.main_activity, null) as RelativeLayout
        // requireViewById throws when main_activity has no view with the container id.
        binding = MainActivityBinding(root, root.requireViewById<FrameLayout>(R.id.container))
        setContentView(root)
        // On recreation the fragment manager restores the fragment and the view model survives.
        // This check keeps the message from being decoded again and the fragment from being added
        // twice.
        if (savedInstanceState == null) {
            ViewModelProvider(this)[InAppMessageViewModel::class.java].apply {
                // When the extra is missing, gson's fromJson of a null string gives null, so
                // currentModel stays null.
                currentModel = Gson().fromJson(intent.getStringExtra(EXTRA_MESSAGE), InAppMessageModel::class.java)
                // The flag defaults to true when absent; SdkCore.showPage passes true.
                standalone = intent.getBooleanExtra(EXTRA_STANDALONE, true)
            }
            supportFragmentManager.beginTransaction().add(R.id.container, InAppMessageFragment()).commit()
        }
    }

    /** Closes the screen: removes the message; isForce allows it after the state was saved. */
    fun dismissScreen(isForce: Boolean, isExecutePending: Boolean) {
        // With nothing in the container there is nothing to remove, so the call does nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) ?: return
        val transaction = supportFragmentManager.beginTransaction().remove(fragment)
        if (isForce) transaction.commitAllowingStateLoss() else transaction.commit()
        // Runs the removal now instead of on the next main-loop pass, so the fragment is gone when
        // this returns.
        if (isExecutePending) supportFragmentManager.executePendingTransactions()
    }

    companion object {
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_STANDALONE = "standalone"

        fun newIntent(context: Context, messageJson: String, standalone: Boolean): Intent =
            Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_MESSAGE, messageJson)
                .putExtra(EXTRA_STANDALONE, standalone)
    }
}
