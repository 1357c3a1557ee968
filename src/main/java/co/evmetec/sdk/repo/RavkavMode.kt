/*
 * Enumerates two modes, CARD and PRE_ORDER, carrying no further data.
 */
package co.evmetec.sdk.repo

enum class RavkavMode { CARD, PRE_ORDER }
