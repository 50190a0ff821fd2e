/*
 * Subclass of the androidx FileProvider that adds no behaviour; all its file sharing logic is
 * inherited.
 */
package com.lordatra.freezone;

import androidx.core.content.FileProvider;

public class DmiFileProvider extends FileProvider {
}
