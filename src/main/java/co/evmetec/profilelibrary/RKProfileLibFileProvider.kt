/*
 * Empty FileProvider subclass that gives the library its own provider class.
 */
package co.evmetec.profilelibrary

import androidx.core.content.FileProvider

class RKProfileLibFileProvider : FileProvider()
