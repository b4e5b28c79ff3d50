/*
 * Builds a dependency-strength report from compiled class directories. It scans the project
 * classes, gathers class types using the model annotations from every framework preset, and
 * extracts dependencies between packages. Any skipped files are written to the report file before
 * StrengthClassifier ranks the dependencies. An empty result yields hints; otherwise the
 * configured format is rendered.
 */
package no.f12.codenavigator.navigation.dsm

import java.io.File

import no.f12.codenavigator.formatting.JsonFormatter
import no.f12.codenavigator.formatting.LlmFormatter
import no.f12.codenavigator.formatting.OutputWrapper
import no.f12.codenavigator.navigation.annotation.FrameworkPresets
import no.f12.codenavigator.navigation.core.PackageName
import no.f12.codenavigator.navigation.core.SkippedFileReporter
import no.f12.codenavigator.navigation.core.scanProjectClasses

object StrengthOrchestrator {

    fun run(config: StrengthConfig, classDirectories: List<File>, reportFile: File): StrengthOutput {
        val projectClasses = scanProjectClasses(classDirectories)
        val allModelAnnotations = FrameworkPresets.resolveAllModelAnnotations()
        // This registry lets the classifier tell classes apart by the model annotations they
        // carry.
        val classTypeRegistry = ClassTypeCollector.collect(classDirectories, allModelAnnotations)
        val extractResult = DsmDependencyExtractor.extract(
            classDirectories = classDirectories,
            projectClasses = projectClasses,
            packageFilter = config.packageFilter?.let { PackageName(it) } ?: PackageName(""),
            includeExternal = config.includeExternal,
            shallow = false
        )
        val skippedWarning = SkippedFileReporter.report(extractResult.skippedFiles, reportFile)
        val packageFilter = config.packageFilter?.let { PackageName(it) }
        // Unlike the distance report, the raw dependencies go straight to the classifier along
        // with the filter and top limit.
        val result = StrengthClassifier.classify(extractResult.data, classTypeRegistry, config.top, packageFilter)
        if (result.entries.isEmpty()) {
            // The package count is the number of distinct packages among scanned classes, passed
            // to the no-results hints.
            val packageCount = projectClasses.map { it.packageName() }.distinct().size
            return StrengthOutput(
                OutputWrapper.emptyResult(config.format, "No inter-package dependencies found.", StrengthFormatter.noResultsHints(packageCount)),
                skippedWarning
            )
        }
        // All three renderers are lambdas handed to OutputWrapper with config.format, and the
        // skipped-file warning travels alongside.
        return StrengthOutput(OutputWrapper.formatAndWrap(config.format, { StrengthFormatter.format(result) }, { JsonFormatter.formatStrength(result) }, { LlmFormatter.formatStrength(result) }), skippedWarning)
    }
}
