package vng.com.sdk.internal.core.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.di.components.InjectionComponent
import vng.com.sdk.internal.core.ui.activities.main.MainActivity

/**
 * A screen of the SDK shown in MainActivity's container: it inflates its binding, is injected by
 * the SDK, shares the activity's view model, sets up and shows its content, then enters.
 */
abstract class BaseBindingFragment<VB : ViewBinding, VM : ViewModel> : Fragment() {
    private lateinit var binding: VB
    private lateinit var viewModel: VM

    /** Set once the content is ready to be seen. */
    private var isHydrated = false

    abstract fun inflateBinding(inflater: LayoutInflater): VB

    abstract fun inject(injectionComponent: InjectionComponent)

    abstract fun getViewModelClass(): Class<VM>

    /** The content's size in px, or null to keep the layout's. */
    open fun computeHeight(): Int? = null

    open fun computeWidth(): Int? = null

    open fun setUpViews() {}

    open fun showMessage() {}

    /** Runs once the root is in its container: gives it the computed size, centred. */
    open fun onEnter() {
        val root = binding.root
        val params = root.layoutParams as FrameLayout.LayoutParams
        computeWidth()?.let { params.width = it }
        computeHeight()?.let { params.height = it }
        params.gravity = Gravity.CENTER
        root.layoutParams = params
    }

    /** Removes this screen; isForce allows it after the state was saved. */
    open fun commitDismiss(isForce: Boolean, isExecutePending: Boolean) {
        val transaction = parentFragmentManager.beginTransaction().remove(this)
        if (isForce) transaction.commitAllowingStateLoss() else transaction.commit()
        if (isExecutePending) parentFragmentManager.executePendingTransactions()
    }

    /** Whether Back dismisses the screen. */
    open fun isCancelable(): Boolean = false

    /** Whether the host window takes the whole display. */
    open fun isFullScreen(): Boolean = false

    fun getViewModel(): VM = viewModel

    fun getBinding(): VB = binding

    fun getHostActivity(): MainActivity? = activity as? MainActivity

    fun getViewScope(): LifecycleCoroutineScope = viewLifecycleOwner.lifecycleScope

    fun markHydrated() {
        isHydrated = true
    }

    fun resetHydrated() {
        isHydrated = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        inject(SdkCore.getInstance())
        viewModel = ViewModelProvider(requireActivity())[getViewModelClass()]
        binding = inflateBinding(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFullScreen()) {
            requireActivity().window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(isCancelable()) {
            override fun handleOnBackPressed() = commitDismiss(false, false)
        })
        setUpViews()
        showMessage()
        onEnter()
    }
}
