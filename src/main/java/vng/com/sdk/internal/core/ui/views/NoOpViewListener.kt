/*
 * Supplies empty bodies for nine ViewActionListener callbacks, including onClick and
 * onLanguageChanged, so a subclass overrides only those it reacts to.
 */
package vng.com.sdk.internal.core.ui.views

import android.view.View

abstract class NoOpViewListener : ViewActionListener {
  override fun onViewAttached(view: View) {}
  override fun onViewDetached(view: View) {}
  override fun onViewClicked(view: View) {}
  override fun onViewHidden(view: View) {}
  override fun onViewShown(view: View) {}
  override fun onViewUpdated(view: View) {}
  override fun onViewReleased(view: View) {}
  override fun onClick(v: View?) {}
  override fun onLanguageChanged(view: View, language: String) {}
}
