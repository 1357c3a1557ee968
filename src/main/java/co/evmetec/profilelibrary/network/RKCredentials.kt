/*
 * Pairs a token with a user secret as a value-compared data class.
 */
package co.evmetec.profilelibrary.network

data class RKCredentials(val token: String, val userSecret: String)
