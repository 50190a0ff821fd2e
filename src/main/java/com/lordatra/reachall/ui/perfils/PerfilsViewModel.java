/*
 * An empty lifecycle-aware model that PerfilsFragment obtains for its screen.
 */
package com.lordatra.reachall.ui.perfils;

import androidx.lifecycle.ViewModel;

public class PerfilsViewModel extends ViewModel {
}
