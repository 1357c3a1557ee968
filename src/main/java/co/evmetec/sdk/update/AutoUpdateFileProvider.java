/*
 * Adds nothing to FileProvider and serves as a separate provider class for registration.
 */
package co.evmetec.sdk.update;

import androidx.core.content.FileProvider;

public class AutoUpdateFileProvider extends FileProvider {
}
