package vng.com.sdk.internal.core.ui.views

import android.view.View

/**
 * Events of a floating view: attach, detach, click, hide, show, update, release, language change.
 */
interface ViewActionListener : View.OnClickListener {
  fun onViewAttached(view: View)
  fun onViewDetached(view: View)
  fun onViewClicked(view: View)
  fun onViewHidden(view: View)
  fun onViewShown(view: View)
  fun onViewUpdated(view: View)
  fun onViewReleased(view: View)
  fun onLanguageChanged(view: View, language: String)
}
