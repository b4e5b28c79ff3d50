/*
 * Pairs the formatted distance text with an optional skipped-file warning.
 */
package no.f12.codenavigator.navigation.dsm

data class DistanceOutput(val formatted: String?, val skippedFileWarning: String?)
