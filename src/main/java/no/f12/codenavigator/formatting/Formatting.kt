/*
 * Renders package-distance and coupling-strength results as readable text, Gson JSON or terse
 * one-line-per-pair text, selected by OutputFormat.
 */
package no.f12.codenavigator.formatting

import com.google.gson.Gson
import no.f12.codenavigator.navigation.dsm.PackageDistanceResult
import no.f12.codenavigator.navigation.dsm.StrengthResult

enum class OutputFormat { TEXT, JSON, LLM }

object OutputWrapper {
    fun formatAndWrap(format: OutputFormat, text: () -> String, json: () -> String, llm: () -> String) =
        when (format) { OutputFormat.TEXT -> text; OutputFormat.JSON -> json; OutputFormat.LLM -> llm }()

    fun emptyResult(format: OutputFormat, message: String, hints: List<String>) =
        if (format == OutputFormat.JSON) "[]" else (listOf(message) + hints).joinToString("\n")
}

object JsonFormatter {
    fun formatDistance(result: PackageDistanceResult) = Gson().toJson(result.entries)
    fun formatStrength(result: StrengthResult) = Gson().toJson(result.entries)
}

object LlmFormatter {
    fun formatDistance(result: PackageDistanceResult) = result.entries.joinToString("\n") { "${it.source}>${it.target} d=${it.distance} n=${it.dependencies}" }

    fun formatStrength(result: StrengthResult) = result.entries.joinToString("\n") { "${it.source}>${it.target} ${it.strength} n=${it.dependencies}" }
}
